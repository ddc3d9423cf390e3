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

/**
 * Simple client for the Google Translate web endpoint.
 */
public final class GoogleTranslator {

  private static final String API_URL = "https://translate.googleapis.com/translate_a/single";

  /**
   * Used for both the connect and the read timeout, so a slow request can take about 4000 ms
   * before it fails.
   */
  private static final int TIMEOUT_MS = 2000;

  /**
   * Creates an HTTP connnection to Google, sends a GET request and returns the
   * result.
   *
   * @param text         text to translate
   * @param targetLanguage language code
   * @return the json response
   */
  private String fetch(@NotNull String text, @NotNull String targetLanguage) throws IOException {
    final String query = buildQuery(text, targetLanguage);

    final URL url = new URL(API_URL + '?' + query);
    HttpsURLConnection connection = null;

    try {
      connection = (HttpsURLConnection) url.openConnection();
      configure(connection);
      return readResponse(connection);

    } finally {
      if (connection != null) {
        // Runs even when reading throws, so the connection is always released.
        connection.disconnect();
      }
    }
  }

  /**
   * Generates the query.
   *
   * @param text         text to translate
   * @param targetLanguage language code
   * @return the query
   */
  private String buildQuery(@NotNull String text, @NotNull String targetLanguage) {
    // sl=auto leaves detecting the source language to the service. Only q is encoded, and the
    // target code is appended as given, so it must be a plain language code.
    return "client=gtx" + '&'
        + "dt=t" + '&'
        + "sl=auto" + '&'
        + "tl=" + targetLanguage + '&'
        + "q=" + encode(text);
  }

  private String encode(@NotNull String text) {
    try {
      // This overload declares UnsupportedEncodingException, but UTF-8 is always available on the
      // JVM, so the catch cannot run.
      return URLEncoder.encode(text, StandardCharsets.UTF_8.toString());
    } catch (UnsupportedEncodingException ex) {
      throw new AssertionError(ex);
    }
  }

  /**
   * Sets up our connection using a few basic settings.
   *
   * @param connection connection being configured
   * @throws ProtocolException when the request method cannot be set
   */
  private void configure(@NotNull HttpURLConnection connection) throws ProtocolException {
    connection.setRequestMethod("GET");
    connection.setConnectTimeout(TIMEOUT_MS);
    connection.setReadTimeout(TIMEOUT_MS);
    connection.setRequestProperty("Accept-Charset", StandardCharsets.UTF_8.name());
    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
  }

  /**
   * Reads the response from the server.
   *
   * @param connection connection being read from.
   * @return the json response
   */
  @Nullable
  private String readResponse(@NotNull HttpsURLConnection connection) throws IOException {
    // Any status other than 200 yields null without reading the error body.
    if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
      return null;
    }

    try (BufferedReader in = new BufferedReader(
        new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
      // Lines are joined with no separator. JSON allows no raw line break inside a string, so only
      // whitespace between tokens is lost.
      return in.lines().collect(Collectors.joining());
    }
  }

  /**
   * Translate a string query.
   *
   * @param query        text to translate
   * @param targetLanguage target language
   * @return the translation
   */
  @Nullable
  public String translate(@NotNull String query, @NotNull String targetLanguage) {
    try {
      final String json = fetch(query, targetLanguage);

      if (json == null) {
        return null;
      }

      return extractText(json);

    } catch (IOException | JsonSyntaxException ignored) {
      return null;
    }
  }

  /**
   * Plucks our translation from the json.
   *
   * @param json response data to extract from
   * @return the target text
   */
  @Nullable
  private String extractText(@NotNull String json) {
    JsonElement element = GsonHolder.getGson().fromJson(json, JsonElement.class);

    // get the array inside that array inside that array
    for (int i = 0; i < 3; i++) {
      if (element == null || !element.isJsonArray()) {
        return null;
      }

      final JsonArray root = element.getAsJsonArray();

      if (root.size() == 0) {
        return null;
      }

      element = root.get(0);
    }

    // now we've got the string
    if (!(element instanceof JsonPrimitive && element.getAsJsonPrimitive().isString())) {
      return null;
    }

    return element.getAsString();
  }

  public static final class IntStringPair {

    private final int code;

    private final String text;

    public IntStringPair(int code, String text) {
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
