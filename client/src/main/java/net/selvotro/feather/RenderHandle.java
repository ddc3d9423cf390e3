/*
 * Declares getters for source, target and state, plus bind, unbind and remove operations.
 */
package net.selvotro.feather;

public interface RenderHandle {
    Widget getSource();

    AbstractLayoutElement getTarget();

    ResourceManager getState();

    void bind(AnchoredPosition anchored);

    void unbind();

    void remove();
}
