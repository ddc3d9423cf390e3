package net.selvotro.feather;

import java.awt.Color;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_2960;

import org.jetbrains.annotations.NotNull;

/**
 * Container HUD module that fans each lifecycle call out to its injected submodules. Iteration
 * order over submodules is not defined, so no submodule may rely on another having been handled
 * first in the same call.
 */
@Singleton
@ThemeBinding(primaryType = ModuleType.INVENTORY,
        secondaryType = @ModuleInfo2(
                translationKey = "wish.modulename.inventory",
                iconUrl = "https://assets.client.example/assets/game/mods/inventory.svg",
                description = "wish.moduledescription.inventory",
                sides = Module.Category.HUD
        )
)
@HudModule(hudElements = @ElementRef(element = InventoryModule.DisabledLayer.class), disableMode = HudModule.DisableMode.ONLY_HUD_ELEMENT)
public class InventoryModule extends HudModule2<InventoryModule.InventorySettings> {
    public static final class_2960 highlightTexture = ResourceIds.wishId("textures/gui/icon/highlight.png");

    private final Map<Class<?>, RenderPipeline4> submodulesByClass;

    @Inject
    InventoryModule(Set<RenderPipeline4> submodules) {
        // Keyed by each submodule's runtime class. Two submodules of the same class make toMap
        // throw IllegalStateException, and a null element throws NullPointerException. An empty
        // set gives a module that forwards nothing.
        this.submodulesByClass = submodules.stream().collect(Collectors.toMap(Object::getClass, v -> v));
    }

    public <T extends RenderPipeline4> T getSubmodule(Class<T> clazz) {
        // Lookup is by exact class, so asking for a superclass or interface returns null, as does
        // a class with no submodule. The unchecked cast holds because every key is its own value's
        // class.
        return (T) submodulesByClass.get(clazz);
    }

    @Override
    public void onClose() {
        for (RenderPipeline4 submodule : submodulesByClass.values()) {
            if (!(submodule instanceof HudModule2<?> hudmodule)) continue;

            hudmodule.onClose();
            // The flag is set right after closing, so a closed submodule reports itself
            // render-initialized. Only HudModule2 submodules are touched here.
            hudmodule.setRenderInitialized(true);
        }
    }

    @Override
    public @NotNull Iterable<AbstractLayoutElement> getVisibleElements() {
        // A lambda rather than a collected list, so each iterator() call builds a fresh stream
        // over the current submodules. The hasNext probe below consumes one stream, and the caller
        // still gets a full one.
        Iterable<AbstractLayoutElement> enabled = () -> submodulesByClass.values().stream()
                .filter(subModule -> subModule instanceof HudModule2)
                .flatMap(subModule -> {
                    HudModule2<?> hudModule = (HudModule2<?>) subModule;
                    return StreamSupport.stream(hudModule.getEnabledElements().spliterator(), false);
                })
                .iterator();

        // Fall back to the inventory HUD's elements when no submodule has any
        return enabled.iterator().hasNext() ? enabled : getSubmodule(InventoryHUD.class).getVisibleElements();
    }

    @Override
    public void initialize() {
        // When this module's flag is unset, submodules are closed before any of them is
        // initialized. onClose sets the flag on the submodules, not on this module.
        if (!isRenderInitialized()) {
            onClose();
        }

        for (RenderPipeline4 submodule : submodulesByClass.values()) {
            submodule.initialize();
        }
    }

    @Override
    public void update() {
        for (RenderPipeline4 submodule : submodulesByClass.values()) {
            // enable submodule
            if (submodule.isValid() && !submodule.isDirty()) enableSubmodule(submodule);
            // disable submodule
            if (!submodule.isValid() && submodule.isDirty()) disableSubmodule(submodule);
            submodule.update();
        }
    }

    @Override
    public void renderLayer(OverlayType layer) {
        for (RenderPipeline4 submodule : submodulesByClass.values()) {
            if (!(submodule instanceof HudModule2<?> hudModule)) continue;

            hudModule.renderLayer(layer);
        }
    }

