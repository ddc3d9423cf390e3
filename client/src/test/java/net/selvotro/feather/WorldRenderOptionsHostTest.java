package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Under the host, the weather changer's forced weather reaches the sky's render (SkyRenderMixin, WeatherMixin2), and the graphics
 * options reach the world's render and the toasts: the view does not bob (GameRendererOptionOverride) and an
 * advancement's toast is hidden (ToastVisibilityMixin); TOAST_CONTROL, which takes the toasts, hides the kind its settings turn off.
 */
class WorldRenderOptionsHostTest {

    @Test
    void forcedThunderReachesTheSkysRender() throws Exception {
        StartTest.Result run = StartTest.runHost("join\nwait world joined\nstate\nquit\n", "3",
                Map.of("feather/configuration", "{\"weatherchanger\":{\"enabled\":\"true\",\"weatherMode\":\"thunder\"}}"));
        String out = run.out();
        assertTrue(out.contains("sky star angle 1.00"), out);
        assertEquals(0, run.exitCode(), out);
    }

    @Test
    void forcedClearWeatherReachesTheSkysRainBrightness() throws Exception {
        StartTest.Result run = StartTest.runHost("join\nwait world joined\nstate\nquit\n", "3",
                Map.of("feather/configuration", "{\"weatherchanger\":{\"enabled\":\"true\",\"weatherMode\":\"clear\"}}"));
        String out = run.out();
        assertTrue(out.contains("sky rain brightness 0.00"), out);
        assertEquals(0, run.exitCode(), out);
    }

    @Test
    void graphicsOptionsKeepTheViewStillAndHideAdvancementToasts() throws Exception {
        StartTest.Result run = StartTest.runHost("join\nwait world joined\nadvancement\n\n\nstate\nquit\n", "3",
                Map.of("options.txt", "method_42448:true\n",
                        "feather/sidebar.json", "{\"graphicsoptions\":{\"minViewBobbing\":\"true\",\"disableAdvancements\":\"true\"}}"));
        String out = run.out();
        Matcher state = Pattern.compile("\\[host\\] state: [^\n]*").matcher(out);
        assertTrue(out.contains("[host] advancement made") && state.find(), out);
        assertFalse(state.group().contains("view bobbing"), out);
        assertFalse(state.group().contains("toasts shown"), out);
        assertEquals(0, run.exitCode(), out);
    }

    @Test
    void toastControlHidesTheAdvancementToastItsSettingTurnsOff() throws Exception {
        StartTest.Result run = StartTest.runHost("join\nwait world joined\nadvancement\n\n\nstate\nquit\n", "3",
                Map.of("feather/configuration", "{\"toastcontrol\":{\"enabled\":\"true\",\"advancementToastsEnabled\":\"false\"}}"));
        String out = run.out();
        Matcher state = Pattern.compile("\\[host\\] state: [^\n]*").matcher(out);
        assertTrue(out.contains("[host] advancement made") && state.find(), out);
        assertFalse(state.group().contains("toasts shown"), out);
        assertEquals(0, run.exitCode(), out);
    }
}
