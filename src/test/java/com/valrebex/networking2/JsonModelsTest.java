/*
 * Checks that Moshi picks each model's code-generated adapter even though the reflective Kotlin
 * factory is also present, and that reading and then writing JSON gives back the same text.
 * readAndWrite does this round trip for fully filled objects. The last test loops over a map of
 * models and, using JSON that nulls builds with every key set to null, checks missing keys,
 * explicit nulls, unknown keys and writing a null value.
 */
package com.valrebex.networking2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import org.junit.Test;

/** The models read and written through Moshi as a caller of the package builds it. */
public class JsonModelsTest {
    /**
     * Lists every Folder key in the order of its constructor parameters, which is the order toJson
     * writes them. The round trip only matches while that order and the dates with milliseconds
     * are kept. The empty objects read into FolderConnections, AddSubfolderInteraction and User,
     * which have no properties and write back as {}.
     */
    private static final String FOLDER = "{\"created_time\":\"2021-03-04T05:06:07.000Z\","
            + "\"last_user_action_event_date\":\"2021-03-05T00:00:00.000Z\",\"link\":\"https://example.org/f/1\","
            + "\"metadata\":{\"connections\":{},\"interactions\":{\"add_subfolder\":{}}},"
            + "\"modified_time\":\"2021-03-06T00:00:00.000Z\",\"name\":\"Clips\",\"privacy\":{\"view\":\"team\"},"
            + "\"resource_key\":\"rk\",\"slack_incoming_webhooks_id\":\"w1\",\"slack_integration_channel\":\"#clips\","
            + "\"slack_language_preference\":\"de\",\"slack_user_preferences\":\"all\",\"uri\":\"/folders/1\",\"user\":{}}";

    /**
     * Dates need the explicit RFC 3339 adapter. KotlinJsonAdapterFactory is added with addLast, so
     * Moshi's built-in lookup of generated adapters comes before it; the toString check in
     * readAndWrite confirms which adapter was chosen.
     */
    private final Moshi moshi = new Moshi.Builder()
            .add(Date.class, new Rfc3339DateJsonAdapter())
            .addLast(new KotlinJsonAdapterFactory())
            .build();

    /** Reads JSON that has every key through the model's own adapter, and writes it back as it was. */
    private <T> T readAndWrite(Class<T> type, String json) throws IOException {
        JsonAdapter<T> adapter = moshi.adapter(type);
        // This text is how a generated adapter wrapped by nullSafe prints, so a reflective adapter
        // fails this check.
        assertEquals("GeneratedJsonAdapter(" + type.getSimpleName() + ").nullSafe()", adapter.toString());
        T value = adapter.fromJson(json);
        // Comparing whole strings also catches reordered, renamed or dropped keys.
        assertEquals(json, adapter.toJson(value));
        return value;
    }

    @Test
    public void folderReadsItsDatesAndNestedModels() throws IOException {
        Folder folder = readAndWrite(Folder.class, FOLDER);
        // The epoch milliseconds that the created_time string parses to, read as UTC because of
        // its Z suffix.
        assertEquals(new Date(1614834367000L), folder.getCreatedDate());
        assertEquals("Clips", folder.getName());
        assertEquals("team", folder.getPrivacy().getViewPrivacy());
        assertEquals(FolderConnections.class, folder.getMetadata().getConnections().getClass());
        assertEquals(AddSubfolderInteraction.class, folder.getMetadata().getInteractions().getAddSubfolder().getClass());
        assertEquals(User.class, folder.getUser().getClass());
    }

    @Test
    public void permissionPolicyReadsItsActions() throws IOException {
        PermissionPolicy policy = readAndWrite(PermissionPolicy.class, "{\"name\":\"Editor\",\"permission_actions\":{}}");
        assertEquals("Editor", policy.getName());
        assertEquals(PermissionActions.class, policy.getPermissionActions().getClass());
    }

    @Test
    public void platformConstraintReadsDurationAndALongSize() throws IOException {
        PlatformConstraint constraint = readAndWrite(PlatformConstraint.class, "{\"duration\":3600,\"size\":10737418240}");
        // 10737418240 is larger than the largest Int, 2147483647, so size has to be a Long to read
        // and compare equal.
        assertEquals(new PlatformConstraint(3600, 10737418240L), constraint);
    }

    @Test
    public void playProgressReadsSeconds() throws IOException {
        assertEquals(new PlayProgress(42), readAndWrite(PlayProgress.class, "{\"seconds\":42}"));
    }

    @Test
    public void preferencesReadVideos() throws IOException {
        Preferences preferences = readAndWrite(Preferences.class, "{\"videos\":{}}");
        assertEquals(VideosPreference.class, preferences.getVideos().getClass());
    }

    /**
     * For the keys a and b it returns {"a":null,"b":null}.
     */
    private static String nulls(String... keys) {
        return "{\"" + String.join("\":null,\"", keys) + "\":null}";
    }

    @Test
    public void missingKeysTakeDefaultsNullsStayUnknownKeysAreSkippedAndNullIsNotWritten() throws Exception {
        // Each model is paired with every one of its keys set to null, in declaration order,
        // because the written output below must equal this string exactly.
        Map<Class<?>, String> everyKeyNull = Map.of(
                Folder.class, nulls("created_time", "last_user_action_event_date", "link", "metadata",
                        "modified_time", "name", "privacy", "resource_key", "slack_incoming_webhooks_id",
                        "slack_integration_channel", "slack_language_preference", "slack_user_preferences", "uri", "user"),
                FolderPrivacy.class, nulls("view"),
                FolderInteractions.class, nulls("add_subfolder"),
                PermissionPolicy.class, nulls("name", "permission_actions"),
                PlatformConstraint.class, nulls("duration", "size"),
                PlayProgress.class, nulls("seconds"),
                Preferences.class, nulls("videos"));
        for (Map.Entry<Class<?>, String> model : everyKeyNull.entrySet()) {
            @SuppressWarnings("unchecked")
            JsonAdapter<Object> adapter = ((JsonAdapter<Object>) moshi.adapter(model.getKey())).serializeNulls();
            // Kotlin generates a public no-argument constructor when every parameter has a
            // default, and that constructor gives the all-null instance.
            Object defaults = model.getKey().getConstructor().newInstance();
            // An empty object and an object with every key null must both read into that all-null
            // instance.
            assertEquals(defaults, adapter.fromJson("{}"));
            assertEquals(defaults, adapter.fromJson(model.getValue()));
            // The unknown key, with its nested list and object, is skipped on read, so writing
            // gives back exactly the every-key-null string.
            assertEquals(model.getValue(), adapter.toJson(adapter.fromJson(
                    "{\"unknown\":{\"list\":[1,{\"a\":null}]}," + model.getValue().substring(1))));

            // Builds the generated adapter class, which is named after the model plus JsonAdapter,
            // directly, so it has no nullSafe wrapper.
            JsonAdapter<?> generated = (JsonAdapter<?>) Class.forName(model.getKey().getName() + "JsonAdapter")
                    .getDeclaredConstructor(Moshi.class).newInstance(moshi);
            // Without that wrapper, writing a null value throws with this message.
            NullPointerException thrown = assertThrows(NullPointerException.class, () -> generated.toJson(null));
            assertEquals("value_ was null! Wrap in .nullSafe() to write nullable values.", thrown.getMessage());
        }
    }
}
