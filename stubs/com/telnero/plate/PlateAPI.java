// Stand-in for the vendor's licensed native licence-plate recognition kernel, which can't be had. Its
// licence check stays in force: initPlateKernal always refuses with a non-zero code.
package com.telnero.plate;

import android.content.Context;

import com.telnero.utils.VinStreamUtil;

public class PlateAPI {

	public static final int VERSION_CODE = 1;
	private static final int LICENSE_REFUSED = -1;
	private static PlateAPI instance;

	public static synchronized PlateAPI getPlateInstance() {
		if (instance == null) {
			instance = new PlateAPI();
		}
		return instance;
	}

	/** Copies the named licence from the assets to the app's files, where the kernel reads it. */
	public static void initLicenseFile(Context context, String licenseId) {
		VinStreamUtil.initLicenseFile(context, licenseId);
	}

	public int initPlateKernal(Context context, String licenseId, int nAultType) {
		return LICENSE_REFUSED;
	}

	public String GetVersionInfo() {
		return "0.0";
	}

	/** Drops the kernel; the next getPlateInstance() gives a fresh one. */
	public void releaseKernal() {
		synchronized (PlateAPI.class) {
			instance = null;
		}
	}
}
