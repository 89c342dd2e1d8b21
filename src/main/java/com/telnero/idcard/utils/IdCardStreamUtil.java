package com.telnero.idcard.utils;

import android.content.Context;

import com.telnero.utils.VinStreamUtil;

/**
 * The ID-card kernel reads its licence and model files from the app's files folder, as the VIN
 * kernel does: both are copied there from the assets.
 */
public class IdCardStreamUtil {

	public static void initLicenseFile(Context context, String name) {
		VinStreamUtil.initLicenseFile(context, name);
	}

	public static void initNCFile(Context context, String name) {
		VinStreamUtil.initLicenseFile(context, name);
	}
}
