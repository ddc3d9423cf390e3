package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;


import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * Auto reconnect: after a disconnect the module counts down its delay in client ticks and reconnects,
 * as many times as its settings allow, waiting longer each time when asked to.
 */
@ExtendWith(HudRendererBinding.class)
class ReconnectModuleTest {


    /** The module, with the reconnect itself (which opens the game's connect screen) counted instead. */
    private static final class CountingReconnect extends ReconnectModule {
        int reconnects;

        CountingReconnect() {
            super(null, null);
        }

        @Override
        public void performReconnect() {
            reconnects++;
        }
    }

    private static CountingReconnect load(Map<String, String> settings) {
        CountingReconnect module = new CountingReconnect();
        module.setMaterial(ReconnectModule.class.getDeclaredAnnotation(ThemeBinding.class));
        module.setConfig(SettingFactory.INSTANCE.create(ReconnectModule.ReconnectSettings.class, settings, null).parse());
        new ModuleLoader(null, null, null, null).load(module);
        module.reset();
        return module;
    }

    /** Ticks until the next reconnect, returning how many it took. */
    private static int ticksToReconnect(CountingReconnect module, int limit) {
        int before = module.reconnects;
        for (int tick = 1; tick <= limit; tick++) {
            TickEvents.TICK_LISTENERS.invoker().tick(TickEvents.Phase.END);
            if (module.reconnects > before) {
                return tick;
            }
        }
        return -1;
    }

    @Test
    void afterADisconnectItReconnectsOnceTheDelayHasPassed() {
        CountingReconnect module = load(Map.of("autoreconnect", "true", "delay", "1", "attempts", "2"));
        DisconnectListener.EVENT.invoker().disconnect();

        assertEquals(21, ticksToReconnect(module, 100));
        assertEquals(21, ticksToReconnect(module, 100));
        // Two attempts are all it makes.
        assertEquals(-1, ticksToReconnect(module, 100));
    }

    @Test
    void withoutAutoReconnectADisconnectStartsNothing() {
        CountingReconnect module = load(Map.of("autoreconnect", "false", "delay", "1"));
        DisconnectListener.EVENT.invoker().disconnect();

        assertEquals(-1, ticksToReconnect(module, 100));
    }

    @Test
    void anIncreasingDelayGrowsUpToItsMaximum() {
        CountingReconnect module = load(Map.of("autoreconnect", "true", "delay", "1", "attempts", "4",
                "incrementDelay", "true", "increment", "1", "maxDelay", "3"));
        DisconnectListener.EVENT.invoker().disconnect();

        assertEquals(21, ticksToReconnect(module, 100));
        assertEquals(41, ticksToReconnect(module, 100));
        assertEquals(61, ticksToReconnect(module, 100));
        assertEquals(61, ticksToReconnect(module, 100));
    }
}
