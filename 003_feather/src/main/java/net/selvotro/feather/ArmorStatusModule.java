/*
 * Drives a HUD display of the player's four armor slots and two hand slots, each shown as an icon
 * with optional name and durability text. Each ItemEntry owns a small row layout, and the module
 * both adds those rows to layout2 and registers them as keys in a SlotContainer, which can move
 * any row into its own HUD position given by the matching split setting. A client tick listener
 * refreshes the rows: it does a full refresh while visible2 is false, and otherwise refreshes only
 * the hand rows when the held stack changes. Join events, menu updates and leaving layout editing
 * clear visible2 to force the next full refresh. During layout editing every row shows a fixed
 * preview stack instead of the player's items.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.annotation.Nullable;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * One instance is shared through injection. The HudModule annotation makes HudLayoutHandler the
 * module's HUD element, and that handler is later fetched and cast via getPrimaryElement.
 */
@Singleton
@ModuleInfo(
        type = ModuleType.ARMOR_STATUS,
        metadata = @ModuleMetadata(
                nameKey = "feather.modulename.armorstatus",
                iconUrl = "https://assets.cdn.example/game/mods/armorstatus.svg",
                descriptionKey = "feather.moduledescription.armorstatus",
                categories = {ModMetadata2.ModCategory.PVP, ModMetadata2.ModCategory.HUD}
        )
)
@HudModule(
        hudElements = @HudElement(HudLayoutHandler.class),
        disableMode = HudModule.DisableMode.DISABLE_MODULE
)
public class ArmorStatusModule extends HudModule2<ArmorStatusSettings> {
    // Preview stacks for the armor rows. armorEntries reads them in reverse, so armorStacks[3]
    // belongs to slot 0.
    private static final class_1799[] armorStacks = new class_1799[]{
            new class_1799(class_1802.field_8285),
            new class_1799(class_1802.field_8348),
            new class_1799(class_1802.field_8058),
            new class_1799(class_1802.field_8805)};

    // Preview stacks shown by the two hand rows while the layout editor is open.
    private static final class_1799 mainhandPreviewStack = new class_1799(class_1802.field_8802);
    private static final class_1799 offhandPreviewStack = new class_1799(class_1802.field_8255);

    // Read on each isShown call, so a hand row follows its config toggle without being rebuilt.
    interface EnabledCondition {
        boolean enabled();
    }

    // A row for a hand slot. It reads its stack from the player through stackProvider instead of
    // an armor slot index, and it also respects a per-hand toggle.
    public static class HandItemEntry extends ItemEntry {
        private final ItemStackProvider stackProvider;
        private final EnabledCondition enabledCondition;

        public HandItemEntry(final class_1799 stack, final ItemStackProvider stackProvider,
                             final EnabledCondition enabledCondition) {
            // The slot index -1 is never read, because getSlotStack is overridden below.
            super(stack, -1);
            this.stackProvider = stackProvider;
            this.enabledCondition = enabledCondition;
        }

        @Override
        public @Nullable class_1799 getSlotStack() {
            // Returns null when there is no player, and ItemEntry.isShown then hides the row.
            final class_746 player = class_310.method_1551().field_1724;
            if (player == null)
                return null;
            return stackProvider.getStack(player);
        }

        /**
         * Three checks must all pass: the hand's toggle is on, the stack is non-empty, and either
         * currentStack.method_7963() is true or requireDamageableForHands is off. super.isShown
         * runs before currentStack is dereferenced, so a null stack short-circuits to false.
         */
        @Override
        public boolean isShown(final ArmorStatusSettings settings) {
            return enabledCondition.enabled() && super.isShown(settings)
                    && (currentStack.method_7963() || !settings.requireDamageableForHands);
        }
    }

    // One display row: an icon followed by a text panel that holds the name and the damage text.
    // updateEntry picks which stack to show, and applyEntryLayout restyles the row from the
    // settings.
    public static class ItemEntry {
        protected final class_1799 stack;
        private final int slot;
        protected final LayoutContainer layout;
        protected final WrappedTextPanel labelRow;
        protected final ColoredText damageText;
        protected final ColoredText nameText;
        protected final ItemWidget iconWidget;
        /**
         * The stack actually displayed. It is set only by updateEntry and stays null until the
         * first update.
         */
        protected class_1799 currentStack = null;

