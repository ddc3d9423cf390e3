/*
 * Detects the Iris mod once, when the class loads, and gives guarded access to it. The static
 * block records whether Iris is loaded and which package root its classes use, and the nested
 * holders build Iris class names from that root to reach Iris through reflection. IrisApiHolder
 * wraps Iris API methods as reflective calls. IrisVertexFormatHolder reads the Iris vertex formats
 * so callers can recognise them and swap them for class_290 formats. initIntegration makes both
 * holders initialise up front by touching one method of each.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.lang.reflect.Field;

import net.selvotro.feather.mixin.client.ImmediateStateAccessor;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.VersionParsingException;
import net.minecraft.class_290;

import org.apache.logging.log4j.Logger;

public class IrisCompat {
    static final Logger LOG = DevLog.getLogger("IrisMod");
    public static final int SIZE_LARGE = 56;
    public static final int SIZE_MEDIUM = 48;
    public static final int SIZE_SMALL = 32;

    private static final boolean irisLoaded;
    /**
     * Read by the nested holders when they build Iris class names; for example "net.irisshaders."
     * + "iris.vertices.IrisVertexFormats".
     */
    static final String irisPackagePrefix;

    static {
        // legacy becomes true only when the loaded Iris version compares below 1.7.0, so Iris
        // 1.6.4 selects "net.coderbot.". If parsing the 1.7.0 bound throws, legacy stays false.
        // When Iris is absent the modern prefix is also used.
        boolean legacy = false;
        irisLoaded = FabricLoader.getInstance().isModLoaded("iris");
        if (irisLoaded) {
            LOG.info("Iris detected");
            // Reached only after isModLoaded reported "iris", so the Optional from getModContainer
            // is unwrapped directly with get().
            ModContainer modContainer = FabricLoader.getInstance().getModContainer("iris").get();
            Version version = modContainer.getMetadata().getVersion();
            try {
                legacy = version.compareTo(Version.parse("1.7.0")) < 0;
            } catch (VersionParsingException ignored) {
            }
        }
        else {
            LOG.warn("Iris is not detected");
        }

        // Iris moved its packages from net.coderbot to net.irisshaders in 1.7.0
        irisPackagePrefix = legacy ? "net.coderbot." : "net.irisshaders.";
    }

    public static void initIntegration() {
        // Without Iris, neither holder class is initialised here.
        if (!IrisCompat.isIrisLoaded()) {
            return;
        }
        // Calling a static method forces IrisApiHolder's static fields, and with them the
        // reflective lookups, to initialise now rather than on first use. The returned value is
        // discarded.
        IrisApiHolder.isRenderingShadowPass();
        // Likewise runs IrisVertexFormatHolder's static block now, which logs a warning if the
        // Iris vertex formats cannot be read.
        IrisVertexFormatHolder.getTerrainFormat();
    }

    public static boolean isIrisLoaded() {
        return irisLoaded;
    }

    public static String getIrisPackagePrefix() {
        return irisPackagePrefix;
    }

    /**
     * Each method checks isIrisLoaded first, so ImmediateStateAccessor is touched only when Iris
     * is present. Without Iris the getters report false and the setter does nothing.
     */
    public static class IrisRenderFlags {
        public static boolean getSkipExtension() {
            if (!IrisCompat.isIrisLoaded()) return false;
            return ImmediateStateAccessor.feather$skipExtension().get();
        }

        public static void setRenderWithExtendedVertexFormat(boolean enabled) {
            if (!IrisCompat.isIrisLoaded()) return;
            ImmediateStateAccessor.feather$renderWithExtendedVertexFormat(enabled);
        }

        public static boolean isRenderWithExtendedVertexFormat() {
            if (!IrisCompat.isIrisLoaded()) return false;
            return ImmediateStateAccessor.feather$isRenderWithExtendedVertexFormat();
        }

        public static boolean isRenderingLevel() {
            if (!IrisCompat.isIrisLoaded()) return false;
            return ImmediateStateAccessor.feather$isRenderingLevel();
        }
    }


    public static class IrisApiHolder {
        /**
         * Reading irisPackagePrefix here initialises IrisCompat first if it has not run yet, so
         * the prefix is always set before the class name is built. irisLoaded is passed as the
         * precondition argument.
         */
        private static final ReflectionClass IRIS_API_CLASS = ReflectionClass.findClass(irisPackagePrefix + "iris.apiimpl.IrisApiV0Impl", "none", irisLoaded);
        /**
         * Wraps the field named "INSTANCE" of the resolved class with a null receiver. That
         * field's value, obtained through get(), becomes the receiver for both method wrappers
         * built in IrisApiFlags.
         */
        private static final IrisApiFlags apiFlags = new IrisApiFlags(null, IRIS_API_CLASS.getClazz(), "INSTANCE", "none", irisLoaded);

        public static boolean isShaderPackInUse() {
            return apiFlags.shaderPackInUse.invokeForBoolean();
        }

        public static boolean isRenderingShadowPass() {
            return apiFlags.renderingShadowPass.invokeForBoolean();
        }

        public static class IrisApiFlags extends ReflectionField {
            public final ReflectionMethod shaderPackInUse;
            public final ReflectionMethod renderingShadowPass;

            public IrisApiFlags(Object instance, Class<?> clazz, String name, String defaultValue, boolean precondition) {
                super(instance, clazz, name, defaultValue, precondition);

                // Both wrappers take get() from the superclass, whose constructor has already
                // resolved the "INSTANCE" field by this point.
                this.shaderPackInUse = new ReflectionMethod(
                    get(),
                    clazz,
                    "isShaderPackInUse",
                    "none",
                    irisLoaded);

                this.renderingShadowPass = new ReflectionMethod(
                    get(),
                    clazz,
                    "isRenderingShadowPass",
                    "none",
                    irisLoaded);
            }
        }
    }

    public static class IrisVertexFormatHolder {
        private static final NamedPreconditions LOG = Assertions.assertThat("IrisVertexFormats");
        private static final VertexFormat entityFormat;
        private static final VertexFormat terrainFormat;
        private static final VertexFormat glyphFormat;
        private static final boolean available;

        static {
            VertexFormat entity = null;
            VertexFormat terrain = null;
            VertexFormat glyph = null;
            boolean flag = false;

            try {
                // Class.forName with initialize=false loads the Iris class through IrisCompat's
                // class loader without initialising it at this call. ENTITY and TERRAIN are read
                // as public fields.
                Class<?> vertexClass = Class.forName(
                    irisPackagePrefix + "iris.vertices.IrisVertexFormats",
                    false,
                    IrisCompat.class.getClassLoader());

                Field entityField = vertexClass.getField("ENTITY");
                Field terrainField = vertexClass.getField("TERRAIN");
                entity = (VertexFormat) entityField.get(null);
                terrain = (VertexFormat) terrainField.get(null);
                // available is decided from ENTITY and TERRAIN only, so a missing or unreadable
                // GLYPH does not change it.
                flag = entity != null && terrain != null;

                // GLYPH is optional and not present in every Iris version
                try {
                    // getDeclaredField, unlike getField above, finds only fields declared on this
                    // class itself, including non-public ones. A missing GLYPH leaves glyph null.
                    Field glyphField = vertexClass.getDeclaredField("GLYPH");
                    glyph = (VertexFormat) glyphField.get(null);
                }
                catch (NoSuchFieldException ignored) {
                }
            }
            catch (Throwable e) {
                // If the failure comes before both formats are read, available stays false. Any
                // partial values are still stored below, which is why the lookup methods also test
                // available.
                IrisCompat.LOG.warn("IrisVertexFormats is not detected.");
            }

            entityFormat = entity;
            terrainFormat = terrain;
            glyphFormat = glyph;
            available = flag;
        }

        public static boolean isAvailable() {
            return available;
        }

        public static VertexFormat getTerrainFormat() {
            return terrainFormat;
        }

        public static VertexFormat getEntityFormat() {
            return entityFormat;
        }

        public static VertexFormat getGlyphFormat() {
            return glyphFormat;
        }

        public static boolean isIrisFormat(VertexFormat vertexFormat) {
            if (!IrisCompat.isIrisLoaded() || !available || vertexFormat == null) return false;
            // Formats are compared by identity. The glyph comparison is skipped when GLYPH was
            // absent, so a null glyph never matches.
            return vertexFormat == entityFormat || vertexFormat == terrainFormat || glyphFormat != null && vertexFormat == glyphFormat;
        }

        public static VertexFormat toVanillaFormat(VertexFormat vertexFormat) {
            // Anything that is not one of the three Iris formats comes back unchanged. This
            // includes every format when Iris or its formats are unavailable.
            if (!IrisCompat.isIrisLoaded() || !available || vertexFormat == null) return vertexFormat;
            if (vertexFormat == entityFormat) return class_290.field_1580;
            if (vertexFormat == terrainFormat) return class_290.field_1590;
            if (glyphFormat != null && vertexFormat == glyphFormat) return class_290.field_20888;
            return vertexFormat;
        }

    }
}
