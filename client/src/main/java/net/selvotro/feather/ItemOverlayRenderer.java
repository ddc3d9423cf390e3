package net.selvotro.feather;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.selvotro.feather.mixin.client.ScreenStateAccessor;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_310;

/**
 * Briefly enlarges a slot's item or the displayed cursor stack when a click adds items or changes
 * the item.
 */
public class ItemOverlayRenderer extends AbstractFeatherModule {
    private int previousCount = 0;
    private class_1792 previousItem = null;

    private int previousSlotCount = 0;
    private class_1792 previousSlotItem = null;

    /**
     * Holds one tween per animated slot. Finished tweens are removed on tick.
     */
    private final Map<class_1735, Tween> slotAnimations = new HashMap<>();
    private final Tween cursorAnimation = new Tween();

    /**
     * Set when the pre-render listener pushed a matrix, so the post-render one pops only then.
     */
    private boolean highlightActive = false;

    @Inject
    ItemOverlayRenderer(class_310 minecraft, TaskScheduler scheduler) {
        super(minecraft, scheduler);
    }

    @Override
    public boolean isValid() {
        return this.getShader().dragAnimationEnabled;
    }

    @Override
    public void setVisible(boolean enabled) {
        this.getShader().dragAnimationEnabled = enabled;
    }

    @Override
    public void initialize() {
        // Only slots with a running tween and a non-empty stack are scaled, about the centre of
        // their 16-unit cell. For example, with a limit of 0.2, progress 0.05 gives 1.15, and any
        // progress at or past the limit gives 1.
        SlotRenderListener2.SLOT_RENDER_CANCEL_EVENT.register((screen, slot, context) -> {
            if (!this.isEnabled3()) return false;
            Tween tween = this.slotAnimations.get(slot);
            if (tween == null || slot.method_7677().method_7960()) return false;
            float progress = tween.progressAt(DesktopHelper.getTimeMillis());
            float scaleLimit = this.getScaleLimit();
            float scale = 1.0F + scaleLimit - Math.min(progress, scaleLimit);
            ZLayerMatrixStack matrices = context.getMatrixStack();
            matrices.pushMatrix();
            matrices.translate(slot.field_7873 + 8, slot.field_7872 + 8);
            matrices.scale(scale, scale);
            matrices.translate(-slot.field_7873 - 8, -slot.field_7872 - 8);
            this.highlightActive = true;
            return false;
        });
        SlotRenderListener2.SLOT_RENDER_EVENT.register((screen, slot, context) -> {
            if (!this.highlightActive) return false;
            this.highlightActive = false;
            context.getMatrixStack().popMatrix();
            return false;
        });
        // This push is undone by postDraggingEvent.
        RenderItemStackCallback.preDraggingEvent.register((stack, x, y, matrices) -> {
            if (!this.isEnabled3() || matrices == null) return;
            float scale = this.getCursorScale();
            matrices.pushMatrix();
            matrices.translate(x + 8, y + 8);
            matrices.scale(scale, scale);
            matrices.translate(-x - 8, -y - 8);
        });
        RenderItemStackCallback.postDraggingEvent.register((stack, x, y, matrices) -> {
            if (!this.isEnabled3() || matrices == null) return;
            matrices.popMatrix();
        });
        // Runs before the click is applied and records the displayed stack and the clicked slot's
        // stack. An empty stack is stored as count 0 and item null.
        SlotClickListener.slotClickEvent.register((screen, slot, type) -> {
            if (!this.isEnabled3() || !(class_310.method_1551().field_1755 instanceof ScreenStateAccessor containerScreen)) return false;
            class_1799 displayed = this.getDisplayedStack(containerScreen);
            this.previousCount = displayed.method_7960() ? 0 : displayed.method_7947();
            this.previousItem = displayed.method_7960() ? null : displayed.method_7909();
            class_1799 inSlot = slot.method_7677();
            this.previousSlotCount = inSlot.method_7960() ? 0 : inSlot.method_7947();
            this.previousSlotItem = inSlot.method_7960() ? null : inSlot.method_7909();
            return false;
        });
        // Compares against the snapshot taken before the click. A stack that grew or changed item
        // starts an animation, and an emptied stack never does.
        SlotClickListener.slotClickEventBackup.register((screen, slot, type) -> {
            if (!this.isEnabled3() || !(class_310.method_1551().field_1755 instanceof ScreenStateAccessor containerScreen)) return false;
            class_1799 displayed = this.getDisplayedStack(containerScreen);
            int count = displayed.method_7960() ? 0 : displayed.method_7947();
            class_1792 displayedItem = displayed.method_7960() ? null : displayed.method_7909();
            class_1799 inSlot = slot.method_7677();
            int slotCount = inSlot.method_7960() ? 0 : inSlot.method_7947();
            class_1792 slotItem = inSlot.method_7960() ? null : inSlot.method_7909();
            if (count > this.previousCount || (displayedItem != null && this.previousItem != displayedItem)) {
                this.startCursorAnimation();
            }
            if (slotCount > this.previousSlotCount || (slotItem != null && this.previousSlotItem != slotItem)) {
                this.slotAnimations.put(slot, this.createAnimation());
            }
            return false;
        });
        // Iterates over a copy so finished entries can be removed during the loop.
        TickEvents.TICK_LISTENERS.register(phase -> {
            if (!this.isEnabled3() || phase == TickEvents.Phase.START) return;
            for (Map.Entry<class_1735, Tween> entry : new ArrayList<>(this.slotAnimations.entrySet())) {
                if (entry.getValue().checkFinished(DesktopHelper.getTimeMillis())) {
                    this.slotAnimations.remove(entry.getKey());
                }
            }
        });
    }

    /**
     * Returns the carried stack when it is non-empty, otherwise the menu's method_34255 stack.
     */
    private class_1799 getDisplayedStack(ScreenStateAccessor screen) {
        class_1799 carried = screen.feather$getCarried();
        return carried.method_7960() ? screen.feather$getMenu().method_34255() : carried;
    }

    /**
     * The duration setting is in ticks: 10 gives 500 ms.
     */
    private long getDuration() {
        return this.getShader().dragAnimationDurationTicks * 50L;
    }

    private float getScaleLimit() {
        return (float) this.getShader().dragAnimationExtraScale;
    }

    /**
     * The cursor scale rises from 1 to at most 1 + limit.
     */
    private float getCursorScale() {
        return 1.0F + Math.min(this.cursorAnimation.progressAt(DesktopHelper.getTimeMillis()), this.getScaleLimit());
    }

    private void startCursorAnimation() {
        this.cursorAnimation.reset(DesktopHelper.getTimeMillis(), this.getDuration(), 0, v -> v, this.getScaleLimit());
    }

    private Tween createAnimation() {
        Tween tween = new Tween();
        tween.reset(DesktopHelper.getTimeMillis(), this.getDuration(), 0, v -> v, this.getScaleLimit());
        return tween;
    }
}
