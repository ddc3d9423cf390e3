package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

/**
 * The game options wrapper: each option reads and sets the game's option of its name, and no other.
 */
class GameOptionsWrapperTest {

    @Test
    void theGuiScaleIsTheGamesGuiScaleNotTheViewDistance() {
        class_310 client = new class_310();
        client.field_1690.method_42503().method_41748(12);

        new GameOptionsWrapper(client).getGuiScaleOption().setValue(3);

        assertEquals(3, (int) client.field_1690.method_42474().method_41753());
        assertEquals(12, (int) client.field_1690.method_42503().method_41753());
    }
}
