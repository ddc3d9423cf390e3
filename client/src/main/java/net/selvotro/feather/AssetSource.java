package net.selvotro.feather;

import com.google.gson.JsonObject;

import java.io.InputStream;

import org.jetbrains.annotations.Nullable;

/**
 * A readable asset: a stream over its bytes, whether it exists, and a JSON section of it.
 */
public interface AssetSource extends AutoCloseable {
    InputStream openStream();

    boolean exists();

    @Nullable
    JsonObject readJson(String section);

    @Override
    void close();
}
