/*
 * Shows the most recently picked-up items as a HUD list and animates entries in and out. The
 * pickup listener appends stacks to recentItems and stamps lastItemTime. rebuildEntries copies
 * either that history or the placeholder items into displayItems. rebuildSlots then merges
 * consecutive matching stacks into SlotEntry rows inside layoutContainer. Each end tick runs the
 * timers, which trim the oldest group once the hold and fade times pass. The layout widget sets
 * opacity and scale from those same timestamps. The needsRefresh, showingLayout and
 * exitingLayoutMode flags decide when rows are rebuilt and whether real or placeholder items are
 * shown.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;

/**
 * Shows a number of the most recently picked up items on the HUD
 */
@ModuleDescriptor(layout = @LayoutBinding(widget = RecentItemsOverlay.LayoutWidget.class),
        mode = ModuleDescriptor.Mode.ONLY_HUD_ELEMENT)
public class RecentItemsOverlay extends HudContainer<FeatureConfig.FeatureSettings> implements Feature {

    // Placeholder items
    protected static List<CustomItem> defaultItems = Arrays.asList(
            new class_1799(class_1802.field_8371),
            new class_1799(class_1802.field_8428),
            new class_1799(class_1802.field_8600)
    );
    private final OverlayService hudLayout;

    private static final float defaultScale = 1f;
    FeatureConfig.FeatureSettings config;
    //Services
    protected final class_310 client;
    protected final TaskScheduler context2;
    /**
     * Set by onStart2 and cleared by onStop; isLoaded requires it.
     */
    protected boolean hudVisible = true;
    //Elements
    SpacedLinearLayout layoutContainer;
    ScaledAtlasEntry widgetRenderer;
    //State
    protected List<CustomItem> recentItems = new ArrayList<>();
    /**
     * Time of the last accepted pickup, taken from GameClock. It drives the slide-in and the hold
     * timer.
     */
    protected long lastItemTime;
    /**
     * Start of the current fade-out. updateTimers keeps moving it to now until the hold has
     * elapsed, so the fade begins only after the hold.
     */
    protected long lastChangeTime;
    /**
     * One row per group of consecutive matching stacks, rebuilt from displayItems by rebuildSlots.
     */
    protected final List<SlotEntry> slotEntries = new ArrayList<>();
    /**
     * The items actually shown: the placeholders in layout mode or when no player exists,
     * otherwise recentItems.
     */
    private final List<CustomItem> displayItems = new ArrayList<>();
    /**
     * While false, the next end tick rebuilds the entries and sets it back to true. The in-game
     * tick clears it every time, so rows are rebuilt each tick while playing and not in layout
     * mode.
     */
    boolean needsRefresh = false;
    boolean showingLayout = false;
    /**
     * Set when layout mode is left, so the next tick drops showingLayout and rebuilds from the
     * real history.
     */
    boolean exitingLayoutMode = false;

    private static <T> boolean sameElements(Collection<T> col1, Collection<T> col2){
        return new HashSet<T>(col1).equals(new HashSet<>(col2));
    }

    @Inject
    RecentItemsOverlay(class_310 client, OverlayService hudLayout, TaskScheduler context2) {
        this.client = client;
        this.hudLayout = hudLayout;
        this.context2 = context2;
    }

    @Override
    public boolean isEnabled() {
        return getContext().hudElement.enabled;
    }
    @Override
    public void setEnabled(boolean enabled) {
        getContext().hudElement.enabled = enabled;
    }

    /**
     * The slide and hold durations are configured in seconds; the timers below convert them to
     * milliseconds.
     */
    public float getSlideInDuration() {
        return (float) getContext().slideInDuration;
    }
    public float getHoldDuration() {
        return (float) getContext().holdDuration;
    }
    public float getSlideOutDuration() {
        return (float) getContext().slideOutDuration;
    }
    public int getMaxEntries() {
        return getContext().maxEntries;
    }

