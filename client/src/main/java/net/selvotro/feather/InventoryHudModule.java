/*
 * Coordinates a set of inventory features and declares every setting they share. Each lifecycle
 * call walks the injected set: setConfig and setMaterial hand the same settings object and theme
 * to every feature, onLoad, onReload and onUnload activate or deactivate features from their
 * isEnabled answer, and initialize calls each feature's init. Features that also extend HudModule2
 * are opened through onClose, and their HUD elements become this module's element list, with this
 * module as their parent. setConfig has to come before onLoad or onReload, since isEnabled, in
 * DurabilityTextFeature for one, reads those settings.
 */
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
 * Guice's Singleton scope gives one instance per injector, so the feature set is wired into a
 * single module. The HudModule annotation names InventoryHudElement as the HUD element class, with
 * DisableMode.ONLY_HUD_ELEMENT.
 */
@Singleton
@ThemeBinding(primaryType = ModuleType.INVENTORY, secondaryType = @ModuleInfo2(translationKey = "feather.modulename.inventory",
                iconUrl = "https://assets.cdn.example/game/mods/inventory.svg",
                description = "feather.moduledescription.inventory",
                sides = Module.Category.HUD))
@HudModule(hudElements = @ModuleInfo3(moduleClass = InventoryHudModule.InventoryHudElement.class), disableMode = HudModule.DisableMode.ONLY_HUD_ELEMENT)
public class InventoryHudModule extends HudModule2<InventoryHudModule.InventoryHudSettings>{
    /**
     * Built once when the class is loaded, and public, so other classes share this one identifier.
     */
    public static final class_2960 HIGHLIGHT_TEXTURE = Identifiers.wishId("textures/gui/icon/highlight.png");

    /**
     * Holds the injected set itself, not a copy. Guice's Multibinder iterates it in
     * FeatureBindingModule's binding order, so every loop here visits the features in that order.
     */
    private final Set<InventoryFeature> features;

    /**
     * Guice reaches this package-private constructor through Inject and fills the parameter with
     * the Multibinder set of InventoryFeature; code outside this package can't call it.
     */
    @Inject
    InventoryHudModule(Set<InventoryFeature> inventoryFeatures){
        this.features = inventoryFeatures;
    }


    @Override
    public void onClose() {
        // Elements are gathered in a local list first, so this module's own list is replaced only
        // after every sub-module's onClose has run.
        List<AbstractHudElement> elements = new ArrayList<>();

        for(InventoryFeature feature : features) {
            // Only features that also extend HudModule2 contribute. DurabilityTextFeature extends
            // AbstractInventoryFeature, which extends no other class, so it is skipped here.
            if(feature instanceof HudModule2) {
                HudModule2<?> hudModule = (HudModule2) feature;

                // onClose comes first so each sub-module has built its elements before getElements
                // is read; the flag set next is the one this module checks on itself in
                // initialize.
                hudModule.onClose();
                hudModule.setRenderInitialized(true);

                elements.addAll(hudModule.getElements());
            }
        }

        // The list is cleared before it is refilled, so running onClose again rebuilds it instead
        // of appending duplicates. init does run it again while this module is hidden.
        List<AbstractHudElement> moduleElements = getElements();
        moduleElements.clear();
        moduleElements.addAll(elements);

        // The local list holds the same element objects that are now in this module's list; each
        // run, including repeats from initialize, sets their parent again.
        for (AbstractHudElement element : elements) {
            element.setParentScreen(this);
        }
    }

    /**
     * onClose never changes this module's own visibility. While the module stays hidden, every init
     * repeats the full load, including each sub-module's onClose.
     */
    @Override
    public void initialize() {
        if (!this.isRenderInitialized()) {
            this.onClose();
        }

        // Runs after the onClose step, so sub-module elements exist before any init. Every feature
        // gets init here, whether enabled or not, on every initialize call.
        for(InventoryFeature feature : features) {
            feature.init();
        }
    }

    @Override
    public void onReload() {
        // Brings activation in line with isEnabled. For example, a feature that is enabled with
        // isActivated false gets activate, and one that is disabled with isActivated true gets
        // deactivate. A feature that is enabled and already activated, or disabled and not
        // activated, gets neither.
        features.forEach(feature -> {
            if(feature.isEnabled() && !feature.isActivated()) {
                feature.activate();
            }

            // isEnabled is read a second time; when it gives the same answer as above, at most one
            // of the two branches runs for a feature.
            if(!feature.isEnabled() && feature.isActivated()) {
                feature.deactivate();
            }

            // Called for all features, including disabled ones. The base onReload does nothing.
            feature.onReload();
        });
    }

