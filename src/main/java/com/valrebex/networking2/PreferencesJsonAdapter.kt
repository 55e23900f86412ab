/*
 * Reads and writes Preferences as a JSON object whose only key, "videos", holds a nested object
 * handled by the VideosPreference adapter taken from Moshi. Reading tracks the key in a bit mask.
 * A present key leads to the plain constructor, and an absent one uses a cached reflective
 * constructor so that videos gets its default.
 */
package com.valrebex.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PreferencesJsonAdapter(moshi: Moshi) : JsonAdapter<Preferences>() {

  private val options: JsonReader.Options = JsonReader.Options.of("videos")

  private val nullableVideosPreferenceAdapter: JsonAdapter<VideosPreference?> =
      moshi.adapter<VideosPreference?>(VideosPreference::class.java, emptySet(), "videos")

  @Volatile
  private var constructorRef: Constructor<Preferences>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("Preferences").append(')')
    }

  override fun fromJson(reader: JsonReader): Preferences {
    var videos: VideosPreference? = null

    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          videos = nullableVideosPreferenceAdapter.fromJson(reader)

          // A JSON null for "videos" still clears bit 0, so null is passed explicitly instead of
          // the default being used.
          mask0 = mask0 and 1.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue also skips a whole nested object or array, so an unknown key of any shape is
          // passed over.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (mask0 == 0xfffffffe.toInt()) {
      return Preferences(
          videos
      )
    } else {
      val localConstructor = this.constructorRef
      return if (localConstructor == null) {
        // The parameter types must match the declared constructor exactly, or
        // getDeclaredConstructor throws NoSuchMethodException.
        val newConstructor = Preferences::class.java.getDeclaredConstructor(VideosPreference::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        constructorRef = newConstructor
        newConstructor.newInstance(videos, mask0, null)
      } else {
        localConstructor.newInstance(videos, mask0, null)
      }
    }
  }

  override fun toJson(writer: JsonWriter, value_: Preferences?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("videos")
    nullableVideosPreferenceAdapter.toJson(writer, value_.videos)
    writer.endObject()
  }
}
