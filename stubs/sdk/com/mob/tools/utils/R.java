// Stand-in for the Mob tools library's R helper: looks a resource id up by reflection on the
// named R class (e.g. "rocket.travel.hmi.R$drawable") and field; 0 when there is none.
package com.mob.tools.utils;

import android.content.Context;

public class R {
	public static int getResId(Context context, String className, String fieldName) {
		try {
			return Class.forName(className, true, context.getClassLoader()).getField(fieldName).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}
}