    /**
     * Unlike onReload, this activates every enabled feature without checking isActivated, so
     * activate must tolerate repeat calls.
     */
    @Override
    public void onLoad() {
        // Disabled features are left untouched here, and unlike in onReload, feature.onReload is
        // not called.
        features.forEach(feature -> {
            if(feature.isEnabled()) {
                feature.activate();
            }
        });
    }

    @Override
    public void onUnload() {

        // Only activated features are deactivated. For AbstractInventoryFeature subclasses this
        // leaves isRendering false, so listeners registered in init, such as
        // DurabilityTextFeature's, stay registered but stop drawing.
        features.forEach(feature -> {
            if(feature.isActivated()) {
                feature.deactivate();
            }
        });
    }

    @Override
    public void setConfig(@NotNull InventoryHudSettings settings) {
        // super.setConfig runs first, and then every feature gets this same reference. A later
        // write to one of its fields, such as the one in
        // DurabilityTextFeature.setRarityBorderEnabled, is seen by the module and all features
        // without another call.
        super.setConfig(settings);
        features.forEach(feature -> feature.setSettings(settings));
    }

    @Override
    public void setMaterial(@NotNull ThemeBinding context) {
        // Same pattern as setConfig: every feature keeps the context passed here, and
        // AbstractInventoryFeature stores it in hudContext.
        super.setMaterial(context);

        this.features.forEach(feature -> feature.setMaterial(context));
    }

    /**
     * Fields have no initialisers apart from the ModInfo titles, so until configuration fills
     * them, booleans read false, numbers 0 and object fields null. Other settings refer to a
     * setting by its SettingInfo key in dependsOn, and several keys differ from their field names,
     * such as durabilityText for durabilityTextEnabled.
     */
    public static class InventoryHudSettings extends ModuleConfig {

        @Order(value = 0)
        public ModInfo itemHighlighterTitle = new ModInfo("feather.titles.itemhighlighter");

        @SettingInfo(key = "itemHighlighterEnabled", translationKey = "feather.commonterm.enabled", order = @Order(value = 1))
        public boolean itemHighlighterEnabled;

        @SettingInfo(key = "itemHighlighterColor", translationKey = "feather.commonterm.color",
                dependsOn = @Dependency(key = "itemHighlighterEnabled"), defaultValue = "255/255/0", order = @Order(value = 2))
        public Color itemHighlighterColor;

        @SettingInfo(key = "itemHighlighterScale", translationKey = "feather.commonterm.scale",
                dependsOn = @Dependency(key = "itemHighlighterEnabled"), defaultValue = "1", order = @Order(value = 3))
        @SliderSetting(minValue = 0.1, defaultValue = 3.0)
        public double itemHighlighterScale;

        @SettingInfo(key = "hotbarMarkDisplay", defaultValue = "true", translationKey = "feather.modules.inventory.hotbarMarkDisplay",
                dependsOn = @Dependency(key = "itemHighlighterEnabled"), order = @Order(value = 4))
        public boolean hotbarMarkDisplay;

        @SettingInfo(key = "markHoverSeen", defaultValue = "true", translationKey = "feather.modules.inventory.markHoverSeen",
                dependsOn = @Dependency(key = "itemHighlighterEnabled"), order = @Order(value = 5))
        public boolean markHoverSeen;

        @SettingInfo(key = "markInventoryClosedSeen", defaultValue = "true", translationKey = "feather.modules.inventory.markInventoryClosedSeen",
                dependsOn = @Dependency(key = "itemHighlighterEnabled"), order = @Order(value = 6))
        public boolean markInventoryClosedSeen;

        @SettingInfo(key = "markExistingItems", defaultValue = "true", translationKey = "feather.modules.inventory.markExistingItems",
                dependsOn = @Dependency(key = "itemHighlighterEnabled"), order = @Order(value = 7))
        public boolean markExistingItems;

        @Order(value = 10)
        public ModInfo itemPickupTitle = new ModInfo("feather.titles.itempickup");

        @ConfigOption(order = @Order(value = 11), key = "itemPickup")
        @HudPosition(anchor = Anchor.BOTTOM_RIGHT, offsetX = -0.5, offsetY = 1.0, enabledKey = "feather.commonterm.enabled", visible = false)
        public HudLayout itemPickupHud;

