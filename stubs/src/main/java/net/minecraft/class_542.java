// Stand-in for the game class net.minecraft.class_542 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

// The game's run arguments, as the host hands them to the client: here only the loader's hook, which Fabric's patch of
// the client's constructor runs (the mods' main and client entrypoints).
public record class_542(Runnable loaderHook) {
}
