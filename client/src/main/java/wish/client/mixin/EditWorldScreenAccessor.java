/*
 * Mixin-generated getters for two private fields of class_524: field_23777 as a
 * class_32.class_5143 and field_3169 as a BooleanConsumer.
 */
package wish.client.mixin;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import net.minecraft.class_32;
import net.minecraft.class_524;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_524.class)
public interface EditWorldScreenAccessor {
    @Accessor("field_23777")
    class_32.class_5143 getSession();

    @Accessor("field_3169")
    BooleanConsumer getCallback();
}