        /**
         * The placeholder strings are overwritten by applyEntryLayout before the row is shown. The
         * children are added in a fixed order, icon then labels, so that direction changes later
         * can flip their sides.
         */
        public ItemEntry(final class_1799 stack, final int slot) {
            this.layout = new LayoutContainer(new TexturedBox(0, 0, 0, 0), 0,
                    LinearLayout.Direction.RIGHT);
            this.labelRow = new WrappedTextPanel(FormattedText.DEFAULT);
            this.damageText = new ColoredText("100");
            this.nameText = new ColoredText("Dirt");
            this.iconWidget = new ItemWidget(new TexturedBox(0, 0, 0, 0), 16, 16,
                    false, false);

            this.stack = stack;
            this.slot = slot;
            // The icon starts on the preview stack, so the row has content before the first
            // refresh.
            this.iconWidget.setItem(this.stack);

            this.labelRow.addChild(nameText);
            this.labelRow.addChild(damageText);
            this.labelRow.setSpacing(2);

            this.layout.addChild(iconWidget);
            this.layout.addChild(labelRow);
            this.layout.setSpacing(2);
        }

        public UiElement getLayout() {
            return this.layout;
        }

        /**
         * Reads the armor slot given by this row's index each time it is called, with no caching.
         */
        public @Nullable class_1799 getSlotStack() {
            return ItemStackUtil.getCurrentArmorStack(this.slot);
        }

        /**
         * A row shows only when it has a non-null, non-empty current stack. Subclasses add further
         * conditions on top of this.
         */
        public boolean isShown(final ArmorStatusSettings settings) {
            return currentStack != null && !currentStack.method_7960();
        }

        /**
         * The guard checks currentStack even though the stack parameter is formatted. The only
         * caller passes currentStack, so the two are the same. The result is empty when damage
         * display is off.
         */
        protected String formatDamage(final class_1799 stack, final ArmorStatusSettings settings) {
            if (!settings.showItemDamage || !currentStack.method_7963()) {
                return "";
            }
            // Percent mode computes remaining durability over method_7936() times 100. For
            // example, 300 remaining out of 400 gives 75.0, which the shared "#.#" format turns
            // into text before the "%" is added.
            if (settings.damageDisplayType == ArmorStatusSettings.DamageDisplayType.PERCENT) {
                final double percentage = 100D * ((double) ItemStackUtil.getRemainingDurability(stack) / (double) stack.method_7936());
                return decimalFormat.format(percentage) + "%";
            }
            // Value mode shows the remaining durability alone. For example, it shows "300", or
            // "300/400" when showMaxDamage is on.
            String str = ItemStackUtil.getRemainingDurability(stack) + "";
            if (settings.showMaxDamage) {
                str += "/" + stack.method_7936();
            }
            return str;
        }

        /**
         * The show argument means preview mode: true selects the fixed preview stack, and false
         * reads the real slot. Whether the row is visible is decided separately by isShown.
         */
        public void updateEntry(final boolean show, final ArmorStatusSettings settings) {
            if (!show) {
                this.currentStack = this.getSlotStack();
            } else {
                this.currentStack = stack;
            }
            this.applyEntryLayout(this.isShown(settings), settings);
        }

