/*
 * Keeps a running history of picked-up items and shows it as a HUD column of rows, each with an
 * icon, a name and a count. Accepted pickups are appended to recentItems. rebuildDisplay copies
 * either recentItems or the three defaultItems into displayItems, and rebuildEntries merges
 * adjacent matching items into HistoryEntry rows under rootWidget. Each tick, updateRecent uses
 * lastAddTime and lastRemoveTime to drop the oldest group once its fade-out has run, and
 * HistoryRenderer turns the same timestamps into scale and opacity every frame. rootWidget is only
 * created in onClose, and rebuildEntries calls rootWidget.clearChildren, so onClose has to run
 * before any rebuild.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import net.selvotro.feather.InventoryHudModule.InventoryHudSettings;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;

@HudModule(
        hudElements = {@ModuleInfo3(moduleClass = ItemHistoryHud.HistoryRenderer.class)},
        disableMode = HudModule.DisableMode.ONLY_HUD_ELEMENT
)
public class ItemHistoryHud extends HudModule2<InventoryHudSettings> implements InventoryFeature {
    // Three sample stacks shown instead of real history while useDefaultItems is set (layout
    // mode), or while client.field_1724 is null.
    protected static List<ItemData> defaultItems = Arrays.asList(
            (ItemData) new class_1799(class_1802.field_8371),
            (ItemData) new class_1799(class_1802.field_8428),
            (ItemData) new class_1799(class_1802.field_8600)
    );
    private final CoreModule inventoryState;
    private static final float DEFAULT_SCALE = 1;
    InventoryHudSettings settings;
    protected final class_310 client;
    protected final TaskScheduler config;
    protected boolean active = true;
    LayoutContainer rootWidget;
    DelegatingWidget rootLayout;

    // Pickups in arrival order, oldest first: the pickup handler appends at the end and trimRecent
    // removes from the front by replacing the list.
    protected List<ItemData> recentItems = new ArrayList<>();
    // Millisecond time of the last accepted pickup. It drives the newest row's fade-in and decides
    // when the add window expires.
    protected long lastAddTime;
    // Restarted on every tick while the add window is open and after each trim, so the fade-out
    // countdown only starts once the add timeout has passed.
    protected long lastRemoveTime;
    // One row per merged run of displayItems, in the same order as rootWidget's children, so index
    // 0 is the oldest row and the last index is the newest.
    protected final List<HistoryEntry> entries = new ArrayList<>();
    private final List<ItemData> displayItems = new ArrayList<>();
    // When false, the next end-of-tick pass rebuilds the display and sets it back to true.
    boolean needsRebuild = false;
    // True while the HUD is shown in layout mode, so the samples are displayed instead of the
    // history.
    boolean useDefaultItems = false;
    // Set when the renderer leaves layout mode while samples were in use; the next tick then
    // switches back to real history.
    boolean wasInactive = false;

    // Compares the two collections as sets, so order and repeats are ignored: [a, a, b] equals [b,
    // a].
    private static <T> boolean sameElements(Collection<T> a, Collection<T> b) {
        return new HashSet<>(a).equals(new HashSet<>(b));
    }

    @Inject
    ItemHistoryHud(class_310 client, CoreModule inventoryState, TaskScheduler config) {
        this.client = client;
        this.inventoryState = inventoryState;
        this.config = config;
    }

    @Override
    public boolean isEnabled() {
        return getSettings().itemPickupHud.enabled;
    }

    @Override
    public void setRarityBorderEnabled(boolean enabled) {
        getSettings().itemPickupHud.enabled = enabled;
    }

    // All three timing settings are in seconds: the progress and expiry methods divide elapsed
    // milliseconds by 1000 or multiply the setting by 1000.
    public float getAddDelay() {
        return (float) getSettings().itemPickupFadeIn;
    }

    public float getAddTimeout() {
        return (float) getSettings().itemPickupRemovalDelay;
    }

    public float getRemoveTimeout() {
        return (float) getSettings().itemPickupFadeOut;
    }

    public int getMaxEntries() {
        return getSettings().itemPickupMaxEntries;
    }

    // Returns the fraction of the fade-in that has passed since the last pickup, capped at 1. For
    // example, with a fade-in of 0.5 s and 250 ms elapsed it returns 0.5. Zero elapsed gives 0,
    // and a zero fade-in setting divides to infinity, which returns 1.
    public float getAddProgress(long currentTime) {
        long dt = (currentTime - this.lastAddTime);
        if (dt == 0) {
            return 0;
        }
        float suggested = (float) ((double) dt / 1000 / getAddDelay());
        if (suggested >= 1) {
            return 1;
        }
        return suggested;
    }

    // Returns the remaining opacity, going from 1 down to 0 over the fade-out time. For example,
    // with a 0.5 s fade-out and 100 ms elapsed it returns 1 - 0.2 = 0.8. Zero or negative elapsed
    // time gives 1, and anything past the timeout gives 0.
    public float getRemoveProgress(long currentTime) {
        long dt = (currentTime - this.lastRemoveTime);

        if (dt == 0) {
            return 1;
        }

        float suggested = (float) ((double) dt / 1000 / getRemoveTimeout());

        if (suggested <= 0) {
            return 1;
        } else if (suggested > 1) {
            return 0;
        }

        return (1 - suggested);
    }

    // True once more than the removal delay has passed since the last pickup. For example, with a
    // delay of 3 it becomes true after 3000 ms. Exactly zero elapsed counts as not expired.
    public boolean isAddExpired(long currentTime) {
        double dt = ((double) currentTime - this.lastAddTime);

        if (dt == 0) {
            return false;
        }

        return dt > (getAddTimeout() * 1000);
    }

    // The extra 100 ms past the fade-out length makes sure getRemoveProgress has already reached
    // 0, so the oldest row is fully transparent when trimRecent removes it.
    public boolean isRemoveExpired(long currentTime) {
        double dt = ((double) currentTime - this.lastRemoveTime);

        if (dt == 0) {
            return false;
        }

        return dt > ((getRemoveTimeout() * 1000) + 100);
    }

    // This one matching rule both merges adjacent rows in rebuildEntries and bounds the group that
    // trimRecent drops.
    private boolean sameItem(ItemData a, ItemData b) {
        return a.interfaceMatches(b);
    }

    // While the add window is open, this only keeps lastRemoveTime current. After it closes, one
    // group is trimmed each time the fade-out plus 100 ms passes. For example, with a 0.5 s
    // fade-out a group goes roughly every 600 ms until the list is empty.
    public void updateRecent() {
        long currentTime = DesktopHelper.getTimeMillis();

        if (isAddExpired(currentTime)) {
            if (!isRemoveExpired(currentTime)) {
                return;
            }
            this.lastRemoveTime = currentTime;
            trimRecent();
        } else {
            this.lastRemoveTime = currentTime;
        }
    }

    // drops the leading run of matching items
    private void trimRecent() {
        ItemData last = null;
        int i = 0;

        // The loop stops at the first item that does not match the first one, leaving i there. [A,
        // A, B, A] gives i = 2 and leaves [B, A]. If every item matches, i reaches size and the
        // list becomes empty; an empty list leaves i at 0.
        for (i = 0; i < this.recentItems.size(); i++) {
            if (i == 0) {
                last = this.recentItems.get(i);
            } else if (!sameItem(last, this.recentItems.get(i))) {
                break;
            }
        }

        // The sublist is copied into a new ArrayList, so recentItems no longer depends on the list
        // it was cut from.
        this.recentItems = new ArrayList<>(this.recentItems.subList(i, this.recentItems.size()));

        rebuildDisplay(this.useDefaultItems);
    }

    @Override
    public void init() {
        // A pickup counts only if InventorySlots finds an inventory index for it and the stack is
        // not empty. The history stores the result of getInterfaceCopy rather than the event's
        // object.
        PickupListener.EVENT.register((item) -> {
            if (item instanceof ItemData) {
                if (InventorySlots.findInventoryIndex((ItemData) item) > -1
                        && !((ItemData) item).interfaceIsEmpty()
                ) {
                    // A new pickup restarts the fade-in and pushes back expiry for the whole list.
                    // As a result, nothing is trimmed by time while pickups keep arriving within
                    // the removal delay.
                    this.lastAddTime = DesktopHelper.getTimeMillis();
                    this.recentItems.add(((ItemData) item).getInterfaceCopy());
                    rebuildDisplay(this.useDefaultItems);

                    // entries now include this pickup. At most one leading group is dropped per
                    // pickup, and trimRecent rebuilds again.
                    if (entries.size() > getMaxEntries()) {
                        trimRecent();
                    }
                }
            }
        });

        // Runs only in the non-START phase of each tick.
        TickEvents.TICK_LISTENERS.register((phase) -> {
            if (phase == TickEvents.Phase.START) return;
            if (this.wasInactive) {
                this.useDefaultItems = false;
            }

            tick();

            // In normal play (no samples, field_1724 set), this forces a rebuild on every tick.
            // Otherwise a rebuild only follows when the join event, onClose or leaving layout mode
            // clears needsRebuild.
            if (!this.useDefaultItems && this.client.field_1724 != null) {
                this.needsRebuild = false;
            }

            if (!needsRebuild) {
                this.needsRebuild = true;
                rebuildDisplay(this.useDefaultItems);
            }

        });

        PlayerHandlerListener.joinEvent.register((networkPlayer, eventType) -> {
            if (networkPlayer != client.field_1724) return;
            this.needsRebuild = false;
        });
    }

    // Re-applies the settings to the existing rows and to the column direction without rebuilding
    // them. This is skipped until rendering is initialised.
    @Override
    public void onReload() {
        super.onReload();
        if (!isRenderInitialized()) {
            return;
        }
        updateEntries();
        updateAlignment();
    }

    // Falls back to the sample items whenever field_1724 is null, even when useDefault is false.
    void rebuildDisplay(boolean useDefault) {
        this.displayItems.clear();
        if (useDefault || this.client.field_1724 == null) {
            this.displayItems.addAll(defaultItems);
        } else {
            this.displayItems.addAll(this.recentItems);
        }
        rebuildEntries();
    }

    private void tick() {
        updateRecent();
    }

    // An inner class that reads and writes the outer module's flags and rows directly. getWidget
    // returns null until onClose has built rootLayout.
    public class HistoryRenderer extends AbstractHudElement2 {
        HudStyleSettings renderSettings = new HudStyleSettings();

        @Override
        public ResizableWidget getWidget() {
            return rootLayout;
        }

        @Override
        public void renderLayer(LayoutMode layerRenderType) {
            applyLayout(layerRenderType == LayoutMode.MOD_LAYOUT);
        }

        /**
         * In layout mode it shows the samples at full scale and sets needsRebuild so the tick
         * stops rebuilding. Otherwise the HUD is scaled to 0 unless some row matches. The newest
         * row then fades in by the add progress, and once the add window has expired the oldest
         * row fades out by the remove progress.
         */
        private void applyLayout(boolean renderForLayout) {
            if (renderForLayout) {
                setScale(DEFAULT_SCALE);
                wasInactive = false;
                if (!useDefaultItems) {
                    rebuildDisplay(true);
                    useDefaultItems = true;
                }
                needsRebuild = true;
            } else {
                // Leaving layout mode while samples are shown: wasInactive makes the next tick
                // drop the samples, and clearing needsRebuild makes it rebuild from history.
                if (useDefaultItems) {
                    needsRebuild = false;
                    wasInactive = true;
                }

                setScale(0);

                if (entries.stream().anyMatch((entry) -> entry.isMatching(settings))) {
                    setScale(DEFAULT_SCALE);

                    long currentTime = DesktopHelper.getTimeMillis();

                    // This is safe because anyMatch succeeded, so entries is not empty.
                    UiElement last = entries.get(entries.size() - 1).getWidget();
                    UiElement first = entries.get(0).getWidget();

                    float removeProgress = getRemoveProgress(currentTime);

                    last.setOpacity(getAddProgress(currentTime));

                    if (isAddExpired(currentTime)) {
                        first.setOpacity(removeProgress);
                    }

                    // With a single row, the fade moves from opacity to scale. For example, 0.25 s
                    // into a 0.5 s fade-out the opacity is set to 0.5, the scale then becomes 0.5,
                    // and the opacity is reset to 1, so the whole HUD shrinks instead.
                    if (entries.size() == 1) {
                        setScale(last.getOpacity());
                        last.setOpacity(1F);
                    }
                }
            }

        }

        /**
         * Copies the itemPickup settings into renderSettings. onTick runs this before
         * super.onTick, so each tick uses the current settings.
         */
        protected void copySettings() {
            // Skipped until onClose has built rootWidget.
            if (rootWidget == null) return;

            renderSettings.background = settings.itemPickupBackground;
            renderSettings.backgroundColor = settings.itemPickupBackgroundColor;
            renderSettings.border = settings.itemPickupBorder;
            renderSettings.borderThickness = settings.itemPickupBorderThickness;
            renderSettings.borderColor = settings.itemPickupBorderColor;

            renderSettings.anchor = settings.itemPickupHud.anchor;
            renderSettings.enabled = settings.itemPickupHud.enabled;
            renderSettings.relativeX = settings.itemPickupHud.relativeX;
            renderSettings.relativeY = settings.itemPickupHud.relativeY;
            renderSettings.scale = settings.itemPickupHud.scale;

        }

        @Override
        public void onTick() {
            copySettings();
            super.onTick();
        }

        @Override
        public HudStyleSettings getRenderer() {
            return this.renderSettings;
        }

        /**
         * Returns the live settings object itself, so changes made through the layout are written
         * straight into the settings.
         */
        @Override
        public HudLayout getLayout() {
            return settings.itemPickupHud;
        }
    }

    // One HUD row: the item icon followed by a label holding the name and then the count, laid out
    // horizontally.
    public static class HistoryEntry {
        protected final LayoutContainer rowWidget;
        protected final WrappedTextPanel labelWidget;
        protected final ColoredText countText;
        protected final ColoredText nameText;
        protected final ItemWidget slotWidget;

        /**
         * The constructor overwrites this. isMatching needs a count above 0, so a row whose summed
         * amount is 0 or less is hidden.
         */
        protected int count = -1;
        protected ItemData itemInterface;

        public HistoryEntry(ItemData itemInterface, int count) {
            rowWidget = new LayoutContainer(new ParentWidget(0, 0, 0, 0), 0, LinearLayout.Direction.RIGHT);
            labelWidget = new WrappedTextPanel("");
            countText = new ColoredText(("x64"));
            nameText = new ColoredText(("Dirt"));
            slotWidget = new ItemWidget(new ParentWidget(0, 0, 0, 0), 16, 16, true, false);

            this.itemInterface = itemInterface;
            slotWidget.setItem((class_1799) itemInterface);

            this.count = count;
            labelWidget.setDirection(LinearLayout.Direction.RIGHT);
            labelWidget.addChild(nameText);
            labelWidget.addChild(countText);
            // The gap between the name and the count is the rendered width of one space.
            labelWidget.setSpacing(TextRenderHelper.getTextWidth(" "));
            rowWidget.addChild(slotWidget);
            rowWidget.addChild(labelWidget);

            // Every row child is anchored top-left and centred vertically, so an icon and text of
            // different heights share a middle line.
            for (int i = 0; i < rowWidget.getChildCount(); i++) {
                UiElement child = rowWidget.getChild(i);
                child.setAnchorLeft();
                child.setAnchorTop();
                child.setHorizontallyCentered(false);
                child.setVerticallyCentered(true);
            }

            rowWidget.setSpacing(2);
        }

        public UiElement getWidget() {
            return rowWidget;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        protected String getCountText(InventoryHudSettings settings) {
            return "x" + getCount();
        }

        protected ItemData getItemInterface() {
            return itemInterface;
        }

        public String getItemName(InventoryHudSettings settings) {
            return getItemInterface().getDisplayName();
        }

        public boolean isMatching(InventoryHudSettings settings) {
            return itemInterface != null && count > 0;
        }

        /**
         * Hidden rows return early and keep their previous styling. Visible rows have their text,
         * colour, shadow and alignment set from the settings.
         */
        protected void updateWidgets(boolean matching, InventoryHudSettings settings) {
            rowWidget.setHidden(!matching);
            if (!matching) {
                return;
            }

            rowWidget.setMarginLeft(0);

            countText.appendText(getCountText(settings));
            nameText.appendText(getItemName(settings));
            nameText.setHidden(!settings.itemPickupNameEnabled);

            labelWidget.setMargins(0, 0);

            // The label is hidden only when both the name and the count are hidden.
            labelWidget.setHidden(nameText.isHidden() && countText.isHidden());

            // A text shadow is drawn only when the row has no background.
            labelWidget.setShadow(!settings.itemPickupBackground);

            nameText.setColorValue(itemInterface.getRarityColor());

            rowWidget.setAnchorLeft();
            rowWidget.setAnchorTop();

            // Rows are centred vertically only when the list runs horizontally.
            rowWidget.setVerticallyCentered(!settings.itemPickupDirection.isVertical());

            // RIGHT anchors the row to the right and lays its children out leftward. Any other
            // alignment keeps the rightward direction set above.
            switch (settings.itemPickupAlignment) {
                case LEFT:
                    rowWidget.setDirection(LinearLayout.Direction.RIGHT);
                    break;
                case RIGHT:
                    rowWidget.setAnchorRight();
                    rowWidget.setDirection(LinearLayout.Direction.LEFT);
                    break;
            }

            // A vertical list gets a 4-pixel left inset on each row.
            if (settings.itemPickupDirection.isVertical()) {
                rowWidget.setMarginLeft(4);
            }
        }

    }

    // Creates the column container and its wrapper, rebuilds the rows into it, then clears
    // needsRebuild so the next tick rebuilds once more.
    @Override
    public void onClose() {
        this.rootWidget = new LayoutContainer(new HudPanelBackground(), 0, LinearLayout.Direction.DOWN);
        this.rootLayout = new DelegatingWidget(this.rootWidget);
        this.rootWidget.setAnchorLeft();
        this.rootWidget.setAnchorTop();
        this.rootWidget.setSpacing(2);
        this.rootWidget.setEndPadding(4);
        this.rootWidget.setStartPadding(4);
        this.rootWidget.setSpacing(8);
        rebuildEntries();
        this.needsRebuild = false;
    }

    // Maps the direction setting onto the column's layout direction. Values other than these four
    // leave it unchanged.
    protected void updateAlignment() {
        switch (settings.itemPickupDirection) {
            case DOWN:
                this.rootWidget.setDirection(LinearLayout.Direction.DOWN);
                break;
            case UP:
                this.rootWidget.setDirection(LinearLayout.Direction.UP);
                break;
            case RIGHT:
                this.rootWidget.setDirection(LinearLayout.Direction.RIGHT);
                break;
            case LEFT:
                this.rootWidget.setDirection(LinearLayout.Direction.LEFT);
                break;
        }
    }

    public void updateEntries() {
        for (HistoryEntry wrapper : entries) {
            wrapper.updateWidgets(wrapper.isMatching(settings), settings);
        }
    }

    // consecutive matching items are merged into one entry
    public void rebuildEntries() {
        // Both the widget children and the entries are cleared together, so they stay
        // index-aligned.
        this.rootWidget.clearChildren();
        this.entries.clear();
        ItemData lastMatch = null;
        HistoryEntry lastEntry = null;

        // Only adjacent items merge, and their amounts add up. For example, [A(3), A(2), B(1),
        // A(4)] gives the rows A x5, B x1, A x4.
        for (ItemData item : this.displayItems) {
            if (lastMatch == null || !sameItem(lastMatch, item)) {
                lastMatch = item;
                lastEntry = new HistoryEntry(item, item.interfaceGetAmount());
                this.entries.add(lastEntry);
                this.rootWidget.addChild(lastEntry.getWidget());
            } else {
                lastEntry.setCount(lastEntry.getCount() + item.interfaceGetAmount());
            }
        }

        updateEntries();
        this.needsRebuild = true;
    }

    @Override
    public void activate() {
        this.active = true;
    }

    @Override
    public void deactivate() {
        this.active = false;
    }

    // Rendering requires both the activation flag and the pickup-HUD setting.
    @Override
    public boolean isRendering() {
        return this.active && this.isEnabled();
    }

    @Override
    public boolean isActivated() {
        return this.active;
    }

    @Override
    public void setSettings(@NotNull InventoryHudSettings settings) {
        this.settings = settings;
    }

    @Override
    @NotNull
    public InventoryHudSettings getSettings() {
        return this.settings;
    }
}