    @Override
    public void onEnable() {
        // Parent state is enabled first, then every valid submodule is enabled whatever its dirty
        // flag.
        super.onEnable();

        for (RenderPipeline4 submodule : submodulesByClass.values()) {
            if (submodule.isValid()) enableSubmodule(submodule);
        }
    }

    @Override
    public void onDisable() {
        // Parent is disabled first, then every dirty submodule is disabled whatever its isValid
        // result.
        super.onDisable();

        for (RenderPipeline4 submodule : submodulesByClass.values()) {
            if (submodule.isDirty()) disableSubmodule(submodule);
        }
    }

    @Override
    public void applyConfig(@NotNull InventorySettings config) {
        // Every submodule receives the same config instance the parent applied.
        super.applyConfig(config);

        for (RenderPipeline4 submodule : submodulesByClass.values()) {
            submodule.applyConfig(config);
        }
    }

    @Override
    public void setMaterial(@NotNull ThemeBinding featherHandler) {
        // The same binding object is handed to the parent and to every submodule.
        super.setMaterial(featherHandler);

        for (RenderPipeline4 submodule : submodulesByClass.values()) {
            submodule.setMaterial(featherHandler);
        }
    }

    /**
     * All submodules get onEnable. ModBase submodules are also passed to the load listener, always
     * after onEnable has returned.
     */
    private void enableSubmodule(RenderPipeline4 subModule) {
        if (!(subModule instanceof ModBase featherSubModule)) {
            subModule.onEnable();
            return;
        }

        subModule.onEnable();
        ModuleListener.loadEvent.get().load(featherSubModule);
    }

    /**
     * Mirrors enableSubmodule: onDisable first, then ModBase submodules are unloaded.
     */
    private void disableSubmodule(RenderPipeline4 subModule) {
        if (!(subModule instanceof ModBase featherSubModule)) {
            subModule.onDisable();
            return;
        }

        subModule.onDisable();
        UnloadListener.unloadEvent.get().unload(featherSubModule);
    }

    public class DisabledLayer extends AbstractLayoutElement {

        @Override
        public AnchoredPosition getConfig() {
            return null;
        }

        @Override
        public boolean isEnabled() {
            return false;
        }
    }

    public static class InventorySettings extends ModuleSettings2 {
        @Order(0)
        public ModDescriptor itemHighlighterTitle = new ModDescriptor("wish.titles.itemhighlighter");

        @SettingInfo(
                id = "itemHighlighterEnabled",
                nameKey = "wish.commonterm.enabled",
                order = @Order(1)
        )
        public boolean itemHighlighterEnabled;

        @SettingInfo(
                id = "itemHighlighterColor",
                nameKey = "wish.commonterm.color",
                defaultValue = "255/255/0",
                dependency = @Dependency("itemHighlighterEnabled"),
                order = @Order(2)
        )
        public Color itemHighlighterColor;

        @SettingInfo(
                id = "itemHighlighterScale",
                nameKey = "wish.commonterm.scale",
                defaultValue = "1",
                dependency = @Dependency("itemHighlighterEnabled"),
                order = @Order(3)
        )
        @NumberRange(offset = 0.1, threshold = 3)
        public double itemHighlighterScale;

        @SettingInfo(
                id = "hotbarMarkDisplay",
                defaultValue = "true",
                nameKey = "wish.modules.inventory.hotbarMarkDisplay",
                dependency = @Dependency("itemHighlighterEnabled"),
                order = @Order(4)
        )
        public boolean hotbarMarkDisplay;

        @SettingInfo(
                id = "markHoverSeen",
                defaultValue = "true",
                nameKey = "wish.modules.inventory.markHoverSeen",
                dependency = @Dependency("itemHighlighterEnabled"),
                order = @Order(5)
        )
        public boolean markHoverSeen;

        @SettingInfo(
                id = "markInventoryClosedSeen",
                defaultValue = "true",
                nameKey = "wish.modules.inventory.markInventoryClosedSeen",
                dependency = @Dependency("itemHighlighterEnabled"),
                order = @Order(6)
        )
        public boolean markInventoryClosedSeen;

