/*
 * Aggregates a set of injected render submodules behind one inventory HUD module and forwards each
 * lifecycle call to them. The constructor indexes the submodules by runtime class, and the load,
 * unload, reload, initialize, close, render, config and material calls then loop over that map.
 * Closing, rendering and gathering visible elements only reach submodules that are also
 * HudModule2. Enabling and disabling pair a submodule's onLoad or onUnload with a load or unload
 * listener event when the submodule is a ModBase. InventorySettings holds the annotated settings,
 * laid out by Order values into titled sections whose entries depend on a toggle key or on a HUD
 * position's hudEnabled1 key, and DisabledLayer is a layout element that reports itself disabled
 * and has no position.
 */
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
@HudModule(hudElements = @ModuleInfo3(moduleClass = InventoryModule.DisabledLayer.class), disableMode = HudModule.DisableMode.ONLY_HUD_ELEMENT)
public class InventoryModule extends HudModule2<InventoryModule.InventorySettings> {
    /**
     * Static and final, so the identifier is built once when the class loads and is shared by
     * every user of this constant.
     */
    public static final class_2960 highlightTexture = Identifiers.wishId("textures/gui/icon/highlight.png");

    /**
     * Never reassigned after construction. Every forwarding method below walks its values(), and
     * getSubmodule reads it by key.
     */
    private final Map<Class<?>, RenderPipeline4> submodulesByClass;

    @Inject
    InventoryModule(Set<RenderPipeline4> submodules) {
        // Keyed by each submodule's runtime class. Two submodules of the same class make toMap
        // throw IllegalStateException, and a null element throws NullPointerException. An empty
        // set gives a module that forwards nothing.
        this.submodulesByClass = submodules.stream().collect(Collectors.toMap(Object::getClass, v -> v));
    }

    /**
     * Returns the registered instance typed as T. getVisibleElements relies on it to reach the
     * InventoryHUD submodule for its fallback.
     */
    public <T extends RenderPipeline4> T getSubmodule(Class<T> clazz) {
        // Lookup is by exact class, so asking for a superclass or interface returns null, as does
        // a class with no submodule. The unchecked cast holds because every key is its own value's
        // class.
        return (T) submodulesByClass.get(clazz);
    }

    /**
     * Closing is forwarded only to HudModule2 submodules. The method makes no call to the parent's
     * onClose.
     */
    @Override
    public void onClose() {
        for (RenderPipeline4 submodule : submodulesByClass.values()) {
            // The pattern binds hudmodule only when the type test succeeds, so other
            // RenderPipeline4 submodules are skipped without a separate cast.
            if (!(submodule instanceof HudModule2<?> hudmodule)) continue;

            // onClose runs before the flag is set. If it throws, the loop stops, and submodules
            // later in iteration order are neither closed nor flagged.
            hudmodule.onClose();
            // The flag is set right after closing, so a closed submodule reports itself
            // render-initialized. Only HudModule2 submodules are touched here.
            hudmodule.setRenderInitialized(true);
        }
    }

    /**
     * Returns the merged enabled elements of all HudModule2 submodules, or the InventoryHUD
     * submodule's visible elements when that merge is empty. Example: submodule A with two enabled
     * elements and B with none give a probe that finds an element, so the caller receives an
     * iterable that yields A's two elements. The fallback needs a submodule whose exact class is
     * InventoryHUD, since getSubmodule matches exact classes only.
     */
    @Override
    public @NotNull Iterable<AbstractLayoutElement> getVisibleElements() {
        // A lambda rather than a collected list, so each iterator() call builds a fresh stream
        // over the current submodules. The hasNext probe below consumes one stream, and the caller
        // still gets a full one.
        Iterable<AbstractLayoutElement> enabled = () -> submodulesByClass.values().stream()
                .filter(subModule -> subModule instanceof HudModule2)
                .flatMap(subModule -> {
                    // The cast cannot fail, since the filter above passes only HudModule2
                    // instances.
                    HudModule2<?> hudModule = (HudModule2<?>) subModule;
                    // StreamSupport.stream with false builds a sequential stream from the
                    // Iterable's spliterator, which flatMap splices into the combined sequence.
                    return StreamSupport.stream(hudModule.getEnabledElements().spliterator(), false);
                })
                .iterator();

        // Fall back to the inventory HUD's elements when no submodule has any
        return enabled.iterator().hasNext() ? enabled : getSubmodule(InventoryHUD.class).getVisibleElements();
    }

