/*
 * Serves an in-memory image as a binary resource, paired with JSON metadata whose blur and clamp
 * flags are fixed at construction.
 */
package net.selvotro.feather;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class MetadataImageTexture implements RuntimeResource {
    private byte[] imageBytes;
    private final JsonObject metadata;

    public MetadataImageTexture(byte[] imageBytes, boolean blur, boolean clamp) {
        this.imageBytes = imageBytes;
        this.metadata = createMetadata(blur, clamp);
    }

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }

    @Override
    public InputStream openStream() {
        // Each call wraps the current array in a new stream. Bytes set through setImageBytes are
        // seen by later opens but not by streams already open, which keep the old array.
        return new ByteArrayInputStream(imageBytes);
    }

    @Override
    public boolean isBinary() {
        return true;
    }

    @Override
    public JsonObject getMetadata(String section) {
        // The section name is ignored; every section gets the same JsonObject instance.
        return metadata;
    }

    @Override
    public void close() {
        // Nothing to close, the image is held in memory
    }

    private static JsonObject createMetadata(boolean blur, boolean clamp) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("blur", blur);
        jsonObject.addProperty("clamp", clamp);
        return jsonObject;
    }
}