        @SettingInfo(
                id = "markExistingItems",
                defaultValue = "true",
                nameKey = "wish.modules.inventory.markExistingItems",
                dependency = @Dependency("itemHighlighterEnabled"),
                order = @Order(7)
        )
        public boolean markExistingItems;

        @Order(10)
        public ModDescriptor itemPickupTitle = new ModDescriptor("wish.titles.itempickup");

        @AnchorSetting(order = @Order(11), key = "itemPickup")
        @HudPosition(
                anchor = Anchor.BOTTOM_RIGHT,
                offsetX = -0.5,
                offsetY = 1, enabledKey = "wish.commonterm.enabled",
                visibleByDefault = false
        )
        public AnchoredPosition itemPickup;

        @SettingInfo(
                id = "itemPickupAlignment",
                defaultValue = "left",
                nameKey = "wish.commonterm.alignment",
                dependency = @Dependency("itemPickup:hudEnabled1"),
                order = @Order(12)
        )
        public Alignment2 itemPickupAlignment;

        @SettingInfo(
                id = "itemPickupDirection",
                defaultValue = "down",
                nameKey = "wish.commonterm.direction",
                dependency = @Dependency("itemPickup:hudEnabled1"),
                order = @Order(13)
        )
        public Direction itemPickupDirection;

        @SettingInfo(
                id = "itemPickupNameEnabled",
                defaultValue = "true",
                nameKey = "wish.modules.inventory.itemPickupNameEnabled",
                dependency = @Dependency("itemPickup:hudEnabled1"),
                order = @Order(14)
        )
        public boolean itemPickupNameEnabled;

        /**
         * Must be at least 1; no upper bound is set. The default is 6.
         */
        @Range(min = 1)
        @SettingInfo(
                id = "itemPickupMaxEntries",
                defaultValue = "6",
                nameKey = "wish.commonterm.maxEntries",
                dependency = @Dependency("itemPickup:hudEnabled1"),
                order = @Order(19)
        )
        public int itemPickupMaxEntries;

        @NumberRange(threshold = 0.5)
        @SettingInfo(
                id = "itemPickupFadeIn",
                defaultValue = "0.2",
                nameKey = "wish.modules.inventory.itemPickupFadeIn",
                dependency = @Dependency("itemPickup:hudEnabled1"),
                order = @Order(20)
        )
        public double itemPickupFadeIn;

        @NumberRange(threshold = 0.5)
        @SettingInfo(
                id = "itemPickupFadeOut",
                defaultValue = "0.2",
                nameKey = "wish.modules.inventory.itemPickupFadeOut",
                dependency = @Dependency("itemPickup:hudEnabled1"),
                order = @Order(21)
        )
        public double itemPickupFadeOut;

        @NumberRange(offset = 0.5, threshold = 12, tolerance = 0.5)
        @SettingInfo(
                id = "itemPickupRemovalDelay",
                defaultValue = "4",
                nameKey = "wish.modules.inventory.itemPickupRemovalDelay",
                dependency = @Dependency("itemPickup:hudEnabled1"),
                order = @Order(22)
        )
        public double itemPickupRemovalDelay;

        /**
         * The id's lower-case "b" differs from the field name, and dependencies and lookups use
         * the id. Keep the two apart when renaming either.
         */
        @SettingInfo(
                id = "itemPickupbackground",
                nameKey = "wish.commonterm.background",
                defaultValue = "true",
                dependency = @Dependency("itemPickup:hudEnabled1"),
                order = @Order(30)
        )
        public boolean itemPickupBackground;

        /**
         * This id carries no itemPickup prefix, unlike inventoryHudBackgroundColor. It is still
         * the item pickup background colour.
         */
        @SettingInfo(
                id = "backgroundColor",
                nameKey = "wish.commonterm.backgroundcolor",
                defaultValue = "7/7/7/146",
                dependency = @Dependency("itemPickup:hudEnabled1"),
                order = @Order(31)
        )
        public Color itemPickupBackgroundColor;

