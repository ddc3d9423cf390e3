package net.selvotro.feather;

import com.google.gson.JsonObject;

import java.io.InputStream;

/**
 * Base interface used for runtime resources that can be injected into the Minecraft resource manager.
 */
public interface RuntimeResource {
    /**
     * Called by the Minecraft resource manager to read information from the resource.
     *
     * Each call to openStream should return a new instance.
     * @return A new <code>InputStream</code> which points to the start of the resource's data.
     */
    InputStream openStream();

    /**
     * Indicates to the resource manager whether the resource represented by this entry is a binary file type.
     * @return <code>true</code> to indicate a binary resource
     */
    boolean isBinary();

    /**
     * Returns the metadata section for the given type. Implementations may ignore type or return
     * null.
     */
    JsonObject getMetadata(String type);

    /**
     * Releases this resource.
     */
    void close();
}
