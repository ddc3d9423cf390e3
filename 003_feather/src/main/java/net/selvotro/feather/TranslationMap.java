/*
 * A String-to-String map tagged with the SET_TRANSLATIONS call type, so it can be sent as that
 * call.
 */
package net.selvotro.feather;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class TranslationMap extends HashMap<String, String> implements CallTypeHolder {
    /**
     * HashMap's copy constructor copies the entries, so later changes to the source map do not
     * show up here.
     */
    public TranslationMap(@NotNull Map<String, String> map) {
        super(map);
    }

    @Override
    @NotNull
    public PacketType getCallType() {
        return PacketType.SET_TRANSLATIONS;
    }
}
