/*
 * Pings a server through the game's pinger and turns a server icon, given as Base64 or raw bytes,
 * into a registered FeatherTexture. loadIcon decodes the image, requires 64×64, converts it into a
 * native buffer through ImageConverter, creates the texture at the given location and uploads the
 * pixels as GL_RGBA unsigned bytes.
 */
package net.selvotro.feather;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Base64;

import javax.imageio.ImageIO;

import net.minecraft.class_2960;
import net.minecraft.class_642;
import net.minecraft.class_644;

import org.apache.commons.lang3.Validate;
import org.lwjgl.opengl.GL11;

import static net.selvotro.feather.Logging.LOGGER;

public class ServerIconLoader {

	private static final class_644 vanillaPinger = new class_644();

	public static void pingServer(class_642 server, Runnable callback) {
		// Servers whose method_55825 equals field_47884 are not pinged, and callback is not run
		// for them.
		if (server.method_55825() == class_642.class_9083.field_47884) return;
		try {
			vanillaPinger.method_3003(server, callback, () -> {
			});
		} catch (UnknownHostException e) {
			// Only UnknownHostException is caught and printed; other exceptions reach the caller.
			e.printStackTrace();
		}
	}

	public static void onTick() {

	}

	public static void loadIconFromBase64(class_2960 location, String data) {
		// Invalid Base64 throws IllegalArgumentException from decode, outside loadIcon's catch, so
		// it reaches the caller.
		loadIcon(location, Base64.getDecoder().decode(data));
	}

	public static void loadIcon(class_2960 location, byte[] iconBytes) {
		try {
			// ImageIO.read returns null for an unrecognised format; the NullPointerException at
			// getWidth is then caught and logged below like any other failure.
			BufferedImage icon = ImageIO.read(new ByteArrayInputStream(iconBytes));

			Validate.validState(icon.getWidth() == 64, "Must be 64 pixels wide");
			Validate.validState(icon.getHeight() == 64, "Must be 64 pixels high");

			// 64 × 64 × 4 = 16384 bytes, one int per pixel as ImageConverter writes them.
			ByteBuffer buffer = BufferUtil.allocateNativeBuffer(icon.getWidth() * icon.getHeight() * 4);

			buffer.position(0);

			ImageConverter.copyToBuffer(icon, buffer);

			FeatherTexture texture = FeatherTextures.createTexture(
				location,
				new FeatherTexture.TextureDescriptor(
					icon.getWidth(), icon.getHeight(), FeatherTexture.PixelFormat.RGBA8
				)
			);

			texture.upload(
				new FeatherTexture.PixelData(buffer, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE)
			);
		} catch (Throwable e) {
			// Any failure here, including a wrong size, is logged and swallowed, so the caller
			// gets no signal.
			LOGGER.error("Invalid icon for server", e);
		}
	}
}
