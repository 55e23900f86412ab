package com.valrebex.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The privacy of a folder.
 */
@JsonClass(generateAdapter = true)
data class FolderPrivacy(

    /**
     * Who can view the folder.
     */
    @Json(name = "view") val viewPrivacy: String? = null

)
