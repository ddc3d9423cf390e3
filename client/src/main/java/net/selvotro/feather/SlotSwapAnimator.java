/*
 * Animates items sliding between inventory slots after a click. A first click listener snapshots
 * every slot's item and count. A second compares the slots with that snapshot and starts an
 * animation for each changed slot other than the clicked one, moving from the clicked slot toward
 * it. The slot render listener draws animations whose target holds the rendered item, and a
 * start-of-tick listener drops those past full progress. Duration, the hide-stack option and the
 * enabled flag come from getShader().
 */
package net.selvotro.feather;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1799;
import net.minecraft.class_310;

public class SlotSwapAnimator extends AbstractFeatherModule {

    private static final FeatherAssert logger = Assertions.forName("SmoothSwapping");

    /**
     * A concurrent map, so the tick listener can remove entries while iterating with forEach. It
     * is keyed by target slot, so a newer animation for a slot replaces the older one.
     */
    public final Map<InterfaceSlot, SwapAnimation> swapAnimations = new ConcurrentHashMap<>();
    /**
     * Snapshot written by the first click listener and read by the second; it is cleared before
     * each refill and left as is when the screen is not InventorySlots.
     */
    public final Map<InterfaceSlot, ItemData> slotItemsBefore = new HashMap<>();
    public final Map<InterfaceSlot, Integer> slotCountsBefore = new HashMap<>();

    @Inject
    SlotSwapAnimator(class_310 minecraft, TaskScheduler scheduler) {
        super(minecraft, scheduler);
    }

    /** Returns the animation duration in seconds. */
    public double getDuration() {
        return getShader().smoothSwapDuration;
    }

    public boolean shouldRenderOldItem() {
        return !getShader().smoothSwapHideStack;
    }

    @Override
    public boolean isValid() {
        return this.getShader().smoothSwappingEnabled;
    }

    @Override
    public void setVisible(boolean enabled) {
        this.getShader().smoothSwappingEnabled = enabled;
    }

    /**
     * A null stack is logged and skipped. Push, translate and pop sit in try/finally, so the
     * matrix stack stays balanced even if item rendering throws.
     */
    public void renderItemStack(ZLayerMatrixStack matrixStack, ItemData item, int x, int y, double xOffset, double yOffset) {
        if (matrixStack == null) {
            logger.fail("matrixStack is null in renderItemStack");
            return;
        }

        matrixStack.pushMatrix();
        try {
            matrixStack.translate((float) xOffset, (float) yOffset);

            Fonts.postItemRender(matrixStack, (class_1799) item, x, y, 1, false, false);
        } finally {
            matrixStack.popMatrix();
        }
    }

    public void renderItemStack(ZLayerMatrixStack matrixStack, ItemData item, int x, int y) {
        renderItemStack(matrixStack, item, x, y, 0.0, 0.0);
    }

