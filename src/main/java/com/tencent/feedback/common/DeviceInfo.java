/*
 * Reads device and locale details from Android system services, Build fields and /proc/meminfo.
 * Each service call is wrapped in a catch of Throwable, so a missing service, a refused permission
 * or a null context gives an empty string or 0 instead of an exception; the Build and Locale
 * getters have no such guard. Failures are logged only when core debug logging is on.
 */
package com.tencent.feedback.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;
import java.util.Locale;

/**
 * 设备信息, 取不到时返回空串
 */
public class DeviceInfo {

	private static TelephonyManager getTelephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	@SuppressWarnings("deprecation")
	public static String getImei(Context context) {
		try {
			String imei = getTelephony(context).getDeviceId();
			// getDeviceId can return null, e.g. on a device without telephony; null becomes "".
			return imei == null ? "" : imei;
		} catch (Throwable thr) {
			ELog.debug("getImei error " + thr);
			return "";
		}
	}

	@SuppressWarnings("deprecation")
	public static String getMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// "" + turns a null MAC address into the text "null", unlike the other getters, which
			// give "".
			return "" + wifi.getConnectionInfo().getMacAddress();
		} catch (Throwable thr) {
			ELog.debug("getMacAddress error " + thr);
			return "";
		}
	}

	public static String getImsi(Context context) {
		try {
			String imsi = getTelephony(context).getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Throwable thr) {
			ELog.debug("getImsi error " + thr);
			return "";
		}
	}

	public static String getAndroidId(Context context) {
		try {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			return androidId == null ? "" : androidId;
		} catch (Throwable thr) {
			ELog.debug("getAndroidId error " + thr);
			return "";
		}
	}

	public static String getMobileNo(Context context) {
		try {
			String mobileNo = getTelephony(context).getLine1Number();
			return mobileNo == null ? "" : mobileNo;
		} catch (Throwable thr) {
			ELog.debug("getMobileNo error " + thr);
			return "";
		}
	}

	public static String getDeviceName() {
		return Build.MODEL;
	}

	public static String getVersion() {
		return Build.VERSION.RELEASE;
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		// Unlike the other getters, a null context gives null here, not an empty value.
		if (context == null) {
			return null;
		}
		return context.getResources().getDisplayMetrics();
	}

	public static String getCpuProductorName() {
		return Build.HARDWARE;
	}

	/**
	 * @return 数据分区大小, MB
	 */
	@SuppressWarnings("deprecation")
	public static long getRomSize() {
		try {
			StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
			// Cast to long before multiplying so the product cannot overflow int; e.g. 2,000,000
			// blocks of 4096 bytes are 8,192,000,000 bytes, which divides down to 7812 MB.
			return (long) fs.getBlockCount() * fs.getBlockSize() / (1024 * 1024);
		} catch (Throwable thr) {
			ELog.debug("getRomSize error " + thr);
			return 0;
		}
	}

	/**
	 * @return 内存大小, MB, 取自 /proc/meminfo
	 */
	public static long getRamSize() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/meminfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("MemTotal:")) {
					// A line such as "MemTotal: 3887712 kB" keeps only its digits, 3887712 kB, and
					// dividing by 1024 gives 3796 MB.
					return Long.parseLong(line.replaceAll("\\D+", "")) / 1024;
				}
			}
		} catch (Throwable thr) {
			ELog.debug("getRamSize error " + thr);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Throwable thr) {
					ELog.debug("getRamSize close error " + thr);
				}
			}
		}
		// Reached when no MemTotal line exists or reading fails.
		return 0;
	}

	public static String getCountry() {
		return Locale.getDefault().getCountry();
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * @return 传感器名称, 以逗号分隔
	 */
	public static String getSensor(Context context) {
		try {
			SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			List<Sensor> sensors = sm.getSensorList(Sensor.TYPE_ALL);
			StringBuilder sb = new StringBuilder();
			for (Sensor s : sensors) {
				// A comma goes before every name but the first, e.g. "Accel,Gyro".
				sb.append(sb.length() > 0 ? "," : "").append(s.getName());
			}
			return sb.toString();
		} catch (Throwable thr) {
			ELog.debug("getSensor error " + thr);
			return "";
		}
	}

	public static String getBrand() {
		return Build.BRAND;
	}
}
