package uts.sdk.modules.ltOcrRecognize

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

/**
 * Options for uTSOCRRecognize; params is required, while complete may be left unset.
 */
open class OCROptions (
	@JsonNotNull
	var params: String,
	var complete: ((res: Any) -> Unit)? = null
    ): UTSObject(){
}

/**
 * OCROptions as the JS bridge hands it to uTSOCRRecognizeByJs: complete is the page's JavaScript function.
 */
open class OCROptionsJSONObject : UTSJSONObject() {
	@JsonNotNull
	open lateinit var params: String
	open var complete: UTSCallback? = null
}