    @Override
    public void initialize() {
        SlotClickListener.slotClickEvent.register((screen, slot, type) -> {
            if (!isEnabled3())
                return false;

            if (screen instanceof InventorySlots) {
                this.slotItemsBefore.clear();
                this.slotCountsBefore.clear();

                for (InterfaceSlot otherSlot : ((InventorySlots) screen).getSlots()) {
                    ItemData item = otherSlot.getRawItemInterface();
                    this.slotItemsBefore.put(otherSlot, item);
                    this.slotCountsBefore.put(otherSlot, item.interfaceGetAmount());
                }
            }

            return false;
        });

        SlotClickListener.slotClickEventBackup.register((screen, slot, type) -> {
            if (!isEnabled3()) {
                return false;
            }

            if (screen instanceof InventorySlots) {
                InterfaceSlot slotClicked = (InterfaceSlot) slot;
                InventorySlots container = (InventorySlots) screen;

                for (InterfaceSlot otherSlot : container.getSlots()) {
                    ItemData item = otherSlot.getRawItemInterface();
                    ItemData otherItem = this.slotItemsBefore.get(otherSlot);
                    Integer otherSize = this.slotCountsBefore.get(otherSlot);

                    // Slots with no snapshot entry cannot be compared and get no animation.
                    if (otherItem == null || otherSize == null) {
                        continue;
                    }

                    // A slot changed if it now holds a different item or more of the same item; a
                    // count that only fell starts nothing.
                    if (!item.interfaceMatches(otherItem) || item.interfaceGetAmount() > otherSize) {

                        if (otherSlot != slotClicked) {
                            // True only in the count-grew case, since a mismatch is the other way
                            // into this branch; the animation then also draws the unchanged stack
                            // in place.
                            boolean oldItem = item.interfaceMatches(otherItem);

                            SwapAnimation swapAnimation = new SwapAnimation(otherSlot, slotClicked, oldItem);
                            swapAnimations.put(otherSlot, swapAnimation);
                        }
                    }
                }
            }
            return false;
        });

        SlotRenderListener2.SLOT_RENDER_CANCEL_EVENT.register((screen, part, context) -> {
            if (!isEnabled3()) {
                return false;
            }

            if (part instanceof InterfaceSlot) {
                InterfaceSlot slot = (InterfaceSlot) part;
                boolean rendered = false;

                for (SwapAnimation swapAnimation : swapAnimations.values()) {
                    if (swapAnimation.isValid()) {
                        // Reference comparison: only animations whose target slot holds this very
                        // item object are drawn here.
                        if (swapAnimation.goal.getRawItemInterface() == slot.getRawItemInterface()) {
                            // Only the first matching animation may draw the static old stack;
                            // later ones draw only the moving copy.
                            swapAnimation.render(context, slot, !rendered && this.shouldRenderOldItem());
                            rendered = true;
                        }
                    }
                }

                // Returning true cancels the slot's normal rendering, which happens only when an
                // animation drew and the hide-stack option is off.
                return rendered && this.shouldRenderOldItem();
            }
            return false;
        });

        TickEvents.TICK_LISTENERS.register(phase -> {
            if (!isEnabled3()) {
                return;
            }

            if (phase == TickEvents.Phase.START) {
                this.swapAnimations.forEach((key, swapAnimation) -> {
                    // Progress above 1.0 means the full duration has passed; until then
                    // getCappedProgress holds rendering at the end position.
                    if (swapAnimation.getProgress() > 1.0) {
                        swapAnimations.remove(key);
                    }
                });
            }
        });
    }

    public class SwapAnimation {
        protected final InterfaceSlot origin;
        public final InterfaceSlot goal;
        protected final ItemData item;
        protected final boolean renderOldItem;
        protected long startTimeMillis;

        public SwapAnimation(InterfaceSlot goal, InterfaceSlot origin, boolean oldItem) {
            this.origin = origin;
            this.renderOldItem = oldItem;
            this.goal = goal;
            // The target's item is captured at creation; isValid later checks that the slot still
            // holds a matching item.
            this.item = goal.getRawItemInterface();
            this.startTimeMillis = System.currentTimeMillis();
        }

        public boolean isValid() {
            return goal.getRawItemInterface().interfaceMatches(this.item);
        }

        public double getElapsedSeconds() {
            return (System.currentTimeMillis() - startTimeMillis) / 1000.0;
        }

        public double getProgress() {
            // Example: with a 0.25 s duration, progress is 0.4 at 100 ms after the click.
            return getElapsedSeconds() / getDuration();
        }

        public double getCappedProgress() {
            double percent = getProgress();

            if (percent > 1.0) {
                percent = 1.0;
            }

            return percent;
        }

        public void render(RenderContext context, InterfaceSlot slot, boolean renderOldItem) {
            ZLayerMatrixStack matrixStack = context.getMatrixStack();
            double percentCapped = this.getCappedProgress();

            // The offset shrinks linearly to zero. With origin x 80, slot x 20 and progress 0.4,
            // (80 − 20) × 0.6 = 36, so the item starts over the clicked slot and slides onto its
            // target.
            double animationX = (this.origin.getX() - slot.getX()) * (1.0 - percentCapped);
            double animationY = (this.origin.getY() - slot.getY()) * (1.0 - percentCapped);

            if (renderOldItem) {
                if (this.renderOldItem) {
                    SlotSwapAnimator.this.renderItemStack(matrixStack, this.item, slot.getX(), slot.getY());
                }
            }

            SlotSwapAnimator.this.renderItemStack(matrixStack, this.item, slot.getX(), slot.getY(), animationX, animationY);
        }
    }

}
