/*
 * Feeds a collection of status effects to one of two HUD elements, chosen by the displayStyle
 * setting. After each player tick (the START phase is skipped), the listener passes the player's
 * method_6026 effects, or a fixed preview list while previewing is set. renderLayer sets
 * previewing whenever the layer is MOD_LAYOUT and then pushes the preview list itself before the
 * superclass renders. getEnabledElements exposes only the element that matches the current style.
 * renderCount counts every update pushed to either element.
 */
package net.selvotro.feather;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Renders a HUD of all active status effects.
 *
 * <p>Supports both the vanilla and the custom display style.
 */
@Singleton
@ThemeBinding(
    primaryType = ModuleType.POTION_EFFECTS,
    secondaryType = @ModuleInfo2(
        translationKey = "wish.modulename.potioneffects",
        iconUrl = "https://assets.client.example/assets/game/mods/potioneffects.svg",
        description = "wish.moduledescription.potioneffects",
        sides = {Module.Category.PVP, Module.Category.HUD}
    )
)
@HudModule(hudElements = {
    @ModuleInfo3(moduleClass = StatusEffectWidget.class),
    @ModuleInfo3(moduleClass = EffectsHudElement.class)
})
public class PotionEffectsModule extends HudModule2<PotionEffectsModule.PotionEffectsSettings> {

    // Sample effects built once during class initialization. If a registry id is missing,
    // createEffect throws here and the class fails to initialize with ExceptionInInitializerError.
    private static final List<class_1293> previewEffects = Lists.newArrayList(
            PotionEffectsModule.createEffect(1, 1000, 1),
            PotionEffectsModule.createEffect(2, 2456, 7),
            PotionEffectsModule.createEffect(3, 8456, 12),
            PotionEffectsModule.createEffect(4, 12456, 6),
            PotionEffectsModule.createEffect(5, 45456, 17)
    );

    private final StatusEffectWidget featherRenderer;
    private final EffectsHudElement vanillaRenderer;

    // Written by renderLayer and read by the tick listener; it keeps the value the last
    // renderLayer call gave it.
    private boolean previewing;
    // Incremented on every renderEffects call, whether it comes from a tick or from layout
    // rendering; read through the package-private getter.
    private long renderCount;

    @Inject
    PotionEffectsModule() {
        // The casts require elements to hold a StatusEffectWidget at index 0 and an
        // EffectsHudElement at index 1; any other arrangement fails construction with
        // ClassCastException.
        this.featherRenderer = (StatusEffectWidget) this.elements.get(0);
        this.vanillaRenderer = (EffectsHudElement) this.elements.get(1);
    }

    @Override
    public void initialize() {
        TickEvents.PLAYER_TICK_LISTENERS.add((phase, player) -> {
            // Skipping the START phase means the listener does its work once per player tick.
            if (!this.isEnabled3() || phase == TickEvents.Phase.START) return;
            Collection<class_1293> effects =
                this.previewing ? previewEffects : player.method_6026();
            this.renderEffects(effects);
        });
    }

    private void renderEffects(Collection<class_1293> effects) {
        ++this.renderCount;

        // Only the element for the current style receives the new effects; the other keeps
        // whatever it last received.
        switch (this.config.displayStyle) {
            case VANILLA:
                this.vanillaRenderer.updateEffects(effects);
                break;
            case FEATHER:
                this.featherRenderer.updateEffects(effects);
                break;
            default:
                // Reached only for a style other than VANILLA or FEATHER.
                Assertions.unreachable();
        }
    }

    @Override
    public void renderLayer(OverlayType layer) {
        // Any layer other than MOD_LAYOUT clears previewing, which returns the next tick to live
        // effects.
        this.previewing = layer == OverlayType.MOD_LAYOUT;

        // The update comes before super.renderLayer, so whatever the superclass renders in this
        // call already has the preview list.
        if (this.previewing) this.renderEffects(previewEffects);
        super.renderLayer(layer);
    }

    long getRenderCount() {
        return this.renderCount;
    }

    @Override
    public Iterable<AbstractLayoutElement> getEnabledElements() {
        // Mirrors renderEffects: the element returned is the one that receives the updates.
        switch (this.config.displayStyle) {
            case VANILLA:
                return List.of(this.vanillaRenderer);
            case FEATHER:
                return List.of(this.featherRenderer);
            default:
                Assertions.unreachable();
                // An empty list, returned if unreachable does not throw.
                return List.of();
        }
    }

