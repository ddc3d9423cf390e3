/*
 * Exposes three static members of a shader-mod class, looked up under either of two package names,
 * as static accessors. @Pseudo lets the mixin apply when neither class exists, and remap=false
 * keeps the member names unmapped; Mixin replaces each throwing body.
 */
package net.selvotro.feather.mixin.client;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets={"net.irisshaders.iris.vertices.ImmediateState", "net.coderbot.iris.vertices.ImmediateState"}, remap=false)
@Pseudo
public interface ImmediateStateAccessor {
    @Accessor(value="skipExtension")
    public static ThreadLocal<Boolean> feather$skipExtension() {
        throw new AssertionError();
    }

    @Accessor(value="renderWithExtendedVertexFormat")
    public static void feather$renderWithExtendedVertexFormat(boolean value) {
        throw new AssertionError();
    }

    @Accessor(value="isRenderingLevel")
    public static boolean feather$isRenderingLevel() {
        throw new AssertionError();
    }
}
