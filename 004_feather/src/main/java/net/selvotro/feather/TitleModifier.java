/*
 * Lets several modifiers rewrite a title. TITLE_MODIFIERS chains them, and each one receives the
 * previous one's output.
 */
package net.selvotro.feather;

import net.minecraft.class_2561;

public interface TitleModifier {

    CachedProvider<TitleModifier> TITLE_MODIFIERS = DefaultValues.create(TitleModifier.class, modifiers -> title -> {
        for(TitleModifier modifier : modifiers) {
            title = modifier.onSetTitle(title);
        }
        return title;
    });

    class_2561 onSetTitle(class_2561 text);

}
