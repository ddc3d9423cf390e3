// Stand-in for the game class net.minecraft.class_1322 (intermediary name), an attribute modifier: a plain stand-in written
// from the client's uses of it (its id, amount and operation); no game logic.
package net.minecraft;

public record class_1322(class_2960 comp_2447, double comp_2449, class_1322.class_1323 comp_2450) {
    public enum class_1323 {
        field_6328
    }
}
