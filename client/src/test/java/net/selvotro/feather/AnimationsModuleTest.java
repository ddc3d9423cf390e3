package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import net.minecraft.class_1309;
import net.minecraft.class_310;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The hit colour: a hurt entity's red flash replaced by the colour the animations settings give,
 * blended in by that colour's alpha, and, when asked, worn armour tinted the same way.
 */
@ExtendWith(HudRendererBinding.class)
class AnimationsModuleTest {


    @AfterEach
    void noHurtEntity() {
        AnimationsModule.hurtTarget = null;
    }

    private static AnimationsModule load(Map<String, String> settings) {
        AnimationsModule module = new AnimationsModule(new KeyBindHandler(new class_310()), null, null);
        module.setMaterial(AnimationsModule.class.getDeclaredAnnotation(ThemeBinding.class));
        module.setConfig(SettingFactory.INSTANCE.create(AnimationsModule.AnimationsConfig.class, settings, null).parse());
        new ModuleLoader(null, null, null, null).load(module);
        return module;
    }

    @Test
    void aHurtEntityTakesTheChosenColourAndKeepsItsAlpha() {
        AnimationsModule module = load(Map.of("customDamageColor", "true", "damageColor", "false/0/0/200/255"));

        assertEquals(0x800000C8, module.applyDamageColor(0x80FFFFFF, true));
        assertEquals(0x80FFFFFF, module.applyDamageColor(0x80FFFFFF, false));
        // Without a custom colour the game's own is kept.
        assertEquals(0xFFFF0000, load(Map.of()).applyDamageColor(0xFFFF0000, true));
    }

    @Test
    void aHitEntityIsDrawnInTheChosenColourUnderTheHost() throws Exception {
        // The attack once the loading page's first frames have run (its opened line): the hurt lasts 10 ticks, which the
        // ticks piled up behind those slow frames would use up before the next frame.
        StartTest.Result run = StartTest.runHost("""
                join
                wait Opened WishLoadingScreen
                attack
                wait server sent the damage event
                state
                quit
                """, "3", Map.of("feather/configuration",
                "{\"animations\":{\"enabled\":\"true\",\"customDamageColor\":\"true\",\"damageColor\":\"false/0/0/200/255\"}}"));
        String out = run.out();
        // The living entity's renderer draws the hurt entity's model in the colour, not with the game's red overlay.
        assertTrue(out.contains("entity 2 rendered, name tag, model tint FF0000C8;"), out);
        assertEquals(0, run.exitCode(), out);
    }

    @Test
    void theColoursAlphaSetsHowMuchOfItIsBlendedIn() {
        AnimationsModule module = load(Map.of("customDamageColor", "true", "damageColor", "false/0/0/0/0"));

        assertEquals(0xFF336699, module.applyDamageColor(0xFF336699, true));
    }

    @Test
    void armourIsTintedOnlyWhileItsWearerIsHurtAndWhenAsked() {
        AnimationsModule module = load(Map.of("customDamageColor", "true", "damageColor", "false/0/0/200/255", "armorHurtColor", "true"));
        class_1309 wearer = new class_1309();
        AnimationsModule.hurtTarget = wearer;
        assertEquals(0xFFFFFFFF, module.tintHurtColor(0xFFFFFFFF));

        wearer.field_6235 = 5;
        assertEquals(0xFF0000C8, module.tintHurtColor(0xFFFFFFFF));

        AnimationsModule plain = load(Map.of("customDamageColor", "true", "damageColor", "false/0/0/200/255"));
        assertEquals(0xFFFFFFFF, plain.tintHurtColor(0xFFFFFFFF));
    }
}
