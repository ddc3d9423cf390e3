/*
 * Mixin-generated getters for three private fields of class_420: field_21790 as a class_437,
 * field_2460 as a class_642, and field_19235 as a BooleanConsumer.
 */
package wish.client.mixin;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import net.minecraft.class_420;
import net.minecraft.class_437;
import net.minecraft.class_642;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_420.class)
public interface DirectConnectScreenAccessor {
    @Accessor("field_21790")
    class_437 getParentScreen();

    @Accessor("field_2460")
    class_642 getServerInfo();

    @Accessor("field_19235")
    BooleanConsumer getCallback();
}
