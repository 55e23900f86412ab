/*
 * Converts between a JSON object and Folder: fourteen known keys map to nullable fields, and any
 * other key is skipped. fromJson reads keys in any order, matches each to an index in options and
 * clears one bit of mask0 per key read. If every key appeared, the plain constructor is called;
 * otherwise a reflected defaults constructor is used with the mask, so absent keys take Folder's
 * defaults. toJson writes the fourteen keys in a fixed order using the same shared adapters.
 */
package com.valrebex.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

/**
 * [JsonAdapter] for [Folder].
 */
internal class FolderJsonAdapter(moshi: Moshi) : JsonAdapter<Folder>() {
    /**
     * selectName's index is a key's position in this list, so this order must match the when
     * branches in fromJson and the bit each branch clears: position n clears bit n.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "created_time",
        "last_user_action_event_date",
        "link",
        "metadata",
        "modified_time",
        "name",
        "privacy",
        "resource_key",
        "slack_incoming_webhooks_id",
        "slack_integration_channel",
        "slack_language_preference",
        "slack_user_preferences",
        "uri",
        "user"
    )
    /**
     * This one adapter reads and writes all three date fields: created_time,
     * last_user_action_event_date and modified_time.
     */
    private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java, emptySet(), "createdDate")
    /**
     * Shared by all eight string fields, not only link.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "link")
    /**
     * Built as a parameterized type so that the type arguments FolderConnections and
     * FolderInteractions reach Moshi; a plain Metadata class would lose them.
     */
    private val nullableMetadataOfFolderConnectionsFolderInteractionsAdapter: JsonAdapter<Metadata<FolderConnections, FolderInteractions>?> = moshi.adapter(
        Types.newParameterizedType(
            Metadata::class.java,
            FolderConnections::class.java,
            FolderInteractions::class.java
        ),
        emptySet(),
        "metadata"
    )
    private val nullableFolderPrivacyAdapter: JsonAdapter<FolderPrivacy?> = moshi.adapter(
        FolderPrivacy::class.java,
        emptySet(),
        "privacy"
    )
    private val nullableUserAdapter: JsonAdapter<User?> = moshi.adapter(User::class.java, emptySet(), "user")

    /**
     * Cached after the first fromJson call that is missing a key. Two threads racing here each
     * look up the constructor and store it.
     */
    @Volatile
    private var constructorRef: Constructor<Folder>? = null
    override fun fromJson(reader: JsonReader): Folder {
        var createdDate: Date? = null
        var lastUserActionEventDate: Date? = null
        var link: String? = null
        var metadata: Metadata<FolderConnections, FolderInteractions>? = null
        var lastModifiedDate: Date? = null
        var name: String? = null
        var privacy: FolderPrivacy? = null
        var resourceKey: String? = null
        var slackIncomingWebhooksId: String? = null
        var slackIntegrationChannel: String? = null
        var slackLanguagePreference: String? = null
        var slackUserPreference: String? = null
        var uri: String? = null
        var user: User? = null
        // All 32 bits start set; only bits 0 to 13 are cleared, one per key.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown names are not consumed by selectName, so they are skipped here
                    // together with their values.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null still clears the bit, so the field becomes null instead of
                    // taking its default.
                    createdDate = nullableDateAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    lastUserActionEventDate = nullableDateAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    link = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    metadata = nullableMetadataOfFolderConnectionsFolderInteractionsAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    // The JSON key modified_time fills lastModifiedDate.
                    lastModifiedDate = nullableDateAdapter.fromJson(reader)
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 32.inv()
                }
                6 -> {
                    privacy = nullableFolderPrivacyAdapter.fromJson(reader)
                    mask0 = mask0 and 64.inv()
                }
                7 -> {
                    resourceKey = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 128.inv()
                }
                8 -> {
                    slackIncomingWebhooksId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 256.inv()
                }
                9 -> {
                    slackIntegrationChannel = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 512.inv()
                }
                10 -> {
                    slackLanguagePreference = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1024.inv()
                }
                11 -> {
                    // The plural key slack_user_preferences fills the singular
                    // slackUserPreference.
                    slackUserPreference = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2048.inv()
                }
                12 -> {
                    uri = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4096.inv()
                }
                13 -> {
                    user = nullableUserAdapter.fromJson(reader)
                    mask0 = mask0 and 8192.inv()
                }
            }
        }
        reader.endObject()
        // -16384 is -1 with bits 0 to 13 cleared, which means all fourteen keys were read. If only
        // name (bit 5, value 32) is missing, mask0 is -16352 and the else branch runs.
        return if (mask0 == -16384) {
            Folder(
                createdDate = createdDate,
                lastUserActionEventDate = lastUserActionEventDate,
                link = link,
                metadata = metadata,
                lastModifiedDate = lastModifiedDate,
                name = name,
                privacy = privacy,
                resourceKey = resourceKey,
                slackIncomingWebhooksId = slackIncomingWebhooksId,
                slackIntegrationChannel = slackIntegrationChannel,
                slackLanguagePreference = slackLanguagePreference,
                slackUserPreference = slackUserPreference,
                uri = uri,
                user = user
            )
        } else {
            // The parameter types must follow the order of Folder's constructor parameters.
            // Metadata appears as a raw class because generic arguments are erased at runtime. The
            // list ends with the int mask and the marker type.
            val localConstructor: Constructor<Folder> = constructorRef ?: Folder::class.java.getDeclaredConstructor(
                Date::class.java, Date::class.java, String::class.java,
                Metadata::class.java, Date::class.java, String::class.java, FolderPrivacy::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, User::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            // Arguments follow the same order as the lookup. Set bits in mask0 choose defaults;
            // for example, with -16352, name uses its default while the other fields keep the
            // values read, including nulls.
            localConstructor.newInstance(
                createdDate,
                lastUserActionEventDate,
                link,
                metadata,
                lastModifiedDate,
                name,
                privacy,
                resourceKey,
                slackIncomingWebhooksId,
                slackIntegrationChannel,
                slackLanguagePreference,
                slackUserPreference,
                uri,
                user,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: Folder?) {
        // This adapter does not accept a null Folder; nullSafe() wraps it so that null is written
        // instead.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        val value: Folder = value_
        writer.beginObject()
        // Every key is named on each call. Whether a key with a null value actually appears in the
        // output depends on the writer's serializeNulls setting.
        writer.name("created_time")
        nullableDateAdapter.toJson(writer, value.createdDate)
        writer.name("last_user_action_event_date")
        nullableDateAdapter.toJson(writer, value.lastUserActionEventDate)
        writer.name("link")
        nullableStringAdapter.toJson(writer, value.link)
        writer.name("metadata")
        nullableMetadataOfFolderConnectionsFolderInteractionsAdapter.toJson(writer, value.metadata)
        writer.name("modified_time")
        nullableDateAdapter.toJson(writer, value.lastModifiedDate)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.name("privacy")
        nullableFolderPrivacyAdapter.toJson(writer, value.privacy)
        writer.name("resource_key")
        nullableStringAdapter.toJson(writer, value.resourceKey)
        writer.name("slack_incoming_webhooks_id")
        nullableStringAdapter.toJson(writer, value.slackIncomingWebhooksId)
        writer.name("slack_integration_channel")
        nullableStringAdapter.toJson(writer, value.slackIntegrationChannel)
        writer.name("slack_language_preference")
        nullableStringAdapter.toJson(writer, value.slackLanguagePreference)
        writer.name("slack_user_preferences")
        nullableStringAdapter.toJson(writer, value.slackUserPreference)
        writer.name("uri")
        nullableStringAdapter.toJson(writer, value.uri)
        writer.name("user")
        nullableUserAdapter.toJson(writer, value.user)
        writer.endObject()
    }

    override fun toString(): String {
        // 28 is the exact text length: 21 for the prefix, 6 for Folder and 1 for ')'.
        return buildString(28) {
            append("GeneratedJsonAdapter(").append("Folder").append(')')
        }
    }
}
