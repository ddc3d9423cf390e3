package net.selvotro.feather;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;

public class DisconnectListener2 implements ClientEventHooks {

	@Override
	public void invoke() {
		// The handler runs through Feather.getSettings().execute rather than directly inside the
		// disconnect callback.
		ClientPlayConnectionEvents.DISCONNECT.register((ClientPlayConnectionEvents.Disconnect) (handler, client) ->
				Feather.getSettings().execute(() ->
						ConnectionListener2.loginEvent.invoker().on(client.field_1724, handler)));
	}
}
