package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * CUSTOM_ADVANCEMENTS_SCREEN's search under the host: the advancements the server's updates gave are searched through
 * the advancements screen's AdvancementHandlerAccess (AdvancementsScreenMixin3), and the info pane lists the one whose
 * title holds the word, with its description and its tab's title; a word matching nothing lists none.
 */
class AdvancementsSearchHostTest {

    @Test
    void theSearchListsTheAdvancementsMatchingItsWord() throws Exception {
        StartTest.Result run = StartTest.runHost("join\nwait world joined\nadvancement\nadvancement story/smelt_iron Acquire Hardware | Smelt an Iron Ingot\n"
                        + "key L\nwait key L pressed\nclick 770 56\nkey Z\nkey Q\nkey ENTER\nwait key ENTER pressed\nscreen\n"
                        + "key BACKSPACE\nkey BACKSPACE\nkey H\nkey A\nkey R\nkey D\nkey W\nkey A\nkey R\nkey E\nkey ENTER\nwait key ENTER pressed\nscreen\nquit\n", "3",
                Map.of("feather/configuration", "{\"customadvancementsscreen\":{\"enabled\":\"true\"}}"));
        String out = run.out();
        Matcher screen = Pattern.compile("\\[host\\] screen net.minecraft.class_457[^\n]*").matcher(out);
        assertTrue(screen.find(), out);
        assertFalse(screen.group().contains("Acquire Hardware") || screen.group().contains("Stone Age"), out);
        assertTrue(screen.find(), out);
        assertTrue(screen.group().contains("Acquire Hardware | Smelt an Iron Ingot | Minecraft"), out);
        assertFalse(screen.group().contains("Stone Age"), out);
        assertEquals(0, run.exitCode(), out);
    }
}
