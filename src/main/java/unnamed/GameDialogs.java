/*
 * Builds the game's text-entry and choice forms and turns their button presses into settings
 * changes, server requests and view switches. openForm stores the mode and calls the matching
 * build method, which fills the shared static currentForm and the button and field members. It
 * then registers this object as the listener and puts the form on screen. onOptionSelected
 * compares the pressed item by reference with the button members, then switches on the same mode
 * to validate the input and act on it. Each build overwrites the fields, so they describe only the
 * form opened last, and input errors are reported through showMessage dialogs.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public class GameDialogs implements OptionSelectListener, JobConstants
{

    /**
     * Set by openForm. It selects the build method there and the branch taken in onOptionSelected,
     * so it has to match the form currently on screen.
     */
    public byte mode;
    /**
     * onOptionSelected compares buttons by identity, so a build method has to store the exact
     * OptionItem it adds to the form.
     */
    public OptionItem okButton;
    public OptionItem backButton;
    public OptionItem actionButton;
    public OptionItem itemButton;
    public OptionItem registerButton;
    public OptionItem extraButton;
    String title;
    String firstLabel;
    String message;
    String targetName;
    String defaultValue;
    String secondLabel;
    /**
     * The input slots are reassigned by each form, and which slot holds which value depends on the
     * mode. For example, on the password change form the third widget shown is fourthField and the
     * fourth is thirdField.
     */
    TextInput inputField;
    TextInput secondField;
    TextInput thirdField;
    TextInput fourthField;
    TextInput fifthField;
    /**
     * Reused by several forms: as the channel list on chat, the single checkbox on login and the
     * choice list on network settings.
     */
    OptionList choiceList;
    OptionList accountTypeList;
    OptionList optionList;
    OptionList spareList;
    OptionList spareList2;
    /**
     * Rejected in the account name on registration and in role names. The check is a plain indexOf
     * on trimmed text, so " " only catches inner spaces: "ab cd" fails while " abcd " passes. "@@"
     * rejects only a doubled at sign.
     */
    public static final String illegalChars[] = {
        "&", "%", "|", "#", "^", "/", "\u03BA", "@@", "\\", ":", "{", "}", " "
    };

    /**
     * Static, so it is shared by every instance. onOptionSelected ignores events from any option
     * bar that is not this form.
     */
    public static Menu currentForm;
    GameCanvas client;
    // 1 after the server accepted the login (2001), 0 after it refused it.
    public byte loginResult;

    public GameDialogs(GameCanvas gamecanvas)
    {
        client = gamecanvas;
    }

    /**
     * The prompt carries result code 2000 and is handed to the handler ActionRouter returns for
     * the display. Nothing here waits for it to close.
     */
    public static void showMessage(String title, String message)
    {
        DialogPrompt dialogprompt = new DialogPrompt(title, message, null, ItemKind.BUTTON);
        dialogprompt.setDialogResult(2000);
        ActionRouter.getHandler(GameCanvas.display).apply(dialogprompt);
    }

    /**
     * Same as buildInputForm with an empty initial value. note is shown as extra text only when it
     * is non-empty.
     */
    private void buildForm(String title, String label, String note, int maxLength, int options)
    {
        buildInputForm(title, label, "", note, maxLength, options);
    }

    /**
     * The field always comes before the optional note text, and okButton is added before
     * backButton, so the options appear in that order.
     */
    private void buildInputForm(String title, String label, String initialText, String note, int maxLength, int options)
    {
        currentForm = new Menu(title);
        inputField = new TextInput(label, initialText, maxLength, options);
        currentForm.addWidget(inputField);
        if(note != null && !note.equals(""))
            currentForm.addText(note);
        okButton = new OptionItem("\u786E\u5B9A", 4, 0);
        backButton = new OptionItem("\u8FD4\u56DE", 3, 1);
        currentForm.addOption(okButton);
        currentForm.addOption(backButton);
    }

    /**
     * Checks each character and returns false at the first one outside ASCII letters and digits,
     * with flag true also allowing '_'. Any other character, non-Latin text included, fails, and
     * an empty string returns true. Example: "ab_1" gives true with flag set but false without it,
     * stopping at '_'.
     */
    private boolean isAlphanumeric(String s, boolean flag)
    {
        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if(flag)
            {
                if(c < 'a' || c > 'z')
                {
                    if(c < 'A' || c > 'Z')
                    {
                        if(c < '0' || c > '9')
                        {
                            if(c != '_')
                                return false;
                        }
                    }
                }
                continue;
            }
            if(c < 'a' || c > 'z')
                if(c < 'A' || c > 'Z')
                    if(c < '0' || c > '9')
                        return false;
        }

        return true;
    }

    /**
     * Opened in mode 2, with the first field prefilled from Settings.name. On OK, the other three
     * fields must each be 6-16 trimmed characters, fourthField must equal thirdField, and
     * fourthField must differ from secondField.
     */
    private void buildChangePasswordForm()
    {
        currentForm = new Menu(GameStrings.passwordLabels[0]);
        okButton = new OptionItem("\u786E\u5B9A", 4, 0);
        backButton = new OptionItem("\u8FD4\u56DE", 3, 1);
        inputField = new TextInput(GameStrings.passwordLabels[1], Settings.name, 16, 0);
        secondField = new TextInput(GameStrings.passwordLabels[2], "", 16, 64);
        fourthField = new TextInput(GameStrings.passwordLabels[3], "", 16, 64);
        thirdField = new TextInput(GameStrings.passwordLabels[4], "", 16, 64);
        currentForm.addWidget(inputField);
        currentForm.addWidget(secondField);
        currentForm.addWidget(fourthField);
        currentForm.addWidget(thirdField);
        currentForm.addOption(okButton);
        currentForm.addOption(backButton);
    }

    /**
     * Opened in mode 17 and limited to 6 characters. On OK the text is sent together with
     * client.pendingTarget without any validation.
     */
    private void buildModifyNameForm()
    {
        currentForm = new Menu("\u4FEE\u6539\u4F7F\u9B54\u540D:");
        inputField = new TextInput("", "", 6, 0);
        okButton = new OptionItem("\u786E\u5B9A", 4, 0);
        backButton = new OptionItem("\u8FD4\u56DE", 3, 1);
        currentForm.addWidget(inputField);
        currentForm.addOption(okButton);
        currentForm.addOption(backButton);
    }

    /**
     * Opened in mode 5, and it reads four entries of GameStrings.renamePrompts. Both fields hold
     * at most 5 characters and must match on OK before the name is sent with request 12103.
     */
    private void buildConfirmNameForm()
    {
        currentForm = new Menu(GameStrings.renamePrompts[0]);
        inputField = new TextInput(GameStrings.renamePrompts[1], "", 5, 0);
        secondField = new TextInput(GameStrings.renamePrompts[2], "", 5, 0);
        okButton = new OptionItem("\u786E\u5B9A", 4, 0);
        backButton = new OptionItem("\u8FD4\u56DE", 3, 1);
        currentForm.addWidget(inputField);
        currentForm.addWidget(secondField);
        currentForm.addText(GameStrings.renamePrompts[3]);
        currentForm.addOption(okButton);
        currentForm.addOption(backButton);
    }

    /**
     * Opened in mode 18. It overwrites tradeView.draft with a fixed text around the player's name.
     * Only an OK button is added, and OK always sends on channel 3.
     */
    private void buildWelcomeChatForm()
    {
        currentForm = new Menu("\u8F93\u5165\u804A\u5929\u4FE1\u606F");
        client.tradeView.draft = "\u5927\u5BB6\u597D\uFF0C[" + GameCanvas.player.name + "]\u521D\u6765\u4E4D\u5230\uFF0C\u8BF7\u591A\u5173\u7167\uFF01";
        // Prefill is cut to the field's 100-character limit, so a long player name shortens the
        // text instead of overflowing the field.
        inputField = new TextInput("\u5185\u5BB9(\u5C11\u4E8E100\u5B57)", client.tradeView.draft.length() > 100 ? client.tradeView.draft.substring(0, 100) : client.tradeView.draft, 100, 0);
        okButton = new OptionItem("\u53D1 \u9001", 4, 0);
        currentForm.addWidget(inputField);
        currentForm.addOption(okButton);
    }

    /**
     * Opened in mode 4. A channel type of 0 or below becomes 3 before anything else, and
     * chatSending is set as soon as the form is built. Channel 1 gets no channel list, and OK then
     * keeps channel 1 instead of reading the list.
     */
    private void buildChatForm()
    {
        if(client.tradeView.channelType <= 0)
            client.tradeView.channelType = 3;
        GameCanvas.chatSending = true;
        boolean flag = false;
        if(client.tradeView.channelType == 1)
            flag = true;
        currentForm = new Menu("\u8F93\u5165\u804A\u5929\u4FE1\u606F");
        // Prefill comes from the saved draft, cut to 100 characters. The emoji and item buttons
        // write the typed text back into draft so it survives a rebuild of this form.
        inputField = new TextInput("\u5185\u5BB9(\u5C11\u4E8E100\u5B57)", client.tradeView.draft.length() > 100 ? client.tradeView.draft.substring(0, 100) : client.tradeView.draft, 100, 0);
        okButton = new OptionItem("\u53D1 \u9001", 4, 0);
        actionButton = new OptionItem("\u63D2\u5165\u8868\u60C5", 3, 1);
        itemButton = new OptionItem("\u63D2\u5165\u7269\u54C1", 3, 1);
        backButton = new OptionItem("\u8FD4\u56DE", 3, 1);
        if(!flag)
            choiceList = new OptionList("\u9891\u9053", GameCanvas.touchMode ? 0 : 3, GameStrings.chatChannelNames, null);
        // Checks the entry whose code in GameStrings.channelCodes equals the current channel type.
        // The index lines up with chatChannelNames, and OK maps the selected index back through
        // the same array. If no code matches, nothing is checked here.
        for(int i = 0; i < GameStrings.channelCodes.length; i++)
        {
            if(client.tradeView.channelType != GameStrings.channelCodes[i])
                continue;
            choiceList.setItemChecked(i, true);
            break;
        }

        currentForm.addWidget(inputField);
        if(!flag)
            currentForm.addWidget(choiceList);
        currentForm.addOption(okButton);
        currentForm.addOption(actionButton);
        currentForm.addOption(itemButton);
        currentForm.addOption(backButton);
    }

    /**
     * Opened in mode 10 and limited to 6 characters. OK silently ignores a trimmed length outside
     * 1-6 and leaves the form open.
     */
    private void buildGuildNameForm()
    {
        currentForm = new Menu("\u8BF7\u8F93\u5165\u8981\u521B\u5EFA\u7684\u516C\u4F1A\u540D\u79F0:");
        inputField = new TextInput("", "", 6, 0);
        okButton = new OptionItem("\u786E\u5B9A", 4, 0);
        backButton = new OptionItem("\u8FD4\u56DE", 3, 1);
        currentForm.addWidget(inputField);
        currentForm.addText("\u540D\u79F0\u9650\u5236\u8BF4\u660E:\u516C\u4F1A\u540D\u79F0\u957F\u5EA6\u5FC5\u987B\u5C0F\u4E8E6\u4E2A\u5B57\u7B26\u4E14\u4E0D\u80FD\u5305\u542B\u6709\u654F\u611F\u5B57\u773C\u3002");
        currentForm.addOption(okButton);
        currentForm.addOption(backButton);
    }

    /**
     * Opened in mode 11, with up to 50 characters. Empty text is rejected with an error on OK.
     */
    private void buildNoticeForm()
    {
        currentForm = new Menu("\u8BF7\u586B\u5199\u516C\u544A\u5185\u5BB9!");
        inputField = new TextInput("", "", 50, 0);
        okButton = new OptionItem("\u786E\u5B9A", 4, 0);
        backButton = new OptionItem("\u8FD4\u56DE", 3, 1);
        currentForm.addWidget(inputField);
        currentForm.addText("\u8BF4\u660E\u5185\u5BB9");
        currentForm.addOption(okButton);
        currentForm.addOption(backButton);
    }

    /**
     * Opened in mode 3, with the length limit taken from the platform. On this form backButton
     * also stores the role name after the same illegal-character check, but sends nothing.
     * okButton stores the name and sends the request.
     */
    private void buildRoleNameForm()
    {
        currentForm = new Menu("\u521B\u5EFA\u89D2\u8272\u6635\u79F0:");
        inputField = new TextInput("", "", Platforms.PLATFORM.getMaxNameLength(), 0);
        okButton = new OptionItem("\u65B0\u5EFA", 4, 0);
        backButton = new OptionItem("\u786E\u5B9A", 3, 1);
        currentForm.addWidget(inputField);
        currentForm.addText("\u53EF\u7531\u6570\u5B57,\u82F1\u6587,\u4E2D\u6587,\u5B57\u7B26\u7EC4\u6210,\u957F\u5EA6\u4E3A1-5\u4F4D");
        currentForm.addOption(okButton);
        currentForm.addOption(backButton);
    }

    /**
     * Opened in mode 20, with up to 10 characters. OK stores the text untrimmed in
     * GameCanvas.instance.pendingName.
     */
    private void buildNameInputForm()
    {
        currentForm = new Menu("\u8F93\u5165\u540D\u79F0");
        inputField = new TextInput("", "", 10, 0);
        okButton = new OptionItem("\u786E\u5B9A", 4, 0);
        backButton = new OptionItem("\u8FD4\u56DE", 3, 1);
        currentForm.addWidget(inputField);
        currentForm.addOption(okButton);
        currentForm.addOption(backButton);
    }

    /**
     * Opened in mode 8. The title and label follow tradeView.channelType: 0 and 4 share one pair,
     * and 1, 2, 3 and 20 each get their own. Any other value leaves currentForm as previously
     * built. OK sends the type with the name in request 13470.
     */
    private void buildSearchForm()
    {
        switch(client.tradeView.channelType)
        {
        case 0:
        case 4:
            currentForm = new Menu("\u641C\u7D22\u73A9\u5BB6");
            inputField = new TextInput("\u8F93\u5165\u73A9\u5BB6\u540D\u5B57:", "", 8, 0);
            break;

        case 1:
            currentForm = new Menu("\u6DFB\u52A0\u597D\u53CB");
            inputField = new TextInput("\u8F93\u5165\u6DFB\u52A0\u4EBA\u540D\u5B57:", "", 8, 0);
            break;

        case 2:
            currentForm = new Menu("\u52A0\u9ED1\u53CB\u5355");
            inputField = new TextInput("\u8F93\u5165\u6DFB\u52A0\u9ED1\u540D\u5355\u7684\u540D\u5B57:", "", 8, 0);
            break;

        case 3:
            currentForm = new Menu("\u9080\u8BF7\u5165\u4F1A");
            inputField = new TextInput("\u8BF7\u8F93\u5165\u8981\u9080\u8BF7\u5165\u4F1A\u7684\u89D2\u8272\u540D\u79F0:", "", 8, 0);
            break;

        case 20:
            currentForm = new Menu("\u67E5\u627E\u516C\u4F1A");
            inputField = new TextInput("\u8BF7\u8F93\u5165\u516C\u4F1A\u540D\u79F0:", "", 8, 0);
            break;
        }
        okButton = new OptionItem("\u786E\u5B9A", 4, 0);
        backButton = new OptionItem("\u8FD4\u56DE", 3, 1);
        currentForm.addWidget(inputField);
        currentForm.addOption(okButton);
        currentForm.addOption(backButton);
    }

    /**
     * Opened in mode 1. Widgets appear in this order: account, password (prefilled only when
     * Settings.enabled), the account type list when menuItems has entries, the checkbox, then the
     * optional extra list.
     */
    private void buildLoginForm()
    {
        currentForm = new Menu("\u767B\u5F55\u6E38\u620F");
        okButton = new OptionItem("\u767B\u5F55", 4, 0);
        // The extra button is created and added only when Flags.isPlatform11Or12 is set.
        if(Flags.isPlatform11Or12)
            extraButton = new OptionItem("\u5FEB\u901F\u6CE8\u518C", 3, 1);
        registerButton = new OptionItem("\u7528\u6237\u6CE8\u518C", 3, 1);
        actionButton = new OptionItem("\u4FEE\u6539\u5BC6\u7801", 3, 1);
        backButton = new OptionItem("\u8FD4\u56DE", 3, 1);
        inputField = new TextInput("\u8D26\u53F7:", Settings.name, 16, 0);
        secondField = new TextInput("\u5BC6\u7801:", Settings.enabled ? Settings.title : "", 16, 0);
        // The account type list exists only when GameCanvas.menuItems has entries. OK repeats the
        // same test before reading it, because otherwise accountTypeList may be stale or null.
        if(GameCanvas.menuItems != null && GameCanvas.menuItems.length > 0)
            accountTypeList = new OptionList("\u8D26\u53F7\u7C7B\u578B", 0, GameCanvas.menuItems, null);
        choiceList = new OptionList("", 2);
        currentForm.addWidget(inputField);
        currentForm.addWidget(secondField);
        if(GameCanvas.menuItems != null && GameCanvas.menuItems.length > 0)
        {
            // Falls back to the first entry when the saved mode is past the list. For example,
            // mode 3 with two entries checks index 0.
            accountTypeList.setItemChecked(Settings.mode < GameCanvas.menuItems.length ? Settings.mode : 0, true);
            currentForm.addWidget(accountTypeList);
        }
        choiceList.addItem("\u8BB0\u4F4F\u5BC6\u7801", null);
        // The checkbox at index 0 mirrors Settings.enabled, and OK writes its state back there.
        choiceList.setItemChecked(0, Settings.enabled);
        currentForm.addWidget(choiceList);
        addOptionList();
        currentForm.addOption(okButton);
        if(Flags.isPlatform11Or12)
            currentForm.addOption(extraButton);
        currentForm.addOption(registerButton);
        currentForm.addOption(actionButton);
        currentForm.addOption(backButton);
    }

    /**
     * Opened in mode 19 to edit client.editValues[0], up to 10 characters. OK stores the text
     * locally, while back sends request 12202 instead.
     */
    private void buildEditForm()
    {
        currentForm = new Menu(GameStrings.mailLabels[10]);
        secondField = new TextInput(GameStrings.mailLabels[3], client.editValues[0], 10, 0);
        okButton = new OptionItem("\u786E\u5B9A", 4, 0);
        backButton = new OptionItem(GameStrings.mailLabels[9], 3, 1);
        currentForm.addWidget(secondField);
        currentForm.addOption(okButton);
        currentForm.addOption(backButton);
    }

    /**
     * Opened in mode 9 to edit client.editValues[1], up to 60 characters. OK stores it and sets
     * game state 36, and the action button stores it and enters state 22.
     */
    private void buildEmojiForm()
    {
        currentForm = new Menu(GameStrings.mailLabels[10]);
        thirdField = new TextInput(GameStrings.mailLabels[5], client.editValues[1], 60, 0);
        okButton = new OptionItem("\u786E\u5B9A", 4, 0);
        actionButton = new OptionItem("\u63D2\u5165\u8868\u60C5", 3, 1);
        backButton = new OptionItem("\u8FD4\u56DE", 3, 1);
        currentForm.addWidget(thirdField);
        currentForm.addOption(okButton);
        currentForm.addOption(actionButton);
        currentForm.addOption(backButton);
    }

    private void buildNetworkForm()
    {
        currentForm = new Menu("");
        okButton = new OptionItem("\u786E\u5B9A", 4, 0);
        backButton = new OptionItem("\u8FD4\u56DE", 3, 1);
        choiceList = new OptionList("\u8054\u7F51\u8BBE\u7F6E", GameCanvas.touchMode ? 0 : 3, GameStrings.networkOptions, null);
        // Index 0 is checked when the connection reports a network mode of 0 or below, otherwise
        // index 1. On OK, only index 2 sends init; any other choice forces network mode 1 and
        // saves the status.
        choiceList.setItemChecked(GameCanvas.connection.getNetworkMode() <= 0 ? 0 : 1, true);
        currentForm.addWidget(choiceList);
        currentForm.addOption(okButton);
        currentForm.addOption(backButton);
    }

    /**
     * Opened in mode 0. The fields accept up to 16 characters, but OK also demands at least 6
     * trimmed characters for the account and the password.
     */
    private void buildRegisterForm()
    {
        currentForm = new Menu(GameStrings.registerPrompts[0]);
        currentForm.addText(GameStrings.registerPrompts[1]);
        okButton = new OptionItem("\u786E\u5B9A", 4, 0);
        backButton = new OptionItem("\u8FD4\u56DE", 3, 1);
        inputField = new TextInput(GameStrings.registerPrompts[2], "", 16, 0);
        secondField = new TextInput(GameStrings.registerPrompts[3], "", 16, 0);
        thirdField = new TextInput(GameStrings.registerPrompts[4], "", 16, 0);
        currentForm.addWidget(inputField);
        currentForm.addWidget(secondField);
        currentForm.addWidget(thirdField);
        addOptionList();
        currentForm.addOption(okButton);
        currentForm.addOption(backButton);
    }

    /**
     * On isPlatform11 builds, the store suffix is appended to Settings.title with "&" only for the
     * duration of connect(). The old value is then restored, so the remembered password keeps only
     * what the user typed.
     */
    public void connectAccount()
    {
        if(Flags.isPlatform11)
        {
            String s = Settings.title;
            // Example: a stored title "abc123" becomes "abc123&" followed by the store suffix
            // while sendSelect runs.
            Settings.title = s + "&" + Flags.store.getSuffix();
            GameCanvas.connection.sendSelect(Flags.store.getLoginKey());
            Settings.title = s;
        } else
        {
            GameCanvas.connection.sendSelect(Flags.store.getLoginKey());
        }
    }

    /**
     * After the switch, the listener and screen are set for whatever currentForm holds. A mode
     * with no case here, such as 6 or 7 (which onOptionSelected still handles), shows the previous
     * form again under the new mode.
     */
    public void openForm(byte mode)
    {
        this.mode = mode;
        switch(mode)
        {
        default:
            break;

        case 0:
            buildRegisterForm();
            break;

        case 1:
            buildLoginForm();
            break;

        case 2:
            buildChangePasswordForm();
            break;

        case 3:
            buildRoleNameForm();
            break;

        case 4:
            buildChatForm();
            break;

        case 5:
            buildConfirmNameForm();
            break;

        case 8:
            buildSearchForm();
            break;

        case 9:
            buildEmojiForm();
            break;

        case 34:
            buildInfoForm();
            break;

        case 31:
            // Mode 31 is numeric entry of up to 16 characters, with client.maxNumber shown in the
            // title. OK clamps the parsed value into 0..maxNumber.
            buildForm("\u8BF7\u8F93\u5165\u5C0F\u4E8E" + client.maxNumber + "\u7684\u6570\u5B57", "", null, 16, 32);
            break;

        case 19:
            buildEditForm();
            break;

        case 11:
            buildNoticeForm();
            break;

        case 10:
            buildGuildNameForm();
            break;

        case 17:
            buildModifyNameForm();
            break;

        case 12:
            buildFeedbackForm();
            break;

        case 18:
            buildWelcomeChatForm();
            break;

        case 13:
            buildNetworkForm();
            break;

        case 20:
            buildNameInputForm();
            break;
        }
        currentForm.setListener(this);
        GameCanvas.display.setScreen(currentForm);
    }

    /**
     * Dispatches first on which button member was pressed, then on mode. In the OK branch, cases
     * that break reach the shared showView call and, for modes 0 and 2, the loading screen. Cases
     * that return either handle the view themselves or keep the form open after an error.
     */
    public void onOptionSelected(OptionItem optionitem, OptionBar optionbar)
    {
        if(optionbar != currentForm)
            return;
        if(optionitem == okButton)
        {
            // only account registration and password change show the loading screen
        	boolean action = false;
            switch(mode)
            {
            case 0:
                // Registration checks run in this order: illegal substrings in the account,
                // account length 6-16, password length 6-16, the two passwords matching, then
                // letters and digits only. The first failure shows its error and stops.
                for(int i = 0; i < illegalChars.length; i++)
                {
                    if(inputField.getText().trim().indexOf(illegalChars[i]) == -1)
                        continue;
                    showError("\u7528\u6237\u540D\u65E0\u6548!");
                    return;
                }
                if(inputField.getText().trim().length() < 6 || inputField.getText().trim().length() > 16)
                {
                    showError("\u8D26\u53F7\u957F\u5EA6\u53EA\u80FD6-16\u4F4D\u4E4B\u95F4.");
                    return;
                }
                if(secondField.getText().trim().length() < 6 || secondField.getText().trim().length() > 16)
                {
                    showError("\u5BC6\u7801\u957F\u5EA6\u53EA\u80FD\u57286-16\u4F4D\u4E4B\u95F4.");
                    return;
                }
                if(!secondField.getText().trim().equals(thirdField.getText().trim()))
                {
                    showError("\u60A8\u4E24\u6B21\u8F93\u5165\u7684\u5BC6\u7801\u4E0D\u76F8\u7B26\uFF0C\u8BF7\u91CD\u65B0\u8F93\u5165\uFF01");
                    return;
                }
                if(!isAlphanumeric(secondField.getText().trim(), false) || !isAlphanumeric(thirdField.getText().trim(), false))
                {
                    showError("\u5BC6\u7801\u53EA\u80FD\u662F\u6570\u5B57\u6216\u5B57\u6BCD.");
                    return;
                }
                GameCanvas.connection.sendClientInfo();
                action = true;
                break;

            case 1:
                // The password must be ASCII letters or digits. A trimmed account or password
                // shorter than 2 characters returns with no message and the form stays open.
                if(!isAlphanumeric(secondField.getText().trim(), false))
                {
                    showError("\u5BC6\u7801\u53EA\u80FD\u662F\u6570\u5B57\u6216\u5B57\u6BCD.");
                    return;
                }
                if(inputField.getText().trim().length() < 2 || secondField.getText().trim().length() < 2)
                    return;
                // Settings.title must hold the typed text before connectAccount runs, because that
                // method reads it and temporarily extends it.
                GameCanvas.display.showView(client);
                Settings.name = inputField.getText().trim();
                Settings.title = secondField.getText().trim();
                if(GameCanvas.menuItems != null && GameCanvas.menuItems.length > 0)
                    Settings.mode = (byte)accountTypeList.getSelectedIndex();
                Settings.enabled = choiceList.isItemChecked(0);
                connectAccount();
                return;

            case 2:
                // All three password fields must be 6-16 trimmed characters. The account is not
                // length-checked here, only charset-checked with '_' allowed.
                if(secondField.getText().trim().length() < 6 || thirdField.getText().trim().length() < 6 || fourthField.getText().trim().length() < 6 || fourthField.getText().trim().length() > 16 || secondField.getText().trim().length() > 16 || thirdField.getText().trim().length() > 16)
                {
                    showError("\u5BC6\u7801\u957F\u5EA6\u53EA\u80FD\u57286-16\u4F4D\u4E4B\u95F4.");
                    return;
                }
                if(!fourthField.getText().trim().equals(thirdField.getText().trim()))
                {
                    showError("\u60A8\u4E24\u6B21\u8F93\u5165\u7684\u5BC6\u7801\u4E0D\u76F8\u7B26\uFF0C\u8BF7\u91CD\u65B0\u8F93\u5165\uFF01");
                    return;
                }
                if(fourthField.getText().trim().equals(secondField.getText().trim()))
                {
                    showError("\u65B0\u5BC6\u7801\u4E0D\u80FD\u4E0E\u539F\u5BC6\u7801\u76F8\u540C.");
                    return;
                }
                if(!isAlphanumeric(secondField.getText().trim(), false) || !isAlphanumeric(thirdField.getText().trim(), false) || !isAlphanumeric(fourthField.getText().trim(), false))
                {
                    showError("\u5BC6\u7801\u53EA\u80FD\u662F\u6570\u5B57\u6216\u5B57\u6BCD.");
                    return;
                }
                if(!isAlphanumeric(inputField.getText().trim(), true))
                {
                    showError("\u8D26\u53F7\u53EA\u80FD\u662F\u6570\u5B57\u3001\u5B57\u6BCD\u4E0E\u4E0B\u5212\u7EBF.");
                    return;
                }
                GameCanvas.connection.sendServerSettings();
                action = true;
                break;

            case 3:
                // roleName is assigned before the check, so a rejected name still remains in
                // client.roleName.
                client.roleName = inputField.getText().trim();
                for(int j = 0; j < illegalChars.length; j++)
                {
                    if(client.roleName.indexOf(illegalChars[j]) == -1)
                        continue;
                    showError("\u89D2\u8272\u6635\u79F0\u4E0D\u80FD\u662F\u7279\u6B8A\u5B57\u7B26.");
                    return;
                }
                GameCanvas.connection.sendLoginRequest();
                GameCanvas.display.showView(client);
                return;

            case 4:
                if(inputField.getText().trim().length() == 0)
                {
                    showError("\u60A8\u5FC5\u987B\u8F93\u5165\u5185\u5BB9\u624D\u80FD\u53D1\u9001!");
                    return;
                }
                // Channel 1 had no list on the form, so its type is kept. Otherwise the selected
                // index is mapped through channelCodes, so index 2 becomes channelCodes[2].
                if(client.tradeView.channelType != 1)
                {
                    int k = choiceList.getSelectedIndex();
                    client.tradeView.channelType = GameStrings.channelCodes[k];
                }
                client.tradeView.draft = inputField.getText().trim();
                client.tradeView.sendMessage();
                client.updateView();
                GameCanvas.display.showView(client);
                return;

            case 5:
                // Both names need 1-5 trimmed characters, and a wrong length is reported before a
                // mismatch. Only equal names are sent.
                if(inputField.getText().trim().length() > 0 && inputField.getText().trim().length() <= 5 && secondField.getText().trim().length() > 0 && secondField.getText().trim().length() <= 5)
                {
                    if(!inputField.getText().trim().equals(secondField.getText().trim()))
                    {
                        showError("\u8BF7\u6B63\u786E\u8F93\u5165\u76F8\u540C\u89D2\u8272\u540D");
                        return;
                    }
                    GameCanvas.connection.handleRequest(GameCanvas.connection,"S:12103&" + inputField.getText().trim());
                } else
                {
                    showError("\u60A8\u8F93\u5165\u7684\u89D2\u8272\u540D\u957F\u5EA6\u4E0D\u5BF9.");
                    return;
                }
                break;

            case 6:
                GameCanvas.connection.sendAccount();
                break;

            case 7:
                // Request 2106 carries the trimmed text. The stream has to be begun, written and
                // flushed in that order.
                ByteArrayOutputStream bytearrayoutputstream = GameCanvas.connection.beginPacket(2106);
                GameCanvas.connection.writeString(bytearrayoutputstream, inputField.getText().trim());
                GameCanvas.connection.flushPacket(bytearrayoutputstream);
                break;

            case 19:
                // Stored locally only; nothing is sent from this mode.
                client.editValues[0] = secondField.getText().trim();
                break;

            case 9:
                client.editValues[1] = thirdField.getText().trim();
                GameCanvas.setState(36);
                break;

            case 17:
                // No validation here, so empty text is sent as well.
                GameCanvas.connection.handleRequest(GameCanvas.connection,"S:14502&" + client.pendingTarget + "&" + inputField.getText().trim());
                break;

            case 12:
                if(inputField.getText().trim().length() < 1)
                    return;
                // At least one character is needed in the first field, while the second may be
                // empty. tradeView.inputText, which is also the feedback form's title, goes into
                // the request.
                GameCanvas.connection.handleRequest(GameCanvas.connection,"S:19004&1&" + client.tradeView.inputText + "&" + inputField.getText().trim() + "&" + secondField.getText().trim());
                break;

            case 18:
                if(inputField.getText().trim().length() == 0)
                {
                    showError("\u60A8\u5FC5\u987B\u8F93\u5165\u5185\u5BB9\u624D\u80FD\u53D1\u9001!");
                    return;
                }
                // The welcome text always goes to channel 3, whatever channel was active.
                client.tradeView.channelType = 3;
                client.tradeView.draft = inputField.getText().trim();
                client.tradeView.sendMessage();
                client.updateView();
                GameCanvas.display.showView(client);
                break;

            case 13:
                // Only index 2 triggers sendInit. Any other selection sets network mode 1 and
                // saves it.
                if(choiceList.getSelectedIndex() == 2)
                {
                    GameCanvas.connection.sendInit();
                } else
                {
                    GameCanvas.connection.setNetworkMode(1);
                    Settings.saveStatus();
                }
                break;

            case 20:
                // Stored untrimmed, unlike every other field read in this method.
                GameCanvas.instance.pendingName = inputField.getText();
                break;

            case 10:
                if(inputField.getText().trim().length() < 1 || inputField.getText().trim().length() > 6)
                    return;
                GameCanvas.connection.sendString(inputField.getText().trim());
                break;

            case 34:
                // targetName completes the request code after "S:1", so targetName "2345" gives
                // "S:12345&" followed by the text. secondField is null when the info form had no
                // second label, so the second value is appended only when that field exists.
                String s = "S:1" + targetName + "&" + inputField.getText().trim();
                if(secondField != null)
                    s = s + "&" + secondField.getText().trim();
                GameCanvas.connection.handleRequest(GameCanvas.connection,s);
                GameCanvas.display.showView(client);
                client.updateView();
                return;

            case 31:
                int l = 0;
                try
                {
                    // Non-numeric or empty text, such as "12a", throws; the error dialog then
                    // shows and the form stays open.
                    l = Integer.parseInt(inputField.getText().trim());
                }
                catch(Exception exception)
                {
                    showError("\u60A8\u8F93\u5165\u7684\u5B57\u7B26" + inputField.getText().trim() + "\u4E0D\u5408\u6CD5");
                    return;
                }
                // With maxNumber 50, "80" gives 50 and "-3" gives 0.
                if(l > client.maxNumber)
                    l = client.maxNumber;
                client.buyAmount = l < 0 ? 0 : l;
                break;

            case 11:
                if(inputField.getText().trim().length() == 0)
                {
                    showError("\u8BF7\u586B\u5199\u516C\u544A\u5185\u5BB9!");
                    return;
                }
                GameCanvas.connection.sendText(inputField.getText().trim());
                break;

            case 8:
                if(inputField.getText().trim().length() == 0)
                {
                    showError("\u8BF7\u8F93\u5165\u8981\u67E5\u627E\u73A9\u5BB6\u7684\u89D2\u8272\u540D!");
                    return;
                }
                GameCanvas.logDebug(inputField.getText().trim());
                String s1 = "";
                // Channel 4 is sent as 0 with "&1" appended, so the name "abc" gives
                // "S:13470&0&abc&1". Channel 3 also sets gameState 21 before sending.
                if(client.tradeView.channelType == 4)
                {
                    client.tradeView.channelType = 0;
                    s1 = "&1";
                    client.updateView();
                } else
                if(client.tradeView.channelType == 3)
                    GameCanvas.gameState = 21;
                GameCanvas.connection.handleRequest(GameCanvas.connection,"S:13470&" + client.tradeView.channelType + "&" + inputField.getText().trim() + s1);
                break;

            default:
				break;
            }
            // Reached by every OK case that breaks, including unlisted modes. Mode 18 has already
            // shown the view and shows it again here.
            GameCanvas.display.showView(client);
            if(action){
                // action is set only by the registration and password change cases.
                ResourceLoader.startLoading(true);
            }
        } else
        if(optionitem == backButton)
        {
            // chatPending is cleared for every mode before the mode-specific handling.
            GameCanvas.chatPending = false;
            switch(mode)
            {
            case 7:
            case 6:
            default:
            	// Modes without their own case, 6 and 7 included, end loading and clear
            	// awaitingReply.
            	ResourceLoader.finishLoading();
                GameCanvas.awaitingReply = false;
				break;

            case 0:
                client.enterState(GameCanvas.STATE_SERVERS);
                break;

            case 3:
                // Back on the role name form keeps the name rather than discarding it, after the
                // same illegal-character check as OK. Nothing is sent.
                for(int i1 = 0; i1 < illegalChars.length; i1++)
                {
                    if(inputField.getText().trim().indexOf(illegalChars[i1]) == -1)
                        continue;
                    showError("\u8BF7\u8F93\u5165\u6709\u6548\u7684\u89D2\u8272\u6635\u79F0\u3002");
                    return;
                }
                client.roleName = inputField.getText().trim();
                break;

            case 5:
                client.enterState(GameCanvas.STATE_WORLD);
                break;

            case 19:
                GameCanvas.connection.handleRequest(GameCanvas.connection,"S:12202&1");
                break;

            case 4:
                // Leaving the chat form empties placeholderValues before the view refresh.
                GameCanvas.placeholderValues.removeAllElements();
                client.updateView();
                break;

            case 10:
                client.updateView();
                break;

            case 8:
                // With channel 4, back also refreshes the view and sends 12911 after entering the
                // world state.
                client.enterState(GameCanvas.STATE_WORLD);
                if(client.tradeView.channelType == 4)
                {
                    client.updateView();
                    GameCanvas.connection.handleRequest(GameCanvas.connection,"S:12911");
                }
                break;
            }
            GameCanvas.display.showView(client);
        } else
        if(optionitem == registerButton)
        {
            // On the login form this button switches to registration. In any other mode it sends
            // 15932 and keeps the typed text in tradeView.draft.
            if(mode == 1)
            {
                client.switchTo((byte)0);
            } else
            {
                GameCanvas.connection.handleRequest(GameCanvas.connection,"S:15932&1");
                client.tradeView.draft = inputField.getText().trim();
                GameCanvas.display.showView(client);
            }
        } else
        if(optionitem == extraButton)
        {
            // Enters the server list state, then sends device info.
            client.enterState(GameCanvas.STATE_SERVERS);
            GameCanvas.display.showView(client);
            GameCanvas.connection.sendDeviceInfo();
        } else
        if(optionitem == actionButton)
        {
            switch(mode)
            {
            case 1:
                // Returns before showView, unlike the chat and emoji cases, leaving the screen to
                // switchTo.
                client.switchTo((byte)2);
                return;

            case 4:
                // The typed text is saved before state 22 so it is not lost when the form is
                // rebuilt.
                client.tradeView.draft = inputField.getText().trim();
                client.enterState(22);
                break;

            case 9:
                client.editValues[1] = thirdField.getText().trim();
                client.enterState(22);
                break;
            }
            GameCanvas.display.showView(client);
        } else
        if(optionitem == itemButton)
        {
            // Sends 12210 and starts the loading screen with false, unlike the true used after
            // registration and password change.
            GameCanvas.connection.handleRequest(GameCanvas.connection,"S:12210");
            // Keeps the typed chat text in tradeView.draft, which buildChatForm uses to prefill
            // the field when the form is rebuilt.
            client.tradeView.draft = inputField.getText().trim();
            ResourceLoader.startLoading(false);
            GameCanvas.display.showView(client);
        }
    }

    public void showError(String s)
    {
        // Every validation error in this class goes through here, so they all share the same
        // dialog title.
        showMessage("\u9519\u8BEF", s);
    }

    /**
     * Reads title, firstLabel, secondLabel, message and defaultValue, which must be set before
     * openForm(34). Each field is added only when its label is non-empty (without a second label
     * no second field is kept), and both fields start from the same defaultValue.
     */
    public void buildInfoForm()
    {
        currentForm = new Menu(title);
        secondField = null;
        if(firstLabel != null && !firstLabel.equals(""))
        {
            inputField = new TextInput(firstLabel, defaultValue, 20, 0);
            currentForm.addWidget(inputField);
        }
        if(secondLabel != null && !secondLabel.equals(""))
        {
            secondField = new TextInput(secondLabel, defaultValue, 20, 0);
            currentForm.addWidget(secondField);
        }
        if(message != null && !message.equals(""))
            currentForm.addText(message);
        okButton = new OptionItem("\u786E\u5B9A", 4, 0);
        backButton = new OptionItem("\u8FD4\u56DE", 3, 1);
        currentForm.addOption(okButton);
        currentForm.addOption(backButton);
    }

    /**
     * Opened in mode 12, titled with tradeView.inputText. The first field takes up to 15
     * characters and the second up to 50. OK needs a non-empty first field.
     */
    public void buildFeedbackForm()
    {
        currentForm = new Menu(client.tradeView.inputText);
        okButton = new OptionItem("\u786E\u5B9A", 4, 0);
        backButton = new OptionItem("\u8FD4\u56DE", 3, 1);
        inputField = new TextInput("\u8BF7\u8F93\u5165\u624B\u673A\u578B\u53F7:", "", 15, 0);
        secondField = new TextInput("\u8BF7\u8F93\u5165\u95EE\u9898\u5185\u5BB9:", "", 50, 0);
        currentForm.addWidget(inputField);
        currentForm.addWidget(secondField);
        currentForm.addOption(okButton);
        currentForm.addOption(backButton);
    }

    /**
     * Only outside touch mode, adds a list with two empty entries, the second checked, to
     * currentForm. It has to run after currentForm exists. The login and registration builders
     * call it before adding their buttons.
     */
    public void addOptionList()
    {
        if(!GameCanvas.touchMode)
        {
            optionList = new OptionList("", 3, new String[] {
                "", ""
            }, null);
            optionList.setItemChecked(1, true);
            currentForm.addWidget(optionList);
        }
    }
}
