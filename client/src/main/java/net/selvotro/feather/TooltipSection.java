package net.selvotro.feather;

import net.minecraft.class_1799;

/**
 * A section that displays a single text field.
 */
public class TooltipSection
{
    /**
     * Function interface for accessing the module's text stat field.
     */
    public interface StatProvider {
        String getStat(class_1799 item);
    }
    /**
     * Function interface for accessing the section's prefix.
     */
    public interface PrefixProvider {
        String getPrefix();
    }
    /**
     * Function interface for accessing the config's enabled field.
     */
    public interface EnabledProvider {
        boolean isEnabled();
    }
    /**
     * Function interface for accessing the config's mock field.
     */
    public interface MockProvider {
        String getMock();
    }
    /**
     * Function interface for accessing the config's color field.
     */
    public interface ColorProvider {
        ColorSetting getColor();
    }

    /**
     * The section owns one text panel; every setText call writes into it and restyles it.
     */
    private final WrappedTextPanel widget;

    private final StatProvider statSource;
    private final EnabledProvider enabledSource;
    private final MockProvider mockSource;
    private final ColorProvider colorSource;
    /**
     * Defaults to an empty prefix so sections built without a PrefixProvider add nothing.
     */
    private PrefixProvider prefixSource = () -> "";

    public TooltipSection(
        EnabledProvider enabledSource,
        StatProvider store_stat,
        MockProvider mockSource,
        ColorProvider colorSource
    ) {
        this.statSource = store_stat;
        this.enabledSource = enabledSource;
        this.mockSource = mockSource;
        this.colorSource = colorSource;

        // The mock is read once here for the initial text; later mock changes show only through
        // refresh.
        widget = new WrappedTextPanel(mockSource.getMock());
    }

    public TooltipSection(
        PrefixProvider prefixSource,
        EnabledProvider enabledSource,
        StatProvider store_stat,
        MockProvider mockSource,
        ColorProvider colorSource
    ) {
        this(enabledSource, store_stat, mockSource, colorSource);
        // Assigned after the delegated constructor, so the panel's initial text never carries this
        // prefix.
        this.prefixSource = prefixSource;
    }

    public UiElement getWidget() {
        return widget;
    }

    public String getPrefix() {
        // The provider returns a translation key, not display text.
        return TextUtil.translate(prefixSource.getPrefix());
    }

    /**
     * Shows the mock text instead of values from the item.
     */
    public void refresh()
    {
        setText(getMockText());
    }

    /**
     * Updates the data based on the item stack.
     */
    public void update(ItemInfoModule.ItemInfoSettings settings, class_1799 item)
    {
        setText(getStatText(item));
        widget.setShadow(settings.textShadow);
    }
    
    /**
     * Updates the text widget to contain the input string.
     */
    protected void setText(String text)
    {
        // Blank text is replaced by "" and the panel is hidden, so whitespace never takes up
        // tooltip space.
        boolean hasText = TooltipUtils.hasNonWhitespace(text);

        if(!hasText)
            text = "";

        widget.appendText(text);
        for(TextSink lineWidget: widget.getChildren()) {
            // Every line child is re-centred after each append.
            lineWidget.getSelf().setHorizontallyCentered(true);
        }
        // The colour is read again on every update, so config edits apply without rebuilding the
        // section.
        ColorSetting color = colorSource.getColor();
        widget.setStyle(color);
        // Hidden when the config disables the section, even if there is text.
        widget.setHidden(!isEnabled() || !hasText);
    }


    public boolean isEnabled()
    {
        return enabledSource.isEnabled();
    }

    /**
     * Returns the stat text for the item stack, prefixed if it is not blank.
     */
    public String getStatText(class_1799 item)
    {
        String text = statSource.getStat(item);
        
        // The prefix is added only to non-blank stats, so an empty stat stays blank and setText
        // hides the section.
        if(TooltipUtils.hasNonWhitespace(text))
            text = getPrefix() + text;
        return text;
    }

    /**
     * Returns true if the section is enabled and has non-whitespace
     * characters to display.
     */
    public boolean hasText()
    {
        if(!isEnabled())
            return false;
        
        return !widget.isHidden()
            && TooltipUtils.hasNonWhitespace(widget.getStyle().toString());
    }

    public int getContentWidth()
    {
        return (int) Math.ceil(widget.getHeight());
    }

    public int getContentHeight()
    {
        return (int) Math.ceil(widget.getWidth());
    }

    public String getMockText()
    {
        return getPrefix() + mockSource.getMock();
    }

    public ColorSetting getColor() {
        return colorSource.getColor();
    }
}
