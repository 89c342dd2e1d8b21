package uts.sdk.modules.ltOcrRecognize

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * Options for getBase64FromFilePath; complete may be null, which drops the result.
 */
open class LScanOptions (
    @JsonNotNull
    var params: String,
    var complete: ((res: Any) -> Unit)? = null
    ): UTSObject(){
}
