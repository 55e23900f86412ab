package com.valrebex.networking2

import com.squareup.moshi.Json

/**
 * The connections and interactions of a resource, of the types [C] and [I].
 */
data class Metadata<C, I>(

    /**
     * The resource's connections.
     */
    @Json(name = "connections") val connections: C? = null,

    /**
     * The resource's interactions.
     */
    @Json(name = "interactions") val interactions: I? = null

)
