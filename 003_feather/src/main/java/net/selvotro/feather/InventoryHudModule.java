package net.selvotro.feather;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_2960;

import org.jetbrains.annotations.NotNull;

/**
 * Groups every bound InventoryFeature under one module. It forwards lifecycle calls, settings and
 * context to each feature, and exposes the HUD elements of features that are themselves HudModule2
 * instances as its own.
 */
@Singleton
@ModuleRequirement(type = ModuleType.INVENTORY, metadata = @ModuleMetadata(nameKey = "feather.modulename.inventory",
                iconUrl = "https://assets.cdn.example/game/mods/inventory.svg",
                descriptionKey = "feather.moduledescription.inventory",
                category = ModMetadata2.ModCategory.HUD))
@HudModule(hudElements = @HudElementDef(element = InventoryHudModule.InventoryHudElement.class), disableMode = HudModule.DisableMode.ONLY_HUD_ELEMENT)
public class InventoryHudModule extends HudModule2<InventoryHudModule.InventoryHudSettings>{
    public static final class_2960 HIGHLIGHT_TEXTURE = Identifiers.feather("textures/gui/icon/highlight.png");

    /**
     * The Set injected through FeatureBindingModule. Each member is an eager singleton, so
     * whatever this module hands a feature (settings, context) is what every other holder of that
     * feature sees.
     */
    private final Set<InventoryFeature> features;

    @Inject
    InventoryHudModule(Set<InventoryFeature> inventoryFeatures){
        this.features = inventoryFeatures;
    }


    /**
     * Only features that also extend HudModule2 contribute elements. The rest are skipped here and
     * only receive init, update, settings and context calls.
     */
    @Override
    public void onLoad() {
        List<AbstractHudElement> elements = new ArrayList<>();

        for(InventoryFeature feature : features) {
            if(feature instanceof HudModule2) {
                HudModule2<?> hudModule = (HudModule2) feature;

                // Each sub-module is loaded and made visible before its elements are read.
                hudModule.onLoad();
                hudModule.setVisible(true);

                elements.addAll(hudModule.getElements());
            }
        }

        // The list is cleared before it is refilled, so running onLoad again rebuilds it instead
        // of appending duplicates. init does run it again while this module is hidden.
        List<AbstractHudElement> moduleElements = getElements();
        moduleElements.clear();
        moduleElements.addAll(elements);

        // This runs after the list is rebuilt, so every element returned by getElements() has this
        // module as its parent screen.
        for (AbstractHudElement element : elements) {
            element.setParentScreen(this);
        }
    }

    /**
     * onLoad never changes this module's own visibility. While the module stays hidden, every init
     * repeats the full load, including each sub-module's onLoad.
     */
    @Override
    public void init() {
        if (!this.isVisible()) {
            this.onLoad();
        }

        // Runs for every feature, enabled or not, after any load above.
        for(InventoryFeature feature : features) {
            feature.init();
        }
    }

    /**
     * Brings each feature in line with its current setting on every call: a feature switched on is
     * activated, and one switched off is deactivated. The two conditions exclude each other, so at
     * most one fires per feature.
     */
    @Override
    public void update2() {
        features.forEach(feature -> {
            if(feature.isEnabled() && !feature.isActivated()) {
                feature.activate();
            }

            if(!feature.isEnabled() && feature.isActivated()) {
                feature.deactivate();
            }

            // Called for all features, including disabled ones. The base update2 does nothing.
            feature.update2();
        });
    }

    /**
     * Unlike update2, this activates every enabled feature without checking isActivated, so
     * activate must tolerate repeat calls. The base version only sets a flag.
     */
    @Override
    public void activateFeatures() {
        features.forEach(feature -> {
            if(feature.isEnabled()) {
                feature.activate();
            }
        });
    }

    /**
     * Goes by the activated flag alone, so features already switched off in settings are still
     * shut down.
     */
    @Override
    public void deactivateFeatures() {
        features.forEach(feature -> {
            if(feature.isActivated()) {
                feature.deactivate();
            }
        });
    }

    /**
     * Every feature receives this same settings object, not a copy. A field changed through any
     * feature (see DurabilityTextFeature.setRarityBorderEnabled) is seen by the module and by all
     * other features. Until this runs, features hold null settings, and any isEnabled that reads
     * them fails.
     */
    @Override
    public void setSettings(@NotNull InventoryHudSettings settings) {
        super.setSettings(settings);
        features.forEach(feature -> feature.setSettings(settings));
    }

