// Stand-in for the game class net.minecraft.class_8020 (intermediary name), the title's logo drawer: a plain placeholder
// with only the members the client code uses; no game logic.
package net.minecraft;

public class class_8020 {
}
