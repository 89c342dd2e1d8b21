// Stand-in for the vendor's licensed native ID-card recognition kernel, which can't be had. Its
// licence check stays in force: initIdcardKernal always refuses with a non-zero code.
package com.telnero.SIDCard;

import android.content.Context;

public class SIDCardAPI {

	private static final int LICENSE_REFUSED = -1;
	private static SIDCardAPI instance;

	public static synchronized SIDCardAPI getIdcardInstance() {
		if (instance == null) {
			instance = new SIDCardAPI();
		}
		return instance;
	}

	public int initIdcardKernal(Context context) {
		return LICENSE_REFUSED;
	}

	/** Only takes effect on a kernel that accepted its licence; this one never does. */
	public void SIDCardSetRecogType(int recogType) {
	}

	/** Only takes effect on a kernel that accepted its licence; this one never does. */
	public void SIDCardSetRecogParam(int recogParam) {
	}
}