    /**
     * The same context instance goes to the module and to every feature.
     */
    @Override
    public void setContext(@NotNull ModuleRequirement context) {
        super.setContext(context);

        this.features.forEach(feature -> feature.setContext(context));
    }

    /**
     * ConfigOrder indices set the display order. Each section's title sits at a multiple of ten
     * (0, 10, 60, 70 ... 160), and its options follow at higher indices. A condition names an
     * option key, which can differ from the field name: durabilityTextEnabled and
     * inventorySearchEnabled are gated by "durabilityText" and "inventorySearch".
     */
    public static class InventoryHudSettings extends ModuleConfig2 {

        @Order(index = 0)
        public ModInfo itemHighlighterTitle = new ModInfo("feather.titles.itemhighlighter");

        @SettingInfo(key = "itemHighlighterEnabled", nameKey = "feather.commonterm.enabled", order = @Order(index = 1))
        public boolean itemHighlighterEnabled;

        /**
         * Color defaults are slash-separated channel values: three numbers here, four in the
         * background and border colors below.
         */
        @SettingInfo(key = "itemHighlighterColor", nameKey = "feather.commonterm.color",
                condition = @Dependency(key = "itemHighlighterEnabled"), defaultValue = "255/255/0", order = @Order(index = 2))
        public Color itemHighlighterColor;

        @SettingInfo(key = "itemHighlighterScale", nameKey = "feather.commonterm.scale",
                condition = @Dependency(key = "itemHighlighterEnabled"), defaultValue = "1", order = @Order(index = 3))
        @SliderSetting(minValue = 0.1, defaultValue = 3.0)
        public double itemHighlighterScale;

        @SettingInfo(key = "hotbarMarkDisplay", defaultValue = "true", nameKey = "feather.modules.inventory.hotbarMarkDisplay",
                condition = @Dependency(key = "itemHighlighterEnabled"), order = @Order(index = 4))
        public boolean hotbarMarkDisplay;

        @SettingInfo(key = "markHoverSeen", defaultValue = "true", nameKey = "feather.modules.inventory.markHoverSeen",
                condition = @Dependency(key = "itemHighlighterEnabled"), order = @Order(index = 5))
        public boolean markHoverSeen;

        @SettingInfo(key = "markInventoryClosedSeen", defaultValue = "true", nameKey = "feather.modules.inventory.markInventoryClosedSeen",
                condition = @Dependency(key = "itemHighlighterEnabled"), order = @Order(index = 6))
        public boolean markInventoryClosedSeen;

        @SettingInfo(key = "markExistingItems", defaultValue = "true", nameKey = "feather.modules.inventory.markExistingItems",
                condition = @Dependency(key = "itemHighlighterEnabled"), order = @Order(index = 7))
        public boolean markExistingItems;

        @Order(index = 10)
        public ModInfo itemPickupTitle = new ModInfo("feather.titles.itempickup");

        /**
         * The conditions on the following options use keys that begin with this field's layoutKey,
         * "itemPickup".
         */
        @HudLayoutOption(order = @Order(index = 11), layoutKey = "itemPickup")
        @HudPlacement(anchor = HudAnchor.BOTTOM_RIGHT, offsetX = -0.5, offsetY = 1.0, enabledNameKey = "feather.commonterm.enabled", enabledByDefault = false)
        public HudLayout itemPickupHud;

        @SettingInfo(key = "itemPickupAlignment", defaultValue = "left", nameKey = "feather.commonterm.alignment", condition = @Dependency(key = "itemPickup:hudEnabled1"), order = @Order(index = 12))
        public Alignment itemPickupAlignment;

        @SettingInfo(key = "itemPickupDirection", defaultValue = "down", nameKey = "feather.commonterm.direction", condition = @Dependency(key = "itemPickup:hudEnabled1"), order = @Order(index = 13))
        public Direction itemPickupDirection;

        @SettingInfo(key = "itemPickupNameEnabled", defaultValue = "true", nameKey = "feather.modules.inventory.itemPickupNameEnabled", condition = @Dependency(key = "itemPickup:hudEnabled1"), order = @Order(index = 14))
        public boolean itemPickupNameEnabled;