    /**
     * Runs initialize on every submodule, HudModule2 or not. The parent's initialize is not
     * called.
     */
    @Override
    public void initialize() {
        // When this module's flag is unset, submodules are closed before any of them is
        // initialized. onClose sets the flag on the submodules, not on this module.
        if (!isRenderInitialized()) {
            // onClose only touches HudModule2 submodules, so any other submodule goes straight to
            // initialize below without being closed first.
            onClose();
        }

        for (RenderPipeline4 submodule : submodulesByClass.values()) {
            submodule.initialize();
        }
    }

    /**
     * Each submodule falls into one of four cases. Valid and not dirty is enabled, and not valid
     * and dirty is disabled. Valid and dirty, or not valid and not dirty, is left as is. In every
     * case the submodule's own onReload runs afterwards.
     */
    @Override
    public void onReload() {
        for (RenderPipeline4 submodule : submodulesByClass.values()) {
            // enable submodule
            if (submodule.isValid() && !submodule.isDirty()) enableSubmodule(submodule);
            // disable submodule
            if (!submodule.isValid() && submodule.isDirty()) disableSubmodule(submodule);
            // Runs after the enable or disable step, so a submodule enabled here has had onLoad
            // before it sees onReload. The two ifs above are exclusive as long as isValid gives
            // the same answer both times, because one needs it true and the other false. A change
            // in isDirty after enableSubmodule does not affect that.
            submodule.onReload();
        }
    }

    /**
     * Passes the layer unchanged to each HudModule2 submodule. Other submodule types never render
     * here, and no parent renderLayer is called.
     */
    @Override
    public void renderLayer(OverlayType layer) {
        for (RenderPipeline4 submodule : submodulesByClass.values()) {
            if (!(submodule instanceof HudModule2<?> hudModule)) continue;

            // An exception from one submodule ends the loop, so submodules after it in iteration
            // order are not rendered for this layer.
            hudModule.renderLayer(layer);
        }
    }

    /**
     * Unlike onReload, isDirty is not consulted here. A valid submodule that is already dirty
     * still gets onLoad and, if it is a ModBase, a load event.
     */
    @Override
    public void onLoad() {
        // Parent state is enabled first, then every valid submodule is enabled whatever its dirty
        // flag.
        super.onLoad();

        for (RenderPipeline4 submodule : submodulesByClass.values()) {
            if (submodule.isValid()) enableSubmodule(submodule);
        }
    }

    /**
     * Unlike onReload, isValid is not consulted here. A dirty submodule that is still valid is
     * unloaded too and, if it is a ModBase, sent an unload event.
     */
    @Override
    public void onUnload() {
        // Parent is disabled first, then every dirty submodule is disabled whatever its isValid
        // result.
        super.onUnload();

        for (RenderPipeline4 submodule : submodulesByClass.values()) {
            if (submodule.isDirty()) disableSubmodule(submodule);
        }
    }

    @Override
    public void setConfig(@NotNull InventorySettings config) {
        // Every submodule receives the same config instance the parent applied.
        super.setConfig(config);

        for (RenderPipeline4 submodule : submodulesByClass.values()) {
            // Submodules receive the settings through setShader, not setConfig, and each gets the
            // whole InventorySettings object rather than one section of it.
            submodule.setShader(config);
        }
    }

    @Override
    public void setMaterial(@NotNull ThemeBinding featherHandler) {
        // The same binding object is handed to the parent and to every submodule.
        super.setMaterial(featherHandler);

        for (RenderPipeline4 submodule : submodulesByClass.values()) {
            // Same order as setConfig: parent first, then each submodule in map iteration order.
            submodule.setMaterial(featherHandler);
        }
    }

    /**
     * All submodules get onLoad. ModBase submodules are also passed to the load listener, always
     * after onLoad has returned.
     */
    private void enableSubmodule(RenderPipeline4 subModule) {
        // Non-ModBase submodules take this short path and produce no load event.
        if (!(subModule instanceof ModBase featherSubModule)) {
            subModule.onLoad();
            return;
        }

        // onLoad runs before the listener call, so if onLoad throws, no load event is sent for
        // this submodule.
        subModule.onLoad();
        // The listener is obtained through loadEvent.get() on every call rather than kept in a
        // field.
        ModuleListener.loadEvent.get().load(featherSubModule);
    }

