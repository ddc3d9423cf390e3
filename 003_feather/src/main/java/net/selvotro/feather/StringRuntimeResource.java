/*
 * Exposes a fixed string as ResourceData whose stream yields the string's UTF-8 bytes; it reports
 * itself as not valid, returns no metadata, and has nothing to release on close.
 */
package net.selvotro.feather;

import com.google.gson.JsonObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

public class StringRuntimeResource implements ResourceData {

    private final String content;

    public StringRuntimeResource(String content) {
        this.content = content;
    }

    @Override
    public InputStream openStream() {
        // Each call builds a new stream over the same string, so the content can be read any
        // number of times.
        return IOUtils.toInputStream(content, StandardCharsets.UTF_8);
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public JsonObject getMetadata(String metaName) {
        return null;
    }

    @Override
    public void close() {}
}
