/*
 * Prepares the shared OCR engine reached through AssetCopier.engine when the service is created.
 * It copies three model directories and one label file out of the app assets into the cache
 * directory. It then builds a predictor for each model from its inference.pdmodel and
 * inference.pdiparams files and passes the three to engine.init. The work is skipped when
 * engine.initialized is already set, so starting the service again does not repeat it. Nothing can
 * bind to the service; callers start it only for this side effect.
 */
package com.xt.ocr.sdk.service;

import assets.AssetCopier;

import scan.config.DetPredictor;
import scan.config.RecPredictor;
import scan.config.ScanParams;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.xt.ocr.RuntimeOption;
import com.xt.ocr.sdk.api.Logger;

public class PredictorInitService extends Service {
    @Override
    public final void onCreate() {
        super.onCreate();
        // onCreate runs on the main thread, so the file copies and model loading below hold that
        // thread until they finish.
        if (!AssetCopier.engine.initialized) {
            Context context = getApplicationContext();
            Log.d("TAG-XtScannerLog-".concat(AssetCopier.class.getName()), "init start");
            // Copy the bundled models and the label file from assets into the cache directory
            String modelsDir = context.getCacheDir() + "/models";
            String detDir = modelsDir + "/ch_PP-OCRv3_det_infer";
            String clsDir = modelsDir + "/ch_ppocr_mobile_v2.0_cls_infer";
            String recDir = modelsDir + "/ch_PP-OCRv3_rec_infer";
            AssetCopier.copyAssetDir(context, "models/ch_PP-OCRv3_det_infer", detDir);
            AssetCopier.copyAssetDir(context, "models/ch_ppocr_mobile_v2.0_cls_infer", clsDir);
            AssetCopier.copyAssetDir(context, "models/ch_PP-OCRv3_rec_infer", recDir);
            String labelPath = context.getCacheDir() + "/labels/ppocr_keys_v1.txt";
            AssetCopier.copyFile(context, "labels/ppocr_keys_v1.txt", labelPath);
            // These paths are built from the cache copies, not the asset paths, and expect each
            // copied directory to hold files with exactly these names.
            String detModel = detDir + "/inference.pdmodel";
            String detParams = detDir + "/inference.pdiparams";
            String clsModel = clsDir + "/inference.pdmodel";
            String clsParams = clsDir + "/inference.pdiparams";
            String recModel = recDir + "/inference.pdmodel";
            String recParams = recDir + "/inference.pdiparams";
            RuntimeOption detOption = new RuntimeOption();
            RuntimeOption clsOption = new RuntimeOption();
            RuntimeOption recOption = new RuntimeOption();
            // All three stages get identical settings: two CPU threads, the same power mode string
            // and FP16 turned on.
            detOption.setCpuThreadNum(2);
            clsOption.setCpuThreadNum(2);
            recOption.setCpuThreadNum(2);
            detOption.setLitePowerMode("LITE_POWER_HIGH");
            clsOption.setLitePowerMode("LITE_POWER_HIGH");
            recOption.setLitePowerMode("LITE_POWER_HIGH");
            detOption.enableLiteFp16();
            clsOption.enableLiteFp16();
            recOption.enableLiteFp16();
            DetPredictor detPredictor = new DetPredictor(detModel, detParams, detOption);
            ScanParams clsPredictor = new ScanParams(clsModel, clsParams, clsOption);
            RecPredictor recPredictor = new RecPredictor(recModel, recParams, labelPath, recOption);
            // The predictors are passed in det, cls, rec order, and only the rec predictor
            // receives the label file path.
            AssetCopier.engine.init(detPredictor, clsPredictor, recPredictor);
            Logger.debug(AssetCopier.class, "TAG-XtScannerLog-", "init success");
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
