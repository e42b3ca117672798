/*
 * Shows an Android alert dialog whose buttons come from the page's options. Each button gets a
 * listener that reports its OptionItem to the page listener or makes optionView current again. The
 * result code lives in one static field for all instances.
 */
package unnamed;

import android.app.AlertDialog;

public class DialogPrompt extends AbstractPage
{
    public static final OptionItem defaultOption = new OptionItem("", 4, 0);
    private final int resultNeutral = 1;
    private final int resultPositive = 2;
    private final int resultNegative = 3;
    private final int resultCancel = 4;
    private final int resultOther = 5;
    private final int resultSkip = 6;
    private final int resultBack = 7;
    private String title;
    private String message;
    private Image icon;
    private ItemKind kind;
    public OptionBar optionView;
    /**
     * Static, so the last setDialogResult call from any instance wins.
     */
    public static int dialogResult = 0;

    public DialogPrompt(String title, String message, Image icon, ItemKind kind)
    {
        optionView = null;
        this.title = title;
        this.message = message;
        this.icon = icon;
        this.kind = kind;
    }

    public void show()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(AppContext.getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        // With null options or more than two, both labels stay empty and one unlabeled neutral
        // button results.
        String s = "";
        String s2 = "";
        OptionItem option = null;
        OptionItem option1 = null;
        if(options != null)
        {
            if(options.size() == 2)
            {
                option = (OptionItem)options.get(0);
                s = option.getText();
                option1 = (OptionItem)options.get(1);
                s2 = option1.getText();
            } else
            if(options.size() == 1)
            {
                // The second button becomes "Cancel" with a null option, so its listener falls
                // back to navigation.
                option = (OptionItem)options.get(0);
                s = option.getText();
                s2 = "Cancel";
            } else
            if(options.size() == 0)
            {
                option = null;
                s = "OK";
                s2 = "";
            }
        }
        // No option gives a single neutral button that only navigates back; otherwise the first
        // option takes the neutral slot and the second the negative slot.
        if(option == null)
        {
            builder.setNeutralButton(s, new NeutralClickListener(this));
        } else
        {
            builder.setNeutralButton(s, new PositiveClickListener(this, option));
            builder.setNegativeButton(s2, new NegativeClickListener(this, option1));
        }
        builder.show();
    }

    public void setDialogResult(int i)
    {
        dialogResult = i;
    }

    public void setOptionView(OptionBar optionbar)
    {
        optionView = optionbar;
    }






}
