package com.valrebex.networking2

/**
 * The user's preferences for videos.
 */
class VideosPreference