    /**
     * Gets the effect's registry id.
     *
     * @param effect - The effect.
     * @return Effect's registry id.
     */
    public static int getEffectRegistryId(class_1293 effect) {
        // Resolves the effect's method_5579().comp_349() against the registry
        // class_7923.field_41174.
        return class_7923.field_41174.method_10206(effect.method_5579().comp_349());
    }

    /**
     * Gets the effect's identifier.
     *
     * @param effect - The effect.
     * @return Effect's identifier.
     */
    public static class_2960 getEffectIdentifier(class_1293 effect) {
        return class_7923.field_41174.method_10221(effect.method_5579().comp_349());
    }

    /**
     * Gets the effect's name.
     *
     * @param effect - The effect.
     * @return Effect's name.
     */
    public static String getEffectName(class_1293 effect) {
        String name = effect.method_5579().comp_349().method_5567();
        // Passes the method_5567 string through TextUtils.translate rather than returning it raw.
        return TextUtils.translate(name);
    }

    /**
     * Gets the effect's duration.
     *
     * @param effect - The effect.
     * @return Effect's duration.
     */
    public static int getEffectDuration(class_1293 effect) {
        return effect.method_5584();
    }

    /**
     * Checks if the effect is ambient.
     *
     * @param effect - The effect.
     * @return {@code true} if the effect is ambient, {@code false} otherwise.
     */
    public static boolean isEffectAmbient(class_1293 effect) {
        return effect.method_48559();
    }

    private static class_1293 createEffect(int id, int duration, int amplifier) {
        // method_40265 looks the type up by raw id. orElse(null) together with requireNonNull
        // turns a missing id into a NullPointerException instead of an effect with no type.
        return new class_1293(
                Objects.requireNonNull(
                        class_7923.field_41174
                                .method_40265(id)
                                .orElse(null)
                ),
                duration,
                amplifier
        );
    }

    @Override
    public void onClose() {
        // Only the FEATHER-style widget is initialized again on close; the vanilla element is left
        // as it is.
        featherRenderer.initialize();
    }

    // Settings read by the module; displayStyle drives both renderEffects and getEnabledElements.
    // The order values group fields under the title markers: the 100s are general, the 200s
    // colour, the 300s show, 400 holds the HUD positions and 500 the text shadow.
    public static class PotionEffectsSettings extends ModuleConfig {
        @FieldMarker3(priority = 100)
        public ModDescriptor generalTitle = new ModDescriptor("wish.titles.general");

        /**
         * Defaults to "feather". renderEffects and getEnabledElements handle only the VANILLA and
         * FEATHER values.
         */
        @SettingInfo(key = "displayStyle", translationKey = "wish.commonterm.displayStyle", defaultValue = "feather", order = @Order(value = 101))
        public CommonTermSource displayStyle;

        @SettingInfo(key = "displayMode", translationKey = "wish.commonterm.displaymode", defaultValue = "vertical", order = @Order(value = 102))
        public DisplayMode displayMode;

        @SettingInfo(key = "textAlignment", translationKey = "wish.commonterm.textalignment", defaultValue = "right", order = @Order(value = 102), dependsOn = @Dependency(key = "displayStyle", value = "feather"))
        public TextAlignment textAlignment;

        @SettingInfo(key = "durationShorthand", translationKey = "wish.modules.potioneffects.durationShorthand", defaultValue = "false", order = @Order(value = 103), dependsOn = @Dependency(key = "displayStyle", value = "feather"))
        public boolean durationShorthand;

        @SettingInfo(key = "durationBlinkSeconds", translationKey = "wish.modules.potioneffects.durationBlinkSeconds", defaultValue = "10", order = @Order(value = 104))
        @Range(min = 1, max = 60)
        public int durationBlinkSeconds;

        @SettingInfo(key = "effectLossSound", translationKey = "wish.modules.potioneffects.effectLossSound", defaultValue = "false", order = @Order(value = 105))
        public boolean effectLossSound;

