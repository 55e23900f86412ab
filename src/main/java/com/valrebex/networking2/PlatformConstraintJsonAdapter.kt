/*
 * Reads and writes PlatformConstraint as a JSON object with an Int "duration" and a Long "size",
 * both nullable. Keys seen while reading are tracked in mask0. When both keys are present the
 * plain constructor runs; otherwise a cached reflective constructor fills the missing values with
 * their defaults.
 */
package com.valrebex.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PlatformConstraintJsonAdapter(moshi: Moshi) : JsonAdapter<PlatformConstraint>() {

  private val options: JsonReader.Options = JsonReader.Options.of("duration", "size")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
      emptySet(), "duration")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter<Long?>(Long::class.javaObjectType,
      emptySet(), "size")

  @Volatile
  private var constructorRef: Constructor<PlatformConstraint>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("PlatformConstraint").append(')')
    }

  override fun fromJson(reader: JsonReader): PlatformConstraint {
    var duration: Int? = null
    var size: Long? = null

    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          duration = nullableIntAdapter.fromJson(reader)

          mask0 = mask0 and 1.inv()
        }
        1 -> {
          size = nullableLongAdapter.fromJson(reader)

          mask0 = mask0 and 2.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The name and the value are both skipped, so the reader stays aligned for the next
          // hasNext check.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: a body with only "size" clears bit 1 and leaves 0xfffffffd, which fails this test,
    // so duration falls back to its default.
    if (mask0 == 0xfffffffc.toInt()) {
      return PlatformConstraint(
          duration,
          size
      )
    } else {
      // The first call that needs the constructor looks it up and stores it, and later calls reuse
      // the stored one.
      val localConstructor = this.constructorRef
      return if (localConstructor == null) {
        val newConstructor = PlatformConstraint::class.java.getDeclaredConstructor(Int::class.javaObjectType,
            Long::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        constructorRef = newConstructor
        newConstructor.newInstance(duration, size, mask0, null)
      } else {
        localConstructor.newInstance(duration, size, mask0, null)
      }
    }
  }

  override fun toJson(writer: JsonWriter, value_: PlatformConstraint?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Both keys are always named, and whether a null value is actually written depends on the
    // writer's null setting.
    writer.name("duration")
    nullableIntAdapter.toJson(writer, value_.duration)
    writer.name("size")
    nullableLongAdapter.toJson(writer, value_.size)
    writer.endObject()
  }
}
