/*
 * Shows a modal menu of clickable text options at a pointer position. The constructor builds an
 * absolutely positioned wrapper and links it back to the menu, and addOption appends options whose
 * left press closes the menu before running the action. The wrapper computes its own left and top
 * from the pointer relative to the menu's absolute origin, and clampToBounds flips it back when it
 * would overflow.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import org.appliedenergistics.yoga.YogaPositionType;

@ProfileClass
public final class ContextMenu extends ModalPanel {

    static final String CONTEXT_MENU_ID = "context-menu";
    static final String CONTEXT_MENU_WRAPPER_ID = "context-menu-wrapper";
    static final String CONTEXT_MENU_OPTION_ID = "context-menu-option";

    public ContextMenu(final float x, final float y) {
        // The wrapper is created before this exists, so owner is set right after; getLeft and
        // getTop dereference it.
        super("Context Menu", new ContextMenu.ContextMenuWrapper(x,y));
        ((ContextMenuWrapper) this.getContent()).owner = this;

        this.getStyleSet().addName("modal-backdrop");
        this.getStyleSet().addName(CONTEXT_MENU_ID);
        this.getContent().getStyleSet().addName(CONTEXT_MENU_WRAPPER_ID);
        this.getContent().setPositionType(YogaPositionType.ABSOLUTE);
    }

    public ContextMenu addOption(final TextSequence label, final Runnable action) {
        final TextElement option = new TextElement(label);
        option.getStyleSet().addName(CONTEXT_MENU_OPTION_ID);
        option.register((d) -> Disposables.track(
            option.observePointerPressed().subscribe((e) -> {
                if (e.isLeftButton() && e.isPress()) {
                    // The event is marked handled and the menu closed before the action runs, so
                    // the action sees the menu already closed.
                    e.setHandled(true);
                    this.close();
                    action.run();
                }
            }), d
        ));
        this.getContent().addChild(option);
        return this;
    }

    // keeps the menu on-screen
    static float clampToBounds(final float pointer, final float size, final float available) {
        // Overflow flips the box to the other side of the pointer: pointer 700, size 150,
        // available 800 gives 550; pointer 100, size 150, available 200 gives 0.
        if (pointer + size > available)
            return Math.max(0, pointer - size);
        return pointer;
    }

    static final class ContextMenuWrapper extends Box {
        private final float pointerX;
        private final float pointerY;

        ContextMenu owner;

        ContextMenuWrapper(final float x, final float y) {
            super("Context Menu Wrapper");
            this.pointerX = x;
            this.pointerY = y;
        }

        @Override
        public float getLeft() {
            // The pointer is turned into an offset inside the menu before clamping against the
            // menu's own layout width.
            final float originX = FlowEventProcessor.getAbsoluteX(this.owner);
            return ContextMenu.clampToBounds(this.pointerX - originX, this.getLayoutWidth(), this.owner.getLayoutWidth());
        }

        @Override
        public float getTop() {
            final float originY = FlowEventProcessor.getAbsoluteY(this.owner);
            return ContextMenu.clampToBounds(this.pointerY - originY, this.getLayoutHeight(), this.owner.getLayoutHeight());
        }
    }
}
