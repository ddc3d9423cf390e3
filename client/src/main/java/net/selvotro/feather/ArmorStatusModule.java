/*
 * Shows the player's four armor slots and both hands on the HUD in one of two styles: a
 * configurable flow-layout list drawn by MainElement, or a fixed hotbar-like strip of armor cells
 * drawn by VanillaElement. Each ItemSlot owns a small widget (icon plus name and damage text) and
 * refreshes its stack either from the player or from a cached mock item, driven by refreshSlots. A
 * tick listener runs a full refresh whenever slotsActive has been cleared, and a hand-only refresh
 * when the main-hand stack reference changes. onClose must run first because it creates the layout
 * and overlayHost; onReload then rebuilds the layout, widgets, split handles, slot contents and
 * flow settings, in that order.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
@ThemeBinding(primaryType = ModuleType.ARMOR_STATUS, secondaryType = @ModuleInfo2(translationKey = "wish.modulename.armorstatus", iconUrl = "https://assets.hudclient.example/assets/game/mods/armorstatus.svg", description = "wish.moduledescription.armorstatus", sides = {Module.Category.PVP, Module.Category.HUD}))
@HudModule(hudElements = {@ModuleInfo3(moduleClass = ArmorStatusModule.MainElement.class), @ModuleInfo3(moduleClass = ArmorStatusModule.VanillaElement.class)}, disableMode = HudModule.DisableMode.DISABLE_MODULE)
public class ArmorStatusModule extends HudModule2<ArmorStatusModule.ArmorStatusConfig> {
    
    // At most one decimal digit and no trailing zero: 66.666… becomes "66.7" and 100.0 becomes
    // "100".
    static final DecimalFormat damageFormat = NumberFormats.createFormatter("#.#");

    // Cut from the same 181x21 region as otherSlotSprite; only the inner rectangle differs,
    // starting at x=1 here and at x=21 there. VanillaElement uses this one for index 0 only.
    static final Sprite firstSlotSprite = Sprite.create(
            Identifiers.minecraftId("hud/hotbar"),
            Identifiers.minecraftId("textures/gui/widgets.png"),
            0, 0, 181, 21, new Rect2i(1, 1, 20, 20)
    );

    static final Sprite otherSlotSprite = Sprite.create(
            Identifiers.minecraftId("hud/hotbar"),
            Identifiers.minecraftId("textures/gui/widgets.png"),
            0, 0, 181, 21, new Rect2i(21, 1, 20, 20)
    );

    // Kept in the same order as armorSlots (helmet, chestplate, leggings, boots), so
    // slotSprites.get(i) is the empty-slot icon for armorSlots.get(i).
    private static final List<class_2960> slotTextureIds = List.of(
        slotTextureId("helmet"),
        slotTextureId("chestplate"),
        slotTextureId("leggings"),
        slotTextureId("boots")
    );

    static final List<Sprite> slotSprites = slotTextureIds.stream().map(Sprite::ofLocation).toList();

    private static class_2960 slotTextureId(String kind) {
        String prefix = "container/slot/";
        String suffix = "";
        return Identifiers.minecraftId(prefix + kind + suffix);
    }

    // The second argument is the index passed to ItemUtil.getSelfEquippedStack. The list order is
    // fixed: syncSplitWidgets, armorSplitConfigs, rebuildWidgets and VanillaElement all pair
    // entries by position, so reordering it breaks those pairings.
    final List<ItemSlot> armorSlots = Arrays.asList(
            new ItemSlot(class_1802.field_8805, 0),
            new ItemSlot(class_1802.field_8058, 1),
            new ItemSlot(class_1802.field_8348, 2),
            new ItemSlot(class_1802.field_8285, 3));

    // Index 0 reads method_6047, the same call the tick listener watches for changes, and is
    // paired with mainhandSplit; index 1 reads method_6079 and is paired with offhandSplit. The
    // enabled checks read config on every call, so toggling either setting needs no rebuild.
    final List<ItemSlot> handSlots = Arrays.asList(
            new HandSlot(class_1802.field_8802, player -> player.method_6047(), () -> config.showEquippedItem),
            new HandSlot(class_1802.field_8255, player -> player.method_6079(), () -> config.showOffhandItem));

    private final class_310 minecraft;
    // Null until onClose creates it, so rebuildLayout, applyLayout and resetState must not run
    // before onClose.
    ThicknessFlowLayout layout;
    private ResourceManager widgetTree = null;
    WrappedElement overlayHost;
    // False means the next end-of-tick does a full refresh; the join event, the container update
    // event, resetState and onClose clear it.
    boolean slotsActive = false;
    // True while the layout editor is shown, so slots hold mock stacks instead of the player's.
    boolean mockMode = false;

    // Compared by reference only, so a different object triggers a hand refresh but a change made
    // inside the same object does not.
    private class_1799 lastHeldStack = null;
    // Volatile because it is set in onReload and read and cleared in VanillaElement.renderLayer;
    // true forces the vanilla strip to count as dirty on the next HUD pass.
    volatile boolean needsRefresh = true;

    @Inject
    ArmorStatusModule(class_310 minecraft) {
        this.minecraft = minecraft;
    }

    // With handOnly the armor loop is skipped and only HandSlot entries update. slotsActive is set
    // to true either way, so a hand-only refresh also suppresses the next full refresh.
    public void refreshSlots(boolean mock, boolean handOnly) {
        if (!handOnly) {
            for (ItemSlot status : armorSlots) {
                status.update(mock, config);
            }
        }
        for (ItemSlot status : handSlots) {
            if (handOnly && !(status instanceof HandSlot)) continue;
            status.update(mock, config);
        }
        slotsActive = true;
    }

    // The layout is rebuilt before the widget tree, so both hold the hand and armor widgets in the
    // same order for the current toolLocation.
    public void resetState() {
        slotsActive = false;
        rebuildLayout();
        rebuildWidgets();
    }

    // Fills splitConfigs in the same order rebuildLayout adds children: hands first when
    // toolLocation is TOP, then the four armor slots, then hands when it is BOTTOM. Each slot
    // widget gets an entry mapping it to its own AnchoredPosition supplier, and onOpen depends on
    // that entry. The cast assumes getFirstElement returns a ResourceManager; the map is cleared
    // first so entries never survive from a previous call.
    public void rebuildWidgets() {
        splitConfigs.clear();

        widgetTree = (ResourceManager) getFirstElement();
        widgetTree.reset();

        if (config.toolLocation == ArmorStatusConfig.ToolLocation.TOP) {
            for (ItemSlot status : handSlots) {
                widgetTree.remove(status.getWidget());
            }

            for (int i = 0; i < handSplitConfigs.size(); i++) {
                splitConfigs.put(handSlots.get(i).getWidget(), handSplitConfigs.get(i));
            }
        }

        for (ItemSlot status : armorSlots) {
            widgetTree.remove(status.getWidget());
        }

        for (int i = 0; i < armorSplitConfigs.size(); i++) {
            splitConfigs.put(armorSlots.get(i).getWidget(), armorSplitConfigs.get(i));
        }

        if (config.toolLocation == ArmorStatusConfig.ToolLocation.BOTTOM) {
            for (ItemSlot status : handSlots) {
                widgetTree.remove(status.getWidget());
            }

            for (int i = 0; i < handSplitConfigs.size(); i++) {
                splitConfigs.put(handSlots.get(i).getWidget(), handSplitConfigs.get(i));
            }
        }
    }

    // Registers three listeners, and each one does nothing while isEnabled3() is false.
    @Override
    public void initialize() {
        rebuildWidgets();

        TickEvents.TICK_LISTENERS.register(phase -> {
            if (!isEnabled3()) return;
            // Work happens only in the non-START phase, so at most one refresh runs per tick.
            if (phase == TickEvents.Phase.START) return;
            if (!this.slotsActive) {
                // Returns after the full refresh, so the hand comparison begins on the next tick.
                // The null-player check comes after this branch because HandSlot.getSlotStack
                // already returns null without a player.
                refreshSlots(this.mockMode, false);
                return;
            }
            class_1657 player = this.minecraft.field_1724;
            if (player == null) return;
            class_1799 stack = player.method_6047();
            // For example, switching the selected item gives a new reference and runs
            // refreshSlots(mockMode, true), which touches only the two hand slots.
            if (stack != this.lastHeldStack) {
                this.lastHeldStack = stack;
                refreshSlots(this.mockMode, true);
            }
        });

        // Reacts only when the event's player is the local player; clearing slotsActive makes the
        // next tick re-read every slot.
        PlayerHandlerListener.joinEvent.register((player, handler) -> {
            if (!isEnabled3()) return;
            if (player != this.minecraft.field_1724) return;
            this.slotsActive = false;
        });

        // Only an update whose container is the local player's field_7498 clears slotsActive;
        // updates for any other container are ignored.
        ScreenUpdateListener.updateEvent.register(container -> {
            if (!isEnabled3()) return;
            if (this.minecraft.field_1724 != null && this.minecraft.field_1724.field_7498 == container) {
                this.slotsActive = false;
                return;
            }
        });
    }

    // needsRefresh is set before the render-initialized check, so the vanilla strip repaints even
    // when the rest of the reload is skipped. After that the order matters: resetState rebuilds
    // the layout and widgetTree, syncSplitWidgets needs that tree, refreshSlots fills the slots,
    // and applyLayout sets flow direction and padding last.
    @Override
    public void onReload() {
        super.onReload();
        needsRefresh = true;
        if (!isRenderInitialized()) return;
        resetState();

        if (widgetTree != null) {
            syncSplitWidgets();
        }

        refreshSlots(mockMode, false);
        applyLayout();
    }

    // Horizontal lists flow RIGHT with padding 8 and vertical lists flow DOWN with padding 4,
    // replacing the padding of 8 set in onClose. The widget tree is flushed only if rebuildWidgets
    // has already assigned it.
    protected void applyLayout() {
        switch (config.listMode) {
            case HORIZONTAL -> {
                this.layout.setFlowDirection(FlowLayout.FlowDirection.RIGHT);
                this.layout.setPadding(8);
            }
            case VERTICAL -> {
                this.layout.setFlowDirection(FlowLayout.FlowDirection.DOWN);
                this.layout.setPadding(4);
            }
        }

        if (widgetTree != null) {
            widgetTree.flush();
        }
    }

    // Positions are fixed: armor indexes 0 to 3 pair with the helmet, chestplate, leggings and
    // boots settings, and hand indexes 0 and 1 with mainhand and offhand.
    protected void syncSplitWidgets() {
        syncWidget(this.config.helmetSplit.enabled, armorSlots.get(0).getWidget());
        syncWidget(this.config.chestplateSplit.enabled, armorSlots.get(1).getWidget());
        syncWidget(this.config.leggingsSplit.enabled, armorSlots.get(2).getWidget());
        syncWidget(this.config.bootsSplit.enabled, armorSlots.get(3).getWidget());

        syncWidget(this.config.mainhandSplit.enabled, handSlots.get(0).getWidget());
        syncWidget(this.config.offhandSplit.enabled, handSlots.get(1).getWidget());
    }

    // Acquires a handle only when none exists and releases only an existing one, so repeating a
    // call with the same value changes nothing.
    protected void syncWidget(boolean value, Widget widget) {
        RenderHandle original = this.widgetTree.find(widget);
        if (value) {
            if (original == null) {
                this.widgetTree.acquire(widget);
            }
        } else {
            if (original != null) {
                this.widgetTree.release(original);
            }
        }
    }

    // elements holds MainElement at index 0, VanillaElement at index 1, and split handles from
    // index 2 onward. FEATHER returns the main element plus every split and skips the vanilla one;
    // for example, size 5 gives indexes 0, 2, 3 and 4 in a list sized 4. VANILLA returns only
    // index 1, so no split elements are included in that style.
    @Override
    public Iterable<AbstractLayoutElement> getEnabledElements() {
        switch (config.displayStyle) {
            case FEATHER -> {
                if (this.elements.size() <= 2) {
                    return List.of(this.elements.get(0));
                }
                List<AbstractLayoutElement> result = new ArrayList<>(this.elements.size() - 1);
                result.add(this.elements.get(0));
                result.addAll(this.elements.subList(2, this.elements.size()));
                return result;
            }
            case VANILLA -> {
                return List.of(this.elements.get(1));
            }
            default -> {
                Assertions.unreachable();
                return List.of();
            }
        }
    }

    // The suppliers read the config field at call time, not when the list is built, so the
    // AnchoredPosition that config holds at the moment of lookup is the one used. Order matches
    // armorSlots.
    private final List<Supplier<AnchoredPosition>> armorSplitConfigs = Arrays.asList(
            () -> config.helmetSplit,
            () -> config.chestplateSplit,
            () -> config.leggingsSplit,
            () -> config.bootsSplit
    );

    private final List<Supplier<AnchoredPosition>> handSplitConfigs = Arrays.asList(
            () -> config.mainhandSplit,
            () -> config.offhandSplit
    );

    // Filled only by rebuildWidgets and read by MainElement.onOpen, keyed by each slot's layout
    // widget.
    final Map<Widget, Supplier<AnchoredPosition>> splitConfigs = new HashMap<>();

    // Draws the FEATHER style through a lazily created WidgetAdapter around overlayHost, and adds
    // or removes split elements as the widget tree opens and closes handles. It returns itself
    // from getUpdater, so those callbacks arrive here.
    public class MainElement extends AbstractWidgetContainer implements PacketListener {

        private static final Logger logger = LoggerFactory2.createWishLogger("ArmorStatus$MainElement", Level.OFF);

        @Override
        public int getPriority() {
            return 20;
        }

        private final BackgroundConfig backgroundStyle = new BackgroundConfig();
        private @Nullable WidgetAdapter adapter;

        /**
         * Null until the first HUD_OVERLAY pass in FEATHER style creates the adapter.
         */
        @Override
        public @Nullable SceneNode getTooltip() {
            return this.adapter;
        }

        @Override
        public boolean isCacheable() {
            // The field is read once into a local, so the null check and the isMirrorable call use
            // the same reference.
            var adapter = this.adapter;
            return adapter != null && adapter.isMirrorable();
        }

        @Override
        public ResizablePanel getMainWidget() {
            return overlayHost;
        }

        @Override
        public void layoutWidgets(OverlayType layer) {
            // Runs for every layer before the early returns, with mock set only for MOD_LAYOUT, so
            // mock mode toggles even when nothing is drawn.
            updateVisibility(layer == OverlayType.MOD_LAYOUT);

            if (layer != OverlayType.HUD_OVERLAY) return;

            if (!FeatureToggles.isEnabled()) {
                return;
            }

            if (config.displayStyle != CommonTermSource.FEATHER) {
                return;
            }

            // overlayHost stays null until the outer onClose creates it.
            if (ArmorStatusModule.this.overlayHost == null) return;

            var adapter = this.adapter;
            if (adapter == null) {
                adapter = new WidgetAdapter("ArmorStatus");
                this.adapter = adapter;
            }

            adapter.renderWidget(overlayHost, opacity);
        }

        /**
         * Each transition runs once, guarded by mockMode: entering fills every slot with its mock
         * stack, and leaving reloads the real stacks. slotsActive is set to true in both cases so
         * the tick listener skips an extra full refresh. Outside mock mode, alpha drops to 0 when
         * no slot passes shouldShow; for example, no armor and both hands hidden gives 0.
         */
        private void updateVisibility(boolean mock) {
            if (mock) {
                slotsActive = true;
                this.setAlpha(1.0F);
                if (!mockMode) {
                    armorSlots.forEach(counter -> counter.update(true, config));
                    handSlots.forEach(counter -> counter.update(true, config));
                    mockMode = true;
                }
            } else {
                if (mockMode) {
                    mockMode = false;
                    armorSlots.forEach(counter -> counter.update(false, config));
                    handSlots.forEach(counter -> counter.update(false, config));
                    slotsActive = true;
                }

                boolean shouldRender = armorSlots.stream().anyMatch(status -> status.shouldShow(config)) ||
                        handSlots.stream().anyMatch(status -> status.shouldShow(config));
                this.setAlpha(shouldRender ? 1.0F : 0.0F);
            }
        }

        /**
         * The position and background settings are copied into backgroundStyle before every super
         * call, so config edits take effect without a rebuild.
         */
        @Override
        public void countRender() {
            backgroundStyle.copyFrom(config.position);
            backgroundStyle.background = config.background;
            backgroundStyle.backgroundColor = config.backgroundColor;
            backgroundStyle.border = config.border;
            backgroundStyle.borderColor = config.borderColor;
            backgroundStyle.borderThickness = config.borderThickness;
            super.countRender();
        }

        @Override
        public BackgroundConfig getStats() {
            return backgroundStyle;
        }

        @Override
        public AnchoredPosition getConfig() {
            return config.position;
        }

        @Override
        public ThicknessFlowLayout getDevice() {
            return layout;
        }

        @Override
        public PacketListener getUpdater() {
            return this;
        }

        /**
         * The handle's target becomes a child, then the position is looked up by the handle's
         * source widget. A source with no entry in splitConfigs makes get return null and the
         * following .get() throw, so rebuildWidgets must fill the map before any handle opens.
         */
        @Override
        public void onOpen(RenderHandle element) {
            var hud = element.getTarget();
            addElement(hud);

            var splitConfig = splitConfigs.get(element.getSource()).get();
            element.bind(splitConfig);
            element.unbind();
        }

        @Override
        public void onClose(RenderHandle element) {
            var hud = element.getTarget();
            removeElement(hud);
        }

        @Override
        public void onReset() {
            // Assumes at least two entries, because next throws NoSuchElementException otherwise;
            // every entry after the first two is removed.
            Iterator<AbstractLayoutElement> iterator = elements.iterator();
            // the first two elements are the main and vanilla elements
            iterator.next();
            iterator.next();

            while (iterator.hasNext()) {
                iterator.next();
                iterator.remove();
            }
        }
    }

    // Draws the VANILLA style: a fixed strip of four 20-pixel cells holding the armor items, or
    // each slot's empty-slot icon, inside a 1-pixel black frame. It shows armor only, never hands,
    // and draws through a CacheableRenderNode.
    public class VanillaElement extends AbstractLayoutElement {

        /**
         * stackCopies holds copies made with method_7972 for content comparison, and lastStacks
         * holds the live references; a slot counts as changed when either one differs.
         */
        private final class_1799[] stackCopies = new class_1799[4];
        private final class_1799[] lastStacks = new class_1799[4];
        private @Nullable CacheableRenderNode adapter;

        @Override
        public AnchoredPosition getConfig() {
            return config.position;
        }

        @Override
        public @Nullable SceneNode getTooltip() {
            return this.adapter;
        }

        /**
         * Not an override; the outer renderLayer calls it for each VanillaElement child.
         */
        public void renderLayer(OverlayType layer) {
            if (layer != OverlayType.HUD_OVERLAY) return;

            if (!FeatureToggles.isEnabled()) {
                return;
            }

            if (config.displayStyle != CommonTermSource.VANILLA) {
                return;
            }

            var adapter = this.adapter;
            // A newly created adapter sets needsRefresh, so its first pass is always dirty.
            if (adapter == null) {
                adapter = new CacheableRenderNode("ArmorStatus", context -> renderWidget(OverlayType.HUD_OVERLAY, context));
                this.adapter = adapter;
                needsRefresh = true;
            }

            // The flag is read and then cleared, so one request marks exactly one pass dirty.
            boolean dirty = needsRefresh;
            needsRefresh = false;

            for (int i = 0; i < stackCopies.length; i++) {
                class_1799 live = armorSlots.get(i).currentStack;
                // For example, if the same object is modified in place, the reference check passes
                // but sameStack against the stored copy fails, so a new copy is taken.
                if (live != lastStacks[i] || !sameStack(stackCopies[i], live)) {
                    lastStacks[i] = live;
                    stackCopies[i] = live != null ? live.method_7972() : null;
                    dirty = true;
                }
            }

            if (dirty) {
                adapter.setCacheable(true);
            }
        }

        /**
         * Four 20-pixel cells plus a 1-pixel border on each side: 4*20 + 2 = 82 along the list,
         * and 20 + 2 = 22 across it. getHeight swaps the two values.
         */
        @Override
        public int getWidth() {
            return config.listMode == ArmorStatusConfig.ListMode.HORIZONTAL ? 82 : 22;
        }

        @Override
        public int getHeight() {
            return config.listMode == ArmorStatusConfig.ListMode.HORIZONTAL ? 22 : 82;
        }

        /**
         * Cells sit at 1 + 20*ind along the list axis, and items are inset two more pixels to
         * centre 16 pixels in 20. For example, ind 2 horizontal gives a cell at x=41 and an item
         * at x=43. The frame is drawn at (1,1) with size width-2 by height-2.
         */
        @Override
        public void renderWidget(OverlayType layer, GuiContext context) {
            ISceneCollector scene = context.getSceneCollector();
            Transform transform = context.createTransform();

            boolean isHorizontal = config.listMode == ArmorStatusConfig.ListMode.HORIZONTAL;

                scene.submit(new BackgroundRenderCommand(
                        RenderState.OPAQUE_NO_BLEND,
                        transform,
                        1.0F,
                        1.0F,
                        0.0F,
                        this.getWidth() - 2,
                        this.getHeight() - 2,
                        BoxStyle.BoxStyleBuilder.obtain()
                                .setBackground(null)
                                .setBorderBrush(SolidColor.of(0xFF000000))
                                .setBorderThickness(1.0F)
                                .build()
                ));

            for (int ind = 0; ind < armorSlots.size(); ind++) {
                // Only the first cell uses the sprite cut at x=1; every later cell uses the one
                // cut at x=21.
                Sprite hotbarSprite = ind == 0 ? ArmorStatusModule.firstSlotSprite : ArmorStatusModule.otherSlotSprite;
                int offset = ind * 20;
                int offsetX = isHorizontal ? offset : 0;
                int offsetY = isHorizontal ? 0 : offset;

                scene.submit(new BackgroundRenderCommand(
                        RenderState.OPAQUE_BLEND,
                        transform,
                        1 + offsetX,
                        1 + offsetY,
                        0.0F,
                        20.0F,
                        20.0F,
                        IconFactory.spriteIcon(hotbarSprite)
                ));

                ArmorStatusModule.ItemSlot status = armorSlots.get(ind);
                if (status.currentStack != null && !status.currentStack.method_7960()) {
                    // Placed two layers above the cell transform so the item draws over the cell
                    // sprite.
                    scene.submit(new ItemStackRenderData(
                            status.currentStack,
                            transform.nextLayer().nextLayer(),
                            3 + offsetX,
                            3 + offsetY,
                            0.0F,
                            config.showDamageOverlay,
                            true
                    ));
                } else {
                    scene.submit(new BackgroundRenderCommand(
                            RenderState.OPAQUE_BLEND,
                            transform,
                            3 + offsetX,
                            3 + offsetY,
                            0.0F,
                            16.0F,
                            16.0F,
                            IconFactory.spriteIcon(slotSprites.get(ind))
                    ));
                }
            }
        }
    }

    // When both are non-null the comparison is method_7973; otherwise they match only if both are
    // null.
    static boolean sameStack(@Nullable class_1799 shown, @Nullable class_1799 live) {
        if (shown != null && live != null) {
            return class_1799.method_7973(shown, live);
        }
        return shown == live;
    }

    // One display slot: a flow layout holding the item icon followed by text made of a name line
    // and a damage line. currentStack is the last value read by update, and the mock stack is
    // built on first use and then reused.
    public static class ItemSlot {

        private final class_1792 item;
        @Nullable
        private class_1799 mockStack;
        private final int slot;

        protected final ThicknessFlowLayout layout = new ThicknessFlowLayout(new ColoredSprite(0, 0, 0, 0), 0, FlowLayout.FlowDirection.RIGHT);

        protected final MultiLineText infoText = new MultiLineText(TextSequence.EMPTY);

        protected final ChromaText damageText = new ChromaText("100");
        protected final ChromaText nameText = new ChromaText("Dirt");

        protected final ItemSlotWidget itemIcon = new ItemSlotWidget(new ColoredSprite(0, 0, 0, 0), 16, 16, false, false);

        @Nullable
        protected class_1799 currentStack = null;

        public ItemSlot(@NotNull class_1792 mockItem, int slot) {
            this.item = mockItem;
            this.slot = slot;

            this.infoText.addChild(this.nameText);
            this.infoText.addChild(this.damageText);
            this.infoText.setSpacing(2);

            this.layout.addChild(this.itemIcon);
            this.layout.addChild((Widget) this.infoText);
            this.layout.setSpacing(2);
        }

        /**
         * Creates the mock stack once with ItemUtil.createSingleStack, but sets the icon on every
         * call.
         */
        protected class_1799 createMockStack() {
            if (mockStack == null) {
                this.mockStack = ItemUtil.createSingleStack(this.item);
            }
            this.itemIcon.setStack(this.mockStack);
            return this.mockStack;
        }

        public Widget getWidget() {
            return layout;
        }

        public @Nullable class_1799 getSlotStack() {
            return ItemUtil.getSelfEquippedStack(this.slot);
        }

        /**
         * The config argument is unused here; HandSlot's override reads it.
         */
        public boolean shouldShow(ArmorStatusModule.ArmorStatusConfig config) {
            return currentStack != null && !currentStack.method_7960();
        }

        /**
         * Checks method_7963 on currentStack but takes durability from the stack argument; every
         * call passes currentStack. In percent mode, 200 remaining of a method_7936 of 300 gives
         * 66.666… and "66.7%". In value mode it gives "200", or "200/300" with showMaxDamage.
         * Returns an empty string when showItemDamage is off or method_7963 is false.
         */
        protected String formatDamage(class_1799 stack, ArmorStatusModule.ArmorStatusConfig config) {
            if (config.showItemDamage && currentStack.method_7963()) {
                if (config.damageDisplayType == ArmorStatusModule.ArmorStatusConfig.DamageDisplayType.PERCENT) {
                    final String percent = damageFormat.format(100.0 * ((double) ItemUtil.getRemainingDurability(stack) / (double) stack.method_7936()));
                    return percent + "%";
                } else {
                    String result = ItemUtil.getRemainingDurability(stack) + "";
                    if (config.showMaxDamage) {
                        result += "/" + stack.method_7936();
                    }
                    return result;
                }
            } else {
                return "";
            }
        }

        /**
         * In real mode the slot is enabled only if shouldShow passes; mock slots are always
         * enabled.
         */
        public void update(boolean mock, ArmorStatusModule.ArmorStatusConfig config) {
            if (!mock) {
                this.currentStack = getSlotStack();
                applyStyle(shouldShow(config), config);
            } else {
                this.currentStack = createMockStack();
                applyStyle(true, config);
            }
        }

        protected void applyStyle(boolean enabled, ArmorStatusModule.ArmorStatusConfig config) {
            this.layout.setDisabled(!enabled);
            // A disabled slot returns here, so its text, icon and alignment keep whatever the last
            // enabled call set.
            if (!enabled) return;

            this.layout.setOffsetX(0.0F);
            this.layout.setSpacing(config.spacing);

            class_1799 displayStack = null;
            boolean showCount = false;
            // When method_7963 is true, the icon shows the stack itself. Otherwise, if a player
            // exists, the icon shows a copy with its count set to ItemCounts.countStacks, so
            // currentStack itself is never changed; with no player the stack is shown unchanged
            // and without a count.
            if (currentStack != null) {
                if (currentStack.method_7963()) {
                    displayStack = currentStack;
                } else {
                    // non-damageable items show how many the player carries in total
                    class_1657 player = class_310.method_1551().field_1724;
                    if (player == null) {
                        displayStack = currentStack;
                    } else {
                        class_1799 copy = currentStack.method_7972();
                        int invCount = ItemCounts.countStacks(player, currentStack);
                        copy.method_7939(invCount);
                        displayStack = copy;
                        showCount = true;
                    }
                }
            }
            this.itemIcon.setStack(displayStack);
            this.itemIcon.setShowCount(showCount);
            this.itemIcon.setShowDamage(currentStack != null && config.showDamageOverlay);

            this.nameText.setText(currentStack != null ? ItemUtil.getStackDisplayName(currentStack) : ItemUtil.getItemNameWrapped(this.item));
            this.nameText.setDisabled(!config.enableItemName);

            this.damageText.setString(currentStack != null ? formatDamage(currentStack, config) : "");
            this.damageText.setDisabled(currentStack == null || !config.showItemDamage);

            // The text block is disabled only when both of its lines are; shadow is drawn only
            // when no background is shown.
            this.infoText.setDisabled(this.nameText.isDisabled() && this.damageText.isDisabled());
            this.infoText.setShadow(!config.background);
            this.infoText.setColor(config.textColor);

            // Dynamic durability color replaces the text color only when that color is not chroma.
            if (currentStack != null && !config.textColor.isChroma() && config.dynamicColor) {
                infoText.setColorValue(this.getDurabilityColor(currentStack, config));
            }

            // Alignment and centering are reset to left, top and uncentred first, so settings from
            // an earlier call do not carry over.
            for (var line : this.infoText.getWidgets()) {
                var widget = line.self();
                widget.alignLeft();
                widget.alignTop();
                widget.setCenterX(false);
                widget.setCenterY(false);
            }

            this.layout.setCenterX(false);
            this.layout.setCenterY(false);
            this.layout.alignLeft();
            this.layout.alignTop();

            // Horizontal lists centre each slot vertically; vertical lists centre it horizontally
            // only when the text sits above or below the icon.
            if (config.listMode == ArmorStatusModule.ArmorStatusConfig.ListMode.HORIZONTAL) {
                this.layout.setCenterY(true);
            } else if (config.textAlignment == ArmorStatusModule.ArmorStatusConfig.TextAlignment.BOTTOM || config.textAlignment == ArmorStatusModule.ArmorStatusConfig.TextAlignment.TOP) {
                this.layout.setCenterX(true);
            }

            switch (config.textAlignment) {
                // With LEFT the layout flows LEFT and text lines align right; in a vertical list
                // the whole slot is also aligned right.
                case LEFT -> {
                    if (config.listMode == ArmorStatusModule.ArmorStatusConfig.ListMode.VERTICAL) {
                        this.layout.alignRight();
                    }
                    this.layout.setFlowDirection(FlowLayout.FlowDirection.LEFT);
                    for (var line : this.infoText.getWidgets()) {
                        line.self().alignRight();
                    }
                }
                case RIGHT -> {
                    this.layout.setFlowDirection(FlowLayout.FlowDirection.RIGHT);
                    for (var line : this.infoText.getWidgets()) {
                        line.self().alignLeft();
                    }
                }
                case BOTTOM -> this.layout.setFlowDirection(FlowLayout.FlowDirection.DOWN);
                case TOP -> this.layout.setFlowDirection(FlowLayout.FlowDirection.UP);
            }

            // Vertical lists get a 4-pixel x offset, and the earlier reset to 0 keeps it from
            // applying in horizontal mode.
            if (config.listMode == ArmorStatusModule.ArmorStatusConfig.ListMode.VERTICAL) {
                this.layout.setOffsetX(4.0F);
            }

            switch (config.textAlignment) {
                // Side-by-side text centres each child vertically; stacked text centres children
                // and every text line horizontally.
                case LEFT, RIGHT -> {
                    for (int iii = 0; iii < this.layout.getChildCount(); iii++) {
                        var child = this.layout.getChild(iii);
                        child.setCenterX(false);
                        child.setCenterY(true);
                    }
                }
                case BOTTOM, TOP -> {
                    for (int iii = 0; iii < this.layout.getChildCount(); iii++) {
                        var child = this.layout.getChild(iii);
                        child.setCenterX(true);
                        child.setCenterY(false);
                    }
                    for (var line : this.infoText.getWidgets()) {
                        line.self().setCenterX(true);
                    }
                }
            }
        }

        // maps remaining durability onto a hue between red and green
        protected int getDurabilityColor(@NotNull class_1799 equipment, ArmorStatusModule.ArmorStatusConfig config) {
            // Value is (max - damage) / max clamped to 0..1, and hue is one third of that. For
            // example, damage 75 of 300 gives 0.75 and a hue of 0.25, while full durability gives
            // a hue of 1/3. When method_7963 is false, the configured text color is returned
            // instead.
            if (!equipment.method_7963()) return config.textColor.getRgb();

            int damage = equipment.method_7919();
            int maxDamage = equipment.method_7936();
            float value = Math.max(0.0F, Math.min(1.0F, (float) (maxDamage - damage) / (float) maxDamage));
            float hue = value * 0.33333334F;

            return Color.getHSBColor(hue, 1.0F, 1.0F).getRGB();
        }
    }

    // Together with EnabledCheck, lets each HandSlot take its stack getter and visibility check as
    // lambdas.
    interface StackSupplier {
        class_1799 getStack(class_1657 player);
    }

    interface EnabledCheck {
        boolean enabled();
    }

    // Passes -1 as the slot index; getSlotStack is overridden, so the stack comes from the
    // supplier instead of ItemUtil.getSelfEquippedStack.
    public static class HandSlot extends ItemSlot {

        private final StackSupplier stackSupplier;
        private final EnabledCheck enabledCheck;

        public HandSlot(@NotNull class_1792 mockItem, StackSupplier supplier, EnabledCheck enabled) {
            super(mockItem, -1);
            this.stackSupplier = supplier;
            this.enabledCheck = enabled;
        }

        @Override
        public @Nullable class_1799 getSlotStack() {
            // Returns null with no player, which makes shouldShow false in real mode.
            class_1657 player = class_310.method_1551().field_1724;
            if (player == null) return null;
            return stackSupplier.getStack(player);
        }

        @Override
        public boolean shouldShow(ArmorStatusModule.ArmorStatusConfig config) {
            // super.shouldShow runs first and proves currentStack is non-null before method_7963
            // is called. With requireDamageableForHands true, a hand stack whose method_7963 is
            // false is hidden.
            return this.enabledCheck.enabled() && super.shouldShow(config)
                    && (currentStack.method_7963() || !config.requireDamageableForHands);
        }
    }

    @Override
    public void renderLayer(OverlayType layer) {
        super.renderLayer(layer);

        // Casts the first element to AbstractWidgetContainer and renders it, then passes the layer
        // to each VanillaElement child, which acts only on HUD_OVERLAY in VANILLA style.
        var root = (AbstractWidgetContainer) this.getFirstElement();
        root.render(layer);

        for (var element : getChildren()) {
            if (element instanceof VanillaElement vanilla) {
                vanilla.renderLayer(layer);
            }
        }
    }

    // Adds children in the same order rebuildWidgets fills splitConfigs, with hands placed before
    // or after the armor depending on toolLocation.
    public void rebuildLayout() {
        layout.removeAllChildren();

        if (this.config.toolLocation == ArmorStatusConfig.ToolLocation.TOP) {
            for (ItemSlot status : handSlots) {
                this.layout.addChild(status.getWidget());
            }
        }

        for (ItemSlot status : armorSlots) {
            this.layout.addChild(status.getWidget());
        }

        if (this.config.toolLocation == ArmorStatusConfig.ToolLocation.BOTTOM) {
            for (ItemSlot status : handSlots) {
                this.layout.addChild(status.getWidget());
            }
        }
    }

    @Override
    public void onClose() {
        // A new layout and overlayHost are built here, and the layout is filled again from the
        // slot widgets. Padding starts at 8 with a DOWN flow, and applyLayout later replaces both
        // according to listMode.
        this.layout = new ThicknessFlowLayout(new SizedWidget(), 0, FlowLayout.FlowDirection.DOWN);
        this.overlayHost = new WrappedElement(getFirstElement(), layout);

        layout.alignLeft();
        layout.alignTop();
        layout.setSpacing(2);
        layout.setTail(4);
        layout.setHeader(4);
        layout.setPadding(8);

        rebuildLayout();

        this.slotsActive = false;
    }

    // Settings whose dependsOn is displayStyle feather apply to MainElement; listMode, position
    // and the show flags without that dependency also reach VanillaElement or the slot logic. Each
    // order value sets the setting's place in the settings list.
    public static class ArmorStatusConfig extends ModuleConfig {

        @SettingInfo(key = "displayStyle", translationKey = "wish.commonterm.displayStyle", defaultValue = "vanilla", order = @Order(value = 0))
        public CommonTermSource displayStyle;
        @Order(value = 0)
        public ModDescriptor styleTitle = new ModDescriptor("wish.titles.style");

        @SettingInfo(key = "color", translationKey = "wish.commonterm.textcolor", defaultValue = "false/255/255/255/255", order = @Order(value = 10), dependsOn = @Dependency(key = "displayStyle", value = "feather"))
        public ColorSetting textColor;
        @SettingInfo(key = "dynamicColor", translationKey = "wish.commonterm.dynamiccolor", defaultValue = "false", order = @Order(value = 20), dependsOn = @Dependency(key = "displayStyle", value = "feather"))
        public boolean dynamicColor;
        @SettingInfo(key = "damageDisplayType", translationKey = "wish.modules.armorstatus.damageDisplayType", defaultValue = "value", order = @Order(value = 30), dependsOn = @Dependency(key = "displayStyle", value = "feather"))
        public ArmorStatusConfig.DamageDisplayType damageDisplayType;
        @SettingInfo(key = "toolLocation", translationKey = "wish.commonterm.toolLocation", defaultValue = "bottom", order = @Order(value = 40), dependsOn = @Dependency(key = "displayStyle", value = "feather"))
        public ArmorStatusConfig.ToolLocation toolLocation;
        @SettingInfo(key = "textAlignment", translationKey = "wish.commonterm.textalignment", defaultValue = "right", order = @Order(value = 50), dependsOn = @Dependency(key = "displayStyle", value = "feather"))
        public ArmorStatusConfig.TextAlignment textAlignment;
        @SettingInfo(key = "listMode", translationKey = "wish.modules.armorstatus.listMode", defaultValue = "vertical", order = @Order(value = 60))
        public ArmorStatusConfig.ListMode listMode;

        /**
         * Capped at 8 by the Range annotation and applied in applyStyle as the gap between icon
         * and text.
         */
        @SettingInfo(key = "spacing", translationKey = "wish.commonterm.spacing", defaultValue = "2", order = @Order(value = 70), dependsOn = @Dependency(key = "displayStyle", value = "feather"))
        @Range(max = 8)
        public int spacing;

        @ConfigOption(order = @Order(value = 100))
        @HudPosition(anchor = Anchor.BOTTOM_RIGHT, offsetX = 0, offsetY = -1)
        public AnchoredPosition position;

        // Background settings
        @Bindings
        @SettingInfo(key = "background", translationKey = "wish.commonterm.background", defaultValue = "true", order = @Order(value = 151), dependsOn = @Dependency(key = "displayStyle", value = "feather"))
        public boolean background;
        @Bindings
        @SettingInfo(key = "backgroundColor", translationKey = "wish.commonterm.backgroundcolor", defaultValue = "7/7/7/146", dependsOn = @Dependency(key = "background"), order = @Order(value = 152))
        public Color backgroundColor;
        @Bindings
        @SettingInfo(key = "border", translationKey = "wish.commonterm.border", defaultValue = "false", order = @Order(value = 153), dependsOn = @Dependency(key = "background"))
        public boolean border;
        @Bindings
        @SettingInfo(key = "borderColor", translationKey = "wish.commonterm.bordercolor", defaultValue = "0/0/0/255", dependsOn = @Dependency(key = "background"), order = @Order(value = 154))
        public Color borderColor;
        @Bindings
        @SettingInfo(key = "borderThickness1", translationKey = "wish.commonterm.borderthickness", defaultValue = "1.0", dependsOn = @Dependency(key = "background"), order = @Order(value = 155))
        @Range(min = 0.1, max = 2.0)
        public double borderThickness;

        @Order(value = 200)
        public ModDescriptor showTitle = new ModDescriptor("wish.titles.show");
        @SettingInfo(key = "requireDamageableForHands", translationKey = "wish.modules.armorstatus.requireDamageableForHands", defaultValue = "true", order = @Order(value = 210))
        public boolean requireDamageableForHands;
        @SettingInfo(key = "enableItemName", translationKey = "wish.modules.armorstatus.enableItemName", defaultValue = "false", order = @Order(value = 220), dependsOn = @Dependency(key = "displayStyle", value = "feather"))
        public boolean enableItemName;

        @SettingInfo(key = "showItemDamage", translationKey = "wish.modules.armorstatus.showItemDamage", defaultValue = "true", order = @Order(value = 230), dependsOn = @Dependency(key = "displayStyle", value = "feather"))
        public boolean showItemDamage;
        @SettingInfo(key = "showMaxDamage", translationKey = "wish.modules.armorstatus.showMaxDamage", defaultValue = "false", order = @Order(value = 240), dependsOn = @Dependency(key = "displayStyle", value = "feather"))
        public boolean showMaxDamage;

        @SettingInfo(key = "showDamageOverlay", translationKey = "wish.modules.armorstatus.showDamageOverlay", defaultValue = "true", order = @Order(value = 250))
        public boolean showDamageOverlay;
        @SettingInfo(key = "showEquippedItem", translationKey = "wish.modules.armorstatus.showEquippedItem", defaultValue = "true", order = @Order(value = 260))
        public boolean showEquippedItem;
        @SettingInfo(key = "showOffhandItem", translationKey = "wish.modules.armorstatus.showOffhandItem", defaultValue = "false", order = @Order(value = 270), dependsOn = @Dependency(key = "displayStyle", value = "feather"))
        public boolean showOffhandItem;

        @Order(value = 300)
        public ModDescriptor splitTitle = new ModDescriptor("wish.titles.split");

        /**
         * Each per-slot position is marked visible = false and is bound to its slot widget through
         * splitConfigs when that slot's split is enabled.
         */
        @ConfigOption(order = @Order(value = 310), key = "helmet", dependsOn = @Dependency(key = "displayStyle", value = "feather"))
        @HudPosition(anchor = Anchor.BOTTOM_RIGHT, offsetX = 0, offsetY = -1, title = "wish.modules.armorstatus.splitHelmet", visible = false)
        public AnchoredPosition helmetSplit;

        @ConfigOption(order = @Order(value = 320), key = "chestplate", dependsOn = @Dependency(key = "displayStyle", value = "feather"))
        @HudPosition(anchor = Anchor.BOTTOM_RIGHT, offsetX = 0, offsetY = -1, title = "wish.modules.armorstatus.splitChestplate", visible = false)
        public AnchoredPosition chestplateSplit;

        @ConfigOption(order = @Order(value = 330), key = "leggings", dependsOn = @Dependency(key = "displayStyle", value = "feather"))
        @HudPosition(anchor = Anchor.BOTTOM_RIGHT, offsetX = 0, offsetY = -1, title = "wish.modules.armorstatus.splitLeggings", visible = false)
        public AnchoredPosition leggingsSplit;

        /**
         * Stored under the key "bootsConfig"; the other split positions use the bare slot name as
         * their key.
         */
        @ConfigOption(order = @Order(value = 340), key = "bootsConfig", dependsOn = @Dependency(key = "displayStyle", value = "feather"))
        @HudPosition(anchor = Anchor.BOTTOM_RIGHT, offsetX = 0, offsetY = -1, title = "wish.modules.armorstatus.splitBoots", visible = false)
        public AnchoredPosition bootsSplit;

        @ConfigOption(order = @Order(value = 350), key = "mainhand", dependsOn = @Dependency(key = "displayStyle", value = "feather"))
        @HudPosition(anchor = Anchor.BOTTOM_RIGHT, offsetX = 0, offsetY = -1, title = "wish.modules.armorstatus.splitMainhand", visible = false)
        public AnchoredPosition mainhandSplit;

        @ConfigOption(order = @Order(value = 360), key = "offhand", dependsOn = @Dependency(key = "displayStyle", value = "feather"))
        @HudPosition(anchor = Anchor.BOTTOM_RIGHT, offsetX = 0, offsetY = -1, title = "wish.modules.armorstatus.splitOffhand", visible = false)
        public AnchoredPosition offhandSplit;

        public enum DamageDisplayType {
            @EnumOption(key = "value", translationKey = "wish.modules.armorstatus.DamageDisplayType.value")
            VALUE,
            @EnumOption(key = "percent", translationKey = "wish.modules.armorstatus.DamageDisplayType.percent")
            PERCENT
        }

        public enum TextAlignment {
            @EnumOption(key = "left", translationKey = "wish.commonterm.left")
            LEFT,
            @EnumOption(key = "right", translationKey = "wish.commonterm.right")
            RIGHT,
            /**
             * The stored keys for BOTTOM and TOP are "down" and "up", not the constant names.
             */
            @EnumOption(key = "down", translationKey = "wish.commonterm.bottom")
            BOTTOM,
            @EnumOption(key = "up", translationKey = "wish.commonterm.top")
            TOP,
        }

        public enum ToolLocation {
            @EnumOption(key = "bottom", translationKey = "wish.commonterm.bottom")
            BOTTOM,
            @EnumOption(key = "top", translationKey = "wish.commonterm.top")
            TOP
        }

        public enum ListMode {
            @EnumOption(key = "horizontal", translationKey = "wish.commonterm.horizontal")
            HORIZONTAL,
            @EnumOption(key = "vertical", translationKey = "wish.commonterm.vertical")
            VERTICAL
        }
    }

}
