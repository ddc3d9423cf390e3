/*
 * Shows recently picked-up items as a HUD list whose rows fade in and out. A pickup event queues a
 * copy in pendingItems and stamps lastAddedMillis; rebuildItems copies the queue into
 * displayItems, and buildFromItems merges adjacent matching items into PickupWidget rows. Each end
 * tick, updateQueue drops the oldest group once the display time has run out and its fade-out has
 * finished. PickupRenderer sets row alphas every frame and swaps in a fixed preview list on the
 * mod layout layer, handing that state back to the tick listener through mockLayout and
 * mockPending.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.VisibleForTesting;

@HudModule(hudElements = @ModuleInfo3(moduleClass = ItemPickupHud.PickupRenderer.class),
            disableMode = HudModule.DisableMode.ONLY_HUD_ELEMENT)
public class ItemPickupHud extends HudModule2 implements RenderPipeline4 {

    /**
     * Fixed preview entries shown while editing the layout or when no player exists; each becomes
     * its own row with the given count.
     */
    private static final List<ItemCount> defaultItems = List.of(
        new ItemCount(class_1802.field_8371, 1),
        new ItemCount(class_1802.field_8428, 4),
        new ItemCount(class_1802.field_8600, 16)
    );

    private final CoreModule core;
    private static final float defaultScale = 1f;
    InventoryModule.InventorySettings config3;

    protected final class_310 client;
    protected final TaskScheduler scheduler;

    protected boolean active = true;

    ThicknessFlowLayout layout;
    WrappedElement root;

    /**
     * Queue of pickups, oldest first; adjacent matching entries stay separate here and are merged
     * only when rows are built. Removal replaces the list rather than clearing it.
     */
    protected List<ItemData> pendingItems = new ArrayList<>();
    /**
     * Time of the latest pickup; fade-in and expiry are measured from it, so a new pickup restarts
     * the display time for the whole list.
     */
    protected long lastAddedMillis;
    /**
     * Pinned to the current time on each tick until the list expires, then left alone, so the
     * oldest group's fade-out counts from expiry and restarts after each removal.
     */
    protected long lastRemovalMillis;

    /**
     * One widget per merged group in queue order: index 0 is the oldest row, the last index the
     * newest.
     */
    protected final List<PickupWidget> pickups = new ArrayList<>();
    private final List<ItemData> displayItems = new ArrayList<>();

    /**
     * Each build sets this; outside the preview with a player present the tick listener clears it,
     * forcing a rebuild on every tick, while in the preview it stays true so the fixed list is
     * kept.
     */
    boolean needsRebuild = false;

    /**
     * mockLayout is true while the preview list is shown; mockPending marks that drawing has left
     * the preview, and the next end tick turns mockLayout off.
     */
    boolean mockLayout = false;
    boolean mockPending = false;

    private static <T> boolean sameElements(Collection<T> one, Collection<T> two) {
        Set<T> setOne = new HashSet<>(one);
        Set<T> setTwo = new HashSet<>(two);
        return setOne.equals(setTwo);
    }

    @Inject
    ItemPickupHud(class_310 minecraft, CoreModule core, TaskScheduler scheduler) {
        this.client = minecraft;
        this.core = core;
        this.scheduler = scheduler;
    }

    @Override
    public boolean isValid() {
        return getShader().itemPickup.enabled;
    }

    @Override
    public void setVisible(boolean enabled) {
        getShader().itemPickup.enabled = enabled;
    }

    public float getFadeInDuration() {
        return (float) getShader().itemPickupFadeIn;
    }

    public float getDisplayDuration() {
        return (float) getShader().itemPickupRemovalDelay;
    }

    public float getFadeOutDuration() {
        return (float) getShader().itemPickupFadeOut;
    }

    public int getMaxVisibleItems() {
        return getShader().itemPickupMaxEntries;
    }

    /**
     * Fraction of the fade-in elapsed since the last pickup, capped at 1; e.g. with a 0.5 s
     * fade-in, 250 ms later gives 0.5. A zero duration makes any later time give 1.
     */
    public float getFadeInPercent(long millis) {
        long diff = millis - lastAddedMillis;
        if(diff == 0) return 0;

        float percent = (float) (diff / 1000.0 / getFadeInDuration());
        if(percent >= 1) return 1;

        return percent;
    }

    /**
     * Remaining opacity during fade-out; e.g. with a 0.5 s fade-out, 100 ms after
     * lastRemovalMillis gives 0.8, and anything past 500 ms gives 0.
     */
    public float getFadeOutPercent(long millis) {
        long diff = millis - lastRemovalMillis;
        if(diff == 0) return 1;

        float percent = (float) (diff / 1000.0 / getFadeOutDuration());
        if(percent <= 0) return 1;
        if(percent > 1) return 0;

        return 1 - percent;
    }

    /**
     * True once more than the display duration has passed since the last pickup; e.g. a 3 s
     * duration expires after 3000 ms.
     */
    public boolean isExpired(long millis) {
        double diff = millis - lastAddedMillis;
        if(diff == 0) return false;
        return diff > getDisplayDuration() * 1000;
    }

    /**
     * Allows a removal only after the fade-out plus a 100 ms margin; e.g. a 0.5 s fade-out allows
     * it after 600 ms, so the oldest row has reached zero alpha first.
     */
    public boolean isRemovable(long millis) {
        double diff = millis - lastRemovalMillis;
        if(diff == 0) return false;
        return diff > (getFadeOutDuration() * 1000 + 100);
    }

    private boolean isSameItem(ItemData item1, ItemData item2) {
        return item1.interfaceMatches(item2);
    }

    public void updateQueue() {
        long millis = Platform2.millis();
        // Expired: wait out the fade, then drop one group and restart the fade clock, so with no
        // new pickup the list empties one group per fade period.
        if(isExpired(millis)) {
            if(!isRemovable(millis)) return;
            lastRemovalMillis = millis;
            removeOldestGroup();
        } else {
            // Not expired yet: keep the fade-out clock at now so it starts from the moment of
            // expiry.
            lastRemovalMillis = millis;
        }
    }

    // Drops the leading run of matching items from the queue
    private void removeOldestGroup() {
        ItemData removed = null;
        int toRemove = 0;
        // Counts the leading run matching the first entry; e.g. [A, A, B, A] removes two and
        // leaves [B, A]. An empty queue removes nothing.
        for(int i = 0; i < pendingItems.size(); i++) {
            if(i == 0) {
                removed = pendingItems.get(i);
            } else if(!isSameItem(removed, pendingItems.get(i))) {
                break;
            }

            toRemove++;
        }
        pendingItems = new ArrayList<>(pendingItems.subList(toRemove, pendingItems.size()));
        rebuildItems(mockLayout);
    }

    @VisibleForTesting
    public void clearItems() {
        pendingItems = new ArrayList<>();
        rebuildItems(mockLayout);
    }

    @Override
    public void initialize() {
        PickupListener.EVENT.register(itemStack -> {
            // Ignores stacks that are not ItemData, are empty, or for which findInventoryIndex
            // returns a negative index.
            if(!(itemStack instanceof ItemData stack)) return;

            int location = InventorySlots.findInventoryIndex(stack);
            if(location <= -1 || stack.interfaceIsEmpty()) return;

            this.lastAddedMillis = Platform2.millis();
            this.pendingItems.add(stack.getInterfaceCopy());
            rebuildItems(mockLayout);
            // pickups now holds the new item's group; removeOldestGroup rebuilds again.
            if(pickups.size() > getMaxVisibleItems()) removeOldestGroup();
        });
        TickEvents.TICK_LISTENERS.register(phase -> {
            // Runs only at the end phase; mockLayout is cleared first so the rebuild below already
            // uses real items after the preview ends.
            if(phase == TickEvents.Phase.START) return;

            if(mockPending) mockLayout = false;
            tickQueue();

            if(!mockLayout && client.field_1724 != null) needsRebuild = false;

            if(!needsRebuild) {
                needsRebuild = true;
                rebuildItems(mockLayout);
            }
        });
        PlayerHandlerListener.joinEvent.register((player, handler) -> {
            // Only the local player's join counts; clearing needsRebuild makes the next end tick
            // rebuild.
            if (player != client.field_1724)
                return;

            needsRebuild = false;
        });
    }

    @Override
    public void onReload() {
        super.onReload();

        if (!isRenderInitialized())
            return;

        // Reapplies current settings to existing rows and the list's flow direction, skipped until
        // rendering is initialized.
        layoutPickups();
        applyDirection();
    }

    /**
     * With mock set or no player, shows the fixed preview list; otherwise copies pendingItems into
     * displayItems and builds merged rows from them.
     */
    void rebuildItems(boolean mock) {
        displayItems.clear();
        if(!mock && client.field_1724 != null) {
            displayItems.addAll(pendingItems);
            buildFromItems();
        } else {
            buildDefaultItems();
        }
    }

    private void tickQueue() {
        updateQueue();
    }

    @Override
    public void onClose() {
        // Creates the layout and root every build writes into; any rebuild before this runs would
        // hit a null layout. Rows are then rebuilt from displayItems as they stand.
        layout = new ThicknessFlowLayout(new TexturelessBackground(), 0, FlowLayout.FlowDirection.DOWN);
        root = new WrappedElement(getFirstElement(), layout);
        layout.alignLeft();
        layout.alignTop();
        layout.setSpacing(2);
        layout.setTail(4);
        layout.setHeader(4);
        layout.setPadding(8);
        buildFromItems();
        needsRebuild = false;
    }

    protected void applyDirection() {
        // Any direction value not listed leaves the current flow unchanged.
        switch(config3.itemPickupDirection) {
            case DOWN -> layout.setFlowDirection(FlowLayout.FlowDirection.DOWN);
            case UP -> layout.setFlowDirection(FlowLayout.FlowDirection.UP);
            case RIGHT -> layout.setFlowDirection(FlowLayout.FlowDirection.RIGHT);
            case LEFT -> layout.setFlowDirection(FlowLayout.FlowDirection.LEFT);
        }
    }

    public void layoutPickups() {
        for(PickupWidget pickup : pickups) {
            // A row that is not available is disabled rather than removed.
            pickup.updateWidget(pickup.isAvailable(config3), config3);
        }
    }

    public void buildFromItems() {
        // Merges only neighbouring matches: amounts [A 1, A 2, B 1, A 1] become rows A x3, B x1, A
        // x1, each shown with its group's first item.
        layout.removeAllChildren();
        pickups.clear();
        ItemData lastItem = null;
        PickupWidget lastPickup = null;

        for(ItemData item : displayItems) {
            if(lastItem != null && isSameItem(lastItem, item)) {
                lastPickup.setCount(lastPickup.getCount() + item.interfaceGetAmount());
                continue;
            }

            lastItem = item;
            lastPickup = new PickupWidget(item, item.interfaceGetAmount());
            pickups.add(lastPickup);
            layout.addChild(lastPickup.getRow());
        }

        layoutPickups();
        needsRebuild = true;
    }

    private void buildDefaultItems() {
        layout.removeAllChildren();
        pickups.clear();
        for(ItemCount item : defaultItems) {
            PickupWidget pickup = new PickupWidget(item.getItem(), item.getCount());
            pickups.add(pickup);
            layout.addChild(pickup.getRow());
        }
        layoutPickups();
        needsRebuild = true;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        this.active = true;
    }

    @Override
    public void onUnload() {
        super.onUnload();
        this.active = false;
    }

    @Override
    public boolean isEnabled3() {
        // Needs the module loaded, this element enabled and the inventory settings enabled.
        return active && isValid() && getShader().enabled;
    }

    @Override
    public boolean isDirty() {
        return active;
    }

    @Override
    public void setShader(@NotNull InventoryModule.InventorySettings config) {
        this.config3 = config;
    }

    @NotNull
    @Override
    public InventoryModule.InventorySettings getShader() {
        return config3;
    }

    @Override
    public void setConfig(@NotNull ModuleConfig settings) {
        // Throws ClassCastException for any other ModuleConfig type.
        setShader((InventoryModule.InventorySettings) settings);
    }

    @NotNull
    @Override
    public ModuleConfig getConfig() {
        return getShader();
    }

    static class ItemCount {

        @NotNull
        private final class_1792 item;
        private final int count;

        public ItemCount(@NotNull class_1792 item, int count) {
            this.item = item;
            this.count = count;
        }

        @NotNull
        public class_1792 getItem() {
            return item;
        }

        public int getCount() {
            return count;
        }
    }

    /**
     * Draws root and sets per-frame alpha; drawing the MOD_LAYOUT layer switches to the preview
     * list.
     */
    public class PickupRenderer extends CachedOverlayWidget {

        BackgroundConfig state = new BackgroundConfig();

        @Override
        public ResizablePanel getMainWidget() {
            return root;
        }

        @Override
        public void drawLayer(OverlayType layer) {
            this.updateVisibility(layer == OverlayType.MOD_LAYOUT);
        }

        private void updateVisibility(boolean mock) {
            // Preview: full opacity and the fixed list built once; needsRebuild stays true so
            // ticks do not replace it.
            if(mock) {
                setAlpha(1);
                mockPending = false;
                if(!mockLayout) {
                    rebuildItems(true);
                    mockLayout = true;
                }
                needsRebuild = true;
                return;
            } else if(mockLayout) {
                needsRebuild = false;
                mockPending = true;
            }

            // Hidden when no row is available, which also covers an empty list before get(0) is
            // reached.
            setAlpha(0);
            boolean shouldRender = pickups.stream()
                .anyMatch(status -> status.isAvailable(config3));

            if(!shouldRender) return;

            setAlpha(1);

            long millis = Platform2.millis();
            Widget newest = pickups.get(pickups.size() - 1).getRow();
            Widget oldest = pickups.get(0).getRow();

            float fadeOut = getFadeOutPercent(millis);
            float fadeIn = getFadeInPercent(millis);

            // The newest row fades in from the latest pickup; after expiry the oldest fades out,
            // and with one row the fade-out overwrites the fade-in on that same row.
            newest.setAlphaModifier(fadeIn);

            if(isExpired(millis)) {
                oldest.setAlphaModifier(fadeOut);
            }

            // A single row hands its fade to the whole widget and is itself drawn at full alpha.
            if(pickups.size() == 1) {
                setAlpha(newest.getAlphaModifier());
                newest.setAlphaModifier(1);
            }
        }

        /**
         * Copies the pickup settings into the state returned by getStats before each count render;
         * does nothing until onClose has created layout.
         */
        protected void syncState() {
            if(layout == null) return;
            state.background = config3.itemPickupBackground;
            state.backgroundColor = config3.itemPickupBackgroundColor;
            state.border = config3.itemPickupBorder;
            state.borderThickness = config3.itemPickupBorderThickness;
            state.borderColor = config3.itemPickupBorderColor;
            state.anchor = config3.itemPickup.anchor;
            state.enabled = config3.itemPickup.enabled;
            state.relativeX = config3.itemPickup.relativeX;
            state.relativeY = config3.itemPickup.relativeY;
            state.scale = config3.itemPickup.scale;
        }

        @Override
        public void countRender() {
            syncState();
            super.countRender();
        }

        @Override
        public BackgroundConfig getStats() {
            return state;
        }

        @Override
        public AnchoredPosition getConfig() {
            return config3.itemPickup;
        }
    }

    /**
     * One HUD row: an icon followed by name and count labels. A real pickup uses instance; a
     * preview row uses previewItem and a one-item stack for its icon.
     */
    public static class PickupWidget {

        protected final ThicknessFlowLayout rowWidget = new ThicknessFlowLayout(new ColoredSprite(0, 0, 0, 0), 0, FlowLayout.FlowDirection.RIGHT);

        protected final MultiLineText titleLabel = new MultiLineText("");
        protected final ChromaText countLabel = new ChromaText("x64");
        protected final ChromaText nameLabel = new ChromaText("Dirt");

        protected final ItemSlotWidget iconWidget = new ItemSlotWidget(new ColoredSprite(0, 0, 0, 0), 16, 16, true, false);

        @Nullable protected ItemData instance;
        @Nullable protected class_1792 previewItem;
        @Nullable protected class_1799 previewStack;

        protected int count = -1;

        public PickupWidget(ItemData instance, int count) {
            this.instance = instance;
            this.count = count;
            // The instance is cast to class_1799 for the icon, so it must be that type.
            iconWidget.setStack((class_1799) instance);
            setupWidgets();
        }

        public PickupWidget(class_1792 previewItem, int count) {
            this.previewItem = previewItem;
            this.count = count;
            refreshIcon();
            setupWidgets();
        }

        private void setupWidgets() {
            titleLabel.setFlowDirection(FlowLayout.FlowDirection.RIGHT);
            titleLabel.addChild(nameLabel);
            titleLabel.addChild(countLabel);
            titleLabel.setSpacing(Fonts.stringWidth(" "));
            rowWidget.addChild(iconWidget);
            rowWidget.addChild((Widget) titleLabel);
            for (int iii = 0; iii < rowWidget.getChildCount(); iii++) {
                Widget child = rowWidget.getChild(iii);
                child.alignLeft();
                child.alignTop();
                child.setCenterX(false);
                child.setCenterY(true);
            }
            rowWidget.setSpacing(2);
        }

        private boolean isPreview() {
            return instance == null;
        }

        private void refreshIcon() {
            if(previewItem == null) {
                previewStack = null;
            } else {
                previewStack = ItemUtil.createSingleStack(previewItem);
            }
            iconWidget.setStack(previewStack);
        }

        public Widget getRow() {
            return rowWidget;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        protected String getCountText(InventoryModule.InventorySettings config) {
            return "x" + getCount();
        }

        protected ItemData getInstance() {
            return this.instance;
        }

        public String getNameText(InventoryModule.InventorySettings config) {
            if(instance != null) {
                return instance.getDisplayName();
            } else {
                return ItemUtil.getItemNameString(previewItem);
            }
        }

        public boolean isAvailable(InventoryModule.InventorySettings config) {
            // A real row needs a positive count; a preview row needs only a preview item.
            return instance != null ? count > 0 : previewItem != null;
        }

        protected void updateWidget(boolean enabled, InventoryModule.InventorySettings config) {
            rowWidget.setDisabled(!enabled);
            if(!enabled) return;

            if(isPreview()) refreshIcon();

            rowWidget.setOffsetX(0);
            countLabel.setText(getCountText(config));
            nameLabel.setText(getNameText(config));
            nameLabel.setDisabled(!config.itemPickupNameEnabled);
            titleLabel.setOffset(0, 0);
            // The title is hidden only when both its labels are; shadow is used only when no
            // background is drawn.
            titleLabel.setDisabled(nameLabel.isDisabled() && countLabel.isDisabled());
            titleLabel.setShadow(!config.itemPickupBackground);
            // Name colour comes from the real item's rarity, else the preview stack's, else white.
            if(instance != null)
                nameLabel.setColorValue(instance.getRarityColor());
            else if(previewStack != null)
                nameLabel.setColorValue(((ItemData) previewStack).getRarityColor());
            else
                nameLabel.setColor(255, 255, 255);

            rowWidget.alignLeft();
            rowWidget.alignTop();
            // Rows centre vertically only when the list flows sideways.
            rowWidget.setCenterY(!config.itemPickupDirection.isVertical());

            // RIGHT anchors the row on the right and lays it out leftward; other values keep the
            // left alignment set above.
            switch (config.itemPickupAlignment) {
                case LEFT -> rowWidget.setFlowDirection(FlowLayout.FlowDirection.RIGHT);
                case RIGHT -> { rowWidget.alignRight(); rowWidget.setFlowDirection(FlowLayout.FlowDirection.LEFT); }
            }

            // Vertical lists indent each row by 4.
            if (config.itemPickupDirection.isVertical()) {
                rowWidget.setOffsetX(4f);
            }
        }
    }
}
