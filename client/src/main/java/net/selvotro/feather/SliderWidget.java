/*
 * Implements a slider control: press, drag and the arrow, Home, End and Page keys all turn input
 * into a value snapped by SliderMath to the range and step, stored in value, and drawn through the
 * fill and thumb children. The fill and thumb compute their own width and left edge from the
 * slider's fraction, so refreshParts only invalidates them. Changes from user input fire the
 * change listener and a valueChanged event; keyboard changes commit at once, pointer changes
 * commit on release. setValue and setRange snap without notifying anyone.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import it.unimi.dsi.fastutil.floats.FloatConsumer;

import org.appliedenergistics.yoga.YogaEdge;
import org.appliedenergistics.yoga.YogaPositionType;
import org.jetbrains.annotations.Nullable;

/**
 * Slider: a draggable thumb showing a numeric value within a min/max range, snapped to a step size.
 * The fill and thumb parts are refreshed whenever {@link #value} changes.
 */
@ProfileClass
public class SliderWidget extends PressableWidget {
    public static final String TRACK_CLASS = "slider-track";
    public static final String FILL_CLASS = "slider-fill";
    public static final String THUMB_CLASS = "slider-thumb";

    private final Box track;
    private final SliderFill fill;
    /**
     * Package-visible so SliderFill can read the thumb width.
     */
    final SliderThumb thumb;

    private float minValue;
    private float maxValue;
    private float stepSize;
    private float value;
    /**
     * Fires on each distinct snapped value that comes from user input, not from setValue or
     * setRange.
     */
    @Nullable private FloatConsumer changeListener;
    /**
     * Fires on pointer release with the current value and on every keyboard change.
     */
    @Nullable private FloatConsumer commitListener;

    public SliderWidget(final float min, final float max, final float step, final float value) {
        super("Slider");
        this.setFlexGrow(0);
        this.minValue = min;
        // A max below min collapses the range to the single value min.
        this.maxValue = Math.max(min, max);
        this.stepSize = step;
        // The initial value goes through the same snapping as every later value.
        this.value = SliderMath.snapToStep(value, this.minValue, this.maxValue, step);

        this.track = new Box("Slider Track");
        this.track.getStyleSet().addName(TRACK_CLASS);
        // The track is stretched between the left and right edges, the fill is pinned left, and
        // the thumb's left comes from SliderThumb.getLeft.
        this.track.setPositionType(YogaPositionType.ABSOLUTE);
        this.track.setPosition(YogaEdge.LEFT, LayoutValue.ofPoints(0));
        this.track.setPosition(YogaEdge.RIGHT, LayoutValue.ofPoints(0));
        this.addChild(this.track);

        this.fill = new SliderFill(this);
        this.fill.getStyleSet().addName(FILL_CLASS);
        this.fill.setPositionType(YogaPositionType.ABSOLUTE);
        this.fill.setPosition(YogaEdge.LEFT, LayoutValue.ofPoints(0));
        this.addChild(this.fill);

        this.thumb = new SliderThumb(this);
        this.thumb.getStyleSet().addName(THUMB_CLASS);
        this.thumb.setPositionType(YogaPositionType.ABSOLUTE);
        this.addChild(this.thumb);
    }

    public float getValue() {
        return this.value;
    }

    public int getRoundedValue() {
        // Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2.
        return Math.round(this.value);
    }

    public void setValue(final float value) {
        // Programmatic change: redraws but fires neither listener nor the valueChanged event.
        this.value = SliderMath.snapToStep(value, this.minValue, this.maxValue, this.stepSize);
        this.refreshParts();
    }

    public void setRange(final float min, final float max, final float step) {
        this.minValue = min;
        this.maxValue = Math.max(min, max);
        this.stepSize = step;
        // The current value is re-snapped against the new range and step, again without notifying
        // listeners.
        this.value = SliderMath.snapToStep(this.value, this.minValue, this.maxValue, step);
        this.refreshParts();
    }

    public float getMinValue() {
        return this.minValue;
    }

    public float getMaxValue() {
        return this.maxValue;
    }

    public float getStepSize() {
        return this.stepSize;
    }

    public void setOnChange(@Nullable final FloatConsumer onChange) {
        this.changeListener = onChange;
    }

    public void setOnCommit(@Nullable final FloatConsumer onCommit) {
        this.commitListener = onCommit;
    }

    public float getFraction() {
        return SliderMath.toFraction(this.value, this.minValue, this.maxValue);
    }

    @Override
    protected void onPress(final float localX, final float localY) {
        this.updateValueFromX(localX);
    }

    @Override
    protected void onDrag(final float localX, final float localY) {
        this.updateValueFromX(localX);
    }

