package net.selvotro.feather;

/**
 * Draws one node's own content into a draw context at the given opacity; handed to the
 * compositor, which may run it later or into an offscreen layer.
 */
@FunctionalInterface
public interface Submitter {
    void submit(GuiContext context, float opacity);
}
