/*
 * Reads and writes PermissionPolicy as a JSON object with the keys "name" and
 * "permission_actions", and each value goes through a nullable adapter taken from Moshi. fromJson
 * records which keys appeared in a bit mask. When either key is missing, it builds the object
 * through a reflectively found constructor that fills in defaults, and it caches that constructor
 * in constructorRef.
 */
package com.valrebex.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PermissionPolicyJsonAdapter(moshi: Moshi) : JsonAdapter<PermissionPolicy>() {

  /**
   * Key order fixes the indices: selectName returns 0 for "name", 1 for "permission_actions" and
   * -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name",
      "permission_actions")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "name")

  private val nullablePermissionActionsAdapter: JsonAdapter<PermissionActions?> =
      moshi.adapter<PermissionActions?>(PermissionActions::class.java, emptySet(), "permissionActions")

  @Volatile
  private var constructorRef: Constructor<PermissionPolicy>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("PermissionPolicy").append(')')
    }

  override fun fromJson(reader: JsonReader): PermissionPolicy {
    var name: String? = null
    var permissionActions: PermissionActions? = null

    // All bits start set, and reading a key clears its bit, even when the value is JSON null. A
    // repeated key just overwrites the earlier value.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          name = nullableStringAdapter.fromJson(reader)

          mask0 = mask0 and 1.inv()
        }
        1 -> {
          permissionActions = nullablePermissionActionsAdapter.fromJson(reader)

          mask0 = mask0 and 2.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc means bits 0 and 1 are both cleared. If only "name" came, mask0 is 0xfffffffe, so
    // the else branch runs with bit 1 set and permissionActions gets its declared default.
    if (mask0 == 0xfffffffc.toInt()) {
      return PermissionPolicy(
          name,
          permissionActions
      )
    } else {
      val localConstructor = this.constructorRef
      return if (localConstructor == null) {
        // The Int parameter takes the mask, in which a set bit means that parameter uses its
        // default. The marker parameter is passed null.
        val newConstructor = PermissionPolicy::class.java.getDeclaredConstructor(String::class.java,
            PermissionActions::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        constructorRef = newConstructor
        newConstructor.newInstance(name, permissionActions, mask0, null)
      } else {
        localConstructor.newInstance(name, permissionActions, mask0, null)
      }
    }
  }

  override fun toJson(writer: JsonWriter, value_: PermissionPolicy?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("permission_actions")
    nullablePermissionActionsAdapter.toJson(writer, value_.permissionActions)
    writer.endObject()
  }
}
