/*
 * Handles the lone neutral button by making the dialog's option view current again, if it has one.
 */
package unnamed;

import android.content.DialogInterface;

class NeutralClickListener
        implements android.content.DialogInterface.OnClickListener
{

    NeutralClickListener(DialogPrompt dialogPrompt)
    {
        owner = dialogPrompt;
    }

    public void onClick(DialogInterface dialogPrompt, int which)
    {
        if(owner.optionView != null)
        {
            // getHandler ignores its View argument.
            Navigator navigator = ActionRouter.getHandler(null);
            navigator.setCurrent(owner.optionView);
        }
    }

    final DialogPrompt owner;
}
