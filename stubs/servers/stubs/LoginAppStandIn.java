/*
 * Plain stand-in for the login app (another Android app that signs the user in), played inside
 * Robolectric: install() puts its package (the name the native library stand-in gives) into the
 * package manager; answer() takes the login request the SDK started and sends the app's result
 * broadcast back on the callback action the request named: result 11 with a base login string
 * for the user, or the given failure code. start() (for the start command) installs it with its
 * login activity, LoginActivity, which answers each request for user 10000 as it is started.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public class LoginAppStandIn {
	public static final String PACKAGE = "opensns.login";
	public static final String ACTION = "opensns.login.action.REQUEST";

	public static void install(Application app, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = PACKAGE;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** Installs the login app with its login activity. */
	public static void start() {
		Application app = RuntimeEnvironment.getApplication();
		install(app, 30);
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		ComponentName login = new ComponentName(PACKAGE, LoginActivity.class.getName());
		pm.addActivityIfNotPresent(login);
		IntentFilter filter = new IntentFilter(ACTION);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(login, filter);
	}

	/** The login app's login screen: signs in user 10000 and answers at once. */
	public static class LoginActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			reply(getApplication(), getIntent(), "10000");
			finish();
		}
	}

	private static void reply(Application app, Intent request, String uin) {
		System.out.println("LoginAppStandIn: " + request.getStringExtra("requestId") + " request of " + request.getStringExtra("appPackage") + ", user " + uin);
		String md5uin = Integer.toHexString(uin.hashCode());
		Intent result = new Intent(request.getStringExtra("callbackaction"));
		result.putExtra("result", 11);
		result.putExtra("base_loginstr", "os=OS" + uin + "&st=ST" + uin + "&md5uin=" + md5uin);
		app.sendBroadcast(result);
	}

	/** The login request the SDK started last, or null. */
	public static Intent takeRequest(Application app) {
		Intent i;
		while ((i = shadowOf(app).getNextStartedActivity()) != null) {
			if (ACTION.equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}

	/** Signs the user in and answers the request (result 11); null when there was no request. */
	public static Intent answer(Application app, String uin) {
		Intent request = takeRequest(app);
		if (request == null || !"login".equals(request.getStringExtra("requestId"))) {
			return null;
		}
		reply(app, request, uin);
		return request;
	}

	/** Answers the request with a failure code (0 exception, -1 no token, ...). */
	public static Intent refuse(Application app, int code) {
		Intent request = takeRequest(app);
		if (request != null) {
			app.sendBroadcast(new Intent(request.getStringExtra("callbackaction")).putExtra("result", code));
		}
		return request;
	}
}
