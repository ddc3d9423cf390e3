package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_9011;
import net.minecraft.class_9015;

import org.junit.jupiter.api.Test;

/**
 * Scoreboard: the sidebar shows at most fifteen scores, the highest ones.
 */
class ScoreboardModuleTest {

    @Test
    void aSidebarWithSixteenScoresKeepsTheFifteenHighest() throws Exception {
        class_269 scoreboard = new class_269();
        class_266 objective = scoreboard.method_1168("Kills", null, class_2561.method_43470("Kills"), null, false, null);
        // The leader's score arrives first, then fifteen lower ones.
        scoreboard.method_1180(class_9015.method_55422("Leader"), objective).method_55410(100);
        for (int i = 1; i <= 15; i++) {
            scoreboard.method_1180(class_9015.method_55422("Player" + i), objective).method_55410(i);
        }

        Method collectScores = ScoreboardModule.class.getDeclaredMethod("collectScores", class_266.class);
        collectScores.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<class_9011> shown = (List<class_9011>) collectScores.invoke(null, objective);

        assertEquals(15, shown.size());
        assertEquals(List.of("Leader"), shown.stream().map(class_9011::comp_2127).filter("Leader"::equals).toList());
        assertEquals(List.of(), shown.stream().map(class_9011::comp_2127).filter("Player1"::equals).toList());
    }
}