        /**
         * Hidden rows return early, so none of the styling below runs on a null or empty
         * currentStack.
         */
        protected void applyEntryLayout(final boolean show, final ArmorStatusSettings settings) {
            this.layout.setHidden(!show);
            if (!show)
                return;
            this.layout.setMargin(0.0f);
            this.layout.setSpacing(settings.spacing);
            // When method_7963() is false, the icon shows how many matching stacks the player
            // carries. The count is set on the stack returned by method_7972 rather than on
            // currentStack, so currentStack keeps its own count. Without a player, the plain stack
            // is shown with no count.
            if (!currentStack.method_7963() && class_310.method_1551().field_1724 != null) {
                final class_1799 renderedStack = currentStack.method_7972();
                int count = InventoryUtil.countStacks(class_310.method_1551().field_1724, this.currentStack);
                renderedStack.method_7939(count);
                this.iconWidget.setItem(renderedStack);
                this.iconWidget.setShowCount(true);
            } else {
                this.iconWidget.setItem(this.currentStack);
                this.iconWidget.setShowCount(false);
            }
            this.iconWidget.setDrawShadow(settings.showDamageOverlay);
            this.nameText.setText(ItemStackUtil.getDisplayText(currentStack));
            this.nameText.setHidden(!settings.enableItemName);
            this.damageText.setString(formatDamage(currentStack, settings));
            this.damageText.setHidden(!settings.showItemDamage);
            // The whole text panel collapses when both the name and the damage are hidden, so the
            // spacing next to the icon does not leave an empty gap.
            this.labelRow.setHidden(this.nameText.isHidden() && this.damageText.isHidden());
            this.labelRow.setHovered(!settings.position.background);
            this.labelRow.setStyle(settings.textColor);
            // Dynamic colouring overrides the text colour only when that colour is not chroma.
            // Otherwise the style set just above stays in effect.
            if (!settings.textColor.isChroma() && settings.dynamicColor) {
                this.labelRow.setColor(this.damageColor(this.currentStack.method_7919(),
                        this.currentStack.method_7936(), settings));
            }
            // Every anchor and centering flag is reset to top-left first, so flags from a previous
            // alignment cannot carry over when settings change.
            for (final TextSink child : this.labelRow.getChildren()) {
                final UiElement element = child.getSelf();
                element.setAnchorLeft();
                element.setAnchorTop();
                element.setHorizontallyCentered(false);
                element.setVerticallyCentered(false);
            }
            layout.setHorizontallyCentered(false);
            layout.setVerticallyCentered(false);
            layout.setAnchorLeft();
            layout.setAnchorTop();
            // The cross-axis centring depends on the list mode. In a horizontal list, rows of
            // different heights are centred vertically. In a vertical list, top or bottom
            // alignment centres them horizontally.
            if (settings.listMode == ArmorStatusSettings.ListMode.HORIZONTAL)
                layout.setVerticallyCentered(true);
            else if (settings.textAlignment == ArmorStatusSettings.TextAlignment.BOTTOM ||
                    settings.textAlignment == ArmorStatusSettings.TextAlignment.TOP)
                layout.setHorizontallyCentered(true);
            // The direction sets where the text sits relative to the icon. LEFT reverses the
            // icon-then-labels order and, in a vertical list, anchors the row to the right edge so
            // the rows line up at the icon side.
            switch (settings.textAlignment) {
                case LEFT:
                    if (settings.listMode == ArmorStatusSettings.ListMode.VERTICAL)
                        layout.setAnchorRight();
                    layout.setDirection(LinearLayout.Direction.LEFT);
                    for (final TextSink child : this.labelRow.getChildren()) {
                        final UiElement element = child.getSelf();
                        element.setAnchorRight();
                    }
                    break;
                case RIGHT:
                    layout.setDirection(LinearLayout.Direction.RIGHT);
                    for (final TextSink child : this.labelRow.getChildren()) {
                        final UiElement element = child.getSelf();
                        element.setAnchorLeft();
                    }
                    break;
                case BOTTOM:
                    layout.setDirection(LinearLayout.Direction.DOWN);
                    break;
                case TOP:
                    layout.setDirection(LinearLayout.Direction.UP);
                    break;
            }
            // A vertical list gets a 4.0 margin around each row. Horizontal lists keep the 0.0
            // margin set at the start of this method.
            if (settings.listMode == ArmorStatusSettings.ListMode.VERTICAL)
                layout.setMargin(4.0f);
            // Centres the icon and the text panel against each other on the axis across the
            // direction chosen above. With top or bottom placement, the name and damage lines are
            // also centred under or over the icon.
            switch (settings.textAlignment) {
                case LEFT:
                case RIGHT:
                    for (int i = 0; i < layout.getChildCount(); i++) {
                        final UiElement container = layout.getChild(i);
                        container.setHorizontallyCentered(false);
                        container.setVerticallyCentered(true);
                    }
                    break;
                case BOTTOM:
                case TOP:
                    for (int i = 0; i < layout.getChildCount(); i++) {
                        final UiElement container = layout.getChild(i);
                        container.setHorizontallyCentered(true);
                        container.setVerticallyCentered(false);
                    }
                    for (final TextSink child : this.labelRow.getChildren()) {
                        final UiElement element = child.getSelf();
                        element.setHorizontallyCentered(true);
                    }
                    break;
            }
        }

