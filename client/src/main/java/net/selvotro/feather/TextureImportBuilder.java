/*
 * Registers a TextureView2 as a ManagedTexture under a resource location, by default one derived
 * from the name under managed/. register runs through RenderTask.runLogged, replaces any texture
 * already at that location, and passes the takesOwnership flag to the new ManagedTexture.
 */
package net.selvotro.feather;

import java.util.Locale;

import net.minecraft.class_2960;

import org.jetbrains.annotations.UnknownNullability;

public class TextureImportBuilder {

    private static final FeatherAssert LOGGER = Assertions.forName("FTextureImportBuilder");

    private final String name;
    private final TextureView2 rhiTexture;
    /**
     * False unless set; handed unchanged to the ManagedTexture constructor in register.
     */
    private boolean takesOwnership = false;
    private class_2960 location;

    TextureImportBuilder(String name, TextureView2 rhiTexture) {
        this.name = name;
        this.rhiTexture = rhiTexture;
        // Example: name Skin_A gives managed/skin_a; Locale.ROOT keeps the lowercasing the same
        // under any default locale.
        this.location = Identifiers.wishId("managed/" + name.toLowerCase(Locale.ROOT));
    }

    public TextureImportBuilder setTakesOwnership(boolean takesOwnership) {
        this.takesOwnership = takesOwnership;
        return this;
    }

    public TextureImportBuilder setLocation(@UnknownNullability class_2960 location) {
        if (location == null) {
            // A null location is reported through throwIllegalArgument before the field is
            // assigned.
            LOGGER.throwIllegalArgument("location cannot be null");
        }

        this.location = location;
        return this;
    }

    public ManagedTexture register() {
        return RenderTask.runLogged(() -> {
            ManagedTexture existing = MinecraftTextureManager.findTexture(this.location);

            if (existing != null) {
                // An old texture that owns its resource gets an error log in any mode; otherwise
                // the replacement is only logged in dev mode.
                if (existing.isOwnsResource()) {
                    LoggerFactory2.DevConsole.errorFormatted("FTextureImportBuilder",
                            "DANGER: Replacing texture at {} which owns its GL resource! "
                                    + "Old GL texture {} will be deleted. "
                                    + "This may corrupt other systems. "
                                    + "Call unregister() first to prevent this.",
                            this.location,
                            existing.isValid() ? existing.getGlTextureId() : "<deallocated>");
                } else if (WishFlags.isDevMode()) {
                    LoggerFactory2.DevConsole.warnFormatted("FTextureImportBuilder",
                            "Replacing existing texture at {}: "
                                    + "old glId={}, new glId={}",
                            this.location,
                            existing.isValid() ? existing.getGlTextureId() : "<deallocated>",
                            this.rhiTexture);
                }

                // The old texture is unregistered and closed before the new one exists, so the
                // location is free when the new one registers.
                existing.unregister();
                existing.close();
            }

            ManagedTexture texture = new ManagedTexture(this.location, this.rhiTexture, this.takesOwnership);

            try {
                texture.register();
            } catch (Exception e) {
                // A failed registration closes the new texture before rethrowing, so it is not
                // left open.
                texture.close();
                throw e;
            }

            return texture;
        }, "FManagedTexture registration: " + this.name);
    }

    public int getWidth() {
        return this.rhiTexture.getWidth();
    }

    public int getHeight() {
        return this.rhiTexture.getHeight();
    }

    public TextureView2 getRhiTexture() {
        return this.rhiTexture;
    }

    public class_2960 getLocation() {
        return this.location;
    }
}
