/*
 * Detects OptiFine by checking whether the optifabric mod is loaded, and logs the result once
 * during class initialization. Nested holder classes resolve OptiFine classes, fields and methods
 * by reflection. Each lookup receives the loaded flag. Java initializes a nested class only when
 * first used, so each holder's lookups run on its first access. isShaderPackLoaded reads through
 * one such hook. The tab constants are plain sizes.
 */
package net.selvotro.feather;

import net.fabricmc.loader.api.FabricLoader;

import org.apache.logging.log4j.Logger;

public class OptiFineCompat {

    private static final Logger logger = DevLog.getLogger("OptiFineMod");

    /**
     * Every hook lookup below depends on this value, which is fixed once the class loads.
     */
    static final boolean optifineLoaded = FabricLoader.getInstance().isModLoaded("optifabric");

    static {
        logger.info(optifineLoaded ? "Optifine is detected" : "Optifine is not detected");
    }

    public static final int OPTIFINE_TAB_WIDTH = 44;
    public static final int OPTIFINE_TAB_HEIGHT = 32;
    public static final int OPTIFINE_TAB_OFFSET = 72;

    public static class OptiFineShaderHooks {
        private static final ReflectionClass shadersClass = ReflectionClass.find("net.optifine.shaders.Shaders", "none", optifineLoaded);

        public static final BooleanFieldAccessor isRenderingWorldHook = BooleanFieldAccessor.ofField(shadersClass, "isRenderingWorld", "none", optifineLoaded);
        public static final BooleanFieldAccessor isShadowPassHook = BooleanFieldAccessor.ofField(shadersClass, "isShadowPass", "none", optifineLoaded);
        public static final BooleanFieldAccessor shaderPackLoadedHook = BooleanFieldAccessor.ofField(shadersClass, "shaderPackLoaded", "none", optifineLoaded);
        public static final ReflectionMethod pushProgramHook = ReflectionMethod.of(shadersClass, "pushProgram", "none", optifineLoaded);
        public static final ReflectionMethod popProgramHook = ReflectionMethod.of(shadersClass, "popProgram", "none", optifineLoaded);
    }

    public static class OptiFineColorHooks {
        private static final ReflectionClass customColorsClass = ReflectionClass.find("net.optifine.CustomColors", "none", optifineLoaded);

        public static final ReflectionMethod expBarTextColorHook = ReflectionMethod.of(customColorsClass, "getExpBarTextColor", "none", optifineLoaded, int.class);
    }

    public static class OptiFineConfigHooks {
        private static final String CONFIG_CLASS_NAME = "net.optifine.Config";
        private static final ReflectionClass configClass = ReflectionClass.find(CONFIG_CLASS_NAME, "none", optifineLoaded);

        public static final ReflectionMethod isCustomColorsHook = ReflectionMethod.of(configClass, "isCustomColors", "none", optifineLoaded);
    }

    public static class OptiFineState {
        /**
         * A public mutable flag that starts false; nothing in this class reads or writes it.
         */
        public static boolean active = false;
    }

    public static void clearOptifineHooks() {
        // Touching one member of each holder forces the shader, config and color holders to
        // initialize, so their reflective lookups run now instead of on first real use. The
        // returned values are ignored.
        OptiFineShaderHooks.isShadowPassHook.getBooleanValue();

        OptiFineConfigHooks.isCustomColorsHook.isPresent();
        OptiFineColorHooks.expBarTextColorHook.isPresent();
    }

    public static boolean isOptifineLoaded() {
        return optifineLoaded;
    }

    public static boolean isShaderPackLoaded() {
        // The answer comes from OptiFine's shaderPackLoaded field through the reflective hook
        // rather than from anything stored here.
        return OptiFineShaderHooks.shaderPackLoadedHook.getBooleanValue();
    }
}
