/*
 * Holds a fixed array of nine Hook instances, each created once when the class loads.
 */
package net.selvotro.feather;

public class RendererRegistry {
    public static final Hook[] initializers = {new AttackEntityInitializer(), new BlockHighlightInitializer(), new EntityLoadListener(), new ClientCommandInitializer(), new ClientTickHandler(), new ReloadListenerRegistrar(), new HudRendererRegistrar(), new ChannelRegistrar(), new DisconnectListener2()};
}
