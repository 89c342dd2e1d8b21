// Stand-in for the vendor's licensed native VIN recognition kernel, which can't be had. Its licence
// check stays in force: initVinKernal always refuses with a non-zero code, so nothing is recognised.
package com.telnero.vin;

import android.content.Context;

public class VINAPI {

	public static final int VERSION_CODE = 1;
	private static final int LICENSE_REFUSED = -1;
	private static VINAPI instance;

	public static synchronized VINAPI getVinInstance() {
		if (instance == null) {
			instance = new VINAPI();
		}
		return instance;
	}

	public int initVinKernal(Context context) {
		return LICENSE_REFUSED;
	}

	public String VinGetVersionInfo() {
		return "0.0";
	}

	/** Drops the kernel; the next getVinInstance() gives a fresh one. */
	public void releaseKernal() {
		synchronized (VINAPI.class) {
			instance = null;
		}
	}
}
