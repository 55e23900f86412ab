package com.valrebex.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The user's preferences.
 */
@JsonClass(generateAdapter = true)
data class Preferences(

    /**
     * The user's preferences for videos.
     */
    @Json(name = "videos") val videos: VideosPreference? = null

)
