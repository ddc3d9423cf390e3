package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Map;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3966;
import net.minecraft.class_746;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The reach display: the distance from the player's eyes to the point where an attack hit the entity
 * under the crosshair, in the digits and label its settings ask for.
 */
@ExtendWith(HudRendererBinding.class)
class ReachDisplayModuleTest {

    private static final class_1937 clientWorld = new class_1937() {
        @Override
        public boolean method_8608() {
            return true;
        }
    };
    /** The player, the client's camera entity, stands at the origin, its eyes 1.62 above. */
    private final class_746 player = new class_746();
    private final class_310 client = new class_310();

    /** Attacks reach the module through the hook the start registers. */
    @BeforeAll
    static void forwardAttacks() {
        new AttackEventHook().onChange(new ProxyContext());
    }

    private ReachDisplayModule.ReachDisplayElement load(Map<String, String> settings) {
        client.field_1724 = player;
        ReachDisplayModule module = new ReachDisplayModule(client);
        module.setMaterial(ReachDisplayModule.class.getDeclaredAnnotation(ThemeBinding.class));
        module.setConfig(SettingFactory.INSTANCE.create(ReachDisplayModule.ReachDisplayConfig.class, settings, null).parse());
        new ModuleLoader(null, null, null, null).load(module);
        return (ReachDisplayModule.ReachDisplayElement) module.getFirstElement();
    }

    private static class_1309 entity(int id, int hurtTime) {
        class_1309 entity = new class_1309() {
            @Override
            public int method_5628() {
                return id;
            }
        };
        entity.field_6008 = hurtTime;
        return entity;
    }

    /** The player attacks the target while the crosshair rests on the given entity, the given distance ahead of its eyes. */
    private void attack(class_1297 target, class_1297 underCrosshair, double distance) {
        underCrosshair.method_33574(new class_243(0, 1.62, distance));
        client.field_1765 = new class_3966(underCrosshair);
        AttackEntityCallback.EVENT.invoker().interact(player, clientWorld, null, target, null);
    }

    @Test
    void aHitShowsItsDistanceInTheChosenDigitsAndLabel() {
        ReachDisplayModule.ReachDisplayElement hud = load(Map.of("digits", "2"));
        assertEquals("No hit", hud.getValue());
        assertFalse(hud.isTextVisible());

        class_1309 target = entity(7, 0);
        attack(target, target, 2.876);
        assertEquals("2.88 Blocks", hud.getValue());

        ReachDisplayModule.ReachDisplayElement prefixed = load(Map.of("labelMode", "prefix"));
        attack(target, target, 3.04);
        assertEquals("Blocks: 3.0", prefixed.getValue());
    }

    @Test
    void attacksNotOnTheCrosshairEntityOrOnAStillHurtTargetAreNotMeasured() {
        ReachDisplayModule.ReachDisplayElement hud = load(Map.of());
        class_1309 target = entity(7, 0);
        attack(target, entity(8, 0), 2.5);
        assertEquals("No hit", hud.getValue());

        class_1309 hurt = entity(9, 11);
        attack(hurt, hurt, 2.5);
        assertEquals("No hit", hud.getValue());
    }
}
