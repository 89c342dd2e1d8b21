// Stand-in for the vendor's licence-plate scan screen, which runs on its licensed native kernel and the camera and
// can't be had. The kernel refuses the licence, so the screen closes without a result.
package com.telnero.plate;

import android.app.Activity;
import android.os.Bundle;

import com.telnero.utils.PlateInfoConfig;

public class PlateScanActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (PlateAPI.getPlateInstance().initPlateKernal(this, PlateInfoConfig.licenseId, PlateInfoConfig.nAultType) != 0) {
			finish();
		}
	}
}
