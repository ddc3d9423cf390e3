package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.selvotro.feather.mixin.client.MinecraftRenderMixin;
import net.minecraft.class_310;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.lwjgl.glfw.GLFW;

/**
 * Zoom: the zoom key zooms in to the start level, which the zoom shows from the render tick of the
 * next frame on, as the game's frame reaches the built render mixin.
 */
@ExtendWith(HudRendererBinding.class)
class ZoomModuleTest {

    /** One frame: the game's render call in the client's render method, which the mixin wraps. */
    private static void frame() throws Exception {
        Method render = MinecraftRenderMixin.class.getDeclaredMethod("feather$wrapRender", class_757.class, class_9779.class, boolean.class, Operation.class);
        render.setAccessible(true);
        Operation<Void> gameRender = args -> null;
        render.invoke(new MinecraftRenderMixin() {}, null, new class_9779(), true, gameRender);
    }

    @Test
    void theZoomKeyZoomsInOnTheNextFrame() throws Exception {
        class_310 client = new class_310();
        KeybindHandler keys = new KeybindHandler(client);
        keys.registerKeybinds();
        ZoomModule zoom = new ZoomModule(client, keys);
        zoom.setMaterial(ZoomModule.class.getDeclaredAnnotation(ThemeBinding.class));
        ZoomModule.ZoomSettings settings = SettingFactory.INSTANCE.create(ZoomModule.ZoomSettings.class,
                Map.of("startZoomLevel", "38", "smoothZoom", "false", "smoothScrollOut", "false"), null).parse();
        // The settings' converters read no KeyCombination (they know 001's KeyCombo), so the keys are
        // set here: the zoom key on key code 0, which counts as held without asking GLFW.
        settings.keyZoom = new KeyCombination(new int[] {0});
        settings.keyZoomIn = new KeyCombination(new int[0]);
        settings.keyZoomOut = new KeyCombination(new int[0]);
        zoom.setConfig(settings);
        new ModuleLoader(null, null, null, null).load(zoom);

        InputEvents.keyEvents.invoker().keyInput(0, 0, GLFW.GLFW_PRESS, 0);
        assertEquals(1.0F, ZoomModule.currentZoom);
        frame();
        assertEquals(6.0F, ZoomModule.currentZoom);
    }

    /**
     * Under the host: with the zoom key held the game renderer's FOV (which GameRendererMixin2 hooks) is divided by the
     * zoom, and once the key is released it is the option's again.
     */
    @Test
    void theZoomKeyHeldDividesTheFovUnderTheHost() throws Exception {
        StartTest.Result run = StartTest.runHost("""
                join
                wait world joined
                state
                hold C



                state
                release C



                state
                quit
                """, "3", Map.of("feather/configuration", "{\"zoom\":{\"enabled\":\"true\",\"keyZoom\":\"67\",\"smoothZoom\":\"false\"}}"));
        String out = run.out();
        Matcher fov = Pattern.compile("\\[host\\] state: fov ([0-9.]+)").matcher(out);
        float[] fovs = new float[3];
        for (int i = 0; i < 3; i++) {
            assertTrue(fov.find(), out);
            fovs[i] = Float.parseFloat(fov.group(1));
        }
        assertEquals(70.0F, fovs[0], out);
        assertTrue(fovs[1] < 70.0F / 3, out);
        assertEquals(70.0F, fovs[2], out);
        assertEquals(0, run.exitCode(), out);
    }
}