        @SettingMarker
        @SettingInfo(
                id = "itemPickupBorder",
                nameKey = "wish.commonterm.border",
                defaultValue = "false",
                order = @Order(32),
                dependency = @Dependency("itemPickup:hudEnabled1"))
        public boolean itemPickupBorder;

        @SettingInfo(
                id = "itemPickupBorderColor",
                nameKey = "wish.commonterm.bordercolor",
                defaultValue = "0/0/0/255",
                dependency = @Dependency("itemPickup:hudEnabled1"),
                order = @Order(33)
        )
        public Color itemPickupBorderColor;

        @SettingMarker
        @SettingInfo(
                id = "itemPickupBorderThickness",
                nameKey = "wish.commonterm.borderthickness",
                defaultValue = "1.0",
                dependency = @Dependency("itemPickup:hudEnabled1"),
                order = @Order(34)
        )
        @NumberRange(offset = 0.1, threshold = 2)
        public double itemPickupBorderThickness;

        @Order(60)
        public ModDescriptor smoothSwappingTitle = new ModDescriptor("wish.titles.smoothswapping");

        @SettingInfo(
                id = "smoothSwappingEnabled",
                nameKey = "wish.commonterm.enabled",
                order = @Order(61)
        )
        public boolean smoothSwappingEnabled;

        @SettingInfo(
                id = "smoothSwapHideStack",
                defaultValue = "true",
                nameKey = "wish.modules.inventory.smoothSwapHideStack",
                dependency = @Dependency("smoothSwappingEnabled"),
                order = @Order(62)
        )
        public boolean smoothSwapHideStack;

        @NumberRange(offset = 0.1, threshold = 0.5, tolerance = 0.1)
        @SettingInfo(
                id = "smoothSwapDuration",
                nameKey = "Animation Duration",
                dependency = @Dependency("smoothSwappingEnabled"),
                defaultValue = "0.2",
                order = @Order(63)
        )
        public double smoothSwapDuration;

        @Order(70)
        public ModDescriptor dragAnimationTitle = new ModDescriptor("wish.titles.draganimation");

        @SettingInfo(
                id = "dragAnimationEnabled",
                nameKey = "wish.commonterm.enabled",
                defaultValue = "false",
                order = @Order(71)
        )
        public boolean dragAnimationEnabled;

        @SettingInfo(
                id = "dragAnimationExtraScale",
                nameKey = "wish.modules.inventory.dragAnimationExtraScale",
                defaultValue = "0.25",
                order = @Order(72),
                dependency = @Dependency("dragAnimationEnabled")
        )
        @NumberRange(offset = 0.05, threshold = 1)
        public double dragAnimationExtraScale;

        /**
         * The default 10 lies inside the 1..20 bound.
         */
        @SettingInfo(
                id = "dragAnimationDurationTicks",
                nameKey = "wish.modules.inventory.dragAnimationDurationTicks",
                defaultValue = "10",
                order = @Order(73),
                dependency = @Dependency("dragAnimationEnabled")
        )
        @Range(min = 1, max = 20)
        public int dragAnimationDurationTicks;

        @Order(80)
        public ModDescriptor hotbarKeybindsTitle = new ModDescriptor("wish.titles.hotbarkeybinds");

        @AnchorSetting(order = @Order(81), key = "hotbarKeybinds")
        @HudPosition(
                anchor = Anchor.BOTTOM_CENTER,
                offsetX = 6.5,
                offsetY = -14,
                enabledKey = "wish.commonterm.enabled",
                visibleByDefault = false
        )
        public AnchoredPosition hotbarKeybinds;

        @SettingInfo(
                id = "hotbarKeybindColor",
                nameKey = "wish.commonterm.color",
                dependency = @Dependency("hotbarKeybinds:hudEnabled1"),
                defaultValue = "false/255/255/255",
                order = @Order(83)
        )
        public ColorSetting hotbarKeybindColor;

