/*
 * Creates FeatherTexture objects from a path string or an identifier, and can wrap them in a
 * ManagedResource registered with the renderer. Path overloads convert through Identifiers.of and
 * then delegate to the identifier overloads. Each managed variant first creates the texture and
 * then calls wrapManagedTexture, which makes closing the texture the last step of any
 * deallocation. The sync variants run creation or closing inside ErrorGuard.runWithGlErrorCheck;
 * only createTextureSync logs when the guard returns a non-zero code.
 */
package net.selvotro.feather;

import net.minecraft.class_2960;

import org.apache.logging.log4j.Logger;

public class FeatherTextureFactory {

    private static final Logger LOGGER = FeatherLogging
            .getLogger("FeatherTextureFactory");

    public static FeatherTexture createTextureSync(String path, FeatherTexture.TextureSpec spec) {
        // A lambda can only capture effectively final locals, so a one-slot array carries the
        // created texture out of the guarded block.
        FeatherTexture[] ref = new FeatherTexture[1];
        int rt = ErrorGuard.runWithGlErrorCheck(() -> {
            ref[0] = createTexture(path, spec);
        }, "FeatherTexture::createTextureSync");

        // The texture in ref is returned whatever rt is; it is still null if the lambda never
        // reached the assignment.
        if (rt != 0) {
            LOGGER.error("Error creating texture: {}", path);
        }

        return ref[0];
    }

    public static void closeTextureSync(FeatherTexture tex) {
        ErrorGuard.runWithGlErrorCheck(tex::close, "FeatherTexture::closeSync::" + tex.getLocation());
    }

    public static FeatherTexture createTexture(String path, FeatherTexture.TextureSpec spec) {
        return createTexture(Identifiers.of(path), spec);
    }

    public static FeatherTexture createTexture(class_2960 location, FeatherTexture.TextureSpec spec) {
        // An existing registration at this location is only logged at debug level; construction
        // goes on, and the FeatherTexture constructor registers the new texture at the same
        // location.
        if (FeatherTexture.isRegisteredLocation(location)) {
            LOGGER.debug("Texture already registered: {}", location);
        }
        return new FeatherTexture(location, spec);
    }

    // [M A N A G E D   R E S O U R C E]

    /** @see #createManagedTexture(String, FeatherTexture.TextureSpec, long, ManagedResource.Allocator, ManagedResource.Deallocator, ManagedResource.DeallocationPolicy)  */
    public static ManagedResource<FeatherTexture> createManagedTexture(String path, FeatherTexture.TextureSpec spec, long lifetimeMs) {
        // Passing nulls means no allocator and no policy are handed on, and wrapManagedTexture
        // falls back to a close-only deallocator.
        return createManagedTexture(path, spec, lifetimeMs, null, null, null);
    }

    public static ManagedResource<FeatherTexture> createManagedTexture(class_2960 location, FeatherTexture.TextureSpec spec, long lifetimeMs) {
        return createManagedTexture(location, spec, lifetimeMs, null, null, null);
    }

    /**
     * Creates a texture at the given location and wraps it in a {@link ManagedResource}.
     *
     * @param lingerTimeoutInMillis lifetime passed to the managed resource
     * @param allocator optional allocator
     * @param deallocator optional deallocator, run before the texture is closed
     * @param policy optional deallocation policy
     * @return managed texture resource
     */
    public static ManagedResource<FeatherTexture> createManagedTexture(
            class_2960 location,
            FeatherTexture.TextureSpec spec,
            long lingerTimeoutInMillis,
            ManagedResource.Allocator<FeatherTexture> allocator,
            ManagedResource.Deallocator<FeatherTexture> deallocator,
            ManagedResource.DeallocationPolicy<FeatherTexture> policy) {
        FeatherTexture tex = createTexture(location, spec);
        return wrapManagedTexture(tex, lingerTimeoutInMillis, allocator, deallocator, policy);
    }

    /** @see #createManagedTexture(class_2960, FeatherTexture.TextureSpec, long, ManagedResource.Allocator, ManagedResource.Deallocator, ManagedResource.DeallocationPolicy) **/
    public static ManagedResource<FeatherTexture> createManagedTexture(
            String path,
            FeatherTexture.TextureSpec spec,
            long lingerTimeoutInMillis,
            ManagedResource.Allocator<FeatherTexture> allocator,
            ManagedResource.Deallocator<FeatherTexture> deallocator,
            ManagedResource.DeallocationPolicy<FeatherTexture> policy) {
        FeatherTexture tex = createTexture(path, spec);
        return wrapManagedTexture(tex, lingerTimeoutInMillis, allocator, deallocator, policy);
    }

    private static ManagedResource<FeatherTexture> wrapManagedTexture(
            FeatherTexture tex,
            long lingerTimeoutInMillis,
            ManagedResource.Allocator<FeatherTexture> allocator,
            ManagedResource.Deallocator<FeatherTexture> deallocator,
            ManagedResource.DeallocationPolicy<FeatherTexture> policy) {

        // The texture is always closed last; a caller's deallocator runs first, while the texture
        // is still open and usable.
        ManagedResource.Deallocator<FeatherTexture> effectiveDeallocator = deallocator == null
                ? FeatherTexture::close
                : (FeatherTexture texture) -> {
                    deallocator.deallocate(texture);
                    texture.close();
                };

        // The resource name is "FeatherTexture::" followed by the identifier's string form, so it
        // matches the label used by closeTextureSync.
        return ManagedResource.createAndRegister(Renderer.getRenderer(),
                "FeatherTexture::" + tex.getLocation().toString(),
                tex, lingerTimeoutInMillis,
                allocator, effectiveDeallocator, policy);
    }
}
