/*
 * Animates and draws one class_368 widget each frame. render applies the per-type enable flags
 * from the ToastControl settings captured at construction. It slides the widget in or out along a
 * squared progress curve, horizontally or, with fromTop, vertically, draws it under a pushed
 * matrix, and follows whatever direction the widget reports afterward. It returns false when the
 * widget is filtered out, or when its direction is not field_2210 and a full duration has passed
 * since the last change.
 */
package net.selvotro.feather;

import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_366;
import net.minecraft.class_367;
import net.minecraft.class_368;
import net.minecraft.class_370;
import net.minecraft.class_372;

public class WidgetAnimator<T extends class_368> {
    private final T widget;
    final int offset;
    private long startTime = -1L;
    private long lastHoldTime = -1L;
    private class_368.class_369 direction = class_368.class_369.field_2210;
    private ToastControl.ToastControlSettings settings;

    public WidgetAnimator(ToastControl origin, T widget, int offset) {
        this.widget = widget;
        this.offset = offset;
        this.settings = origin.getSettings();
    }

    public long getDuration() {
        // Duration is animationDuration times 200, rounded up: 1.5 gives 300 Platform2.millis
        // units.
        return (long)Math.ceil(this.settings.animationDuration * 200.0);
    }

    public T getWidget() {
        return this.widget;
    }

    private float easedProgress(long pTimeSinceLastVisible) {
        if (!this.settings.playAnimation) {
            return 1.0f;
        }
        // Example: duration 300 and 150 elapsed give 0.5, squared to 0.25; with direction
        // field_2209 the result is 0.75.
        float progress = class_3532.method_15363((float)(pTimeSinceLastVisible - this.startTime) / this.getDuration(), 0.0f, 1.0f);
        progress *= progress;
        return this.direction == class_368.class_369.field_2209 ? 1.0f - progress : progress;
    }

    public boolean render(int widgetX) {
        if (!this.settings.toastsEnabled) {
            return false;
        }
        // These filters run before any timing state changes, so a suppressed widget never starts
        // its timer or plays a sound.
        if (!this.settings.advancementToastsEnabled && this.widget instanceof class_367) {
            return false;
        }
        if (!this.settings.recipeToastsEnabled && this.widget instanceof class_366) {
            return false;
        }
        if (!this.settings.systemToastsEnabled && this.widget instanceof class_370) {
            return false;
        }
        if (!this.settings.tutorialToastsEnabled && this.widget instanceof class_372) {
            return false;
        }
        class_310 client = class_310.method_1551();
        long duration = this.getDuration();
        long currentTime = Platform2.millis();
        float scale = (float)this.settings.scale;
        float toastWidth = this.widget.method_29049();
        float toastHeight = this.widget.method_29050();
        if (this.startTime == -1L) {
            this.startTime = currentTime;
            if (this.settings.playSound) {
                this.direction.method_1988(client.method_1483());
            }
        }
        // lastHoldTime moves only during the first duration of a field_2210 phase, so cycleTime
        // below counts from about the end of the slide-in.
        if (this.direction == class_368.class_369.field_2210 && currentTime - this.startTime <= duration) {
            this.lastHoldTime = currentTime;
        }
        float horizontalProgress = 1.0f;
        if (!this.settings.fromTop) {
            horizontalProgress = this.easedProgress(currentTime);
        }
        float xProgress = toastWidth * horizontalProgress;
        // Example without anchorLeft: widgetX 300, width 160, scale 1 and progress 0.25 give 300 -
        // 40 + 0 = 260; with anchorLeft, x runs from -160 at progress 0 to 0 at progress 1.
        float baseX = this.settings.anchorLeft ? xProgress - toastWidth : widgetX - xProgress + (toastWidth - toastWidth * scale);
        float verticalProgress = 1.0f;
        if (this.settings.fromTop) {
            verticalProgress = this.easedProgress(currentTime);
        }
        // Equals scale × height × (offset × v + v - 1): with offset 2, height 32 and scale 1 it is
        // 64 at v = 1 and -32 at v = 0.
        float baseY = this.offset * toastHeight * scale * verticalProgress + (scale * -toastHeight + scale * toastHeight * verticalProgress);
        ErrorGuard.pushMatrix();
        ErrorGuard.translateDouble(baseX + this.settings.xOffset, baseY + this.settings.yOffset, 800.0);
        ErrorGuard.scaleXYZ(scale, scale, scale);
        long cycleTime = (long)Math.ceil((currentTime - this.lastHoldTime) * this.settings.cycleSpeed);
        this.widget.method_1986(ErrorGuard.getGuiGraphics(), client.field_1772, cycleTime);
        this.widget.method_61989(client.method_1566(), cycleTime);
        class_368.class_369 newDirection = this.widget.method_61988();
        ErrorGuard.popMatrix();
        if (newDirection != this.direction) {
            float progress = 1.0f - this.easedProgress(currentTime);
            // Moves startTime back by (1 - current eased value) × duration; for example, 0.64 with
            // duration 300 puts it 108 before now.
            this.startTime = currentTime - (int)(progress * duration);
            this.direction = newDirection;
            if (this.settings.playSound) {
                this.direction.method_1988(client.method_1483());
            }
        }
        return this.direction == class_368.class_369.field_2210 || currentTime - this.startTime <= duration;
    }
}