        /**
         * At least one entry; the default is 6.
         */
        @Range(min = 1)
        @SettingInfo(key = "itemPickupMaxEntries", defaultValue = "6", nameKey = "feather.commonterm.maxEntries", condition = @Dependency(key = "itemPickup:hudEnabled1"), order = @Order(index = 19))
        public int itemPickupMaxEntries;

        @SettingInfo(key = "itemPickupFadeIn", defaultValue = "0.2", nameKey = "feather.modules.inventory.itemPickupFadeIn", condition = @Dependency(key = "itemPickup:hudEnabled1"), order = @Order(index = 20))
        @SliderSetting(defaultValue = 0.5)
        public double itemPickupFadeIn;

        @SettingInfo(key = "itemPickupFadeOut", defaultValue = "0.2", nameKey = "feather.modules.inventory.itemPickupFadeOut", condition = @Dependency(key = "itemPickup:hudEnabled1"), order = @Order(index = 21))
        @SliderSetting(defaultValue = 0.5)
        public double itemPickupFadeOut;

        @SettingInfo(key = "itemPickupRemovalDelay", defaultValue = "4", nameKey = "feather.modules.inventory.itemPickupRemovalDelay", condition = @Dependency(key = "itemPickup:hudEnabled1"), order = @Order(index = 22))
        @SliderSetting(minValue = 0.5, defaultValue = 12.0, step = 0.5)
        public double itemPickupRemovalDelay;

        /**
         * The stored key is "itemPickupbackground" with a lowercase b, unlike the field name.
         * Lookups go by the key.
         */
        @SettingInfo(key = "itemPickupbackground", nameKey = "feather.commonterm.background",
                defaultValue = "true",
                condition = @Dependency(key = "itemPickup:hudEnabled1"),
                order = @Order(index = 30)
        )
        public boolean itemPickupBackground;

        /**
         * The key is the unprefixed "backgroundColor", unlike the inventoryHud color keys.
         */
        @SettingInfo(key = "backgroundColor",
                nameKey = "feather.commonterm.backgroundcolor",
                defaultValue = "7/7/7/146",
                condition = @Dependency(key = "itemPickup:hudEnabled1"),
                order = @Order(index = 31)
        )
        public Color itemPickupBackgroundColor;

        @Group
        @SettingInfo(key = "itemPickupBorder", nameKey = "feather.commonterm.border",
                defaultValue = "false",
                condition = @Dependency(key = "itemPickup:hudEnabled1"),
                order = @Order(index = 32)
        )
        public boolean itemPickupBorder;

        @SettingInfo(key = "itemPickupBorderColor",
                nameKey = "feather.commonterm.bordercolor",
                defaultValue = "0/0/0/255",
                condition = @Dependency(key = "itemPickup:hudEnabled1"),
                order = @Order(index = 33)
        )
        public Color itemPickupBorderColor;

        @Group
        @SettingInfo(key = "itemPickupBorderThickness",
                nameKey = "feather.commonterm.borderthickness",
                defaultValue = "1.0",
                condition = @Dependency(key = "itemPickup:hudEnabled1"),
                order = @Order(index = 34)
        )
        @SliderSetting(minValue = 0.1, defaultValue = 2.0)
        public double itemPickupBorderThickness;

        @Order(index = 60)
        public ModInfo smoothSwappingTitle = new ModInfo("feather.titles.smoothswapping");

        @SettingInfo(key = "smoothSwappingEnabled", nameKey = "feather.commonterm.enabled", order = @Order(index = 61))
        public boolean smoothSwappingEnabled;

        @SettingInfo(key = "smoothSwapHideStack", defaultValue = "true", nameKey = "feather.modules.inventory.smoothSwapHideStack", condition = @Dependency(key = "smoothSwappingEnabled"), order = @Order(index = 62))
        public boolean smoothSwapHideStack;

        @SliderSetting(minValue = 0.1, defaultValue = 0.5, step = 0.1)
        @SettingInfo(key = "smoothSwapDuration", nameKey = "Animation Duration", condition = @Dependency(key = "smoothSwappingEnabled"), defaultValue = "0.2", order = @Order(index = 63))
        public double smoothSwapDuration;

        @Order(index = 70)
        public ModInfo dragAnimationTitle = new ModInfo("feather.titles.draganimation");

        @SettingInfo(key = "dragAnimationEnabled", nameKey = "feather.commonterm.enabled", defaultValue = "false", order = @Order(index = 71))
        public boolean dragAnimationEnabled;

