/*
 * Turns a server entry's icon bytes into a GPU texture registered under a Minecraft identifier,
 * keeping one entry per server address in a static map so later calls for the same address return
 * the cached identifier. Each entry bundles the raw texture, its registration and a managed
 * resource with a thirty-second lifetime, whose deallocator removes the entry from the map and
 * frees both textures. Each instance also records the bounds it was last given, the server key
 * that hideServer passes to ServerListManager, and an active flag. It turns a mouse position into
 * a drag offset measured against those bounds.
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
import net.minecraft.class_500;
import net.minecraft.class_642;

import org.apache.commons.lang3.Validate;

public class ServerIconManager {

    /**
     * 上次记录的服务器键
     */
    private String lastServerKey = null;
    /**
     * Starts true, and deactivate is the only method that changes it; nothing sets it back to
     * true.
     */
    private boolean active = true;
    /**
     * These static fields are shared by every instance.
     */
    public static double offsetX = 0.0;
    public static double offsetY = 0.0;
    public static int hoverIndex = -1;
    public static boolean hovering = false;
    /**
     * setBounds fills these four fields, and computeOffset reads only lastX and lastY as its
     * reference corner.
     */
    public int lastX = 0;
    public int lastY = 0;
    public int lastWidth = 0;
    public int lastHeight = 0;
    public long lastUpdateTime = 0L;

    /** 图标缓存: 服务器地址 -> 图标缓存条目 */
    private static final Map<String, ServerIconEntry> ICON_CACHE = new ConcurrentHashMap<>();

    public boolean enabled = true;

    /**
     * 图标缓存条目
     */
    static class ServerIconEntry {
        /**
         * The fields are final, so an entry keeps the textures it was built with for its whole
         * life.
         */
        final RhiTexture rhiTexture;
        final ManagedTexture managedTexture;
        final ManagedResource<ServerIconEntry> managedResource;

        ServerIconEntry(RhiTexture rhiTexture, ManagedTexture managedTexture, ManagedResource<ServerIconEntry> managedResource) {
            this.rhiTexture = rhiTexture;
            this.managedTexture = managedTexture;
            this.managedResource = managedResource;
        }

        class_2960 getIconId() {
            return managedTexture.getLocation();
        }

        /**
         * Releases the registered location before closing the raw texture it refers to, and the
         * failure path in getServerIcon frees resources in the same order.
         */
        void close() {
            MinecraftTextureManager.releaseTexture(managedTexture.getLocation());
            rhiTexture.close();
        }
    }

    public void setBounds(int x, int y, int width, int height) {
        this.lastX = x;
        this.lastY = y;
        this.lastWidth = width;
        this.lastHeight = height;
    }

    public static class Offset {
        /**
         * One shared result for moves within the drag threshold, so those calls allocate nothing.
         */
        public static final Offset ZERO = new Offset(0.0, 0.0);

        public final double offsetX;
        public final double offsetY;

        public Offset(double offsetX, double offsetY) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }
    }

    public Offset computeOffset(double mouseX, double mouseY) {
        // Offset of the mouse from the stored corner, with the current static offset already
        // subtracted.
        double deltaX = (mouseX - this.lastX) - offsetX;
        double deltaY = (mouseY - this.lastY) - offsetY;

        double diff = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        // Small moves are ignored: with deltas of (3, 4) the distance is 5, and an offset is
        // returned only if 5 exceeds dragThreshold.
        if (diff > ServerListManager.dragThreshold) {
            return new Offset(deltaX, deltaY);
        }
        return Offset.ZERO;
    }


    /**
     * Any string is stored as given, including null, which makes hasServerKey false and hideServer
     * do nothing.
     */
    public void setServerKey(String index) {
        this.lastServerKey = index;
    }

    public void deactivate() {
        this.active = false;
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean hasServerKey() {
        return this.lastServerKey != null;
    }

    /**
     * 从服务器列表中删除键
     */
    public void hideServer() {
        // The key is left set after removal, so hasServerKey stays true.
        String key = this.lastServerKey;
        if (key == null) {
            return;
        }
        ServerListManager instance = ServerListManager.getInstance();
        instance.hideServer(key);
    }


    /**
     * 获取服务器图标资源
     */
    public class_2960 getServerIcon(class_642 serverData) {
        // Servers without icon bytes get the unknown-server icon, and nothing is cached for them.
        if (serverData.method_49306() == null) {
            return ServerAddressModule.unknownServerIcon;
        }

        // 检查缓存
        ServerIconEntry cached = ICON_CACHE.get(serverData.field_3761);
        // The cache hit is served without going through the render task, and touch refreshes the
        // entry's expiry.
        if (cached != null && cached.managedResource.hasResource()) {
            cached.managedResource.touch();
            return cached.getIconId();
        }

        // The task's result becomes this method's result, and any exception thrown inside it from
        // decoding, the 64x64 check or texture creation happens before the put below, so the map
        // is left unchanged.
        return RenderTask.runLogged(() -> {
            // 再次检查缓存（可能其他线程已经加载了）
            ServerIconEntry existingEntry = ICON_CACHE.get(serverData.field_3761);
            if (existingEntry != null && existingEntry.managedResource.hasResource()) {
                existingEntry.managedResource.touch();
                return existingEntry.getIconId();
            }

            // 解码图标数据
            ByteArrayInputStream bais = new ByteArrayInputStream(serverData.method_49306());
            BufferedImage image;
            try {
                image = ImageIO.read(bais);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            // Icons other than 64x64 throw IllegalStateException before any GPU resource is
            // created.
            Validate.validState(image.getWidth() == 64, "Must be 64 pixels wide");
            Validate.validState(image.getHeight() == 64, "Must be 64 pixels high");

            // At four bytes per pixel, the required 64x64 icon needs 16384 bytes.
            ByteBuffer pixels = BufferUtil.allocateNative(image.getWidth() * image.getHeight() * 4);
            ImageConverter.copyToBuffer(image, pixels);
            // The name depends only on the address's hashCode, so two addresses with the same hash
            // share a texture name.
            String textureName = "serverlist_icon_" + Integer.toHexString(serverData.field_3761.hashCode());

            TextureDesc desc = TextureDesc.texture2d(image.getWidth(), image.getHeight(), TextureFormat2.RGBA8_UNORM).build();

            RhiTexture rhiTexture = null;
            ManagedTexture managedTexture = null;

            try {
                // Creation runs in the order raw texture, upload, then registration, and each
                // local stays null until its step succeeds, which tells the catch block what to
                // free.
                rhiTexture = RhiTexture.create(textureName, desc);

                RhiTextureUploadDesc uploadDesc = RhiTextureUploadDesc.create2d(
                        rhiTexture.getWidth(),
                        rhiTexture.getHeight(),
                        TextureFormat2.RGBA8_UNORM
                ).build();
                rhiTexture.upload(uploadDesc, pixels);

                managedTexture = MinecraftTextureManager.createTexture(
                        textureName,
                        rhiTexture.getHandle()
                )
                .setTakesOwnership(false)
                .register();

                // 获取生命周期器
                ValueHandler lifetimeManager = GuiceServices.getInstance(ValueHandler.class);
                // The address serves as the cache key, forms part of the resource name and is
                // captured by the deallocator, so eviction removes the entry under the same key it
                // was stored with.
                String ipKey = serverData.field_3761;

                RhiTexture finalRhiTexture = rhiTexture;
                ManagedTexture finalManagedTexture = managedTexture;

                // 使用ManagedResource管理资源生命周期
                ManagedResource<ServerIconEntry> managedResource = ManagedResource.<ServerIconEntry>builder()
                        .setLifetimeManager(lifetimeManager)
                        .setName("ServerlistIcon::" + ipKey)
                        .setLifetimeMillis(30000L) // 30秒过期
                        .setInitialResource(null)
                        .setDeallocator(evicted -> {
                            if (evicted != null) {
                                // The two-argument remove drops only this evicted entry, so a
                                // newer entry already cached under the same address survives.
                                ICON_CACHE.remove(ipKey, evicted);
                                evicted.close();
                            }
                        })
                        .setDeallocationCondition(res -> !(MinecraftHelper.getCurrentScreen() instanceof class_500))
                        .build();

                // The resource is built empty because the entry needs a reference to it, and
                // replaceResource then installs the entry, so each one refers to the other.
                ServerIconEntry entry = new ServerIconEntry(finalRhiTexture, finalManagedTexture, managedResource);
                managedResource.replaceResource(entry); // 设置实际资源

                // 放入缓存
                ICON_CACHE.put(ipKey, entry);
                return entry.getIconId();

            } catch (Exception e) {
                // 清理已创建的资源
                if (managedTexture != null) {
                    // Resources are freed in the same order as in ServerIconEntry.close, and then
                    // the original exception is rethrown unchanged.
                    MinecraftTextureManager.releaseTexture(managedTexture.getLocation());
                }
                if (rhiTexture != null) {
                    rhiTexture.close();
                }
                throw e;
            }
        }, "FServerlistEntryInfo::getIcon");
    }
}
