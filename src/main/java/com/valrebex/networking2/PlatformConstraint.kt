package com.valrebex.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The limits that a platform sets on an upload.
 */
@JsonClass(generateAdapter = true)
data class PlatformConstraint(

    /**
     * The longest duration allowed.
     */
    @Json(name = "duration") val duration: Int? = null,

    /**
     * The largest size allowed.
     */
    @Json(name = "size") val size: Long? = null

)