        /**
         * Stacks for which method_7963() is false keep the plain text colour. The damage and
         * maxDamage arguments are ignored in that case.
         */
        protected int damageColor(final int damage, final int maxDamage, final ArmorStatusSettings settings) {
            if (!currentStack.method_7963())
                return settings.textColor.getRgb();
            // The remaining fraction is clamped to the range 0 to 1 before it is turned into a
            // hue. For example, damage 100 of max 400 gives 0.75, which becomes hue 0.25.
            float percentage = (float) (maxDamage - damage) / (float) maxDamage;
            percentage = Math.max(0f, Math.min(1f, percentage));
            // Hue runs from red at no durability left to green at full durability
            return Color.getHSBColor(percentage * 0.33333334f, 1f, 1f).getRGB();
        }
    }

    // Picks which hand stack a HandItemEntry reads from the player.
    interface ItemStackProvider {
        class_1799 getStack(final class_1657 player);
    }

    private final class_310 client;
    // The combined container that holds every row not split out. It is created in onLoad, so it is
    // null before that runs.
    LayoutContainer layout2;
    private SlotContainer layoutHelper = null;
    DelegatingWidget scrollController;
    // While false, the next end-of-tick pass does a full refresh of every row. refreshEntries sets
    // it back to true.
    boolean visible2 = false;
    // True while the HUD layout editor is drawing this module. It is passed as the preview flag to
    // every updateEntry call.
    boolean layoutEditing = false;
    // Compared by reference only, so any new stack object in the main hand triggers a hand
    // refresh, even one equal to the last.
    private class_1799 lastHeldItem = null;

    // The index order here must match armorSplitSettings and applySplitSettings, because index 0
    // is paired with helmetSplit and index 3 with bootsSplit.
    final List<ItemEntry> armorEntries = Arrays.asList(
            new ItemEntry(armorStacks[3], 0),
            new ItemEntry(armorStacks[2], 1),
            new ItemEntry(armorStacks[1], 2),
            new ItemEntry(armorStacks[0], 3)
    );

    // Suppliers read config lazily, because config may be replaced after this field initializer
    // runs.
    private final List<Supplier<HudLayout>> armorSplitSettings = Arrays.asList(
            () -> config.helmetSplit,
            () -> config.chestplateSplit,
            () -> config.leggingsSplit,
            () -> config.bootsSplit
    );

    // Index 0 is the main hand and index 1 the off hand. handSplitSettings and applySplitSettings
    // rely on this order.
    final List<ItemEntry> handEntries = Arrays.asList(
            new HandItemEntry(mainhandPreviewStack, player -> player.method_6047(), () -> config.showEquippedItem),
            new HandItemEntry(offhandPreviewStack, player -> player.method_6079(), () -> config.showOffhandItem)
    );

    private final List<Supplier<HudLayout>> handSplitSettings = Arrays.asList(
            () -> config.mainhandSplit,
            () -> config.offhandSplit
    );

    // Maps each row layout to its split HUD layout. addWidget looks up the widget descriptor here
    // and dereferences the result, so every descriptor that reaches it must have been registered
    // by rebuildEntries.
    final Map<UiElement, Supplier<HudLayout>> splitSettingsByEntry = new HashMap<>();


    @Inject
    ArmorStatusModule(class_310 client) {
        this.client = client;
    }

    // Shared by every entry's percent formatting.
    static final DecimalFormat decimalFormat = DecimalUtil.createFormat("#.#");

    // With handOnly set, the armor rows are skipped and only HandItemEntry rows are updated. This
    // is the cheap path the tick handler takes when the held item changes.
    public void refreshEntries(final boolean show, final boolean handOnly) {
        if (!handOnly)
            for (final ItemEntry entry : armorEntries)
                entry.updateEntry(show, config);
        for (final ItemEntry entry : handEntries) {
            // Filters handEntries down to HandItemEntry rows during a hand-only refresh.
            if (handOnly && !(entry instanceof HandItemEntry))
                continue;
            entry.updateEntry(show, config);
        }
        // Marks the rows as current, so the tick handler stops doing full refreshes until
        // something clears this flag again.
        this.visible2 = true;
    }

    // Clears visible2, so the next tick also refreshes. Then it rebuilds layout2's children and
    // the slot keys in the same order.
    public void resetState() {
        this.visible2 = false;
        addEntriesToLayout();
        rebuildEntries();
    }