        @Range
        @SettingInfo(
                id = "hotbarKeybindScale",
                nameKey = "wish.commonterm.scale",
                dependency = @Dependency("hotbarKeybinds:hudEnabled1"),
                defaultValue = "0.5",
                order = @Order(84)
        )
        public double hotbarKeybindScale;

        @Order(90)
        public ModDescriptor rarityBorderTitle = new ModDescriptor("wish.titles.rarityborder");

        @SettingInfo(
                id = "rarityBorderEnabled",
                nameKey = "wish.commonterm.enabled",
                order = @Order(91)
        )
        public boolean rarityBorderEnabled;

        @SettingInfo(
                id = "rarityBorderHotbar",
                nameKey = "wish.modules.inventory.rarityBorderHotbar",
                dependency = @Dependency("rarityBorderEnabled"),
                defaultValue = "true",
                order = @Order(92)
        )
        public boolean rarityBorderHotbar;

        @SettingInfo(
                id = "rarityBorderThickness",
                nameKey = "wish.commonterm.borderthickness",
                dependency = @Dependency("rarityBorderEnabled"),
                defaultValue = "1",
                order = @Order(93)
        )
        @NumberRange(offset = 0.3, threshold = 8)
        public double rarityBorderThickness;

        @Order(100)
        public ModDescriptor durabilityTextTitle = new ModDescriptor("wish.titles.durabilitytext");

        @SettingInfo(
                id = "durabilityText",
                nameKey = "wish.commonterm.enabled",
                defaultValue = "false",
                order = @Order(101)
        )
        public boolean durabilityText;

        @SettingInfo(
                id = "durabilityTextScale",
                nameKey = "wish.commonterm.textscale",
                dependency = @Dependency("durabilityText"),
                defaultValue = "1.0",
                order = @Order(102)
        )
        @NumberRange(offset = 0.05, threshold = 2.0)
        public double durabilityTextScale;

        @SettingInfo(
                id = "durabilityTextHotbar",
                nameKey = "wish.modules.inventory.durabilityTextHotbar",
                dependency = @Dependency("durabilityText"),
                defaultValue = "false",
                order = @Order(103)
        )
        public boolean durabilityTextHotbar;

        @Order(110)
        public ModDescriptor inventoryHudTitle = new ModDescriptor("wish.titles.inventoryhud");

        @AnchorSetting(order = @Order(111), key = "inventoryHud")
        @HudPosition(
                anchor = Anchor.CENTER_RIGHT,
                offsetX = -0.5,
                offsetY = 1,
                enabledKey = "wish.commonterm.enabled",
                visibleByDefault = false
        )
        public AnchoredPosition inventoryHud;

        @SettingInfo(
                id = "inventoryHudOrientation",
                nameKey = "wish.commonterm.orientation",
                defaultValue = "vertical",
                dependency = @Dependency("inventoryHud:hudEnabled1"),
                order = @Order(112)
        )
        public Orientation inventoryHudOrientation;

        @SettingInfo(
                id = "inventoryHudBackground",
                nameKey = "wish.commonterm.background",
                defaultValue = "true",
                dependency = @Dependency("inventoryHud:hudEnabled1"),
                order = @Order(120)
        )
        public boolean inventoryHudBackground;

        @SettingInfo(
                id = "inventoryHudBackgroundColor",
                nameKey = "wish.commonterm.backgroundcolor",
                defaultValue = "7/7/7/146",
                dependency = @Dependency("inventoryHud:hudEnabled1"),
                order = @Order(121)
        )
        public Color inventoryHudBackgroundColor;

        @SettingInfo(
                id = "inventoryHudBorder",
                nameKey = "wish.commonterm.border",
                defaultValue = "false",
                order = @Order(122),
                dependency = @Dependency("inventoryHud:hudEnabled1"))
        public boolean inventoryHudBorder;

        @SettingInfo(
                id = "inventoryHudBorderColor",
                nameKey = "wish.commonterm.bordercolor",
                defaultValue = "0/0/0/255",
                dependency = @Dependency("inventoryHud:hudEnabled1"),
                order = @Order(123)
        )
        public Color inventoryHudBorderColor;

