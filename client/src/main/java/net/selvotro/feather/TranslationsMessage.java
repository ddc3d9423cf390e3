/*
 * A message that is itself a map of translation strings and reports SET_TRANSLATIONS as its
 * action. The HashMap copy constructor copies the given entries, so later changes to the source
 * map do not affect it.
 */
package net.selvotro.feather;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class TranslationsMessage extends HashMap<String, String> implements ActionProvider {
    public TranslationsMessage(@NotNull Map<String, String> data) {
        super(data);
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.SET_TRANSLATIONS;
    }
}
