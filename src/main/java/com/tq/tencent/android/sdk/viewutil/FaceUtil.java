package com.tq.tencent.android.sdk.viewutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.tq.tencent.android.sdk.Tencent;

import java.io.File;

/**
 * Friends' head icons: where they are kept, and their rounded form.
 */
public class FaceUtil {

	/**
	 * The file of a friend's icon, per signed-in user, on the external storage of the app (its
	 * own files when there is none).
	 */
	public static String uinToSDCardFileName(String ownOpenId, String friendOpenId) {
		Context context = Tencent.getContext();
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			root = context.getFilesDir();
		}
		return new File(root, "faces/" + ownOpenId + "/" + friendOpenId + ".png").getAbsolutePath();
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static Bitmap getRoundedCornerBitmap(byte[] data, int radius) {
		if (data == null) {
			return null;
		}
		return getRoundedCornerBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), radius);
	}
}