        /**
         * Has a minimum of 1 and no maximum; depends on effectLossSound.
         */
        @SettingInfo(key = "effectLossSoundVolume", translationKey = "wish.modules.potioneffects.effectLossSoundVolume", defaultValue = "50", dependsOn = @Dependency(key = "effectLossSound"), order = @Order(value = 106))
        @Range(min = 1)
        public int effectLossSoundVolume;

        @FieldMarker3(priority = 200)
        public ModDescriptor colorTitle = new ModDescriptor("wish.titles.color");

        @SettingInfo(key = "durationColor", translationKey = "wish.modules.potioneffects.durationColor", defaultValue = "false/255/255/255", order = @Order(value = 201))
        public ColorSetting durationColor;

        @SettingInfo(key = "useCustomEffectNameColor", translationKey = "wish.commonterm.dynamiccolor", defaultValue = "true", order = @Order(value = 202))
        public boolean useCustomEffectNameColor;

        @SettingInfo(key = "effectNameColor", translationKey = "wish.modules.potioneffects.effectNameColor", defaultValue = "false/255/255/255", order = @Order(value = 203), dependsOn = @Dependency(key = "useCustomEffectNameColor"))
        public ColorSetting effectNameColor;

        @FieldMarker3(priority = 300)
        public ModDescriptor showTitle = new ModDescriptor("wish.titles.show");

        @SettingInfo(key = "enableEffectName", translationKey = "wish.modules.potioneffects.enableEffectName", defaultValue = "true", order = @Order(value = 301), dependsOn = @Dependency(key = "displayStyle", value = "feather"))
        public boolean enableEffectName;

        @SettingInfo(key = "showAmplifier", translationKey = "wish.modules.potioneffects.showAmplifier", defaultValue = "true", order = @Order(value = 302))
        public boolean showAmplifier;

        @SettingInfo(key = "enableIconBlink", translationKey = "wish.modules.potioneffects.enableIconBlink", defaultValue = "true", order = @Order(value = 303))
        public boolean enableIconBlink;

        @SettingInfo(key = "hideInventoryStatus", translationKey = "wish.modules.potioneffects.hideInventoryStatus", defaultValue = "true", order = @Order(value = 304))
        public boolean hideInventoryStatus;

        @SettingInfo(key = "hideVanillaEffects", translationKey = "wish.modules.potioneffects.hideVanillaEffects", defaultValue = "true", order = @Order(value = 305), dependsOn = @Dependency(key = "displayStyle", value = "feather"))
        public boolean hideVanillaEffects;

        /**
         * featherHud and vanillaHud share order 400 and depend on different displayStyle values,
         * "feather" and "vanilla".
         */
        @ConfigOption(order = @Order(value = 400), dependsOn = @Dependency(key = "displayStyle", value = "feather"))
        @HudPosition(anchor = Anchor.CENTER_LEFT, offset = 17.5, title = "wish.modules.potioneffects.hud")
        public BackgroundConfig featherHud;

        @ConfigOption(
                mode = "vanilla",
                order = @Order(value = 400),
                dependsOn = @Dependency(key = "displayStyle", value = "vanilla")
        )
        @HudPosition(anchor = Anchor.TOP_RIGHT, offset = 20.0, title = "wish.modules.potioneffects.hud")
        public AnchoredPosition vanillaHud;

        @SettingInfo(key = "textShadow", translationKey = "wish.commonterm.textshadow", defaultValue = "false", order = @Order(value = 500))
        public boolean textShadow;

        /**
         * The defaultValue "vertical" of displayMode matches the key of VERTICAL.
         */
        public enum DisplayMode {
            @EnumOption(key = "horizontal", translationKey = "wish.commonterm.horizontal")
            HORIZONTAL,
            @EnumOption(key = "vertical", translationKey = "wish.commonterm.vertical")
            VERTICAL,
        }

        /**
         * The default "right" of textAlignment matches the key of RIGHT.
         */
        public enum TextAlignment {
            @EnumOption(key = "bottom", translationKey = "wish.commonterm.bottom")
            BOTTOM,
            @EnumOption(key = "left", translationKey = "wish.commonterm.left")
            LEFT,
            @EnumOption(key = "right", translationKey = "wish.commonterm.right")
            RIGHT,
            @EnumOption(key = "top", translationKey = "wish.commonterm.top")
            TOP,
            @EnumOption(key = "embed", translationKey = "wish.commonterm.embed")
            EMBED,
        }
    }
}
