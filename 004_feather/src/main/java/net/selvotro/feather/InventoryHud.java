/*
 * Shows the 27 non-hotbar slots of the player's inventory menu as a grid of item widgets inside
 * one resizable HUD panel. onInit creates the panel and builds the grid. update2 registers three
 * listeners that share the dirty flag: a player join rebuilds the slots, an update to the player's
 * own inventory menu marks them dirty, and each end-phase client tick refreshes every widget's
 * stack when the flag is set and the feature is loaded. layoutSlots sizes and positions the cells
 * for the horizontal or vertical mode, and updateSlotStyles applies the colour and border settings
 * to each cell background.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1657;
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;

@HudRegistration(component = @Component(InventoryHud.LayoutPanel.class), kind = HudRegistration.Kind.ONLY_HUD_ELEMENT)
public class InventoryHud extends HudContainer<InventoryHudModule.FeatureSettings> implements Feature {

    protected static final int OUTER_MARGIN = 4;
    /**
     * Offset of the grid origin inside the panel, and of each item widget inside its 12x12 cell (2
     * + 8 + 2 = 12).
     */
    protected static final int INNER_MARGIN = 2;

    /**
     * Lifecycle flag set by onStart2 and cleared by onStop; it is separate from the settings'
     * hud.enabled, and isLoaded needs both.
     */
    protected boolean enabled = true;

    /**
     * Created in onInit; rebuildSlots, layoutSlots and updateSlotStyles dereference it, so onInit
     * must run before them.
     */
    protected ResizablePanel layout2;
    private final class_310 client;

    /**
     * Holds the item widgets in the same order as the panel's cells, so index 0 is menu slot 9.
     */
    private final List<ItemSlotWidget> slots = new ArrayList<>();

    /**
     * Set by the listeners, by rebuildSlots and by onTick; only the end-phase tick handler clears
     * it.
     */
    protected boolean dirty = false;

    @Inject
    InventoryHud(class_310 client) {
        this.client = client;
    }

    @Override
    public boolean isEnabled() {
        return getContext().hud.enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        getContext().hud.enabled = enabled;
    }

    @Override
    public void update2() {

        this.rebuildSlots();

        // A join gives the player a new menu, so the widgets are rebuilt to point at its slots,
        // then marked for a refresh.
        PlayerJoinListener.THIRD_HOOK.register((PlayerJoinListener) (handler, minecraft) -> {
            this.rebuildSlots();
            dirty = true;
        });

        // Mark the slots dirty when the player's own inventory menu is updated
        ContainerUpdateListener.LISTENERS.register((ContainerUpdateListener) container -> {
            if (client.field_1724 == null) {
                return;
            }

            // Identity comparison: only the player's own inventory menu counts, and other open
            // containers are ignored.
            if (container != client.field_1724.field_7498) {
                return;
            }

            dirty = true;
        });

        TickEvents.clientTicks.register((TickEvents.Listener) tickPhase -> {
            // Acts only at the end of a tick, so a refresh sees the changes made during that tick.
            if (tickPhase == TickEvents.Phase.START) {
                return;
            }

            if (!this.isLoaded()) {
                return;
            }

            if (!dirty) {
                return;
            }
            // Cleared before refreshing, so a listener that fires during the refresh sets it again
            // for the next tick.
            dirty = false;

            this.refreshSlots();
        });
    }

    protected void layoutSlots() {
        boolean vertical = this.context.layoutMode == InventoryHudModule.FeatureSettings.LayoutMode.VERTICAL;
        // Box of 13x4 units of 8 plus 8: 112 wide by 40 tall in horizontal mode; vertical mode
        // swaps this to 40x112.
        int width = 13 * 8;
        int height = 4 * 8;
        width += 8;
        height += 8;
        layout2.setWidth(vertical ? height : width);
        layout2.setHeight(vertical ? width : height);

        for (int i = 0; i < layout2.getChildCount(); i++) {
            UiElement element = layout2.getChild(i);

            int x = i % 9;
            // Column is i % 9. The row is i / 9 in horizontal mode and is reversed to 2 - i / 9 in
            // vertical mode. Example: i = 20 gives column 2, row 2, so the cell sits at (26, 26);
            // in vertical mode the row is 0, and after the swap below the cell sits at (2, 26).
            int y = (vertical ? 2 : 0) + (vertical ? -1 : 1) * (i / 9);
            int realX = INNER_MARGIN + (x * 12);
            int realY = INNER_MARGIN + (y * 12);

            // Vertical mode swaps the axes, so the nine columns run downward and the three rows
            // become columns.
            if (vertical) {
                element.setMarginX(realY);
                element.setMarginY(realX);
                continue;
            }

            element.setMarginX(realX);
            element.setMarginY(realY);
        }

        // Restyled after every layout, so the cell backgrounds match the current settings.
        updateSlotStyles();
    }

    protected void rebuildSlots() {
        // May be null before a world is joined. Widgets then get a null slot, and both their
        // refresh and their rendering do nothing.
        class_1657 player = this.client.field_1724;

        this.layout2.removeAllChildren();
        this.slots.clear();

        // Slots 9 to 35 of the player's inventory menu
        for (int i = 9; i < 36; i++) {
            ItemSlotWidget slot = new ItemSlotWidget(
                            player == null ? null : player.field_7498.method_7611(i),
                            new BorderedSprite(0, 0, 0, 0), 8, 8);

            this.slots.add(slot);

            // Each cell is a 12x12 element with its own background sprite, and it holds an 8x8
            // item widget inset by INNER_MARGIN.
            UiElement element = new UiElement(new CosmeticSlotWidget(), 12, 12);
            element.addChild(slot);

            slot.setMarginX(INNER_MARGIN);
            slot.setMarginY(INNER_MARGIN);

            layout2.addChild(element);
        }

        this.layoutSlots();

        // Marks the new widgets so the next end-phase tick loads their stacks.
        dirty = true;
    }

    public void refreshSlots() {
        for (ItemSlotWidget slot : this.slots) {
            slot.refreshItem();
        }
    }

    protected void updateSlotStyles() {
        // The existing background sprite is reused when the cell has one. If showItemContent was
        // off, the content was removed, so a fresh sprite is made and styled.
        for (int i = 0; i < layout2.getChildCount(); i++) {
            UiElement element = layout2.getChild(i);
            BorderedSprite sprite;

            if (element.hasContent()) {
                sprite = element.getContent();
            } else {
                sprite = new CosmeticSlotWidget();
            }

            sprite.setColor(this.context.slotColor);

            if (this.context.slotBorder) {
                sprite.setBorder(true, this.context.slotBorderColor.getRGB(), (float) this.context.slotBorderWidth);
            } else {
                sprite.setHasBorder(false);
            }

            if (this.context.showItemContent) {
                element.setContent(sprite);
            } else {
                element.setContent(null);
            }
        }
    }

    @Override
    public void onInit() {
        // The panel starts at zero size; layoutSlots, run by rebuildSlots below, gives it its real
        // width and height.
        this.layout2 = new ResizablePanel(new CosmeticSlotWidget(), 0, 0);
        this.layout2.setInsets(0, 0, 516, 516);

        this.rebuildSlots();
    }

    /**
     * HUD element backed by layout2; each tick it copies the outer settings into
     * backgroundSettings, which getStats returns.
     */
    public class LayoutPanel extends ConfigurableElement {

        @Override
        public int getRefreshRate() {
            return 20;
        }

        BackgroundSettings backgroundSettings = new BackgroundSettings();

        @Override
        public ResizablePanel getComponent() {
            return layout2;
        }

        @Override
        public void render(OverlayType displayMode) {
            this.applyModLayout(displayMode == OverlayType.MOD_LAYOUT);
        }

        private void applyModLayout(boolean layout) {
            this.setScale(1f);
        }

        protected void copySettings() {
            // Returns early when onInit has not yet created the panel.
            if (layout2 == null) {
                return;
            }

            this.backgroundSettings.background = context.background;
            this.backgroundSettings.backgroundColor = context.backgroundColor;
            this.backgroundSettings.border = context.border;
            this.backgroundSettings.borderThickness = context.borderThickness;
            this.backgroundSettings.borderColor = context.borderColor;

            this.backgroundSettings.alignment = context.hud.alignment;
            this.backgroundSettings.enabled = context.hud.enabled;
            this.backgroundSettings.locked = context.hud.locked;
            this.backgroundSettings.showBorder = context.hud.showBorder;
            this.backgroundSettings.scale = context.hud.scale;
        }

        @Override
        public void onTick() {
            // Settings are copied before the superclass tick, so that tick works with current
            // values.
            copySettings();
            super.onTick();
        }

        @Override
        public BackgroundSettings getStats() {
            return backgroundSettings;
        }

        @Override
        public AnchoredPosition getLayoutContext() {
            return context.hud;
        }
    }

    @Override
    public void onStart2() {
        super.onStart2();
        enabled = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        enabled = false;
    }

    @Override
    public boolean isLoaded() {
        // True only when the lifecycle flag, the HUD's enabled flag and the settings' own enabled
        // flag are all set.
        return this.enabled && this.isEnabled() && context.enabled;
    }

    @Override
    public boolean isActive() {
        return this.enabled;
    }

    @Override
    public void setSettings(@NotNull InventoryHudModule.FeatureSettings s) {
        super.setSettings(s);
        // When the widget is visible, it is restyled at once, since colours and borders may have
        // changed.
        this.context = s;

        if (this.isVisible()) {
            this.updateSlotStyles();
        }
    }

    @Override
    public void onTick() {
        super.onTick();

        if (this.isVisible()) {
            // Re-laid out on every visible tick, so a change of layout mode takes effect without a
            // rebuild.
            this.layoutSlots();
        }

        // Set without condition, so whenever the feature is loaded each following end-phase tick
        // reloads all 27 stacks.
        dirty = true;
    }

    @NotNull
    @Override
    public InventoryHudModule.FeatureSettings getContext() {
        return this.context;
    }
}
