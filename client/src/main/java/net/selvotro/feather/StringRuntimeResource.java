/*
 * Serves a fixed string as a non-binary runtime resource. openStream encodes the string as UTF-8
 * each time, so every caller gets a fresh stream from the start. The resource has no metadata,
 * because getMetadata returns null for every type, and close has nothing to release.
 */
package net.selvotro.feather;

import com.google.gson.JsonObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * Implementation for {@link RuntimeResource} which wraps a string.
 */
public class StringRuntimeResource implements RuntimeResource {
    private final String text;

    public StringRuntimeResource(String text) {
        this.text = text;
    }

    @Override
    public InputStream openStream() {
        // Create a new inputstream every time.
        return IOUtils.toInputStream(this.text, StandardCharsets.UTF_8);
    }

    @Override
    public boolean isBinary() {
        return false;
    }

    @Override
    public JsonObject getMetadata(String type) {
        return null;
    }

    @Override
    public void close() { }
}
