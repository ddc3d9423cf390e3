/*
 * Registers a Fabric client entity-load callback that hands each loaded entity and world to
 * LevelJoinListener's join-level handler.
 */
package net.selvotro.feather;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;

public class EntityLoadListener implements Hook {
    @Override
    public void invoke() {
        // The handler is fetched inside the lambda, so each event uses the handler current at that
        // moment.
        ClientEntityEvents.ENTITY_LOAD.register((e, l) -> LevelJoinListener.joinLevelEvent.getHandler().joinLevel(e, l));
    }
}
