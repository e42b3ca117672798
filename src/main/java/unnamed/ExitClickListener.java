/*
 * Dialog button handler that ends the app at once by killing its own process, so no activity
 * lifecycle callbacks run afterwards.
 */
package unnamed;

import android.content.DialogInterface;

import velsavan.etol.tencent.MyActivity;

public class ExitClickListener implements android.content.DialogInterface.OnClickListener {
    final MyActivity activity;

    public ExitClickListener(MyActivity myactivity) {
        activity = myactivity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
    	android.os.Process.killProcess(android.os.Process.myPid());
    }
}