    // Rebuilds the slot keys and the split map from scratch. The order, hands first or last around
    // the four armor rows, must match addEntriesToLayout, which adds rows to layout2 in the same
    // sequence.
    public void rebuildEntries() {
        this.splitSettingsByEntry.clear();
        // The cast relies on the primary element being a SlotContainer. HudLayoutHandler extends
        // AbstractSlotContainer.
        this.layoutHelper = (SlotContainer) getPrimaryElement();
        this.layoutHelper.reset();
        // Only TOP and BOTTOM exist, so the hand rows are added exactly once, either before or
        // after the armor rows.
        if (config.toolLocation == ArmorStatusSettings.ToolLocation.TOP) {
            for (final ItemEntry entry : handEntries) {
                this.layoutHelper.addKey(entry.getLayout());
            }
            for (int i = 0; i < handSplitSettings.size(); i++) {
                this.splitSettingsByEntry.put(handEntries.get(i).getLayout(), handSplitSettings.get(i));
            }
        }

        for (final ItemEntry entry : armorEntries) {
            this.layoutHelper.addKey(entry.getLayout());
        }
        for (int i = 0; i < armorSplitSettings.size(); i++) {
            this.splitSettingsByEntry.put(armorEntries.get(i).getLayout(), armorSplitSettings.get(i));
        }

        // The same registration as the TOP branch, placed after the armor rows.
        if (config.toolLocation == ArmorStatusSettings.ToolLocation.BOTTOM) {
            for (final ItemEntry entry : handEntries) {
                this.layoutHelper.addKey(entry.getLayout());
            }
            for (int i = 0; i < handSplitSettings.size(); i++) {
                this.splitSettingsByEntry.put(handEntries.get(i).getLayout(), handSplitSettings.get(i));
            }
        }
    }

    // Builds the slot keys once and then registers three listeners. Each listener returns
    // immediately while the module is disabled.
    @Override
    public void initialize() {
        rebuildEntries();
        // Work is done only at the end of a tick. A stale state gets a full refresh, and a current
        // state checks only the held item.
        TickEvents.tickListeners.register(phase -> {
            if (!isEnabled()) return;
            if (phase == TickEvents.TickPhase.START) return;
            // A full refresh sets visible2 to true, so the following ticks fall through to the
            // held-item check.
            if (!this.visible2) {
                this.refreshEntries(this.layoutEditing, false);
                return;
            }
            final class_1657 player = this.client.field_1724;
            if (player == null) return;
            // Refresh the hand entries whenever the held item changes
            final class_1799 held = player.method_6047();
            // Only the main hand is watched. An off-hand change with the main hand unchanged is
            // picked up only on the next full refresh.
            if (held != this.lastHeldItem) {
                this.lastHeldItem = held;
                refreshEntries(layoutEditing, true);
            }
        });
        // Only a join by the client's own player forces a full refresh. Joins by any other player
        // are ignored.
        ConnectionListener2.joinEvent.register((player, handler) -> {
            if (!isEnabled()) return;
            if (player != this.client.field_1724)
                return;
            this.visible2 = false;
        });
        // Fires for menu updates of the player's own field_7498 handler only. Other screen
        // handlers leave the rows untouched.
        MenuUpdateListener.updateEvent.register(screenHandler -> {
            if (!isEnabled()) return;
            if (this.client.field_1724 != null && this.client.field_1724.field_7498 == screenHandler)
                this.visible2 = false;
        });
    }

    // Does nothing while the module is not visible. Otherwise it rebuilds the rows, applies split
    // visibility, refreshes the stacks, and then sets the list direction, in that order.
    @Override
    public void update2() {
        super.update2();

        if (!this.isVisible())
            return;

        // Must run first, because applySplitSettings looks up the row layouts in the SlotContainer
        // that resetState re-keys.
        this.resetState();
        if (this.layoutHelper != null)
            this.applySplitSettings();
        this.refreshEntries(this.layoutEditing, false);
        this.applyLayoutSettings();
    }

    // A horizontal list flows right with an 8 gap, and a vertical list flows down with a 4 gap.
    // Then every slot held by the helper is released.
    protected void applyLayoutSettings() {
        switch (config.listMode) {
            case HORIZONTAL:
                this.layout2.setDirection(LinearLayout.Direction.RIGHT);
                this.layout2.setGap(8);
                break;
            case VERTICAL:
                this.layout2.setDirection(LinearLayout.Direction.DOWN);
                this.layout2.setGap(4);
                break;
        }
        // layoutHelper stays null until rebuildEntries has run once.
        if (this.layoutHelper != null) {
            this.layoutHelper.releaseAll();
        }
    }

