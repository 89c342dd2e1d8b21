/*
 * Turns each camera frame into a bitmap, crops it to the on-screen scan frame, runs it through the
 * shared OCR engine and passes the text to the parser picked by config.type. Type 0 is a one-shot
 * capture: analyze recognizes a whole frame only while the static ocrPending flag is set, and then
 * clears it. All other types need previewView and frameRectProvider, because the scan rectangle is
 * mapped from preview coordinates into bitmap pixels before cropping and calling recognize. config
 * must be set before the first frame arrives, and analyze closes every frame itself.
 */
package camera;

import ocrsetup.FeatureFlags;

import assets.AssetCopier;

import config.OcrConfig;

import app.ocr.parse.BankCardParser;
import app.ocr.parse.BicyclePlateParser;
import app.ocr.parse.BusinessLicenseParser;
import app.ocr.parse.CustomizedLicenseParser;
import app.ocr.parse.DriveLicenseParser;
import app.ocr.parse.FlightTicketParser;
import app.ocr.parse.IdCardParser;
import app.ocr.parse.InvoiceParser;
import app.ocr.parse.LicensePlateProcessor;
import app.ocr.parse.PhoneNumberProcessor;
import app.ocr.parse.QrResultHandler;
import app.ocr.parse.ResultDispatcher;
import app.ocr.parse.VinParser;

import scan.support.ImageUtils;

import scan.view.ScanFrameHost;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.view.PreviewView;

import com.xt.ocr.vision.OCRResult;

public final class FrameAnalyzer implements ImageAnalysis.Analyzer {
    public final DefaultListener listener = new DefaultListener();

    public PreviewView previewView;

    public ScanFrameHost frameRectProvider;


    public OcrConfig config;

    /**
     * Request flag for type 0: set it to true to have the next frame recognized, and analyze
     * resets it to false after dispatching; it is static and volatile so it can be set from
     * another thread.
     */
    public static volatile boolean ocrPending = false;

