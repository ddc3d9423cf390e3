/*
 * Hook for rewriting a title component. titleHooks combines all registered modifiers into one,
 * which applies them in array order, passing each one the previous one's result. With none
 * registered, the title is returned unchanged.
 */
package net.selvotro.feather;

import net.minecraft.class_2561;

public interface TitleModifier {
    class_2561 onSetTitle(class_2561 title);

    EventHook<TitleModifier> titleHooks = Providers.<TitleModifier>createProvider(TitleModifier.class, (modifers) -> {
        return (title) -> {
            TitleModifier[] modArray = modifers;
            int modifierIdx = modifers.length;

            for (int i = 0; i < modifierIdx; ++i) {
                TitleModifier modifier = modArray[i];
                title = modifier.onSetTitle(title);
            }

            return title;
        };
    });
}
