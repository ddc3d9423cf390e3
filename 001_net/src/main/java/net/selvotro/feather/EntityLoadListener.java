package net.selvotro.feather;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;

public class EntityLoadListener implements Observer2 {

    @Override
    public void onChange(ProxyContext context) {
        // Each onChange call registers one more ENTITY_LOAD handler that forwards to
        // JOIN_LEVEL_BUS.
        ClientEntityEvents.ENTITY_LOAD.register((entity, level) -> JoinLevelListener.JOIN_LEVEL_BUS.invoker()
                .joinLevel(entity, level));
    }
}
