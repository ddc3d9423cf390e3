/*
 * Overrides the two float arguments that method_19321 passes to its method_19325 call, putting the
 * PerspectiveModule's yaw in the first and its pitch in the second while the module is both
 * enabled and active. The module comes from a static Provider resolved once when the class loads,
 * and get() is called again on every invocation.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.PerspectiveModule;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

@Mixin( class_4184.class )
public abstract class CameraSetupMixin
{

    @Unique
    private static final Provider<PerspectiveModule> perspectiveProvider =
        GuiceServices.getProvider( PerspectiveModule.class );

    @Unique
    private static final String SETUP_NAME = "setup";

    @ModifyArgs(
        method = "method_19321",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_4184;method_19325(FF)V"
        )
    )
    private void modifySetupArgs( Args args ) {
        applyPerspective( args );
    }

    /**
     * Applies the perspective argument
     * yaw and pitch.
     *
     * @param args The method's arguments
     */
    @Unique
    private void applyPerspective( Args args ) {
        PerspectiveModule perspective = perspectiveProvider.get();
        // Both checks must pass; if either is false the arguments stay as the caller built them
        // and the call proceeds unchanged.
        if( !perspective.isEnabled3() || !perspective.isActive() )
            return;

        args.set( 0, perspective.getYaw() );
        args.set( 1, perspective.getPitch() );
    }

}
