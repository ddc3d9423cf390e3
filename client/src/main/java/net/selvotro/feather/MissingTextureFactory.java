package net.selvotro.feather;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNullByDefault;
import org.lwjgl.system.MemoryStack;

/**
 * Builds the magenta-black checker placeholder texture.
 */
@NotNullByDefault
public final class MissingTextureFactory {

    /**
     * Side length, in pixels, of the missing texture. The resource is
     * 16×16 RGBA8.
     */
    public static final int TEXTURE_SIZE = 16;

    /**
     * Resource name handed to {@link DebugFlags#createTexture(String, TextureDesc)}.
     */
    public static final String MISSING_TEXTURE_NAME = "WishMissingno";

    /**
     * Checker cell size in pixels.
     */
    private static final int CHECKER_CELL_SIZE = 8;

    private static final int SPARE_SIZE = 4;

    private MissingTextureFactory() {}

    /**
     * Build the 256-pixel magenta-black checker pixel buffer.
     *
     * <p>Cell layout (16×16 divided by 8×8 cells):
     * <pre>
     *     col 0-7  |  col 8-15
     *   ┌──────────┬──────────┐
     *   │ magenta  │  black   │  rows 0-7
     *   ├──────────┼──────────┤
     *   │  black   │ magenta  │  rows 8-15
     *   └──────────┴──────────┘
     * </pre>
     * Expressed as {@code ((x/cell) ^ (y/cell)) == 0 ? magenta : black}.
     *
     * @param stack memory stack to allocate the 1 KiB pixel buffer on
     * @return a flipped (read-ready) buffer of {@link #TEXTURE_SIZE}² RGBA8
     *         bytes in row-major order
     */
    public static ByteBuffer createCheckerPixels(MemoryStack stack) {
        // 16 × 16 pixels × 4 bytes = 1024. The memory belongs to the caller's stack frame, so the
        // buffer must not be used after that frame is popped.
        final ByteBuffer buf = stack.malloc(TEXTURE_SIZE * TEXTURE_SIZE * 4);

        for (int y = 0; y < TEXTURE_SIZE; y++) {
            for (int x = 0; x < TEXTURE_SIZE; x++) {
                // With 8-pixel cells each index is 0 or 1, and the XOR is 0 only when they match.
                // For example, (3,12) gives 0^1 = 1, black, and (10,9) gives 1^1 = 0, magenta.
                final boolean isMagenta = ((x / CHECKER_CELL_SIZE) ^ (y / CHECKER_CELL_SIZE)) == 0;
                // R byte: 0xFF magenta, 0x00 black
                buf.put(isMagenta ? (byte) 0xFF : (byte) 0x00);
                // G byte: always 0
                buf.put((byte) 0x00);
                // B byte: 0xFF magenta, 0x00 black
                buf.put(isMagenta ? (byte) 0xFF : (byte) 0x00);
                // A byte: always 0xFF (no transparency)
                buf.put((byte) 0xFF);
            }
        }

        // Sets the limit to 1024 and the position to 0, so readers see every byte written.
        buf.flip();
        return buf;
    }

    /**
     * Build a 16×16 magenta-black checker texture on {@code device} under
     * {@link #MISSING_TEXTURE_NAME} and upload the checker pixels to it.
     *
     * <p>If the upload fails, the created texture is closed and the error
     * is rethrown.
     *
     * @param device device to allocate the texture on
     * @return handle to the new GPU texture
     */
    public static RhiTexture createMissingTexture(DebugFlags device) {
        final TextureDesc desc = TextureDesc.texture2d(
            TEXTURE_SIZE,
            TEXTURE_SIZE,
            TextureFormat2.RGBA8_UNORM).build();

        // Created before the stack push, so the failure path below can close it.
        final RhiTexture texture = device.createTexture(MISSING_TEXTURE_NAME, desc);
        // Catching Throwable also covers errors. The rethrow of the unchanged parameter adds no
        // checked exception, so the method needs no throws clause.
        try {
            // The pixel buffer lives only inside this block, and the stack frame pops once upload
            // returns.
            try (MemoryStack stack = MemoryStack.stackPush()) {
                final ByteBuffer pixels = createCheckerPixels(stack);
                final RhiTextureUploadDesc upload = RhiTextureUploadDesc.create2d(
                    TEXTURE_SIZE,
                    TEXTURE_SIZE,
                    TextureFormat2.RGBA8_UNORM).build();
                device.getUploadQueue().uploadTexture(texture, upload, pixels);
            }
            return texture;
        } catch (Throwable t) {
            if (texture != null) {
                texture.close();
            }
            throw t;
        }
    }
}
