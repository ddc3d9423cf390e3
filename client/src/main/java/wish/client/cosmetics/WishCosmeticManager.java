/*
 * Tracks which players use this client's cosmetics and which cape each one shows, combining
 * on-disk caches, periodic HTTP syncs and the local game state. At class load, disk-cached JSON
 * for cloak access, owned cloaks and admin cloaks is applied first, and async fetches then replace
 * it. tickPresenceSync keeps posting the local equipped map and reading remote users back. Cape
 * lookups go through getCapeSlugForPlayer or getCapeAssetForProfile, which check isWishUser and
 * cloak access before resolveCloakTextureId supplies a bundled or downloaded texture. Shared state
 * lives in static concurrent maps and volatile fields that HTTP completion threads write and
 * render code reads.
 */
package wish.client.cosmetics;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.selvotro.feather.CosmeticsService;
import net.selvotro.feather.CosmeticsHandler;
import net.selvotro.feather.Cosmetic;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_11719;
import net.minecraft.class_12079;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_5250;
import net.minecraft.class_742;

import wish.client.account.WishAccountSyncManager;
import wish.client.cache.WishDiskCache;
import wish.client.cache.WishLruCache;
import wish.client.net.WishHttpClient;

/**
 * Central registry that keeps track which players own cosmetics,
 * generates badges, serves capes and manages dynamic textures.
 */
public final class WishCosmeticManager {

    /**
     * Per-texture load state kept in ASSET_STATES by normalized slug. A fetch starts as LOADING,
     * or RETRYING if a failure time is on record. It becomes CACHED once disk bytes are found, and
     * LOADED after registration or at once for bundled files. FAILED is set on empty bytes or on
     * any decode or registration error.
     */
    public enum AssetState {
        LOADING,
        CACHED,
        LOADED,
        FAILED,
        RETRYING
    }

    /**
     * Pretty printing applies only to the local save file written by saveLocalCosmeticsMap.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Keyed by texture id string, and each entry is weighed at a flat 128 KiB. That weight times
     * the 256 count argument equals the 32 MiB second argument, so the two limits coincide.
     */
    private static final WishLruCache<String, class_12079.class_12080> CAPE_ASSET_CACHE =
        new WishLruCache<>(256, 32L * 1024L * 1024L, asset -> 128L * 1024L, null);

    /**
     * Cape slugs from presence sync or registerWishUser, keyed by UUID. The by-name map holds the
     * same slugs under lower-cased usernames and is consulted when a UUID has no entry.
     */
    private static final Map<UUID, String> REMOTE_WISH_CAPES = new ConcurrentHashMap<>();
    private static final Map<String, String> REMOTE_WISH_CAPES_BY_NAME = new ConcurrentHashMap<>();
    /**
     * Users listed by presence or registerWishUser. Entries are only ever added in this class, so
     * a user stays recognised for the rest of the session.
     */
    private static final Set<UUID> REMOTE_WISH_USERS = ConcurrentHashMap.newKeySet();
    private static final Set<String> REMOTE_WISH_USERNAMES = ConcurrentHashMap.newKeySet();

    private static final Set<String> DEFAULT_CLOAK_WHITELIST = Set.of("sample_player_a", "sample_player_b");
    /**
     * Starts as a mutable copy of the defaults. applyCloakAccessJson replaces it wholesale,
     * through a volatile write, with an unmodifiable set.
     */
    private static volatile Set<String> CLOAK_ACCESS_WHITELIST = new HashSet<>(DEFAULT_CLOAK_WHITELIST);

    /**
     * The flag allows one access request in flight, and the timestamp spaces request starts 15 s
     * apart.
     */
    private static final AtomicBoolean FETCHING_ACCESS = new AtomicBoolean(false);
    private static volatile long LAST_FETCH_MS = 0L;

    /**
     * Same pairing as FETCHING_ACCESS, guarding syncPresenceAsync with a 15 s spacing.
     */
    private static final AtomicBoolean SYNCING_PRESENCE = new AtomicBoolean(false);
    private static volatile long LAST_PRESENCE_MS = 0L;

    /**
     * Limits tickPresenceSync to one pass per second, separate from the longer intervals inside
     * the calls it makes.
     */
    private static volatile long LAST_PRESENCE_TICK_MS = 0L;

    /**
     * Memo for isWishUser: the account UUID string is parsed again only when it changes.
     * CACHED_ACCOUNT_UUID is null when that string is not a valid UUID.
     */
    private static volatile String CACHED_ACCOUNT_UUID_STR = null;
    private static volatile UUID CACHED_ACCOUNT_UUID = null;

    /**
     * Maps each original text object to its badged copy. prependWishBadge clears the map once it
     * reaches 512 entries.
     */
    private static final Map<class_2561, class_2561> BADGE_TEXT_CACHE = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Set by setRegistryAndLocal, setBackend and syncPresenceAsync, and null arguments never
     * overwrite them, so the last non-null value stays. localEquippedRef holds the caller's map
     * object itself, so toggleEquipFromUi sees later changes made to it.
     */
    private static volatile CosmeticsHandler activeRegistry = null;
    private static volatile Map<Cosmetic.CosmeticType, String> localEquippedRef = null;
    private static volatile CosmeticsService activeBackend = null;

    private static volatile Cosmetic.CosmeticType activePreviewCategory = null;

    public static void setActivePreviewCategory(Cosmetic.CosmeticType type) { activePreviewCategory = type; }
    public static Cosmetic.CosmeticType getActivePreviewCategory() { return activePreviewCategory; }

    /**
     * Lower-cased slugs the local account owns, replaced whenever a player-cloaks response carries
     * an owned array.
     */
    private static final Set<String> LOCAL_OWNED_CLOAKS = ConcurrentHashMap.newKeySet();
    /**
     * Pairs of {slug, display name} for admin cloaks flagged isCustom. The list is replaced under
     * its own lock and read only through the copies made by getCustomAdminCloaks.
     */
    private static final List<String[]> CUSTOM_ADMIN_CLOAKS = Collections.synchronizedList(new ArrayList<>());