        @SettingInfo(
                id = "inventoryHudBorderThickness",
                nameKey = "wish.commonterm.borderthickness",
                defaultValue = "1.0",
                dependency = @Dependency("inventoryHud:hudEnabled1"),
                order = @Order(124)
        )
        @NumberRange(offset = 0.1, threshold = 2)
        public double inventoryHudBorderThickness;

        /**
         * The dependency is given twice, on the annotation and in the descriptor's constructor, so
         * changing one means changing both.
         */
        @Order(130)
        @Dependency("inventoryHud:hudEnabled1")
        public ModDescriptor inventoryHudSlotTitle = new ModDescriptor("wish.titles.inventoryhudslot",
                "inventoryHud:hudEnabled1");

        @SettingInfo(
                id = "inventoryHudSlotBackground",
                nameKey = "wish.commonterm.background",
                defaultValue = "true",
                dependency = @Dependency("inventoryHud:hudEnabled1"),
                order = @Order(131)
        )
        public boolean inventoryHudSlotBackground;

        /**
         * Order skips 132, which leaves a gap between the slot background toggle and its colour.
         */
        @SettingInfo(
                id = "inventoryHudSlotBackgroundColor",
                nameKey = "wish.commonterm.backgroundcolor",
                defaultValue = "7/7/7/146",
                dependency = @Dependency("inventoryHud:hudEnabled1"),
                order = @Order(133)
        )
        public Color inventoryHudSlotBackgroundColor;

        @SettingInfo(
                id = "inventoryHudSlotBorder",
                nameKey = "wish.commonterm.border",
                defaultValue = "false",
                order = @Order(134),
                dependency = @Dependency("inventoryHud:hudEnabled1"))
        public boolean inventoryHudSlotBorder;

        @SettingInfo(
                id = "inventoryHudSlotBorderColor",
                nameKey = "wish.commonterm.bordercolor",
                defaultValue = "0/0/0/255",
                dependency = @Dependency("inventoryHud:hudEnabled1"),
                order = @Order(135)
        )
        public Color inventoryHudSlotBorderColor;

        @SettingInfo(
                id = "inventoryHudSlotBorderThickness",
                nameKey = "wish.commonterm.borderthickness",
                defaultValue = "1.0",
                dependency = @Dependency("inventoryHud:hudEnabled1"),
                order = @Order(136)
        )
        @NumberRange(offset = 0.1, threshold = 2.0)
        public double inventoryHudSlotBorderThickness;

        @Order(150)
        public ModDescriptor inventorySearchTitle = new ModDescriptor("wish.titles.inventorySearch");

        @SettingInfo(id = "inventorySearch", nameKey = "wish.commonterm.enabled", defaultValue = "false", order = @Order(151))
        public boolean inventorySearch;

        @SettingInfo(
                id = "searchHighlightColor",
                nameKey = "wish.modules.inventory.searchHighlightColor",
                defaultValue = "false/125/255/255/255",
                order = @Order(152),
                dependency = @Dependency("inventorySearch")
        )
        public ColorSetting searchHighlightColor;

        /**
         * Bounded to 1..6, with a default of 3.
         */
        @SettingInfo(
                id = "searchItemEntries",
                nameKey = "wish.modules.inventory.searchItemEntries",
                defaultValue = "3",
                order = @Order(153),
                dependency = @Dependency("inventorySearch")
        )
        @Range(min = 1, max = 6)
        public int searchItemEntries;

        @SettingInfo(
                id = "autoSelectSearch",
                nameKey = "wish.modules.inventory.autoSelectSearch",
                defaultValue = "true",
                order = @Order(154),
                dependency = @Dependency("inventorySearch")
        )
        public boolean autoSelectSearch;

        @SettingInfo(
                id = "excludeAutoselectCreativeInventory",
                nameKey = "wish.modules.inventory.excludeAutoselectCreativeInventory",
                defaultValue = "false",
                order = @Order(155),
                dependency = @Dependency("inventorySearch")
        )
        public boolean excludeAutoselectCreativeInventory;

