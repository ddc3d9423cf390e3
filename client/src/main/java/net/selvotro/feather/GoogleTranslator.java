/*
 * Translates text with a GET request to a translate endpoint, which the WISH_TRANSLATE_URL debug
 * setting can override, and pulls the translated string out of the JSON array reply. translate()
 * is the public entry point: fetchTranslation builds the query, configures the connection with 2
 * second timeouts and reads the body, and extractText then walks the JSON. A non-200 reply, an
 * IOException or malformed JSON all end in null rather than an exception.
 */
package net.selvotro.feather;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoogleTranslator {
    private static final String TRANSLATE_URL = DebugConfig.getString("WISH_TRANSLATE_URL", "https://translate.googleapis.com/translate_a/single");
    private static final int TIMEOUT_MS = 2000;

    private String fetchTranslation(
            @NotNull String text,
            @NotNull String targetLang
    ) throws IOException {
        String query = buildQuery(text, targetLang);
        URL url = new URL(TRANSLATE_URL + "?" + query);
        HttpsURLConnection connection = null;
        try {
            connection = (HttpsURLConnection) url.openConnection();
            configureConnection(connection);
            return readResponseBody(connection);
        } finally {
            // Disconnecting in finally releases the connection even when configuring it or reading
            // the body throws.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String buildQuery(
            @NotNull String text,
            @NotNull String targetLang
    ) {
        // The source language is left to auto-detection with sl=auto; only the text passes through
        // encodeText, and targetLang is appended as given.
        return "client=gtx"
               + "&dt=t"
               + "&sl=auto"
               + "&tl=" + targetLang
               + "&q=" + encodeText(text);
    }

    private String encodeText(@NotNull String text) {
        try {
            return URLEncoder.encode(text, StandardCharsets.UTF_8.toString());
        } catch (UnsupportedEncodingException unsupportedEncodingError) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new AssertionError(unsupportedEncodingError);
        }
    }

    private void configureConnection(@NotNull HttpURLConnection connection) throws IOException {
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestProperty("Accept-Charset", StandardCharsets.UTF_8.name());
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    }

    private @Nullable String readResponseBody(@NotNull HttpsURLConnection connection) throws IOException {
        // Any status other than 200 returns null without reading the body, and translate() passes
        // that null on as a failed translation.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
        }

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            // The lines are joined with no separator, so line breaks are dropped; this does not
            // affect JSON parsing.
            return reader.lines().collect(Collectors.joining());
        }
    }

    public @Nullable String translate(@NotNull String text, @NotNull String targetLang) {
        try {
            String response = fetchTranslation(text, targetLang);
            if (response == null) {
                return null;
            }

            return extractText(response);
        } catch (IOException | JsonSyntaxException ignored) {
            return null;
        }
    }

    private @Nullable String extractText(@NotNull String response) {
        JsonElement current = GsonProvider.getGson().fromJson(response, JsonElement.class);

        // Takes element 0 three levels deep. For a reply such as [[["Hola","Hello"]],null,"en"],
        // the steps give [["Hola","Hello"]], then ["Hola","Hello"], then "Hola". Only the first
        // segment is returned, and a non-array or empty array at any level gives null.
        for (int i = 0; i < 3; i++) {
            if (current == null || !current.isJsonArray()) {
                return null;
            }

            JsonArray array = current.getAsJsonArray();
            if (array.size() == 0) {
                return null;
            }

            current = array.get(0);
        }

        // Any other final value, such as a number, a JSON null or an object, yields null.
        return (current instanceof JsonPrimitive && current.getAsJsonPrimitive().isString())
                ? current.getAsString() : null;
    }

    public static final class TranslationError {
        private final int code;
        private final String message;

        public TranslationError(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return this.code;
        }

        public String getMessage() {
            return this.message;
        }
    }

}
