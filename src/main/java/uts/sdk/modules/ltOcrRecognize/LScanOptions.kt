package uts.sdk.modules.ltOcrRecognize

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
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

/**
 * LScanOptions as the JS bridge hands it to getBase64FromFilePathByJs: complete is the page's JavaScript function.
 */
open class LScanOptionsJSONObject : UTSJSONObject() {
    @JsonNotNull
    open lateinit var params: String
    open var complete: UTSCallback? = null
}
