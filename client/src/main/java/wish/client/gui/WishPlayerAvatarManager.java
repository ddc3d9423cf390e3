package wish.client.gui;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import wish.client.asset.WishAssetManager;
import wish.client.cache.WishDiskCache;
import wish.client.net.WishHttpClient;

/**
 * Player head textures by player name. A head comes from the "skins" disk cache (24h) or is
 * downloaded once; it is turned into a GL texture on the render thread when first drawn.
 */
public final class WishPlayerAvatarManager {

    private static final long CACHE_MAX_AGE_MS = 86400000L;
    private static WishPlayerAvatarManager instance;

    private final Map<String, Integer> textures = new ConcurrentHashMap<>();
    private final Map<String, byte[]> pendingBytes = new ConcurrentHashMap<>();
    private final Set<String> requested = ConcurrentHashMap.newKeySet();

    private WishPlayerAvatarManager() {}

    public static synchronized WishPlayerAvatarManager getInstance() {
        if (instance == null) {
            instance = new WishPlayerAvatarManager();
        }
        return instance;
    }

    /**
     * The GL texture of the player's head, or 0 while it is not loaded. Must run on the thread
     * with the current GL context.
     */
    public int getAvatarTexture(String name) {
        if (name == null || name.trim().isEmpty()) {
            return 0;
        }
        final String normalized = name.trim();
        Integer texture = textures.get(normalized);
        if (texture != null) {
            return texture;
        }
        byte[] bytes = pendingBytes.remove(normalized);
        if (bytes == null) {
            request(normalized);
            return 0;
        }
        int id = WishAssetManager.getInstance().uploadEncodedBytes(bytes);
        if (id > 0) {
            textures.put(normalized, id);
        }
        return id;
    }

    private void request(String name) {
        if (!requested.add(name)) {
            return;
        }
        final String cacheKey = "head_" + name;
        byte[] cached = WishDiskCache.readBytes("skins", cacheKey, CACHE_MAX_AGE_MS);
        if (cached != null && cached.length > 0) {
            pendingBytes.put(name, cached);
            return;
        }
        final String headUrl = net.selvotro.feather.DebugConfig.getString("WISH_AVATAR_URL", "https://mc-heads.net/avatar/") + URLEncoder.encode(name, StandardCharsets.UTF_8) + "/64";
        WishHttpClient.getBytesAsync(headUrl).thenAccept(bytes -> {
            if (bytes == null || bytes.length == 0) {
                // A failed download may be retried on a later draw.
                requested.remove(name);
                return;
            }
            WishDiskCache.writeBytes("skins", cacheKey, bytes);
            pendingBytes.put(name, bytes);
        });
    }
}
