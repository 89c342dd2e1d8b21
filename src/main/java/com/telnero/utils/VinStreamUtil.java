package com.telnero.utils;

import android.content.Context;

import java.io.File;

import assets.AssetCopier;

public class VinStreamUtil {

	/**
	 * Copies the named asset into the app's files folder under the same name, where the kernel reads
	 * it. A missing asset is reported and skipped; nothing is written for it.
	 */
	public static void initLicenseFile(Context context, String name) {
		AssetCopier.copyFile(context, name, new File(context.getFilesDir(), name).getPath());
	}
}