        @SettingInfo(key = "dragAnimationExtraScale", nameKey = "feather.modules.inventory.dragAnimationExtraScale", defaultValue = "0.25", order = @Order(index = 72), condition = @Dependency(key = "dragAnimationEnabled"))
        @SliderSetting(minValue = 0.05, defaultValue = 1.0)
        public double dragAnimationExtraScale;

        /**
         * Whole ticks from 1 to 20; the default is 10.
         */
        @SettingInfo(key = "dragAnimationDurationTicks", nameKey = "feather.modules.inventory.dragAnimationDurationTicks", defaultValue = "10", order = @Order(index = 73), condition = @Dependency(key = "dragAnimationEnabled"))
        @Range(min = 1, max = 20)
        public int dragAnimationDurationTicks;

        @Order(index = 80)
        public ModInfo hotbarKeybindsTitle = new ModInfo("feather.titles.hotbarkeybinds");

        @HudLayoutOption(order = @Order(index = 81), layoutKey = "hotbarKeybinds")
        @HudPlacement(anchor = HudAnchor.BOTTOM_CENTER, offsetX = 6.5, offsetY = -14.0, enabledNameKey = "feather.commonterm.enabled", enabledByDefault = false)
        public HudLayout hotbarKeybindsHud;

        /**
         * ColorSetting defaults carry a leading boolean before the channel values, unlike plain
         * Color defaults.
         */
        @SettingInfo(key = "hotbarKeybindColor", nameKey = "feather.commonterm.color", condition = @Dependency(key = "hotbarKeybinds:hudEnabled1"), defaultValue = "false/255/255/255", order = @Order(index = 83))
        public ColorSetting hotbarKeybindColor;

        @SliderSetting
        @SettingInfo(key = "hotbarKeybindScale", nameKey = "feather.commonterm.scale", condition = @Dependency(key = "hotbarKeybinds:hudEnabled1"), defaultValue = "0.5", order = @Order(index = 84))
        public double hotbarKeybindScale;

        @Order(index = 90)
        public ModInfo rarityBorderTitle = new ModInfo("feather.titles.rarityborder");

        @SettingInfo(key = "rarityBorderEnabled", nameKey = "feather.commonterm.enabled", order = @Order(index = 91))
        public boolean rarityBorderEnabled;

        @SettingInfo(key = "rarityBorderHotbar", nameKey = "feather.modules.inventory.rarityBorderHotbar", condition = @Dependency(key = "rarityBorderEnabled"), defaultValue = "true", order = @Order(index = 92))
        public boolean rarityBorderHotbar;

        @SettingInfo(key = "rarityBorderThickness", nameKey = "feather.commonterm.borderthickness", condition = @Dependency(key = "rarityBorderEnabled"), defaultValue = "1", order = @Order(index = 93))
        @SliderSetting(minValue = 0.3, defaultValue = 8.0)
        public double rarityBorderThickness;

        @Order(index = 100)
        public ModInfo durabilityTextTitle = new ModInfo("feather.titles.durabilitytext");

        @SettingInfo(key = "durabilityText", nameKey = "feather.commonterm.enabled", defaultValue = "false", order = @Order(index = 101))
        public boolean durabilityTextEnabled;

        @SettingInfo(key = "durabilityTextScale", nameKey = "feather.commonterm.textscale", condition = @Dependency(key = "durabilityText"), defaultValue = "1.0", order = @Order(index = 102))
        @SliderSetting(minValue = 0.05, defaultValue = 2.0)
        public double durabilityTextScale;

        @SettingInfo(key = "durabilityTextHotbar", nameKey = "feather.modules.inventory.durabilityTextHotbar", condition = @Dependency(key = "durabilityText"), defaultValue = "false", order = @Order(index = 103))
        public boolean durabilityTextHotbar;

        @Order(index = 110)
        public ModInfo inventoryHudTitle = new ModInfo("feather.titles.inventoryhud");

        @HudLayoutOption(order = @Order(index = 111), layoutKey = "inventoryHud")
        @HudPlacement(anchor = HudAnchor.CENTER_RIGHT, offsetX = -0.5, offsetY = 1.0, enabledNameKey = "feather.commonterm.enabled", enabledByDefault = false)
        public HudLayout inventoryHud;

