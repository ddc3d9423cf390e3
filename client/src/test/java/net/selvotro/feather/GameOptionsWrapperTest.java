package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import net.minecraft.class_310;
import net.minecraft.class_4063;

import org.junit.jupiter.api.Test;

/**
 * The game options wrapper: its GUI scale, clouds and chat width are the game's own, not the view distance, vsync or
 * chat scale.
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

    @Test
    void theCloudsAreTheGamesCloudsNotVsync() {
        class_310 client = new class_310();
        client.field_1690.method_42433().method_41748(false);

        new GameOptionsWrapper(client).getCloudsOption().setValue(true);

        assertNotEquals(class_4063.values()[0], client.field_1690.method_42528().method_41753());
        assertFalse(client.field_1690.method_42433().method_41753());
    }

    @Test
    void theChatWidthIsTheGamesChatWidthNotTheChatScale() {
        class_310 client = new class_310();

        new GameOptionsWrapper(client).getChatWidthOption().setValue(0.5);

        assertEquals(0.5, client.field_1690.method_42556().method_41753());
        assertEquals(1.0, client.field_1690.method_42554().method_41753());
    }
}
