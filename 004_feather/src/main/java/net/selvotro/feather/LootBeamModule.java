/*
 * Registers the loot beam feature as a toggleable, injectable singleton whose settings class
 * describes every option the user can change. The constructor builds a beam renderer from the
 * injected layout manager and render queue. `update2` then gives that renderer two suppliers that
 * read the module's live `context` and loaded state each time they are called. Because the
 * renderer reads through those suppliers, a settings edit or a toggle reaches it on the next frame
 * without any re-wiring. The nested enums list the string keys that the `showMode` and `beamType`
 * settings are stored under.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;

@Singleton
@ThemeBinding(
        primaryType = ModuleType.LOOT_BEAMS,
        secondaryType = @ModuleInfo2(
                translationKey = "feather.modulename.lootbeams",
                iconUrl = "https://assets.example/game/mods/lootbeams.svg",
                description = "feather.moduledescription.lootbeams",
                keywords = {}
        )
)
public class LootBeamModule extends ToggleableModule<LootBeamModule.LootBeamSettings> {

    // Owned by the module and created in the constructor, so it already exists when `update2`
    // hands it its suppliers.
    private final LootBeamRenderer beamRenderer;

    @Inject
    public LootBeamModule(LayoutManager shaderLayoutManager, DeferredRenderQueue renderQueue) {
        // Only the two injected collaborators are forwarded here; the renderer gets no settings or
        // enabled state until `update2` runs.
        this.beamRenderer = new LootBeamRenderer(shaderLayoutManager, renderQueue);
    }

    @Override
    public void update2() {
        // The lambda reads the `context` field at each call instead of capturing its current
        // value, so settings that are replaced or edited later are still seen.
        this.beamRenderer.setSettingsSupplier(() -> context);
        // A method reference, re-evaluated on each query, so disabling the module stops the
        // renderer without unregistering anything.
        this.beamRenderer.setEnabledSupplier(this::isLoaded);
    }

    // `Order` values set the display sequence, and each `ModDescriptor` title heads the settings
    // that follow it; the numbers skip 4, 8 and 9, which does not affect sorting.
    public static class LootBeamSettings extends ModuleConfig {
        @Order(value = 0)
        public ModDescriptor generalTitle = new ModDescriptor("feather.titles.general");
        /**
         * The default string matches the `EnumOption` key of `ShowMode.ALL`, so values are stored
         * by key rather than by constant name.
         */
        @SettingInfo(key = "showMode", translationKey = "feather.modules.lootbeams.showMode", defaultValue = "all", order = @Order(value = 1))
        public ShowMode showMode;
        @SettingInfo(key = "beamType", translationKey = "feather.modules.lootbeams.beamType", defaultValue = "default", order = @Order(value = 2))
        public BeamType beamType;
        /**
         * Persisted under the key `nametagsCrouch`, which differs from the field name
         * `showNametags`.
         */
        @SettingInfo(key = "nametagsCrouch", translationKey = "feather.modules.lootbeams.nametagsCrouch", defaultValue = "true", order = @Order(value = 3))
        public boolean showNametags;
        @Order(value = 5)
        public ModDescriptor colorTitle = new ModDescriptor("feather.titles.color");
        /**
         * The only boolean here without a `defaultValue`.
         */
        @SettingInfo(key = "nameColor", translationKey = "feather.modules.lootbeams.nameColor", order = @Order(value = 6))
        public boolean nameColor;
        @SettingInfo(key = "rarityColor", translationKey = "feather.modules.lootbeams.rarityColor", defaultValue = "true", order = @Order(value = 7))
        public boolean useRarityColor;
        @Order(value = 10)
        public ModDescriptor beamSettingsTitle = new ModDescriptor("feather.titles.beamsettings");
        /**
         * Limited to 0.2–1.0 and defaulting to 0.25; it sets how wide the beam is.
         */
        @SettingInfo(key = "beamRadius", translationKey = "feather.modules.lootbeams.beamRadius", defaultValue = "0.25", order = @Order(value = 11))
        @Range(min = 0.2, max = 1.0)
        public double beamRadius;
        /**
         * Steps of 0.25 between 1 and 64 blocks.
         */
        @SettingInfo(key = "beamHeight", translationKey = "feather.modules.lootbeams.beamHeight", defaultValue = "1.5", order = @Order(value = 12))
        @Range(min = 1.0, max = 64.0, step = 0.25)
        public double beamHeight;
        @SettingInfo(key = "beamYOffset", translationKey = "feather.modules.lootbeams.beamYOffset", defaultValue = "0", order = @Order(value = 13))
        @Range(min = -64.0, max = 64.0, step = 0.25)
        public double beamYOffset;
        @SettingInfo(key = "beamAlpha", translationKey = "feather.modules.lootbeams.beamAlpha", defaultValue = "0.5", order = @Order(value = 14))
        @Range(min = 0.1, max = 1.0)
        public double beamAlpha;
        @SettingInfo(key = "renderDistance", translationKey = "feather.modules.lootbeams.renderDistance", defaultValue = "24", order = @Order(value = 15))
        @Range(min = 4, max = 64)
        public int renderDistance;
        @SettingInfo(key = "beamFade", translationKey = "feather.modules.lootbeams.beamFade", defaultValue = "true", order = @Order(value = 16))
        public boolean beamFade;
        /**
         * Has a lower bound of 0.05 only, with no maximum.
         */
        @SettingInfo(key = "fadeDistance", translationKey = "feather.modules.lootbeams.fadeDistance", defaultValue = "2", order = @Order(value = 17))
        @Range(min = 0.05)
        public double fadeDistance;

        /**
         * Keys `all`, `rare` and `equipment` are the stored values of `showMode`.
         */
        public enum ShowMode {
            @EnumOption(key = "all", translationKey = "feather.lootbeams.showMode.all") ALL,
            @EnumOption(key = "rare", translationKey = "feather.lootbeams.showMode.rare") RARE,
            @EnumOption(key = "equipment", translationKey = "feather.lootbeams.showMode.equipment") EQUIPMENT
        }

        /**
         * Keys `default` and `endcrystal` are the stored values of `beamType`.
         */
        public enum BeamType {
            @EnumOption(key = "default", translationKey = "feather.commonterm.default") DEFAULT,
            @EnumOption(key = "endcrystal", translationKey = "feather.lootbeams.beamtype.endcrystal") END_CRYSTAL
        }
    }
}
