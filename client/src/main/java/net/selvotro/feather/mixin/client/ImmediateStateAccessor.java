/*
 * Exposes static fields of an ImmediateState class found under either of two package names.
 * @Pseudo lets the mixin be applied when neither target exists, and remap = false keeps the names
 * literal. Mixin replaces each body, so an AssertionError is thrown only if the accessor was not
 * applied.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleId;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;

@ModuleId(id = "iris==1")
@Pseudo
@Mixin(targets = {"net/irisshaders/iris/vertices/ImmediateState", "net/coderbot/iris/vertices/ImmediateState"}, remap = false)
public interface ImmediateStateAccessor {

    @Accessor("skipExtension")
    static ThreadLocal<Boolean> feather$skipExtension() {
        throw new AssertionError();
    }

    @Accessor("renderWithExtendedVertexFormat")
    static void feather$renderWithExtendedVertexFormat(boolean value) {
        throw new AssertionError();
    }

    @Accessor("renderWithExtendedVertexFormat")
    static boolean feather$isRenderWithExtendedVertexFormat() {
        throw new AssertionError();
    }

    @Accessor("isRenderingLevel")
    static boolean feather$isRenderingLevel() {
        throw new AssertionError();
    }
}
