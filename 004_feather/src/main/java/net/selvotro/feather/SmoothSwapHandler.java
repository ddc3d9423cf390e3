/*
 * Animates items moving between inventory slots after a click. On the first click event it
 * snapshots every slot's stack and count. On the alternate click event it compares each slot
 * against that snapshot. Any slot other than the clicked one that now holds a different item, or
 * more of the same, gets a SwapAnimation from the clicked slot. During slot rendering, matching
 * animations draw the item sliding from its source position. The start of each client tick removes
 * animations past their duration. The comparison only works if the snapshot event fires first;
 * slots without a snapshot are skipped.
 */
package net.selvotro.feather;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1799;
import net.minecraft.class_310;

/**
 * Smooths the movement of items in the players inventory
 */
public class SmoothSwapHandler extends FeatureBase {
    private static final NamedPreconditions logger = FeatherLogging.assertThat("SmoothSwapping");

    /**
     * Keyed by the destination slot, so a new swap into the same slot replaces the old one. The
     * concurrent map allows removal while the tick listener iterates it.
     */
    public final Map<InterfaceSlot, SwapAnimation> swaps = new ConcurrentHashMap<>();
    /**
     * Snapshot of each slot's raw stack and amount, replaced on every click; amounts are stored
     * separately so that growth of the same stack can be detected.
     */
    public final Map<InterfaceSlot, CustomItem> previousItems = new HashMap<>();
    public final Map<InterfaceSlot, Integer> previousAmounts = new HashMap<>();

    @Inject
    SmoothSwapHandler(class_310 client, TaskScheduler context) {
        super(client, context);
    }

    public double getAnimationDuration() {
        return getContext().animationDuration;
    }

    public boolean isSmoothStacking() {
        return getContext().smoothStacking;
    }

    @Override
    public boolean isEnabled() {
        return getContext().smoothSwapEnabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        getContext().smoothSwapEnabled = enabled;
    }

    /**
     * A null matrix stack is logged and nothing is drawn.
     */
    public void renderItemAt(MatrixStack matrices, CustomItem stack, int x, int y, double offsetX, double offsetY) {
        if(matrices == null) {
            logger.log("matrixStack is null in renderItemStack");
            return;
        }
        // The push and pop in finally keep the matrix stack balanced, even if item rendering
        // throws.
        matrices.push();
        try {
            matrices.translate6((float) offsetX, (float) offsetY);
            ItemRenderUtil.renderItemDecorated((class_1799) stack, x, y, 1f, false,false);
        } finally {
            matrices.pop();
        }
    }

    public void renderItem(MatrixStack stack, CustomItem itemStack, int x, int y) {
        renderItemAt(stack, itemStack, x, y, 0, 0);
    }