    /*
     *  Animation Helpers
     */
    public float getSlideInProgress(long now) {
        // Slide-in animation
        long delta = now - this.lastItemTime;
        // Returns the fraction of the slide-in elapsed, capped at 1. With a slide-in of 0.25 s,
        // 100 ms after a pickup gives 0.4.
        if (delta == 0) {
            return 0f;
        }
        double deltaSeconds = delta / 1000D;
        float newestElementAlpha = (float) (deltaSeconds / this.getSlideInDuration());
        if (newestElementAlpha >= 1) {
            return 1f;
        }
        return newestElementAlpha;
    }

    /**
     * Returns the remaining opacity of the fading entry. With a slide-out of 0.5 s, 200 ms gives 1
     * - 0.4 = 0.6, and anything past 500 ms gives 0.
     */
    public float getSlideOutProgress(long now) {
        // Slide-out animation
        long delta2 = now - this.lastChangeTime;
        if (delta2 == 0) {
            return 1.0f;
        }
        double deltaSeconds2 = delta2 / 1000D;
        float lastElementAlpha = (float) (deltaSeconds2 / this.getSlideOutDuration());
        if (lastElementAlpha <= 0) {
            return 1f;
        }
        if (lastElementAlpha > 1) {
            return 0f;
        }
        return 1 - lastElementAlpha;
    }

    /**
     * Compares the milliseconds since the last pickup against the hold duration in milliseconds; a
     * zero gap counts as not elapsed.
     */
    public boolean isHoldElapsed(long now) {
        double deltaSeconds = (double) (now - this.lastItemTime);
        if (deltaSeconds == 0) {
            return false;
        }
        return deltaSeconds > (double) (this.getHoldDuration() * 1000f);
    }

    /**
     * Adds 100 ms to the slide-out time, so a group is removed only after its fade has fully
     * reached 0.
     */
    public boolean isFadeElapsed(long now) {
        double deltaSeconds2 = (double) (now - this.lastChangeTime);
        if (deltaSeconds2 == 0) {
            return false;
        }
        return deltaSeconds2 > (double) (this.getSlideOutDuration() * 1000f + 100);
    }

    /*
     *  Logic
     */
    /**
     * Checks whether the two given stacks match
     * @param a first stack
     * @param b second stack
     * @return whether the stacks match
     */
    private boolean itemsMatch(CustomItem a, CustomItem b) {
        return a.interfaceMatches(b);
    }

    /**
     * Processes changes in timers & shifts items in real-time
     */
    public void updateTimers() {
        long now = GameClock.now();
        // For example, with a hold of 3 s and a slide-out of 0.5 s, lastChangeTime follows now
        // until 3000 ms after the pickup. The first group is trimmed once more than 600 ms have
        // passed after that. Each later group goes after a further 600 ms.
        if (isHoldElapsed(now)) {
            //Continually fade out slot 1; slide up when fully transparent
            if (!isFadeElapsed(now)) {
                return;
            }
            // Resetting the fade start before trimming lets the next group begin its own full
            // fade.
            lastChangeTime = now;
            trimHistory();
        } else {
            // While the hold runs, the fade start is pinned to now so getSlideOutProgress stays at
            // 1.
            lastChangeTime = now;
        }
    }

    /**
     * Removes the leading run of stacks that match the first one. For example, [A, A, B, A]
     * becomes [B, A]. An empty history stays empty.
     */
    private void trimHistory() {
        CustomItem lastItem = null;
        int popCount = 0;
        for (int i = 0; i < recentItems.size(); i++) {
            if (i == 0) {
                lastItem = recentItems.get(i);
            } else if (!itemsMatch(lastItem, recentItems.get(i))) {
                break;
            }
            popCount++;
        }
        // Copying the sublist into a new list keeps recentItems independent of the removed prefix.
        recentItems = new ArrayList<>(recentItems.subList(popCount, recentItems.size()));
        rebuildEntries(showingLayout);
    }