    // The calls pair each row with its split toggle by list index, so they depend on the order of
    // armorEntries and handEntries.
    protected void applySplitSettings() {
        setEntryVisible(config.helmetSplit.enabled, this.armorEntries.get(0).getLayout());
        setEntryVisible(config.chestplateSplit.enabled, this.armorEntries.get(1).getLayout());
        setEntryVisible(config.leggingsSplit.enabled, this.armorEntries.get(2).getLayout());
        setEntryVisible(config.bootsSplit.enabled, this.armorEntries.get(3).getLayout());
        setEntryVisible(config.mainhandSplit.enabled, this.handEntries.get(0).getLayout());
        setEntryVisible(config.offhandSplit.enabled, this.handEntries.get(1).getLayout());
    }

    // Repeated calls with the same value are no-ops. The element is acquired only if it has no
    // widget yet, and released only if one exists.
    protected void setEntryVisible(final boolean visible, final UiElement element) {
        final ModuleWidget widget = this.layoutHelper.find(element);
        if (visible) {
            if (widget == null)
                this.layoutHelper.acquire(element);
        } else if (widget != null) {
            this.layoutHelper.release(widget);
        }
    }

    // The HUD element for the module. It exposes layout2 as its container and listens for split
    // widgets being added and removed.
    public class HudLayoutHandler extends AbstractSlotContainer implements WidgetListener {
        @Override
        public HudStyleSettings getHudSettings() {
            return config.position;
        }

        @Override
        public LayoutContainer getContainer() {
            return layout2;
        }

        @Override
        public WidgetListener getWidgetListener() {
            return this;
        }

        @Override
        public int getPriority() {
            return 20;
        }

        @Override
        public ResizableWidget getResizableWidget() {
            return scrollController;
        }

        @Override
        public void drawContent(final LayoutMode mode) {
            applyLayoutMode(mode == LayoutMode.MOD_LAYOUT);
        }

        /**
         * Called on every draw with whether the layout editor is active. The entries are switched
         * to preview stacks only on the first editing frame, guarded by layoutEditing.
         */
        private void applyLayoutMode(final boolean show) {
            if (show) {
                // While editing the layout every entry shows its preview stack
                visible2 = true;
                setAlpha(1f);
                // Without this guard, every editor frame would rerun updateEntry on all six rows.
                if (!layoutEditing) {
                    armorEntries.forEach(entry -> entry.updateEntry(true, config));
                    handEntries.forEach(entry -> entry.updateEntry(true, config));
                    layoutEditing = true;
                }
            } else {
                // Leaving the editor clears visible2, so the next tick reloads the real stacks in
                // place of the previews.
                if (layoutEditing) {
                    visible2 = false;
                    layoutEditing = false;
                }
                setAlpha(0.0f);
                // Outside the editor the element stays fully transparent unless at least one row
                // has something to show.
                boolean any = armorEntries.stream().anyMatch(entry -> entry.isShown(config)) ||
                        handEntries.stream().anyMatch(entry -> entry.isShown(config));
                if (!any)
                    return;
                setAlpha(1.0f);
            }
        }

        /**
         * Adds the split widget's element, re-registers the provider, and gives the widget the
         * split HudLayout looked up by its descriptor.
         */
        @Override
        public void addWidget(final ModuleWidget widget) {
            final AbstractHudElement element = widget.asWidget();
            getElements().add(element);
            FeatureManager.getInstance().addProvider(getProvider());
            // Throws if the descriptor was never registered in splitSettingsByEntry.
            widget.setRenderer(splitSettingsByEntry.get(widget.getDescriptor()).get());
            widget.refresh();
        }

        @Override
        public void removeWidget(final ModuleWidget widget) {
            final AbstractHudElement element = widget.asWidget();
            getElements().remove(element);
            FeatureManager.getInstance().addProvider(getProvider());
        }

        /**
         * Element 0 is kept and everything after it is removed. With one element or none, the list
         * is left as it is.
         */
        @Override
        public void clearWidgets() {
            final List<AbstractHudElement> elements = getElements();
            if (elements.size() > 1)
                elements.subList(1, elements.size()).clear();
            FeatureManager.getInstance().addProvider(getProvider());
        }
    }

