/*
 * Describes resource data: a readable stream, a validity check, per-type JSON metadata, and
 * closing.
 */
package net.selvotro.feather;

import com.google.gson.JsonObject;

import java.io.InputStream;

public interface ResourceData {
    InputStream openStream();
    boolean isValid();

    JsonObject getMetadata(String type);

    void close();
}
