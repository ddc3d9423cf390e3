// Stand-in for the game class net.minecraft.client.main.Main: a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft.client.main;

public class Main {
}
