/*
 * Returns fixed ARGB color constants and builds one ColorStateList that picks a color by view
 * state; no resources, theme or context are read.
 */
package com.prisavo.tools.res;

import android.content.res.ColorStateList;

public class ColorUtils {
	public static int getTitleColor() {
		return 0xFFFFFFFF;
	}
	
	public static int getButtonColor() {
		return 0xFFFFFFFF;
	}
	
	public static int getErrorColor() {
		return 0xFFFFFFFF;
	}
	
	public static int getTipsColor() {
		return 0xFF666666;
	}
	
	public static int getHelpColor() {
		return 0xFF000000;
	}
	
	public static int getLinkColor() {
		return 0xFF4B4B4B;
	}
	
	public static int getLinkTextColor() {
		return 0xFFD2D2D2;
	}
	
	public static ColorStateList getMoreButtonColor() {
		// The first matching state set wins, so a pressed view gets 0xFFFFFFFF even if it is
		// focused or disabled. The empty set, listed last, is the fallback.
		ColorStateList list = new ColorStateList(
				new int[][] {
						new int[] { android.R.attr.state_pressed },
						new int[] { android.R.attr.state_focused },
						new int[] { -android.R.attr.state_enabled },
						new int[] {}
				},
				new int[] {
						0xFFFFFFFF,
						0xFFFFFFFF,
						0xFF565656,
						0xFF404040
				}
		);
		return list;
	}
}
