// Stand-in for the vendor's ID-card screen for an imported picture, which runs on its licensed native kernel and the camera and
// can't be had. The kernel refuses the licence, so the screen closes without a result.
package com.telnero.idcard.activity;

import android.app.Activity;
import android.os.Bundle;

import com.telnero.SIDCard.SIDCardAPI;

public class IdcardRecogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (SIDCardAPI.getIdcardInstance().initIdcardKernal(this) != 0) {
			finish();
		}
	}
}