    /**
     * Mirrors enableSubmodule: onUnload first, then ModBase submodules are unloaded.
     */
    private void disableSubmodule(RenderPipeline4 subModule) {
        // Non-ModBase submodules only get onUnload, with no unload event.
        if (!(subModule instanceof ModBase featherSubModule)) {
            subModule.onUnload();
            return;
        }

        // If onUnload throws, the unload event below is not sent.
        subModule.onUnload();
        // As in enableSubmodule, the listener is fetched on each call.
        UnloadListener.unloadEvent.get().unload(featherSubModule);
    }

    public class DisabledLayer extends AbstractLayoutElement {

        @Override
        public AnchoredPosition getConfig() {
            // This element has no anchored position, so any caller reading its config must accept
            // null.
            return null;
        }

        @Override
        public boolean isEnabled() {
            // Constantly false, whatever the settings hold.
            return false;
        }
    }

    /**
     * Settings are laid out by their Order values in numbered blocks with gaps between them (0 to
     * 7, 10 to 34, 60 to 63, 70 to 73, 80 to 84, 90 to 93, 100 to 103, 110 to 124, 130 to 136, 150
     * to 156, 160 to 166). Each block opens with a ModDescriptor title. A dependsOn value is
     * either the key of a boolean setting or a HUD position key followed by ":hudEnabled1".
     */
    public static class InventorySettings extends ModuleConfig {
        /**
         * Title descriptors carry a translation key and an Order but no SettingInfo, so they head
         * a section rather than hold a setting value.
         */
        @Order(0)
        public ModDescriptor itemHighlighterTitle = new ModDescriptor("wish.titles.itemhighlighter");

        /**
         * No defaultValue is given, unlike most toggles here. The settings at Order values 2 to 7
         * depend on this key.
         */
        @SettingInfo(
                key = "itemHighlighterEnabled",
                translationKey = "wish.commonterm.enabled",
                order = @Order(1)
        )
        public boolean itemHighlighterEnabled;

        /**
         * The default has three slash-separated parts, while the other Color defaults in this
         * class have four.
         */
        @SettingInfo(
                key = "itemHighlighterColor",
                translationKey = "wish.commonterm.color",
                defaultValue = "255/255/0",
                dependsOn = @Dependency("itemHighlighterEnabled"),
                order = @Order(2)
        )
        public Color itemHighlighterColor;

        /**
         * The default is written as the string "1" although the field is a double, as with every
         * numeric default in this class.
         */
        @SettingInfo(
                key = "itemHighlighterScale",
                translationKey = "wish.commonterm.scale",
                defaultValue = "1",
                dependsOn = @Dependency("itemHighlighterEnabled"),
                order = @Order(3)
        )
        @NumberRange(offset = 0.1, threshold = 3)
        public double itemHighlighterScale;

        /**
         * Like the other mark options that follow, it defaults to true and is tied to
         * itemHighlighterEnabled.
         */
        @SettingInfo(
                key = "hotbarMarkDisplay",
                defaultValue = "true",
                translationKey = "wish.modules.inventory.hotbarMarkDisplay",
                dependsOn = @Dependency("itemHighlighterEnabled"),
                order = @Order(4)
        )
        public boolean hotbarMarkDisplay;

        @SettingInfo(
                key = "markHoverSeen",
                defaultValue = "true",
                translationKey = "wish.modules.inventory.markHoverSeen",
                dependsOn = @Dependency("itemHighlighterEnabled"),
                order = @Order(5)
        )
        public boolean markHoverSeen;

        @SettingInfo(
                key = "markInventoryClosedSeen",
                defaultValue = "true",
                translationKey = "wish.modules.inventory.markInventoryClosedSeen",
                dependsOn = @Dependency("itemHighlighterEnabled"),
                order = @Order(6)
        )
        public boolean markInventoryClosedSeen;

        @SettingInfo(
                key = "markExistingItems",
                defaultValue = "true",
                translationKey = "wish.modules.inventory.markExistingItems",
                dependsOn = @Dependency("itemHighlighterEnabled"),
                order = @Order(7)
        )
        public boolean markExistingItems;

        /**
         * Opens the item pickup section, whose entries run from Order 11 to 34.
         */
        @Order(10)
        public ModDescriptor itemPickupTitle = new ModDescriptor("wish.titles.itempickup");

