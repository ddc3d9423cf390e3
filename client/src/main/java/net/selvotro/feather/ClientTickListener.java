/*
 * Bridges Fabric's client tick callbacks to the TickEvents listener sets. Every client tick fires
 * the general listeners and, while client.field_1724 is set, the player listeners as well. World
 * ticks reach WORLD_TICK_LISTENERS only for levels that pass method_8608.
 */
package net.selvotro.feather;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_638;

public class ClientTickListener implements Observer2 {

    /**
     * Each call registers four new callbacks, so running it twice would dispatch every tick twice.
     */
    @Override
    public void onChange(ProxyContext context) {
        ClientTickEvents.START_CLIENT_TICK.register(client -> tickClient(client, TickEvents.Phase.START));
        ClientTickEvents.END_CLIENT_TICK.register(client -> tickClient(client, TickEvents.Phase.END));
        ClientTickEvents.START_WORLD_TICK.register(level -> tickWorld(level, TickEvents.Phase.START));
        ClientTickEvents.END_WORLD_TICK.register(level -> tickWorld(level, TickEvents.Phase.END));
    }

    private void tickClient(class_310 client, TickEvents.Phase phase) {
        TickEvents.TICK_LISTENERS.getListener().tick(phase);
        if (client.field_1724 != null) {
            TickEvents.PLAYER_TICK_LISTENERS.getListener().tick(phase, client.field_1724);
        }
    }

    private void tickWorld(class_1937 level, TickEvents.Phase phase) {
        // Levels failing method_8608 are skipped, which keeps the class_638 cast below from being
        // reached for them.
        if (level.method_8608()) {
            TickEvents.WORLD_TICK_LISTENERS.getListener().tick(phase, (class_638) level);
        }
    }
}
