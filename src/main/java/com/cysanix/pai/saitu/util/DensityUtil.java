package com.cysanix.pai.saitu.util;

import android.content.Context;

/**
 * dp 与 px 的换算。
 */
public final class DensityUtil {

	private DensityUtil() {
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
