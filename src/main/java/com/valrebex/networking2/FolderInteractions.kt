package com.valrebex.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The actions that the authenticated user can take on a folder.
 */
@JsonClass(generateAdapter = true)
data class FolderInteractions(

    /**
     * The interaction for adding a subfolder.
     */
    @Json(name = "add_subfolder") val addSubfolder: AddSubfolderInteraction? = null

)
