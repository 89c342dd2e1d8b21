// Stand-in for the vendor's ID-card kernel helper, which can't be had: getOcrInfo only logs that the
// kernel holds no licence, since its init always refuses.
package com.telnero.idcard.utils;

import android.content.Context;
import android.util.Log;

import com.telnero.SIDCard.SIDCardAPI;

public class IdcardOcrUtils {

	public static void getOcrInfo(Context context, SIDCardAPI api) {
		Log.d("IdcardOcrUtils", "ID-card kernel has no licence: " + IdcardConfig.licenseId);
	}
}
