/*
 * Handles the retry button of the login-failed dialog by starting a new platform login whose
 * callback is tied to the same TencentPlatform.
 */
package unnamed;

import android.content.DialogInterface;

import com.tq.tencent.android.sdk.Tencent;

class LoginRetryListener implements DialogInterface.OnClickListener {
        final LoginCallback owner;

        LoginRetryListener(LoginCallback owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Tencent.setContext(GameCanvas.host.activity);
            // The button that was pressed is not checked.
            Tencent.getInstance().doRequestLogin(new LoginCallback(this.owner.owner), GameCanvas.host.activity.getIntent());
        }
    }
