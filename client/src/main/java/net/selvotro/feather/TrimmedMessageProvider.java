/*
 * Keeps per-tab lists of class_303.class_7590 chat lines and gives one way to fetch the lines a
 * class_338 uses. The static map and the fallback list are shared by every implementer. An
 * implementing class_338 supplies its own list through getUsedTrimmedMessages, and any other
 * class_338 is read through ChatComponentAccessor.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selvotro.feather.mixin.core.ChatComponentAccessor;

import net.minecraft.class_303;
import net.minecraft.class_338;

public interface TrimmedMessageProvider {
    static final Map<ChatTab, List<class_303.class_7590>> trimmedMessagesByTab = new HashMap<ChatTab, List<class_303.class_7590>>();
    static final List<class_303.class_7590> fallbackMessages = new ArrayList<class_303.class_7590>();

    /**
     * Stores an empty list on a tab's first lookup. ChatTab does not override equals or hashCode,
     * so each tab object gets its own list.
     */
    static List<class_303.class_7590> messagesFor(final ChatTab chatTab) {
        if (trimmedMessagesByTab.containsKey(chatTab)) {
            return trimmedMessagesByTab.get(chatTab);
        }
        final ArrayList<class_303.class_7590> list = new ArrayList<class_303.class_7590>();
        trimmedMessagesByTab.put(chatTab, list);
        return list;
    }

    List<class_303.class_7590> getUsedTrimmedMessages();

    static List<class_303.class_7590> getFallbackMessages() {
        return TrimmedMessageProvider.fallbackMessages;
    }

    static List<class_303.class_7590> getTrimmedMessages(final class_338 hud) {
        if (hud instanceof TrimmedMessageProvider) {
            return ((TrimmedMessageProvider)hud).getUsedTrimmedMessages();
        }
        return ((ChatComponentAccessor)hud).getTrimmedMessages();
    }
}
