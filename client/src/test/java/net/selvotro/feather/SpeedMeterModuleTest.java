package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.class_310;
import net.minecraft.class_746;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The speed meter HUD: the player's horizontal speed in metres per second, measured between client
 * ticks, as the module loader loads the module.
 */
@ExtendWith(HudRendererBinding.class)
class SpeedMeterModuleTest {


    private static void tickAt(class_746 player, double x, double z) {
        player.field_6014 = x;
        player.field_5969 = z;
        TickEvents.TICK_LISTENERS.invoker().tick(TickEvents.Phase.END);
    }

    @Test
    void theDistanceWalkedInATickIsShownAsMetresPerSecond() {
        class_310 client = new class_310();
        class_746 player = new class_746();
        client.field_1724 = player;
        SpeedMeterModule meter = new SpeedMeterModule(client);
        meter.setMaterial(SpeedMeterModule.class.getDeclaredAnnotation(ThemeBinding.class));
        meter.setConfig(new SpeedMeterModule.SpeedMeterConfig());
        ModuleLoader loader = new ModuleLoader(null, null, null, null);
        loader.load(meter);

        tickAt(player, 10, 10);
        tickAt(player, 10.3, 9.6);
        assertEquals("10 m/s", ((SpeedMeterModule.SpeedMeterElement) meter.getFirstElement()).getValue());

        // Unloaded, the meter keeps its last reading.
        loader.unload(meter);
        tickAt(player, 20, 20);
        assertEquals("10 m/s", ((SpeedMeterModule.SpeedMeterElement) meter.getFirstElement()).getValue());
    }

    @Test
    void theFirstTickAfterLoadingShowsNoSpeed() {
        class_310 client = new class_310();
        class_746 player = new class_746();
        client.field_1724 = player;
        SpeedMeterModule meter = new SpeedMeterModule(client);
        meter.setMaterial(SpeedMeterModule.class.getDeclaredAnnotation(ThemeBinding.class));
        meter.setConfig(new SpeedMeterModule.SpeedMeterConfig());
        ModuleLoader loader = new ModuleLoader(null, null, null, null);
        loader.load(meter);

        // The first measured tick has no earlier position, so it reads 0 rather than the distance
        // from the origin.
        tickAt(player, 10, 10);
        assertEquals("0 m/s", ((SpeedMeterModule.SpeedMeterElement) meter.getFirstElement()).getValue());
        loader.unload(meter);
    }
}
