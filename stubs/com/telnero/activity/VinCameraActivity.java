// Stand-in for the vendor's VIN screen over the system camera, which runs on its licensed native kernel and the camera and
// can't be had. The kernel refuses the licence, so the screen closes without a result.
package com.telnero.activity;

import android.app.Activity;
import android.os.Bundle;

import com.telnero.vin.VINAPI;

public class VinCameraActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (VINAPI.getVinInstance().initVinKernal(this) != 0) {
			finish();
		}
	}
}