        @SettingInfo(key = "itemPickupAlignment", defaultValue = "left", translationKey = "feather.commonterm.alignment", dependsOn = @Dependency(key = "itemPickup:hudEnabled1"), order = @Order(value = 12))
        public Alignment itemPickupAlignment;

        @SettingInfo(key = "itemPickupDirection", defaultValue = "down", translationKey = "feather.commonterm.direction", dependsOn = @Dependency(key = "itemPickup:hudEnabled1"), order = @Order(value = 13))
        public Direction itemPickupDirection;

        @SettingInfo(key = "itemPickupNameEnabled", defaultValue = "true", translationKey = "feather.modules.inventory.itemPickupNameEnabled", dependsOn = @Dependency(key = "itemPickup:hudEnabled1"), order = @Order(value = 14))
        public boolean itemPickupNameEnabled;

        @Range(min = 1)
        @SettingInfo(key = "itemPickupMaxEntries", defaultValue = "6", translationKey = "feather.commonterm.maxEntries", dependsOn = @Dependency(key = "itemPickup:hudEnabled1"), order = @Order(value = 19))
        public int itemPickupMaxEntries;

        @SettingInfo(key = "itemPickupFadeIn", defaultValue = "0.2", translationKey = "feather.modules.inventory.itemPickupFadeIn", dependsOn = @Dependency(key = "itemPickup:hudEnabled1"), order = @Order(value = 20))
        @SliderSetting(defaultValue = 0.5)
        public double itemPickupFadeIn;

        @SettingInfo(key = "itemPickupFadeOut", defaultValue = "0.2", translationKey = "feather.modules.inventory.itemPickupFadeOut", dependsOn = @Dependency(key = "itemPickup:hudEnabled1"), order = @Order(value = 21))
        @SliderSetting(defaultValue = 0.5)
        public double itemPickupFadeOut;

        @SettingInfo(key = "itemPickupRemovalDelay", defaultValue = "4", translationKey = "feather.modules.inventory.itemPickupRemovalDelay", dependsOn = @Dependency(key = "itemPickup:hudEnabled1"), order = @Order(value = 22))
        @SliderSetting(minValue = 0.5, defaultValue = 12.0, step = 0.5)
        public double itemPickupRemovalDelay;

        @SettingInfo(key = "itemPickupbackground", translationKey = "feather.commonterm.background",
                defaultValue = "true",
                dependsOn = @Dependency(key = "itemPickup:hudEnabled1"),
                order = @Order(value = 30)
        )
        public boolean itemPickupBackground;

        @SettingInfo(key = "backgroundColor",
                translationKey = "feather.commonterm.backgroundcolor",
                defaultValue = "7/7/7/146",
                dependsOn = @Dependency(key = "itemPickup:hudEnabled1"),
                order = @Order(value = 31)
        )
        public Color itemPickupBackgroundColor;

        @Group
        @SettingInfo(key = "itemPickupBorder", translationKey = "feather.commonterm.border",
                defaultValue = "false",
                dependsOn = @Dependency(key = "itemPickup:hudEnabled1"),
                order = @Order(value = 32)
        )
        public boolean itemPickupBorder;

        @SettingInfo(key = "itemPickupBorderColor",
                translationKey = "feather.commonterm.bordercolor",
                defaultValue = "0/0/0/255",
                dependsOn = @Dependency(key = "itemPickup:hudEnabled1"),
                order = @Order(value = 33)
        )
        public Color itemPickupBorderColor;

        @Group
        @SettingInfo(key = "itemPickupBorderThickness",
                translationKey = "feather.commonterm.borderthickness",
                defaultValue = "1.0",
                dependsOn = @Dependency(key = "itemPickup:hudEnabled1"),
                order = @Order(value = 34)
        )
        @SliderSetting(minValue = 0.1, defaultValue = 2.0)
        public double itemPickupBorderThickness;

        @Order(value = 60)
        public ModInfo smoothSwappingTitle = new ModInfo("feather.titles.smoothswapping");

        @SettingInfo(key = "smoothSwappingEnabled", translationKey = "feather.commonterm.enabled", order = @Order(value = 61))
        public boolean smoothSwappingEnabled;

        @SettingInfo(key = "smoothSwapHideStack", defaultValue = "true", translationKey = "feather.modules.inventory.smoothSwapHideStack", dependsOn = @Dependency(key = "smoothSwappingEnabled"), order = @Order(value = 62))
        public boolean smoothSwapHideStack;

