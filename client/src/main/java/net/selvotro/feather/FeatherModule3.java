/*
 * Guice module that binds working directories and a build hash as singletons, each told apart by
 * one of the qualifier annotations below. The feather directory comes from
 * class_310.method_1551().field_1697 resolved with "feather", and the misc directory is resolved
 * inside it. Each directory is also offered as a File built from the matching Path.
 */
package net.selvotro.feather;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.file.Path;

import net.selvotro.vendor.com.google.inject.AbstractModule;
import net.selvotro.vendor.com.google.inject.Provides;
import net.selvotro.vendor.javax.inject.Qualifier;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

public class FeatherModule3 extends AbstractModule {

    @Provides
    @Singleton
    @FeatherDirQualifier
    public Path provideFeatherDir() {
        return class_310.method_1551()
                .field_1697
                .toPath()
                .resolve("feather");
    }

    @Provides
    @Singleton
    @FeatherDirQualifier
    public File provideFeatherFile(@FeatherDirQualifier Path path) {
        return path.toFile();
    }

    /**
     * Depends on the feather Path, so a feather directory of base/feather yields
     * base/feather/misc.
     */
    @Provides
    @Singleton
    @MiscDirQualifier
    public Path provideMiscDir(@FeatherDirQualifier Path path) {
        return path.resolve("misc");
    }

    @Provides
    @Singleton
    @MiscDirQualifier
    public File provideMiscFile(@MiscDirQualifier Path path) {
        return path.toFile();
    }

    /**
     * Always returns the same string literal.
     */
    @Provides
    @Singleton
    @VersionHashQualifier
    public String provideVersionHash() {
        return "91b9349b";
    }

    /**
     * Qualifiers need runtime retention so the injector can read them when it matches providers to
     * injection points.
     */
    @Qualifier
    @Retention(RetentionPolicy.RUNTIME)
    public @interface FeatherDirQualifier {
    }

    @Qualifier
    @Retention(RetentionPolicy.RUNTIME)
    public @interface MiscDirQualifier {
    }

    @Qualifier
    @Retention(RetentionPolicy.RUNTIME)
    public @interface VersionHashQualifier {
    }

}