    @Override
    public final void analyze(ImageProxy imageProxy) {
        // Convert image to bitmap
        Bitmap bitmap = null;
        // If conversion throws, the frame is closed and skipped.
        try {
            bitmap = ImageUtils.imageProxyToBitmap(imageProxy, imageProxy.getImageInfo().getRotationDegrees());
        } catch (Exception e) {
            e.printStackTrace();
            imageProxy.close();
            return;
        }

        // Type 0 never crops; while no capture is requested each frame is only closed, and closing
        // it lets the camera deliver the next frame.
        if (config.type == 0) {
            if (ocrPending) {
                OCRResult result = AssetCopier.engine.recognize(bitmap);
                // The dispatcher is created on first capture and then reused.
                if (ResultDispatcher.instance == null) {
                    ResultDispatcher.instance = new ResultDispatcher();
                }
                ResultDispatcher.instance.dispatchResult(bitmap, result);
                ocrPending = false;
            }
            imageProxy.close();
            return;
        }

        // 调试日志
        Log.i("======", String.format("bitmap:%d x %d", bitmap.getWidth(), bitmap.getHeight()));

        // 裁剪逻辑
        if (previewView != null && frameRectProvider != null) {
            // Reached only when both the preview view and the scan frame provider are set;
            // otherwise the frame skips recognition and is closed at the end.
            int previewHeight = previewView.getHeight();
            int previewWidth = previewView.getWidth();
            // scale converts preview pixels to bitmap pixels along the width; for example, a
            // 1080-wide bitmap behind a 720-wide preview gives 1.5.
            Log.i("======", String.format("mPreviewView:%d x %d", previewWidth, previewHeight));

            // 计算缩放比例
            float scale = (float) bitmap.getWidth() / previewWidth;

            Rect frameRect = frameRectProvider.getFrameRect();
            // With no scan frame on screen, the frame is dropped without recognition.
            if (frameRect == null) {
                imageProxy.close();
                return;
            }

            // 计算裁剪参数
            float imgHeightF = bitmap.getHeight() / scale;
            // offsetY is half the height by which the scaled bitmap overhangs the preview: a
            // 1920-tall bitmap at scale 1.5 is 1280 tall in preview units, so a 1200-tall preview
            // gives (1280 - 1200) / 2 = 40.
            float actualHeight = imgHeightF - previewHeight;
            float offsetY = actualHeight / 2.0F;

            Log.i("======", "frameRect.left: " + frameRect.left + " frameRect.top:" + frameRect.top + "`frameRectW`:" + frameRect.width() + " frameRectH:" + frameRect.height() + " bmW:" + bitmap.getWidth() + " bmH:" + bitmap.getHeight());

            // 类型专属裁剪逻辑
            boolean plateType = this.config.type == 3;
            boolean vinType = this.config.type == 9;
            boolean hasModelDir = !TextUtils.isEmpty(this.config.modelDir);

            // Plate recognition with a model directory widens the crop to the full bitmap width
            // and keeps only the frame's rows, rescaling them by bitmap/preview width only when
            // the preview is narrower than the bitmap.
            if (plateType && hasModelDir) {
                frameRect = new Rect(0, frameRect.top, bitmap.getWidth(), frameRect.bottom);
                if (this.previewView.getWidth() < bitmap.getWidth()) {
                    float ratio = (float) bitmap.getWidth() / this.previewView.getWidth();
                    frameRect = new Rect(0, (int) (ratio * frameRect.top), bitmap.getWidth(), (int) (ratio * frameRect.bottom));
                }
            } else if (vinType && hasModelDir) {
                float alpha;
                // For VIN, a landscape frame becomes a full-width strip and a portrait one a
                // full-height column; alpha is the preview/bitmap size ratio, so dividing by it
                // maps to bitmap pixels, e.g. top 300 with alpha 0.625 gives 480.
                if (frameRect.width() > frameRect.height()) {
                    alpha = (float) this.previewView.getHeight() / bitmap.getHeight();
                    Log.i("======", "frameRect.left alpha: " + alpha);
                    frameRect = new Rect(0, (int) (frameRect.top / alpha), bitmap.getWidth(), (int) (frameRect.bottom / alpha));
                } else {
                    alpha = (float) this.previewView.getWidth() / bitmap.getWidth();
                    frameRect = new Rect((int) (frameRect.left / alpha), 0, (int) (frameRect.right / alpha), bitmap.getHeight());
                }
            } else {
                // In the general case the edges are multiplied by scale and offsetY is added to
                // top and bottom; with scale 1.5 and offsetY 40, a frame (100, 300, 620, 700)
                // becomes (150, 490, 930, 1090).
                frameRect = new Rect((int) (frameRect.left * scale), (int) (scale * frameRect.top + offsetY), (int) (frameRect.right * scale), (int) (frameRect.bottom * scale + offsetY));
            }

            Log.i("======", "frameRect.left: " + frameRect.left + " frameRect.top:" + frameRect.top + "`frameRectW`:" + frameRect.width() + " frameRectH:" + frameRect.height() + " bmW:" + bitmap.getWidth() + " bmH:" + bitmap.getHeight());

            // 边界检查
            if (frameRect.left + frameRect.width() <= bitmap.getWidth() && frameRect.top + frameRect.height() <= bitmap.getHeight()) {
                // The crop is taken only when it ends inside the bitmap on the right and bottom;
                // otherwise the whole uncropped frame goes on to recognition.
                bitmap = Bitmap.createBitmap(bitmap, frameRect.left, frameRect.top, frameRect.width(), frameRect.height());
            }

            // 识别开关关闭时关闭帧后返回
            if (!FeatureFlags.ocrEnabled) {
                imageProxy.close();
                return;
            }

            // recognize does not close the frame, so the close below is still needed on this path.
            recognize(bitmap);
        }
        imageProxy.close();
    }

