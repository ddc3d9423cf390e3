package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.class_1657;

import org.junit.jupiter.api.Test;

/**
 * Presence as the activity reporter keeps it: once the player is on a server, the first report (the client
 * environment) reaches the backend, and the player's presence turns from offline to online.
 */
class PlaytimeReporterTest {

    @Test
    void theFirstReportOnAServerPutsThePlayerOnline() throws Exception {
        try (SignedInClient signedIn = new SignedInClient()) {
            SocialModule social = new SocialModule(null, null, null, null, () -> signedIn.core, null, signedIn.client, null, null);
            social.setConfig(new SocialModule.SocialSettings());
            social.fetchSettings();
            // The reporter's background work runs in place, and the chat socket counts as connected.
            TaskScheduler inPlace = new TaskScheduler(signedIn.client) {
                @Override
                public void runInBackground(Runnable task) {
                    task.run();
                }
            };
            ChatServerModule chat = new ChatServerModule(null, null, null) {
                @Override
                public boolean isConnected() {
                    return true;
                }
            };
            new PlaytimeReporter(signedIn.core, signedIn.http, social, chat, inPlace).initialize();
            FriendsService friends = new FriendsService(signedIn.api);
            LoginListener.EVENT.invoker().login(new class_1657(), "play.sample-server.net", 25565);
            assertEquals(SocialApiModels.PresenceStatus.OFFLINE, friends.getPresence(signedIn.me).getStatus());

            TickEvents.TICK_LISTENERS.invoker().tick(TickEvents.Phase.END);

            assertEquals(SocialApiModels.PresenceStatus.ONLINE, friends.getPresence(signedIn.me).getStatus());
        }
    }
}
