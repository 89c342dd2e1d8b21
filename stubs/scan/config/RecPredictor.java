package scan.config;

import com.xt.ocr.RuntimeOption;

/**
 * Stand-in for the OCR inference runtime's text recognizer (PP-OCRv3 rec model and its label
 * file). It keeps the paths it is given; PPOCRBase's Tesseract run (chi_sim) recognises.
 */
public class RecPredictor {
    public final String modelFile;
    public final String paramsFile;
    public final String labelPath;
    public final RuntimeOption option;

    public RecPredictor(String modelFile, String paramsFile, String labelPath, RuntimeOption option) {
        this.modelFile = modelFile;
        this.paramsFile = paramsFile;
        this.labelPath = labelPath;
        this.option = option;
    }
}
