package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_3966;
import net.minecraft.class_746;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The combo display: hits on the entity under the crosshair counted while each lands within half a
 * second of the attack, reset by switching target or by being hurt.
 */
@ExtendWith(HudRendererBinding.class)
class ComboDisplayModuleTest {

    private static final class_1937 clientWorld = new class_1937() {
        @Override
        public boolean method_8608() {
            return true;
        }
    };

    private final class_310 client = new class_310();

    /** Attacks reach the module through the hook the start registers. */
    @BeforeAll
    static void forwardAttacks() {
        new AttackEventHook().onChange(new ProxyContext());
    }

    private static class_1309 living(int id) {
        return new class_1309() {
            @Override
            public int method_5628() {
                return id;
            }
        };
    }

    private static ComboDisplayModule.ComboDisplayValue hud(ComboDisplayModule module) {
        return (ComboDisplayModule.ComboDisplayValue) module.getFirstElement();
    }

    private ComboDisplayModule load(Map<String, String> settings) {
        client.field_1724 = new class_746() {
            @Override
            public int method_5628() {
                return 1;
            }
        };
        ComboDisplayModule module = new ComboDisplayModule(client);
        module.setMaterial(ComboDisplayModule.class.getDeclaredAnnotation(ThemeBinding.class));
        module.setConfig(SettingFactory.INSTANCE.create(ComboDisplayModule.ComboDisplaySettings.class, settings, null).parse());
        new ModuleLoader(null, null, null, null).load(module);
        return module;
    }

    /** The player attacks the target with the given entity under the crosshair, and the target is hurt. */
    private void hit(class_1309 target, class_1297 underCrosshair) {
        client.field_1765 = new class_3966() {
            @Override
            public class_239.class_240 method_17783() {
                return class_239.class_240.field_1331;
            }

            @Override
            public class_1297 method_17782() {
                return underCrosshair;
            }
        };
        AttackEntityCallback.EVENT.invoker().interact(client.field_1724, clientWorld, null, target, null);
        HurtListener.hurtEvent.invoker().hurt(target);
    }

    @Test
    void hitsOnTheTargetCountUntilThePlayerIsHurt() {
        ComboDisplayModule module = load(Map.of());
        class_1309 target = living(7);
        hit(target, target);
        hit(target, target);
        assertEquals("2 Combo", hud(module).getValue());

        HurtListener.hurtEvent.invoker().hurt(client.field_1724);
        assertEquals("No Combo", hud(module).getValue());
        assertFalse(hud(module).isTextVisible());
    }

    @Test
    void aNewTargetStartsANewComboAndAMissedTargetCountsNothing() {
        ComboDisplayModule module = load(Map.of("labelMode", "prefix", "renderNoCombo", "true"));
        class_1309 first = living(7);
        class_1309 second = living(8);
        hit(first, first);
        hit(first, first);
        hit(second, second);
        assertEquals("Combo: 1", hud(module).getValue());

        // An attack on an entity other than the one under the crosshair is not the player's hit.
        hit(first, second);
        assertEquals("Combo: 1", hud(module).getValue());
        assertTrue(hud(module).isTextVisible());
    }

    @Test
    void aHurtLongAfterTheAttackIsNotPartOfTheCombo() throws InterruptedException {
        ComboDisplayModule module = load(Map.of());
        class_1309 target = living(7);
        hit(target, target);
        Thread.sleep(600);
        HurtListener.hurtEvent.invoker().hurt(target);

        assertEquals("1 Combo", hud(module).getValue());
    }
}
