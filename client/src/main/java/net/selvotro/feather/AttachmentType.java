package net.selvotro.feather;

/**
 * The attachments every framebuffer pass loads: the color and depth images of the game's main
 * render target, resolved from the pass context's registry under their key names.
 */
public final class AttachmentType {
    public static final AttachmentKey COLOR = new AttachmentKey("main_color", GlInternalFormat.RGBA8, AttachmentKey.CacheScope.EXTERNAL);
    public static final AttachmentKey DEPTH = new AttachmentKey("main_depth", GlInternalFormat.DEPTH32, AttachmentKey.CacheScope.EXTERNAL);

    private AttachmentType() {
    }
}
