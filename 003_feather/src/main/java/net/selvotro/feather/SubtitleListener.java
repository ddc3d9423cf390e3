/*
 * Chains subtitle listeners: each one receives the previous listener's result and the last result
 * is returned, so with no listeners the input comes back unchanged.
 */
package net.selvotro.feather;

import net.minecraft.class_2561;

public interface SubtitleListener {

    EventHook<SubtitleListener> setSubtitleEvent = Providers.createProvider(SubtitleListener.class, listeners -> subtitle -> {
        for (SubtitleListener listener : listeners) {
            subtitle = listener.onSetSubtitle(subtitle);
        }
        return subtitle;
    });

    class_2561 onSetSubtitle(class_2561 subtitle);

}