    @Override
    public void registerListeners() {
        // Only stacks that findInventoryIndex locates in the inventory and that are not empty are
        // recorded.
        PickupListener.LISTENERS.register((item) -> {
            if (item instanceof CustomItem) {
                CustomItem stack = (CustomItem) item;
                int matchIndex = InventorySlots.findInventoryIndex(stack);
                if(matchIndex > -1 && !stack.interfaceIsEmpty()) {
                    lastItemTime = GameClock.now();
                    recentItems.add(stack.getInterfaceCopy());
                    rebuildEntries(showingLayout);
                    // slotEntries now includes the new item, so history is trimmed as soon as the
                    // groups exceed maxEntries. A single trim removes one group and rebuilds again.
                    if (slotEntries.size() > getMaxEntries()) {
                        trimHistory();
                    }
                }
            }
        });

        // Runs only on the end phase of the client tick.
        TickEvents.clientTicks.register((phase) -> {
            if(phase == TickEvents.TickPhase.START) return;
            // Leaving layout mode takes effect here, one tick after the widget requests it, so the
            // rebuild below already uses the real history.
            if(exitingLayoutMode) showingLayout = false;
            tickTimers();
            // In layout mode, or without a player, needsRefresh is left as is. Those cases rebuild
            // only after something clears it, such as a join, onInit or leaving layout mode.
            if(!showingLayout && client.field_1724 != null) {
                needsRefresh = false;
            }
            if(!needsRefresh) {
                needsRefresh = true;
                rebuildEntries(showingLayout);
            }
        });

        // Only the client's own player triggers a refresh; it forces a rebuild on the next end
        // tick.
        PlayerJoinListener.FIRST_HOOK.register((network, gameInstance) -> {
            if (network != client.field_1724) return;
            //Player joined the world
            needsRefresh = false;
        });
    }

    /**
     * Each tick reapplies the config to every row and to the list direction, but only while the
     * element is visible.
     */
    @Override
    public void onTick() {
        super.onTick();
        if(!isVisible()) return;
        // Apply the current config to the slots

        updateSlots();
        updateLayoutDirection();
    }

    void rebuildEntries(boolean forced) {
        displayItems.clear();

        // The forced flag and a missing player both select the placeholders; recentItems is left
        // untouched either way.
        if (forced || client.field_1724 == null) {
            //Layout mode or no player, using defaults
            displayItems.addAll(defaultItems);
        } else {
            //Player is ingame, using last picked up stacks
            displayItems.addAll(recentItems);
        }
        rebuildSlots();
    }

    private void tickTimers() {
        updateTimers();
    }

    /**
     * Binds the HUD container to the layout system and drives per-frame visibility from the
     * animation timers.
     */
    public class LayoutWidget extends ConfigurableElement {
        BackgroundSettings layoutSettings = new BackgroundSettings();

        @Override
        public ResizablePanel getComponent() {
            return widgetRenderer;
        }

        @Override
        public void render(OverlayType mode) {
            // MOD_LAYOUT shows the placeholder preview; any other mode shows live history.
            applyLayoutMode(mode == OverlayType.MOD_LAYOUT);
        }

        private void applyLayoutMode(boolean forced) {
            // In live mode the element starts at scale 0 and is only shown when at least one row
            // is active, meaning it has an item and a positive amount.
            if(!forced) {
                if(showingLayout) {
                    needsRefresh = false;
                    exitingLayoutMode = true;
                }
                setScale(0f);
                if(!slotEntries.stream().anyMatch(s -> s.isActive(config))) return;
                setScale(1f);

                long now = GameClock.now();
                // The newest row fades in and the oldest row fades out. With several rows these
                // are different elements; with one row they are the same element.
                UiElement lastElement = slotEntries.get(slotEntries.size() - 1).getContainer();
                UiElement firstElement = slotEntries.get(0).getContainer();
                float alpha1 = getSlideOutProgress(now);

                lastElement.setOpacity(getSlideInProgress(now));
                if (isHoldElapsed(now)) {
                    firstElement.setOpacity(alpha1);
                }

                // With a single row, the opacity computed above becomes the scale and opacity is
                // reset to 1. The element then grows in after a pickup and shrinks away after the
                // hold instead of fading.
                if(slotEntries.size() == 1) {
                    setScale(lastElement.getOpacity());
                    lastElement.setOpacity(1f);
                }
            } else {
                setScale(1f);

                exitingLayoutMode = false;
                // The placeholders are built only on entering layout mode, not on every frame.
                if(!showingLayout) {
                    rebuildEntries(true);
                    showingLayout = true;
                }
                // Keeps the tick listener from replacing the preview with real items while in
                // layout mode.
                needsRefresh = true;
            }
        }

