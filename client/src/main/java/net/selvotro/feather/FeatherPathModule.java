/*
 * Guice module that provides the client's directories as singletons. The feather directory is
 * "feather" under the directory in the client's field_1697, misc is a subdirectory of it, and File
 * bindings mirror those Path bindings. The asset path can be overridden by a system property, and
 * the asset version is a fixed string. Qualifier annotations tell apart bindings that share a
 * type.
 */
package net.selvotro.feather;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.selvotro.vendor.com.google.inject.Provides;
import net.selvotro.vendor.javax.inject.Qualifier;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

public class FeatherPathModule extends GuiceServices.InjectionListenerModule {

    @Qualifier
    @Retention(RetentionPolicy.RUNTIME)
    public @interface FeatherDir {}

    @Qualifier
    @Retention(RetentionPolicy.RUNTIME)
    public @interface MiscDir {}

    @Qualifier
    @Retention(RetentionPolicy.RUNTIME)
    public @interface AssetDir {}

    @Qualifier
    @Retention(RetentionPolicy.RUNTIME)
    public @interface AssetVersion {}

    @Provides
    @Singleton
    @FeatherDir
    public Path provideFeatherPath() {
        return class_310.method_1551().field_1697.toPath().resolve("feather");
    }

    @Provides
    @Singleton
    @FeatherDir
    public File provideFeatherFile(@FeatherDir Path featherDir) {
        return featherDir.toFile();
    }

    @Provides
    @Singleton
    @MiscDir
    public Path provideMiscPath(@FeatherDir Path featherDir) {
        return featherDir.resolve("misc");
    }

    @Provides
    @Singleton
    @AssetDir
    public Path provideAssetPath() {
        return resolveAssetPath();
    }

    /**
     * Static so it can be called without the injector. A non-blank "wish.assetpath" property,
     * trimmed, wins; otherwise "dawn/assets" under the same base directory as the feather
     * directory is used.
     */
    public static Path resolveAssetPath() {
        final String override = System.getProperty("wish.assetpath");
        if (override != null && !override.trim().isEmpty()) {
            return Paths.get(override.trim());
        }
        return class_310.method_1551().field_1697.toPath().resolve("dawn/assets");
    }

    @Provides
    @Singleton
    @MiscDir
    public File provideMiscFile(@MiscDir Path miscPath) {
        return miscPath.toFile();
    }

    @Provides
    @Singleton
    @AssetVersion
    public String assetVersion() {
        // A constant string returned wherever an @AssetVersion String is injected.
        return "babb219e";
    }

}
