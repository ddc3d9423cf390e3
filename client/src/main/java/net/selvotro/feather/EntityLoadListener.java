package net.selvotro.feather;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;

public class EntityLoadListener implements Observer2 {

    @Override
    public void onChange(ProxyContext context) {
        // Each onChange call registers one more ENTITY_LOAD handler that forwards to
        // LevelJoinListener.joinEvent.
        ClientEntityEvents.ENTITY_LOAD.register((entity, level) -> LevelJoinListener.joinEvent.invoker()
                .joinLevel(entity, level));
    }
}
