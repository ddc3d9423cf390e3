package net.selvotro.feather;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Implementation for {@link RuntimeResource} which wraps a byte array.
 */
public class ByteArrayRuntimeResource implements RuntimeResource {
    /**
     * Not final so that setBytes can swap the content. Streams already opened keep the array they
     * were given, because ByteArrayInputStream does not copy it.
     */
    private byte[] bytes;
    private final JsonObject metadata;

    /**
     * Creates a new {@link ByteArrayRuntimeResource} with the supplied byte array and metadata flags.
     * @param bytes The bytes
     * @param blur Whether to enable MC's blur metadata flag.
     * @param clamp Whether to enable MC's clamp metadata flag.
     */
    public ByteArrayRuntimeResource(byte[] bytes, boolean blur, boolean clamp) {
        this.bytes = bytes;
        this.metadata = buildMetadata(blur, clamp);
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public InputStream openStream() {
        // Create a new inputstream every time
        return new ByteArrayInputStream(this.bytes);
    }

    @Override
    public boolean isBinary() {
        return true;
    }

    @Override
    public JsonObject getMetadata(String type) {
        // The same metadata object is returned whatever type is requested.
        return this.metadata;
    }

    @Override
    public void close() { }

    /**
     * Example: blur true and clamp false give {"blur":true,"clamp":false}.
     */
    private static JsonObject buildMetadata(boolean blur, boolean clamp) {
        final JsonObject metadata = new JsonObject();

        metadata.addProperty("blur", blur);
        metadata.addProperty("clamp", clamp);

        return metadata;
    }
}
