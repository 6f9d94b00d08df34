// Stand-in for trinea android-common (not served by any registry): screen unit helper; only the members this app calls.
package cn.trinea.android.common.util;

import android.content.Context;

public class ScreenUtils {

	private ScreenUtils() {
	}

	public static float pxToDp(Context context, float px) {
		return px / context.getResources().getDisplayMetrics().density;
	}
}