        /**
         * Copies the feature config into the widget's BackgroundSettings before each tick. It is
         * skipped until onInit has created the container.
         */
        protected void syncSettings() {
            if (layoutContainer == null) return;
            layoutSettings.background = config.background;
            layoutSettings.backgroundColor = config.backgroundColor;
            layoutSettings.border = config.border;
            layoutSettings.borderThickness = config.borderThickness;
            layoutSettings.borderColor = config.borderColor;
            layoutSettings.positionX = config.hudElement.positionX;
            layoutSettings.enabled = config.hudElement.enabled;
            layoutSettings.positionY = config.hudElement.positionY;
            layoutSettings.scale = config.hudElement.scale;
            layoutSettings.anchor = config.hudElement.anchor;
        }

        @Override
        public void onTick() {
            syncSettings();
            super.onTick();
        }

        @Override
        public BackgroundSettings getStats() {
            return layoutSettings;
        }

        @Override
        public AnchoredPosition getLayoutContext() {
            return config.hudElement;
        }

    }

    /**
     * One HUD row: an item icon followed by a label holding the name and an "x<amount>" count,
     * laid out left to right.
     */
    public static class SlotEntry {
        protected final SpacedLinearLayout container = new SpacedLinearLayout(new Content(0,0,0,0),0, FlowLayout.FlowDirection.RIGHT);
        protected final CompositeText label = new CompositeText("");
        protected final ColoredText amountText = new ColoredText("x64");
        protected final ColoredText nameText = new ColoredText("Dirt");
        protected final ItemIconWidget icon = new ItemIconWidget(new Content(0,0,0,0),16,16, true,false);
        protected CustomItem item;
        protected int amount = -1;

        public SlotEntry(CustomItem stack, int amt) {
            this.item = stack;
            icon.setStack((class_1799) stack);
            this.amount = amt;
            label.setDirection(FlowLayout.FlowDirection.RIGHT);
            label.addChild(nameText);
            label.addChild(amountText);
            label.setSpacing(ItemRenderUtil.getStringWidth(" "));
            container.addChild(icon);
            container.addChild(label);
            // The icon and label are vertically centered within the row and not horizontally
            // centered.
            for (int i = 0; i < container.getChildCount(); i++) {
                var e = container.getChild(i);
                e.unalignRight();
                e.unalignBottom();
                e.setCenterX(false);
                e.setCenterY(true);
            }
            container.setSpacing(2);
        }

        public UiElement getContainer() {
            return container;
        }
        public int getAmount() {
            return this.amount;
        }
        public void setAmount(int amt) {
            this.amount = amt;
        }
        protected String getAmountText(FeatureConfig.FeatureSettings c) {
            return "x" + this.getAmount();
        }
        protected CustomItem getItem() {
            return this.item;
        }
        public String getItemName(FeatureConfig.FeatureSettings c) {
            return this.getItem().getDisplayName();
        }

        /**
         * A row is active only with a non-null item and a positive amount; inactive rows are
         * hidden by refresh.
         */
        public boolean isActive(FeatureConfig.FeatureSettings c) {
            if(item == null || amount <=0) return false;
            return true;
        }

