/*
 * Carries an optional JSON envelope as a message whose action is always THEME_CHANGED, paired with
 * a Gson serializer and deserializer.
 */
package net.selvotro.feather;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ThemeMessage implements ActionProvider {

    @Nullable
    final JsonObject envelope;

    public ThemeMessage(@Nullable JsonObject envelope) {
        this.envelope = envelope;
    }

    @Nullable
    public JsonObject getEnvelope() {
        return envelope;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.THEME_CHANGED;
    }

    public static final class Serializer implements JsonDeserializer<ThemeMessage>, JsonSerializer<ThemeMessage> {

        @Override
        public ThemeMessage deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            // Anything that is not a JSON object, including null, gives a message with a null
            // envelope.
            return new ThemeMessage(json != null && json.isJsonObject() ? json.getAsJsonObject() : null);
        }

        @Override
        public JsonElement serialize(ThemeMessage message, Type type, JsonSerializationContext context) {
            // A null envelope is written as an empty object, so it reads back as an envelope of {}
            // rather than null.
            return message.envelope == null ? new JsonObject() : message.envelope;
        }
    }
}
