package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_437;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * A key pressed on the game's window reaches the focused element of a native page as its common key code, which the
 * pages' handlers compare (Enter 10 sends the social page's message, Escape 27 goes back).
 */
class ScaledScreenKeyTest {

    @Test
    void enterReachesTheFocusedInputAsItsCommonKeyCode() {
        if (class_310.method_1551() == null) {
            new class_310();
        }
        // A screen is open, as while a native page shows.
        MinecraftHelper.openScreen(new class_437());
        try (ScaledScreen scene = new ScaledScreen()) {
            TextInput input = new TextInput(false);
            scene.getRoot().addChild(input);
            scene.getInputTree().setFocus(input, true);
            List<Integer> keys = new ArrayList<>();
            input.observeKeyDown().subscribe(event -> keys.add(event.getKeycode()));

            InputEvents.cancelableKeyEvents.invoker().keyInput(GLFW.GLFW_KEY_ENTER, 28, 1, 0);

            assertEquals(List.of(10), keys);
        } finally {
            MinecraftHelper.openScreen(null);
        }
    }
}
