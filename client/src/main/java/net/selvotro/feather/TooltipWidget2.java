/*
 * A Box whose TitleProvider title is the optional tooltip text; getTitle returns whatever
 * setTooltip last stored, or null.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import org.jetbrains.annotations.Nullable;

@ProfileClass
public class TooltipWidget2 extends Box implements TitleProvider {
    @Nullable
    private TextSequence tooltip;

    public TooltipWidget2(String debugName) {
        super(debugName);
    }

    @Override
    @Nullable
    public TextSequence getTitle() {
        return this.tooltip;
    }

    public void setTooltip(@Nullable TextSequence tooltip) {
        this.tooltip = tooltip;
    }
}
