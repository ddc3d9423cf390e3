package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.reflect.Method;
import java.util.Map;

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
}
