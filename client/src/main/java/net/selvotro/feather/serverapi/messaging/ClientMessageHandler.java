package net.selvotro.feather.serverapi.messaging;

import net.selvotro.feather.serverapi.messaging.messages.client.S2CClearDiscordActivity;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CCreateFUI;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CDestroyFUI;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CFUIMessage;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CFUIResponse;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CGetEnabledMods;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CMissPenaltyState;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CModsAction;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CServerBackground;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CSetDiscordActivity;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CSetFUIState;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CWaypointCreate;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CWaypointDestroy;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CWorldChange;

/**
 * Receives the client-bound messages after the handshake, one method per message type.
 */
public interface ClientMessageHandler {

    void handle(S2CCreateFUI message);

    void handle(S2CDestroyFUI message);

    void handle(S2CSetFUIState message);

    void handle(S2CFUIMessage message);

    void handle(S2CFUIResponse message);

    void handle(S2CGetEnabledMods message);

    void handle(S2CModsAction message);

    void handle(S2CServerBackground message);

    void handle(S2CWaypointCreate message);

    void handle(S2CWaypointDestroy message);

    void handle(S2CWorldChange message);

    void handle(S2CSetDiscordActivity message);

    void handle(S2CClearDiscordActivity message);

    void handle(S2CMissPenaltyState message);
}
