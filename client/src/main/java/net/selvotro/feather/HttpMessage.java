/*
 * Read-only view of an HTTP request: path, secure flag, optional body and content type, query
 * parameters, headers and cookies as maps or one by name, with getSession and getUser returning
 * HttpMethod and ContentType values.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public interface HttpMessage {

    HttpMethod getSession();

    ContentType getUser();

    String getPath();

    boolean isSecure();

    @Nullable
    ByteBuffer getBody();

    @Nullable
    String getContentType();

    Map<String, String> getQueryParams();

    String getQueryParam(String name);

    Map<String, String> getHeaders();

    String getHeader(String name);

    Map<String, String> getCookies();

    String getCookie(String name);

}
