/*
 * Holds the SDK's small UI helpers (a short toast, a two-button alert, the prompt to install the
 * login app and one shared loading dialog) and the text conversions its requests and answers use.
 * All members are static. The only shared state is loadingDialog, which showLoadingDialog and
 * closeLodingDialog keep to the one dialog shown last. parseErrRsp is how an error answer becomes
 * the SdkCallException given to callbacks.
 */
package com.tq.tencent.android.sdk.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.tencent.sdk.snsjar.Sdk2OpenSns;
import com.tq.tencent.android.sdk.SdkCallException;
import com.tq.tencent.android.sdk.Tencent;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import velsavan.etol.tencent.R;

import org.json.JSONObject;

/**
 * Toasts and dialogs of the SDK, and the text forms its requests and answers use.
 */
public class CommonUtil {

	/**
	 * The loading dialog on screen now, or null once it was closed.
	 */
	private static ProgressDialog loadingDialog = null;

	public static void showWaningToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showAlertDialog(Context context, String title, String msg, String posText,
			DialogInterface.OnClickListener posListener, String negText,
			DialogInterface.OnClickListener negListener, DialogInterface.OnCancelListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(posText, posListener);
		builder.setNegativeButton(negText, negListener);
		builder.setOnCancelListener(cancelListener);
		builder.show();
	}

	/**
	 * Asks the user to install the login app. Confirming opens the store page of the login app
	 * and sets Tencent.mStartInstallLoginer, so that ListenApkBroadcast resumes the login once
	 * the app is installed.
	 */
	public static void showInstallLoggerDialog(final Context context, String msg) {
		// The cancel button has no listener, so cancelling only closes the dialog and leaves
		// Tencent.mStartInstallLoginer as it was.
		showAlertDialog(context, context.getString(R.string.sdk_install_dialog_title), msg,
				context.getString(R.string.sdk_dialog_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Set before the store is opened, so it is set whether or not the store
						// page can be shown.
						Tencent.mStartInstallLoginer = true;
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + Sdk2OpenSns.getOpenSnsCorePackageName()));
							// Needed because context need not be an Activity, and starting an
							// activity from any other context needs a new task.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Logger.error("no store to install the login app: " + e.getMessage());
						}
					}
				}, context.getString(R.string.sdk_dialog_cancel), null, null);
	}

	public static void showLoadingDialog(Context context, String msg) {
		// Dismissing the old dialog first, since its reference would otherwise be overwritten and
		// it could no longer be closed.
		closeLodingDialog();
		loadingDialog = ProgressDialog.show(context, "", msg, true);
	}

	public static void closeLodingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * "k1=v1&k2=v2" with keys and values URL-encoded (UTF-8).
	 */
	public static String generateQueryString(HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		try {
			// Pairs come in HashMap iteration order, not insertion order. URLEncoder writes a
			// space as "+", so {"a":"1 2"} gives "a=1+2".
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
				// A null value still writes its key, as "b=".
				if (e.getValue() != null) {
					sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	/**
	 * Reads "k1=v1&k2=v2" (values URL-decoded); null gives no parameters.
	 */
	public static OpSdkParams getParameters(String queryString) {
		OpSdkParams params = new OpSdkParams();
		if (queryString == null) {
			return params;
		}
		// Only the first '=' splits a pair, so "a=1&b&c=x%3Dy&&" gives a="1", b="" and c="x=y",
		// and the empty pieces are skipped.
		for (String pair : queryString.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			try {
				if (eq < 0) {
					params.add(URLDecoder.decode(pair, "UTF-8"), "");
				} else {
					params.add(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			} catch (Exception e) {
				// A pair whose escapes cannot be decoded, such as "a=%zz", is dropped alone and
				// the rest are still read.
				Logger.error("bad parameter " + pair);
			}
		}
		return params;
	}

	/**
	 * The error an answer holds: the open API's JSON {"ret":code,"msg":text}, or else the body as
	 * the message.
	 */
	public static SdkCallException parseErrRsp(int httpStatus, String body) {
		try {
			JSONObject obj = new JSONObject(body);
			// {"ret":1002} with no msg keeps the whole body as the message. A body that is not a
			// JSON object, such as an HTML page, goes to the catch and gets code -1.
			return new SdkCallException(httpStatus, obj.optInt("ret", -1), obj.optString("msg", body));
		} catch (Exception e) {
			return new SdkCallException(httpStatus, -1, body);
		}
	}

	public static String htmlDecode(String s) {
		if (s == null) {
			return null;
		}
		// "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&#39;", "'").replace("&nbsp;", " ").replace("&amp;", "&");
	}

	public static String bytes2HexString(byte[] b) {
		StringBuilder sb = new StringBuilder();
		if (b != null) {
			for (byte x : b) {
				// Masking gives 0 to 255, so (byte)-1 is written "ff" and 10 is written "0a". Null
				// or empty input gives "".
				sb.append(String.format("%02x", x & 0xff));
			}
		}
		return sb.toString();
	}
}
