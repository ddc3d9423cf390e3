/*
 * Drives a HUD widget that shows an item icon beside the number of matching stacks the local
 * player holds. Every constructor ends in the first one, which builds a flow layout holding the
 * icon and a count text. update() recomputes the count, or uses 999 when mocking, and decides
 * visibility. applyLayout() then writes the text, color, shadow, centring and flow direction from
 * the counter settings. After update, the field mocked records whether the widget is shown, not
 * only whether it is mocked.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;

import net.selvotro.vendor.javax.annotation.Nullable;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_310;

public class ItemCounterOverlay {

    private final class_1799 item;
    /**
     * Stacks whose counts are summed into one total; the single-item constructors pass a
     * one-element list holding the shown item.
     */
    private final List<class_1799> countingItems;

    boolean mocked = false;
    private final EnabledSupplier enabledCheck;
    private final ColorSupplier colorSupplier;
    private int count;


    private final ThicknessFlowLayout container = new ThicknessFlowLayout(new ColoredSprite(0, 0, 0, 0), 0, FlowLayout.FlowDirection.DOWN);
    private final ChromaText countText = new ChromaText("999", new ColorSetting(false, new Color(0xFFFFFF)));
    private final ItemSlotWidget itemIcon = new ItemSlotWidget(null, 16, 16, false, false);

    public ItemCounterOverlay(class_1799 item, List<class_1799> countingItems, EnabledSupplier enabledLambda, ColorSupplier colorLambda) {
        this.item = item;
        this.countingItems = countingItems;
        this.enabledCheck = enabledLambda;
        this.colorSupplier = colorLambda;
        this.count = 0;

        this.itemIcon.setStack(item);
        this.container.addChild(this.itemIcon);
        this.container.addChild(this.countText);
        // This offset does not persist: applyLayout resets the text offset to zero on every call.
        this.countText.setOffsetX(500);
        this.container.setSpacing(2);
    }

    public ItemCounterOverlay(class_1799 item, EnabledSupplier enabledLambda, ColorSupplier colorLambda) {
        this(item, Arrays.asList(item), enabledLambda, colorLambda);
    }

    public ItemCounterOverlay(class_1792 item, EnabledSupplier enabledLambda, ColorSupplier colorLambda) {
        this(new class_1799(item), enabledLambda, colorLambda);
    }

    public ItemCounterOverlay(HudSettingsEntry counter, @Nullable class_1799 item) {
        // A null item makes the enabled check false, and the color is read from the counter's
        // settings on each call rather than stored.
        this(item, () -> item != null ? true : false, () -> counter.settings.getColor());
    }

    public Widget getRoot() {
        return container;
    }

    public boolean isEnabled() {
        return enabledCheck.isEnabled();
    }

    public boolean isMocked() {
        return mocked;
    }

    public ColorSetting getColor() {
        return colorSupplier.getColor();
    }

    public class_1799 getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    public void update(boolean mock, ItemCounterModule.ItemCounterSettings config) {
        boolean enabled = isEnabled();
        this.count = 0;
        this.mocked = mock;

        // Applied before the early returns below, so a disabled counter, or a missing player
        // outside mock mode, still leaves the widget disabled with the text 0.
        applyLayout(this.mocked && enabled, config);

        if (!enabled) {
            return;
        }

        class_1657 player = class_310.method_1551().field_1724;
        // Mock mode needs no player because its count is fixed.
        if (!mock && player == null) {
            return;
        }

        this.count = (mock) ? 999 : ItemCounts.countMatchingStacks(player, countingItems);
        // From here mocked means shown; skipZero may turn it off when the real count is 0.
        this.mocked = true;


        if (config.skipZero) {
            // A mock count of 999 is never hidden here, whatever skipZero says.
            this.mocked = this.count > 0;
        }


        applyLayout(this.mocked, config);
    }

    /**
     * The flag only decides whether the container is disabled; text, color and shadow are
     * rewritten on every call, with the shadow on whenever the background is off.
     */
    protected void applyLayout(boolean enabled, ItemCounterModule.ItemCounterSettings config) {
        countText.setText(String.valueOf(count));
        countText.setOffset(0.0f, 0.0f);
        countText.setShadow(!config.background.background);
        countText.setColor(getColor());

        container.setDisabled(!enabled);
        // Both centre flags are cleared first, so a display mode other than VERTICAL or HORIZONTAL
        // leaves the container uncentred.
        container.setCenterX(false);
        container.setCenterY(false);

        switch (config.displayMode) {
            case VERTICAL:
                container.setCenterX(true);
                container.setCenterY(false);
                break;
            case HORIZONTAL:
                container.setCenterX(false);
                container.setCenterY(true);
                break;
        }

        // EMBED lays the children out left to right with centring off, then places the text over
        // the icon and returns before the alignment switches below.
        if (config.textAlignment == ItemCounterModule.ItemCounterSettings.TextAlignment.EMBED) {
            for (int i = 0; i < container.getChildCount(); i++) {
                Widget child = container.getChild(i);
                child.setCenterX(false);
                child.setCenterY(false);
            }

            container.setFlowDirection(FlowLayout.FlowDirection.RIGHT);

            // Draw the count over the bottom right corner of the icon
            countText.setOffsetY(itemIcon.getEffectiveHeight() - countText.getEffectiveHeight() + 1);
            // With a 16-pixel icon and text 9 high and 18 wide, offsetY = 16 - 9 + 1 = 8 and
            // offsetX = -16/4 - 18/2 = -13, pulling the text back across the icon.
            countText.setOffsetX(-itemIcon.getEffectiveWidth() / 4f - countText.getEffectiveWidth() / 2f);
            countText.setShadow(true);

            return;
        }

        // TOP and BOTTOM stack the children vertically and centre each horizontally; LEFT and
        // RIGHT set them in a row and centre each vertically.
        switch (config.textAlignment) {
            case TOP:
                container.setFlowDirection(FlowLayout.FlowDirection.UP);
                break;
            case BOTTOM:
                container.setFlowDirection(FlowLayout.FlowDirection.DOWN);
                break;
            case LEFT:
                container.setFlowDirection(FlowLayout.FlowDirection.LEFT);
                break;
            case RIGHT:
                container.setFlowDirection(FlowLayout.FlowDirection.RIGHT);
                break;
        }

        switch (config.textAlignment) {
            case TOP:
            case BOTTOM:
                for (int i = 0; i < container.getChildCount(); i++) {
                    Widget child = container.getChild(i);
                    child.setCenterX(true);
                    child.setCenterY(false);
                }
                break;
            case LEFT:
            case RIGHT:
                for (int i = 0; i < container.getChildCount(); i++) {
                    Widget child = container.getChild(i);
                    child.setCenterX(false);
                    child.setCenterY(true);
                }
                break;
        }
    }

    public interface EnabledSupplier {
        boolean isEnabled();
    }

    public interface ColorSupplier {
        ColorSetting getColor();
    }
}
