/*
 * Mixin-generated getters for three private fields of class_419: field_2456 as a class_437,
 * field_52131 as a class_9812, and field_44551 as a class_2561.
 */
package wish.client.mixin;

import net.minecraft.class_2561;
import net.minecraft.class_419;
import net.minecraft.class_437;
import net.minecraft.class_9812;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_419.class)
public interface DisconnectedScreenAccessor {
    @Accessor("field_2456")
    class_437 getParentScreen();

    @Accessor("field_52131")
    class_9812 getDetails();

    @Accessor("field_44551")
    class_2561 getButtonText();
}
