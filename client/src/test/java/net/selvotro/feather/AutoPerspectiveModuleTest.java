package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Field;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_5498;
import net.minecraft.class_746;
import net.minecraft.class_761;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * Auto perspective: the camera switches to the perspective the settings give while the player flies
 * an elytra, rides or swims, and goes back to the player's own camera afterwards.
 */
@ExtendWith(HudRendererBinding.class)
class AutoPerspectiveModuleTest {

    private static class_310 helperClient;
    private static class_761 gameWorldRenderer;

    private boolean gliding;
    private boolean swimming;
    private class_1297 vehicle;
    private class_5498 camera = class_5498.field_26664;
    private AutoPerspectiveModule module;

    /**
     * Loading a module counts a HUD render pass, whose elements ask the client injector for the HUD
     * renderer. A camera switch reloads the world renderer of the client that MinecraftHelper holds,
     * which only reflection reaches here; it is given one while these run.
     */
    @BeforeAll
    static void worldRenderer() throws Exception {
        new class_310();
        Field field = MinecraftHelper.class.getDeclaredField("client");
        field.setAccessible(true);
        helperClient = (class_310) field.get(null);
        gameWorldRenderer = helperClient.field_1769;
        helperClient.field_1769 = new class_761();
    }

    @AfterAll
    static void restore() {
        helperClient.field_1769 = gameWorldRenderer;
    }

    private void load(Map<String, String> settings) {
        class_310 client = new class_310();
        client.field_1690 = new class_315() {
            @Override
            public class_5498 method_31044() {
                return camera;
            }

            @Override
            public void method_31043(class_5498 type) {
                camera = type;
            }
        };
        client.field_1724 = new class_746() {
            @Override
            public boolean method_6128() {
                return gliding;
            }

            @Override
            public boolean method_5681() {
                return swimming;
            }

            @Override
            public class_1297 method_5854() {
                return vehicle;
            }
        };
        module = new AutoPerspectiveModule(client);
        module.setMaterial(AutoPerspectiveModule.class.getDeclaredAnnotation(ThemeBinding.class));
        module.setConfig(SettingFactory.INSTANCE.create(AutoPerspectiveModule.AutoPerspectiveSettings.class, settings, null).parse());
        new ModuleLoader(null, null, null, null).load(module);
    }

    /** Unloaded, the module leaves the camera alone on the ticks of the tests that follow. */
    @AfterEach
    void unload() {
        new ModuleLoader(null, null, null, null).unload(module);
    }

    private static void tick() {
        TickEvents.TICK_LISTENERS.invoker().tick(TickEvents.Phase.END);
    }

    @Test
    void glidingSwitchesTheCameraAndLandingRestoresIt() {
        load(Map.of());
        gliding = true;
        tick();
        assertSame(class_5498.field_26665, camera);

        gliding = false;
        tick();
        assertSame(class_5498.field_26664, camera);
    }

    @Test
    void goingFromOneSituationToAnotherStillRestoresThePlayersOwnCamera() {
        load(Map.of("vehiclePerspective", "thirdpersonfront"));
        swimming = true;
        tick();
        assertSame(class_5498.field_26665, camera);

        swimming = false;
        vehicle = new class_1297();
        tick();
        assertSame(class_5498.field_26666, camera);

        vehicle = null;
        tick();
        assertSame(class_5498.field_26664, camera);
    }

    @Test
    void turningTheModuleOffWhileGlidingRestoresThePlayersOwnCamera() {
        load(Map.of());
        gliding = true;
        tick();
        assertSame(class_5498.field_26665, camera);

        new ModuleLoader(null, null, null, null).unload(module);
        tick();
        assertSame(class_5498.field_26664, camera);
    }

    @Test
    void aSituationTurnedOffLeavesTheCameraAlone() {
        load(Map.of("elytra", "false"));
        gliding = true;
        tick();

        assertSame(class_5498.field_26664, camera);
    }
}
