/*
 * Maps a JSON object with one optional "add_subfolder" key to and from FolderInteractions, and
 * delegates the nested value to an adapter taken from Moshi. fromJson uses a bit mask to record
 * whether the key was seen, then calls either the plain constructor or a defaults-aware
 * constructor found by reflection and cached in constructorRef.
 */
package com.valrebex.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * [JsonAdapter] for [FolderInteractions].
 */
internal class FolderInteractionsJsonAdapter(moshi: Moshi) : JsonAdapter<FolderInteractions>() {
    private val options: JsonReader.Options = JsonReader.Options.of("add_subfolder")
    private val nullableAddSubfolderInteractionAdapter: JsonAdapter<AddSubfolderInteraction?> = moshi.adapter(
        AddSubfolderInteraction::class.java,
        emptySet(),
        "addSubfolder"
    )

    @Volatile
    private var constructorRef: Constructor<FolderInteractions>? = null
    override fun fromJson(reader: JsonReader): FolderInteractions {
        var addSubfolder: AddSubfolderInteraction? = null
        // Bit 0 stays set while add_subfolder is unread, which tells the defaults constructor to
        // use the parameter's default. Reading the key clears the bit even if its JSON value is
        // null, so an explicit null overrides the default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // selectName returns -1 without consuming an unknown name, so the name and
                    // then its whole value are skipped here.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    addSubfolder = nullableAddSubfolderInteractionAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
            }
        }
        reader.endObject()
        // -2 is -1 with bit 0 cleared, meaning the key was present and the plain constructor gets
        // every argument.
        return if (mask0 == -2) {
            FolderInteractions(
                addSubfolder = addSubfolder
            )
        } else {
            // The lookup's parameter list must match the defaults constructor: the field, an int
            // mask, and the marker type, which gets null.
            val localConstructor: Constructor<FolderInteractions> = constructorRef ?: FolderInteractions::class.java.getDeclaredConstructor(
                AddSubfolderInteraction::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            localConstructor.newInstance(
                addSubfolder,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: FolderInteractions?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        val value: FolderInteractions = value_
        writer.beginObject()
        writer.name("add_subfolder")
        nullableAddSubfolderInteractionAdapter.toJson(writer, value.addSubfolder)
        writer.endObject()
    }

    override fun toString(): String {
        // 40 is the exact text length: a 21-character prefix, 18 for the class name and 1 for ')'.
        return buildString(40) {
            append("GeneratedJsonAdapter(").append("FolderInteractions").append(')')
        }
    }
}
