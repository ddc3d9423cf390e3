package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import net.minecraft.class_11908;
import net.minecraft.class_1656;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_746;
import net.selvotro.feather.mixin.client.KeyboardMixin;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Toggle sprint and sneak: a tap of the game's sprint key latches sprinting, a tap of the sneak key
 * (but not a long hold) latches sneaking, and the HUD line says which is on.
 */
@ExtendWith(HudRendererBinding.class)
class ToggleSprintModuleTest {

    private static final int PRESS = 1;
    private static final int RELEASE = 0;
    private static final int REPEAT = 2;

    private static class_315 options;
    private static class_304 gameSprintKey;
    private static class_304 gameSneakKey;

    /** Which of the game's two keys the next key event is. */
    private static boolean sprintKeyEvent;
    private static boolean sneakKeyEvent;

    private final class_1656 abilities = new class_1656();

    /**
     * Loading a module counts a HUD render pass, whose elements ask the client injector for the HUD
     * renderer. The module reads the game's sprint and sneak keys from the game options when made;
     * the options the program holds can only be reached by reflection here.
     */
    @BeforeAll
    static void gameKeys() throws Exception {
        new class_310();
        Field field = GameOptionsWrapper.class.getDeclaredField("options");
        field.setAccessible(true);
        options = (class_315) field.get(GameOptionsWrapper.getInstance());
        gameSprintKey = options.field_1867;
        gameSneakKey = options.field_1832;
        options.field_1867 = new class_304() {
            @Override
            public boolean method_1417(class_11908 event) {
                return sprintKeyEvent;
            }
        };
        options.field_1832 = new class_304() {
            @Override
            public boolean method_1417(class_11908 event) {
                return sneakKeyEvent;
            }
        };
    }

    @AfterAll
    static void restore() {
        options.field_1867 = gameSprintKey;
        options.field_1832 = gameSneakKey;
    }

    private ToggleSprintModule load(Map<String, String> settings) {
        class_310 client = new class_310();
        client.field_1724 = new class_746() {
            @Override
            public class_1656 method_31549() {
                return abilities;
            }
        };
        ToggleSprintModule module = new ToggleSprintModule(client, new KeyBindHandler(client));
        module.setMaterial(ToggleSprintModule.class.getDeclaredAnnotation(ThemeBinding.class));
        module.setConfig(SettingFactory.INSTANCE.create(ToggleSprintModule.Settings.class, settings, null).parse());
        new ModuleLoader(null, null, null, null).load(module);
        return module;
    }

    private static void sprintKey(int... actions) {
        key(true, actions);
    }

    private static void sneakKey(int... actions) {
        key(false, actions);
    }

    private static void key(boolean sprint, int... actions) {
        sprintKeyEvent = sprint;
        sneakKeyEvent = !sprint;
        for (int action : actions) {
            InputEvents.keyEvents.invoker().keyInput(0, 0, action, 0);
        }
        sprintKeyEvent = false;
        sneakKeyEvent = false;
    }

    @Test
    void aTapOfTheSprintKeyTogglesSprinting() {
        ToggleSprintModule module = load(Map.of());
        ToggleSprintModule.StatusTextElement hud = (ToggleSprintModule.StatusTextElement) module.getFirstElement();
        assertTrue(module.isSprintToggled());
        assertEquals("Sprinting (Toggled)", hud.getValue());

        sprintKey(PRESS, REPEAT, RELEASE);
        assertFalse(module.isSprintToggled());
        assertEquals("", hud.getValue());

        sprintKey(PRESS, RELEASE);
        assertTrue(module.isSprintToggled());
    }

    @Test
    void withoutToggleSprintTheKeyNeverLatches() {
        ToggleSprintModule module = load(Map.of("toggleSprint", "false"));
        sprintKey(PRESS, RELEASE);

        assertFalse(module.isSprintToggled());
    }

    @Test
    void aTapOfTheSneakKeyTogglesSneakingButHoldingItDoesNot() {
        ToggleSprintModule module = load(Map.of("toggleSneak", "true"));
        sneakKey(PRESS, RELEASE);
        assertTrue(module.isAlwaysSneaking());

        sneakKey(PRESS, REPEAT, REPEAT, RELEASE);
        assertTrue(module.isAlwaysSneaking());

        sneakKey(PRESS, RELEASE);
        assertFalse(module.isAlwaysSneaking());
    }

    @Test
    void aTapThroughTheKeyboardHandlersHooksTogglesSneakingOnce() throws Exception {
        ToggleSprintModule module = load(Map.of("toggleSneak", "true"));
        // The program's keyboard mixin runs its hooks at the head and the tail of the game's key method, for each event.
        KeyboardMixin hooks = new KeyboardMixin();
        Method atHead = KeyboardMixin.class.getDeclaredMethod("onKeyPressedPre", long.class, int.class, class_11908.class, CallbackInfo.class);
        atHead.setAccessible(true);
        sneakKeyEvent = true;
        for (int action : new int[] {PRESS, RELEASE}) {
            CallbackInfo info = new CallbackInfo("method_1466", true);
            atHead.invoke(hooks, 0L, action, new class_11908(0, 0, 0), info);
            hooks.onKeyPressedPost(0L, action, new class_11908(0, 0, 0), info);
        }
        sneakKeyEvent = false;

        assertTrue(module.isAlwaysSneaking());
    }

    @Test
    void toggledSneakingPausesWhileAScreenOpensAndComesBackAfter() {
        ToggleSprintModule module = load(Map.of("toggleSneak", "true"));
        sneakKey(PRESS, RELEASE);

        ScreenEvents2.OPEN_SCREEN_EVENT.invoker().openScreen(null);
        assertFalse(module.isAlwaysSneaking());

        TickEvents.TICK_LISTENERS.invoker().tick(TickEvents.Phase.START);
        assertTrue(module.isAlwaysSneaking());
    }

    @Test
    void whileFlyingTheHudShowsTheFlyBoost() {
        abilities.field_7479 = true;
        abilities.field_7478 = true;
        ToggleSprintModule module = load(Map.of("flyBoostToggle", "true", "flyBoostAmount", "3"));
        ToggleSprintModule.StatusTextElement hud = (ToggleSprintModule.StatusTextElement) module.getFirstElement();
        assertEquals("Flying", hud.getValue());

        sprintKey(PRESS, RELEASE);
        assertEquals("Flying (3x)", hud.getValue());
    }
}
