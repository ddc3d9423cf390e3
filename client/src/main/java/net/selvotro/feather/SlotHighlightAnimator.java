/*
 * Gives inventory clicks a short scale animation. The cursor stack grows, and a slot whose stack
 * gained items or changed item shrinks back from an enlarged size. slotClickEvent stores the
 * displayed cursor stack and the clicked slot's stack, and slotClickEventBackup compares them with
 * the values it reads. Depending on the result, it starts the shared cursor Tween or a per-slot
 * Tween. Slot and dragging callbacks push a scale around each item and pop it afterwards, and the
 * tick callback drops finished slot tweens.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.selvotro.feather.mixin.client.ContainerScreenAccessor;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_310;

public class SlotHighlightAnimator extends AbstractInventoryFeature {
    /**
     * Count and item of the displayed stack when slotClickEvent last ran; 0 and null when that
     * stack is empty.
     */
    private int previousCount = 0;
    private class_1792 previousItem = null;

    /**
     * The same pair for the clicked slot's stack.
     */
    private int previousCarriedCount = 0;
    private class_1792 previousCarriedItem = null;

    /**
     * One tween per slot that gained items; an entry is removed on the first end-phase tick after
     * it finishes.
     */
    private final Map<class_1735, Tween> slotAnimations = new HashMap<>();
    private final Tween cursorAnimation = new Tween();

    @Inject
    SlotHighlightAnimator(class_310 client, TaskScheduler taskScheduler) {
        super(client, taskScheduler);
    }

    @Override
    public boolean isEnabled() {
        return getSettings().dragAnimationEnabled;
    }

    /**
     * Set when a slot's scale was pushed, so the cancel callback pops exactly that push.
     */
    private boolean highlightActive = false;

    @Override
    public void init() {
        SlotRenderCallback.RESULT_EVENTS.register((graphics, slot) -> {
            if (!isRendering()) return false;
            Tween tween = this.slotAnimations.get(slot);
            if (tween == null)
                return false;
            // An empty slot is not scaled, even if it has a tween.
            if (slot.method_7677().method_7960())
                return false;
            float progress = tween.progressAt(DesktopHelper.getTimeMillis());

            float scaleLimit = getScaleLimit();
            // Starts at 1 + limit and falls to 1 once progress reaches the limit; e.g. with limit
            // 0.2, progress 0 gives 1.2, 0.1 gives 1.1, and 0.2 or more gives 1.
            float scale = 1.0F + scaleLimit - Math.min(progress, scaleLimit);
            RenderMatrices.pushStack();
            // Scales around the slot's center, 8 units in from its corner.
            RenderMatrices.translate((slot.field_7873 + 8), slot.field_7872 + 8, 0.0F);
            RenderMatrices.scale(scale, scale, 1.0F);
            RenderMatrices.translate(-slot.field_7873 - 8, -slot.field_7872 - 8, 0.0F);
            this.highlightActive = true;
            return false;
        });
        // Pops only after a push by the result callback, and has no isRendering check, so a push
        // is undone even if the feature turns off in between.
        SlotRenderCallback.CANCEL_EVENTS.register((graphics, slot) -> {
            if (!this.highlightActive)
                return false;
            this.highlightActive = false;
            RenderMatrices.popStack();
            return false;
        });
        RenderItemStackCallback.preDraggingEvent.register((stack, x, y, matrixStack) -> {
            if (!isRendering()) return;
            // The dragged stack grows from 1 toward 1 + limit as the cursor tween advances.
            float scale = getCursorScale();
            RenderMatrices.pushStack();
            RenderMatrices.translate((x + 8), (y + 8), 0.0F);
            RenderMatrices.scale(scale, scale, 1.0F);
            RenderMatrices.translate(-x - 8, -y - 8, 0.0F);
        });
        RenderItemStackCallback.postDraggingEvent.register((stack, x, y, matrixStack) -> {
            if (!isRendering()) return;
            RenderMatrices.popStack();
        });
        SlotClickListener.slotClickEvent.register((container, slot, clickInfo) -> {
            if (!isRendering()) return false;
            // Only screens implementing ContainerScreenAccessor are tracked.
            if (!(class_310.method_1551().field_1755 instanceof ContainerScreenAccessor))
                return false;
            ContainerScreenAccessor containerScreen = (ContainerScreenAccessor) class_310.method_1551().field_1755;
            this.previousCount = !getDisplayedStack(containerScreen).method_7960()
                    ? getDisplayedStack(containerScreen).method_7947() : 0;
            this.previousItem = !getDisplayedStack(containerScreen).method_7960()
                    ? getDisplayedStack(containerScreen).method_7909() : null;
            this.previousCarriedCount = !slot.method_7677().method_7960() ? slot.method_7677().method_7947() : 0;
            this.previousCarriedItem = !slot.method_7677().method_7960() ? slot.method_7677().method_7909() : null;
            return false;
        });
        SlotClickListener.slotClickEventBackup.register((container, slot, clickInfo) -> {
            if (!isRendering()) return false;
            if (!(class_310.method_1551().field_1755 instanceof ContainerScreenAccessor))
                return false;
            ContainerScreenAccessor containerScreen = (ContainerScreenAccessor) class_310.method_1551().field_1755;
            int count = !getDisplayedStack(containerScreen).method_7960() ? getDisplayedStack(containerScreen).method_7947() : 0;
            class_1792 displayedItem = !getDisplayedStack(containerScreen).method_7960() ? getDisplayedStack(containerScreen).method_7909() : null;
            int slotCount = !slot.method_7677().method_7960() ? slot.method_7677().method_7947() : 0;
            class_1792 slotItem = !slot.method_7677().method_7960() ? slot.method_7677().method_7909() : null;
            // The cursor animates when its count grew or it now shows a different non-null item;
            // e.g. 3 to 5 cobblestone starts it, and a decrease does not.
            if (count > this.previousCount || (displayedItem != null && this.previousItem != displayedItem))
                startCursorAnimation();
            // Same test for the slot; a new tween replaces any that is running for that slot.
            if (slotCount > this.previousCarriedCount || (slotItem != null && this.previousCarriedItem != slotItem))
                this.slotAnimations.put(slot, createSlotAnimation());
            return false;
        });
        TickEvents.TICK_LISTENERS.register((phase) -> {
            if (!isRendering()) return;
            // Cleanup runs only in the non-START phase of each tick.
            if (phase == TickEvents.Phase.START)
                return;
            // Iterates over a copy so entries can be removed from the map inside the loop.
            for (Map.Entry<class_1735, Tween> entry : new ArrayList<>(this.slotAnimations.entrySet())) {
                class_1735 key = entry.getKey();
                if (!entry.getValue().checkFinished(DesktopHelper.getTimeMillis()))
                    continue;
                this.slotAnimations.remove(key);
            }
        });
    }

    private class_1799 getDisplayedStack(ContainerScreenAccessor screen) {
        class_1799 carried = screen.feather$getCarried();
        // Uses the feather$getCarried stack, or the menu's method_34255 stack when that one is
        // empty.
        return carried.method_7960() ? screen.feather$getMenu().method_34255() : carried;
    }

    @Override
    public void setRarityBorderEnabled(boolean enabled) {
        (getSettings()).dragAnimationEnabled = enabled;
    }

    public long getDuration() {
        // The setting is in ticks of 50 ms each; e.g. 4 ticks gives 200 ms.
        return (getSettings()).dragAnimationDurationTicks * 50L;
    }

    public float getScaleLimit() {
        return (float) (getSettings()).dragAnimationExtraScale;
    }

    public float getCursorScale() {
        float scaleLimit = getScaleLimit();
        // The result is 1 plus the tween's progress, capped at 1 + limit.
        return 1.0F + Math.min(this.cursorAnimation.progressAt(DesktopHelper.getTimeMillis()), scaleLimit);
    }

    public void startCursorAnimation() {
        float scaleLimit = getScaleLimit();
        // Restarts the single cursor tween from 0 to the current limit over getDuration, with
        // linear easing.
        this.cursorAnimation.reset(DesktopHelper.getTimeMillis(), getDuration(), Integer.valueOf(0), v -> v,
                Float.valueOf(scaleLimit));
    }

    /**
     * Same settings as the cursor tween, but a new instance, so each slot runs on its own clock.
     */
    private Tween createSlotAnimation() {
        float scaleLimit = getScaleLimit();
        Tween tween = new Tween();
        tween.reset(DesktopHelper.getTimeMillis(), getDuration(), Integer.valueOf(0), v -> v,
                Float.valueOf(scaleLimit));
        return tween;
    }
}
