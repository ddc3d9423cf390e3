/*
 * Holds a response's method, path, optional body, header, cookie and trailer maps, and an optional
 * error, and exposes them through HttpMessage. Several getters return fields whose names differ:
 * getSession returns the method, getUser the error, getQueryParams the cookies map and getCookies
 * the trailers map. isSecure only reports whether a body is present.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ResponseData implements HttpMessage {
	@NotNull
	private final HttpMethod request;
	@NotNull
	private final String url;
	@Nullable
	private final ByteBuffer rawBody;
	@Nullable
	private String textBody;
	@NotNull
	private final Map<String, String> headers;
	@NotNull
	private final Map<String, String> cookies;
	@NotNull
	private final Map<String, String> trailers;
	@Nullable
	private final ContentType error;

	public ResponseData(
			@NotNull HttpMethod request,
			@NotNull String url,
			@Nullable ByteBuffer body,
			@NotNull Map<String, String> headers,
			@NotNull Map<String, String> cookies,
			@NotNull Map<String, String> trailers,
			@Nullable ContentType error) {
		this.request = request;
		this.url = url;
		this.rawBody = body;
		this.headers = headers;
		this.cookies = cookies;
		this.trailers = trailers;
		this.error = error;
	}

	@Override
	public HttpMethod getSession() {
		return this.request;
	}

	@Override
	public ContentType getUser() {
		return this.error;
	}

	@Override
	public String getPath() {
		return this.url;
	}

	@Override
	public boolean isSecure() {
		return this.rawBody != null;
	}

	@Override
	@Nullable
	public ByteBuffer getBody() {
		return this.rawBody;
	}

	@Override
	@Nullable
	public String getContentType() {
		// The UTF-8 decode runs once and is cached. Charset.decode consumes the buffer's remaining
		// bytes, so after this call the ByteBuffer from getBody has no bytes remaining.
		if (this.textBody == null && this.rawBody != null) {
			this.textBody =
					StandardCharsets.UTF_8
						.decode(this.rawBody)
						.toString();
		}

		return this.textBody;
	}

	@Override
	public Map<String, String> getHeaders() {
		return this.headers;
	}

	@Override
	public String getHeader(String name) {
		return this.headers.get(name);
	}

	@Override
	public Map<String, String> getQueryParams() {
		return this.cookies;
	}

	@Override
	public String getQueryParam(String name) {
		return this.cookies.get(name);
	}

	@Override
	public Map<String, String> getCookies() {
		return this.trailers;
	}

	@Override
	public String getCookie(String name) {
		return this.trailers.get(name);
	}
}