        @SliderSetting(minValue = 0.1, defaultValue = 0.5, step = 0.1)
        @SettingInfo(key = "smoothSwapDuration", translationKey = "Animation Duration", dependsOn = @Dependency(key = "smoothSwappingEnabled"), defaultValue = "0.2", order = @Order(value = 63))
        public double smoothSwapDuration;

        @Order(value = 70)
        public ModInfo dragAnimationTitle = new ModInfo("feather.titles.draganimation");

        @SettingInfo(key = "dragAnimationEnabled", translationKey = "feather.commonterm.enabled", defaultValue = "false", order = @Order(value = 71))
        public boolean dragAnimationEnabled;

        @SettingInfo(key = "dragAnimationExtraScale", translationKey = "feather.modules.inventory.dragAnimationExtraScale", defaultValue = "0.25", order = @Order(value = 72), dependsOn = @Dependency(key = "dragAnimationEnabled"))
        @SliderSetting(minValue = 0.05, defaultValue = 1.0)
        public double dragAnimationExtraScale;

        @SettingInfo(key = "dragAnimationDurationTicks", translationKey = "feather.modules.inventory.dragAnimationDurationTicks", defaultValue = "10", order = @Order(value = 73), dependsOn = @Dependency(key = "dragAnimationEnabled"))
        @Range(min = 1, max = 20)
        public int dragAnimationDurationTicks;

        @Order(value = 80)
        public ModInfo hotbarKeybindsTitle = new ModInfo("feather.titles.hotbarkeybinds");

        @ConfigOption(order = @Order(value = 81), key = "hotbarKeybinds")
        @HudPosition(anchor = Anchor.BOTTOM_CENTER, offsetX = 6.5, offsetY = -14.0, enabledKey = "feather.commonterm.enabled", visible = false)
        public HudLayout hotbarKeybindsHud;

        @SettingInfo(key = "hotbarKeybindColor", translationKey = "feather.commonterm.color", dependsOn = @Dependency(key = "hotbarKeybinds:hudEnabled1"), defaultValue = "false/255/255/255", order = @Order(value = 83))
        public ColorSetting hotbarKeybindColor;

        @SliderSetting
        @SettingInfo(key = "hotbarKeybindScale", translationKey = "feather.commonterm.scale", dependsOn = @Dependency(key = "hotbarKeybinds:hudEnabled1"), defaultValue = "0.5", order = @Order(value = 84))
        public double hotbarKeybindScale;

        @Order(value = 90)
        public ModInfo rarityBorderTitle = new ModInfo("feather.titles.rarityborder");

        @SettingInfo(key = "rarityBorderEnabled", translationKey = "feather.commonterm.enabled", order = @Order(value = 91))
        public boolean rarityBorderEnabled;

        @SettingInfo(key = "rarityBorderHotbar", translationKey = "feather.modules.inventory.rarityBorderHotbar", dependsOn = @Dependency(key = "rarityBorderEnabled"), defaultValue = "true", order = @Order(value = 92))
        public boolean rarityBorderHotbar;

        @SettingInfo(key = "rarityBorderThickness", translationKey = "feather.commonterm.borderthickness", dependsOn = @Dependency(key = "rarityBorderEnabled"), defaultValue = "1", order = @Order(value = 93))
        @SliderSetting(minValue = 0.3, defaultValue = 8.0)
        public double rarityBorderThickness;

        @Order(value = 100)
        public ModInfo durabilityTextTitle = new ModInfo("feather.titles.durabilitytext");

        @SettingInfo(key = "durabilityText", translationKey = "feather.commonterm.enabled", defaultValue = "false", order = @Order(value = 101))
        public boolean durabilityTextEnabled;

        @SettingInfo(key = "durabilityTextScale", translationKey = "feather.commonterm.textscale", dependsOn = @Dependency(key = "durabilityText"), defaultValue = "1.0", order = @Order(value = 102))
        @SliderSetting(minValue = 0.05, defaultValue = 2.0)
        public double durabilityTextScale;

        @SettingInfo(key = "durabilityTextHotbar", translationKey = "feather.modules.inventory.durabilityTextHotbar", dependsOn = @Dependency(key = "durabilityText"), defaultValue = "false", order = @Order(value = 103))
        public boolean durabilityTextHotbar;

        @Order(value = 110)
        public ModInfo inventoryHudTitle = new ModInfo("feather.titles.inventoryhud");