    // After the base class applies the mode, the mode is passed on to the slot container, so the
    // split widgets render under the same mode.
    @Override
    public void applyMode(LayoutMode mode) {
        super.applyMode(mode);
        ((AbstractSlotContainer) this.getPrimaryElement()).render(mode);
    }

    // Clears layout2 before re-adding, so repeated calls never duplicate rows. The order must
    // match rebuildEntries.
    public void addEntriesToLayout() {
        layout2.clearChildren();
        if (config.toolLocation == ArmorStatusSettings.ToolLocation.TOP)
            for (final ItemEntry entry : handEntries)
                layout2.addChild(entry.getLayout());
        for (final ItemEntry entry : armorEntries)
            layout2.addChild(entry.getLayout());
        if (config.toolLocation == ArmorStatusSettings.ToolLocation.BOTTOM)
            for (final ItemEntry entry : handEntries)
                layout2.addChild(entry.getLayout());
    }

    // Creates layout2 and its scrollController wrapper. Both must exist before HudLayoutHandler
    // returns them or update2 sets the list direction.
    @Override
    public void onLoad() {
        layout2 = new LayoutContainer(new HudPanelBackground(), 0, LinearLayout.Direction.DOWN);
        // The wrapper is what getResizableWidget hands out for layout2.
        scrollController = new DelegatingWidget(layout2);
        layout2.setAnchorLeft();
        layout2.setAnchorTop();
        layout2.setSpacing(2);
        layout2.setHorizontalPadding(4);
        layout2.setVerticalPadding(4);
        layout2.setGap(8);
        addEntriesToLayout();
        // Forces a full refresh on the first tick after loading.
        visible2= false;
    }

    // The persisted settings for the module. Fields with a Setting annotation carry their stored
    // key and default value as strings.
    @Config(enabled = true)
    public static class ArmorStatusSettings extends ModuleConfig2 {
        public enum DamageDisplayType {
            @Option(key = "value", translationKey = "feather.modules.armorstatus.DamageDisplayType.value")
            VALUE,
            @Option(key = "percent", translationKey = "feather.modules.armorstatus.DamageDisplayType.percent")
            PERCENT
        }

        public enum TextAlignment {
            @Option(key = "left", translationKey = "feather.commonterm.left") LEFT,
            @Option(key = "right", translationKey = "feather.commonterm.right") RIGHT,
            /**
             * The stored keys "down" and "up" differ from the constant names BOTTOM and TOP, so
             * saved values use the key strings.
             */
            @Option(key = "down", translationKey = "feather.commonterm.bottom") BOTTOM,
            @Option(key = "up", translationKey = "feather.commonterm.top") TOP
        }

        public enum ToolLocation {
            @Option(key = "bottom", translationKey = "feather.commonterm.bottom") BOTTOM,
            @Option(key = "top", translationKey = "feather.commonterm.top") TOP
        }

        public enum ListMode {
            @Option(key = "horizontal", translationKey = "feather.commonterm.horizontal") HORIZONTAL,
            @Option(key = "vertical", translationKey = "feather.commonterm.vertical") VERTICAL
        }

        @Setting(key = "color", translationKey = "feather.commonterm.textcolor", order = @Order(0))
        public ColorSetting textColor;
        @Setting(key = "dynamicColor", translationKey = "feather.commonterm.dynamiccolor", defaultValue = "false",
                order = @Order(1))
        public boolean dynamicColor;
        @Setting(key = "damageDisplayType", translationKey = "feather.modules.armorstatus.damageDisplayType",
                defaultValue = "value", order = @Order(2))
        public DamageDisplayType damageDisplayType;
        @Setting(key = "toolLocation", translationKey = "feather.commonterm.toolLocation", defaultValue = "bottom",
                order = @Order(3))
        public ToolLocation toolLocation;
        /**
         * Shares order 3 with toolLocation.
         */
        @Setting(key = "textAlignment", translationKey = "feather.commonterm.textalignment", defaultValue = "right",
                order = @Order(3))
        public TextAlignment textAlignment;
        @Setting(key = "listMode", translationKey = "feather.modules.armorstatus.listMode",
                defaultValue = "vertical", order = @Order(value = 4))
        public ListMode listMode;
        @Limit(value = 8)
        @Setting(key = "spacing", translationKey = "feather.commonterm.spacing",
                defaultValue = "2", order = @Order(value = 5))
        public int spacing;

