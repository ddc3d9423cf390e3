/*
 * Turns a server entry's icon bytes into a GPU texture and caches it by address in a map shared by
 * all instances. Each cached icon is wrapped in a managed resource that expires after 30 seconds
 * of no use. When that resource is released, the icon leaves the map and its texture is freed.
 * Instances also record the last drawn bounds, which computeDelta uses to decide whether the
 * cursor has moved past the drag threshold. An optional tooltip key lets a tooltip be dismissed
 * through the settings singleton.
 */
package net.selvotro.feather;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_500;
import net.minecraft.class_642;

import org.apache.commons.lang3.Validate;

public class ServerIconLoader {

    /**
     * Null means no tooltip, and dismissTooltip then does nothing.
     */
    private String tooltipKey = null;
    private boolean enabled = true;

    /**
     * Keyed by the entry's field_3761 string and static, so every loader instance reuses the same
     * textures.
     */
    private static final Map<String, CachedIcon> iconCache = new ConcurrentHashMap<>();

    public int lastX = 0;
    public int lastY = 0;
    public int lastWidth = 0;
    public int lastHeight = 0;
    public long timestamp = 0L;


    /* *
     *
     * Cache Handling
     *
     * */

    static class CachedIcon {
        final Texture texture;
        final ManagedTexture handle;
        /**
         * The managed resource whose value points back to this icon, so expiry can find and close
         * it.
         */
        final net.selvotro.feather.ManagedResource<CachedIcon> cacheEntry;

        CachedIcon(Texture texture, ManagedTexture handle, net.selvotro.feather.ManagedResource<CachedIcon> cacheEntry) {
            this.texture = texture;
            this.handle = handle;
            this.cacheEntry = cacheEntry;
        }

        class_2960 getIdentifier() {
            return this.handle.getLocation();
        }

        /**
         * Releases the registered location before closing the underlying texture; run from the
         * resource's release callback.
         */
        void close() {
            MinecraftTextureManager.release(this.handle.getLocation());
            this.texture.close();
        }
    }

    /* *
     *
     * General
     *
     * */

    public void setLastBounds(int lastX, int lastY, int lastWidth, int lastHeight) {
        this.lastX = lastX;
        this.lastY = lastY;
        this.lastWidth = lastWidth;
        this.lastHeight = lastHeight;
    }

    /**
     * Static offsets shared by all instances and subtracted along with lastX and lastY in
     * computeDelta.
     */
    public static double offsetX = 0.0;
    public static double offsetY = 0.0;

    public static class CursorDelta {
        public static final CursorDelta ZERO = new CursorDelta(0.0, 0.0);

        public final double deltaX;
        public final double deltaY;

        public CursorDelta(double deltaX, double deltaY) {
            this.deltaX = deltaX;
            this.deltaY = deltaY;
        }
    }

    /**
     * With lastX=10, lastY=20, zero offsets and the mouse at (13,24), dx=3 and dy=4 give a
     * distance of 5. A threshold of 4 returns (3,4), while a threshold of 5 returns ZERO because
     * the test is strictly greater.
     */
    public CursorDelta computeDelta(double mouseX, double mouseY) {

        double dx = mouseX - this.lastX - offsetX;
        double dy = mouseY - this.lastY - offsetY;
        boolean result = Math.sqrt(dx * dx + dy * dy) > ServerListSettings.dragThreshold;

        //only report a delta once the cursor is farther than the threshold

        return result ? new CursorDelta(dx, dy) : CursorDelta.ZERO;
    }

    public void setTooltipKey(String tooltipKey) {
        this.tooltipKey = tooltipKey;
    }

