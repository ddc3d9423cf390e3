/*
 * Animates the item stacks involved in an inventory click: the carried stack and the clicked
 * slot's stack change size when a click raises the count or places a different item. The
 * CLICK_EVENT hook records the carried and slot counts and items. The ALT_CLICK_EVENT hook
 * compares the state it sees against that record and starts either the carried Animator or a
 * per-slot one in itemAnimations. Slot and dragged-item render hooks wrap item drawing in a
 * begin/end pair scaled from the animator's progress, and the end of each client tick drops
 * finished slot animators.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.selvotro.feather.mixin.client.ScreenStateAccessor;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;

public class EagerFeatureJ extends FeatureBase {
    /**
     * A snapshot taken in CLICK_EVENT and compared in ALT_CLICK_EVENT. A count of 0 and a null
     * item stand for an empty stack.
     */
    private int lastCarriedCount = 0;
    private net.minecraft.class_1792 lastCarriedItem = null;
    private int lastHoveredCount = 0;
    private net.minecraft.class_1792 lastHoveredItem = null;

    /**
     * Holds one animator per slot that is still animating, keyed by the slot object; a new change
     * replaces that slot's animator.
     */
    private final Map<net.minecraft.class_1735, Animator> itemAnimations = new HashMap<>();

    private final Animator carriedAnimation = new Animator();
    /**
     * Set when SLOT_RENDER_RESULT began a matrix, so SLOT_RENDERED ends only that one.
     */
    private boolean carriedActive = false;
    /**
     * The same begin/end pairing, for the dragged-stack pre and post events.
     */
    private boolean hoverActive = false;

    @Inject
    EagerFeatureJ(class_310 client, TaskScheduler taskScheduler) {
        super(client, taskScheduler);
    }


    @Override
    public boolean isEnabledSetting() {
        return getSettings().enabledFlag;
    }

    @Override
    public void registerCallbacks() {
        SlotRenderer.SLOT_RENDER_RESULT.register((handler, slot, renderContext) -> {
            if (!this.shouldRender()) return false;

            Animator animator = this.itemAnimations.get(slot);
            if (animator == null) return false;

            net.minecraft.class_1799 stack = slot.method_7677();

            if(stack.method_7960()) {
                return false;
            }

            var matrices = renderContext.getRenderTarget();

            if(matrices == null) {
                return false;
            }

            float progress = animator.getProgress(Platform2.millis());
            float maxScale = getMaxScale();
            // Example with maxScale 0.2: progress 0 gives scale 1.2, and any progress of 0.2 or
            // more gives 1.0, so the slot item starts enlarged and shrinks back as the animator
            // advances.
            float scale = 1F + maxScale - Math.min(progress, maxScale);

            matrices.begin();
            // Scales about the centre of the 16x16 item at the slot position, which is why 8 is
            // added on each axis.
            matrices.translate6(slot.field_7873 + 8, slot.field_7872 + 8);
            matrices.scale5(scale, scale);
            matrices.translate6(-slot.field_7873 - 8, -slot.field_7872 - 8);

            // Set only after begin, so the end hook never ends a matrix that was not begun.
            this.carriedActive = true;

            return false;
        });

        SlotRenderer.SLOT_RENDERED.register((handler, slot, renderContext) -> {
            if (!this.carriedActive) return false;
            this.carriedActive = false;

            var matrices = renderContext.getRenderTarget();
            if(matrices != null) {
                matrices.end();
            }


            return false;
        });

        RenderItemStackCallback.preDraggingEvent.register((stack, x, y, matrices) -> {
            if (!this.shouldRender()) return;

            if(matrices == null) {
                return;
            }

            float scale = getCarriedScale();

            matrices.begin();
            matrices.translate6(x + 8, y + 8);
            matrices.scale5(scale, scale);
            matrices.translate6(-x - 8, -y - 8);

            this.hoverActive = true;
        });

        RenderItemStackCallback.postDraggingEvent.register((stack, x, y, matrices) -> {
            if (!this.hoverActive) return;
            this.hoverActive = false;

            if(matrices != null) {
                matrices.end();
            }
        });

        SlotClickListener.CLICK_EVENT.register((handler, slot, clickData) -> {
            if (!this.shouldRender()) return false;
            if (!(net.minecraft.class_310.method_1551().field_1755 instanceof ScreenStateAccessor screen)) return false;

            // Empty stacks are recorded as count 0 and a null item, so any non-empty result later
            // counts as a change.
            this.lastCarriedCount = !getDisplayedCarried(screen).method_7960() ? getDisplayedCarried(screen).method_7947() : 0;
            this.lastCarriedItem = !getDisplayedCarried(screen).method_7960() ? getDisplayedCarried(screen).method_7909() : null;
            this.lastHoveredCount = !slot.method_7677().method_7960() ? slot.method_7677().method_7947() : 0;
            this.lastHoveredItem = !slot.method_7677().method_7960() ? slot.method_7677().method_7909() : null;

            return false;
        });

        SlotClickListener.ALT_CLICK_EVENT.register((handler, slot, clickData) -> {
            if (!this.shouldRender()) return false;
            if (!(net.minecraft.class_310.method_1551().field_1755 instanceof ScreenStateAccessor screen)) return false;

            int carriedCount = !getDisplayedCarried(screen).method_7960() ? getDisplayedCarried(screen).method_7947() : 0;
            net.minecraft.class_1792 carriedItem = !getDisplayedCarried(screen).method_7960() ? getDisplayedCarried(screen).method_7909() : null;
            int hoveredCount = !slot.method_7677().method_7960() ? slot.method_7677().method_7947() : 0;
            net.minecraft.class_1792 hoveredItem = !slot.method_7677().method_7960() ? slot.method_7677().method_7909() : null;

            // Animates when the count rose or the item changed to a different non-null item.
            // Emptying the stack or lowering the count does not animate, and items are compared by
            // reference.
            if(carriedCount > this.lastCarriedCount || (carriedItem != null && this.lastCarriedItem != carriedItem)) {
                this.startCarriedAnimation();
            }

            if(hoveredCount > this.lastHoveredCount || (hoveredItem != null && this.lastHoveredItem != hoveredItem)) {
                // Replaces any animator already running for this slot, restarting its animation.
                this.itemAnimations.put(slot, this.createItemAnimation());
            }

            return false;
        });

        TickEvents.clientTicks.register(phase -> {
            if (!this.shouldRender()) return;
            // Runs once per tick, skipping the START phase. Iterating over a copy of the entries
            // lets finished animators be removed from the map inside the loop.
            if(phase == TickEvents.TickPhase.START) return;

            for (Map.Entry<net.minecraft.class_1735, Animator> entry : new ArrayList<>(this.itemAnimations.entrySet())) {
                net.minecraft.class_1735 slot = entry.getKey();
                Animator animation = entry.getValue();
                if(!animation.isFinished(Platform2.millis())) continue;
                this.itemAnimations.remove(slot);
            }
        });
    }

    private net.minecraft.class_1799 getDisplayedCarried(ScreenStateAccessor screen) {
        net.minecraft.class_1799 carried = screen.feather$getCarried();
        // Falls back to the menu's method_34255 stack when the screen's own carried stack is
        // empty.
        return carried.method_7960() ? screen.feather$getMenu().method_34255() : carried;
    }

    @Override
    public void setEnabledSetting(boolean enabled) {
        this.getSettings().enabledFlag = enabled;
    }

    public long getAnimationDuration() {
        // The settings give a count of ticks, and multiplying by 50 converts it to milliseconds,
        // so 4 ticks become 200 ms.
        return this.getSettings().animationDurationTicks * 50L;
    }

    public float getMaxScale() {
        return (float) this.getSettings().maxScale;
    }

    public float getCarriedScale() {
        float maxScale = getMaxScale();
        // Grows from 1 toward 1 + maxScale as the carried animator advances. With maxScale 0.2,
        // progress 0 gives 1.0 and any progress from 0.2 gives 1.2.
        return 1F + Math.min(this.carriedAnimation.getProgress(Platform2.millis()), maxScale);
    }

    public void startCarriedAnimation() {
        float maxScale = getMaxScale();
        // Linear easing from 0 toward maxScale over getAnimationDuration.
        this.carriedAnimation.start(Platform2.millis(), getAnimationDuration(), Integer.valueOf(0), (p) -> p, Float.valueOf(maxScale));
    }

    /**
     * Same parameters as startCarriedAnimation, but on a new Animator for each slot, so several
     * slots can animate independently.
     */
    private Animator createItemAnimation() {
        float maxScale = getMaxScale();
        Animator animator = new Animator();
        animator.start(Platform2.millis(), getAnimationDuration(), Integer.valueOf(0), (p) -> p, Float.valueOf(maxScale));

        return animator;
    }
}
