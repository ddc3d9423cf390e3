/*
 * Implements an animations module that draws a low-health vignette, tints damage colors and
 * flattens item rendering, each gated on the module being enabled and on flags in its nested
 * config. A GUI-start listener registered in initialize drives the vignette on every event: it
 * derives a target opacity from the health value, eases currentIntensity toward it with a Tween,
 * and submits a full-framebuffer draw to the scene queue. Two key bindings flip config flags and
 * notify the refresh watcher. The color and item-transform methods are public hooks that hand back
 * their input unchanged, or false, when their feature is off.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.matrix.IWorldMatrixStack;

import java.awt.Color;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_1309;
import net.minecraft.class_310;

@Singleton
@ThemeBinding(primaryType = ModuleType.ANIMATIONS, secondaryType = @ModuleInfo2(translationKey = "wish.modulename.animations", iconUrl = "https://assets.client.example/assets/game/mods/animations.svg", description = "wish.moduledescription.animations", sides = Module.Category.PVP))
public class AnimationsModule extends ModBase<AnimationsModule.AnimationsConfig> {

    /**
     * Static, so the texture view and render state are built once and reused by every vignette
     * command that applyVignette submits.
     */
    private static final TextureView vignetteTexture = TextureView.fromTexture(Identifiers.wishId("textures/vignette.png"));
    private static final RenderState vignetteRenderState = new RenderState(DepthState.ALWAYS_READ_ONLY, BlendState.ALPHA_BLEND, ColorComponents.ALL, false);

    /**
     * Public static shared state; tintHurtColor copies hurtTarget into a local once per call and
     * returns the color untouched while it is null.
     */
    public static class_1309 hurtTarget;
    public static float hurtProgress = 0f;

    private final KeyBindHandler keyBindRegistry;
    private final ModuleRefreshWatcher moduleRefreshWatcher;
    private final PhaseSceneQueue sceneStorage;

    /**
     * Eases currentIntensity toward the target opacity; its toValue doubles as the last target
     * seen, and a null toValue forces a restart on the next call.
     */
    private final Tween hurtAnimator = new Tween();
    /**
     * Opacity last used for the vignette; 0 means nothing is drawn and also selects the longer
     * 1500 ms fade-in when a new nonzero target appears.
     */
    private float currentIntensity;

    @Inject
    AnimationsModule(KeyBindHandler keyBindRegistry, ModuleRefreshWatcher moduleRefreshWatcher, PhaseSceneQueue sceneStorage) {
        this.keyBindRegistry = keyBindRegistry;
        this.moduleRefreshWatcher = moduleRefreshWatcher;
        this.sceneStorage = sceneStorage;
    }

    @Override
    public void initialize() {
        // Runs on every GUI-start event; when the module or damageVignette is off it clears the
        // fade state, so re-enabling starts from zero instead of resuming a stale opacity.
        Events3.guiStart.register((Events3.Listener) context -> {
            if (this.isEnabled() && config.damageVignette) {
                applyVignette(context);
            } else {
                resetVignette();
            }
        });

        // The KeyCombo is passed as a supplier, so each call returns the config's current binding;
        // presses are ignored while the module is disabled, and each toggle notifies the refresh
        // watcher after flipping the flag.
        keyBindRegistry.register(() -> config.potionParticlesKeybind, () -> {
            if (!this.isEnabled())
                return;
            config.disableCameraPotionParticles = !config.disableCameraPotionParticles;
            moduleRefreshWatcher.onModsChanged();
        });

        keyBindRegistry.register(() -> config.armorHurtColorKeybind, () -> {
            if (!this.isEnabled())
                return;
            config.armorHurtColor = !config.armorHurtColor;
            moduleRefreshWatcher.onModsChanged();
        });
    }

    /**
     * Computes and draws the vignette for one event. It returns without drawing when there is
     * nothing to fade, when the tweened opacity is at or below 0, or when the context holds no
     * GuiContext.
     */
    private void applyVignette(ComponentHolder2 context) {
        class_310 minecraft = class_310.method_1551();

        // A null field_1724 or a true method_68878() clears the fade state and draws nothing.
        if (minecraft.field_1724 == null || minecraft.field_1724.method_68878()) {
            resetVignette();
            return;
        }

        float health = minecraft.field_1724.method_6032();
        // The setting is doubled, so the default 5 gives a threshold of 10 in the units of the
        // health value, and the declared range 0.5 to 10 gives 1 to 20.
        float startingHealth = (float) (config.startingHealth * 2);

        // Above the threshold with no vignette showing there is nothing to fade out, so the event
        // is skipped and the tween is left alone.
        if (health > startingHealth && currentIntensity <= 0) {
            return;
        }

        // Peak opacity is 0.15 + 0.35 × setting, so the declared range 0 to 2 gives 0.15 to 0.85
        // and the default 1 gives 0.5.
        float intensity = (float) (0.15 + 0.35 * config.intensity);

        // Opacity grows linearly from 0 at startingHealth up to the intensity as health drops
        final float clampedHealth = Math.max(intensity, Math.min(startingHealth, health));
        // With threshold 10 and peak 0.5, health 6 gives 0.5 × (6 − 10) / (0.5 − 10) ≈ 0.21, while
        // health at or below 0.5 is clamped to 0.5 and gives the full 0.5. Under the declared
        // ranges the threshold is at least 1 and the peak at most 0.85, so the denominator is
        // never zero.
        float brightness = intensity * (clampedHealth - startingHealth) / (intensity - startingHealth);

        // At or above the threshold the target is 0, so the vignette fades out instead of holding
        // its edge value.
        float target = health >= startingHealth ? 0 : brightness;
        // The tween restarts only when the target changes, and always from the opacity currently
        // shown, so a new health value retargets without a jump; the easing passed is the identity
        // lambda.
        if (hurtAnimator.toValue == null || hurtAnimator.toValue.floatValue() != target) {
            // Fading in from nothing takes 1500 ms; every other change, whether rising, falling or
            // fading out, takes 750 ms.
            long duration = target != 0 && currentIntensity == 0 ? 1500 : 750;
            hurtAnimator.reset(
                    System.currentTimeMillis(),
                    duration,
                    currentIntensity,
                    value -> value,
                    target
            );
        }

        // Once a fade-out reaches 0 nothing is drawn, and the early return near the top then keeps
        // skipping events while health stays above the threshold.
        currentIntensity = hurtAnimator.valueNow(0);
        if (currentIntensity <= 0) {
            return;
        }

        GuiContext gui = context.get(GuiContext.class);
        if (gui == null) {
            return;
        }

        // Submits one background command for the GUI_START phase that spans the whole framebuffer
        // from the origin, textured with the vignette and faded by currentIntensity.
        sceneStorage.submitScene(RenderPhase.GUI_START, new BackgroundRenderCommand(
                vignetteRenderState,
                gui.createTransform(),
                0,
                0,
                0,
                WindowInfo.getFramebufferWidth(),
                WindowInfo.getFramebufferHeight(),
                BoxStyle.BoxStyleBuilder.obtain().setBackground(vignetteTexture).setOpacity(currentIntensity).build()
        ));
    }

    /**
     * Clearing toValue makes the next applyVignette call restart the tween from 0, which, with
     * currentIntensity at 0, selects the 1500 ms fade-in.
     */
    private void resetVignette() {
        this.currentIntensity = 0;
        this.hurtAnimator.toValue = null;
    }

    /**
     * Applies the damage color only while armorHurtColor is on and hurtTarget is set with a
     * positive field_6235; otherwise the input comes back unchanged. The result still depends on
     * customDamageColor, which applyDamageColor checks.
     */
    public int tintHurtColor(int originalColor) {
        class_1309 context = hurtTarget;
        if (!this.isEnabled() || !config.armorHurtColor)
            return originalColor;
        if (context == null || context.field_6235 <= 0)
            return originalColor;

        return applyDamageColor(originalColor, true);
    }

    /**
     * Blends originalColor toward the configured damage color only when the module,
     * customDamageColor and isHurt are all true. The weight comes from the damage color's alpha,
     * the damage color is made opaque for the blend, and the original alpha is restored at the
     * end, so only RGB changes.
     */
    public int applyDamageColor(int originalColor, boolean isHurt) {
        if (!this.isEnabled() || !config.customDamageColor || !isHurt) {
            return originalColor;
        }

        ColorSetting animationsDamageColor = config.damageColor;
        Color damageColor;
        float alphaMix;

        // Chroma mode takes its color from Fonts.rainbowColor() and uses a fixed weight of 76/255,
        // about 0.30.
        if (animationsDamageColor.isChroma()) {
            damageColor = new Color(Fonts.rainbowColor());
            alphaMix = 76f / 255f;
        } else {
            // A custom color with alpha 255 gives weight 1.0 and alpha 0 gives weight 0, so the
            // color's alpha acts as blend strength, not transparency.
            damageColor = animationsDamageColor.getColor();
            alphaMix = damageColor.getAlpha() / 255f;
        }

        Color original = new Color(originalColor, true);
        // Opaque copy, so the damage color's alpha is spent only as the weight.
        Color flat = new Color(damageColor.getRed(), damageColor.getGreen(), damageColor.getBlue(), 255);

        Color result = ColorUtil.blendColors(original, flat, alphaMix);
        // Puts back the alpha of originalColor; an input at alpha 128 comes back at alpha 128
        // whatever the blend produced.
        return ColorUtil.withAlpha(result.getRGB(), ColorUtil.getAlpha(originalColor));
    }

    /**
     * Returns true only after changing matrixStack, so callers can tell whether the flat transform
     * was applied; NORMAL or a disabled module leaves the stack untouched and returns false.
     */
    public boolean applyFlatItemTransform(IWorldMatrixStack matrixStack, boolean isBlockItem) {
        if (!this.isEnabled() || this.getConfig().flatItems == AnimationsConfig.FlatItemsMode.NORMAL) {
            return false;
        }

        // SPRITE and MODEL both rotate by the camera rotation; only SPRITE then squashes the z
        // axis to 1% depth.
        matrixStack.rotate(MinecraftAccess.getCameraRotation(class_310.method_1551()));

        if (this.getConfig().flatItems == AnimationsConfig.FlatItemsMode.SPRITE) {
            matrixStack.scale(1, 1, 0.01f);
        }

        return true;
    }

    /**
     * Settings are grouped by Order value: each ModDescriptor field carries the lowest order of
     * its group and its settings follow, 21 to 23 for hurt animation, 51 to 52 damage color, 62 to
     * 64 vignette, 82 to 83 swing duration and 101 to 106 general.
     */
    public static class AnimationsConfig extends ModuleConfig {
        @Order(value = 20)
        public ModDescriptor hurtAnimationTitle = new ModDescriptor("wish.titles.hurtanimation");

        /**
         * The default "default" and the dependency value "custom" on hurtMultiplier match the
         * EnumOption keys of HurtAnimationMode.
         */
        @SettingInfo(key = "hurtAnimationMode", translationKey = "wish.commonterm.mode", defaultValue = "default", order = @Order(value = 21))
        public HurtAnimationMode hurtAnimationMode;

        @SettingInfo(key = "hurtMultiplier", translationKey = "wish.commonterm.multiplier", defaultValue = "1.0", order = @Order(value = 22), dependsOn = @Dependency(key = "hurtAnimationMode", value = "custom"))
        @Range(max = 2.5, step = 0.1)
        public double hurtMultiplier;

        @SettingInfo(key = "disableHitDirection", translationKey = "wish.modules.animations.disableHitDirection", defaultValue = "true", order = @Order(value = 23))
        public boolean disableHitDirection;

        @Order(value = 50)
        public ModDescriptor damageColorTitle = new ModDescriptor("wish.titles.damagecolor");

        @SettingInfo(key = "customDamageColor", translationKey = "wish.commonterm.custom", defaultValue = "false", order = @Order(value = 51))
        public boolean customDamageColor;

        @SettingInfo(key = "damageColor", translationKey = "wish.commonterm.color", dependsOn = @Dependency(key = "customDamageColor"), defaultValue = "false/160/0/0/76", order = @Order(value = 52))
        public ColorSetting damageColor;

        @Order(value = 61)
        public ModDescriptor damageVignetteTitle = new ModDescriptor("wish.titles.damagevignette");
        @SettingInfo(key = "damageVignette", translationKey = "wish.commonterm.enabled", defaultValue = "false", order = @Order(value = 62))
        public boolean damageVignette;

        @Range(min = 0.5, max = 10, step = 0.5)
        @SettingInfo(key = "startingHealth", translationKey = "wish.modules.animations.startingHealth", defaultValue = "5", order = @Order(value = 63))
        public double startingHealth;

        @Range(min = 0, max = 2, step = 0.01)
        @SettingInfo(key = "intensity", translationKey = "wish.commonterm.intensity", defaultValue = "1", order = @Order(value = 64))
        public double intensity;

        @Order(value = 80)
        public ModDescriptor swingDurationTitle = new ModDescriptor("wish.titles.swingduration");

        @SettingInfo(key = "modifySwingDuration", translationKey = "wish.modules.animations.modifySwingDuration", defaultValue = "false", order = @Order(value = 82))
        public boolean modifySwingDuration;

        @SettingInfo(key = "swingDurationMultiplier", translationKey = "wish.modules.animations.swingDurationMultiplier", dependsOn = @Dependency(key = "modifySwingDuration"), defaultValue = "1.0", order = @Order(value = 83))
        @Range(min = 0.05, max = 5)
        public double swingDurationMultiplier;


        @Order(value = 100)
        public ModDescriptor generalTitle = new ModDescriptor("wish.titles.general");

        /**
         * Flipped by the potionParticlesKeybind binding registered in initialize, as
         * armorHurtColor is by armorHurtColorKeybind.
         */
        @SettingInfo(key = "disableCameraPotionParticles", translationKey = "wish.modules.animations.disableCameraPotionParticles", defaultValue = "false", order = @Order(value = 101))
        public boolean disableCameraPotionParticles;

        @SettingInfo(key = "potionParticlesKeybind", translationKey = "wish.modules.animations.potionParticlesKeybind", defaultValue = "0", order = @Order(value = 102))
        public KeyCombo potionParticlesKeybind;

        @SettingInfo(key = "armorHurtColor", translationKey = "wish.modules.animations.armorHurtColor", defaultValue = "false", order = @Order(value = 103))
        public boolean armorHurtColor;

        @SettingInfo(key = "armorHurtColorKeybind", translationKey = "wish.modules.animations.armorHurtColorKeybind", defaultValue = "0", order = @Order(value = 104))
        public KeyCombo armorHurtColorKeybind;

        /**
         * The default key "normal" selects FlatItemsMode.NORMAL, under which
         * applyFlatItemTransform does nothing.
         */
        @SettingInfo(key = "flatItems", translationKey = "wish.modules.animations.flatItems", defaultValue = "normal", order = @Order(value = 105))
        public FlatItemsMode flatItems;

        @SettingInfo(key = "disableHealthFlashing", translationKey = "wish.modules.disableHealthFlashing", defaultValue = "false", order = @Order(value = 106))
        public boolean disableHealthFlashing;

        public enum HurtAnimationMode {
            @EnumOption(key = "off", translationKey = "wish.commonterm.off")
            OFF,
            @EnumOption(key = "default", translationKey = "wish.commonterm.default")
            DEFAULT,
            @EnumOption(key = "custom", translationKey = "wish.commonterm.custom")
            CUSTOM
        }

        public enum FlatItemsMode {
            @EnumOption(key = "normal", translationKey = "wish.commonterm.normal")
            NORMAL,
            @EnumOption(key = "sprite", translationKey = "wish.commonterm.sprite")
            SPRITE,
            @EnumOption(key = "model", translationKey = "wish.commonterm.model")
            MODEL
        }
    }
}
