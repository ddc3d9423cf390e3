/*
 * Draws one toast in a fixed slot, animates its slide in and out, and tells ToastControl whether
 * the toast should keep its slot. render skips toasts whose type is disabled. Otherwise it
 * positions the toast from its eased progress, lets the toast draw and update itself, and restarts
 * the animation when the toast reports a new state. animationStart and visibleSince persist across
 * calls, with -1 meaning not yet started.
 */
package net.selvotro.feather;

import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_366;
import net.minecraft.class_367;
import net.minecraft.class_368;
import net.minecraft.class_370;
import net.minecraft.class_372;

public class ToastInstance<T extends class_368> {

    private final T toast;
    final int index;

    private long animationStart = -1L;
    private long visibleSince = -1L;
    private class_368.class_369 animationState = class_368.class_369.field_2210;

    private ToastControl.ToastControlSettings settings;

    public ToastInstance(ToastControl control, T toast, int index) {
        this.toast = toast;
        this.index = index;
        this.settings = control.getConfig();
    }

    public long getDuration() {
        // Computed as ceil(animationDuration × 200), in the units of DesktopHelper.getTimeMillis;
        // 3 gives 600 and 0.1 gives 20.
        return (long) Math.ceil(settings.animationDuration * 200D);
    }

    public T getToast() {
        return toast;
    }

    private float getEasedProgress(long currentTime) {
        if (!settings.playAnimation) {
            return 1f;
        }

        // The elapsed share of the duration, clamped to 0..1 and squared; at 300 of 600 it is
        // 0.25, or 0.75 in state field_2209.
        float unit =
                class_3532.method_15363(
                        ((currentTime - animationStart) / (float) getDuration()), 0f, 1f);
        float eased = unit * unit;
        return animationState == class_368.class_369.field_2209 ? 1 - eased : eased;
    }

    public boolean render(int scaledWidth) {
        if (!settings.toastsEnabled) {
            return false;
        }

        if (!settings.advancementToastsEnabled && toast instanceof class_367) {
            return false;
        }

        if (!settings.recipeToastsEnabled && toast instanceof class_366) {
            return false;
        }

        if (!settings.systemToastsEnabled && toast instanceof class_370) {
            return false;
        }

        if (!settings.tutorialToastsEnabled && toast instanceof class_372) {
            return false;
        }

        class_310 client = class_310.method_1551();

        long actualDuration = getDuration();
        long currentTime = DesktopHelper.getTimeMillis();
        float scale = (float) settings.scale;
        float width = this.toast.method_29049();
        float height = this.toast.method_29050();

        // The first render starts the animation and, if sound is on, plays the current state's
        // sound.
        if (this.animationStart == -1L) {
            this.animationStart = currentTime;

            if (this.settings.playSound) {
                this.animationState.method_1988(client.method_1483());
            }
        }

        // visibleSince tracks the clock while the toast is in state field_2210 within the
        // animation's duration, so the visible time passed to the toast stays near 0 until that
        // window ends.
        if (this.animationState == class_368.class_369.field_2210
                && currentTime - this.animationStart <= actualDuration) {
            this.visibleSince = currentTime;
        }

        float xProgress = 1f;
        if (!settings.fromTop) {
            xProgress = getEasedProgress(currentTime);
        }

        float realWidth = width * xProgress;
        // At scale 1, a 160-wide toast on a 400-wide screen sits at x 240 when fully in and at 320
        // at half progress; when anchored left, it moves from -160 to 0.
        float x = !settings.anchorLeft ? ((float) scaledWidth - realWidth) + (width - width * scale) : realWidth - width;

        float yProgress = 1f;
        if (settings.fromTop) {
            yProgress = getEasedProgress(currentTime);
        }

        // Rows stack by slot index; with height 32, scale 1 and index 2, progress 1 gives 64 and
        // progress 0.5 gives 32 - 16 = 16.
        float y = index * height * scale * yProgress + (-height * scale + scale * height * yProgress);

        RenderMatrices.pushStack();
        RenderMatrices.translateDouble(x + settings.xOffset, y + settings.yOffset, 800);
        RenderMatrices.scale(scale, scale, scale);

        long visibilityDuration =
                (long) Math.ceil((currentTime - this.visibleSince) * settings.cycleSpeed);

        this.toast.method_1986(
                RenderMatrices.getDrawContext(), client.field_1772, visibilityDuration);
        this.toast.method_61989(client.method_1566(), visibilityDuration);

        class_368.class_369 newState = this.toast.method_61988();
        RenderMatrices.popStack();

        if (newState != this.animationState) {
            // Backdates the start by (1 - eased) of the duration, measured under the old state, so
            // the new animation begins partway through; a fully eased toast restarts at 0.
            this.animationStart = currentTime - (int) ((1f - getEasedProgress(currentTime)) * actualDuration);
            this.animationState = newState;

            if (settings.playSound) {
                animationState.method_1988(client.method_1483());
            }
        }

        // The toast is kept while in state field_2210; in any other state, it is kept only until
        // the current animation's duration has passed.
        return this.animationState == class_368.class_369.field_2210
                || currentTime - this.animationStart <= actualDuration;
    }
}