    @Override
    public void registerListeners() {
        // The snapshot is taken only for InventorySlots screens and is cleared first, so slots
        // from an earlier screen do not remain.
        SlotClickListener.CLICK_EVENT.register((screen, slot1, packet) -> {
            if (!isLoaded()) return false;
            if (screen instanceof InventorySlots) {
                previousItems.clear();
                previousAmounts.clear();
                for (InterfaceSlot slot : ((InventorySlots) screen).getSlots()) {
                    CustomItem stack = slot.getRawItemInterface();
                    previousItems.put(slot, stack);
                    previousAmounts.put(slot, stack.interfaceGetAmount());
                }
            }
            return false;
        });

        SlotClickListener.ALT_CLICK_EVENT.register((screen, slot1, packet) -> {
            if (!isLoaded()) return false;
            if (screen instanceof InventorySlots) {
                InterfaceSlot selectedSlot = (InterfaceSlot) slot1;
                for (InterfaceSlot slot : ((InventorySlots) screen).getSlots()) {
                    CustomItem stack = slot.getRawItemInterface();
                    CustomItem lastItem = previousItems.get(slot);
                    Integer lastStackCount = previousAmounts.get(slot);
                    if (lastItem != null && lastStackCount != null) {
                        // A slot qualifies if its item changed or its count grew; slots that only
                        // lost items are not animated.
                        if (!stack.interfaceMatches(lastItem) || stack.interfaceGetAmount() > lastStackCount) {
                            // The clicked slot itself is never animated, since it is the source.
                            if(slot != selectedSlot) {
                                boolean sameItem = stack.interfaceMatches(lastItem);
                                SwapAnimation swap = new SwapAnimation(slot, selectedSlot, sameItem);
                                swaps.put(slot, swap);
                            }

                        }
                    }
                }
            }
            return false;
        });

        // A slot gets animations whose destination holds the same item object and whose item still
        // matches the one captured at the start.
        SlotRenderer.SLOT_RENDER_RESULT.register(((screen, slot, matrices) -> {
            if (!isLoaded()) return false;
            if (!(slot instanceof InterfaceSlot)) return false;

            int renderState = 0;
            for (SwapAnimation swap : swaps.values()) {
                if (
                        swap.stillMatches() &&
                                ((InterfaceSlot) slot).getRawItemInterface() == swap.toSlot.getRawItemInterface()
                ) {
                    // Only the first matching animation may draw the stationary copy, and only
                    // with smooth stacking enabled.
                    boolean shouldRender = renderState == 0 && isSmoothStacking();
                    swap.render(matrices, ((InterfaceSlot) slot), shouldRender);
                    if (renderState != 1) renderState = 1;
                }
            }
            // Reports true only when an animation was drawn and smooth stacking is on.
            return renderState != 0 && isSmoothStacking();
        }));

        TickEvents.clientTicks.register((phase) -> {
            if(!isLoaded()) return;
            if (phase != TickEvents.TickPhase.START) {
                return;
            }
            // An animation is removed at the first tick start after its progress passes 1.
            swaps.forEach((k, v) -> {
                if (v.getProgress() > 1.0) swaps.remove(k);
            });
        });
    }

    public class SwapAnimation {
        protected final InterfaceSlot fromSlot;
        public final InterfaceSlot toSlot;
        protected final CustomItem item;

        protected final boolean sameItem;

        protected long startTime;

        /**
         * The constructor takes the destination first and the source second. The item drawn is the
         * destination's stack at creation time.
         */
        public SwapAnimation(InterfaceSlot to, InterfaceSlot from, boolean same) {
            this.fromSlot = from;
            this.sameItem = same;
            this.toSlot = to;
            this.item = to.getRawItemInterface();
            this.startTime = System.currentTimeMillis();
        }

        /**
         * Becomes false once the destination no longer matches the captured item; the animation is
         * then skipped but still expires.
         */
        public boolean stillMatches() {
            return this.toSlot.getRawItemInterface().interfaceMatches(this.item);
        }

        public double getElapsedSeconds() {
            long deltaMillis = System.currentTimeMillis() - this.startTime;
            return (double) deltaMillis / 1000.0;
        }

        /**
         * Seconds elapsed divided by the configured duration. With a duration of 0.2 s, 50 ms
         * gives 0.25.
         */
        public double getProgress() {
            return this.getElapsedSeconds() / getAnimationDuration();
        }

        public double getClampedProgress() {
            double progress = this.getProgress();
            if (progress > 1) {
                return 1;
            } else {
                return progress;
            }
        }

        public void render(RenderContext3 renderTarget, InterfaceSlot slot, boolean firstOverlap) {
            MatrixStack stack = renderTarget.getRenderTarget();
            double progress = this.getClampedProgress();

            // The offset starts at the full source-to-destination distance and shrinks to zero.
            // With the source at x 8, the destination at x 44 and progress 0.25, the offset is
            // -27, so the item is drawn at x 17.
            double xDelta = fromSlot.getX() - slot.getX();
            double yDelta = fromSlot.getY() - slot.getY();

            double xAniOffet = xDelta * (1 - progress);
            double yAniOffet = yDelta * (1 - progress);

            // Keep the stack drawn in place while the moving copy animates
            if(firstOverlap && sameItem) {
                renderItem(stack, item, slot.getX(), slot.getY());
            }

            // Once progress reaches 1 the offsets are 0, so the moving copy rests on the
            // destination slot.
            renderItemAt(stack, item, slot.getX(), slot.getY(), xAniOffet, yAniOffet);
        }
    }
}
