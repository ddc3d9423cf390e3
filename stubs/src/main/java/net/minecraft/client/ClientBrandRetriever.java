// Stand-in for the game class net.minecraft.client.ClientBrandRetriever: a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft.client;

public class ClientBrandRetriever {
    public static String getClientModName() { return ""; }
}
