/*
 * Starts XtScanner OCR scans or base64 image reads on the current uni activity, handing each
 * string result to the option's complete callback.
 */
package uts.sdk.modules.ltOcrRecognize

import com.xt.ocr.sdk.api.XtScanner
import io.dcloud.uts.UTSAndroid

val uTSOCRRecognize: (option: OCROptions) -> Unit = fun(option: OCROptions){
	// Invoked before every scan start.
	ocrsetup.FeatureFlags.set()
	XtScanner().scanStart(UTSAndroid.getUniActivity(),option.params,UTSScanResultCallback(option))
}
fun getBase64FromFilePath (option: LScanOptions){
	XtScanner().getImageBase64(UTSAndroid.getUniActivity(),option.params,UTSXtCallback(option))
}
 fun  uTSOCRRecognizeByJs(option: OCROptionsJSONObject){
	// A null complete from the page silently drops the result.
	uTSOCRRecognize(OCROptions(option.params,{res ->
		option.complete?.invoke(res)
	}))
}
fun  getBase64FromFilePathByJs (option: LScanOptionsJSONObject){
	getBase64FromFilePath(LScanOptions(option.params,{res ->
		option.complete?.invoke(res)
	}))
}