        @SettingInfo(
                id = "resetSearchBetweenScreens",
                nameKey = "wish.modules.inventory.resetSearchBetweenScreens",
                defaultValue = "false",
                order = @Order(156),
                dependency = @Dependency("inventorySearch")
        )
        public boolean resetSearchBetweenScreens;

        @Order(160)
        public ModDescriptor inventoryOpenCloseAnimationsTitle = new ModDescriptor("wish.titles.inventoryOpenCloseAnimations");

        @SettingInfo(
                id = "inventoryOpenCloseAnimations",
                nameKey = "wish.commonterm.enabled",
                defaultValue = "false",
                order = @Order(161)
        )
        public boolean inventoryOpenCloseAnimations;

        /**
         * The id spelling differs from the field name. Dependencies and lookups go by the id, so a
         * change here must be matched wherever the id is referenced.
         */
        @NumberRange(threshold = 1)
        @SettingInfo(
                id = "iventoryOpenCloseDuration",
                nameKey = "wish.commonterm.animationDuration",
                dependency = @Dependency("inventoryOpenCloseAnimations"),
                defaultValue = "0.5",
                order = @Order(162)
        )
        public double inventoryOpenCloseDuration;

        /**
         * The default "outQuint" must name a value that EasingFunction accepts.
         */
        @SettingInfo(
                id = "openCloseEasing",
                nameKey = "wish.commonterm.easing",
                defaultValue = "outQuint",
                dependency = @Dependency("inventoryOpenCloseAnimations"),
                order = @Order(163)
        )
        public EasingFunction openCloseEasing;

        @SettingInfo(
                id = "moveScreenInOut",
                nameKey = "wish.modules.inventory.moveScreenInOut",
                defaultValue = "true",
                dependency = @Dependency("inventoryOpenCloseAnimations"),
                order = @Order(164)
        )
        public boolean moveScreenInOut;

        @SettingInfo(
                id = "moveScreenDirection",
                nameKey = "wish.modules.inventory.moveScreenDirection",
                dependency = @Dependency("inventoryOpenCloseAnimations"),
                defaultValue = "down",
                order = @Order(165)
        )
        public Direction moveScreenDirection;

        @SettingInfo(
                id = "scaleScreenInOut",
                nameKey = "wish.modules.inventory.scaleScreenInOut",
                dependency = @Dependency("inventoryOpenCloseAnimations"),
                defaultValue = "false",
                order = @Order(166)
        )
        public boolean scaleScreenInOut;

        public enum Orientation {
            @EnumOption(id = "horizontal", nameKey = "wish.commonterm.horizontal")
            HORIZONTAL,
            @EnumOption(id = "vertical", nameKey = "wish.commonterm.vertical")
            VERTICAL,
        }

        public enum Alignment2 {
            @EnumOption(id = "left", nameKey = "wish.commonterm.left")
            LEFT,
            @EnumOption(id = "right", nameKey = "wish.commonterm.right")
            RIGHT,

            ;
        }

        /**
         * Shared by the item pickup stack direction and the screen move animation. Each constant
         * records whether it runs along the vertical axis: UP and DOWN do, LEFT and RIGHT do not.
         */
        public enum Direction {
            @EnumOption(id = "up", nameKey = "wish.commonterm.up")
            UP(true),
            @EnumOption(id = "down", nameKey = "wish.commonterm.down")
            DOWN(true),
            @EnumOption(id = "left", nameKey = "wish.commonterm.left")
            LEFT(false),
            @EnumOption(id = "right", nameKey = "wish.commonterm.right")
            RIGHT(false),

            ;

            private final boolean vertical;

            Direction(boolean vertical) {
                this.vertical = vertical;
            }

            /**
             * True for UP and DOWN, false for LEFT and RIGHT.
             */
            public boolean isVertical() {
                return this.vertical;
            }
        }
    }

}
