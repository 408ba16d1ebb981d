/*
 * Converts BotDto values to and from JSON objects with Moshi, mapping snake_case keys such as
 * user_id and avatar_url onto the Kotlin properties. The constructor looks up three delegate
 * adapters once: one for String, one for a map of String to String, and one for a list of
 * CommandDto. Both fromJson and toJson reuse these adapters on every call. Reading accepts keys in
 * any order, skips unknown ones and leaves absent ones null, while writing emits all twelve keys
 * in one fixed order.
 */
package io.miniapp.core.openplatform.common.apis.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class BotDtoJsonAdapter(moshi: Moshi) : JsonAdapter<BotDto>() {

  /**
   * Key order here fixes the indices that selectName returns in fromJson, with id at 0 and
   * updated_at at 11, so adding or reordering a key must be matched in the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id",
      "name",
      "token",
      "user_id",
      "provider",
      "identifier",
      "bio",
      "avatar_url",
      "metadata",
      "commands", "created_at", "updated_at")

  /**
   * One adapter serves all ten String fields of BotDto; the lookup name id does not restrict it to
   * that field.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val metadataAdapter: JsonAdapter<Map<String, String>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      String::class.java), emptySet(), "metadata")

  private val commandsAdapter: JsonAdapter<List<CommandDto>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CommandDto::class.java),
      emptySet(), "commands")

  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("BotDto").append(')')
    }

  override fun fromJson(reader: JsonReader): BotDto {
    var id: String? = null
    var name: String? = null
    var token: String? = null
    var userId: String? = null
    var provider: String? = null
    var identifier: String? = null
    var bio: String? = null
    var avatarUrl: String? = null
    var metadata: Map<String, String>? = null
    var commands: List<CommandDto>? = null
    var createdAt: String? = null
    var updatedAt: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A key that appears twice is read twice, and the later value overwrites the earlier one.
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader)
        1 -> name = stringAdapter.fromJson(reader)
        2 -> token = stringAdapter.fromJson(reader)
        3 -> userId = stringAdapter.fromJson(reader)
        4 -> provider = stringAdapter.fromJson(reader)
        5 -> identifier = stringAdapter.fromJson(reader)
        6 -> bio = stringAdapter.fromJson(reader)
        7 -> avatarUrl = stringAdapter.fromJson(reader)
        8 -> metadata = metadataAdapter.fromJson(reader)
        9 -> commands = commandsAdapter.fromJson(reader)
        10 -> createdAt = stringAdapter.fromJson(reader)
        11 -> updatedAt = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // selectName leaves an unmatched name unread, so skipName must consume it before
          // skipValue drops the value, whatever its shape.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Every constructor argument may be null, so a missing key or an empty object {} yields a
    // BotDto whose fields are all null rather than an error.
    return BotDto(
        id = id,
        name = name,
        token = token,
        userId = userId,
        provider = provider,
        identifier = identifier,
        bio = bio,
        avatarUrl = avatarUrl,
        metadata = metadata,
        commands = commands, createdAt = createdAt, updatedAt = updatedAt,
    )
  }

  override fun toJson(writer: JsonWriter, value_: BotDto?) {
    // Only a null BotDto is refused here; null fields inside it are passed on to the delegate
    // adapters.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("token")
    stringAdapter.toJson(writer, value_.token)
    writer.name("user_id")
    stringAdapter.toJson(writer, value_.userId)
    writer.name("provider")
    stringAdapter.toJson(writer, value_.provider)
    writer.name("identifier")
    stringAdapter.toJson(writer, value_.identifier)
    writer.name("bio")
    stringAdapter.toJson(writer, value_.bio)
    writer.name("avatar_url")
    stringAdapter.toJson(writer, value_.avatarUrl)
    writer.name("metadata")
    metadataAdapter.toJson(writer, value_.metadata)
    writer.name("commands")
    commandsAdapter.toJson(writer, value_.commands)
    writer.name("created_at")
    stringAdapter.toJson(writer, value_.createdAt)
    writer.name("updated_at")
    stringAdapter.toJson(writer, value_.updatedAt)
    writer.endObject()
  }
}
