package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

/**
 * Internal helper: a {@link Box} that also vends a {@link TitleProvider}.
 *
 * @see TitleProvider
 */
@ProfileClass
final class TooltipNamedObject extends Box implements TitleProvider {

    /** The tooltip/status-bar text. */
    private final TextSequence tooltip;

    /**
     * debugName goes only to the Box constructor. The tooltip is stored as given and
     * returned unchanged by getTitle.
     */
    TooltipNamedObject(String debugName, TextSequence tooltip) {
        super(debugName);
        this.tooltip = tooltip;
    }

    /** {@inheritDoc} */
    @Override
    public TextSequence getTitle() {
        return tooltip;
    }
}