        @SettingInfo(key = "inventoryHudOrientation", nameKey = "feather.commonterm.orientation", defaultValue = "vertical", condition = @Dependency(key = "inventoryHud:hudEnabled1"), order = @Order(index = 112))
        public Orientation inventoryHudOrientation;

        @SettingInfo(key = "inventoryHudBackground", nameKey = "feather.commonterm.background", defaultValue = "true", condition = @Dependency(key = "inventoryHud:hudEnabled1"), order = @Order(index = 120))
        public boolean inventoryHudBackground;

        @SettingInfo(key = "inventoryHudBackgroundColor", nameKey = "feather.commonterm.backgroundcolor", defaultValue = "7/7/7/146", condition = @Dependency(key = "inventoryHud:hudEnabled1"), order = @Order(index = 121))
        public Color inventoryHudBackgroundColor;

        @SettingInfo(key = "inventoryHudBorder", nameKey = "feather.commonterm.border", defaultValue = "false", order = @Order(index = 122), condition = @Dependency(key = "inventoryHud:hudEnabled1"))
        public boolean inventoryHudBorder;

        @SettingInfo(key = "inventoryHudBorderColor", nameKey = "feather.commonterm.bordercolor", defaultValue = "0/0/0/255", condition = @Dependency(key = "inventoryHud:hudEnabled1"), order = @Order(index = 123))
        public Color inventoryHudBorderColor;

        @SettingInfo(key = "inventoryHudBorderThickness", nameKey = "feather.commonterm.borderthickness", defaultValue = "1.0", condition = @Dependency(key = "inventoryHud:hudEnabled1"), order = @Order(index = 124))
        @SliderSetting(minValue = 0.1, defaultValue = 2.0)
        public double inventoryHudBorderThickness;

        /**
         * The condition appears both on the annotation and as the ModInfo's second argument.
         */
        @Dependency(key = "inventoryHud:hudEnabled1")
        @Order(index = 130)
        public ModInfo inventoryHudSlotTitle = new ModInfo("feather.titles.inventoryhudslot", "inventoryHud:hudEnabled1");

        @SettingInfo(key = "inventoryHudSlotBackground", nameKey = "feather.commonterm.background", defaultValue = "true", condition = @Dependency(key = "inventoryHud:hudEnabled1"), order = @Order(index = 131))
        public boolean inventoryHudSlotBackground;

        @SettingInfo(key = "inventoryHudSlotBackgroundColor", nameKey = "feather.commonterm.backgroundcolor", defaultValue = "7/7/7/146", condition = @Dependency(key = "inventoryHud:hudEnabled1"), order = @Order(index = 133))
        public Color inventoryHudSlotBackgroundColor;

        @SettingInfo(key = "inventoryHudSlotBorder", nameKey = "feather.commonterm.border", defaultValue = "false", order = @Order(index = 134), condition = @Dependency(key = "inventoryHud:hudEnabled1"))
        public boolean inventoryHudSlotBorder;

        @SettingInfo(key = "inventoryHudSlotBorderColor", nameKey = "feather.commonterm.bordercolor", defaultValue = "0/0/0/255", condition = @Dependency(key = "inventoryHud:hudEnabled1"), order = @Order(index = 135))
        public Color inventoryHudSlotBorderColor;

        @SettingInfo(key = "inventoryHudSlotBorderThickness", nameKey = "feather.commonterm.borderthickness", defaultValue = "1.0", condition = @Dependency(key = "inventoryHud:hudEnabled1"), order = @Order(index = 136))
        @SliderSetting(minValue = 0.1, defaultValue = 2.0)
        public double inventoryHudSlotBorderThickness;

        @Order(index = 150)
        public ModInfo inventorySearchTitle = new ModInfo("feather.titles.inventorySearch");

        @SettingInfo(key = "inventorySearch", nameKey = "feather.commonterm.enabled", defaultValue = "false", order = @Order(index = 151))
        public boolean inventorySearchEnabled;

        @SettingInfo(key = "searchHighlightColor", nameKey = "feather.modules.inventory.searchHighlightColor", defaultValue = "false/125/255/255/255", order = @Order(index = 152), condition = @Dependency(key = "inventorySearch"))
        public ColorSetting searchHighlightColor;