    /**
     * Maps a normalized slug to the id its downloaded texture was registered under, weighing each
     * entry at a flat 256 KiB.
     */
    private static final WishLruCache<String, class_2960> DYNAMIC_TEXTURE_CACHE =
        new WishLruCache<>(128, 64L * 1024L * 1024L, texture -> 256L * 1024L, null);

    /**
     * Slugs with a load in flight. The add in resolveCloakTextureId acts as the guard that allows
     * one fetch per slug.
     */
    private static final Set<String> DYNAMIC_TEXTURE_PENDING = ConcurrentHashMap.newKeySet();

    /**
     * Both maps are keyed by normalized slug. FAILED_TIMESTAMPS holds the last failure time, which
     * drives the retry back-off and the choice of RETRYING over LOADING.
     */
    private static final Map<String, AssetState> ASSET_STATES = new ConcurrentHashMap<>();
    private static final Map<String, Long> FAILED_TIMESTAMPS = new ConcurrentHashMap<>();

    /**
     * Memo of class-path lookups. A missing resource is stored as false, so each path is checked
     * once either way.
     */
    private static final Map<String, Boolean> BUNDLED_RESOURCE_EXISTS = new ConcurrentHashMap<>();

    /**
     * Holds icon strings under a CATEGORY:slug key. It is cleared whenever admin cloaks are
     * applied, because the admin list decides whether a cloak gets a server URL.
     */
    private static final Map<String, String> PREVIEW_ICON_CACHE = new ConcurrentHashMap<>();
    /**
     * Like the other throttles, but with a 20 s spacing between player database syncs.
     */
    private static final AtomicBoolean SYNCING_DB = new AtomicBoolean(false);
    private static volatile long LAST_DB_SYNC_MS = 0L;

    /**
     * With a leading slash, Class.getResource resolves the path from the class-path root. Null or
     * empty paths return false without being cached.
     */
    public static boolean hasBundledResource(String path) {
        if (path == null || path.isEmpty()) return false;
        return BUNDLED_RESOURCE_EXISTS.computeIfAbsent(path,
            p -> WishCosmeticManager.class.getResource(p) != null);
    }

    /**
     * The key is lower-cased only, while stored keys also have other characters replaced. For
     * example, "My Cape" looks up "my cape" while the stored key is "my_cape", so that lookup
     * returns null.
     */
    public static AssetState getAssetState(String textureKey) {
        if (textureKey == null) return null;
        return ASSET_STATES.get(textureKey.toLowerCase(Locale.ROOT));
    }

    static {
        // Disk data is applied first so access and ownership work at once. The two network calls
        // then run unthrottled, since LAST_FETCH_MS is still 0 and force is true.
        hydrateMetadataFromDiskCache();
        refreshCloakAccessAsync();
        syncPlayerDatabaseAsync(true);
    }

    /**
     * An exception from a read skips the remaining reads. Parse errors never get here because each
     * apply method swallows its own.
     */
    private static void hydrateMetadataFromDiskCache() {
        try {
            String cachedAccess = WishDiskCache.readString("metadata", "cloak_access", 0L);
            if (cachedAccess != null) applyCloakAccessJson(cachedAccess);

            String cachedPlayerCloaks = WishDiskCache.readString("metadata", "player_cloaks", 0L);
            if (cachedPlayerCloaks != null) applyPlayerCloaksJson(cachedPlayerCloaks);

            String cachedAdminCloaks = WishDiskCache.readString("metadata", "admin_cloaks", 0L);
            if (cachedAdminCloaks != null) applyAdminCloaksJson(cachedAdminCloaks);
        } catch (Throwable ignored) {}
    }

    private WishCosmeticManager() {
    }

    public static void setRegistryAndLocal(CosmeticsHandler registry, Map<Cosmetic.CosmeticType, String> localEquipped) {
        if (registry != null) activeRegistry = registry;
        if (localEquipped != null) localEquippedRef = localEquipped;
    }

    public static void setBackend(CosmeticsService backend) {
        if (backend != null) activeBackend = backend;
    }

    /**
     * Clicking the slug already equipped in that category sends null to the backend, while any
     * other click equips it and runs the equip hook. With no equipped map registered, every click
     * counts as an equip. Nothing happens without a backend.
     */
    public static void toggleEquipFromUi(Cosmetic.CosmeticType type, String slug) {
        if (type == null || slug == null || slug.isEmpty()) return;
        CosmeticsService b = activeBackend;
        if (b != null) {
            boolean isCurrentlyEquipped = localEquippedRef != null && slug.equals(localEquippedRef.get(type));
            String target = isCurrentlyEquipped ? null : slug;

            b.equipCosmetic(type, target);

            if (!isCurrentlyEquipped) {
                onCosmeticEquipped(type, slug);
            }
        }
    }

    /**
     * Delegates with the enum constant's name, so only the SHIELDS constant passes the category
     * check in the string overload.
     */
    public static void onCosmeticEquipped(Cosmetic.CosmeticType type, String slug) {
        onCosmeticEquipped(type == null ? null : type.name(), slug);
    }

