package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;

import gg.telvavio.renderer.rendergraph.scene.IGeometryData;

import java.awt.Color;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_270;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_746;

import org.junit.jupiter.api.Test;

/**
 * The team tracker, the TEAM_TRACKER module the hitboxes ask for: while it is loaded, a teammate's
 * hitbox is drawn in its team colour; unloaded, the hitboxes leave the teammate to its category's
 * colour, the players' default white.
 */
class TeamTrackerTest {

    private final class_310 client = new class_310();
    private final class_270 team = new class_270();
    private final class_1657 teammate = new class_1657() {
        @Override
        public class_270 method_5781() {
            return team;
        }

        @Override
        public class_238 method_5829() {
            return new class_238();
        }
    };
    private final PhaseSceneQueue scenes = new PhaseSceneQueue();
    private final ModuleLoader loader = new ModuleLoader(null, null, null, null);

    private static <C extends ModuleConfig> void configure(ModBase<C> module, Class<C> settings, Map<String, String> values) {
        module.setMaterial(module.getClass().getDeclaredAnnotation(ThemeBinding.class));
        module.setConfig(SettingFactory.INSTANCE.create(settings, values, null).parse());
    }

    /** The entity renderer's event for the teammate; the hitboxes drawn for it. */
    private List<IGeometryData> renderTeammate() {
        scenes.clear();
        EntityRenderListener.secondaryRenderEvent.invoker().render(teammate, 0, 0, 0, new class_4587() {
            @Override
            public class_4587.class_4665 method_23760() {
                return new class_4587.class_4665();
            }
        });
        return scenes.getGeometry(RenderPhase.WORLD_AFTER_ENTITIES);
    }

    @Test
    void aTeammatesHitboxTakesTheTeamColourWhileTheTrackerIsLoaded() {
        client.field_1724 = new class_746() {
            @Override
            public class_270 method_5781() {
                return team;
            }
        };
        TeamTracker tracker = new TeamTracker(client, new PhaseSceneQueue());
        configure(tracker, TeamTracker.TeamTrackerConfig.class,
                Map.of("nametagIndicator", "false", "teamColorOverride", "true", "teamColor", "0/0/255"));
        HitboxModule hitboxes = new HitboxModule(tracker, new KeyBindHandler(client), scenes);
        configure(hitboxes, HitboxModule.HitboxConfig.class, Map.of("showEyeLevel", "false"));
        loader.load(hitboxes);

        assertEquals(Color.WHITE.getRGB(), ((HitboxGeometry) renderTeammate().get(0)).getColor());

        loader.load(tracker);
        List<IGeometryData> drawn = renderTeammate();

        assertEquals(1, drawn.size());
        assertEquals(new Color(0, 0, 255).getRGB(), ((HitboxGeometry) drawn.get(0)).getColor());
    }
}
