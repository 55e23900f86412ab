package com.valrebex.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A named policy holding the "Permission Action" permissions that specify which actions can be performed by the authenticated user.
 */
@JsonClass(generateAdapter = true)
data class PermissionPolicy(

    /**
     * The category of permission.
     */
    @Json(name = "name") val name: String? = null,

    /**
     * The collection of "Permission Action" permissions that specify which actions can be performed by the authenticated user.
     */
    @Json(name = "permission_actions") val permissionActions: PermissionActions? = null

)