    /**
     * Acts only for category SHIELDS, in any case, and requires the client, field_1724 and
     * method_1576() to be present and field_1761.method_2920().method_8386() to pass. A new
     * field_8255 stack is placed in the field_5810 hand only if neither hand matches it and the
     * method_6079 stack is empty. The same placement is then queued on method_1576() for the
     * player found by UUID, again only if that player's slot is empty. Every failure is swallowed.
     */
    public static void onCosmeticEquipped(String category, String slug) {
        if (!"SHIELDS".equalsIgnoreCase(category) || slug == null || slug.isEmpty()) return;
        try {
            net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
            if (mc == null || mc.field_1724 == null || mc.method_1576() == null) return;

            net.minecraft.class_636 im = mc.field_1761;
            if (im != null && im.method_2920() != null && im.method_2920().method_8386()) {
                boolean hasShield = mc.field_1724.method_6047().method_31574(net.minecraft.class_1802.field_8255) ||
                                    mc.field_1724.method_6079().method_31574(net.minecraft.class_1802.field_8255);

                if (!hasShield && mc.field_1724.method_6079().method_7960()) {
                    net.minecraft.class_1799 shieldStack = new net.minecraft.class_1799(net.minecraft.class_1802.field_8255);
                    mc.field_1724.method_6122(net.minecraft.class_1268.field_5810, shieldStack.method_7972());

                    // The UUID is read now so the queued task can look the player up again rather
                    // than reuse the client-side object.
                    java.util.UUID uuid = mc.field_1724.method_5667();
                    mc.method_1576().execute(() -> {
                        try {
                            net.minecraft.class_3222 serverPlayer = mc.method_1576().method_3760().method_14602(uuid);
                            if (serverPlayer != null && serverPlayer.method_6079().method_7960()) {
                                serverPlayer.method_6122(net.minecraft.class_1268.field_5810, new net.minecraft.class_1799(net.minecraft.class_1802.field_8255));
                            }
                        } catch (Throwable ignored) {}
                    });
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Creates the .minecraft folder under user.home, or under the working directory if that
     * property is unset, so the writer in saveLocalCosmeticsMap can open the file.
     */
    private static File getCosmeticsSaveFile() {
        File home = new File(System.getProperty("user.home", "."));
        File dotMc = new File(home, ".minecraft");
        if (!dotMc.exists()) dotMc.mkdirs();
        return new File(dotMc, "wish_cosmetics.json");
    }

    /**
     * Reads category-name to slug pairs, skipping each entry that is not a non-empty string. A
     * missing or unparsable file contributes nothing. The account's persisted cape fills CLOAKS
     * only when the file has no CLOAKS entry and the cape is not wish_cape. For example, file
     * {"WINGS":"a"} with account cape "b" gives {WINGS=a, CLOAKS=b}.
     */
    public static Map<String, String> loadLocalCosmeticsMap() {
        Map<String, String> map = new HashMap<>();
        try {
            File dataFile = getCosmeticsSaveFile();
            if (dataFile.exists()) {
                try (FileReader reader = new FileReader(dataFile, StandardCharsets.UTF_8)) {
                    JsonObject obj = JsonParser.parseReader(reader).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
                        try {
                            String slug = entry.getValue().getAsString();
                            if (slug != null && !slug.isEmpty()) {
                                map.put(entry.getKey(), slug);
                            }
                        } catch (Throwable ignored) {}
                    }
                }
            }
        } catch (Throwable ignored) {}

        try {
            String persistedCape = WishAccountSyncManager.getInstance().getEquippedCape();
            if (persistedCape != null && !persistedCape.isEmpty() && !"wish_cape".equals(persistedCape)) {
                map.putIfAbsent("CLOAKS", persistedCape);
            }
        } catch (Throwable ignored) {}
        return map;
    }

    /**
     * Drops null keys and null or empty values, then rewrites the file in full, so categories
     * missing from saveMap vanish from disk. Write errors are swallowed.
     */
    public static void saveLocalCosmeticsMap(Map<String, String> saveMap) {
        if (saveMap == null) return;
        try {
            JsonObject obj = new JsonObject();
            for (Map.Entry<String, String> entry : saveMap.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null && !entry.getValue().isEmpty()) {
                    obj.addProperty(entry.getKey(), entry.getValue());
                }
            }
            File dataFile = getCosmeticsSaveFile();
            try (FileWriter writer = new FileWriter(dataFile, StandardCharsets.UTF_8)) {
                GSON.toJson(obj, writer);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Keys that are not CosmeticType constant names are skipped through the valueOf exception.
     * Entries already in targetMap for other types are kept.
     */
    public static void loadLocalCosmetics(Map<Cosmetic.CosmeticType, String> targetMap) {
        if (targetMap == null) return;
        Map<String, String> stringMap = loadLocalCosmeticsMap();
        for (Map.Entry<String, String> entry : stringMap.entrySet()) {
            try {
                Cosmetic.CosmeticType type = Cosmetic.CosmeticType.valueOf(entry.getKey());
                targetMap.put(type, entry.getValue());
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Keys are written as enum names, the form that loadLocalCosmetics parses back.
     */
    public static void saveLocalCosmetics(Map<Cosmetic.CosmeticType, String> sourceMap) {
        if (sourceMap == null) return;
        Map<String, String> stringMap = new HashMap<>();
        for (Map.Entry<Cosmetic.CosmeticType, String> entry : sourceMap.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null && !entry.getValue().isEmpty()) {
                stringMap.put(entry.getKey().name(), entry.getValue());
            }
        }
        saveLocalCosmeticsMap(stringMap);
    }

    /**
     * Runs at most once per second. Each pass still goes through the 15 s presence and 20 s
     * database throttles, so most passes send nothing.
     */
    public static void tickPresenceSync() {
        long now = System.currentTimeMillis();
        if (now - LAST_PRESENCE_TICK_MS < 1000L) return;
        LAST_PRESENCE_TICK_MS = now;
        syncPresenceAsync(localEquippedRef, activeRegistry, false);
        syncPlayerDatabaseAsync(false);
    }

    /**
     * Compared lower-cased, matching how applyPlayerCloaksJson stores slugs.
     */
    public static boolean isCloakOwned(String slug) {
        if (slug == null || slug.isEmpty()) return false;
        return LOCAL_OWNED_CLOAKS.contains(slug.toLowerCase(Locale.ROOT));
    }

    /**
     * Copies under the list's own lock, because iterating a synchronizedList needs manual
     * synchronization. Callers get a snapshot they can iterate freely.
     */
    public static List<String[]> getCustomAdminCloaks() {
        synchronized (CUSTOM_ADMIN_CLOAKS) {
            return new ArrayList<>(CUSTOM_ADMIN_CLOAKS);
        }
    }

    /**
     * Skips unless forced or 20 s have passed, and never overlaps a running sync. The uuid
     * parameter prefers the client player's UUID, then method_53462().id(), then the account's
     * stored UUID. If all of those are empty, the username, or a fixed default name, is sent
     * instead. Both requests run in parallel, and each non-empty response is applied and then
     * written to the disk cache.
     */
    public static void syncPlayerDatabaseAsync(boolean force) {
        long now = System.currentTimeMillis();
        if (!force && now - LAST_DB_SYNC_MS < 20000L) return;
        // The timestamp is set only after winning the flag, so a call rejected while busy does not
        // push back the next attempt.
        if (!SYNCING_DB.compareAndSet(false, true)) return;
        LAST_DB_SYNC_MS = now;

        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        String uuid = WishAccountSyncManager.getInstance().getUuid();
        if (mc != null && mc.field_1724 != null) {
            uuid = mc.field_1724.method_5667().toString();
        } else if (mc != null && mc.method_53462() != null && mc.method_53462().id() != null) {
            uuid = mc.method_53462().id().toString();
        }

        String username = getLocalUsername();
        String base = WishHttpClient.getBaseUrl();

        String encodedUuid = URLEncoder.encode(uuid != null && !uuid.isEmpty() ? uuid : (username != null ? username : "sample_player_a"), StandardCharsets.UTF_8);
        String encodedUsername = URLEncoder.encode(username != null && !username.isEmpty() ? username : "", StandardCharsets.UTF_8);

        CompletableFuture<String> playerCloaksFuture = WishHttpClient.getStringAsync(base + "/api/player/cloaks?uuid=" + encodedUuid + (username != null && !username.isEmpty() ? "&username=" + encodedUsername : ""));
        CompletableFuture<String> adminCloaksFuture = WishHttpClient.getStringAsync(base + "/api/admin/cloaks");

        // Runs once both requests have finished. The finally block releases SYNCING_DB whatever
        // happens, which is what lets the next sync start.
        CompletableFuture.allOf(playerCloaksFuture, adminCloaksFuture).whenComplete((res, err) -> {
            try {
                String playerCloaksRes = playerCloaksFuture.getNow(null);
                if (playerCloaksRes != null && !playerCloaksRes.isEmpty()) {
                    applyPlayerCloaksJson(playerCloaksRes);
                    WishDiskCache.writeString("metadata", "player_cloaks", playerCloaksRes);
                }

                String adminCloaksRes = adminCloaksFuture.getNow(null);
                if (adminCloaksRes != null && !adminCloaksRes.isEmpty()) {
                    applyAdminCloaksJson(adminCloaksRes);
                    WishDiskCache.writeString("metadata", "admin_cloaks", adminCloaksRes);
                }
            } catch (Throwable ignored) {
            } finally {
                SYNCING_DB.set(false);
            }
        });
    }

    /**
     * Updates coins when present and replaces the owned set from ownedSlugs, or from owned if
     * ownedSlugs is absent. With neither array the old set is kept. Slugs are trimmed and
     * lower-cased, so " Red_Cape " becomes "red_cape".
     */
    private static void applyPlayerCloaksJson(String rawJson) {
        try {
            JsonObject obj = JsonParser.parseString(rawJson).getAsJsonObject();
            if (obj.has("coins")) {
                WishAccountSyncManager.getInstance().setCoins(obj.get("coins").getAsInt());
            }
            JsonArray slugsArray = null;
            if (obj.has("ownedSlugs") && obj.get("ownedSlugs").isJsonArray()) {
                slugsArray = obj.getAsJsonArray("ownedSlugs");
            } else if (obj.has("owned") && obj.get("owned").isJsonArray()) {
                slugsArray = obj.getAsJsonArray("owned");
            }
            if (slugsArray != null) {
                LOCAL_OWNED_CLOAKS.clear();
                for (JsonElement el : slugsArray) {
                    String s = el.getAsString().trim().toLowerCase(Locale.ROOT);
                    if (!s.isEmpty()) LOCAL_OWNED_CLOAKS.add(s);
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Keeps only objects with isCustom true, stored as {slug, name}, with the slug used when name
     * is missing. The list is built fully before being swapped in under the lock, so readers never
     * see part of it. A response without a cloaks array changes nothing.
     */
    private static void applyAdminCloaksJson(String rawJson) {
        try {
            JsonObject obj = JsonParser.parseString(rawJson).getAsJsonObject();
            if (obj.has("cloaks") && obj.get("cloaks").isJsonArray()) {
                List<String[]> res = new ArrayList<>();
                for (JsonElement el : obj.getAsJsonArray("cloaks")) {
                    if (!el.isJsonObject()) continue;
                    JsonObject ao = el.getAsJsonObject();
                    if (ao.has("isCustom") && ao.get("isCustom").getAsBoolean()) {
                        String s = ao.get("slug").getAsString();
                        String n = ao.has("name") ? ao.get("name").getAsString() : s;
                        res.add(new String[] { s, n });
                    }
                }
                synchronized (CUSTOM_ADMIN_CLOAKS) {
                    CUSTOM_ADMIN_CLOAKS.clear();
                    CUSTOM_ADMIN_CLOAKS.addAll(res);
                }
                PREVIEW_ICON_CACHE.clear();
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Returns an id only when the texture is usable now, either a bundled PNG or a finished
     * dynamic texture. Otherwise it starts at most one background load and returns null, so
     * callers show no cape until a later call. Normalization lower-cases the slug and replaces
     * characters outside a-z, 0-9, dot, underscore and dash, so "Star Cape!" becomes "star_cape_".
     */
    private static class_2960 resolveCloakTextureId(String slug) {
        String normalized = slug.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]", "_");

        if (hasBundledResource("/assets/wish/textures/cosmetics/cloaks/" + normalized + ".png")) {
            // putIfAbsent keeps any earlier state recorded for the slug, and bundled textures need
            // no loading.
            ASSET_STATES.putIfAbsent(normalized, AssetState.LOADED);
            return class_2960.method_60655("wish", "textures/cosmetics/cloaks/" + normalized + ".png");
        }

        class_2960 cached = DYNAMIC_TEXTURE_CACHE.get(normalized);
        if (cached != null) return cached;

        // Recently failed textures are not retried for 15 seconds
        Long lastFailed = FAILED_TIMESTAMPS.get(normalized);
        if (lastFailed != null && System.currentTimeMillis() - lastFailed < 15000L) {
            return null;
        }

        // Set.add returns false when a load is already pending, so repeated frames do not start
        // duplicate loads.
        if (!DYNAMIC_TEXTURE_PENDING.add(normalized)) return null;

        ASSET_STATES.put(normalized, lastFailed != null ? AssetState.RETRYING : AssetState.LOADING);

        // The disk cache is read on the common pool. On a miss the texture is downloaded and
        // non-empty bytes are cached to disk. The image is then decoded and registered.
        CompletableFuture
                .supplyAsync(() -> {
                    byte[] diskBytes = WishDiskCache.readBytes("capes", normalized, 0L);
                    if (diskBytes != null && diskBytes.length > 0) {
                        ASSET_STATES.put(normalized, AssetState.CACHED);
                        return diskBytes;
                    }
                    return null;
                })
                .thenCompose(diskBytes -> {
                    if (diskBytes != null) return CompletableFuture.completedFuture(diskBytes);
                    String base = WishHttpClient.getBaseUrl();
                    return WishHttpClient.getBytesAsync(base + "/api/cloaks/texture/" + normalized)
                        .thenApply(bytes -> {
                            if (bytes != null && bytes.length > 0) {
                                WishDiskCache.writeBytes("capes", normalized, bytes);
                            }
                            return bytes;
                        });
                })
                .thenAccept(bytes -> {
                    try {
                        if (bytes == null || bytes.length == 0) {
                            ASSET_STATES.put(normalized, AssetState.FAILED);
                            FAILED_TIMESTAMPS.put(normalized, System.currentTimeMillis());
                            return;
                        }

                        // Decoding happens on the worker thread, and only the registration via
                        // method_1531().method_4616 is queued with mc.execute.
                        class_1011 image = class_1011.method_4309(new ByteArrayInputStream(bytes));
                        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();

                        // With no client instance nothing is registered and no failure is
                        // recorded, so the slug can be requested again right away.
                        if (mc != null) {
                            mc.execute(() -> {
                                try {
                                    class_2960 id = class_2960.method_60655("wish", "dynamic/cloaks/" + normalized);
                                    class_1043 texture = new class_1043(() -> "wish_cloak_" + normalized, image);
                                    mc.method_1531().method_4616(id, texture);

                                    DYNAMIC_TEXTURE_CACHE.put(normalized, id);
                                    ASSET_STATES.put(normalized, AssetState.LOADED);
                                    FAILED_TIMESTAMPS.remove(normalized);
                                } catch (Throwable ignored) {
                                    ASSET_STATES.put(normalized, AssetState.FAILED);
                                    FAILED_TIMESTAMPS.put(normalized, System.currentTimeMillis());
                                }
                            });
                        }
                    } catch (Throwable ignored) {
                        ASSET_STATES.put(normalized, AssetState.FAILED);
                        FAILED_TIMESTAMPS.put(normalized, System.currentTimeMillis());
                    } finally {
                        // Clears the pending mark once the registration task has been queued. The
                        // queued task does not touch the pending set itself.
                        DYNAMIC_TEXTURE_PENDING.remove(normalized);
                    }
                });

        return null;
    }

    /**
     * Always records a non-null registry and map, even when the call is throttled. It posts uuid,
     * username and each non-empty equipped slug under its category name, for example
     * "cosmetics":{"CLOAKS":"red"}. The response's users array feeds applyRemotePresence.
     */
    public static void syncPresenceAsync(Map<Cosmetic.CosmeticType, String> localEquipped, CosmeticsHandler registry, boolean force) {
        if (registry != null) activeRegistry = registry;
        if (localEquipped != null) localEquippedRef = localEquipped;
        long now = System.currentTimeMillis();
        if (!force && now - LAST_PRESENCE_MS < 15000L) return;
        if (!SYNCING_PRESENCE.compareAndSet(false, true)) return;
        LAST_PRESENCE_MS = now;

        // The body is built from this copy, not by iterating the caller's live map.
        Map<Cosmetic.CosmeticType, String> snapshot = localEquipped != null ? new HashMap<>(localEquipped) : Collections.emptyMap();

        String uuid = null;
        String username = null;
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        uuid = WishAccountSyncManager.getInstance().getUuid();
        if (mc != null && mc.field_1724 != null) {
            uuid = mc.field_1724.method_5667().toString();
        } else if (mc != null && mc.method_53462() != null && mc.method_53462().id() != null) {
            uuid = mc.method_53462().id().toString();
        }

        username = getLocalUsername();

        JsonObject body = new JsonObject();
        body.addProperty("uuid", uuid != null ? uuid : "");
        body.addProperty("username", username != null ? username : "");

        JsonObject cosObj = new JsonObject();
        for (Map.Entry<Cosmetic.CosmeticType, String> e : snapshot.entrySet()) {
            if (e.getKey() == null || e.getValue() == null || e.getValue().isEmpty()) continue;
            cosObj.addProperty(e.getKey().name(), e.getValue());
        }
        body.add("cosmetics", cosObj);

        String base = WishHttpClient.getBaseUrl();
        CompletableFuture<String> future = WishHttpClient.postJsonAsync(base + "/api/presence/cosmetics", body.toString());
        // res is null when the request fails, so err is not inspected. The finally block releases
        // SYNCING_PRESENCE even on empty or unparsable responses.
        future.whenComplete((res, err) -> {
            try {
                if (res == null || res.isEmpty()) return;
                JsonObject obj = JsonParser.parseString(res).getAsJsonObject();
                if (obj.has("users") && obj.get("users").isJsonArray()) {
                    applyRemotePresence(obj.getAsJsonArray("users"));
                }
            } catch (Throwable ignored) {
            } finally {
                SYNCING_PRESENCE.set(false);
            }
        });
    }

    /**
     * Records each user's UUID, if it parses, and lower-cased name as client users. A CLOAKS slug
     * is stored only for names on the cloak whitelist, and any stored cape is removed otherwise.
     * Users without a cosmetics object keep their previous cape. When a registry is set and the
     * UUID is valid, the slugs the registry knows replace that player's entry in
     * getEquippedByPlayer, with CLOAKS left out for names not on the whitelist.
     */
    private static void applyRemotePresence(JsonArray users) {
        CosmeticsHandler registry = activeRegistry;
        for (JsonElement el : users) {
            if (!el.isJsonObject()) continue;
            JsonObject obj = el.getAsJsonObject();
            // Missing fields become empty strings, so the later checks only need isEmpty.
            String uuidStr = obj.has("uuid") ? obj.get("uuid").getAsString() : "";
            String username = obj.has("username") ? obj.get("username").getAsString() : "";

            UUID uuid = null;
            try {
                if (!uuidStr.isEmpty()) uuid = UUID.fromString(uuidStr);
            } catch (Throwable ignored) {}

            if (uuid != null) REMOTE_WISH_USERS.add(uuid);
            if (!username.isEmpty()) REMOTE_WISH_USERNAMES.add(username.toLowerCase(Locale.ROOT));

            if (obj.has("cosmetics") && obj.get("cosmetics").isJsonObject()) {
                JsonObject cosmeticsObj = obj.getAsJsonObject("cosmetics");

                String capeSlug = cosmeticsObj.has("CLOAKS") ? cosmeticsObj.get("CLOAKS").getAsString() : "";
                if (!capeSlug.isEmpty() && hasCloakAccess(username)) {
                    if (uuid != null) REMOTE_WISH_CAPES.put(uuid, capeSlug);
                    if (!username.isEmpty()) REMOTE_WISH_CAPES_BY_NAME.put(username.toLowerCase(Locale.ROOT), capeSlug);
                } else {
                    if (uuid != null) REMOTE_WISH_CAPES.remove(uuid);
                    if (!username.isEmpty()) REMOTE_WISH_CAPES_BY_NAME.remove(username.toLowerCase(Locale.ROOT));
                }

                if (registry != null && uuid != null) {
                    try {
                        List<Cosmetic> equipped = new ArrayList<>();
                        for (Map.Entry<String, JsonElement> ent : cosmeticsObj.entrySet()) {
                            String slug = ent.getValue().getAsString();
                            if (slug != null && !slug.isEmpty()) {
                                if ("CLOAKS".equals(ent.getKey()) && !hasCloakAccess(username)) {
                                    continue;
                                }
                                Cosmetic c = registry.getCosmetic(slug);
                                if (c != null) equipped.add(c);
                            }
                        }
                        Map<UUID, List<Cosmetic>> remoteEquipped = registry.getEquippedByPlayer();
                        if (remoteEquipped != null) {
                            remoteEquipped.put(uuid, equipped);
                        }
                    } catch (Throwable ignored) {}
                }
            }
        }
    }

    /**
     * Fetches the access list at most every 15 s, one request at a time. A non-empty response is
     * applied and cached on disk for the next start's hydrate step.
     */
    public static void refreshCloakAccessAsync() {
        long now = System.currentTimeMillis();
        if (now - LAST_FETCH_MS < 15000L) return;
        if (!FETCHING_ACCESS.compareAndSet(false, true)) return;
        LAST_FETCH_MS = now;

        String base = WishHttpClient.getBaseUrl();
        CompletableFuture<String> future = WishHttpClient.getStringAsync(base + "/api/cloaks/access");
        future.whenComplete((res, err) -> {
            try {
                if (res == null || res.isEmpty()) return;
                applyCloakAccessJson(res);
                WishDiskCache.writeString("metadata", "cloak_access", res);
            } catch (Throwable ignored) {
            } finally {
                FETCHING_ACCESS.set(false);
            }
        });
    }

    /**
     * Builds a new set and publishes it with one volatile write, so hasCloakAccess sees either the
     * whole old list or the whole new one. Names are trimmed and lower-cased. A missing or empty
     * users array leaves the current whitelist in place.
     */
    private static void applyCloakAccessJson(String rawJson) {
        try {
            JsonObject obj = JsonParser.parseString(rawJson).getAsJsonObject();
            if (obj.has("users") && obj.get("users").isJsonArray()) {
                Set<String> newSet = new HashSet<>();
                JsonArray users = obj.getAsJsonArray("users");
                for (JsonElement el : users) {
                    String u = el.getAsString().trim().toLowerCase();
                    if (!u.isEmpty()) newSet.add(u);
                }
                if (!newSet.isEmpty()) CLOAK_ACCESS_WHITELIST = java.util.Collections.unmodifiableSet(newSet);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Blank names never have access. The comparison is trimmed and case-insensitive, matching how
     * the set was built, so " Name " matches the entry "name".
     */
    public static boolean hasCloakAccess(String username) {
        if (username == null || username.trim().isEmpty()) return false;
        return CLOAK_ACCESS_WHITELIST.contains(username.trim().toLowerCase());
    }

    /**
     * Tries method_53462().name() first, then method_1548().method_1676(), skipping empty values,
     * and finally returns the account's stored username.
     */
    public static String getLocalUsername() {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc != null) {
            if (mc.method_53462() != null && mc.method_53462().name() != null && !mc.method_53462().name().isEmpty()) {
                return mc.method_53462().name();
            }
            if (mc.method_1548() != null && mc.method_1548().method_1676() != null && !mc.method_1548().method_1676().isEmpty()) {
                return mc.method_1548().method_1676();
            }
        }
        return WishAccountSyncManager.getInstance().getUsername();
    }

    /**
     * A null slug leaves any stored cape untouched, while an empty slug removes it. In both cases
     * the UUID is marked as a client user.
     */
    public static void registerWishUser(UUID playerUuid, String equippedCapeSlug) {
        if (playerUuid == null) return;
        REMOTE_WISH_USERS.add(playerUuid);
        if (equippedCapeSlug != null && !equippedCapeSlug.isEmpty()) {
            REMOTE_WISH_CAPES.put(playerUuid, equippedCapeSlug);
        } else if (equippedCapeSlug != null) {
            REMOTE_WISH_CAPES.remove(playerUuid);
        }
    }

    /**
     * Uses the profile's id and name when method_7334 returns a profile. Otherwise it uses
     * method_5667 with no name.
     */
    public static boolean isWishUser(class_742 player) {
        if (player == null) return false;
        GameProfile profile = player.method_7334();
        UUID uuid = profile != null ? profile.id() : player.method_5667();
        String username = profile != null ? profile.name() : null;
        return isWishUser(uuid, username);
    }

    /**
     * Checks in order: the local player's UUID, method_53462().id(), the account UUID, and UUIDs
     * from presence. It then checks the account username and presence usernames, both
     * case-insensitively. Any match returns true.
     */
    public static boolean isWishUser(UUID uuid, String username) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc != null) {
            if (mc.field_1724 != null && uuid != null && uuid.equals(mc.field_1724.method_5667())) return true;
            if (mc.method_53462() != null && uuid != null && uuid.equals(mc.method_53462().id())) return true;
        }

        if (uuid != null) {
            String accUuidStr = WishAccountSyncManager.getInstance().getUuid();
            if (accUuidStr != null) {
                // Parses only when the account UUID string changes. An invalid string caches null,
                // so later calls skip both the parse and this match.
                if (!accUuidStr.equals(CACHED_ACCOUNT_UUID_STR)) {
                    CACHED_ACCOUNT_UUID_STR = accUuidStr;
                    try {
                        CACHED_ACCOUNT_UUID = UUID.fromString(accUuidStr);
                    } catch (Throwable ignored) {
                        CACHED_ACCOUNT_UUID = null;
                    }
                }
                if (uuid.equals(CACHED_ACCOUNT_UUID)) return true;
            }
            if (REMOTE_WISH_USERS.contains(uuid)) return true;
        }

        if (username != null) {
            String accUsername = WishAccountSyncManager.getInstance().getUsername();
            if (accUsername != null && accUsername.equalsIgnoreCase(username)) return true;
            if (!REMOTE_WISH_USERNAMES.isEmpty()) {
                return REMOTE_WISH_USERNAMES.contains(username.toLowerCase(Locale.ROOT));
            }
        }

        return false;
    }

    /**
     * wish_cape counts as no cape, the same value loadLocalCosmeticsMap refuses to restore.
     */
    private static boolean isValidEquippedSlug(String s) {
        return s != null && !s.isEmpty() && !"wish_cape".equals(s);
    }

    /**
     * Returns null unless the player is a client user and is either on the cloak whitelist or is
     * local with an owned equipped cape. The local player gets the account's equipped cape. Local
     * means the same object as field_1724, method_53462().id(), or the account UUID compared
     * case-insensitively. Other players get the presence slug by UUID, then by lower-cased name.
     */
    public static String getCapeSlugForPlayer(class_742 player) {
        if (player == null) return null;
        GameProfile profile = player.method_7334();
        UUID uuid = profile != null ? profile.id() : player.method_5667();
        // When method_7334 gives no profile, the local username is used instead, so such a player
        // is judged by the local account's whitelist entry.
        String username = profile != null ? profile.name() : getLocalUsername();
        if (!isWishUser(uuid, username)) return null;

        if (!hasCloakAccess(username) && !isLocalOwnedCloak(uuid, username)) return null;

        boolean isLocal = false;
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc != null && ((mc.field_1724 != null && player == mc.field_1724) || (mc.method_53462() != null && uuid != null && uuid.equals(mc.method_53462().id())))) {
            isLocal = true;
        }
        if (!isLocal && uuid != null) {
            String accUuid = WishAccountSyncManager.getInstance().getUuid();
            if (accUuid != null && accUuid.equalsIgnoreCase(uuid.toString())) isLocal = true;
        }

        if (isLocal) {
            String slug = WishAccountSyncManager.getInstance().getEquippedCape();
            return isValidEquippedSlug(slug) ? slug : null;
        }

        String slug = uuid != null ? REMOTE_WISH_CAPES.get(uuid) : null;
        if (slug != null) return slug;

        return username != null ? REMOTE_WISH_CAPES_BY_NAME.get(username.toLowerCase(Locale.ROOT)) : null;
    }

    /**
     * Returns null while the texture is still loading. Once it resolves, one asset object per
     * texture id is reused from CAPE_ASSET_CACHE, so players wearing the same cape share it.
     */
    public static class_12079.class_12080 getCapeAssetForPlayer(class_742 player) {
        String slug = getCapeSlugForPlayer(player);
        if (slug == null) return null;

        class_2960 texId = resolveCloakTextureId(slug);
        if (texId == null) return null;

        String cacheKey = texId.toString();
        class_12079.class_12080 cached = CAPE_ASSET_CACHE.get(cacheKey);
        if (cached != null) return cached;

        class_12079.class_12080 asset = new class_12079.class_12080(texId, cacheKey);
        CAPE_ASSET_CACHE.put(cacheKey, asset);
        return asset;
    }

    /**
     * Same access checks and slug choice as getCapeSlugForPlayer, driven by a profile instead of a
     * player. The local check compares UUIDs rather than player objects, and a null profile name
     * falls back to the local username.
     */
    public static class_12079.class_12080 getCapeAssetForProfile(GameProfile profile) {
        if (profile == null) return null;
        UUID uuid = profile.id();
        String username = profile.name() != null ? profile.name() : getLocalUsername();
        if (!isWishUser(uuid, username)) return null;

        if (!hasCloakAccess(username) && !isLocalOwnedCloak(uuid, username)) return null;

        boolean isLocal = false;
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc != null) {
            if (mc.field_1724 != null && uuid != null && uuid.equals(mc.field_1724.method_5667())) isLocal = true;
            if (!isLocal && mc.method_53462() != null && uuid != null && uuid.equals(mc.method_53462().id())) isLocal = true;
        }
        if (!isLocal && uuid != null) {
            String accUuid = WishAccountSyncManager.getInstance().getUuid();
            if (accUuid != null && accUuid.equalsIgnoreCase(uuid.toString())) isLocal = true;
        }

        String slug = null;
        if (isLocal) {
            String local = WishAccountSyncManager.getInstance().getEquippedCape();
            slug = isValidEquippedSlug(local) ? local : null;
        } else {
            slug = uuid != null ? REMOTE_WISH_CAPES.get(uuid) : null;
            if (slug == null && username != null) {
                slug = REMOTE_WISH_CAPES_BY_NAME.get(username.toLowerCase(Locale.ROOT));
            }
        }

        if (slug == null) return null;

        class_2960 texId = resolveCloakTextureId(slug);
        if (texId == null) return null;

        String cacheKey = texId.toString();
        class_12079.class_12080 cached = CAPE_ASSET_CACHE.get(cacheKey);
        if (cached != null) return cached;

        class_12079.class_12080 asset = new class_12079.class_12080(texId, cacheKey);
        CAPE_ASSET_CACHE.put(cacheKey, asset);
        return asset;
    }

    /**
     * Only the local player can pass this way, and only if the account's equipped cape is in the
     * owned set. Remote players rely on the whitelist alone.
     */
    private static boolean isLocalOwnedCloak(UUID uuid, String username) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        boolean isLocal = mc != null && ((mc.field_1724 != null && uuid != null && uuid.equals(mc.field_1724.method_5667())) ||
                                         (mc.method_53462() != null && uuid != null && uuid.equals(mc.method_53462().id())));
        if (!isLocal) return false;

        String e = WishAccountSyncManager.getInstance().getEquippedCape();
        return isCloakOwned(e);
    }

    public static String getPreviewIcon(Cosmetic.CosmeticType type, String slug) {
        return getPreviewIcon(type == null ? null : type.name(), slug);
    }

    /**
     * Tries a bundled preview PNG first, returned as a resource: path. For CLOAKS it next returns
     * a server image URL if the slug is a custom admin cloak. Otherwise it returns a per-category
     * SVG, or a general icon for unknown categories. Every result is cached, so ("cloaks","Red")
     * uses key CLOAKS:red and path /assets/wish/textures/cosmetics/cloaks/previews/red.png.
     */
    public static String getPreviewIcon(String category, String slug) {
        if (category == null || category.isEmpty() || slug == null || slug.isEmpty()) return null;

        String normalizedCat = category.toUpperCase(Locale.ROOT);
        String normalizedSlug = slug.toLowerCase(Locale.ROOT);
        String cacheKey = normalizedCat + ":" + normalizedSlug;

        String cached = PREVIEW_ICON_CACHE.get(cacheKey);
        if (cached != null) return cached;

        String resourcePath = "/assets/wish/textures/cosmetics/" + category.toLowerCase(Locale.ROOT) + "/previews/" + normalizedSlug + ".png";

        if (hasBundledResource(resourcePath)) {
            String result = "resource:" + resourcePath;
            PREVIEW_ICON_CACHE.put(cacheKey, result);
            return result;
        }

        // Admin slugs are compared case-insensitively with the slug as given. Because the cache is
        // cleared when the admin list changes, a cached URL does not outlive that list.
        if ("CLOAKS".equals(normalizedCat)) {
            List<String[]> admins = getCustomAdminCloaks();
            for (String[] c : admins) {
                if (c[0].equalsIgnoreCase(slug)) {
                    String url = WishHttpClient.getBaseUrl() + "/api/cloaks/image/" + normalizedSlug;
                    PREVIEW_ICON_CACHE.put(cacheKey, url);
                    return url;
                }
            }
        }

        String fallback = switch (normalizedCat) {
            case "CLOAKS" -> "resource:/assets/wish/textures/gui/web/icon/cosmeticcategory/Capes.svg";
            case "WINGS" -> "resource:/assets/wish/textures/gui/web/icon/cosmeticcategory/Wings.svg";
            case "AURAS" -> "resource:/assets/wish/textures/gui/web/icon/cosmeticcategory/Auras.svg";
            case "SHIELDS" -> "resource:/assets/wish/textures/gui/web/icon/cosmeticcategory/Shields.svg";
            case "BACK" -> "resource:/assets/wish/textures/gui/web/icon/cosmeticcategory/Back.svg";
            case "PETS" -> "resource:/assets/wish/textures/gui/web/icon/cosmeticcategory/Pets.svg";
            case "HATS" -> "resource:/assets/wish/textures/gui/web/icon/cosmeticcategory/Hats.svg";
            case "FACE" -> "resource:/assets/wish/textures/gui/web/icon/cosmeticcategory/Face.svg";
            case "ARM" -> "resource:/assets/wish/textures/gui/web/icon/cosmeticcategory/Arm.svg";
            case "BOOTS" -> "resource:/assets/wish/textures/gui/web/icon/cosmeticcategory/Boots.svg";
            case "TRIM" -> "resource:/assets/wish/textures/gui/web/icon/cosmeticcategory/Trim.svg";
            default -> "resource:/assets/wishclient/textures/gui/icon/homepageicons/cosmetics.svg";
        };
        PREVIEW_ICON_CACHE.put(cacheKey, fallback);
        return fallback;
    }

    /**
     * Shared by every badge: the empty base style field_24360 with method_27704 applied to a
     * class_11721 built from the wish:badge id.
     */
    private static final class_2583 WISH_BADGE_STYLE =
        class_2583.field_24360.method_27704(new class_11719.class_11721(class_2960.method_60655("wish", "badge")));

    /**
     * Returns a new text made of the badge, a space and the original, cached per original object.
     * Passing a result back in returns it unchanged, because its string begins with the badge
     * character.
     */
    public static class_2561 prependWishBadge(class_2561 original) {
        if (original == null) return null;

        class_2561 cached = BADGE_TEXT_CACHE.get(original);
        if (cached != null) return cached;

        String rawText = original.getString();
        // Empty texts and texts that already carry a badge are returned unchanged
        if (rawText == null || rawText.isEmpty() || rawText.startsWith("\ue100") || rawText.startsWith("\u2605")) {
            // Unchanged texts are cached only while there are fewer than 512 entries. Adding a
            // badged copy at 512 clears the whole cache first.
            if (BADGE_TEXT_CACHE.size() < 512) BADGE_TEXT_CACHE.put(original, original);
            return original;
        }

        class_5250 badge = class_2561.method_43470("\ue100").method_10862(WISH_BADGE_STYLE);
        class_5250 space = class_2561.method_43470(" ");
        class_5250 merged = class_2561.method_43473().method_10852(badge).method_10852(space).method_10852(original);

        if (BADGE_TEXT_CACHE.size() >= 512) {
            BADGE_TEXT_CACHE.clear();
        }
        BADGE_TEXT_CACHE.put(original, merged);
        return merged;
    }
}
