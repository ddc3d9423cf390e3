/*
 * A pressable control that flips a boolean when activated, laid out as a row holding a styled box,
 * a mark inside that box and an optional text label. Both setChecked and activation go through
 * applyChecked, which keeps the checked flag and the ':checked' style state in step. Only
 * activation calls the onChange callback and dispatches a valueChanged event.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import org.appliedenergistics.yoga.YogaAlign;
import org.appliedenergistics.yoga.YogaFlexDirection;
import org.appliedenergistics.yoga.YogaJustify;
import org.jetbrains.annotations.Nullable;

@ProfileClass
public class Checkbox extends PressableWidget {
    public static final String BOX_CLASS = "checkbox-box";
    public static final String MARK_CLASS = "checkbox-mark";
    public static final String LABEL_CLASS = "checkbox-label";

    private final Box box;
    private final Box mark;
    private final TextElement label;

    /**
     * Starts false, and the ':checked' style state is absent to match; applyChecked is the only
     * writer and keeps the two in step.
     */
    private boolean checked;

    @Nullable
    private BooleanConsumer onChange;

    /**
     * A null text still creates the label so getLabel never returns null. The zero flex grow on
     * the row, box, mark and label keeps each at its content size instead of stretching.
     */
    public Checkbox(@Nullable final TextSequence text) {
        super("Checkbox");

        setFlexDirection(YogaFlexDirection.ROW);
        setAlignItems(YogaAlign.CENTER);
        setFlexGrow(0.0F);

        this.box = new Box("Checkbox Box");

        box.getStyleSet().addName(Checkbox.BOX_CLASS);
        box.setFlexGrow(0.0F);

        box.setAlignItems(YogaAlign.CENTER);
        box.setJustifyContent(YogaJustify.CENTER);

        addChild(box);

        this.mark = new Box("Checkbox Mark");

        mark.getStyleSet().addName(Checkbox.MARK_CLASS);
        mark.setFlexGrow(0.0F);

        box.addChild(mark);

        // Without a text the label is kept but hidden.
        this.label = new TextElement(text != null ? text : TextSequence.EMPTY);

        this.label.getStyleSet().addName(Checkbox.LABEL_CLASS);
        this.label.setFlexGrow(0.0F);
        this.label.setShown(text != null);

        addChild(label);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Programmatic changes update the state and style silently: neither onChange nor the
     * valueChanged event fires.
     */
    public void setChecked(final boolean checked) {
        applyChecked(checked, false);
    }

    public void setOnChange(@Nullable final BooleanConsumer onChange) {
        this.onChange = onChange;
    }

    public TextElement getLabel() {
        return label;
    }

    @Override
    protected void onActivate() {
        // A user activation flips the current state, so each press alternates checked and
        // unchecked.
        applyChecked(!checked, true);
    }

    private void applyChecked(final boolean checked, final boolean fromUser) {
        // Setting the state it already has is a no-op, so no style change or notification happens
        // twice.
        if (this.checked == checked) return;

        this.checked = checked;

        if (checked) {
            getStylesView().onStart(":checked");
        } else {
            getStylesView().removeName(":checked");
        }

        if (fromUser) {
            if (onChange != null) onChange.accept(checked);

            dispatch(new RoutedEventArgs(Events2.valueChanged));
        }
    }
}
