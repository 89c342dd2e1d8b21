/*
 * Adapts the getImageBase64 callback to LScanOptions.complete.
 */
package uts.sdk.modules.ltOcrRecognize

import com.xt.ocr.sdk.api.XtCallback

	open class UTSXtCallback (option: LScanOptions): XtCallback{
	var op = option
		override fun callback(result: String?){
			// A null result is passed on as "no data".
			op.complete?.invoke(result ?: "no data")
		}
	}
