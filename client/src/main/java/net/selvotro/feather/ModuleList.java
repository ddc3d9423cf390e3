/*
 * Holds one shared instance of each of nine Observer2 implementations, created once when the class
 * is first initialized, in a fixed order.
 */
package net.selvotro.feather;

public class ModuleList {
    public static final Observer2[] MODULES = new Observer2[] {
            new AttackEventHook(),
            new BlockHighlightHandler(),
            new EntityLoadListener(),
            new CommandRegistrar2(),
            new ClientTickListener(),
            new ChannelRegistrar(),
            new DisconnectObserver(),
            new ChannelRegistration(),
            new FovOverride()
    };
}
