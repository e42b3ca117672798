/*
 * Handles the negative button: reports its option to the page listener when both exist; otherwise
 * makes the option view current again, if set.
 */
package unnamed;

import android.content.DialogInterface;

class NegativeClickListener
        implements android.content.DialogInterface.OnClickListener
{

    NegativeClickListener(DialogPrompt dialogPrompt, OptionItem optionitem)
    {
        owner = dialogPrompt;
        option = optionitem;
    }

    public void onClick(DialogInterface dialogPrompt, int which)
    {
        // A null option, as on "Cancel", falls through to navigation even when a listener exists.
        if(owner.listener != null && option != null)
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