    public void disable() {
        this.enabled = false;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean hasTooltipKey() {
        return this.tooltipKey != null;
    }

    public void dismissTooltip() {
        if (this.tooltipKey == null) {
            return;
        }

        ServerListSettings.getInstance().dismissTooltip(this.tooltipKey);
    }

    public static int selectedIndex = -1;

    /* *
     *
     * Icon Loading
     *
     * */

    public static boolean active = false;

    public class_2960 loadIcon(class_642 entry) {
        // Entries without icon bytes get the shared unknown-server icon, and nothing is cached for
        // them.
        if (entry.method_49306() == null) {
            return ServerAddressModule.UNKNOWN_SERVER_ICON;
        } else {
            CachedIcon cached = iconCache.get(entry.field_3761);
            if (cached != null && cached.cacheEntry.isAllocated()) {
                // A cache hit renews the entry's use so its 30-second expiry restarts.
                cached.cacheEntry.markUsed();
                return cached.getIdentifier();
            } else {
                //create and upload the icon texture inside a guarded graphics call
                return ErrorGuard.getWithGlErrorCheck(() -> {
                    // The lookup is repeated inside the guarded call, so an icon stored between
                    // the first check and this point is reused rather than uploaded twice.
                    CachedIcon existingEntry = iconCache.get(entry.field_3761);


                    //check the cache again in case the icon was loaded in the meantime
                    if (existingEntry != null && existingEntry.cacheEntry.isAllocated()) {
                        existingEntry.cacheEntry.markUsed();
                        return existingEntry.getIdentifier();

                    } else {
                        ByteArrayInputStream stream = new ByteArrayInputStream(entry.method_49306());
                        BufferedImage image;
                        try {
                            image = ImageIO.read(stream);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        // Icons must be exactly 64 by 64; anything else makes Validate throw
                        // IllegalStateException.
                        Validate.validState(image.getWidth() == 64, "Must be 64 pixels wide", new Object[0]);
                        Validate.validState(image.getHeight() == 64, "Must be 64 pixels high", new Object[0]);
                        // Four bytes per RGBA pixel, so a 64 by 64 icon needs 16384 bytes.
                        ByteBuffer buffer = BufferAllocator.allocate(image.getWidth() * image.getHeight() * 4);
                        TextureUtil.copyImageToBuffer(image, buffer);
                        String iconKey = "serverlist_icon_" + Integer.toHexString(entry.field_3761.hashCode());
                        RhiTextureDesc desc = RhiTextureDesc.texture2D(image.getWidth(), image.getHeight(), InternalFormat.RGBA8).build();
                        Texture texture = null;
                        ManagedTexture handle = null;
                        try {
                            texture = Texture.create(iconKey, desc, SamplerDescriptor.LINEAR_CLAMP_TO_EDGE);
                            texture.upload(PixelFormat.RGBA, ComponentType.UNSIGNED_BYTE, buffer);
                            handle = MinecraftTextureManager.importTexture(iconKey, texture)
                                    .blur(false)
                                    .build();
                            ResourceManager resourceManager = GuiceServices.getInstance(ResourceManager.class);
                            final String address = entry.field_3761;
                            final Texture finalTexture = texture;
                            final ManagedTexture finalHandle = handle;
                            // The resource and the icon reference each other, so the resource is
                            // built with a null value and the icon is attached after construction.
                            final ManagedResource[] managedResourceHolder = new ManagedResource[1];
                            managedResourceHolder[0] = ManagedResource.<CachedIcon>builder()
                                    .manager(resourceManager)
                                    .name("ServerlistIcon::"+address)
                                    .expireAfter(30 * 1000L)
                                    .value(null)
                                    .onRelease(evicted -> {
                                        // The null check covers release before the value is
                                        // attached. The two-argument remove leaves alone a newer
                                        // icon stored under the same address.
                                        if (evicted != null) {
                                            iconCache.remove(address, evicted);
                                            evicted.close();
                                        }
                                    })
                                    //prevent eviction while on multiplayer menu screen
                                    .releaseWhen((resource) -> {
                                        // Release is allowed only while the current screen is not
                                        // a class_500.
                                        return !(class_310.method_1551().field_1755 instanceof class_500);
                                    })
                                    .build();
                            CachedIcon cachedIcon = new CachedIcon(finalTexture, finalHandle, managedResourceHolder[0]);
                            managedResourceHolder[0].setResource(cachedIcon);
                            // The map is written only after upload, import and resource setup all
                            // succeed. Any earlier failure falls to the catch block and leaves the
                            // cache unchanged.
                            iconCache.put(address, cachedIcon);

                            return cachedIcon.getIdentifier();
                        } catch (Exception e) {
                            // Undoes whatever part of the texture setup completed, then rethrows
                            // so the guarded call sees the failure.
                            if (handle != null) {
                                MinecraftTextureManager.release(handle.getLocation());
                            }
                            if (texture != null) {
                                texture.close();
                            }
                            throw e;
                        }

                    }
                }, "FServerlistEntryInfo::getIcon");
            }
        }
    }

    public boolean visible = true;

}
