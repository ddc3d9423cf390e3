package net.selvotro.feather.mixin.core;

import java.util.List;

import net.minecraft.class_303;
import net.minecraft.class_338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_338.class)
public interface ChatComponentAccessor {
    @Accessor("field_2066")
    int getChatScrollbarPos();

    /**
     * The getter hands back the field's own list object, so changes made to it reach the class_338
     * instance directly.
     */
    @Accessor("field_2061")
    List<class_303> getAllMessages();

    /**
     * The wrapped lines as drawn; the live list as well.
     */
    @Accessor("field_2064")
    List<class_303.class_7590> getTrimmedMessages();
}
