package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import org.appliedenergistics.yoga.YogaPositionType;

/**
 * The filter dropdown: a modal panel holding one absolutely positioned wrapper
 * anchored at the opening point, plus the row factory that fills it.
 */
@ProfileClass
final class FilterPopover extends ModalPanel {
    /**
     * Added to the wrapper inside the panel, never to the panel itself.
     */
    private static final String WRAPPER_CLASS_NAME = "filter-popover-wrapper";
    /**
     * The constructor adds this class to the popover panel itself, not to each row.
     */
    private static final String ROW_CLASS_NAME = "filter-popover";

    /**
     * The wrapper, positioned relative to the popover so that it stays next to
     * the anchor point and inside the popover's bounds.
     */
    static final class FilterPopoverWrapper extends Box {
        private final float anchorX;
        private final float anchorY;
        /**
         * Filled in by the FilterPopover constructor right after super. getLeft and getTop read
         * it, so it must be set before layout asks for a position.
         */
        FilterPopover popover;

        FilterPopoverWrapper(final float x, final float y) {
            super("Filter Popover Wrapper");

            anchorX = x;
            anchorY = y;
        }

        @Override
        public float getLeft() {
            // The anchor is absolute, so subtracting the popover's origin makes it relative.
            // Example: anchor 300, origin 100, width 150, popover 400 gives min(50, 250) = 50, so
            // the right edge meets the anchor.
            final var originX = FlowEventProcessor.getAbsoluteX((SceneNode) popover);
            return clampToAvailable(anchorX - originX, getLayoutWidth(), popover.getLayoutWidth());
        }

        @Override
        public float getTop() {
            final var originY = FlowEventProcessor.getAbsoluteY(popover);
            // Example: a relative anchor of 350 with height 100 in a 400-high popover ends at 450
            // and overflows, so the wrapper flips above to 250.
            return flipAxis(anchorY - originY, getLayoutHeight(), popover.getLayoutHeight());
        }
    }

    /** Places the item after the point, or before it when it would overflow the available space. */
    static float flipAxis(final float point, final float size, final float available) {
        // The flipped position is floored at 0, so an item too large for either side starts at the
        // top edge.
        return point + size > available ? Math.max(0.0F, point - size) : point;
    }

    /**
     * Places the item so that it ends at the point, kept within the available
     * space and never before zero.
     */
    static float clampToAvailable(final float point, final float size, final float available) {
        // Example: point 80, size 120, available 400 gives min(-40, 280) = -40, floored to 0. Any
        // size larger than the available space also gives 0.
        return Math.max(0.0F, Math.min(point - size, available - size));
    }

    FilterPopover(final float x, final float y) {
        // The wrapper is built before this popover exists, so its back-reference is assigned right
        // after super.
        super("Filter Popover", new FilterPopoverWrapper(x, y));

        ((FilterPopoverWrapper) getContent()).popover = this;

        // Drops the default backdrop class so only the popover class styles the panel.
        getStyleSet().removeName("modal-backdrop");
        getStyleSet().addName(FilterPopover.ROW_CLASS_NAME);

        getContent().getStyleSet().addName(FilterPopover.WRAPPER_CLASS_NAME);
        // Absolute, so the offsets from the overridden getLeft and getTop place the wrapper within
        // the popover.
        getContent().setPositionType(YogaPositionType.ABSOLUTE);
    }

    /** Appends one filter row (icon + label + count) that closes the panel and fires the action on click. */
    FilterPopover buildRow(
        final char icon,
        final String name,
        final String count,
        final boolean active,
        final Runnable action
    ) {
        final var view = UiFactory.loadModMenuView("filter-popover-row");

        final var root = (Box) view.getRoot();

        view.getNode("iconHost", Box.class).addChild(UiFactory.createIcon(icon, "filter-popover-icon"));
        view.getNode("label", TextElement.class).setContent(UiFactory.toText(name));
        view.getNode("count", TextElement.class).setContent(UiFactory.toText(count));

        // The check glyph is always set; `active` only toggles its visibility and the root's
        // selected class.
        UiFactory.applyIconGlyph(view.getNode("check", TextElement.class), '\uf00c');
        view.getNode("check", TextElement.class).setShown(active);
        UiFactory.setClassEnabled(root, "selected", active);

        // The panel closes before the action runs.
        UiFactory.bindAction(root, () -> {
            close();
            action.run();
        });

        // Rows appear in the order buildRow is called; returning this allows chaining.
        getContent().addChild(root);

        return this;
    }
}
