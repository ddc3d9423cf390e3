/*
 * Describes an incoming HTTP request for handlers. The body and query may be null, and headers,
 * params and cookies can be read either as whole maps or by a single key.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public interface HttpRequest {

    HttpMethod getMethod();

    ContentType getContentType();

    String getPath();

    boolean isSecure();

    @Nullable
    ByteBuffer getBody();

    @Nullable
    String getQuery();

    Map<String, String> getHeaders();

    String getHeader(String key);

    Map<String, String> getParams();

    String getParam(String key);

    Map<String, String> getCookies();

    String getCookie(String key);

}
