package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The inventory's pickup history under the host, with INVENTORY and its item pickup HUD on: the server's take-item packet
 * lists the picked stack, whose row takes the stack's name (class_1799 holds both ItemData's and CustomItem's defaults,
 * which ItemStackInterfaceMixin declares; the flight recorder's method trace shows the call).
 */
class ItemPickupHostTest {

    @Test
    void aPickedItemIsListedByItsName() throws Exception {
        StartTest.Traced traced = StartTest.runHostTraced("join\nwait world joined\npickup\nwait server sent the pickup\nquit\n",
                Map.of("feather/configuration", "{\"inventory\":{\"enabled\":\"true\",\"itemPickup:hudEnabled1\":\"true\"}}"),
                List.of("net.minecraft.class_1799::getDisplayName"));
        assertEquals(0, traced.run().exitCode(), traced.run().out());
        assertTrue(!traced.calls().isEmpty(), traced.run().out());
    }
}
