/*
 * Calls refresh on every registered renderer, in array order.
 */
package net.selvotro.feather;

public class ModuleUpdater {

    public static void updateAll() {
        Refreshable[] renderers = RendererRegistry.RENDERERS;
        for (Refreshable renderer : renderers) {
            renderer.refresh();
        }
    }
}
