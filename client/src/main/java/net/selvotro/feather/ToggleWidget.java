/*
 * A pressable on/off switch whose knob child slides between the left and right padding edges as an
 * animated value moves between 0 and 1. User activation flips the state, animates the knob over
 * the styled transition time, calls onChange and dispatches a valueChanged event. setChecked
 * changes the state silently and moves the knob straight to its end position. While the widget is
 * in a scene, a frame callback invalidates the knob during animation, and the knob computes its
 * left offset from the animation value each time it is read.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import io.reactivex.rxjava3.disposables.Disposable;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import org.appliedenergistics.yoga.YogaEdge;
import org.appliedenergistics.yoga.YogaPositionType;
import org.jetbrains.annotations.Nullable;

@ProfileClass
public class ToggleWidget extends PressableWidget {
    public static final String KNOB_NODE_ID = "toggle-knob";

    public static final PropertyKey<Float> KNOB_TRANSITION = OptionFactory.create(ToggleWidget.class, "knob-transition", 0.15f);

    private final KnobWidget knob;
    final FloatAnimator knobAnimation = new FloatAnimator(0.0f);
    private float transitionMillis = 150.0f;
    private boolean animating;
    private boolean checked;
    private @Nullable BooleanConsumer onChange;
    private final RenderScene.FrameCallback frameListener = this::onFrame;

    public ToggleWidget() {
        super("Toggle");
        this.setFlexGrow(0.0f);

        this.knob = new KnobWidget(this);
        this.knob.getStyleSet().addName(KNOB_NODE_ID);
        this.knob.setPositionType(YogaPositionType.ABSOLUTE);
        this.addChild(this.knob);

        this.register(d -> {
            d.add(observe(KNOB_TRANSITION).subscribe(
                    value -> this.transitionMillis = value.orElse(0.15f) * 1000
            ));

            var scene = getScene();
            if (scene != null) {
                scene.addFrameCallback(this.frameListener);
                d.add(Disposable.fromAction(() -> scene.removeFrameCallback(frameListener)));
            }
        });
    }

    private boolean onFrame(long frameTimeNanos) {
        // The animating flag allows one more invalidation after the animator stops, so the knob is
        // redrawn at its final position before the callback returns false.
        if (knobAnimation.isAnimating(Platform2.millis()) || animating) {
            animating = knobAnimation.isAnimating(Platform2.millis());
            this.knob.invalidateAll();
            return animating;
        }
        return false;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.applyChecked(checked, false);
    }

    public void setOnChange(@Nullable BooleanConsumer onChange) {
        this.onChange = onChange;
    }

    @Override
    protected void onActivate() {
        this.applyChecked(!this.checked, true);
    }

    private void applyChecked(boolean checked, boolean fromUser) {
        // An unchanged value returns early, so no callback, event or animation fires.
        if (this.checked == checked) {
            return;
        }

        this.checked = checked;
        if (checked) {
            this.getStylesView().onStart(":checked");
        } else {
            this.getStylesView().removeName(":checked");
        }

        if (fromUser) {
            this.knobAnimation.animateTo(checked ? 1.0f : 0.0f, this.transitionMillis, Platform2.millis());
            animating = true;
            if (this.onChange != null) {
                this.onChange.accept(checked);
            }
            this.dispatch(new RoutedEventArgs(Events2.valueChanged));
        } else {
            // Programmatic changes skip the animation and invalidate the knob at once.
            this.knobAnimation.snapTo(checked ? 1.0f : 0.0f);
            this.knob.invalidateAll();
        }
    }

    static final class KnobWidget extends Box {
        private final ToggleWidget toggle;

        KnobWidget(ToggleWidget toggle) {
            super("Toggle Knob");
            this.toggle = toggle;
        }

        @Override
        public float getLeft() {
            float left = this.toggle.getLayoutNode().getLayoutPadding(YogaEdge.LEFT);
            float right = this.toggle.getLayoutNode().getLayoutPadding(YogaEdge.RIGHT);
            // Travel is the inner width left over after the knob. For a 40-wide toggle with 2
            // padding on each side and a 16-wide knob, travel is 20, so at value 0.5 the left
            // offset is 2 + 10 = 12; negative travel is clamped to zero.
            float travel = this.toggle.getLayoutWidth() - left - right - this.getLayoutWidth();
            return left + Math.max(0.0f, travel) * this.toggle.knobAnimation.valueAt(Platform2.millis());
        }
    }
}
