/*
 * Tracks a list of widgets, each either shown directly as a child of the layout device or moved
 * into its own WidgetContainer leaf. remove registers a widget as leafless. acquire takes it off
 * the device and wraps it in a leaf, and release closes the leaf and puts the widget back in its
 * ordered slot. Opens, closes and resets are reported to the updater. The list and the
 * widget-to-index map must stay in step, and reset clears both together.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractWidgetContainer extends HudWidget implements ResourceManager {

    /**
     * Widgets in registration order; the indices in widgetIndices point into this list, and the
     * device's children follow the same order.
     */
    private final List<WidgetLeafPair> widgetLeafPairs = new ArrayList<>();
    private final Map<Widget, Integer> widgetIndices = new HashMap<>();
    /**
     * Number of pairs that currently hold a leaf; acquire raises it, release lowers it and reset
     * sets it back to zero.
     */
    private int leafCount = 0;

    @Override
    public abstract ThicknessFlowLayout getDevice();
    public abstract PacketListener getUpdater();

    @Override
    public void remove(Widget widget) {
        // The index is the list size before the add, so it points at the pair added on the next
        // line. A second call for the same widget adds another pair, and the map then points at
        // the newer one.
        this.widgetIndices.put(widget, this.widgetLeafPairs.size());
        this.widgetLeafPairs.add(new WidgetLeafPair(widget, null));
    }

    @Override
    public void reset() {
        this.getUpdater().onReset();
        this.leafCount = 0;
        this.widgetLeafPairs.clear();
        this.widgetIndices.clear();
    }

    @Override
    public RenderHandle acquire(Widget widget) {
        Integer location = this.widgetIndices.get(widget);
        // An unregistered widget gets null, and nothing is changed.
        if (location == null) {
            return null;
        } else {
            AbstractWidgetContainer.WidgetLeafPair pair = this.widgetLeafPairs.get(location);
            PacketListener updater = this.getUpdater();
            // The widget leaves the device's children before it is wrapped, so it is never in both
            // places at once.
            this.getDevice().removeChild(pair.getWidget());
            WidgetContainer leaf = new WidgetContainer(this.getParent(), this, widget);
            pair.setLeaf(leaf);
            this.leafCount++;
            updater.onOpen(leaf);
            return leaf;
        }
    }

    @Override
    protected void drawLayer(OverlayType layer) {
    }

    protected abstract void layoutWidgets(OverlayType layer);

    public void render(OverlayType layer) {
        this.beginBatch();
        try {
            this.layoutWidgets(layer);
        } finally {
            // endBatch sits in finally so the batch is closed even when layoutWidgets throws.
            this.endBatch();
        }

        // After layout, each attached leaf takes this container's opacity; leafless pairs are
        // skipped.
        for (AbstractWidgetContainer.WidgetLeafPair branch : this.widgetLeafPairs) {
            WidgetContainer element = branch.getLeaf();
            if (element == null) {
                continue;
            }

            element.setAlpha(this.opacity);
        }

    }

    @Override
    public void countRender() {
        // After the base render count, flush unbinds every attached leaf.
        super.countRender();
        this.flush();
    }

    public List<AbstractWidgetContainer.WidgetLeafPair> getPairs() {
        return this.widgetLeafPairs;
    }

    @Override
    public void flush() {
        for (AbstractWidgetContainer.WidgetLeafPair branch : this.widgetLeafPairs) {
            WidgetContainer element = branch.getLeaf();
            if (element == null) {
                continue;
            }

            element.unbind();
        }

    }

    @Override
    public void release(RenderHandle element) {
        Widget widget = element.getSource();
        Integer location = this.widgetIndices.get(widget);
        if (location == null) {
            return;
        }

        AbstractWidgetContainer.WidgetLeafPair pair = this.widgetLeafPairs.get(location);
        PacketListener updater = this.getUpdater();
        this.leafCount--;
        updater.onClose(pair.getLeaf());
        pair.setLeaf(null);
        // Index among the widgets that currently have no leaf attached
        int newPos = 0;

        // Counts the leafless pairs that come before this one. Example: pairs A (no leaf), B
        // (leaf), C (no leaf), then the released D. A and C count and B is skipped, so newPos is 2
        // and D returns after A and C, matching registration order.
        for(int i = 0; i < this.widgetLeafPairs.size(); ++i) {
            AbstractWidgetContainer.WidgetLeafPair branch = this.widgetLeafPairs.get(i);
            if (branch.getLeaf() == null) {
                if (branch == pair) {
                    break;
                }

                ++newPos;
            }
        }

        this.getDevice().addChildAt(newPos, pair.getWidget());
    }

    @Override
    @Nullable
    public RenderHandle find(Widget widget) {
        Integer location = this.widgetIndices.get(widget);
        if (location == null) {
            return null;
        } else {
            AbstractWidgetContainer.WidgetLeafPair pair = this.widgetLeafPairs.get(location);
            return pair.getLeaf();
        }
    }

    @Override
    public boolean isEmpty() {
        // True when every registered pair holds a leaf, which also covers the case of no
        // registered widgets at all.
        return this.leafCount == this.widgetLeafPairs.size();
    }

    /**
     * Joins a widget with the leaf that currently wraps it, or with null while the widget sits
     * directly on the device.
     */
    public static class WidgetLeafPair {
        private final Widget widget;
        @Nullable
        private WidgetContainer leaf;

        public WidgetLeafPair(Widget widget, @Nullable WidgetContainer leaf) {
            this.widget = widget;
            this.leaf = leaf;
        }

        public Widget getWidget() {
            return this.widget;
        }

        @Nullable
        public WidgetContainer getLeaf() {
            return this.leaf;
        }

        public void setLeaf(@Nullable WidgetContainer leaf) {
            this.leaf = leaf;
        }
    }
}