        @HudPosition(anchor = HudAnchor.BOTTOM_RIGHT, x = 0.0D, y = -1.0D)
        @Layout(order = @Order(10))
        public HudStyleSettings position;

        /**
         * A title entry in the settings list, not a value read by the module.
         */
        @Order(11)
        public ModInfo showTitle = new ModInfo("feather.titles.show");

        /**
         * Read only by HandItemEntry.isShown. When it is true, a hand row hides any stack whose
         * method_7963() returns false.
         */
        @Setting(key = "requireDamageableForHands",
                translationKey = "feather.modules.armorstatus.requireDamageableForHands",
                defaultValue = "true", order = @Order(value = 12))
        public boolean requireDamageableForHands;
        @Setting(key = "enableItemName", translationKey = "feather.modules.armorstatus.enableItemName",
                defaultValue = "false", order = @Order(value = 13))
        public boolean enableItemName;
        @Setting(key = "showItemDamage", translationKey = "feather.modules.armorstatus.showItemDamage",
                defaultValue = "true", order = @Order(value = 14))
        public boolean showItemDamage;
        @Setting(key = "showMaxDamage", translationKey = "feather.modules.armorstatus.showMaxDamage",
                defaultValue = "false", order = @Order(value = 15))
        public boolean showMaxDamage;
        @Setting(key = "showDamageOverlay", translationKey = "feather.modules.armorstatus.showDamageOverlay",
                defaultValue = "true", order = @Order(value = 16))
        public boolean showDamageOverlay;
        @Setting(key = "showEquippedItem", translationKey = "feather.modules.armorstatus.showEquippedItem",
                defaultValue = "true", order = @Order(value = 17))
        public boolean showEquippedItem;
        @Setting(key = "showOffhandItem",
                translationKey = "feather.modules.armorstatus.showOffhandItem",
                defaultValue = "false", order = @Order(value = 18))
        public boolean showOffhandItem;

        @Order(20)
        public ModInfo splitTitle = new ModInfo("feather.titles.split");

        /**
         * Each split layout is disabled by default. Its enabled flag decides in applySplitSettings
         * whether that row is acquired as a separate widget.
         */
        @HudPosition(anchor = HudAnchor.BOTTOM_RIGHT, x = 0.0D, y = -1.0D, enabled = false,
                titleKey = "feather.modules.armorstatus.splitHelmet")
        @Layout(order = @Order(21), id = "helmet")
        public HudLayout helmetSplit;

        @HudPosition(anchor = HudAnchor.BOTTOM_RIGHT, x = 0.0D, y = -1.0D, enabled = false,
                titleKey = "feather.modules.armorstatus.splitChestplate")
        @Layout(order = @Order(22), id = "chestplate")
        public HudLayout chestplateSplit;

        @HudPosition(anchor = HudAnchor.BOTTOM_RIGHT, x = 0.0D, y = -1.0D, enabled = false,
                titleKey = "feather.modules.armorstatus.splitLeggings")
        @Layout(order = @Order(23), id = "leggings")
        public HudLayout leggingsSplit;

        /**
         * The layout id here is "bootsConfig", unlike the other split ids, which repeat the slot
         * name.
         */
        @HudPosition(anchor = HudAnchor.BOTTOM_RIGHT, x = 0.0D, y = -1.0D, enabled = false,
                titleKey = "feather.modules.armorstatus.splitBoots")
        @Layout(order = @Order(24), id = "bootsConfig")
        public HudLayout bootsSplit;

        @HudPosition(anchor = HudAnchor.BOTTOM_RIGHT, x = 0.0D, y = -1.0D, enabled = false,
                titleKey = "feather.modules.armorstatus.splitMainhand")
        @Layout(order = @Order(25), id = "mainhand")
        public HudLayout mainhandSplit;

        @HudPosition(anchor = HudAnchor.BOTTOM_RIGHT, x = 0.0D, y = -1.0D, enabled = false,
                titleKey = "feather.modules.armorstatus.splitOffhand")
        @Layout(order = @Order(26), id = "offhand")
        public HudLayout offhandSplit;
    }
}
