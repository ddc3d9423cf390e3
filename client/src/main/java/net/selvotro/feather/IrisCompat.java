/*
 * Detects Iris once in a static block, records whether it is present and picks the package prefix
 * used for every reflective lookup of Iris classes. When Iris is present, initialize forces the
 * nested bridges' static setup. If an override is configured, it also points Iris at the
 * launcher's shader pack folder through reflection. IrisRenderState reads and toggles Iris render
 * flags through a mixin accessor and a reflected bypass field. IrisApiBridge calls two Iris API
 * methods reflectively, and IrisVertexFormatBridge loads Iris vertex formats and maps them to
 * vanilla ones. IrisRenderState methods and the format mappings return neutral values when Iris is
 * absent.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.class_290;

import org.apache.logging.log4j.Logger;

public class IrisCompat {

    static final Logger LOG = LoggerFactory2.createAllLevelLogger("IrisMod");

    public static final int VERTEX_SIZE_LARGE = 56;
    public static final int VERTEX_SIZE_MEDIUM = 48;
    public static final int VERTEX_SIZE_SMALL = 32;

    private static final boolean irisPresent;
    static final String irisPackagePrefix;

    static {
        // Stays false when Iris is absent, which selects the newer prefix.
        boolean olderThan17 = false;
        final Optional<ModInfo> iris = ModLoader.findModInfo("iris");
        irisPresent = iris.isPresent();
        if (irisPresent) {
            LOG.info("Iris detected");
            final FlexVersion irisVersion = new FlexVersion(iris.get().getVersion());
            FlexVersion newVersion = new FlexVersion("1.7.0");
            // An Iris version that FlexVersion orders before 1.7.0 selects the net.coderbot.
            // prefix. Version 1.7.0 and later select net.irisshaders.
            olderThan17 = irisVersion.compareTo(newVersion) < 0;
        } else {
            LOG.warn("Iris is not detected");
        }
        irisPackagePrefix = olderThan17 ? "net.coderbot." : "net.irisshaders.";
    }

    public static void initialize() {
        if (!irisPresent) {
            return;
        }
        // Touch the bridges so their static initialization runs early.
        IrisApiBridge.isRenderingShadowPass();
        IrisVertexFormatBridge.getTerrainFormat();
        redirectShaderpacksDirectory();
    }

    private static void redirectShaderpacksDirectory() {
        // Nothing is changed unless FeatherPaths reports a shader pack directory override.
        if (!FeatherPaths.hasShaderpacksDirOverride()) {
            return;
        }
        // Uses the normalized absolute form, so equal folders compare equal however they were
        // written. getShaderpacksPath normalizes Iris's path the same way.
        final Path expected = FeatherPaths.getShaderpacksDir().toAbsolutePath().normalize();
        try {
            final Class<?> iris = Class.forName(irisPackagePrefix + "iris.Iris");
            final Method getter = iris.getMethod("getShaderpacksDirectory");
            if (expected.equals(getShaderpacksPath(getter))) {
                // Iris already uses the expected folder.
                return;
            }
            // Otherwise set Iris's folder directly and clear its directory manager.
            final Field folder = iris.getDeclaredField("shaderpacksDirectory");
            folder.setAccessible(true);
            // The field is static, so null is passed as the target object.
            folder.set(null, expected);

            final Field manager = iris.getDeclaredField("shaderpacksDirectoryManager");
            manager.setAccessible(true);
            manager.set(null, null);

            // The getter is read again to confirm the field write took effect. If it still
            // differs, the mismatch is reported through Assertions.fail.
            final Path corrected = getShaderpacksPath(getter);
            if (expected.equals(corrected)) {
                LOG.warn("Pointed Iris at the launcher's shader pack folder directly; the mixin did not apply");
                return;
            }

            Assertions.fail("Iris uses shader pack folder {} instead of the launcher's", corrected);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            LOG.error("Could not make Iris use the launcher's shader pack folder", e);
            Assertions.fail("Iris shader pack folder could not be set to the launcher's {}", expected);
        }
    }

    private static Path getShaderpacksPath(final Method getter) throws ReflectiveOperationException {
        // Invoked with a null receiver, so getShaderpacksDirectory is called as a static method. A
        // non-Path result fails the cast and a null result fails on toAbsolutePath; both are
        // RuntimeExceptions the caller catches.
        return ((Path) getter.invoke(null)).toAbsolutePath().normalize();
    }

    public static boolean isIrisPresent() {
        return irisPresent;
    }

    public static String getIrisPackagePrefix() {
        return irisPackagePrefix;
    }

    public static class IrisRenderState {

        /**
         * Looked up when IrisRenderState is first initialized, with the prefix chosen above and a
         * false final flag. setBypass reads and writes it.
         */
        private static final BooleanFieldAccessor BYPASS_STATE = BooleanFieldAccessor.ofField(
            ReflectionClass.find(irisPackagePrefix + "iris.vertices.ImmediateState", "none", false),
            "bypass",
            "none",
            false
        );

        public static boolean isSkippingExtension() {
            if (!isIrisPresent()) {
                return false;
            }
            // The skip-extension flag is a ThreadLocal, so only the calling thread's value is
            // read.
            return net.selvotro.feather.mixin.client.ImmediateStateAccessor.feather$skipExtension().get();
        }

        public static void setExtendedVertexFormat(boolean value) {
            if (!isIrisPresent()) {
                return;
            }
            net.selvotro.feather.mixin.client.ImmediateStateAccessor.feather$renderWithExtendedVertexFormat(value);
        }

        public static boolean isExtendedVertexFormat() {
            if (!isIrisPresent()) {
                return false;
            }
            return net.selvotro.feather.mixin.client.ImmediateStateAccessor.feather$isRenderWithExtendedVertexFormat();
        }

        public static boolean isRenderingLevel() {
            if (!isIrisPresent()) {
                return false;
            }
            return net.selvotro.feather.mixin.client.ImmediateStateAccessor.feather$isRenderingLevel();
        }

        public static boolean setBypass(final boolean value) {
            if (!isIrisPresent()) {
                return false;
            }

            final boolean previous = BYPASS_STATE.getBooleanValue();
            BYPASS_STATE.setBooleanValue(value);
            return previous; // Return the previous state to allow for restoring it later
        }

        public static Runnable suppressIrisState() {
            if (!isIrisPresent()) {
                return () -> {
                };
            }
            // Each setter returns the prior value. It is captured here so the returned Runnable
            // can restore it.
            final boolean bypass = setBypass(true);
            final boolean skipExtension = setSkipExtension(true);
            final boolean extendedFormat = isExtendedVertexFormat();
            setExtendedVertexFormat(false);
            // Restores in the reverse order of the changes above; for example, a bypass that was
            // false before the call is set back to false. The skip flag is thread-local, so
            // running this on another thread restores that thread's value instead.
            return () -> {
                setExtendedVertexFormat(extendedFormat);
                setSkipExtension(skipExtension);
                setBypass(bypass);
            };
        }

        public static boolean setSkipExtension(final boolean value) {
            if (!IrisCompat.isIrisPresent()) {
                return false;
            }
            final java.lang.ThreadLocal<Boolean> skip = net.selvotro.feather.mixin.client.ImmediateStateAccessor.feather$skipExtension();
            final boolean previous = skip.get();
            skip.set(value);
            return previous;
        }
    }

    public static class IrisApiBridge {

        /**
         * Passes isIrisPresent() as the final flag, the same flag given to IrisApiFlags and its
         * two ReflectionMethods.
         */
        private static final ReflectionClass apiImplClass = ReflectionClass.find(
            irisPackagePrefix + "iris.apiimpl.IrisApiV0Impl",
            "none",
            isIrisPresent()
        );

        /**
         * Reads the INSTANCE field of the implementation class with a null owner object. The
         * constructor then binds the two flag methods to what get() returns.
         */
        private static final IrisApiFlags apiFlags = new IrisApiFlags(
            null,
            apiImplClass.getJavaClass(),
            "INSTANCE",
            "none",
            isIrisPresent()
        );

        public static boolean isShaderPackInUse() {
            // Both queries are reflective calls on the Iris API object. Unlike IrisRenderState,
            // they make no isIrisPresent check.
            return apiFlags.shaderPackInUseFlag.invokeForBoolean();
        }

        public static boolean isRenderingShadowPass() {
            return apiFlags.renderingShadowPassFlag.invokeForBoolean();
        }

        public static class IrisApiFlags extends FieldAccessor {

            public final ReflectionMethod shaderPackInUseFlag;
            public final ReflectionMethod renderingShadowPassFlag;

            public IrisApiFlags(
                Object object,
                Class<?> targetClass,
                String fieldName,
                String obfuscatedName,
                boolean crashIfMissing
            ) {
                super(object, targetClass, fieldName, obfuscatedName, crashIfMissing);

                // Uses get() from the FieldAccessor state set up by the super call, so both
                // methods are bound to that same object.
                shaderPackInUseFlag = new ReflectionMethod(
                    get(),
                    targetClass,
                    "isShaderPackInUse",
                    "none",
                    isIrisPresent()
                );
                renderingShadowPassFlag = new ReflectionMethod(
                    get(),
                    targetClass,
                    "isRenderingShadowPass",
                    "none",
                    isIrisPresent()
                );
            }
        }
    }

    public static class IrisVertexFormatBridge {

        private static final FeatherAssert VERTEX_FORMAT_LOG = Assertions.forName("IrisVertexFormats");

        private static VertexFormat entityFormat;
        private static VertexFormat terrainFormat;
        private static VertexFormat glyphFormat;

        private static final boolean loaded;

        static {
            // loaded becomes true only if both ENTITY and TERRAIN are read as non-null. GLYPH is
            // optional.
            boolean formatsLoaded = false;
            try {
                // Passing initialize=false keeps forName from running the class's static setup.
                // The reflective static field reads below trigger it instead.
                final Class<?> irisVertexFormatsClass = Class.forName(
                    irisPackagePrefix + "iris.vertices.IrisVertexFormats",
                    false,
                    IrisCompat.class.getClassLoader()
                );

                final Field entityField = irisVertexFormatsClass.getField("ENTITY");
                final Field terrainField = irisVertexFormatsClass.getField("TERRAIN");

                entityFormat = (VertexFormat) entityField.get(null);
                terrainFormat = (VertexFormat) terrainField.get(null);
                formatsLoaded = entityFormat != null && terrainFormat != null;

                try {
                    // A missing GLYPH field leaves glyphFormat null and does not affect loaded.
                    final Field glyphField = irisVertexFormatsClass.getDeclaredField("GLYPH");
                    glyphFormat = (VertexFormat) glyphField.get(null);
                } catch (final NoSuchFieldException ignored) {
                }
            } catch (final Throwable ignored) {
                LOG.warn("IrisVertexFormats is not detected.");
            }
            loaded = formatsLoaded;
        }

        public static boolean isLoaded() {
            return loaded;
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

        public static boolean isIrisFormat(VertexFormat format) {
            if (!isIrisPresent() || !loaded || format == null) {
                return false;
            }
            // Compares by identity against the loaded Iris format instances, not by structural
            // equality.
            return format == entityFormat || format == terrainFormat || (glyphFormat != null && format == glyphFormat);
        }

        /**
         * Returns the input unchanged when Iris or its formats are unavailable, when it is null,
         * or when it is not one of the three Iris formats. Otherwise the matching class_290 field
         * is returned.
         */
        public static VertexFormat toVanillaFormat(VertexFormat format) {
            if (!isIrisPresent() || !loaded || format == null) {
                return format;
            }
            if (format == entityFormat) {
                return class_290.field_1580;
            }
            if (format == terrainFormat) {
                return class_290.field_1590;
            }
            if (glyphFormat != null && format == glyphFormat) {
                return class_290.field_20888;
            }
            return format;
        }
    }
}