    /**
     * Recognizes the (cropped) frame or picked image and hands the text to the configured type's
     * parser. The caller closes the frame.
     */
    public final void recognize(Bitmap bitmap) {
        // 识别逻辑
        if (AssetCopier.engine.initialized) {
            // Nothing is recognized until the shared engine reports initialized, so frames
            // arriving earlier are skipped without notice.
            OCRResult result = AssetCopier.engine.recognize(bitmap);
            result.initialized();
            Log.i("======", TextUtils.isEmpty(result.mIdResult) ? "predict null" : result.mIdResult);

            // 类型分发逻辑
            if (this.config.type == 0) {
                // A picked image of type 0 returns its text items, as a captured frame does.
                if (ResultDispatcher.instance == null) {
                    ResultDispatcher.instance = new ResultDispatcher();
                }
                ResultDispatcher.instance.dispatchResult(bitmap, result);
            } else if (this.config.type == 1) {
                // The front side is tried first; the foreign ID parser runs only when the
                // front-side parse returns false.
                if (!IdCardParser.getInstance().parseFrontSide(result.mIdResult, bitmap, result)) {
                    IdCardParser.getInstance().parseForeignId(result.mIdResult, bitmap, result);
                }
            } else if (this.config.type == 2) {
                IdCardParser.getInstance().parseBackSide(result.mIdResult, bitmap, result);
            } else if (this.config.type == 3) {
                // Plate text is only parsed while a scan frame is on screen; the parser gets the
                // general text first and the ID-style text only if that fails.
                if (frameRectProvider.getFrameRect() == null) {
                    return;
                }
                if (!LicensePlateProcessor.getInstance().recognize(result.mResult, bitmap, result, false)) {
                    LicensePlateProcessor.getInstance().recognize(result.mIdResult, bitmap, result, false);
                }
            } else if (this.config.type == 4) {
                BankCardParser.getInstance().parse(result.mResult, bitmap, result);
            } else if (this.config.type == 5) {
                BusinessLicenseParser.getInstance().parse(result.mResult, bitmap, result);
            } else if (this.config.type == 6) {
                // Parsers that have no getInstance are created here on first use and kept in their
                // static instance field for later frames.
                if (CustomizedLicenseParser.instance == null) {
                    CustomizedLicenseParser.instance = new CustomizedLicenseParser();
                }
                CustomizedLicenseParser.instance.parse(this.config.modelName, result.mResult, this.config.modelName, bitmap, result);
            } else if (this.config.type == 7) {
                QrResultHandler.getInstance().handle(result.mResult, bitmap, result);
            } else if (this.config.type == 8) {
                if (InvoiceParser.instance == null) {
                    InvoiceParser.instance = new InvoiceParser();
                }
                InvoiceParser.instance.parseInvoice(result.mResult, bitmap, result);
            } else if (this.config.type == 9) {
                if (VinParser.instance == null) {
                    VinParser.instance = new VinParser();
                }
                VinParser.instance.parseVin(result.mResult, bitmap, result, false);
            } else if (this.config.type == 10) {
                if (DriveLicenseParser.instance == null) {
                    DriveLicenseParser.instance = new DriveLicenseParser();
                }
                DriveLicenseParser.instance.parse(result.mResult, bitmap, result, false);
            } else if (this.config.type == 11) {
                if (PhoneNumberProcessor.instance == null) {
                    PhoneNumberProcessor.instance = new PhoneNumberProcessor();
                }
                PhoneNumberProcessor.instance.parsePhoneNumbers(result.mResult, bitmap, result);
            } else if (this.config.type == 12) {
                if (BicyclePlateParser.instance == null) {
                    BicyclePlateParser.instance = new BicyclePlateParser();
                }
                BicyclePlateParser.instance.parse(result.mResult, bitmap, result);
            } else if (this.config.type == 13) {
                if (FlightTicketParser.instance == null) {
                    FlightTicketParser.instance = new FlightTicketParser();
                }
                FlightTicketParser.instance.parse(result.mResult, bitmap, result, false);
            }
        }
    }

    /**
     * Empty FrameListener implementation held by the listener field.
     */
    public static final class DefaultListener implements FrameListener {
    }
}