        /**
         * Hidden rows return early, so their texts and layout keep their previous values until
         * they are active again.
         */
        protected void refresh(boolean alpha, FeatureConfig.FeatureSettings c) {
            container.setHidden(!alpha);
            if(!alpha) return;
            container.setMarginX(0);
            amountText.setText(getAmountText(c));
            nameText.setText(getItemName(c));
            nameText.setHidden(!c.showItemName);
            label.setPosition(0f, 0f);
            // The label and its background are hidden only when both texts are hidden.
            label.setHidden(nameText.isHidden() && amountText.isHidden());
            label.setBackgroundHidden(!c.background);
            nameText.setColor(this.item.getRarityColor());
            container.unalignRight();
            container.unalignBottom();
            container.setCenterY(!c.direction.isVertical());

            // RIGHT alignment anchors the row to the right edge and reverses the flow, so the icon
            // ends up on the right. LEFT keeps the icon first.
            switch(c.alignment) {
                case LEFT -> {
                    container.setDirection(FlowLayout.FlowDirection.RIGHT);
                }
                case RIGHT -> {
                    container.alignRight();
                    container.setDirection(FlowLayout.FlowDirection.LEFT);
                }
            }

            // Vertical lists get a 4-pixel side margin, and their rows are not vertically
            // centered.
            if(c.direction.isVertical()) container.setMarginX(4);
        }
    }

    /**
     * Creates the downward list and wraps it for the HUD atlas. displayItems is still empty at
     * this point, so no rows exist yet.
     */
    @Override
    public void onInit() {
        layoutContainer = new SpacedLinearLayout(new ItemContainer(), 0, FlowLayout.FlowDirection.DOWN);
        widgetRenderer = new ScaledAtlasEntry(getElementId(), layoutContainer);
        layoutContainer.unalignRight();
        layoutContainer.unalignBottom();
        layoutContainer.setSpacing(2);
        layoutContainer.setPadding(4);
        layoutContainer.setOffset(4);
        layoutContainer.setSpacing2(8);
        rebuildSlots();
        // Clearing the flag makes the first end tick fill the list.
        needsRefresh = false;
    }

    /**
     * Direction values outside these four leave the previous flow direction in place.
     */
    protected void updateLayoutDirection() {
        switch(config.direction) {
            case DOWN:
                layoutContainer.setDirection(FlowLayout.FlowDirection.DOWN);
                break;
            case UP:
                layoutContainer.setDirection(FlowLayout.FlowDirection.UP);
                break;
            case RIGHT:
                layoutContainer.setDirection(FlowLayout.FlowDirection.RIGHT);
                break;
            case LEFT:
                layoutContainer.setDirection(FlowLayout.FlowDirection.LEFT);
                break;
        }
    }

    public void updateSlots() {
        for (SlotEntry slot : this.slotEntries) {
            slot.refresh(slot.isActive(config), config);
        }
    }

    /**
     * Merges consecutive matching stacks into one row with their amounts summed. Each stack is
     * compared with the first stack of its group. For example, [A×3, A×5, B×1, A×2] gives rows
     * A×8, B×1, A×2.
     */
    public void rebuildSlots() {
        var container = this.layoutContainer;
        container.removeAllChildren();
        this.slotEntries.clear();
        CustomItem lastStack = null;
        SlotEntry lastSlot = null;
        for (CustomItem stack : this.displayItems) {
            if (lastStack != null) {
                if (itemsMatch(lastStack, stack)) {
                    lastSlot.setAmount(lastSlot.getAmount() + stack.interfaceGetAmount());
                    continue;
                }
            }
            lastStack = stack;
            lastSlot = new SlotEntry(stack, stack.interfaceGetAmount());
            this.slotEntries.add(lastSlot);
            container.addChild(lastSlot.getContainer());
        }
        this.updateSlots();

        // Every rebuild marks the list as refreshed, including rebuilds from trimming and pickups.
        needsRefresh = true;
    }

    @Override
    public void onStart2() {
        super.onStart2();
        hudVisible = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        hudVisible = false;
    }

    /**
     * Updates run only while the HUD is started, this element is enabled and the module is
     * enabled.
     */
    @Override
    public boolean isLoaded() {
        return hudVisible && isEnabled() && getContext().moduleEnabled;
    }

    @Override
    public boolean isVisible3() {
        return hudVisible;
    }

    /**
     * Until this is called, getContext returns null, and every method that reads the config will
     * fail.
     */
    @Override
    public void setContext(@NotNull FeatureConfig.FeatureSettings config) {
        this.config = config;
    }

    @Override
    public @NotNull FeatureConfig.FeatureSettings getContext() {
        return this.config;
    }

}
