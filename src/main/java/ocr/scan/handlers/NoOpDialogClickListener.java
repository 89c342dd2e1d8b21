/*
 * Dialog click listener whose onClick does nothing, whichever button or item was chosen.
 */
package ocr.scan.handlers;

import android.content.DialogInterface;

public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 空实现
    }
}
