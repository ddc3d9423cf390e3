package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import com.google.gson.JsonParser;

import net.minecraft.class_310;
import net.minecraft.class_642;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The server address HUD: the address of the server played on, with the time played there, saved
 * across sessions and added to when the player leaves.
 */
@ExtendWith(HudRendererBinding.class)
class ServerAddressModuleTest {

    @TempDir
    Path miscDir;

    private class_642 server;

    private ServerAddressModule.ServerAddressHudElement load(Map<String, String> settings) throws Exception {
        Files.writeString(miscDir.resolve("server_playtime.json"), "{\"play.example.net\": 3725}");
        class_310 client = new class_310() {
            @Override
            public class_642 method_1558() {
                return server;
            }
        };
        ServerAddressModule module = new ServerAddressModule(client, miscDir);
        module.setMaterial(ServerAddressModule.class.getDeclaredAnnotation(ThemeBinding.class));
        module.setConfig(SettingFactory.INSTANCE.create(ServerAddressModule.ServerAddressSettings.class, settings, null).parse());
        new ModuleLoader(null, null, null, null).load(module);
        return (ServerAddressModule.ServerAddressHudElement) module.getFirstElement();
    }

    private void join(String address) {
        server = new class_642();
        server.field_3761 = address;
        LoginListener.EVENT.invoker().login(null, address, 25565);
    }

    private static void endTick() {
        TickEvents.TICK_LISTENERS.invoker().tick(TickEvents.Phase.END);
    }

    @Test
    void theTimeAlreadyPlayedOnTheServerIsShownWithItsAddress() throws Exception {
        ServerAddressModule.ServerAddressHudElement hud = load(Map.of("showPlayTime", "true", "showHours", "true", "showSeconds", "true"));
        join("play.example.net");
        endTick();

        assertEquals("play.example.net  01 : 02 : 05", hud.getValue());
    }

    @Test
    void withoutHoursTheMinutesRunOnAndLeavingOffHidesTheHud() throws Exception {
        ServerAddressModule.ServerAddressHudElement hud = load(Map.of("showPlayTime", "true", "showHours", "false", "showSeconds", "true"));
        join("play.example.net");
        endTick();
        assertEquals("play.example.net  62 : 05", hud.getValue());

        server = null;
        endTick();
        assertFalse(hud.isTextVisible());
    }

    @Test
    void leavingAddsTheSessionToTheSavedTime() throws Exception {
        load(Map.of("showPlayTime", "true"));
        new TaskScheduler(new class_310()).registerTickListener();
        join("play.example.net");
        long start = TaskScheduler.getElapsedSeconds();
        for (int tick = 0; tick < 40; tick++) {
            TickEvents.TICK_LISTENERS.invoker().tick(TickEvents.Phase.START);
        }
        endTick();
        long session = TaskScheduler.getElapsedSeconds() - start;
        assertTrue(session > 0);

        server = null;
        endTick();

        String saved = Files.readString(miscDir.resolve("server_playtime.json"));
        assertEquals(3725 + session, JsonParser.parseString(saved).getAsJsonObject().get("play.example.net").getAsLong());
    }

    @Test
    void aLeaveSeenByBothTheLeaveEventAndTheTickIsCountedOnce() throws Exception {
        load(Map.of("showPlayTime", "true"));
        new TaskScheduler(new class_310()).registerTickListener();
        join("play.example.net");
        long start = TaskScheduler.getElapsedSeconds();
        for (int tick = 0; tick < 40; tick++) {
            TickEvents.TICK_LISTENERS.invoker().tick(TickEvents.Phase.START);
        }
        endTick();
        long session = TaskScheduler.getElapsedSeconds() - start;
        assertTrue(session > 0);

        PlayerHandlerListener.leaveEvent.invoker().on(null, null);
        server = null;
        endTick();

        String saved = Files.readString(miscDir.resolve("server_playtime.json"));
        assertEquals(3725 + session, JsonParser.parseString(saved).getAsJsonObject().get("play.example.net").getAsLong());
    }
}
