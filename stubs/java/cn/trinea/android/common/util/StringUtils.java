// Stand-in for trinea android-common (not served by any registry): string helper; only the members this app calls.
package cn.trinea.android.common.util;

public class StringUtils {

	private StringUtils() {
	}

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}
