/*
 * Drives one text line of an item-info display from five suppliers: the enabled check, the stat
 * text for a stack, a mock preview, a color and an optional prefix. refresh shows the prefixed
 * mock, while updateFromConfig shows the prefixed stat for a real stack and applies the shadow
 * setting. Both go through applyEntry, which blanks whitespace-only text, centers each label, sets
 * the color, and disables the widget when the line is off or empty.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;

public class StatDisplay {
    private final StatSource statSource;
    private final EnabledSource enabledSource;
    private final MockSource mockSource;
    private final ColorSource colorSource;
    private PrefixSource prefixSource = () -> "";
    private final MultiLineText entryField;

    public StatDisplay(EnabledSource enabledLambda, StatSource entryLambda, MockSource mockLambda, ColorSource colorLambda) {
        this.statSource = entryLambda;
        this.enabledSource = enabledLambda;
        this.mockSource = mockLambda;
        this.colorSource = colorLambda;
        // Starts with the bare mock text, without prefix or color, until refresh or
        // updateFromConfig runs.
        this.entryField = new MultiLineText(mockLambda.getMock());
    }

    public StatDisplay(PrefixSource prefixLambda, EnabledSource enabledLambda, StatSource entryLambda, MockSource mockLambda, ColorSource colorLambda) {
        this(enabledLambda, entryLambda, mockLambda, colorLambda);
        // Assigned after the chained constructor has built the widget, so the prefix first appears
        // on the next applyEntry.
        this.prefixSource = prefixLambda;
    }

    public Widget getWidget() {
        return this.entryField;
    }

    public String getPrefix() {
        return TextUtils.translate(this.prefixSource.getPrefix());
    }

    public void refresh() {
        this.applyEntry(this.getMockEntry());
    }

    public void updateFromConfig(ItemInfoModule.ItemInfoSettings config, class_1799 stack) {
        this.applyEntry(this.buildEntry(stack));
        this.entryField.setShadow(config.textShadow);
    }

    protected void applyEntry(String entry) {
        boolean notAllWhitespace = ItemTooltips.hasNonWhitespace(entry);
        // Whitespace-only text is replaced by an empty string, and the same test disables the
        // widget below.
        if (!notAllWhitespace) {
            entry = "";
        }
        this.entryField.setText(TextSequence.of(entry));

        for (LabelWidget text : this.entryField.getWidgets()) {
            text.self().setCenterX(true);
        }

        ColorSetting c = this.colorSource.getColor();
        this.entryField.setColor(c);
        this.entryField.setDisabled(!this.isEnabled() || !notAllWhitespace);
    }

    public boolean isEnabled() {
        return this.enabledSource.isEnabled();
    }

    public String buildEntry(class_1799 stack) {
        String entry = this.statSource.getStat(stack);
        // A blank stat gets no prefix, so a prefix alone cannot make the line look filled.
        if (ItemTooltips.hasNonWhitespace(entry)) {
            entry = this.getPrefix() + entry;
        }
        return entry;
    }

    public boolean hasEntry() {
        if (!this.isEnabled()) {
            return false;
        }
        // Requires the module enabled, the widget not disabled, and text that is not only
        // whitespace.
        return !this.entryField.isDisabled() && ItemTooltips.hasNonWhitespace(this.entryField.getText().toString());
    }

    public int getHeight() {
        return (int) Math.ceil(this.entryField.getEffectiveHeight());
    }

    public int getWidth() {
        return (int) Math.ceil(this.entryField.getEffectiveWidth());
    }

    public String getMockEntry() {
        return this.getPrefix() + this.mockSource.getMock();
    }

    public ColorSetting getColor() {
        return this.colorSource.getColor();
    }

    public interface ColorSource {
        ColorSetting getColor();
    }

    public interface PrefixSource {
        String getPrefix();
    }

    public interface EnabledSource {
        boolean isEnabled();
    }

    public interface StatSource {
        String getStat(class_1799 stack);
    }

    public interface MockSource {
        String getMock();
    }
}
