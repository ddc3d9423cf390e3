/*
 * Contract for a module's widget placed in a SlotContainer: it exposes its descriptor, host and
 * renderer and takes refresh and detach calls.
 */
package net.selvotro.feather;

public interface ModuleWidget {

    UiElement getDescriptor();

    AbstractHudElement asWidget();

    SlotContainer getContainer();

    void setRenderer(HudLayout renderer);

    void refresh();

    void detach();
}
