package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import net.minecraft.class_1309;
import net.minecraft.class_1656;
import net.minecraft.class_1753;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The FOV changer: the game's field of view widened or narrowed by the percentages its settings give
 * for sprinting and flying, and narrowed while a bow is drawn.
 */
@ExtendWith(HudRendererBinding.class)
class FovChangerModuleTest {

    private final class_1656 abilities = new class_1656();
    private boolean sprinting;
    private class_1799 held = new class_1799();
    private int drawTicks;

    private void load(Map<String, String> settings) {
        class_310 client = new class_310();
        client.field_1724 = new class_746() {
            @Override
            public boolean method_5624() {
                return sprinting;
            }

            @Override
            public class_1656 method_31549() {
                return abilities;
            }

            @Override
            public class_1799 method_6047() {
                return held;
            }

            @Override
            public int method_6014() {
                return 100 - drawTicks;
            }
        };
        FovChangerModule module = new FovChangerModule(client);
        module.setMaterial(FovChangerModule.class.getDeclaredAnnotation(ThemeBinding.class));
        module.setConfig(SettingFactory.INSTANCE.create(FovChangerModule.Settings.class, settings, null).parse());
        new ModuleLoader(null, null, null, null).load(module);
    }

    @Test
    void sprintingAndFlyingAddTheirPercentagesToTheGamesFov() {
        load(Map.of("sprintModifier", "10", "flyingModifier", "-30"));
        assertEquals(70F, FovOverride.applyFov(70F, 75F), 1e-4);

        sprinting = true;
        assertEquals(77F, FovOverride.applyFov(70F, 75F), 1e-4);

        abilities.field_7479 = true;
        assertEquals(56F, FovOverride.applyFov(70F, 75F), 1e-4);
    }

    @Test
    void drawingABowZoomsInWithTheSquareOfItsDrawUpToFull() {
        load(Map.of("bowZoomModifier", "20"));
        held = new class_1799(new class_1753(new net.minecraft.class_1792.class_1793()), 1) {
            @Override
            public int method_7935(class_1309 user) {
                return 100;
            }
        };
        drawTicks = 10;
        assertEquals(66.5F, FovOverride.applyFov(70F, 70F), 1e-4);

        drawTicks = 40;
        assertEquals(56F, FovOverride.applyFov(70F, 70F), 1e-4);
    }

    @Test
    void holdingABowWithoutDrawingItLeavesTheFovAlone() {
        load(Map.of("bowZoomModifier", "20"));
        held = new class_1799(new class_1753(new net.minecraft.class_1792.class_1793()), 1) {
            @Override
            public int method_7935(class_1309 user) {
                return 100;
            }
        };
        // Not in use: the game's remaining use time is 0.
        drawTicks = 100;
        assertEquals(70F, FovOverride.applyFov(70F, 70F), 1e-4);
    }
}
