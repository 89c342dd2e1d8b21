package scan.config;

import com.xt.ocr.RuntimeOption;

/**
 * Stand-in for the OCR inference runtime's text angle classifier (ppocr mobile cls model). It
 * keeps the paths it is given; Tesseract finds the orientation of each line itself.
 */
public class ScanParams {
    public final String modelFile;
    public final String paramsFile;
    public final RuntimeOption option;

    public ScanParams(String modelFile, String paramsFile, RuntimeOption option) {
        this.modelFile = modelFile;
        this.paramsFile = paramsFile;
        this.option = option;
    }
}
