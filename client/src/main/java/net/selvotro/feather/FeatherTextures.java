/*
 * Builds textures and wraps them in lifetime-managed resources. A String path is turned into a
 * location by Identifiers.wishId and then passed to the location-based createTexture, which
 * constructs the FeatherTexture. Both createTexture(String, ...) and closeTexture run their work
 * through RenderMatrices.runWithErrorCheck under a descriptive label. The createAsyncTexture
 * overloads build the texture at once, then hand it to the private overload, which registers it
 * with WishMod's lifetime manager under a name built from its location, with close as the final
 * release step.
 */
package net.selvotro.feather;

import net.selvotro.feather.ManagedResource.Allocator;
import net.selvotro.feather.ManagedResource.DeallocationCondition;
import net.selvotro.feather.ManagedResource.Deallocator;
import net.minecraft.class_2960;

public class FeatherTextures {

    /**
     * Only this entry point runs creation inside runWithErrorCheck; createTextureFromPath and the
     * location overload call the constructor directly with no error-code check.
     */
    public static FeatherTexture createTexture(String path, FeatherTexture.TextureSpec descriptor) {
        // The one-element array lets the lambda hand back the texture; it stays null if the lambda
        // never assigned it.
        final FeatherTexture[] result = new FeatherTexture[1];
        int rc = RenderMatrices.runWithErrorCheck(
                () -> result[0] = createTextureFromPath(path, descriptor), "FeatherTexture::createTextureSync"
        );

        // A non-zero code is only logged; whatever the lambda stored is still returned.
        if (rc != 0) {
            FeatherLog.FeatherLogger.errorFormatted("Feather", "Error creating texture: {}", path);
        }

        return result[0];
    }

    /**
     * The return code of runWithErrorCheck is discarded here, so a failed close is not reported by
     * this method; a null texture throws NullPointerException before the call, when the label and
     * method reference are built.
     */
    public static void closeTexture(FeatherTexture texture) {
        RenderMatrices.runWithErrorCheck(
                texture::close, "FeatherTexture::closeSync::" + texture.getLocation()
        );
    }

    public static FeatherTexture createTextureFromPath(String path, FeatherTexture.TextureSpec descriptor) {
        // Identifiers.wishId supplies the location, so two paths that map to the same location
        // reach the duplicate check below.
        return createTexture(Identifiers.wishId(path), descriptor);
    }

    public static FeatherTexture createTexture(class_2960 location, FeatherTexture.TextureSpec descriptor) {
        // A clash is only logged at debug level; a new texture is still built and registered under
        // the same location.
        if (FeatherTexture.isRegisteredLocation(location)) {
            FeatherLog.FeatherLogger.debugFormatted("Feather", "Texture already registered: {}", location);
        }

        return new FeatherTexture(location, descriptor);
    }

    public static ManagedResource<FeatherTexture> createAsyncTexture(String path, FeatherTexture.TextureSpec descriptorSupplier, long timeout) {
        // With a null deallocator the wrapped deallocator is just FeatherTexture::close; what a
        // null allocator or null policy means is left to ManagedResource.create.
        return createAsyncTexture(path, descriptorSupplier, timeout, null, null, null);
    }

    public static ManagedResource<FeatherTexture> createAsyncTexture(class_2960 location, FeatherTexture.TextureSpec descriptorSupplier, long timeout) {
        return createAsyncTexture(location, descriptorSupplier, timeout, null, null, null);
    }

    public static ManagedResource<FeatherTexture> createAsyncTexture(String path, FeatherTexture.TextureSpec descriptorSupplier, long timeout, Allocator<FeatherTexture> allocator, Deallocator<FeatherTexture> deallocator, DeallocationCondition<FeatherTexture> deallocationPolicy) {
        // The texture is created and registered now, before the managed resource exists.
        final FeatherTexture texture = createTextureFromPath(path, descriptorSupplier);
        return createAsyncTexture(texture, timeout, allocator, deallocator, deallocationPolicy);
    }

    public static ManagedResource<FeatherTexture> createAsyncTexture(class_2960 location, FeatherTexture.TextureSpec descriptorSupplier, long timeout, Allocator<FeatherTexture> allocator, Deallocator<FeatherTexture> deallocator, DeallocationCondition<FeatherTexture> deallocationPolicy) {
        final FeatherTexture texture = createTexture(location, descriptorSupplier);
        return createAsyncTexture(texture, timeout, allocator, deallocator, deallocationPolicy);
    }

    private static ManagedResource<FeatherTexture> createAsyncTexture(FeatherTexture texture, long timeout, Allocator<FeatherTexture> allocator, Deallocator<FeatherTexture> deallocator, DeallocationCondition<FeatherTexture> deallocationPolicy) {
        // close always runs after a custom deallocator; close ignores repeat calls.
        Deallocator<FeatherTexture> deallocatorWrapped = deallocator == null
                ? FeatherTexture::close 
                : t -> {
                    deallocator.deallocate(t);
                    t.close();
                };

        // The resource name is "FeatherTexture::" followed by the location string; the timeout,
        // allocator and policy pass through unchanged, and only the deallocator is replaced by the
        // wrapped one.
        return ManagedResource.create(
                WishMod.getLifetimeManager(),
                "FeatherTexture::" + texture.getLocation().toString(),
                texture,
                timeout,
                allocator,
                deallocatorWrapped,
                deallocationPolicy
        );
    }

}
