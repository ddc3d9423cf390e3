package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * A module's settings as the module loader reads them from the stored key/value map, and as they are
 * written back to it.
 */
class ModuleSettingsTest {

    private static <T> T read(Class<T> type, Map<String, String> stored) {
        return SettingFactory.INSTANCE.create(type, stored, null).parse();
    }

    @Test
    void savedSettingsReadBackAsTheyWere() {
        TntTimerModule.TntTimerSettings saved = read(TntTimerModule.TntTimerSettings.class,
                Map.of("decimals", "3", "staticColor", "true", "timeColor", "false/10/20/30", "textShadow", "true"));

        TntTimerModule.TntTimerSettings read = read(TntTimerModule.TntTimerSettings.class,
                WrapperFactory.INSTANCE.create(saved).serialize());

        assertEquals(3, read.decimals);
        assertTrue(read.staticColor && read.textShadow);
        assertEquals(0x0A141E, read.timeColor.getRgb() & 0xFFFFFF);
    }

    @Test
    void aStoredValueOutsideItsRangeGivesTheDefault() {
        assertEquals(2, read(TntTimerModule.TntTimerSettings.class, Map.of("decimals", "9")).decimals);
    }

    @Test
    void aKeyCombinationIsKeptModifierFirstWhateverOrderItWasStoredIn() {
        TntTimerModule.TntTimerSettings read = read(TntTimerModule.TntTimerSettings.class, Map.of("coreModToggleKey", "65,17", "timeColor", "false/0/0/0"));

        // 17 is Ctrl and 65 is A, as the settings store key codes.
        assertEquals("17,65", WrapperFactory.INSTANCE.create(read).serialize().get("coreModToggleKey"));
    }
}
