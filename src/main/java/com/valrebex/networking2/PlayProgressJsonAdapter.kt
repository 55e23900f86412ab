/*
 * Reads and writes PlayProgress as a JSON object with one nullable Int key, "seconds". With a
 * single field, mask0 tracks only bit 0. Reading "seconds" leads to the plain constructor, while
 * its absence goes through a cached reflective constructor so that seconds gets its default.
 */
package com.valrebex.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PlayProgressJsonAdapter(moshi: Moshi) : JsonAdapter<PlayProgress>() {

  private val options: JsonReader.Options = JsonReader.Options.of("seconds")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
      emptySet(), "seconds")

  @Volatile
  private var constructorRef: Constructor<PlayProgress>? = null

  /**
   * 34 is the exact length of the built text: 21 characters for the prefix, 12 for the class name
   * and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("PlayProgress").append(')')
    }

  override fun fromJson(reader: JsonReader): PlayProgress {
    var seconds: Int? = null

    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          seconds = nullableIntAdapter.fromJson(reader)

          mask0 = mask0 and 1.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffe is -1 with bit 0 cleared. An empty object {} leaves mask0 at -1 and goes to the
    // else branch.
    if (mask0 == 0xfffffffe.toInt()) {
      return PlayProgress(
          seconds
      )
    } else {
      val localConstructor = this.constructorRef
      return if (localConstructor == null) {
        val newConstructor = PlayProgress::class.java.getDeclaredConstructor(Int::class.javaObjectType,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        constructorRef = newConstructor
        // The arguments follow the constructor signature: seconds, then the mask, then null for
        // the marker.
        newConstructor.newInstance(seconds, mask0, null)
      } else {
        localConstructor.newInstance(seconds, mask0, null)
      }
    }
  }

  override fun toJson(writer: JsonWriter, value_: PlayProgress?) {
    // A null value must be handled by wrapping this adapter with nullSafe(); called directly, it
    // throws here.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("seconds")
    nullableIntAdapter.toJson(writer, value_.seconds)
    writer.endObject()
  }
}
