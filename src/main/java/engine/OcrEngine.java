/*
 * A PPOCRBase subclass that adds nothing; AssetCopier.engine holds the shared instance.
 */
package engine;

import com.xt.ocr.pipeline.PPOCRBase;

public final class OcrEngine extends PPOCRBase {
}
