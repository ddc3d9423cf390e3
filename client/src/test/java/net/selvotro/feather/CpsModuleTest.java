package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.selvotro.feather.mixin.client.MouseButtonEventMixin;
import net.minecraft.class_11910;
import net.minecraft.class_310;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The CPS HUD: mouse presses counted per button over a one-second window, the HUD text rebuilt on
 * the client tick that follows, as the module loader loads the module.
 */
@ExtendWith(HudRendererBinding.class)
class CpsModuleTest {

    private static final class_310 client = new class_310();

    private CpsModule cps;

    /** The loader's ticks reach TickEvents as the start forwards them. */
    @BeforeAll
    static void forwardTicks() {
        new ClientTickListener().onChange(new ProxyContext());
    }

    @BeforeEach
    void createModule() {
        cps = new CpsModule();
        cps.setMaterial(CpsModule.class.getDeclaredAnnotation(ThemeBinding.class));
        CpsModule.CpsSettings settings = new CpsModule.CpsSettings();
        settings.right = true;
        cps.setConfig(settings);
    }

    /** A press and a release as the game's mouse button handler reaches the built mouse mixin. */
    private static void click(int button) {
        MouseButtonEventMixin mouse = new MouseButtonEventMixin();
        mouse.onButtonMouseField(0L, new class_11910(button, 0), GLFW.GLFW_PRESS, new CallbackInfo("method_1601", false));
        mouse.onButtonMouseField(0L, new class_11910(button, 0), GLFW.GLFW_RELEASE, new CallbackInfo("method_1601", false));
    }

    private static void endTick() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }

    /** The text the module builds for its HUD element. */
    private String text() {
        return cps.text;
    }

    @Test
    void pressesOfEachButtonShowOnTheNextTick() {
        new ModuleLoader(null, null, null, null).load(cps);
        assertEquals("0 | 0", text());

        click(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        click(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        click(GLFW.GLFW_MOUSE_BUTTON_MIDDLE);
        endTick();

        assertEquals("2 | 1", text());
    }

    @Test
    void clicksWhileTheModuleIsUnloadedAreNotCounted() {
        ModuleLoader loader = new ModuleLoader(null, null, null, null);
        loader.load(cps);
        loader.unload(cps);
        click(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        loader.load(cps);
        endTick();

        assertEquals("0 | 0", text());
    }

    @Test
    void clicksLeaveTheCountOnceTheirSecondIsOver() throws InterruptedException {
        new ModuleLoader(null, null, null, null).load(cps);
        click(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        endTick();
        assertEquals("1 | 0", text());

        Thread.sleep(1100);
        endTick();

        assertEquals("0 | 0", text());
    }
}
