/*
 * Maps the JSON key "view" to and from FolderPrivacy's viewPrivacy. fromJson tracks with bit 0 of
 * a mask whether the key was read, and uses a cached defaults constructor when it was not.
 */
package com.valrebex.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * [JsonAdapter] for [FolderPrivacy].
 */
internal class FolderPrivacyJsonAdapter(moshi: Moshi) : JsonAdapter<FolderPrivacy>() {
    private val options: JsonReader.Options = JsonReader.Options.of("view")
    /**
     * The key is "view", but the field it fills is viewPrivacy.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "viewPrivacy")

    @Volatile
    private var constructorRef: Constructor<FolderPrivacy>? = null
    override fun fromJson(reader: JsonReader): FolderPrivacy {
        var viewPrivacy: String? = null
        // Bit 0 stays set until view is read; an explicit null also clears it.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    viewPrivacy = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
            }
        }
        reader.endObject()
        // -2 means bit 0 is cleared, so the key was present and the plain constructor is called.
        return if (mask0 == -2) {
            FolderPrivacy(
                viewPrivacy = viewPrivacy
            )
        } else {
            // Matches the constructor signature of String, int mask and marker; the reflected
            // constructor is cached across calls.
            val localConstructor: Constructor<FolderPrivacy> = constructorRef ?: FolderPrivacy::class.java.getDeclaredConstructor(
                String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            localConstructor.newInstance(
                viewPrivacy,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: FolderPrivacy?) {
        // Nulls must be handled by nullSafe(); here a null value throws.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        val value: FolderPrivacy = value_
        writer.beginObject()
        writer.name("view")
        nullableStringAdapter.toJson(writer, value.viewPrivacy)
        writer.endObject()
    }

    override fun toString(): String {
        // 35 is the exact text length: 21 for the prefix, 13 for FolderPrivacy and 1 for ')'.
        return buildString(35) {
            append("GeneratedJsonAdapter(").append("FolderPrivacy").append(')')
        }
    }
}
