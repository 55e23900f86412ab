package com.valrebex.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * How far the user has played a video.
 */
@JsonClass(generateAdapter = true)
data class PlayProgress(

    /**
     * The seconds played.
     */
    @Json(name = "seconds") val seconds: Int? = null

)
