package uts.sdk.modules.ltOcrRecognize

import io.dcloud.uts.JsonNotNull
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
