/*
 * Registers a Fabric ENTITY_LOAD callback that passes each loaded entity and its world to the
 * joinEvent listener current at that moment. Each refresh() call adds one more registration.
 */
package net.selvotro.feather;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;

public class ClientEntityLoadHook implements Refreshable {

    @Override
    public void refresh() {
        ClientEntityEvents.ENTITY_LOAD.register(
                (ClientEntityEvents.Load) (entity, world) ->
                        LevelJoinListener.joinEvent.get().joinLevel(entity, world)
        );
    }
}
