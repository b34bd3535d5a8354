/*
 * Static helpers for input and color pickers: hideKeyboard closes the soft keyboard for a view,
 * progressColorToRGB maps a 0–1535 position onto a hue ring, and progressWhiteToRGB turns a
 * white-arc position into a tinted color plus a value from Common.COLOR_TEMP_AVAILABLE_VALUES.
 */
package hk.com.quavonex.netzhome.Untils;

import UI.Layout_Tools.SeekArcWhite;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import hk.com.quavonex.netzhome.Model.Common;

public class AppUnity {

	public static void hideKeyboard(Context context, View view) {
		if (view != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(
					view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static int progressColorToRGB(int progressColor){
		int color = progressColor;
		int r, g, b;
		r = 0;
		g = 0;
		b = 0;
		int colorNumsinGroup = 256;
		// Six bands of 256 steps each hold channels at 255 or 0 and ramp one; e.g. 300 falls in
		// the second band, giving r = 255 - 44 = 211, g = 255, b = 0. Values from 1536 up match no
		// band and return black.
		if (color < 256) {
			b = 0;
			r = 255;
			g = (color - 256 * 0) % colorNumsinGroup;
		} else if (color < 512) {
			b = 0;
			g = 255;
			r = 255 - (color - colorNumsinGroup * 1) % colorNumsinGroup;
		} else if (color < 768) {
			r = 0;
			g = 255;
			b = (color - colorNumsinGroup * 2) % colorNumsinGroup;
		} else if (color < 1024) {
			r = 0;
			b = 255;
			g = 255 - (color - colorNumsinGroup * 3) % colorNumsinGroup;
		} else if (color < 1280) {
			r = (color - colorNumsinGroup * 4) % colorNumsinGroup;
			g = 0;
			b = 255;
		} else if (color < 1536) {
			r = 255;
			g = 0;
			b = 255 - (color - colorNumsinGroup * 5) % colorNumsinGroup;
		}
		
		return Color.rgb(r, g, b);  
	}	
	public static int[] progressWhiteToRGB(int progress, SeekArcWhite seekBarWhite){
		int centralColor = 0xff9227;
		int side = 0;

		// r is 0 at either end and 1 at the middle; with max 200, progress 50 gives 0.5 on the
		// warm side and 150 gives 1 - 50/100 = 0.5 on the cool side.
		float r = progress
				/ ((float) seekBarWhite.getMax() / 2);
		if (progress > seekBarWhite.getMax() / 2) {
			r = (float) 1 - (progress - (float) seekBarWhite.getMax() / 2)
					/ ((float) seekBarWhite.getMax() / 2);
			side = 1;
			centralColor = 0xc6eaff;
		}

		// Each channel blends from 255 toward the central color by r; with r = 0.5 and 0xff9227,
		// GG = 255 - 109 * 0.5 = 200.
		int RR = (int) (255 - (255 - ((centralColor & 0xff0000) >> 16)) * r);
		int GG = (int) (255 - (255 - ((centralColor & 0x00ff00) >> 8)) * r);
		int BB = (int) (255 - (255 - (centralColor & 0x0000ff)) * r);
		// The warm side maps r from 1 to 0 onto indexes 0 to half the table; the cool side maps r
		// from 0 to 1 onto the upper half.
		int k1 = (int) (((1.0 - r) * Common.COLOR_TEMP_AVAILABLE_VALUES.length / 2.0));
		if (side == 1) {
			k1 = (int) ((Common.COLOR_TEMP_AVAILABLE_VALUES.length / 2.0) + r
					* Common.COLOR_TEMP_AVAILABLE_VALUES.length / 2.0);
		}
		// Clamping keeps the index inside the table when progress lies outside 0 to max and r
		// leaves the 0 to 1 range.
		k1 = k1 < 0 ? 0 : k1;
		k1 = k1 >= Common.COLOR_TEMP_AVAILABLE_VALUES.length ? Common.COLOR_TEMP_AVAILABLE_VALUES.length - 1
				: k1;
		int k= Common.COLOR_TEMP_AVAILABLE_VALUES[k1];
		int color = Color.rgb(RR, GG, BB);
		
		int[] result = {k, color};
		return result;
	}

}
