/*
 * Holds the layout and drag state of one server-list row and loads the row's server icon as a
 * cached texture. setBounds records where the row was last drawn. getDragOffset measures the mouse
 * against that position minus the shared static offset, and reports zero until the movement passes
 * ServerListManager.dragThreshold. offsetX, offsetY, dragIndex and dragging are static, so all
 * rows share them. loadIcon turns the entry's icon bytes into a texture through iconCache, keyed
 * by the entry's field_3761.
 */
package net.selvotro.feather;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_500;
import net.minecraft.class_642;

import org.apache.commons.lang3.Validate;
import org.lwjgl.opengl.GL11;

public class ServerEntryWidget {
   private String serverAddress = null;
   private boolean clickEnabled = true;
   public static double offsetX = 0.0;
   public static double offsetY = 0.0;
   public static int dragIndex = -1;
   public static boolean dragging = false;
   public int lastX = 0;
   public int lastY = 0;
   public int lastWidth = 0;
   public int lastHeight = 0;
   public long lastUpdate = 0L;
   public static final ResourceCache<String, FeatherTexture> iconCache = new ResourceCache<>();
   public boolean visible = true;

   public void setBounds(int x, int y, int width, int height) {
      this.lastX = x;
      this.lastY = y;
      this.lastWidth = width;
      this.lastHeight = height;
   }

   /**
    * An immutable pair of offsets. ZERO is shared for the no-drag case.
    */
   public static class Offset {
      public static final ServerEntryWidget.Offset ZERO = new ServerEntryWidget.Offset(0.0, 0.0);
      public final double x;
      public final double y;

      public Offset(double x, double y) {
         this.x = x;
         this.y = y;
      }
   }

   /**
    * Example: lastX 10, offsetX 2 and mouseX 13 give localX 1; with localY 0 the distance is 1.0,
    * which is not above a threshold of 1.0, so ZERO is returned.
    */
   public ServerEntryWidget.Offset getDragOffset(double mouseX, double mouseY) {
      double localX = mouseX - this.lastX - offsetX;
      double localY = mouseY - this.lastY - offsetY;
      return Math.sqrt(localX * localX + localY * localY) > ServerListManager.dragThreshold
         ? new ServerEntryWidget.Offset(localX, localY)
         : ServerEntryWidget.Offset.ZERO;
   }

   public void setServerAddress(String address) {
      this.serverAddress = address;
   }

   public void disableClick() {
      this.clickEnabled = false;
   }

   public boolean isClickEnabled() {
      return this.clickEnabled;
   }

   public boolean hasServerAddress() {
      return this.serverAddress != null;
   }

   /**
    * Does nothing until setServerAddress has been given a non-null address.
    */
   public void hideServer() {
      if (this.serverAddress != null) {
         ServerListManager.getInstance().hideServer(this.serverAddress);
      }
   }

   public class_2960 loadIcon(class_642 entry) {
      // With no icon bytes, the shared unknownServerIcon is returned and nothing is cached.
      if (entry.method_49306() == null) {
         return ServerAddressModule.unknownServerIcon;
      } else {
         ResourceCache<String, FeatherTexture> cache = iconCache;
         // the texture is released again once the multiplayer screen is no longer open
         FeatherTexture holder = cache.getOrCreate(
            entry.field_3761,
            GuiceServices.getInstance(ValueHandler.class),
            "FeatherServerlistEntryIcon::" + entry.field_3761,
            null,
            30000L,
            () -> {
               ByteArrayInputStream stream = new ByteArrayInputStream(entry.method_49306());
               BufferedImage image = null;

               try {
                  image = ImageIO.read(stream);
               } catch (IOException e) {
                  // An unreadable image surfaces as an unchecked RuntimeException from inside the
                  // cache loader.
                  throw new RuntimeException(e);
               }

               // Only 64 by 64 icons are accepted; any other size makes Validate.validState throw
               // IllegalStateException.
               Validate.validState(image.getWidth() == 64, "Must be 64 pixels wide", new Object[0]);
               Validate.validState(image.getHeight() == 64, "Must be 64 pixels high", new Object[0]);
               // Four bytes per pixel: 64 * 64 * 4 = 16384 bytes of native memory.
               ByteBuffer pixels = BufferUtil.allocateNative(image.getWidth() * image.getHeight() * 4);
               pixels.position(0);
               ImageConverter.copyToBuffer(image, pixels);
               // The id comes from the hex hash of field_3761, so the same address always yields
               // the same id.
               class_2960 location = Identifiers.wishId("feather_serverlist_entry_icon_" + Integer.toHexString(entry.field_3761.hashCode()));
               FeatherTexture texture = FeatherTextures.createTexture(
                  location,
                  new FeatherTexture.TextureSpec(image.getWidth(), image.getHeight(), FeatherTexture.PixelFormat.RGBA8)
               );
               texture.upload(new FeatherTexture.TextureUpload(pixels, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE));
               return texture;
            },
            FeatherTexture::close,
            cached -> !(class_310.method_1551().field_1755 instanceof class_500)
         );
         return holder.getLocation();
      }
   }
}
