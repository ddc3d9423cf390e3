/*
 * HUD module that draws 27 slots, indices 9 to 35 of field_7498 on minecraft.field_1724, as a grid
 * of small panels. onClose swaps in a fresh slot container and fills it. init registers listeners
 * that set needsRefresh when the player is ready and when that menu updates. An end-of-tick
 * handler then copies the stacks, but only while the element renders. InventoryHudAdapter exposes
 * the container and the style copy to the HUD system.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

@HudModule(
    hudElements = @ModuleInfo3(moduleClass = InventoryHudElement.InventoryHudAdapter.class),
    disableMode = HudModule.DisableMode.ONLY_HUD_ELEMENT
)
public class InventoryHudElement extends HudModule2<InventoryHudModule.InventoryHudSettings> implements InventoryFeature {

    /**
     * Added twice to each side length in layoutSlots.
     */
    protected static final int PANEL_PADDING = 4;
    /**
     * Offset of the first slot inside the container, and the margin of each item element inside
     * its slot panel.
     */
    protected static final int SLOT_SPACING = 2;
    protected boolean enabled = true;
    protected ResizableWidget slotContainer;
    private final net.minecraft.class_310 minecraft;
    private final List<ItemSlotElement> slots = new ArrayList<>();
    /**
     * Set by the listeners, by rebuilds and by reloads, and cleared at the end of a tick. Several
     * requests within one tick therefore cause a single refresh.
     */
    protected boolean needsRefresh = false;

    @Inject
    InventoryHudElement(final net.minecraft.class_310 minecraft) {
        this.minecraft = minecraft;
    }

    @Override
    public boolean isEnabled() {
        return getSettings().inventoryHud.enabled;
    }

    @Override
    public void setRarityBorderEnabled(final boolean rarityBorderEnabled) {
        getSettings().inventoryHud.enabled = rarityBorderEnabled;
    }

    @Override
    public void init() {
        rebuildSlots();

        PlayerHandlerListener.readyEvent.register((player, connection) -> {
            rebuildSlots();
            needsRefresh = true;
        });

        MenuUpdateListener.updateEvent.register(container -> {
            // Updates for any other menu, or updates arriving while field_1724 is null, are
            // ignored.
            if (minecraft.field_1724 == null || container != minecraft.field_1724.field_7498) {
                return;
            }
            needsRefresh = true;
        });

        TickEvents.TICK_LISTENERS.register(phase -> {
            if (phase == TickEvents.Phase.START) {
                return;
            }
            if (!isRendering()) {
                return;
            }
            if (!needsRefresh) {
                return;
            }
            needsRefresh = false;
            refreshSlots();
        });
    }

    protected void layoutSlots() {
        // Sides are 104 by 32 before padding, so the container is 112 by 40 horizontally and 40 by
        // 112 vertically. Slots form three rows of nine with a 12-unit pitch. Horizontally, slot
        // 10 is in column 1, row 1, at margins 14 and 14. Vertically the axes swap and the rows
        // count down from 2, so the first nine slots use row 2 and the last nine use row 0.
        boolean vertical = config.inventoryHudOrientation == InventoryHudModule.InventoryHudSettings.Orientation.VERTICAL;
        int longSize = 104;
        int shortSize = 32;
        longSize += PANEL_PADDING * 2;
        shortSize += PANEL_PADDING * 2;
        slotContainer.setWidth(vertical ? shortSize : longSize);
        slotContainer.setHeight(vertical ? longSize : shortSize);
        for (int i = 0; i < slotContainer.getChildCount(); i++) {
            final UiElement child = slotContainer.getChild(i);
            final int column = i % 9;
            final int row = (vertical ? 2 : 0) + (vertical ? -1 : 1) * (i / 9);
            final int columnPos = SLOT_SPACING + column * 12;
            final int rowPos = SLOT_SPACING + row * 12;
            if (vertical) {
                child.setMarginLeft(rowPos);
                child.setMarginTop(columnPos);
            } else {
                child.setMarginLeft(columnPos);
                child.setMarginTop(rowPos);
            }
        }
        updateSlotStyles();
    }

    /**
     * Requires slotContainer to be set, so onClose must run before init.
     */
    protected void rebuildSlots() {
        // With field_1724 null, each slot element gets a null slot and draws nothing.
        final net.minecraft.class_1657 player = minecraft.field_1724;
        slotContainer.clearChildren();
        slots.clear();
        // Indices 9 through 35: each slot is wrapped in a 12 by 12 panel that holds an 8 by 8 item
        // element.
        for (int i = 9; i < 9 + 9 * 3; i++) {
            ItemSlotElement element = new ItemSlotElement(player != null
                ? player.field_7498.method_7611(i)
                : null,
                new ParentWidget(0, 0, 0, 0),
                8, 8
            );
            slots.add(element);
            UiElement child = new UiElement(
                new HudPanelBackground(),
                12,
                12
            );
            child.addChild(element);
            element.setMargins(SLOT_SPACING, SLOT_SPACING);
            slotContainer.addChild(child);
        }
        layoutSlots();
        needsRefresh = true;
    }

    public void refreshSlots() {
        for (ItemSlotElement slot : slots) {
            slot.refreshStack();
        }
    }

    protected void updateSlotStyles() {
        for (int i = 0; i < slotContainer.getChildCount(); i++) {
            final UiElement child = slotContainer.getChild(i);
            final ParentWidget box;
            // An existing background is edited in place. Otherwise a new panel is made, and it is
            // attached only if slot backgrounds are enabled.
            if (child.hasBackground()) {
                box = child.getBackground();
            } else {
                box = new HudPanelBackground();
            }
            box.setColor(config.inventoryHudSlotBackgroundColor);
            if (config.inventoryHudSlotBorder) {
                box.configureShadow(
                    true,
                    settings.inventoryHudSlotBorderColor.getRGB(),
                    (float) config.inventoryHudSlotBorderThickness
                );
            } else {
                box.setShadowEnabled(false);
            }
            if (config.inventoryHudSlotBackground) {
                child.setBackground(box);
            } else {
                child.setBackground(null);
            }
        }
    }

    @Override
    public void onClose() {
        slotContainer = new ResizableWidget(new HudPanelBackground(), 0, 0);
        // Sets bounds of 129 * 4 = 516 on each side. rebuildSlots then calls layoutSlots, which
        // resizes the container to the slot grid.
        slotContainer.setBounds(0, 0, 129 * 4, 129 * 4);
        rebuildSlots();
    }

    /**
     * Shares the outer slotContainer, config and settings. It refreshes its style copy on every
     * tick before the base tick logic runs.
     */
    public class InventoryHudAdapter extends AbstractHudElement2 {

        @Override
        public int getUpdateInterval() {
            return 20;
        }

        HudStyleSettings style = new HudStyleSettings();

        @Override
        public ResizableWidget getWidget() {
            return slotContainer;
        }

        @Override
        public void renderLayer(LayoutMode layoutMode) {
            this.applyLayoutMode(layoutMode == LayoutMode.MOD_LAYOUT);
        }

        private void applyLayoutMode(boolean modLayout) {
            setScale(1);
        }

        /**
         * Copies the background, border and layout values into the style object that getRenderer
         * returns.
         */
        protected void copySettings() {
            // Nothing to copy before the slot container has been created.
            if (slotContainer == null) {
                return;
            }

            style.background = config.inventoryHudBackground;
            style.backgroundColor = config.inventoryHudBackgroundColor;
            style.border = config.inventoryHudBorder;
            style.borderThickness = config.inventoryHudBorderThickness;
            style.borderColor = config.inventoryHudBorderColor;
            style.anchor = settings.inventoryHud.anchor;
            style.enabled = settings.inventoryHud.enabled;
            style.relativeX = settings.inventoryHud.relativeX;
            style.relativeY = settings.inventoryHud.relativeY;
            style.scale = settings.inventoryHud.scale;
        }

        @Override
        public void onTick() {
            copySettings();
            super.onTick();
        }

        @Override
        public HudStyleSettings getRenderer() {
            return style;
        }

        @Override
        public HudLayout getLayout() {
            return config.inventoryHud;
        }
    }

    @Override
    public void activate() {
        enabled = true;
    }

    @Override
    public void deactivate() {
        enabled = false;
    }

    @Override
    public boolean isRendering() {
        // Both the activation flag and the configured enabled setting must be on.
        return enabled && isEnabled();
    }

    @Override
    public boolean isActivated() {
        return enabled;
    }

    @Override
    public void setSettings(@NotNull final InventoryHudModule.InventoryHudSettings settings) {
        super.setConfig(settings);


        this.settings = settings;
        // Restyles only while visible; onReload lays out again later.
        if (isRenderInitialized()) {
            updateSlotStyles();
        }
    }

    @Override
    public void onReload() {
        super.onReload();
        // Lays the slots out again only once rendering is initialised, but always requests a stack
        // refresh for the next end of tick.
        if (isRenderInitialized()) {
            layoutSlots();
        }
        needsRefresh = true;
    }

    @Override
    @NotNull
    public InventoryHudModule.InventoryHudSettings getSettings() {
        return config;
    }
}
