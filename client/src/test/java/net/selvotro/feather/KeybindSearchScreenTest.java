package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.class_304;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

/**
 * The keybind search screen lists the recent entries first when it opens.
 */
class KeybindSearchScreenTest {

    private static SearchKeybindModule.SearchEntry entry(String key) {
        return new SearchKeybindModule.SearchEntry(new class_304() {
            @Override
            public String method_1431() {
                return key;
            }

            @Override
            public class_11900 method_1423() {
                return class_11900.field_62556;
            }
        });
    }

    @Test
    void openingKeepsTheRecentEntriesFirst() {
        if (class_310.method_1551() == null) {
            new class_310();
        }
        SearchKeybindModule module = new SearchKeybindModule(null, null, null);
        SearchKeybindModule.SearchEntry first = entry("key.first");
        SearchKeybindModule.SearchEntry second = entry("key.second");
        module.getAllEntries().addAll(List.of(first, second));
        module.getRecentEntries().add(second);

        KeybindSearchScreen screen = new KeybindSearchScreen(module, null);
        screen.method_25423(854, 480);

        assertEquals(List.of(second, first), screen.suggestions);
    }
}
