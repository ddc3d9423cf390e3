/*
 * Theme service contract whose default binding, through ImplementedBy, is NoopThemeManager.
 * applyTheme completes asynchronously with a ThemeHandle, and ThemeHandle narrows
 * AutoCloseable.close so that it throws no checked exception.
 */
package net.selvotro.feather;

import com.google.gson.JsonObject;

import java.util.concurrent.CompletableFuture;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.Nullable;

@ImplementedBy(NoopThemeManager.class)
public interface ThemeService2 {

    CompletableFuture<ThemeHandle> applyTheme(ResolvedTheme theme, JsonObject cosmeticData);

    void setActiveTheme(@Nullable ThemeHandle activeTheme);

    String getThemeColor(ThemeHandle theme, String key);

    String getThemeValue(ThemeHandle theme, String key);

    @Nullable
    SceneNode getCurrentTheme();

    interface ThemeHandle extends AutoCloseable {

        @Override
        void close();
    }
}
