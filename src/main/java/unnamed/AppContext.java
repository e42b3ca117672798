package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;

/**
 * The running activity and application context, kept statically so that the native form pages
 * (Menu, OptionList, TextInput, ...) can build their views, with the typeface and colours they use.
 */
public class AppContext {
	public static Context context;
	public static int textColor = 0xFF000000;
	public static int backgroundColor = 0xFFFFFFFF;
	private static Activity activity;
	private static Typeface typeface = Typeface.DEFAULT;

	public static void setActivity(Activity a) {
		activity = a;
	}

	public static Activity getActivity() {
		return activity;
	}

	public static void init(Context c) {
		context = c;
		typeface = Typeface.DEFAULT;
	}

	public static Typeface getTypeface() {
		return typeface;
	}
}