        @ConfigOption(order = @Order(value = 111), key = "inventoryHud")
        @HudPosition(anchor = Anchor.CENTER_RIGHT, offsetX = -0.5, offsetY = 1.0, enabledKey = "feather.commonterm.enabled", visible = false)
        public HudLayout inventoryHud;

        @SettingInfo(key = "inventoryHudOrientation", translationKey = "feather.commonterm.orientation", defaultValue = "vertical", dependsOn = @Dependency(key = "inventoryHud:hudEnabled1"), order = @Order(value = 112))
        public Orientation inventoryHudOrientation;

        @SettingInfo(key = "inventoryHudBackground", translationKey = "feather.commonterm.background", defaultValue = "true", dependsOn = @Dependency(key = "inventoryHud:hudEnabled1"), order = @Order(value = 120))
        public boolean inventoryHudBackground;

        @SettingInfo(key = "inventoryHudBackgroundColor", translationKey = "feather.commonterm.backgroundcolor", defaultValue = "7/7/7/146", dependsOn = @Dependency(key = "inventoryHud:hudEnabled1"), order = @Order(value = 121))
        public Color inventoryHudBackgroundColor;

        @SettingInfo(key = "inventoryHudBorder", translationKey = "feather.commonterm.border", defaultValue = "false", order = @Order(value = 122), dependsOn = @Dependency(key = "inventoryHud:hudEnabled1"))
        public boolean inventoryHudBorder;

        @SettingInfo(key = "inventoryHudBorderColor", translationKey = "feather.commonterm.bordercolor", defaultValue = "0/0/0/255", dependsOn = @Dependency(key = "inventoryHud:hudEnabled1"), order = @Order(value = 123))
        public Color inventoryHudBorderColor;

        @SettingInfo(key = "inventoryHudBorderThickness", translationKey = "feather.commonterm.borderthickness", defaultValue = "1.0", dependsOn = @Dependency(key = "inventoryHud:hudEnabled1"), order = @Order(value = 124))
        @SliderSetting(minValue = 0.1, defaultValue = 2.0)
        public double inventoryHudBorderThickness;

        @Dependency(key = "inventoryHud:hudEnabled1")
        @Order(value = 130)
        public ModInfo inventoryHudSlotTitle = new ModInfo("feather.titles.inventoryhudslot", "inventoryHud:hudEnabled1");

        @SettingInfo(key = "inventoryHudSlotBackground", translationKey = "feather.commonterm.background", defaultValue = "true", dependsOn = @Dependency(key = "inventoryHud:hudEnabled1"), order = @Order(value = 131))
        public boolean inventoryHudSlotBackground;

        @SettingInfo(key = "inventoryHudSlotBackgroundColor", translationKey = "feather.commonterm.backgroundcolor", defaultValue = "7/7/7/146", dependsOn = @Dependency(key = "inventoryHud:hudEnabled1"), order = @Order(value = 133))
        public Color inventoryHudSlotBackgroundColor;

        @SettingInfo(key = "inventoryHudSlotBorder", translationKey = "feather.commonterm.border", defaultValue = "false", order = @Order(value = 134), dependsOn = @Dependency(key = "inventoryHud:hudEnabled1"))
        public boolean inventoryHudSlotBorder;

        @SettingInfo(key = "inventoryHudSlotBorderColor", translationKey = "feather.commonterm.bordercolor", defaultValue = "0/0/0/255", dependsOn = @Dependency(key = "inventoryHud:hudEnabled1"), order = @Order(value = 135))
        public Color inventoryHudSlotBorderColor;

        @SettingInfo(key = "inventoryHudSlotBorderThickness", translationKey = "feather.commonterm.borderthickness", defaultValue = "1.0", dependsOn = @Dependency(key = "inventoryHud:hudEnabled1"), order = @Order(value = 136))
        @SliderSetting(minValue = 0.1, defaultValue = 2.0)
        public double inventoryHudSlotBorderThickness;

        @Order(value = 150)
        public ModInfo inventorySearchTitle = new ModInfo("feather.titles.inventorySearch");

        @SettingInfo(key = "inventorySearch", translationKey = "feather.commonterm.enabled", defaultValue = "false", order = @Order(value = 151))
        public boolean inventorySearchEnabled;

        @SettingInfo(key = "searchHighlightColor", translationKey = "feather.modules.inventory.searchHighlightColor", defaultValue = "false/125/255/255/255", order = @Order(value = 152), dependsOn = @Dependency(key = "inventorySearch"))
        public ColorSetting searchHighlightColor;

