package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import net.minecraft.class_1657;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The playtime HUD: time since the game started, or since the last login, in the hours, minutes and
 * seconds layout its settings choose.
 */
@ExtendWith(HudRendererBinding.class)
class PlaytimeModuleTest {


    private static PlaytimeModule load(PlaytimeModule.TimeType type, boolean hours, boolean seconds, boolean suffix) {
        PlaytimeModule.PlaytimeSettings settings = new PlaytimeModule.PlaytimeSettings();
        settings.timeType = type;
        settings.showHours = hours;
        settings.showSeconds = seconds;
        settings.showTimeSuffix = suffix;
        PlaytimeModule module = new PlaytimeModule();
        module.setMaterial(PlaytimeModule.class.getDeclaredAnnotation(ThemeBinding.class));
        module.setConfig(settings);
        new ModuleLoader(null, null, null, null).load(module);
        return module;
    }

    private static Object shown(PlaytimeModule module) {
        return ((PlaytimeModule.PlaytimeElement) module.getFirstElement()).getValue();
    }

    @Test
    void theInGameTimerStartsAgainOnEachLogin() {
        new TaskScheduler(new class_310()).registerTickListener();
        for (int i = 0; i < 40; i++) {
            TickEvents.TICK_LISTENERS.invoker().tick(TickEvents.Phase.START);
        }
        PlaytimeModule sinceLaunch = load(PlaytimeModule.TimeType.SINCE_LAUNCH, true, true, false);
        PlaytimeModule inGame = load(PlaytimeModule.TimeType.IN_GAME, true, true, false);

        LoginListener.EVENT.invoker().login(new class_1657(), "play.example.net", 25565);

        assertEquals("00 : 00 : 00", shown(inGame));
        assertNotEquals("00 : 00 : 00", shown(sinceLaunch));
    }

    @Test
    void theLayoutFollowsTheSettings() {
        assertEquals("01 : 02 : 05", load(PlaytimeModule.TimeType.SINCE_LAUNCH, true, true, false).formatTime(3725));
        // Without hours the minutes run on past sixty.
        assertEquals("62 : 05", load(PlaytimeModule.TimeType.SINCE_LAUNCH, false, true, false).formatTime(3725));
        assertEquals("01h 02m", load(PlaytimeModule.TimeType.SINCE_LAUNCH, true, false, true).formatTime(3725));
    }
}
