/*
 * Dialog button handler that cancels the clicked dialog, so any cancel listener set on that dialog
 * runs as well.
 */
package unnamed;

import android.content.DialogInterface;

import velsavan.etol.tencent.MyActivity;

public class CancelClickListener implements android.content.DialogInterface.OnClickListener {
    final MyActivity activity;

    public CancelClickListener(MyActivity myactivity) {
        activity = myactivity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
