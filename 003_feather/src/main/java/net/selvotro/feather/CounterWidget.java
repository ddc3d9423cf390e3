/*
 * A single HUD item counter: an item icon and a count label held in one LayoutContainer. update
 * recomputes the count from the local player's inventory, or sets 999 as a placeholder. The caller
 * supplies an EnabledCheck that decides whether it counts and a ColorSource that gives the label
 * color. update then calls applyStyle, which arranges icon and label by the module's display mode
 * and text alignment and hides the whole layout when the counter is not active.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;

import net.selvotro.feather.FlowLayout.Direction;
import net.selvotro.feather.ItemCounterModule.ModuleSettings;
import net.selvotro.feather.ItemCounterModule.ModuleSettings.TextAlignment;
import net.selvotro.vendor.javax.annotation.Nullable;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_746;

public class CounterWidget {
    private final class_1799 item;
    /**
     * Stacks counted together; the single-item constructors pass a one-element list holding item.
     */
    private final List<class_1799> items;
    /**
     * Written by update and read by the module's HUD element to decide whether anything is visible
     * outside edit mode.
     */
    boolean active = false;
    private final EnabledCheck enabledCheck;
    private final ColorSource colorSource;
    private int count;
    private final LayoutContainer layout = new LayoutContainer(new ParentWidget(0, 0, 0, 0), 0, Direction.DOWN);
    private final ColoredText countLabel;
    private final ItemWidget itemIcon;

    public CounterWidget(class_1799 item, List<class_1799> items, EnabledCheck enabledCheck, ColorSource colorSource) {
        // The "999" text is replaced by the real count on the first applyStyle call.
        this.countLabel = new ColoredText("999", new ColorSetting(false, new Color(255, 255, 255)));
        this.itemIcon = new ItemWidget((class_1799)null, 16, 16, false, false);
        this.item = item;
        this.items = items;
        this.enabledCheck = enabledCheck;
        this.colorSource = colorSource;
        this.count = 0;
        // The icon is built empty and only given the stack here, after item is assigned.
        this.itemIcon.setItem(item);
        this.layout.addChild(this.itemIcon);
        this.layout.addChild(this.countLabel);
        this.countLabel.setOffsetX(500.0F);
        this.layout.setSpacing(2);
    }

    public CounterWidget(class_1799 item, EnabledCheck enabledCheck, ColorSource colorSource) {
        this(item, Arrays.asList(item), enabledCheck, colorSource);
    }

    public CounterWidget(class_1792 item, EnabledCheck enabledCheck, ColorSource colorSource) {
        this(new class_1799(item), enabledCheck, colorSource);
    }

    /**
     * Counts only when the slug resolved to a stack. The color lambda reads entry.settings on
     * every call, so a settings object later assigned to the entry is picked up by the next
     * applyStyle.
     */
    public CounterWidget(CounterEntry entry, @Nullable class_1799 item) {
        this(item, () -> {
            return item != null;
        }, () -> {
            return entry.settings.getColor();
        });
    }

    public UiElement getLayout() {
        return this.layout;
    }

    public boolean isCounterEnabled() {
        return this.enabledCheck.isEnabled();
    }

    public boolean isActive() {
        return this.active;
    }

    public ColorSetting getColor() {
        return this.colorSource.getColor();
    }

    public class_1799 getItem() {
        return this.item;
    }

    public int getCount() {
        return this.count;
    }

    /**
     * Count is reset to 0 and a first applyStyle with active && enabled hides a disabled counter.
     * When enabled and either placeholder is set or a player exists, count becomes 999 or the
     * matching stack total and active is set. With skipZero, a zero count clears it again; e.g.
     * skipZero on and no matching stacks gives active false and a hidden layout. Enabled but with
     * no player and no placeholder leaves active false from the first assignment.
     */
    public void update(boolean placeholder, ModuleSettings settings) {
        boolean enabled = this.isCounterEnabled();
        this.count = 0;
        this.active = placeholder;
        this.applyStyle(this.active && enabled, settings);
        if (enabled) {
            // The player can be null outside a world; the placeholder path never reads it.
            class_746 player = class_310.method_1551().field_1724;
            if (placeholder || player != null) {
                this.count = placeholder ? 999 : InventoryUtil.countMatchingStacks(player, this.items);
                this.active = true;
                if (settings.skipZero) {
                    this.active = this.count > 0;
                }

                this.applyStyle(this.active, settings);
            }
        }
    }

    /**
     * Rebuilds text, position, shadow, color and centering on every call so no earlier setting
     * lingers. The layout is hidden when showBackground is false. The label shadow is on whenever
     * the HUD background is off.
     */
    protected void applyStyle(boolean showBackground, ModuleSettings settings) {
        this.countLabel.setText(String.valueOf(this.count));
        this.countLabel.setPosition(0.0F, 0.0F);
        this.countLabel.setShadow(!settings.hudPosition.background);
        this.countLabel.setStyle(this.getColor());
        this.layout.setHidden(!showBackground);
        this.layout.setHorizontallyCentered(false);
        this.layout.setVerticallyCentered(false);
        // Display mode sets only the container's own centering: VERTICAL centers it horizontally,
        // HORIZONTAL vertically, and both start reset to false above.
        switch (settings.displayMode) {
            case VERTICAL:
                this.layout.setHorizontallyCentered(true);
                this.layout.setVerticallyCentered(false);
                break;
            case HORIZONTAL:
                this.layout.setHorizontallyCentered(false);
                this.layout.setVerticallyCentered(true);
        }

        int i;
        UiElement element;
        // EMBED overlays the count on the icon. Children lose their centering, flow is RIGHT, and
        // the label moves to the icon's right edge plus one and up by a quarter icon height plus
        // half its own height. E.g. a 16×16 icon and a 12×8 label give x = 5 and y = -8. The
        // shadow is forced on.
        if (settings.textAlignment == TextAlignment.EMBED) {
            for(i = 0; i < this.layout.getChildCount(); ++i) {
                element = this.layout.getChild(i);
                element.setHorizontallyCentered(false);
                element.setVerticallyCentered(false);
            }

            this.layout.setDirection(Direction.RIGHT);
            this.countLabel.setX(this.itemIcon.getWidth() - this.countLabel.getWidth() + 1.0F);
            this.countLabel.setY(-this.itemIcon.getHeight() / 4.0F - this.countLabel.getHeight() / 2.0F);
            this.countLabel.setShadow(true);
            return;
        }

        // The other alignments put the label on that side of the icon through the flow direction;
        // RIGHT falls through into an empty default.
        switch (settings.textAlignment) {
            case TOP:
                this.layout.setDirection(Direction.UP);
                break;
            case BOTTOM:
                this.layout.setDirection(Direction.DOWN);
                break;
            case LEFT:
                this.layout.setDirection(Direction.LEFT);
                break;
            case RIGHT:
                this.layout.setDirection(Direction.RIGHT);
            default:
        }

        // Children are centered across the flow axis: horizontally when stacked up or down,
        // vertically when laid side by side.
        switch (settings.textAlignment) {
            case TOP:
            case BOTTOM:
                for(i = 0; i < this.layout.getChildCount(); ++i) {
                    element = this.layout.getChild(i);
                    element.setHorizontallyCentered(true);
                    element.setVerticallyCentered(false);
                }
                break;
            case LEFT:
            case RIGHT:
                for(i = 0; i < this.layout.getChildCount(); ++i) {
                    element = this.layout.getChild(i);
                    element.setHorizontallyCentered(false);
                    element.setVerticallyCentered(true);
                }
        }

    }

    /**
     * Supplies the label color each time applyStyle runs.
     */
    public interface ColorSource {
        ColorSetting getColor();
    }

    /**
     * Queried on every update; false keeps the count at 0 and the layout hidden.
     */
    public interface EnabledCheck {
        boolean isEnabled();
    }
}
