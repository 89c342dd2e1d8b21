/*
 * Receives one activity result's code and data, without the request code.
 */
package app.scan.result;

import android.content.Intent;

public interface ActivityResultListener {
    void onActivityResult(int resultCode, Intent data);
}
