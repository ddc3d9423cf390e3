/*
 * Offers an in-memory string as an asset source. openStream returns a new UTF-8 stream of the text
 * on each call. The other members return fixed values, and close has nothing to release.
 */
package net.selvotro.feather;

import com.google.gson.JsonObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

public class StringInputSource implements AssetSource {

    private final String text;

    public StringInputSource(String string) {
        this.text = string;
    }

    @Override
    public InputStream openStream() {
        return IOUtils.toInputStream(this.text, StandardCharsets.UTF_8);
    }

    @Override
    public boolean exists() {
        return false;
    }

    @Override
    public JsonObject readJson(String section) {
        return null;
    }

    @Override
    public void close() {

    }
}
