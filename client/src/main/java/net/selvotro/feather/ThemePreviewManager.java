/*
 * Turns theme envelopes into token lookup functions for previews, preparing theme assets
 * asynchronously through ThemeService2. One prepared entry, keyed by the envelope's "files"
 * object, is kept as current and reused while the files stay equal. A replaced entry moves to
 * pending until onApplied sees an envelope whose files differ from it, or until close runs.
 * Releasing an entry waits for its future and closes the resulting handle on the render executor;
 * after close, compileTokens only returns the lookup that answers null for every name.
 */
package net.selvotro.feather;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

final class ThemePreviewManager implements AutoCloseable, ThemePreview.ThemePreviewSource {
   private static final Function<String, @Nullable String> NO_TOKENS = name -> null;
   private final ThemeService2 assets;
   private final Executor renderExecutor;
   private final List<PreparedEntry> pending = new ArrayList<>();
   @Nullable
   private PreparedEntry current;
   private boolean closed;

   ThemePreviewManager(ThemeService2 assets, Executor renderThread) {
      this.assets = assets;
      this.renderExecutor = renderThread;
   }

   @Override

   public CompletableFuture<Function<String, @Nullable String>> compileTokens(JsonObject envelope) {
      ThemeRuntime.ThemeEnvelope decoded = ThemeRuntime.parseEnvelope(envelope);
      if (decoded == null) {
         return CompletableFuture.completedFuture(NO_TOKENS);
      }
      ResolvedTheme theme = decoded.getResolved();
      JsonObject named = filesOf(envelope);
      PreparedEntry held;
      synchronized (this) {
         if (this.closed) {
            return CompletableFuture.completedFuture(NO_TOKENS);
         }
         // Gson compares JsonObject members by value, so an envelope with the same files reuses
         // the prepared assets instead of applying the theme again.
         if (this.current == null || !this.current.files.equals(named)) {
            if (this.current != null) {
               this.pending.add(this.current);
            }
            // applyTheme is called while holding the lock, so each change of files starts exactly
            // one preparation.
            this.current = new PreparedEntry(named, this.assets.applyTheme(theme, named));
         }
         held = this.current;
      }
      // A failed preparation still yields a lookup: its tokens are built without asset lookups and
      // the backdrop image is null. The "--preview-backdrop-image" name is answered here, and
      // every other name goes to the theme tokens.
      return held.prepared.handle((prepared, failure) -> {
         Function<String, @Nullable String> tokens = ThemePreviewManager.buildTokens(decoded, assets, failure != null ? null : prepared);
         String image = failure == null && prepared != null ? resolveBackgroundImage(envelope, prepared) : null;
         return name -> "--preview-backdrop-image".equals(name) ? image : tokens.apply(name);
      });
   }

   static Function<String, @Nullable String> buildTokens(ThemeRuntime.ThemeEnvelope decoded, @Nullable ThemeService2 assets, ThemeService2.@Nullable ThemeHandle prepared) {
      // File references map a sha256 through getThemeColor, and texture ids go through
      // getThemeValue on the prepared handle; without a handle or a service, the EMPTY source is
      // used instead.
      FlowThemeTokens.ThemeAssetSource sources = prepared != null && assets != null ? new FlowThemeTokens.ThemeAssetSource() {
         @Override
         public String resolveFileUrl(String sha256) {
            return assets.getThemeColor(prepared, sha256);
         }

         @Override
         public String resolveTexture(String textureId) {
            return assets.getThemeValue(prepared, textureId);
         }
      } : FlowThemeTokens.ThemeAssetSource.EMPTY;
      return decoded.resolveTokens(sources)::getToken;
   }

   @Nullable
   private String resolveBackgroundImage(JsonObject envelope, ThemeService2.ThemeHandle prepared) {
      // Reads resolved.background.image from the envelope; only an object with a sha256 member
      // yields a URL, and an empty resolved string counts as no image.
      JsonElement image = ThemeThumbnails.childObject(ThemeThumbnails.childObject(envelope, "resolved"), "background").get("image");
      if (!(image instanceof JsonObject) || ((JsonObject) image).get("sha256") == null) {
         return null;
      }
      String source = this.assets.getThemeColor(prepared, ((JsonObject) image).get("sha256").getAsString());
      return source.isEmpty() ? null : source;
   }

   static JsonObject filesOf(JsonObject envelope) {
      // A missing or non-object "files" becomes an empty object, so all such envelopes share one
      // cache key.
      return envelope.get("files") instanceof JsonObject ? envelope.getAsJsonObject("files") : new JsonObject();
   }

   @Override
   public void onApplied(JsonObject envelope) {
      // The raw member is compared, so when it is absent no pending entry equals it and all of
      // them are released; the current entry is never in pending and stays.
      JsonElement files = envelope.get("files");
      List<PreparedEntry> gone = new ArrayList<>();
      synchronized (this) {
         Iterator<PreparedEntry> it = this.pending.iterator();
         while (it.hasNext()) {
            PreparedEntry next = it.next();
            if (!next.files.equals(files)) {
               it.remove();
               gone.add(next);
            }
         }
      }
      // Release happens after leaving the lock, so scheduling on the futures never runs inside the
      // monitor.
      for (PreparedEntry held : gone) {
         this.releaseEntry(held);
      }
   }

   @Override
   public void close() {
      List<PreparedEntry> gone;
      synchronized (this) {
         this.closed = true;
         gone = new ArrayList<>(this.pending);
         this.pending.clear();
         if (this.current != null) {
            gone.add(this.current);
            this.current = null;
         }
      }
      for (PreparedEntry held : gone) {
         this.releaseEntry(held);
      }
   }

   private void releaseEntry(PreparedEntry held) {
      held.prepared.whenComplete((prepared, failure) -> {
         // A failed preparation leaves no handle to close.
         if (prepared != null) {
            this.renderExecutor.execute(prepared::close);
         }
      });
   }

   static final class PreparedEntry {
      final JsonObject files;
      final CompletableFuture<ThemeService2.ThemeHandle> prepared;

      PreparedEntry(final JsonObject files, final CompletableFuture<ThemeService2.ThemeHandle> prepared) {
         this.files = files;
         this.prepared = prepared;
      }
   }
}
