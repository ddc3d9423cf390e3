package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

/**
 * The program's start as the loader makes it: the entrypoints that fabric.mod.json names, preLaunch first, then,
 * with the game's client created, main and client.
 */
class StartTest {

    @Test
    void theEntrypointsOfFabricModJsonRunInTheLoadersOrder() throws Exception {
        JsonObject entrypoints;
        try (var reader = new InputStreamReader(StartTest.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
        }
        for (JsonElement entry : entrypoints.getAsJsonArray("preLaunch")) {
            create(entry, PreLaunchEntrypoint.class).onPreLaunch();
        }
        new class_310();
        for (JsonElement entry : entrypoints.getAsJsonArray("main")) {
            create(entry, ModInitializer.class).onInitialize();
        }
        for (JsonElement entry : entrypoints.getAsJsonArray("client")) {
            create(entry, ClientModInitializer.class).onInitializeClient();
        }

        // FeatherMod's initializer went past its disabled check and configured Guice for the client's start.
        assertEquals("OFF", System.getProperty("guice_include_stack_traces"));
    }

    private static <T> T create(JsonElement entry, Class<T> type) throws Exception {
        return type.cast(Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance());
    }
}