        /**
         * The key "itemPickup" is the prefix that every "itemPickup:hudEnabled1" dependency below
         * refers to, so renaming it means updating those strings. The position is anchored bottom
         * right.
         */
        @ConfigOption(order = @Order(11), key = "itemPickup")
        @HudPosition(
                anchor = Anchor.BOTTOM_RIGHT,
                offsetX = -0.5,
                offsetY = 1, enabledKey = "wish.commonterm.enabled",
                visible = false
        )
        public AnchoredPosition itemPickup;

        /**
         * The default "left" must equal an EnumOption key in Alignment2, here the one on LEFT.
         */
        @SettingInfo(
                key = "itemPickupAlignment",
                defaultValue = "left",
                translationKey = "wish.commonterm.alignment",
                dependsOn = @Dependency("itemPickup:hudEnabled1"),
                order = @Order(12)
        )
        public Alignment2 itemPickupAlignment;

        /**
         * The default "down" selects Direction.DOWN, which is a vertical direction.
         */
        @SettingInfo(
                key = "itemPickupDirection",
                defaultValue = "down",
                translationKey = "wish.commonterm.direction",
                dependsOn = @Dependency("itemPickup:hudEnabled1"),
                order = @Order(13)
        )
        public Direction itemPickupDirection;

        @SettingInfo(
                key = "itemPickupNameEnabled",
                defaultValue = "true",
                translationKey = "wish.modules.inventory.itemPickupNameEnabled",
                dependsOn = @Dependency("itemPickup:hudEnabled1"),
                order = @Order(14)
        )
        public boolean itemPickupNameEnabled;

        /**
         * Must be at least 1; no upper bound is set. The default is 6.
         */
        @Range(min = 1)
        @SettingInfo(
                key = "itemPickupMaxEntries",
                defaultValue = "6",
                translationKey = "wish.commonterm.maxEntries",
                dependsOn = @Dependency("itemPickup:hudEnabled1"),
                order = @Order(19)
        )
        public int itemPickupMaxEntries;

        /**
         * Fade-in and fade-out share the same NumberRange and the same default of 0.2, so they
         * start matched.
         */
        @NumberRange(threshold = 0.5)
        @SettingInfo(
                key = "itemPickupFadeIn",
                defaultValue = "0.2",
                translationKey = "wish.modules.inventory.itemPickupFadeIn",
                dependsOn = @Dependency("itemPickup:hudEnabled1"),
                order = @Order(20)
        )
        public double itemPickupFadeIn;

        @NumberRange(threshold = 0.5)
        @SettingInfo(
                key = "itemPickupFadeOut",
                defaultValue = "0.2",
                translationKey = "wish.modules.inventory.itemPickupFadeOut",
                dependsOn = @Dependency("itemPickup:hudEnabled1"),
                order = @Order(21)
        )
        public double itemPickupFadeOut;

        /**
         * Unlike the fade settings, this range also sets offset and tolerance. The default is 4.
         */
        @NumberRange(offset = 0.5, threshold = 12, tolerance = 0.5)
        @SettingInfo(
                key = "itemPickupRemovalDelay",
                defaultValue = "4",
                translationKey = "wish.modules.inventory.itemPickupRemovalDelay",
                dependsOn = @Dependency("itemPickup:hudEnabled1"),
                order = @Order(22)
        )
        public double itemPickupRemovalDelay;

        /**
         * The id's lower-case "b" differs from the field name, and dependencies and lookups use
         * the id. Keep the two apart when renaming either.
         */
        @SettingInfo(
                key = "itemPickupbackground",
                translationKey = "wish.commonterm.background",
                defaultValue = "true",
                dependsOn = @Dependency("itemPickup:hudEnabled1"),
                order = @Order(30)
        )
        public boolean itemPickupBackground;

        /**
         * This id carries no itemPickup prefix, unlike inventoryHudBackgroundColor. It is still
         * the item pickup background colour.
         */
        @SettingInfo(
                key = "backgroundColor",
                translationKey = "wish.commonterm.backgroundcolor",
                defaultValue = "7/7/7/146",
                dependsOn = @Dependency("itemPickup:hudEnabled1"),
                order = @Order(31)
        )
        public Color itemPickupBackgroundColor;

        @Group
        @SettingInfo(
                key = "itemPickupBorder",
                translationKey = "wish.commonterm.border",
                defaultValue = "false",
                order = @Order(32),
                dependsOn = @Dependency("itemPickup:hudEnabled1"))
        public boolean itemPickupBorder;

