/*
 * Passes subtitle text through every registered listener in order, each receiving the previous
 * result; the event returns the last one.
 */
package net.selvotro.feather;

import net.minecraft.class_2561;

public interface SubtitleListener {
    Subscribable<SubtitleListener> subtitleEvent = EventFactory.create(SubtitleListener.class, listeners -> text -> {
        for (SubtitleListener listener : listeners)
            text = listener.onSetSubtitle(text);
        return text;
    });

    class_2561 onSetSubtitle(class_2561 text);
}
