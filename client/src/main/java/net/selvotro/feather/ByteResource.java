/*
 * Serves an in-memory byte array as resource data, with metadata holding the blur and clamp flags
 * fixed at construction.
 */
package net.selvotro.feather;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ByteResource implements ResourceData {
    private byte[] bytes;
    private final JsonObject metadata;

    public ByteResource(byte[] bytes, boolean blur, boolean clamp) {
        this.bytes = bytes;
        this.metadata = buildMetadata(blur, clamp);
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public InputStream openStream() {
        // Each call wraps the array held at that moment, so only streams opened after setBytes see
        // the new bytes.
        return new ByteArrayInputStream(this.bytes);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public JsonObject getMetadata(String type) {
        // The type argument is ignored; every type gets the same object.
        return metadata;
    }

    @Override
    public void close() {}

    private static JsonObject buildMetadata(boolean blur, boolean clamp) {
        JsonObject object = new JsonObject();
        object.addProperty("blur", blur);
        object.addProperty("clamp", clamp);
        return object;
    }
}
