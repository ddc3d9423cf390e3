package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;

@Singleton
@ModuleInfo(
        type = ModuleType.LOOT_BEAMS,
        metadata = @ModuleMetadata(
                nameKey = "feather.modulename.lootbeams",
                iconUrl = "https://assets.example/game/mods/lootbeams.svg",
                descriptionKey = "feather.moduledescription.lootbeams",
                tags = {}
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
        @Setting(key = "showMode", nameKey = "feather.modules.lootbeams.showMode", defaultValue = "all", position = @Position(index = 1))
        public ShowMode showMode;
        @Setting(key = "beamType", nameKey = "feather.modules.lootbeams.beamType", defaultValue = "default", position = @Position(index = 2))
        public BeamType beamType;
        @Setting(key = "nametagsCrouch", nameKey = "feather.modules.lootbeams.nametagsCrouch", defaultValue = "true", position = @Position(index = 3))
        public boolean showNametags;
        @Position(index = 5)
        public SectionTitle colorTitle = new SectionTitle("feather.titles.color");
        @Setting(key = "nameColor", nameKey = "feather.modules.lootbeams.nameColor", position = @Position(index = 6))
        public boolean nameColor;
        @Setting(key = "rarityColor", nameKey = "feather.modules.lootbeams.rarityColor", defaultValue = "true", position = @Position(index = 7))
        public boolean useRarityColor;
        @Position(index = 10)
        public SectionTitle beamSettingsTitle = new SectionTitle("feather.titles.beamsettings");
        /**
         * The renderer uses 0.25 × this value as the inner radius, giving 0.05 to 0.25.
         */
        @Setting(key = "beamRadius", nameKey = "feather.modules.lootbeams.beamRadius", defaultValue = "0.25", position = @Position(index = 11))
        @DoubleRange(min = 0.2, max = 1.0)
        public double beamRadius;
        /**
         * This is the total beam length; the renderer draws half of it above the beam centre and
         * half below.
         */
        @Setting(key = "beamHeight", nameKey = "feather.modules.lootbeams.beamHeight", defaultValue = "1.5", position = @Position(index = 12))
        @DoubleRange(min = 1.0, max = 64.0, step = 0.25)
        public double beamHeight;
        /**
         * Moves the bottom of the beam relative to the item; negative values sink it.
         */
        @Setting(key = "beamYOffset", nameKey = "feather.modules.lootbeams.beamYOffset", defaultValue = "0", position = @Position(index = 13))
        @DoubleRange(min = -64.0, max = 64.0, step = 0.25)
        public double beamYOffset;
        /**
         * Becomes a byte alpha of 25 to 255 before any fading is applied.
         */
        @Setting(key = "beamAlpha", nameKey = "feather.modules.lootbeams.beamAlpha", defaultValue = "0.5", position = @Position(index = 14))
        @DoubleRange(min = 0.1, max = 1.0)
        public double beamAlpha;
        /**
         * The item search box grows by twice this value on each axis, from 8 to 128.
         */
        @Setting(key = "renderDistance", nameKey = "feather.modules.lootbeams.renderDistance", defaultValue = "24", position = @Position(index = 15))
        @IntRange(min = 4, max = 64)
        public int renderDistance;
        @Setting(key = "beamFade", nameKey = "feather.modules.lootbeams.beamFade", defaultValue = "true", position = @Position(index = 16))
        public boolean beamFade;
        /**
         * The positive minimum keeps the fade divisor above zero. Inside this distance the beam
         * fades toward transparent.
         */
        @Setting(key = "fadeDistance", nameKey = "feather.modules.lootbeams.fadeDistance", defaultValue = "2", position = @Position(index = 17))
        @DoubleRange(min = 0.05)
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
