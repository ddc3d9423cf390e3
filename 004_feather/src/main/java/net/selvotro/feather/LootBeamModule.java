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

    private final LootBeamRenderer beamRenderer;

    @Inject
    public LootBeamModule(ShaderLayoutManager shaderLayoutManager, DeferredRenderQueue renderQueue) {
        // The renderer registers its world-render listener here, but it draws nothing until
        // update2 supplies the settings and the enabled check.
        this.beamRenderer = new LootBeamRenderer(shaderLayoutManager, renderQueue);
    }

    @Override
    public void update2() {
        // The lambda reads context on every call, so settings changes apply on the next frame
        // without re-registering. isLoaded is likewise checked each frame.
        this.beamRenderer.setSettingsSupplier(() -> context);
        this.beamRenderer.setEnabledSupplier(this::isLoaded);
    }

    public static class LootBeamSettings extends ModuleSettings {
        @Position(index = 0)
        public SectionTitle generalTitle = new SectionTitle("feather.titles.general");
        @SettingInfo(key = "showMode", nameKey = "feather.modules.lootbeams.showMode", defaultValue = "all", position = @Order(index = 1))
        public ShowMode showMode;
        @SettingInfo(key = "beamType", nameKey = "feather.modules.lootbeams.beamType", defaultValue = "default", position = @Order(index = 2))
        public BeamType beamType;
        @SettingInfo(key = "nametagsCrouch", nameKey = "feather.modules.lootbeams.nametagsCrouch", defaultValue = "true", position = @Order(index = 3))
        public boolean showNametags;
        @Position(index = 5)
        public SectionTitle colorTitle = new SectionTitle("feather.titles.color");
        @SettingInfo(key = "nameColor", nameKey = "feather.modules.lootbeams.nameColor", position = @Order(index = 6))
        public boolean nameColor;
        @SettingInfo(key = "rarityColor", nameKey = "feather.modules.lootbeams.rarityColor", defaultValue = "true", position = @Order(index = 7))
        public boolean useRarityColor;
        @Position(index = 10)
        public SectionTitle beamSettingsTitle = new SectionTitle("feather.titles.beamsettings");
        /**
         * The renderer uses 0.25 × this value as the inner radius, giving 0.05 to 0.25.
         */
        @SettingInfo(key = "beamRadius", nameKey = "feather.modules.lootbeams.beamRadius", defaultValue = "0.25", position = @Order(index = 11))
        @Range(min = 0.2, max = 1.0)
        public double beamRadius;
        /**
         * This is the total beam length; the renderer draws half of it above the beam centre and
         * half below.
         */
        @SettingInfo(key = "beamHeight", nameKey = "feather.modules.lootbeams.beamHeight", defaultValue = "1.5", position = @Order(index = 12))
        @Range(min = 1.0, max = 64.0, step = 0.25)
        public double beamHeight;
        /**
         * Moves the bottom of the beam relative to the item; negative values sink it.
         */
        @SettingInfo(key = "beamYOffset", nameKey = "feather.modules.lootbeams.beamYOffset", defaultValue = "0", position = @Order(index = 13))
        @Range(min = -64.0, max = 64.0, step = 0.25)
        public double beamYOffset;
        /**
         * Becomes a byte alpha of 25 to 255 before any fading is applied.
         */
        @SettingInfo(key = "beamAlpha", nameKey = "feather.modules.lootbeams.beamAlpha", defaultValue = "0.5", position = @Order(index = 14))
        @Range(min = 0.1, max = 1.0)
        public double beamAlpha;
        /**
         * The item search box grows by twice this value on each axis, from 8 to 128.
         */
        @SettingInfo(key = "renderDistance", nameKey = "feather.modules.lootbeams.renderDistance", defaultValue = "24", position = @Order(index = 15))
        @Range(min = 4, max = 64)
        public int renderDistance;
        @SettingInfo(key = "beamFade", nameKey = "feather.modules.lootbeams.beamFade", defaultValue = "true", position = @Order(index = 16))
        public boolean beamFade;
        /**
         * The positive minimum keeps the fade divisor above zero. Inside this distance the beam
         * fades toward transparent.
         */
        @SettingInfo(key = "fadeDistance", nameKey = "feather.modules.lootbeams.fadeDistance", defaultValue = "2", position = @Order(index = 17))
        @Range(min = 0.05)
        public double fadeDistance;

        public enum ShowMode {
            @EnumOption(key = "all", nameKey = "feather.lootbeams.showMode.all") ALL,
            @EnumOption(key = "rare", nameKey = "feather.lootbeams.showMode.rare") RARE,
            @EnumOption(key = "equipment", nameKey = "feather.lootbeams.showMode.equipment") EQUIPMENT
        }

        public enum BeamType {
            @EnumOption(key = "default", nameKey = "feather.commonterm.default") DEFAULT,
            @EnumOption(key = "endcrystal", nameKey = "feather.lootbeams.beamtype.endcrystal") END_CRYSTAL
        }
    }
}
