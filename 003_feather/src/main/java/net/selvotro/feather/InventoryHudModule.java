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

        @ConfigOrder(index = 0)
        public ModInfo itemHighlighterTitle = new ModInfo("feather.titles.itemhighlighter");

        @ConfigOption(key = "itemHighlighterEnabled", nameKey = "feather.commonterm.enabled", order = @ConfigOrder(index = 1))
        public boolean itemHighlighterEnabled;

        /**
         * Color defaults are slash-separated channel values: three numbers here, four in the
         * background and border colors below.
         */
        @ConfigOption(key = "itemHighlighterColor", nameKey = "feather.commonterm.color",
                condition = @ConfigCondition(key = "itemHighlighterEnabled"), defaultValue = "255/255/0", order = @ConfigOrder(index = 2))
        public Color itemHighlighterColor;

        @ConfigOption(key = "itemHighlighterScale", nameKey = "feather.commonterm.scale",
                condition = @ConfigCondition(key = "itemHighlighterEnabled"), defaultValue = "1", order = @ConfigOrder(index = 3))
        @SliderSetting(minValue = 0.1, defaultValue = 3.0)
        public double itemHighlighterScale;

        @ConfigOption(key = "hotbarMarkDisplay", defaultValue = "true", nameKey = "feather.modules.inventory.hotbarMarkDisplay",
                condition = @ConfigCondition(key = "itemHighlighterEnabled"), order = @ConfigOrder(index = 4))
        public boolean hotbarMarkDisplay;

        @ConfigOption(key = "markHoverSeen", defaultValue = "true", nameKey = "feather.modules.inventory.markHoverSeen",
                condition = @ConfigCondition(key = "itemHighlighterEnabled"), order = @ConfigOrder(index = 5))
        public boolean markHoverSeen;

        @ConfigOption(key = "markInventoryClosedSeen", defaultValue = "true", nameKey = "feather.modules.inventory.markInventoryClosedSeen",
                condition = @ConfigCondition(key = "itemHighlighterEnabled"), order = @ConfigOrder(index = 6))
        public boolean markInventoryClosedSeen;

        @ConfigOption(key = "markExistingItems", defaultValue = "true", nameKey = "feather.modules.inventory.markExistingItems",
                condition = @ConfigCondition(key = "itemHighlighterEnabled"), order = @ConfigOrder(index = 7))
        public boolean markExistingItems;

        @ConfigOrder(index = 10)
        public ModInfo itemPickupTitle = new ModInfo("feather.titles.itempickup");

        /**
         * The conditions on the following options use keys that begin with this field's layoutKey,
         * "itemPickup".
         */
        @HudLayoutOption(order = @ConfigOrder(index = 11), layoutKey = "itemPickup")
        @HudPlacement(anchor = HudAnchor.BOTTOM_RIGHT, offsetX = -0.5, offsetY = 1.0, enabledNameKey = "feather.commonterm.enabled", enabledByDefault = false)
        public HudLayout itemPickupHud;

        @ConfigOption(key = "itemPickupAlignment", defaultValue = "left", nameKey = "feather.commonterm.alignment", condition = @ConfigCondition(key = "itemPickup:hudEnabled1"), order = @ConfigOrder(index = 12))
        public Alignment itemPickupAlignment;

        @ConfigOption(key = "itemPickupDirection", defaultValue = "down", nameKey = "feather.commonterm.direction", condition = @ConfigCondition(key = "itemPickup:hudEnabled1"), order = @ConfigOrder(index = 13))
        public Direction itemPickupDirection;

        @ConfigOption(key = "itemPickupNameEnabled", defaultValue = "true", nameKey = "feather.modules.inventory.itemPickupNameEnabled", condition = @ConfigCondition(key = "itemPickup:hudEnabled1"), order = @ConfigOrder(index = 14))
        public boolean itemPickupNameEnabled;

        /**
         * At least one entry; the default is 6.
         */
        @IntRange(min = 1)
        @ConfigOption(key = "itemPickupMaxEntries", defaultValue = "6", nameKey = "feather.commonterm.maxEntries", condition = @ConfigCondition(key = "itemPickup:hudEnabled1"), order = @ConfigOrder(index = 19))
        public int itemPickupMaxEntries;

        @ConfigOption(key = "itemPickupFadeIn", defaultValue = "0.2", nameKey = "feather.modules.inventory.itemPickupFadeIn", condition = @ConfigCondition(key = "itemPickup:hudEnabled1"), order = @ConfigOrder(index = 20))
        @SliderSetting(defaultValue = 0.5)
        public double itemPickupFadeIn;

        @ConfigOption(key = "itemPickupFadeOut", defaultValue = "0.2", nameKey = "feather.modules.inventory.itemPickupFadeOut", condition = @ConfigCondition(key = "itemPickup:hudEnabled1"), order = @ConfigOrder(index = 21))
        @SliderSetting(defaultValue = 0.5)
        public double itemPickupFadeOut;

        @ConfigOption(key = "itemPickupRemovalDelay", defaultValue = "4", nameKey = "feather.modules.inventory.itemPickupRemovalDelay", condition = @ConfigCondition(key = "itemPickup:hudEnabled1"), order = @ConfigOrder(index = 22))
        @SliderSetting(minValue = 0.5, defaultValue = 12.0, step = 0.5)
        public double itemPickupRemovalDelay;

        /**
         * The stored key is "itemPickupbackground" with a lowercase b, unlike the field name.
         * Lookups go by the key.
         */
        @ConfigOption(key = "itemPickupbackground", nameKey = "feather.commonterm.background",
                defaultValue = "true",
                condition = @ConfigCondition(key = "itemPickup:hudEnabled1"),
                order = @ConfigOrder(index = 30)
        )
        public boolean itemPickupBackground;

        /**
         * The key is the unprefixed "backgroundColor", unlike the inventoryHud color keys.
         */
        @ConfigOption(key = "backgroundColor",
                nameKey = "feather.commonterm.backgroundcolor",
                defaultValue = "7/7/7/146",
                condition = @ConfigCondition(key = "itemPickup:hudEnabled1"),
                order = @ConfigOrder(index = 31)
        )
        public Color itemPickupBackgroundColor;

        @Group
        @ConfigOption(key = "itemPickupBorder", nameKey = "feather.commonterm.border",
                defaultValue = "false",
                condition = @ConfigCondition(key = "itemPickup:hudEnabled1"),
                order = @ConfigOrder(index = 32)
        )
        public boolean itemPickupBorder;

        @ConfigOption(key = "itemPickupBorderColor",
                nameKey = "feather.commonterm.bordercolor",
                defaultValue = "0/0/0/255",
                condition = @ConfigCondition(key = "itemPickup:hudEnabled1"),
                order = @ConfigOrder(index = 33)
        )
        public Color itemPickupBorderColor;

        @Group
        @ConfigOption(key = "itemPickupBorderThickness",
                nameKey = "feather.commonterm.borderthickness",
                defaultValue = "1.0",
                condition = @ConfigCondition(key = "itemPickup:hudEnabled1"),
                order = @ConfigOrder(index = 34)
        )
        @SliderSetting(minValue = 0.1, defaultValue = 2.0)
        public double itemPickupBorderThickness;

        @ConfigOrder(index = 60)
        public ModInfo smoothSwappingTitle = new ModInfo("feather.titles.smoothswapping");

        @ConfigOption(key = "smoothSwappingEnabled", nameKey = "feather.commonterm.enabled", order = @ConfigOrder(index = 61))
        public boolean smoothSwappingEnabled;

        @ConfigOption(key = "smoothSwapHideStack", defaultValue = "true", nameKey = "feather.modules.inventory.smoothSwapHideStack", condition = @ConfigCondition(key = "smoothSwappingEnabled"), order = @ConfigOrder(index = 62))
        public boolean smoothSwapHideStack;

        @SliderSetting(minValue = 0.1, defaultValue = 0.5, step = 0.1)
        @ConfigOption(key = "smoothSwapDuration", nameKey = "Animation Duration", condition = @ConfigCondition(key = "smoothSwappingEnabled"), defaultValue = "0.2", order = @ConfigOrder(index = 63))
        public double smoothSwapDuration;

        @ConfigOrder(index = 70)
        public ModInfo dragAnimationTitle = new ModInfo("feather.titles.draganimation");

        @ConfigOption(key = "dragAnimationEnabled", nameKey = "feather.commonterm.enabled", defaultValue = "false", order = @ConfigOrder(index = 71))
        public boolean dragAnimationEnabled;

        @ConfigOption(key = "dragAnimationExtraScale", nameKey = "feather.modules.inventory.dragAnimationExtraScale", defaultValue = "0.25", order = @ConfigOrder(index = 72), condition = @ConfigCondition(key = "dragAnimationEnabled"))
        @SliderSetting(minValue = 0.05, defaultValue = 1.0)
        public double dragAnimationExtraScale;

        /**
         * Whole ticks from 1 to 20; the default is 10.
         */
        @ConfigOption(key = "dragAnimationDurationTicks", nameKey = "feather.modules.inventory.dragAnimationDurationTicks", defaultValue = "10", order = @ConfigOrder(index = 73), condition = @ConfigCondition(key = "dragAnimationEnabled"))
        @IntRange(min = 1, max = 20)
        public int dragAnimationDurationTicks;

        @ConfigOrder(index = 80)
        public ModInfo hotbarKeybindsTitle = new ModInfo("feather.titles.hotbarkeybinds");

        @HudLayoutOption(order = @ConfigOrder(index = 81), layoutKey = "hotbarKeybinds")
        @HudPlacement(anchor = HudAnchor.BOTTOM_CENTER, offsetX = 6.5, offsetY = -14.0, enabledNameKey = "feather.commonterm.enabled", enabledByDefault = false)
        public HudLayout hotbarKeybindsHud;

        /**
         * ColorSetting defaults carry a leading boolean before the channel values, unlike plain
         * Color defaults.
         */
        @ConfigOption(key = "hotbarKeybindColor", nameKey = "feather.commonterm.color", condition = @ConfigCondition(key = "hotbarKeybinds:hudEnabled1"), defaultValue = "false/255/255/255", order = @ConfigOrder(index = 83))
        public ColorSetting hotbarKeybindColor;

        @SliderSetting
        @ConfigOption(key = "hotbarKeybindScale", nameKey = "feather.commonterm.scale", condition = @ConfigCondition(key = "hotbarKeybinds:hudEnabled1"), defaultValue = "0.5", order = @ConfigOrder(index = 84))
        public double hotbarKeybindScale;

        @ConfigOrder(index = 90)
        public ModInfo rarityBorderTitle = new ModInfo("feather.titles.rarityborder");

        @ConfigOption(key = "rarityBorderEnabled", nameKey = "feather.commonterm.enabled", order = @ConfigOrder(index = 91))
        public boolean rarityBorderEnabled;

        @ConfigOption(key = "rarityBorderHotbar", nameKey = "feather.modules.inventory.rarityBorderHotbar", condition = @ConfigCondition(key = "rarityBorderEnabled"), defaultValue = "true", order = @ConfigOrder(index = 92))
        public boolean rarityBorderHotbar;

        @ConfigOption(key = "rarityBorderThickness", nameKey = "feather.commonterm.borderthickness", condition = @ConfigCondition(key = "rarityBorderEnabled"), defaultValue = "1", order = @ConfigOrder(index = 93))
        @SliderSetting(minValue = 0.3, defaultValue = 8.0)
        public double rarityBorderThickness;

        @ConfigOrder(index = 100)
        public ModInfo durabilityTextTitle = new ModInfo("feather.titles.durabilitytext");

        @ConfigOption(key = "durabilityText", nameKey = "feather.commonterm.enabled", defaultValue = "false", order = @ConfigOrder(index = 101))
        public boolean durabilityTextEnabled;

        @ConfigOption(key = "durabilityTextScale", nameKey = "feather.commonterm.textscale", condition = @ConfigCondition(key = "durabilityText"), defaultValue = "1.0", order = @ConfigOrder(index = 102))
        @SliderSetting(minValue = 0.05, defaultValue = 2.0)
        public double durabilityTextScale;

        @ConfigOption(key = "durabilityTextHotbar", nameKey = "feather.modules.inventory.durabilityTextHotbar", condition = @ConfigCondition(key = "durabilityText"), defaultValue = "false", order = @ConfigOrder(index = 103))
        public boolean durabilityTextHotbar;

        @ConfigOrder(index = 110)
        public ModInfo inventoryHudTitle = new ModInfo("feather.titles.inventoryhud");

        @HudLayoutOption(order = @ConfigOrder(index = 111), layoutKey = "inventoryHud")
        @HudPlacement(anchor = HudAnchor.CENTER_RIGHT, offsetX = -0.5, offsetY = 1.0, enabledNameKey = "feather.commonterm.enabled", enabledByDefault = false)
        public HudLayout inventoryHud;

        @ConfigOption(key = "inventoryHudOrientation", nameKey = "feather.commonterm.orientation", defaultValue = "vertical", condition = @ConfigCondition(key = "inventoryHud:hudEnabled1"), order = @ConfigOrder(index = 112))
        public Orientation inventoryHudOrientation;

        @ConfigOption(key = "inventoryHudBackground", nameKey = "feather.commonterm.background", defaultValue = "true", condition = @ConfigCondition(key = "inventoryHud:hudEnabled1"), order = @ConfigOrder(index = 120))
        public boolean inventoryHudBackground;

        @ConfigOption(key = "inventoryHudBackgroundColor", nameKey = "feather.commonterm.backgroundcolor", defaultValue = "7/7/7/146", condition = @ConfigCondition(key = "inventoryHud:hudEnabled1"), order = @ConfigOrder(index = 121))
        public Color inventoryHudBackgroundColor;

        @ConfigOption(key = "inventoryHudBorder", nameKey = "feather.commonterm.border", defaultValue = "false", order = @ConfigOrder(index = 122), condition = @ConfigCondition(key = "inventoryHud:hudEnabled1"))
        public boolean inventoryHudBorder;

        @ConfigOption(key = "inventoryHudBorderColor", nameKey = "feather.commonterm.bordercolor", defaultValue = "0/0/0/255", condition = @ConfigCondition(key = "inventoryHud:hudEnabled1"), order = @ConfigOrder(index = 123))
        public Color inventoryHudBorderColor;

        @ConfigOption(key = "inventoryHudBorderThickness", nameKey = "feather.commonterm.borderthickness", defaultValue = "1.0", condition = @ConfigCondition(key = "inventoryHud:hudEnabled1"), order = @ConfigOrder(index = 124))
        @SliderSetting(minValue = 0.1, defaultValue = 2.0)
        public double inventoryHudBorderThickness;

        /**
         * The condition appears both on the annotation and as the ModInfo's second argument.
         */
        @ConfigCondition(key = "inventoryHud:hudEnabled1")
        @ConfigOrder(index = 130)
        public ModInfo inventoryHudSlotTitle = new ModInfo("feather.titles.inventoryhudslot", "inventoryHud:hudEnabled1");

        @ConfigOption(key = "inventoryHudSlotBackground", nameKey = "feather.commonterm.background", defaultValue = "true", condition = @ConfigCondition(key = "inventoryHud:hudEnabled1"), order = @ConfigOrder(index = 131))
        public boolean inventoryHudSlotBackground;

        @ConfigOption(key = "inventoryHudSlotBackgroundColor", nameKey = "feather.commonterm.backgroundcolor", defaultValue = "7/7/7/146", condition = @ConfigCondition(key = "inventoryHud:hudEnabled1"), order = @ConfigOrder(index = 133))
        public Color inventoryHudSlotBackgroundColor;

        @ConfigOption(key = "inventoryHudSlotBorder", nameKey = "feather.commonterm.border", defaultValue = "false", order = @ConfigOrder(index = 134), condition = @ConfigCondition(key = "inventoryHud:hudEnabled1"))
        public boolean inventoryHudSlotBorder;

        @ConfigOption(key = "inventoryHudSlotBorderColor", nameKey = "feather.commonterm.bordercolor", defaultValue = "0/0/0/255", condition = @ConfigCondition(key = "inventoryHud:hudEnabled1"), order = @ConfigOrder(index = 135))
        public Color inventoryHudSlotBorderColor;

        @ConfigOption(key = "inventoryHudSlotBorderThickness", nameKey = "feather.commonterm.borderthickness", defaultValue = "1.0", condition = @ConfigCondition(key = "inventoryHud:hudEnabled1"), order = @ConfigOrder(index = 136))
        @SliderSetting(minValue = 0.1, defaultValue = 2.0)
        public double inventoryHudSlotBorderThickness;

        @ConfigOrder(index = 150)
        public ModInfo inventorySearchTitle = new ModInfo("feather.titles.inventorySearch");

        @ConfigOption(key = "inventorySearch", nameKey = "feather.commonterm.enabled", defaultValue = "false", order = @ConfigOrder(index = 151))
        public boolean inventorySearchEnabled;

        @ConfigOption(key = "searchHighlightColor", nameKey = "feather.modules.inventory.searchHighlightColor", defaultValue = "false/125/255/255/255", order = @ConfigOrder(index = 152), condition = @ConfigCondition(key = "inventorySearch"))
        public ColorSetting searchHighlightColor;

        /**
         * Between 1 and 6 entries; the default is 3.
         */
        @ConfigOption(key = "searchItemEntries", nameKey = "feather.modules.inventory.searchItemEntries", defaultValue = "3", order = @ConfigOrder(index = 153), condition = @ConfigCondition(key = "inventorySearch"))
        @IntRange(min = 1, max = 6)
        public int searchItemEntries;

        @ConfigOption(key = "autoSelectSearch", nameKey = "feather.modules.inventory.autoSelectSearch", defaultValue = "true", order = @ConfigOrder(index = 154), condition = @ConfigCondition(key = "inventorySearch"))
        public boolean autoSelectSearch;

        @ConfigOption(key = "excludeAutoselectCreativeInventory", nameKey = "feather.modules.inventory.excludeAutoselectCreativeInventory", defaultValue = "false", order = @ConfigOrder(index = 155), condition = @ConfigCondition(key = "inventorySearch"))
        public boolean excludeAutoselectCreativeInventory;

        @ConfigOption(key = "resetSearchBetweenScreens", nameKey = "feather.modules.inventory.resetSearchBetweenScreens", defaultValue = "false", order = @ConfigOrder(index = 156), condition = @ConfigCondition(key = "inventorySearch"))
        public boolean resetSearchBetweenScreens;

        @ConfigOrder(index = 160)
        public ModInfo inventoryOpenCloseTitle = new ModInfo("feather.titles.inventoryOpenCloseAnimations");

        @ConfigOption(key = "inventoryOpenCloseAnimations", nameKey = "feather.commonterm.enabled", defaultValue="false", order = @ConfigOrder(index = 161))
        public boolean inventoryOpenCloseAnimations;

        /**
         * The key keeps the spelling "iventoryOpenCloseDuration", which differs from the field
         * name openCloseDuration. Any lookup by key must use this exact string.
         */
        @ConfigOption(key = "iventoryOpenCloseDuration", nameKey = "feather.commonterm.animationDuration", defaultValue="0.5", condition = @ConfigCondition(key = "inventoryOpenCloseAnimations"), order = @ConfigOrder(index = 162))
        @SliderSetting(defaultValue = 1.0)
        public double openCloseDuration;

        @ConfigOption(key = "openCloseEasing", nameKey = "feather.commonterm.easing", defaultValue="outQuint", condition = @ConfigCondition(key = "inventoryOpenCloseAnimations"), order = @ConfigOrder(index = 163))
        public Easing openCloseEasing;

        @ConfigOption(key = "moveScreenInOut", nameKey = "feather.modules.inventory.moveScreenInOut", defaultValue="true", condition = @ConfigCondition(key = "inventoryOpenCloseAnimations"), order = @ConfigOrder(index = 164))
        public boolean moveScreenInOut;

        @ConfigOption(key = "moveScreenDirection", nameKey = "feather.modules.inventory.moveScreenDirection", condition = @ConfigCondition(key = "inventoryOpenCloseAnimations"), defaultValue = "down", order = @ConfigOrder(index = 165))
        public Direction moveScreenDirection;

        @ConfigOption(key = "scaleScreenInOut", nameKey = "feather.modules.inventory.scaleScreenInOut", condition = @ConfigCondition(key = "inventoryOpenCloseAnimations"), defaultValue = "false", order = @ConfigOrder(index = 166))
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
