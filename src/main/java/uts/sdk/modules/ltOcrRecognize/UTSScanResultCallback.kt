/*
 * Adapts XtScanner's scan callback to OCROptions.complete.
 */
package uts.sdk.modules.ltOcrRecognize

import com.xt.ocr.sdk.api.XtScanResultCallback

	open class UTSScanResultCallback (option: OCROptions): XtScanResultCallback{
	var op = option
		override fun onResult(result: String?){
			// Null results arrive as the string "no data".
			op.complete?.invoke(result ?: "no data")
		}
	}
