/*
 * Runnable that shows the stored message as a short toast, using the result handler's activity as
 * context; it needs a thread with a Looper, such as the UI thread.
 */
package ocr.scan.handlers;

import android.widget.Toast;

public final class ToastTask implements Runnable {

    public final ScanResultHandler resultHandler;
    public final String message;

    public ToastTask(ScanResultHandler resultHandler, String message) {
        this.resultHandler = resultHandler;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(resultHandler.activity, message, Toast.LENGTH_SHORT).show();
    }
}
