package net.selvotro.feather;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.ToDoubleFunction;

import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.minecraft.class_5348;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps per-owner copies of text components and caches their computed widths.
 * <p>
 * Whenever the generation is incremented, recomputes the width of the given text's copy
 * and caches it as its {@link CachedWidthText} state.
 * <p>
 * If the given text is a {@link CachedWidthText}, copies the above-mentioned state into it from
 * its copy whenever calling {@link #cacheText(Object, class_2561)}.
 */
public class TextWidthCache {
    /**
     * Static, so it is shared by every cache. Incrementing it marks every cached width stale, and
     * each width is recomputed lazily on its next cacheText.
     */
    private static int generation = 1;

    /**
     * Arrays of copies per-owner, newest copy first.
     */
    private final Map<Object, class_5250[]> copiesByOwner = new WeakHashMap<>();
    private final int textsPerOwner;
    private final ToDoubleFunction<class_5348> widthOf;

    /**
     * textsPerOwner must be at least 1. With 0, storing a copy throws IndexOutOfBoundsException.
     */
    public TextWidthCache(int textsPerOwner, ToDoubleFunction<class_5348> widthOf) {
        this.textsPerOwner = textsPerOwner;
        this.widthOf = widthOf;
    }

    public static int getGeneration() {
        return generation;
    }

    public static void incrementGeneration() {
        generation++;
    }

    /**
     * Looks up or creates a copy of the given {@linkplain class_2561 text} for the given owner
     * and applies the copy's cached state to the text. Does nothing if the text cannot be copied.
     */
    public void cacheText(Object owner, class_2561 text) {
        class_5250 copy = getCopy(owner, text);
        if (copy == null) return;
        applyStyle(text, copy);
        applyCachedWidth(text, copy);
    }

    /**
     * Applies the copy's ordered text to the given text if its language has changed.
     */
    private static void applyStyle(class_2561 text, class_5250 copy) {
        if (!(text instanceof class_5250 target)) return;
        class_2477 language = class_2477.method_10517();
        // Recomputes the ordered text only when the current language differs from the one last
        // stored on the target.
        if (target.field_39009 == language) return;
        target.field_39008 = copy.method_30937();
        target.field_39009 = language;
    }

    /**
     * Applies the copy's cached width to the given text, recomputing it if it was not
     * cached this generation.
     */
    private void applyCachedWidth(class_2561 text, class_5250 copy) {
        if (!(text instanceof CachedWidthText target)) return;
        // Assumes every class_5250 copy also implements CachedWidthText. Otherwise this cast
        // throws ClassCastException.
        var sourceState = (CachedWidthText) copy;
        if (sourceState.dawn$cachedWidthGeneration() != generation) {
            float width = (float) widthOf.applyAsDouble(copy);
            sourceState.dawn$setCachedWidth(width, generation);
        }
        target.dawn$setCachedWidth(sourceState.dawn$cachedWidth(), generation);
    }

    @Nullable
    private class_5250 getCopy(Object owner, class_2561 text) {
        class_5250[] copies = copiesByOwner.get(owner);

        if (copies == null) {
            // The array is stored even if copying then fails, leaving it empty for this owner.
            copies = new class_5250[textsPerOwner];
            copiesByOwner.put(owner, copies);
        } else {
            // A hit is returned without moving it, so eviction follows insertion order rather than
            // use.
            for (class_5250 copy : copies) {
                if (copy != null && copy.equals(text)) {
                    return copy;
                }
            }
        }

        class_5250 copy = copyText(text);
        if (copy == null) return null;
        // Shifts the array to the right by one and puts the just-copied text at index 0.
        System.arraycopy(copies, 0, copies, 1, copies.length - 1);
        copies[0] = copy;
        return copy;
    }

    /**
     * Copies the given whole text component, including its siblings, into a mutable text component.
     * Returns null if any sibling is null.
     */
    @Nullable
    private static class_5250 copyText(class_2561 text) {
        // Copies the content and style of this node. Siblings are copied recursively below.
        class_5250 copy = text.method_27662().method_10862(text.method_10866());
        List<class_2561> siblings = text.method_10855();

        for (int i = 0; i < siblings.size(); i++) {
            class_2561 sibling = siblings.get(i);
            var siblingCopy = sibling != null ? copyText(sibling) : null;
            // A null sibling at any depth makes the whole copy null, and cacheText then does
            // nothing.
            if (siblingCopy == null) return null;
            copy.method_10852(siblingCopy);
        }

        return copy;
    }
}
