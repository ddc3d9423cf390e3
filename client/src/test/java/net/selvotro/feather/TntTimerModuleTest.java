package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import net.minecraft.class_1541;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The TNT timer: the fuse countdown drawn above primed TNT, in the number of decimals its settings
 * ask for, and its colour running from green at a full fuse to red at the end.
 */
@ExtendWith(HudRendererBinding.class)
class TntTimerModuleTest {


    private static TntTimerModule load(Map<String, String> settings) {
        TntTimerModule module = new TntTimerModule(null);
        module.setMaterial(TntTimerModule.class.getDeclaredAnnotation(ThemeBinding.class));
        module.setConfig(SettingFactory.INSTANCE.create(TntTimerModule.TntTimerSettings.class, settings, null).parse());
        new ModuleLoader(null, null, null, null).load(module);
        return module;
    }

    private static class_1541 tnt(int fuse) {
        return new class_1541() {
            @Override
            public int method_6969() {
                return fuse;
            }
        };
    }

    @Test
    void theFuseIsShownInSecondsWithTheChosenDecimals() {
        assertEquals("2.50", load(Map.of()).formatTime(tnt(50), 0F));
        assertEquals("2.225", load(Map.of("decimals", "3")).formatTime(tnt(45), 0.5F));
        assertEquals("4", load(Map.of("decimals", "0")).formatTime(tnt(80), 0F));
    }

    @Test
    void theColourFadesFromGreenToRedUnlessAStaticColourIsChosen() {
        TntTimerModule module = load(Map.of());
        assertEquals(0xFF00FF00, module.getTimerColor(tnt(80)));
        assertEquals(0xFFFF0000, module.getTimerColor(tnt(0)));

        TntTimerModule fixed = load(Map.of("staticColor", "true", "timeColor", "false/1/2/3"));
        assertEquals(0x010203, fixed.getTimerColor(tnt(80)) & 0xFFFFFF);
    }
}
