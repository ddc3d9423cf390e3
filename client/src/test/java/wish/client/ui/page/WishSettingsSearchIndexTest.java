package wish.client.ui.page;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The settings screen's search box: the settings rows ranked against what the player typed, as the
 * settings page asks the index for them.
 */
class WishSettingsSearchIndexTest {

    private static final List<WishSettingsSearchIndex.SettingEntry> ROWS = List.of(
            row("Video", "Render Distance", "Chunks drawn around the player each frame"),
            row("Video", "Max Framerate", "Frames drawn each second"),
            row("Video", "Brightness", "How light dark places look"),
            row("Sound", "Music Volume", "Loudness of the background music"),
            row("Chat", "Chat Text Size", "Size of the chat's letters"),
            row("Accessibility", "Distortion Effects", "Screen distortion such as nausea"));

    private static WishSettingsSearchIndex.SettingEntry row(String category, String title, String desc) {
        return new WishSettingsSearchIndex.SettingEntry(0, category, title, desc, null, null, null);
    }

    private static List<String> titles(String query, int limit) {
        return WishSettingsSearchIndex.search(ROWS, query, limit).stream().map(result -> result.entry.title).toList();
    }

    @Test
    void theRowWhoseTitleMatchesComesFirst() {
        assertEquals(List.of("Max Framerate", "Render Distance"), titles("frame", 10));
        assertEquals(List.of("Chat Text Size"), titles("Chat text", 10));
    }

    @Test
    void caseAccentsAndPunctuationAreIgnored() {
        assertEquals(List.of("Brightness"), titles("BRÏGHT-ness!", 10));
    }

    @Test
    void aMistypedWordStillFindsItsRow() {
        assertEquals(List.of("Brightness"), titles("brigthness", 10));
        assertEquals(List.of("Distortion Effects"), titles("nausia screen", 10));
    }

    @Test
    void everyWordTypedMustMatch() {
        assertEquals(List.of(), titles("music framerate", 10));
        assertEquals(List.of(), titles("  ", 10));
    }
}
