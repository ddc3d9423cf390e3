// Stand-in for the game class net.minecraft.client.main.Main: a plain stand-in written from the client's uses of it; no game logic.
// The game's start: main creates and runs the game, which is the host's part (ExampleHost.runGame); a throwable that ends the
// game's thread becomes the game's crash report (class_128), which the client prints and saves (class_310.method_1565).
package net.minecraft.client.main;

import java.io.File;

import net.fabricmc.loader.impl.launch.ExampleHost;
import net.minecraft.class_128;
import net.minecraft.class_310;

public class Main {
    public static void main(String[] args) {
        try {
            ExampleHost.runGame(args);
        } catch (Throwable t) {
            class_310 client = class_310.method_1551();
            class_310.method_1565(client, client != null && client.field_1697 != null ? client.field_1697 : new File("."),
                    class_128.method_560(t, "Unexpected error"));
        }
    }
}
