/*
 * Detects the optifabric mod once at class load and groups reflective handles into OptiFine's
 * Config, CustomColors and Shaders classes into nested holders. Each holder builds its handles in
 * static fields and passes the detection flag to every lookup. Calling initHooks forces all three
 * holders to initialise early, and areShadersLoaded reads the shader-pack flag through the Shaders
 * holder.
 */
package net.selvotro.feather;

import net.fabricmc.loader.api.FabricLoader;

public class OptifineCompat {
    /**
     * This is set during class initialisation before the static block below logs it, because
     * static initialisers run in textual order.
     */
    static final boolean OPTIFINE_LOADED =
            FabricLoader.getInstance().isModLoaded("optifabric");

    public static final int SHADOW_MAP_SIZE_A = 44;
    public static final int SHADOW_MAP_SIZE_B = 32;
    public static final int SHADOW_MAP_SIZE_C = 72;

    static {
        FeatherLog.FeatherLogger.info("Optifine", OPTIFINE_LOADED ? "Optifine is detected" : "Optifine is not detected");
    }

    /**
     * Touching one member of each nested holder makes that holder's static initialiser run, so all
     * of its lookups happen here rather than on first use.
     */
    public static void initHooks() {
        // Simply trigger initialization of hooks
        ShadersHooks.isShadowPassMethod.getBooleanValue();
        OptifineConfigHooks.isCustomColorsMethod.isAvailable();
        CustomColorsHooks.getExpBarTextColorMethod.isAvailable();
    }

    public static boolean isOptifinePresent() {
        return OPTIFINE_LOADED;
    }

    /**
     * Reads the shaderPackLoaded field through the Shaders holder, which also initialises that
     * holder if initHooks has not run yet.
     */
    public static boolean areShadersLoaded() {
        return ShadersHooks.shaderPackLoadedMethod.getBooleanValue();
    }

    public static class OptifineConfigHooks {
        private static final String CONFIG_CLASS_NAME = "net.optifine.Config";

        private static final ReflectClass configClass =
                ReflectClass.forClass(CONFIG_CLASS_NAME, "none", OPTIFINE_LOADED);
        public static final ReflectedMethod isCustomColorsMethod =
                ReflectedMethod.create(
                        configClass, "isCustomColors", "none", OPTIFINE_LOADED);
    }

    public static class CustomColorsHooks {
        private static final ReflectClass customColorsClass =
                ReflectClass.forClass(
                        "net.optifine.CustomColors", "none", OPTIFINE_LOADED);

        /**
         * Looked up with a single int parameter type, while the other methods in this class are
         * looked up with no parameter types.
         */
        public static final ReflectedMethod getExpBarTextColorMethod =
                ReflectedMethod.create(
                        customColorsClass,
                        "getExpBarTextColor",
                        "none",
                        OPTIFINE_LOADED,
                        int.class);
    }

    public static class ShadersHooks {
        private static final ReflectClass shadersClass =
                ReflectClass.forClass(
                        "net.optifine.shaders.Shaders", "none", OPTIFINE_LOADED);

        public static final BooleanFieldAccessor isRenderingWorldMethod =
                new BooleanFieldAccessor(null,
                        shadersClass.getType(), "isRenderingWorld", "none", OPTIFINE_LOADED);
        public static final BooleanFieldAccessor isShadowPassMethod =
                new BooleanFieldAccessor(null,
                        shadersClass.getType(), "isShadowPass", "none", OPTIFINE_LOADED);
        public static final BooleanFieldAccessor shaderPackLoadedMethod =
                new BooleanFieldAccessor(null,
                        shadersClass.getType(), "shaderPackLoaded", "none", OPTIFINE_LOADED);

        public static final ReflectedMethod pushProgramMethod =
                ReflectedMethod.create(
                        shadersClass, "pushProgram", "none", OPTIFINE_LOADED);
        public static final ReflectedMethod popProgramMethod =
                ReflectedMethod.create(
                        shadersClass, "popProgram", "none", OPTIFINE_LOADED);
    }

    /**
     * A global mutable switch that starts out false.
     */
    public static class OptifineState {
        public static boolean enabled = false;
    }
}