    @Override
    protected void onRelease(final float localX, final float localY, final boolean inside) {
        // Commits the current value whether or not the release is inside, and even if the press
        // and drag left it unchanged.
        if (this.commitListener != null) {
            this.commitListener.accept(this.value);
        }
    }

    @Override
    protected void onActivate() {
        // Activation is handled by dragging and keyboard adjustment.
    }

    @Override
    protected boolean onKeyDown(final int keycode) {
        final float keyStep = SliderMath.defaultStep(this.minValue, this.maxValue, this.stepSize);
        switch (keycode) {
            // left / down
            case 37, 40 -> {
                float target = this.value - keyStep;
                if (this.value == this.maxValue) {
                    // From max, go to the highest grid point below it, which may be less than one
                    // step down when the range is not a whole number of steps.
                    target = this.minValue + (float) Math.floor((this.maxValue - this.minValue) / keyStep) * keyStep;
                    // With range 0 to 10 and keyStep 3, floor(10/3)*3 is 9, so from 10 the target
                    // is 9; with range 0 to 9 the grid point equals max, so one more step gives 6.
                    if (target >= this.maxValue) {
                        target -= keyStep;
                    }
                }
                // Keyboard changes pass commit as true, so the commit listener fires right away.
                this.setValueInternal(target, true);
                return true;
            }
            // up / right
            case 38, 39 -> {
                this.setValueInternal(this.value + keyStep, true);
                return true;
            }
            // home
            case 36 -> {
                this.setValueInternal(this.minValue, true);
                return true;
            }
            // end
            case 35 -> {
                this.setValueInternal(this.maxValue, true);
                return true;
            }
            // page up
            case 33 -> {
                // Page keys move ten key steps and the result goes through the same snapping.
                this.setValueInternal(this.value + keyStep * 10f, true);
                return true;
            }
            // page down
            case 34 -> {
                this.setValueInternal(this.value - keyStep * 10f, true);
                return true;
            }
            default -> {
                // Returning false reports the key as unhandled.
                return false;
            }
        }
    }

    private void updateValueFromX(final float localX) {
        final float usable = this.getUsableWidth();
        // The thumb's centre follows the pointer: half the thumb width is subtracted and the rest
        // divided by the usable width, so width 110, thumb 10 and pointer 55 give (55 - 5) / 100 =
        // 0.5; with no usable width the fraction is 0.
        final float fraction = usable <= 0 ? 0 : (localX - this.thumb.getLayoutWidth() / 2f) / usable;
        // Pointer changes pass commit as false; onRelease commits instead.
        this.setValueInternal(SliderMath.fromFraction(fraction, this.minValue, this.maxValue, this.stepSize), false);
    }

    private void setValueInternal(final float newValue, final boolean commit) {
        final float snapped = SliderMath.snapToStep(newValue, this.minValue, this.maxValue, this.stepSize);
        // An unchanged snapped value returns early, so dragging within one step fires no listener
        // or event.
        if (snapped == this.value) {
            return;
        }
        this.value = snapped;
        this.refreshParts();
        if (this.changeListener != null) {
            this.changeListener.accept(snapped);
        }
        // The event is dispatched after the change listener and before the commit listener.
        this.dispatch(new RoutedEventArgs(Events2.valueChanged));
        if (commit && this.commitListener != null) {
            this.commitListener.accept(snapped);
        }
    }

    private void refreshParts() {
        this.fill.invalidateAll();
        this.thumb.invalidateAll();
    }

    private float getUsableWidth() {
        // Distance the thumb's left edge can travel, floored at 0 when the thumb is wider than the
        // slider.
        return Math.max(0, this.getLayoutWidth() - this.thumb.getLayoutWidth());
    }

    float getFillWidth() {
        // Offset of the thumb's left edge: the usable width scaled by the value's fraction.
        return this.getUsableWidth() * this.getFraction();
    }

    static final class SliderFill extends Box {
        private final SliderWidget slider;

        SliderFill(final SliderWidget slider) {
            super("Slider Fill");
            this.slider = slider;
        }

        @Override
        public float getLayoutWidth() {
            // Ends under the thumb's centre: the fill offset plus half the thumb width.
            return this.slider.getFillWidth() + this.slider.thumb.getLayoutWidth() / 2f;
        }
    }

    static final class SliderThumb extends Box {
        private final SliderWidget slider;

        SliderThumb(final SliderWidget slider) {
            super("Slider Thumb");
            this.slider = slider;
        }

        @Override
        public float getLeft() {
            // The left edge is taken from the slider's fill offset, so the thumb follows the value
            // rather than a stored position.
            return this.slider.getFillWidth();
        }
    }
}