        @SettingInfo(
                key = "itemPickupBorderColor",
                translationKey = "wish.commonterm.bordercolor",
                defaultValue = "0/0/0/255",
                dependsOn = @Dependency("itemPickup:hudEnabled1"),
                order = @Order(33)
        )
        public Color itemPickupBorderColor;

        @Group
        @SettingInfo(
                key = "itemPickupBorderThickness",
                translationKey = "wish.commonterm.borderthickness",
                defaultValue = "1.0",
                dependsOn = @Dependency("itemPickup:hudEnabled1"),
                order = @Order(34)
        )
        @NumberRange(offset = 0.1, threshold = 2)
        public double itemPickupBorderThickness;

        /**
         * Opens the smooth swapping section at Order 60, after the gap that follows the item
         * pickup entries.
         */
        @Order(60)
        public ModDescriptor smoothSwappingTitle = new ModDescriptor("wish.titles.smoothswapping");

        /**
         * No defaultValue is given. The entries at Order 62 and 63 depend on this key.
         */
        @SettingInfo(
                key = "smoothSwappingEnabled",
                translationKey = "wish.commonterm.enabled",
                order = @Order(61)
        )
        public boolean smoothSwappingEnabled;

        @SettingInfo(
                key = "smoothSwapHideStack",
                defaultValue = "true",
                translationKey = "wish.modules.inventory.smoothSwapHideStack",
                dependsOn = @Dependency("smoothSwappingEnabled"),
                order = @Order(62)
        )
        public boolean smoothSwapHideStack;

        /**
         * Its translationKey is plain text rather than a wish.* key, unlike the other entries.
         */
        @NumberRange(offset = 0.1, threshold = 0.5, tolerance = 0.1)
        @SettingInfo(
                key = "smoothSwapDuration",
                translationKey = "Animation Duration",
                dependsOn = @Dependency("smoothSwappingEnabled"),
                defaultValue = "0.2",
                order = @Order(63)
        )
        public double smoothSwapDuration;

        @Order(70)
        public ModDescriptor dragAnimationTitle = new ModDescriptor("wish.titles.draganimation");

        /**
         * The default is written out as false here, while the highlighter and smooth swapping
         * toggles omit it.
         */
        @SettingInfo(
                key = "dragAnimationEnabled",
                translationKey = "wish.commonterm.enabled",
                defaultValue = "false",
                order = @Order(71)
        )
        public boolean dragAnimationEnabled;

        /**
         * The default is 0.25. It depends on dragAnimationEnabled, like the tick count below.
         */
        @SettingInfo(
                key = "dragAnimationExtraScale",
                translationKey = "wish.modules.inventory.dragAnimationExtraScale",
                defaultValue = "0.25",
                order = @Order(72),
                dependsOn = @Dependency("dragAnimationEnabled")
        )
        @NumberRange(offset = 0.05, threshold = 1)
        public double dragAnimationExtraScale;

        /**
         * The default 10 lies inside the 1..20 bound.
         */
        @SettingInfo(
                key = "dragAnimationDurationTicks",
                translationKey = "wish.modules.inventory.dragAnimationDurationTicks",
                defaultValue = "10",
                order = @Order(73),
                dependsOn = @Dependency("dragAnimationEnabled")
        )
        @Range(min = 1, max = 20)
        public int dragAnimationDurationTicks;

        @Order(80)
        public ModDescriptor hotbarKeybindsTitle = new ModDescriptor("wish.titles.hotbarkeybinds");

        /**
         * The key "hotbarKeybinds" is the prefix for the dependencies at Order 83 and 84. The
         * position is anchored at the bottom centre, and Order 82 is not used by any entry.
         */
        @ConfigOption(order = @Order(81), key = "hotbarKeybinds")
        @HudPosition(
                anchor = Anchor.BOTTOM_CENTER,
                offsetX = 6.5,
                offsetY = -14,
                enabledKey = "wish.commonterm.enabled",
                visible = false
        )
        public AnchoredPosition hotbarKeybinds;

        /**
         * This ColorSetting default begins with a boolean part before the number parts, unlike the
         * plain Color defaults. searchHighlightColor follows the same shape.
         */
        @SettingInfo(
                key = "hotbarKeybindColor",
                translationKey = "wish.commonterm.color",
                dependsOn = @Dependency("hotbarKeybinds:hudEnabled1"),
                defaultValue = "false/255/255/255",
                order = @Order(83)
        )
        public ColorSetting hotbarKeybindColor;

