package scan.config;

import com.xt.ocr.RuntimeOption;

/**
 * Stand-in for the OCR inference runtime's text detector (PP-OCRv3 det model). It keeps the paths
 * it is given; PPOCRBase's Tesseract run does the detection.
 */
public class DetPredictor {
    public final String modelFile;
    public final String paramsFile;
    public final RuntimeOption option;

    public DetPredictor(String modelFile, String paramsFile, RuntimeOption option) {
        this.modelFile = modelFile;
        this.paramsFile = paramsFile;
        this.option = option;
    }
}
