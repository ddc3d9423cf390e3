/*
 * Gives every caller of applyTheme the same shared EMPTY handle inside an already completed
 * future, so work chained on it runs at once. setActiveTheme ignores its argument, both getters
 * return "" for any key, and getCurrentTheme returns null.
 */
package net.selvotro.feather;

import com.google.gson.JsonObject;

import java.util.concurrent.CompletableFuture;

import net.selvotro.vendor.com.google.inject.Singleton;

import org.jetbrains.annotations.Nullable;

/**
 * Theme service that does nothing: it prepares an empty handle and returns empty values.
 */
@Singleton
public final class NoopThemeManager implements ThemeService2 {

    /**
     * One shared handle whose single method does nothing.
     */
    private static final ThemeHandle EMPTY = () -> {};

    @Override
    public CompletableFuture<ThemeHandle> applyTheme(ResolvedTheme envelope, JsonObject cachedThemeApplyData) {
        return CompletableFuture.completedFuture(EMPTY);
    }

    @Override
    public void setActiveTheme(@Nullable ThemeHandle prepared) {

    }

    @Override
    public String getThemeColor(ThemeHandle prepared, String key) {
        return "";
    }

    @Override
    public String getThemeValue(ThemeHandle prepared, String key) {
        return "";
    }

    @Override
    @Nullable
    public SceneNode getCurrentTheme() {
        return null;
    }
}
