package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.reflect.TypeToken;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Chat tabs: the tabs read from the saved chat tabs file, and which chat messages each of them shows.
 */
class ChatTabTest {

    @TempDir
    Path dir;

    @SuppressWarnings("unchecked")
    private List<ChatTab> load(String json) throws Exception {
        Path file = dir.resolve("chat_tabs.json");
        Files.writeString(file, json);
        return (List<ChatTab>) Sources.fromFile(file.toFile()).read(new TypeToken<List<ChatTab>>() {}.getType());
    }

    @Test
    void aSavedTabShowsTheMessagesItsChecksMatch() throws Exception {
        List<ChatTab> tabs = load("""
                [{"name": "Guild", "toggled": true, "ordering": 1, "inclusive": true, "matchTypeAll": false,
                  "checks": [{"regex": false, "caseSensitive": false, "value": "guild >"},
                             {"regex": true, "caseSensitive": true, "value": "^\\\\[G\\\\] "}]}]
                """);

        ChatTab guild = tabs.get(0);
        assertEquals("Guild", guild.getName());
        assertTrue(guild.matches("\u00A72GUILD > \u00A7fhello"));
        assertTrue(guild.matches("[G] Steve: hi"));
        assertFalse(guild.matches("Party > [G] hi"));
    }

    @Test
    void allChecksMustMatchWhenAskedAndAnExcludingTabShowsTheRest() {
        List<ChatTab.Check> checks = List.of(new ChatTab.Check(false, true, "Steve"), new ChatTab.Check(false, true, "hi"));

        ChatTab all = new ChatTab("all", true, true, checks);
        assertTrue(all.matches("Steve: hi"));
        assertFalse(all.matches("Steve: hello"));

        ChatTab excluding = new ChatTab("excluding", false, false, checks);
        assertFalse(excluding.matches("Alex: hi"));
        assertTrue(excluding.matches("Alex: hello"));
    }

    @Test
    void aTabWithoutChecksShowsEverythingOnlyIfItIncludes() {
        assertTrue(new ChatTab("everything", true, false).matches("any"));
        assertFalse(new ChatTab("nothing", false, false).matches("any"));
    }

    @Test
    void aBrokenPatternMatchesNothing() {
        ChatTab broken = new ChatTab("broken", true, false, List.of(new ChatTab.Check(true, true, "[unclosed")));

        assertFalse(broken.matches("[unclosed"));
    }
}
