/*
 * Detects the OptiFine port once, when the class loads, and exposes reflective hooks into
 * OptiFine's Config, CustomColors and Shaders classes. Each hook group is a nested class whose
 * lookups are given the detection flag along with the class and member names.
 */
package net.selvotro.feather;

import net.fabricmc.loader.api.FabricLoader;

import org.apache.logging.log4j.Logger;

public class OptiFineMod {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("OptiFineMod");

    static final boolean optifineDetected;
    public static final int DEFAULT_WIDTH = 44;
    public static final int DEFAULT_HEIGHT = 32;
    public static final int DEFAULT_SPACING = 72;

    static {
        // Asks the Fabric loader for the mod id "optifabric"; the result is fixed for the life of
        // the class.
        boolean installed = FabricLoader.getInstance().isModLoaded("optifabric");

        optifineDetected = installed;

        LOGGER.info(optifineDetected ? "Optifine is detected" : "Optifine is not detected");
    }

    // Trigger load reflection method
    public static void initialize() {
        ShadersHooks.isShadowPass.reset();
        ConfigHooks.isCustomColors.isPresent();
        CustomColorsHooks.expBarTextColor.isPresent();
    }

    public static boolean isOptifineDetected() {
        return optifineDetected;
    }

    public static boolean hasShaderPack() {
        return ShadersHooks.shaderPackLoaded.getBooleanValue();
    }

    public static class ConfigHooks {
        private static final String CONFIG_CLASS = "net.optifine.Config";

        private static final ReflectionClass configReflection = ReflectionClass.find(CONFIG_CLASS, "none", optifineDetected);

        public static final ReflectionMethod isCustomColors = ReflectionMethod.of(configReflection, "isCustomColors", "none", optifineDetected);
    }

    public static class CustomColorsHooks {
        private static final ReflectionClass customColorsClass = ReflectionClass.find("net.optifine.CustomColors", "none", optifineDetected);

        /**
         * getExpBarTextColor is looked up with an int parameter type, while the other methods here
         * are looked up with no parameter types.
         */
        public static final ReflectionMethod expBarTextColor = ReflectionMethod.of(customColorsClass, "getExpBarTextColor", "none", optifineDetected, int.class);
    }

    public static class ShadersHooks {
        private static final ReflectionClass shadersClass = ReflectionClass.find("net.optifine.shaders.Shaders", "none", optifineDetected);

        public static final BooleanFieldAccessor isRenderingWorld = BooleanFieldAccessor.ofField(shadersClass, "isRenderingWorld", "none", optifineDetected);
        public static final BooleanFieldAccessor isShadowPass = BooleanFieldAccessor.ofField(shadersClass, "isShadowPass", "none", optifineDetected);
        public static final BooleanFieldAccessor shaderPackLoaded = BooleanFieldAccessor.ofField(shadersClass, "shaderPackLoaded", "none", optifineDetected);

        public static final ReflectionMethod pushProgram = ReflectionMethod.of(shadersClass, "pushProgram", "none", optifineDetected);
        public static final ReflectionMethod popProgram = ReflectionMethod.of(shadersClass, "popProgram", "none", optifineDetected);
    }

    public static class OptifineState {
        public static boolean active = false;
    }
}
