/*
 * Registers a loot-beams module whose settings drive a LootBeamRenderer built in the constructor.
 * The injected client, layout manager and scene queue go straight into that renderer. initialize
 * then gives the renderer suppliers that read this module's config and isEnabled3 on each call, so
 * later changes to settings or the enabled state reach it without re-wiring. The nested Settings
 * class declares the options with their keys, defaults, ranges and order, and two enums list the
 * show modes and beam textures.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * As a Guice singleton there is one module, and so one renderer, per injector; ThemeBinding ties
 * it to LOOT_BEAMS with its translation keys.
 */
@Singleton
@ThemeBinding(
        primaryType = ModuleType.LOOT_BEAMS,
        secondaryType = @ModuleInfo2(
                translationKey = "wish.modulename.lootbeams",
                iconUrl = "https://assets.vendor.example/assets/game/mods/lootbeams.svg",
                description = "wish.moduledescription.lootbeams",
                keywords = {}
        )
)
public class LootBeamsModule extends ModBase<LootBeamsModule.Settings> {

    @Inject
    public LootBeamsModule(final class_310 mc,
                           final LayoutManager shaderProgramLayoutManager,
                           final PhaseSceneQueue sceneQueue) {
        // The renderer gets its config and enabled suppliers only in initialize, not here.
        this.moduleHost = new LootBeamRenderer(mc, shaderProgramLayoutManager, sceneQueue);
    }

    @Override
    public void initialize() {
        // Passing a lambda instead of the current config lets the renderer see a config object
        // that is replaced later, because this.config is read on every get.
        this.moduleHost.setConfigSupplier(() -> this.config);
        this.moduleHost.setEnabledSupplier(this::isEnabled3);
    }

    private final LootBeamRenderer moduleHost;

    // Options sit under three ModDescriptor headings at orders 0, 5 and 10. Each SettingInfo gives
    // the stored key, a translation key and a default written as a string, such as "0.25" for a
    // double or "all" for an enum key.
    public static class Settings extends ModuleConfig {
        @Order(value = 0)
        public ModDescriptor generalTitle = new ModDescriptor("wish.titles.general");

        @SettingInfo(
                key = "showMode",
                translationKey = "wish.modules.lootbeams.showMode",
                defaultValue = "all",
                order = @Order(value = 1)
        )
        public LootBeamsModule.Settings.ShowMode showMode;

        @SettingInfo(
                key = "beamType",
                translationKey = "wish.modules.lootbeams.beamType",
                defaultValue = "default",
                order = @Order(value = 2)
        )
        public LootBeamsModule.Settings.BeamType beamType;

        @SettingInfo(
                key = "nametagsCrouch",
                translationKey = "wish.modules.lootbeams.nametagsCrouch",
                defaultValue = "true",
                order = @Order(value = 3)
        )
        public boolean nametagsCrouch;

        @Order(value = 5)
        public ModDescriptor colorTitle = new ModDescriptor("wish.titles.color");

        @SettingInfo(
                key = "nameColor",
                translationKey = "wish.modules.lootbeams.nameColor",
                order = @Order(value = 6)
        )
        public boolean nameColor;

        @SettingInfo(
                key = "rarityColor",
                translationKey = "wish.modules.lootbeams.rarityColor",
                defaultValue = "true",
                order = @Order(value = 7)
        )
        public boolean rarityColor;

        @Order(value = 10)
        public ModDescriptor beamSettingsTitle = new ModDescriptor("wish.titles.beamsettings");

        /**
         * The radius is bounded to 0.2–1.0 with no step given, and the 0.25 default falls inside
         * it.
         */
        @SettingInfo(
                key = "beamRadius",
                translationKey = "wish.modules.lootbeams.beamRadius",
                defaultValue = "0.25",
                order = @Order(value = 11)
        )
        @Range(min = 0.2, max = 1.0)
        public double beamRadius;

        /**
         * Height moves in quarter steps from 1 to 64, so the 1.5 default is two steps above the
         * minimum.
         */
        @SettingInfo(
                key = "beamHeight",
                translationKey = "wish.modules.lootbeams.beamHeight",
                defaultValue = "1.5",
                order = @Order(value = 12)
        )
        @Range(min = 1.0, max = 64.0, step = 0.25)
        public double beamHeight;

        /**
         * The vertical offset spans -64 to 64 in quarter steps, around the default of 0.
         */
        @SettingInfo(
                key = "beamYOffset",
                translationKey = "wish.modules.lootbeams.beamYOffset",
                defaultValue = "0",
                order = @Order(value = 13)
        )
        @Range(min = -64.0, max = 64.0, step = 0.25)
        public double beamYOffset;

        @SettingInfo(
                key = "beamAlpha",
                translationKey = "wish.modules.lootbeams.beamAlpha",
                defaultValue = "0.5",
                order = @Order(value = 14)
        )
        @Range(min = 0.1, max = 1.0)
        public double beamAlpha;

        @SettingInfo(
                key = "renderDistance",
                translationKey = "wish.modules.lootbeams.renderDistance",
                defaultValue = "24",
                order = @Order(value = 15)
        )
        @Range(min = 4, max = 64)
        public int renderDistance;

        @SettingInfo(
                key = "beamFade",
                translationKey = "wish.modules.lootbeams.beamFade",
                defaultValue = "true",
                order = @Order(value = 16)
        )
        public boolean beamFade;

        /**
         * Only a minimum of 0.05 is set, so this annotation puts no upper bound on the fade
         * distance.
         */
        @SettingInfo(
                key = "fadeDistance",
                translationKey = "wish.modules.lootbeams.fadeDistance",
                defaultValue = "2",
                order = @Order(value = 17)
        )
        @Range(min = 0.05)
        public double fadeDistance;

        /**
         * Each beam type carries a texture identifier: DEFAULT points into this mod's namespace
         * and END_CRYSTAL into the minecraft namespace.
         */
        public enum BeamType {
            @EnumOption(
                    key = "default",
                    translationKey = "wish.commonterm.default"
            )
            DEFAULT(Identifiers.modId("textures/gui/icon/loot_beam.png")),

            /**
             * The default strings above match these EnumOption keys: "default" for beamType and
             * "all" for showMode.
             */
            @EnumOption(
                    key = "endcrystal",
                    translationKey = "wish.lootbeams.beamtype.endcrystal"
            )
            END_CRYSTAL(Identifiers.minecraftId("textures/entity/end_crystal/end_crystal_beam.png"));

            public final class_2960 texture;

            BeamType(class_2960 texture) {
                this.texture = texture;
            }
        }

        public enum ShowMode {
            @EnumOption(
                    key = "all",
                    translationKey = "wish.lootbeams.showMode.all"
            )
            ALL,
            @EnumOption(
                    key = "rare",
                    translationKey = "wish.lootbeams.showMode.rare"
            )
            RARE,
            @EnumOption(
                    key = "equipment",
                    translationKey = "wish.lootbeams.showMode.equipment"
            )
            EQUIPMENT
        }
    }
}
