package com.valrebex.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * A folder of the authenticated user's.
 */
@JsonClass(generateAdapter = true)
data class Folder(

    /**
     * The time in ISO 8601 format when the folder was created.
     */
    @Json(name = "created_time") val createdDate: Date? = null,

    /**
     * The time in ISO 8601 format when the user last performed an action on the folder.
     */
    @Json(name = "last_user_action_event_date") val lastUserActionEventDate: Date? = null,

    /**
     * The link to the folder.
     */
    @Json(name = "link") val link: String? = null,

    /**
     * The folder's connections and interactions.
     */
    @Json(name = "metadata") val metadata: Metadata<FolderConnections, FolderInteractions>? = null,

    /**
     * The time in ISO 8601 format when the folder was last modified.
     */
    @Json(name = "modified_time") val lastModifiedDate: Date? = null,

    /**
     * The name of the folder.
     */
    @Json(name = "name") val name: String? = null,

    /**
     * The privacy of the folder.
     */
    @Json(name = "privacy") val privacy: FolderPrivacy? = null,

    /**
     * The resource key of the folder.
     */
    @Json(name = "resource_key") val resourceKey: String? = null,

    /**
     * The ID of the Slack incoming webhook that the folder reports to.
     */
    @Json(name = "slack_incoming_webhooks_id") val slackIncomingWebhooksId: String? = null,

    /**
     * The Slack channel that the folder reports to.
     */
    @Json(name = "slack_integration_channel") val slackIntegrationChannel: String? = null,

    /**
     * The language of the folder's Slack notifications.
     */
    @Json(name = "slack_language_preference") val slackLanguagePreference: String? = null,

    /**
     * The user's preferences for the folder's Slack notifications.
     */
    @Json(name = "slack_user_preferences") val slackUserPreference: String? = null,

    /**
     * The folder's canonical relative URI.
     */
    @Json(name = "uri") val uri: String? = null,

    /**
     * The owner of the folder.
     */
    @Json(name = "user") val user: User? = null

)
