/*
 * Sends one GET request per text to the public Google translate endpoint and pulls the first
 * translated segment out of its nested JSON array. translate chains fetch, which builds the query,
 * opens the connection, sets timeouts and reads the body, then extractText. Every failure path,
 * whether a non-200 status, IOException, malformed JSON or an unexpected shape, ends in null
 * rather than an exception. The connection is always disconnected in the finally block once fetch
 * is done with it.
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
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoogleTranslator {
  private static final String ENDPOINT = "https://translate.googleapis.com/translate_a/single";
  /**
   * Applied to both the connect and the read timeout, so each phase waits at most 2000 ms before
   * an IOException ends in null.
   */
  private static final int TIMEOUT_MS = 2000;

  private String fetch(@NotNull String text, @NotNull String langCode) throws IOException {
    String query = buildQuery(text, langCode);
    URL url = new URL(ENDPOINT + "?" + query);

    HttpsURLConnection conn = null;
    try {
      conn = (HttpsURLConnection) url.openConnection();
      configureRequest(conn);
      return readResponse(conn);
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
  }

  private String buildQuery(@NotNull String text, @NotNull String langCode) {
    // Only the text is URL-encoded; langCode goes into the query exactly as given.
    return "client=gtx&dt=t&sl=auto&tl=" + langCode + "&q=" + encodeUrl(text);
  }

  private String encodeUrl(@NotNull String text) {
    try {
      return URLEncoder.encode(text, StandardCharsets.UTF_8.toString());
    } catch (UnsupportedEncodingException e) {
      // UTF-8 is a charset every Java platform must support, so this branch cannot be reached.
      throw new AssertionError(e);
    }
  }

  private void configureRequest(@NotNull HttpURLConnection conn) throws ProtocolException {
    conn.setRequestMethod("GET");
    conn.setConnectTimeout(TIMEOUT_MS);
    conn.setReadTimeout(TIMEOUT_MS);
    conn.setRequestProperty("Accept-Charset", StandardCharsets.UTF_8.name());
    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
  }

  @Nullable
  private String readResponse(@NotNull HttpsURLConnection conn) throws IOException {
    int responseCode = conn.getResponseCode();
    // Any status other than 200 yields null without reading the body.
    if (responseCode != 200) {
      return null;
    }

    try (BufferedReader reader =
        new BufferedReader(
            new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
      // Lines are joined with no separator, so newlines in the body are dropped; the JSON still
      // parses because they fall between tokens.
      return reader.lines().collect(Collectors.joining());
    }
  }

  @Nullable
  public String translate(@NotNull String text, @NotNull String langCode) {
    try {
      // A null body means a non-200 status and passes through as null.
      String json = fetch(text, langCode);
      if (json == null) {
        return null;
      }
      return extractText(json);
    } catch (IOException | JsonSyntaxException e) {
      return null;
    }
  }

  // the translated text sits at [0][0][0] of the response array
  @Nullable
  private String extractText(@NotNull String json) {
    JsonElement element = GsonProvider.getGson().fromJson(json, JsonElement.class);

    // Example: a body of [[["Hola","Hello"]]] descends three times through the first elements to
    // "Hola". An empty array or a non-array at any of those levels returns null.
    for (int i = 0; i < 3; i++) {
      if (element == null || !element.isJsonArray()) {
        return null;
      }

      JsonArray array = element.getAsJsonArray();
      if (array.size() == 0) {
        return null;
      }

      element = array.get(0);
    }

    // If the innermost element is a number or JSON null rather than a string, the method returns
    // null.
    if (element instanceof JsonPrimitive && ((JsonPrimitive) element).isString()) {
      return element.getAsString();
    }

    return null;
  }

  /**
   * An immutable pair of a numeric code and a text.
   */
  public static final class TranslationResult {
    private final int code;
    private final String text;

    public TranslationResult(int code, String text) {
      this.code = code;
      this.text = text;
    }

    public int getCode() {
      return code;
    }

    public String getText() {
      return text;
    }
  }
}
