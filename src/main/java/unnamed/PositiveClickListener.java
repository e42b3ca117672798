/*
 * Handles the first option button: sends its option and the option view to the page listener, or
 * without one makes the option view current again.
 */
package unnamed;

import android.content.DialogInterface;

class PositiveClickListener
        implements android.content.DialogInterface.OnClickListener
{

    PositiveClickListener(DialogPrompt dialogPrompt, OptionItem optionitem)
    {
        owner = dialogPrompt;
        option = optionitem;
    }

    public void onClick(DialogInterface dialogPrompt, int which)
    {
        // The option is not null-checked here; show attaches this listener only with a non-null
        // option.
        if(owner.listener != null)
        {
            owner.listener.onOptionSelected(option, owner.optionView);
        } else
        if(owner.optionView != null)
        {
            Navigator navigator = ActionRouter.getHandler(null);
            navigator.setCurrent(owner.optionView);
            return;
        }
    }

    final DialogPrompt owner;
    final OptionItem option;
}
