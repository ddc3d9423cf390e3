/*
 * Chains chat filters. The combined hook feeds the message through each filter in turn, passing
 * each one the previous filter's result, and stops with null as soon as any filter returns null.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ChatFilter
{
    EventHook<ChatFilter> chatFilters = Providers.createProvider(ChatFilter.class, filters -> c ->
    {
        String s = c;

        for (final ChatFilter filter : filters)
        {
            s = filter.sendChat(s);
            if (s == null)
            {
                return null;
            }
        }

        return s;
    });

    @Nullable String sendChat(@NotNull String message);
}
