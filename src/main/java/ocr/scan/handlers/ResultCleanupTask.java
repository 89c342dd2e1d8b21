/*
 * Runnable that prunes old saved images through ImageUtils.deleteOldImages, using the activity
 * held by the given result handler.
 */
package ocr.scan.handlers;

import scan.support.ImageUtils;

public final class ResultCleanupTask implements Runnable {

    public final ScanResultHandler resultHandler;

    public ResultCleanupTask(ScanResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    @Override
    public void run() {
        ImageUtils.deleteOldImages(resultHandler.activity);
    }
}
