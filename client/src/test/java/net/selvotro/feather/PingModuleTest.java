package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_642;
import net.minecraft.class_746;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The ping HUD: the local player's latency from the server's player list, falling back to the
 * server list's own ping while the server still reports the placeholder latency of 1.
 */
@ExtendWith(HudRendererBinding.class)
class PingModuleTest {

    private static final UUID PLAYER = UUID.randomUUID();

    /** A client on a server whose server-list ping was 42 ms and whose player list reports the given latency. */
    private static PingModule.PingHudElement hudOn(boolean connected, int latency) {
        class_642 server = new class_642();
        server.field_3758 = 42;
        class_634 connection = new class_634() {
            @Override
            public class_640 method_2871(UUID id) {
                return !PLAYER.equals(id) ? null : new class_640() {
                    @Override
                    public int method_2959() {
                        return latency;
                    }
                };
            }
        };
        class_310 client = new class_310() {
            @Override
            public class_642 method_1558() {
                return connected ? server : null;
            }

            @Override
            public class_634 method_1562() {
                return connection;
            }
        };
        client.field_1724 = new class_746() {
            @Override
            public GameProfile method_7334() {
                return new GameProfile(PLAYER, "Steve");
            }
        };

        PingModule ping = new PingModule(new PlayerPingTracker(client, new TaskScheduler(client)));
        ping.setMaterial(PingModule.class.getDeclaredAnnotation(ThemeBinding.class));
        ping.setConfig(new PingModule.PingSettings());
        new ModuleLoader(null, null, null, null).load(ping);
        return (PingModule.PingHudElement) ping.getFirstElement();
    }

    @Test
    void theHudShowsThePlayersLatency() {
        PingModule.PingHudElement hud = hudOn(true, 87);

        assertEquals("87 ms", hud.getValue());
        assertTrue(hud.isTextVisible());
    }

    @Test
    void anUnmeasuredLatencyShowsTheServerListPing() {
        assertEquals("42 ms", hudOn(true, 1).getValue());
    }

    @Test
    void withoutAServerNothingIsShown() {
        PingModule.PingHudElement hud = hudOn(false, 87);

        assertEquals("0 ms", hud.getValue());
        assertFalse(hud.isTextVisible());
    }
}
