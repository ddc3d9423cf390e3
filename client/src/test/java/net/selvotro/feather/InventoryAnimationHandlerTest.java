package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.lang.reflect.Method;
import java.util.Map;

import net.selvotro.feather.mixin.client.InGameHudMixin3;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_465;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The inventory open/close animation: the slide pushed over a container screen after its
 * background is taken off by the HUD pass's tail while the screen closes, as the game's HUD render
 * reaches the built HUD mixin.
 */
class InventoryAnimationHandlerTest {

    /** The game's GUI context with the program's matrix stack, as GuiGraphicsMixin gives it one. */
    private static class Graphics extends class_332 implements FeatherStackProvider {
        private final GraphicsMatrixStack stack = new GraphicsMatrixStack(this) {};

        @Override
        public GraphicsMatrixStack feather$asFeatherStack() {
            return stack;
        }
    }

    /** One HUD pass: the mixin's head and tail of the game's HUD render. */
    private static void hudPass(class_332 graphics) throws Exception {
        InGameHudMixin3 hud = new InGameHudMixin3() {};
        for (String handler : new String[] {"feather$renderHud", "feather$renderHudTail"}) {
            Method method = InGameHudMixin3.class.getDeclaredMethod(handler, CallbackInfo.class, class_332.class);
            method.setAccessible(true);
            method.invoke(hud, new CallbackInfo("method_1766", false), graphics);
        }
    }

    @Test
    void theHudTailTakesOffTheSlideOfAClosingScreen() throws Exception {
        InventoryAnimationHandler animation = new InventoryAnimationHandler(new class_310(), null);
        animation.setShader(SettingFactory.INSTANCE.create(InventoryModule.InventorySettings.class,
                Map.of("enabled", "true", "inventoryOpenCloseAnimations", "true"), null).parse());
        animation.initialize();
        animation.onLoad();
        Graphics graphics = new Graphics();
        class_465 screen = new class_465();

        ScreenEvents2.OPEN_SCREEN_EVENT.invoker().openScreen(screen);
        ScreenRenderListener.afterRender.invoker().render(screen, graphics.feather$asFeatherStack());
        assertNotEquals(0.0F, graphics.method_51448().m21());

        ScreenEvents2.CLOSE_SCREEN_EVENT.invoker().closeScreen();
        hudPass(graphics);
        assertEquals(0.0F, graphics.method_51448().m21());
    }
}