        /**
         * Between 1 and 6 entries; the default is 3.
         */
        @SettingInfo(key = "searchItemEntries", nameKey = "feather.modules.inventory.searchItemEntries", defaultValue = "3", order = @Order(index = 153), condition = @Dependency(key = "inventorySearch"))
        @Range(min = 1, max = 6)
        public int searchItemEntries;

        @SettingInfo(key = "autoSelectSearch", nameKey = "feather.modules.inventory.autoSelectSearch", defaultValue = "true", order = @Order(index = 154), condition = @Dependency(key = "inventorySearch"))
        public boolean autoSelectSearch;

        @SettingInfo(key = "excludeAutoselectCreativeInventory", nameKey = "feather.modules.inventory.excludeAutoselectCreativeInventory", defaultValue = "false", order = @Order(index = 155), condition = @Dependency(key = "inventorySearch"))
        public boolean excludeAutoselectCreativeInventory;

        @SettingInfo(key = "resetSearchBetweenScreens", nameKey = "feather.modules.inventory.resetSearchBetweenScreens", defaultValue = "false", order = @Order(index = 156), condition = @Dependency(key = "inventorySearch"))
        public boolean resetSearchBetweenScreens;

        @Order(index = 160)
        public ModInfo inventoryOpenCloseTitle = new ModInfo("feather.titles.inventoryOpenCloseAnimations");

        @SettingInfo(key = "inventoryOpenCloseAnimations", nameKey = "feather.commonterm.enabled", defaultValue="false", order = @Order(index = 161))
        public boolean inventoryOpenCloseAnimations;

        /**
         * The key keeps the spelling "iventoryOpenCloseDuration", which differs from the field
         * name openCloseDuration. Any lookup by key must use this exact string.
         */
        @SettingInfo(key = "iventoryOpenCloseDuration", nameKey = "feather.commonterm.animationDuration", defaultValue="0.5", condition = @Dependency(key = "inventoryOpenCloseAnimations"), order = @Order(index = 162))
        @SliderSetting(defaultValue = 1.0)
        public double openCloseDuration;

        @SettingInfo(key = "openCloseEasing", nameKey = "feather.commonterm.easing", defaultValue="outQuint", condition = @Dependency(key = "inventoryOpenCloseAnimations"), order = @Order(index = 163))
        public Easing openCloseEasing;

        @SettingInfo(key = "moveScreenInOut", nameKey = "feather.modules.inventory.moveScreenInOut", defaultValue="true", condition = @Dependency(key = "inventoryOpenCloseAnimations"), order = @Order(index = 164))
        public boolean moveScreenInOut;

        @SettingInfo(key = "moveScreenDirection", nameKey = "feather.modules.inventory.moveScreenDirection", condition = @Dependency(key = "inventoryOpenCloseAnimations"), defaultValue = "down", order = @Order(index = 165))
        public Direction moveScreenDirection;

        @SettingInfo(key = "scaleScreenInOut", nameKey = "feather.modules.inventory.scaleScreenInOut", condition = @Dependency(key = "inventoryOpenCloseAnimations"), defaultValue = "false", order = @Order(index = 166))
        public boolean scaleScreenInOut;

        public enum Orientation {
            @EnumOption(key = "horizontal", nameKey = "feather.commonterm.horizontal")
            HORIZONTAL,

            @EnumOption(key = "vertical", nameKey = "feather.commonterm.vertical")
            VERTICAL
        }

        public enum Alignment {
            @EnumOption(key = "left", nameKey = "feather.commonterm.left")
            LEFT,

            @EnumOption(key = "right", nameKey = "feather.commonterm.right")
            RIGHT
        }

        /**
         * Shared by itemPickupDirection and moveScreenDirection. isVertical is true for UP and
         * DOWN only.
         */
        public enum Direction {
            @EnumOption(key = "up", nameKey = "feather.commonterm.up")
            UP(true),

            @EnumOption(key = "down", nameKey = "feather.commonterm.down")
            DOWN(true),

            @EnumOption(key = "left", nameKey = "feather.commonterm.left")
            LEFT(false),

            @EnumOption(key = "right", nameKey = "feather.commonterm.right")
            RIGHT(false);

            private final boolean vertical;

            Direction(boolean vertical) {
                this.vertical = vertical;
            }

            public boolean isVertical() {
                return vertical;
            }
        }
    }

    public class InventoryHudElement extends AbstractHudElement {

        private HudLayout element;

        @Override
        public HudLayout getLayout() {
            return element;
        }
    }
}