        @NumberRange
        @SettingInfo(
                key = "hotbarKeybindScale",
                translationKey = "wish.commonterm.scale",
                dependsOn = @Dependency("hotbarKeybinds:hudEnabled1"),
                defaultValue = "0.5",
                order = @Order(84)
        )
        public double hotbarKeybindScale;

        @Order(90)
        public ModDescriptor rarityBorderTitle = new ModDescriptor("wish.titles.rarityborder");

        /**
         * No defaultValue is given. The entries at Order 92 and 93 depend on this key.
         */
        @SettingInfo(
                key = "rarityBorderEnabled",
                translationKey = "wish.commonterm.enabled",
                order = @Order(91)
        )
        public boolean rarityBorderEnabled;

        @SettingInfo(
                key = "rarityBorderHotbar",
                translationKey = "wish.modules.inventory.rarityBorderHotbar",
                dependsOn = @Dependency("rarityBorderEnabled"),
                defaultValue = "true",
                order = @Order(92)
        )
        public boolean rarityBorderHotbar;

        @SettingInfo(
                key = "rarityBorderThickness",
                translationKey = "wish.commonterm.borderthickness",
                dependsOn = @Dependency("rarityBorderEnabled"),
                defaultValue = "1",
                order = @Order(93)
        )
        @NumberRange(offset = 0.3, threshold = 8)
        public double rarityBorderThickness;

        @Order(100)
        public ModDescriptor durabilityTextTitle = new ModDescriptor("wish.titles.durabilitytext");

        /**
         * The key serves both as the section's toggle and as the dependency for the entries at
         * Order 102 and 103.
         */
        @SettingInfo(
                key = "durabilityText",
                translationKey = "wish.commonterm.enabled",
                defaultValue = "false",
                order = @Order(101)
        )
        public boolean durabilityText;

        @SettingInfo(
                key = "durabilityTextScale",
                translationKey = "wish.commonterm.textscale",
                dependsOn = @Dependency("durabilityText"),
                defaultValue = "1.0",
                order = @Order(102)
        )
        @NumberRange(offset = 0.05, threshold = 2.0)
        public double durabilityTextScale;

        @SettingInfo(
                key = "durabilityTextHotbar",
                translationKey = "wish.modules.inventory.durabilityTextHotbar",
                dependsOn = @Dependency("durabilityText"),
                defaultValue = "false",
                order = @Order(103)
        )
        public boolean durabilityTextHotbar;

        @Order(110)
        public ModDescriptor inventoryHudTitle = new ModDescriptor("wish.titles.inventoryhud");

        /**
         * The key "inventoryHud" is the prefix for every "inventoryHud:hudEnabled1" dependency
         * from Order 112 to 136, including the slot title's.
         */
        @ConfigOption(order = @Order(111), key = "inventoryHud")
        @HudPosition(
                anchor = Anchor.CENTER_RIGHT,
                offsetX = -0.5,
                offsetY = 1,
                enabledKey = "wish.commonterm.enabled",
                visible = false
        )
        public AnchoredPosition inventoryHud;

        /**
         * When set, the inventory HUD skips its render cache and draws each layer directly. It has
         * no entry in the settings screen, so it stays off (cached) unless set in code.
         */
        public boolean inventoryHudDirectRender;

        /**
         * The default "vertical" must match the EnumOption key on Orientation.VERTICAL.
         */
        @SettingInfo(
                key = "inventoryHudOrientation",
                translationKey = "wish.commonterm.orientation",
                defaultValue = "vertical",
                dependsOn = @Dependency("inventoryHud:hudEnabled1"),
                order = @Order(112)
        )
        public Orientation inventoryHudOrientation;

        @SettingInfo(
                key = "inventoryHudBackground",
                translationKey = "wish.commonterm.background",
                defaultValue = "true",
                dependsOn = @Dependency("inventoryHud:hudEnabled1"),
                order = @Order(120)
        )
        public boolean inventoryHudBackground;

