/*
 * A HashMap copy of the given translations that reports SET_TRANSLATIONS as its action; later
 * changes to the source map don't show.
 */
package net.selvotro.feather;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class TranslationMap extends HashMap<String, String> implements ActionProvider {

    public TranslationMap(@NotNull Map<String, String> m) {
        super(m);
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.SET_TRANSLATIONS;
    }
}