        @SettingInfo(key = "searchItemEntries", translationKey = "feather.modules.inventory.searchItemEntries", defaultValue = "3", order = @Order(value = 153), dependsOn = @Dependency(key = "inventorySearch"))
        @Range(min = 1, max = 6)
        public int searchItemEntries;

        @SettingInfo(key = "autoSelectSearch", translationKey = "feather.modules.inventory.autoSelectSearch", defaultValue = "true", order = @Order(value = 154), dependsOn = @Dependency(key = "inventorySearch"))
        public boolean autoSelectSearch;

        @SettingInfo(key = "excludeAutoselectCreativeInventory", translationKey = "feather.modules.inventory.excludeAutoselectCreativeInventory", defaultValue = "false", order = @Order(value = 155), dependsOn = @Dependency(key = "inventorySearch"))
        public boolean excludeAutoselectCreativeInventory;

        @SettingInfo(key = "resetSearchBetweenScreens", translationKey = "feather.modules.inventory.resetSearchBetweenScreens", defaultValue = "false", order = @Order(value = 156), dependsOn = @Dependency(key = "inventorySearch"))
        public boolean resetSearchBetweenScreens;

        @Order(value = 160)
        public ModInfo inventoryOpenCloseTitle = new ModInfo("feather.titles.inventoryOpenCloseAnimations");

        @SettingInfo(key = "inventoryOpenCloseAnimations", translationKey = "feather.commonterm.enabled", defaultValue="false", order = @Order(value = 161))
        public boolean inventoryOpenCloseAnimations;

        @SettingInfo(key = "iventoryOpenCloseDuration", translationKey = "feather.commonterm.animationDuration", defaultValue="0.5", dependsOn = @Dependency(key = "inventoryOpenCloseAnimations"), order = @Order(value = 162))
        @SliderSetting(defaultValue = 1.0)
        public double openCloseDuration;

        @SettingInfo(key = "openCloseEasing", translationKey = "feather.commonterm.easing", defaultValue="outQuint", dependsOn = @Dependency(key = "inventoryOpenCloseAnimations"), order = @Order(value = 163))
        public EasingFunction openCloseEasing;

        @SettingInfo(key = "moveScreenInOut", translationKey = "feather.modules.inventory.moveScreenInOut", defaultValue="true", dependsOn = @Dependency(key = "inventoryOpenCloseAnimations"), order = @Order(value = 164))
        public boolean moveScreenInOut;

        @SettingInfo(key = "moveScreenDirection", translationKey = "feather.modules.inventory.moveScreenDirection", dependsOn = @Dependency(key = "inventoryOpenCloseAnimations"), defaultValue = "down", order = @Order(value = 165))
        public Direction moveScreenDirection;

        @SettingInfo(key = "scaleScreenInOut", translationKey = "feather.modules.inventory.scaleScreenInOut", dependsOn = @Dependency(key = "inventoryOpenCloseAnimations"), defaultValue = "false", order = @Order(value = 166))
        public boolean scaleScreenInOut;

        /**
         * Defaults elsewhere pick a constant by its EnumOption key, as inventoryHudOrientation
         * does with vertical.
         */
        public enum Orientation {
            @EnumOption(key = "horizontal", translationKey = "feather.commonterm.horizontal")
            HORIZONTAL,

            @EnumOption(key = "vertical", translationKey = "feather.commonterm.vertical")
            VERTICAL
        }

        public enum Alignment {
            @EnumOption(key = "left", translationKey = "feather.commonterm.left")
            LEFT,

            @EnumOption(key = "right", translationKey = "feather.commonterm.right")
            RIGHT
        }

        /**
         * UP and DOWN are built with true and LEFT and RIGHT with false, so isVertical splits the
         * four by axis. The keys left and right repeat Alignment's, but they belong to this enum's
         * own options.
         */
        public enum Direction {
            @EnumOption(key = "up", translationKey = "feather.commonterm.up")
            UP(true),

            @EnumOption(key = "down", translationKey = "feather.commonterm.down")
            DOWN(true),

            @EnumOption(key = "left", translationKey = "feather.commonterm.left")
            LEFT(false),

            @EnumOption(key = "right", translationKey = "feather.commonterm.right")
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

    /**
     * A non-static inner class, so every instance needs an enclosing InventoryHudModule; it is the
     * class named by the HudModule annotation on this module.
     */
    public class InventoryHudElement extends AbstractHudElement {

        private HudLayout element;

        @Override
        public HudLayout getLayout() {
            return element;
        }
    }
}