        /**
         * Same default string as itemPickupBackgroundColor, so both backgrounds start alike.
         */
        @SettingInfo(
                key = "inventoryHudBackgroundColor",
                translationKey = "wish.commonterm.backgroundcolor",
                defaultValue = "7/7/7/146",
                dependsOn = @Dependency("inventoryHud:hudEnabled1"),
                order = @Order(121)
        )
        public Color inventoryHudBackgroundColor;

        @SettingInfo(
                key = "inventoryHudBorder",
                translationKey = "wish.commonterm.border",
                defaultValue = "false",
                order = @Order(122),
                dependsOn = @Dependency("inventoryHud:hudEnabled1"))
        public boolean inventoryHudBorder;

        @SettingInfo(
                key = "inventoryHudBorderColor",
                translationKey = "wish.commonterm.bordercolor",
                defaultValue = "0/0/0/255",
                dependsOn = @Dependency("inventoryHud:hudEnabled1"),
                order = @Order(123)
        )
        public Color inventoryHudBorderColor;

        /**
         * Same NumberRange and default as the item pickup and slot border thickness settings.
         */
        @SettingInfo(
                key = "inventoryHudBorderThickness",
                translationKey = "wish.commonterm.borderthickness",
                defaultValue = "1.0",
                dependsOn = @Dependency("inventoryHud:hudEnabled1"),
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

        /**
         * The slot entries from Order 131 to 136 repeat the background and border options of the
         * HUD entries from 120 to 124.
         */
        @SettingInfo(
                key = "inventoryHudSlotBackground",
                translationKey = "wish.commonterm.background",
                defaultValue = "true",
                dependsOn = @Dependency("inventoryHud:hudEnabled1"),
                order = @Order(131)
        )
        public boolean inventoryHudSlotBackground;

        /**
         * Order skips 132, which leaves a gap between the slot background toggle and its colour.
         */
        @SettingInfo(
                key = "inventoryHudSlotBackgroundColor",
                translationKey = "wish.commonterm.backgroundcolor",
                defaultValue = "7/7/7/146",
                dependsOn = @Dependency("inventoryHud:hudEnabled1"),
                order = @Order(133)
        )
        public Color inventoryHudSlotBackgroundColor;

        @SettingInfo(
                key = "inventoryHudSlotBorder",
                translationKey = "wish.commonterm.border",
                defaultValue = "false",
                order = @Order(134),
                dependsOn = @Dependency("inventoryHud:hudEnabled1"))
        public boolean inventoryHudSlotBorder;

        @SettingInfo(
                key = "inventoryHudSlotBorderColor",
                translationKey = "wish.commonterm.bordercolor",
                defaultValue = "0/0/0/255",
                dependsOn = @Dependency("inventoryHud:hudEnabled1"),
                order = @Order(135)
        )
        public Color inventoryHudSlotBorderColor;

        @SettingInfo(
                key = "inventoryHudSlotBorderThickness",
                translationKey = "wish.commonterm.borderthickness",
                defaultValue = "1.0",
                dependsOn = @Dependency("inventoryHud:hudEnabled1"),
                order = @Order(136)
        )
        @NumberRange(offset = 0.1, threshold = 2.0)
        public double inventoryHudSlotBorderThickness;

        /**
         * The title key is camel case, unlike the lowercase keys of the earlier titles.
         */
        @Order(150)
        public ModDescriptor inventorySearchTitle = new ModDescriptor("wish.titles.inventorySearch");

        /**
         * The key "inventorySearch" gates every entry from Order 152 to 156.
         */
        @SettingInfo(key = "inventorySearch", translationKey = "wish.commonterm.enabled", defaultValue = "false", order = @Order(151))
        public boolean inventorySearch;

        @SettingInfo(
                key = "searchHighlightColor",
                translationKey = "wish.modules.inventory.searchHighlightColor",
                defaultValue = "false/125/255/255/255",
                order = @Order(152),
                dependsOn = @Dependency("inventorySearch")
        )
        public ColorSetting searchHighlightColor;

        /**
         * Bounded to 1..6, with a default of 3.
         */
        @SettingInfo(
                key = "searchItemEntries",
                translationKey = "wish.modules.inventory.searchItemEntries",
                defaultValue = "3",
                order = @Order(153),
                dependsOn = @Dependency("inventorySearch")
        )
        @Range(min = 1, max = 6)
        public int searchItemEntries;

        @SettingInfo(
                key = "autoSelectSearch",
                translationKey = "wish.modules.inventory.autoSelectSearch",
                defaultValue = "true",
                order = @Order(154),
                dependsOn = @Dependency("inventorySearch")
        )
        public boolean autoSelectSearch;

        /**
         * It depends on inventorySearch alone, not on autoSelectSearch.
         */
        @SettingInfo(
                key = "excludeAutoselectCreativeInventory",
                translationKey = "wish.modules.inventory.excludeAutoselectCreativeInventory",
                defaultValue = "false",
                order = @Order(155),
                dependsOn = @Dependency("inventorySearch")
        )
        public boolean excludeAutoselectCreativeInventory;

        @SettingInfo(
                key = "resetSearchBetweenScreens",
                translationKey = "wish.modules.inventory.resetSearchBetweenScreens",
                defaultValue = "false",
                order = @Order(156),
                dependsOn = @Dependency("inventorySearch")
        )
        public boolean resetSearchBetweenScreens;

        @Order(160)
        public ModDescriptor inventoryOpenCloseAnimationsTitle = new ModDescriptor("wish.titles.inventoryOpenCloseAnimations");

        /**
         * This key gates the entries from Order 162 to 166.
         */
        @SettingInfo(
                key = "inventoryOpenCloseAnimations",
                translationKey = "wish.commonterm.enabled",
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
                key = "iventoryOpenCloseDuration",
                translationKey = "wish.commonterm.animationDuration",
                dependsOn = @Dependency("inventoryOpenCloseAnimations"),
                defaultValue = "0.5",
                order = @Order(162)
        )
        public double inventoryOpenCloseDuration;

        /**
         * The default "outQuint" must name a value that EasingFunction accepts.
         */
        @SettingInfo(
                key = "openCloseEasing",
                translationKey = "wish.commonterm.easing",
                defaultValue = "outQuint",
                dependsOn = @Dependency("inventoryOpenCloseAnimations"),
                order = @Order(163)
        )
        public EasingFunction openCloseEasing;

        @SettingInfo(
                key = "moveScreenInOut",
                translationKey = "wish.modules.inventory.moveScreenInOut",
                defaultValue = "true",
                dependsOn = @Dependency("inventoryOpenCloseAnimations"),
                order = @Order(164)
        )
        public boolean moveScreenInOut;

        /**
         * It depends on the animation toggle, not on moveScreenInOut.
         */
        @SettingInfo(
                key = "moveScreenDirection",
                translationKey = "wish.modules.inventory.moveScreenDirection",
                dependsOn = @Dependency("inventoryOpenCloseAnimations"),
                defaultValue = "down",
                order = @Order(165)
        )
        public Direction moveScreenDirection;

        @SettingInfo(
                key = "scaleScreenInOut",
                translationKey = "wish.modules.inventory.scaleScreenInOut",
                dependsOn = @Dependency("inventoryOpenCloseAnimations"),
                defaultValue = "false",
                order = @Order(166)
        )
        public boolean scaleScreenInOut;

        /**
         * The constant keys are the strings that defaultValue refers to, so renaming a key breaks
         * the inventoryHudOrientation default.
         */
        public enum Orientation {
            @EnumOption(key = "horizontal", translationKey = "wish.commonterm.horizontal")
            HORIZONTAL,
            @EnumOption(key = "vertical", translationKey = "wish.commonterm.vertical")
            VERTICAL,
        }

        /**
         * Only LEFT and RIGHT are defined. The itemPickupAlignment default refers to the "left"
         * key.
         */
        public enum Alignment2 {
            @EnumOption(key = "left", translationKey = "wish.commonterm.left")
            LEFT,
            @EnumOption(key = "right", translationKey = "wish.commonterm.right")
            RIGHT,

            ;
        }

        /**
         * Shared by the item pickup stack direction and the screen move animation. Each constant
         * records whether it runs along the vertical axis: UP and DOWN do, LEFT and RIGHT do not.
         */
        public enum Direction {
            /**
             * UP and DOWN pass true, which marks them vertical.
             */
            @EnumOption(key = "up", translationKey = "wish.commonterm.up")
            UP(true),
            @EnumOption(key = "down", translationKey = "wish.commonterm.down")
            DOWN(true),
            @EnumOption(key = "left", translationKey = "wish.commonterm.left")
            LEFT(false),
            @EnumOption(key = "right", translationKey = "wish.commonterm.right")
            RIGHT(false),

            ;

            /**
             * Fixed per constant when the enum loads and read only through isVertical.
             */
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
