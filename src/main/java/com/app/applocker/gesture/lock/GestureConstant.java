/*
 * Holds the fixed entry name for the gesture password and a helper that blurs a bitmap with
 * RenderScript's intrinsic blur, returning the result as a drawable.
 */
package com.app.applocker.gesture.lock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class GestureConstant {
	/** Name of the one entry the gesture password is stored under in the gesture library file. */
	public static String GestureName = "gesture_password";

	/**
	 * Returns the bitmap blurred with the given radius (1 to 25) as a drawable; null for a null
	 * bitmap.
	 */
	public static Drawable createBlurredDrawable(Bitmap src, float radius, Context context) {
		if (src == null) {
			return null;
		}
		// A mutable ARGB_8888 copy is blurred, so the caller's bitmap is left untouched. The U8_4
		// element below matches this four-bytes-per-pixel format.
		Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
		RenderScript rs = RenderScript.create(context);
		Allocation input = Allocation.createFromBitmap(rs, bitmap);
		Allocation output = Allocation.createTyped(rs, input.getType());
		ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
		blur.setRadius(radius);
		blur.setInput(input);
		blur.forEach(output);
		output.copyTo(bitmap);
		// The RenderScript context is destroyed only after copyTo has moved the blurred pixels
		// back into the Java bitmap.
		rs.destroy();
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
