/*
 * Exposes static fields of Iris's ImmediateState, under either of its two package names, as static
 * accessor methods. @Pseudo lets the mixin target a class that is not on the compile classpath.
 * remap is off so the field names are used exactly as written.
 */
package net.selvotro.feather.mixin.client;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;

@Pseudo
@Mixin(
        targets = {
                "net.irisshaders.iris.vertices.ImmediateState",
                "net.coderbot.iris.vertices.ImmediateState"
        },
        remap = false
)
public interface ImmediateStateAccessor {
    // The bodies only throw because Mixin replaces them; reaching one means the accessor was not
    // applied.
    @Accessor("skipExtension")
    static ThreadLocal<Boolean> feather$skipExtension() {
        throw new AssertionError();
    }

    // This setter and the getter below bind to the same field.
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
