/*
 * Asset source backed by one file path. Only openStream does real work: exists always reports
 * false, readJson returns null for any section and close does nothing.
 */
package net.selvotro.feather;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

public class PathResourceSource implements AssetSource {
   private final Path path;

   public PathResourceSource(Path path) {
      this.path = path;
   }

   @Override
   public InputStream openStream() {
      try {
         return Files.newInputStream(this.path);
      } catch (IOException e) {
         // The checked IOException is rethrown unchecked because openStream declares no
         // exceptions.
         throw new UncheckedIOException(e);
      }
   }

   @Override
   public boolean exists() {
      return false;
   }

   @Override
   @Nullable
   public JsonObject readJson(String section) {
      return null;
   }

   @Override
   public void close() {
   }
}
