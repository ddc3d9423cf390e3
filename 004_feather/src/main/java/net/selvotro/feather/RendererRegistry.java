/*
 * Holds nine Refreshable instances in a fixed public array, each created once at class
 * initialization; callers see them in array order.
 */
package net.selvotro.feather;

public class RendererRegistry {
    public static final Refreshable[] RENDERERS = {
            new AttackEventHandler(),
            new HighlightRegistrar(),
            new ClientEntityLoadHook(),
            new ClientCommandRegistrar(),
            new ClientTickListener(),
            new ResourceReloadHandler(),
            new RenderRegistrar(),
            new ClientEventRegistrar(),
            new DisconnectListener2()
    };
}
