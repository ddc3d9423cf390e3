/*
 * Attaches remote server-list metadata and geolocation data to server list entries. init starts
 * three background loads: the remote metadata, whose matchers are compiled into regex-based
 * CompiledServer entries and whose pinned servers are collected; the cached geolocation files; and
 * the hidden pinned-server keys. refreshEntry matches a hostname against the compiled servers to
 * fill the banner-texture and server-icon maps, and starts DNS resolution of the host when
 * geolocation is enabled. Resolved hosts collect in pendingHosts, and tick, called repeatedly,
 * batches them into one background geolocation lookup and saves the location cache whenever dirty
 * is set.
 */
package net.selvotro.feather;

import com.google.common.io.ByteStreams;
import com.google.common.reflect.TypeToken;
import com.google.gson.annotations.SerializedName;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.selvotro.feather.GeoLocationApi.GeoLocation;
import net.selvotro.vendor.com.google.common.hash.Hashing;
import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static net.selvotro.feather.Identifiers.modId;
import static org.lwjgl.opengl.GL11.GL_RGBA;
import static org.lwjgl.opengl.GL11.GL_UNSIGNED_BYTE;

@Singleton
public class ServerListManager2 {

    public static final String PINNED_ENTRY_TOOLTIP_KEY = "feather.modules.core.pinnedEntryTooltip";
    public static final String SAVE_PINNED_ENTRY_TOOLTIP_KEY = "feather.modules.core.savePinnedEntryTooltip";

    private static final ValueHolder<CoreModule> CONFIG = ModuleRegistry2.lazy(CoreModule.class);

    public static final class_2960 FAVORITE_ICON = modId("textures/gui/icon/favorite.png");
    public static final class_2960 SAVE_ICON = modId("textures/gui/icon/save.png");

    private static final String SERVER_LIST_URL = "https://game-client.example/server-list-2.json";
    private static final String BANNER_CACHE_DIR = "feather/cache/servers/banner/";
    private static final String PNG_EXTENSION = ".png";
    /**
     * Compared byte for byte against the start of incoming banner data in isPng.
     */
    private static final byte[] PNG_SIGNATURE = new byte[]{
            (byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A
    };
    /**
     * Candidate icons for the metadata badge field; toCompiled picks the first whose getName
     * equals the badge.
     */
    static final List<ServerIcon> PROVIDERS = Arrays.asList(new DiamondIcon(), new StarIcon());
    private final TaskScheduler executor;

    private final RedirectResolver resolver = RedirectResolver.create();
    private final File cachedLocationsFile;
    private final File locationsInfoFile;

    /**
     * Holds the CREATED_KEY timestamp written on save; loadLocations empties both location caches
     * when it is missing, unparsable or older than CACHE_DAYS.
     */
    private final Map<String, String> locationsInfo = new HashMap<>();

    @NotNull
    private final List<CompiledServer> compiledServers = new CopyOnWriteArrayList<>();
    /**
     * Keyed by ServerAddress, so lookups depend on its key-only equality.
     */
    private final Map<ServerAddress, class_2960> bannerTextures = new HashMap<>();
    private final Map<ServerAddress, ServerIcon> serverTypes = new HashMap<>();

    private static final String CREATED_KEY = "created";
    private static final int CACHE_DAYS = 3;
    private static final int MAX_RETRY_WAIT = 40;

    /**
     * Hostname to location, persisted to cachedLocationsFile and the map that getLocation reads.
     */
    private final Map<String, GeoLocation> locations = new HashMap<>();
    /**
     * IP to location, kept only in memory, so hostnames sharing an IP reuse one lookup.
     */
    private final Map<String, GeoLocation> resolvedLocations = new HashMap<>();
    /**
     * Hostname to resolved IP, filled by the DNS tasks that resolveHost submits.
     */
    private final Map<String, String> hostAddresses = new ConcurrentHashMap<>();
    /**
     * IP to every hostname that resolved to it; each list is written and read while holding its
     * own lock.
     */
    private final Map<String, ArrayList<String>> hostToNames = new ConcurrentHashMap<>();
    /**
     * Hostnames waiting for the next geolocation batch; drained by resolvePendingHosts.
     */
    private final Set<String> pendingHosts = ConcurrentHashMap.newKeySet();
    /**
     * Set whenever locations changes; tick clears it and schedules saveLocations.
     */
    private boolean dirty = false;
    /**
     * Number of DNS tasks still running; tick waits on it before starting a batch.
     */
    private AtomicLong pendingLookups = new AtomicLong();
    /**
     * Ticks spent waiting on pendingLookups, capped at MAX_RETRY_WAIT.
     */
    private int retryCount = 0;
    /**
     * True while a resolvePendingHosts batch runs, so tick does not start another one meanwhile.
     */
    private boolean updating = false;

    private final File hiddenServersFile;

    private Set<String> hiddenServers = ConcurrentHashMap.newKeySet();

    private List<PinnedServer> pinnedServers = new ArrayList<>();

    /**
     * Readiness flags for filterHiddenServers: it acts only after both loads have finished, and
     * only once.
     */
    private boolean metadataLoaded = false;
    private boolean hiddenLoaded = false;
    private boolean pinnedResolved = false;

    /**
     * All three cache files live under the injected misc directory; nothing is read until init or
     * loadHiddenServers runs.
     */
    @Inject
    ServerListManager2(TaskScheduler executor, @FeatherPathModule.MiscDir Path miscDir) {
        this.executor = executor;
        this.cachedLocationsFile = miscDir.resolve("cached_locations.json")
                .toFile();
        this.locationsInfoFile = miscDir.resolve("locations_info.json")
                .toFile();
        this.hiddenServersFile = miscDir.resolve("hidden_pinned_servers.json")
                .toFile();
    }

    /**
     * Replaces the hidden set with the file contents; a missing or unreadable file leaves it
     * unchanged but still marks the keys as loaded, so filterHiddenServers can proceed.
     */
    public void loadHiddenServers() {
        if (this.hiddenServersFile.exists()) {
            try {
                Type setType = new TypeToken<Set<String>>() {
                }.getType();
                Set<String> hiddenServers = Sources.fromFile(this.hiddenServersFile).read(setType);
                // Clear then addAll keeps the same concurrent set instance, so a set returned
                // earlier by getHiddenServers sees the new contents.
                this.hiddenServers.clear();
                this.hiddenServers.addAll(hiddenServers);
            } catch (Exception ignored) {
            }
        }
        this.hiddenLoaded = true;
    }

    private void loadLocations() {
        if (this.cachedLocationsFile.exists()) {
            try {
                Type mapType = new TypeToken<Map<String, GeoLocation>>() {
                }.getType();
                Map<String, GeoLocation> cachedLocations = Sources.fromFile(this.cachedLocationsFile).read(mapType);
                if (cachedLocations != null) {
                    this.locations.putAll(cachedLocations);
                }
            } catch (Exception ignored) {
            }
        }
        if (this.locationsInfoFile.exists()) {
            try {
                Type mapType = new TypeToken<Map<String, String>>() {
                }.getType();
                Map<String, String> cachedLocations = Sources.fromFile(this.locationsInfoFile).read(mapType);
                if (cachedLocations != null) {
                    this.locationsInfo.putAll(cachedLocations);
                }
            } catch (Exception ignored) {
            }
        }
        // Example: a timestamp written four days ago fails the three-day CACHE_DAYS check, so both
        // maps are emptied; dirty then forces a save, which writes a fresh timestamp.
        if (this.locationsInfo.containsKey(CREATED_KEY)) {
            LocalDateTime created = null;
            try {
                created = LocalDateTime.parse(this.locationsInfo.get(CREATED_KEY));
            } catch (Exception e) {
                Loggers.LOGGER.info("Locations Info file DateTimeNow parsing error!: " + e.getMessage());
            }

            if (created == null || created.plusDays(CACHE_DAYS).isBefore(LocalDateTime.now())) {
                this.locationsInfo.clear();
                this.locations.clear();
                dirty = true;
            }
        } else {
            // A cache with no timestamp at all is treated like an expired one.
            this.locationsInfo.clear();
            this.locations.clear();
            dirty = true;
        }

    }

    private void saveLocations() {
        // Creates the shared parent directory, which also holds locationsInfoFile.
        this.cachedLocationsFile.getParentFile().mkdirs();
        Sources.fromFile(this.cachedLocationsFile).writer().writeJson(this.locations);
        // The timestamp is written only when absent, so later saves do not extend the expiry; it
        // is renewed only after loadLocations has cleared locationsInfo.
        if (!this.locationsInfo.containsKey(CREATED_KEY)) {
            this.locationsInfo.put(CREATED_KEY, LocalDateTime.now().toString());
        }
        Sources.fromFile(this.locationsInfoFile).writer().writeJson(this.locationsInfo);
    }

    private void saveHiddenServers() {
        Sources.fromFile(this.hiddenServersFile).writer().writeJson(this.hiddenServers);
    }

    /**
     * The three loads are submitted as separate background tasks; filterHiddenServers checks
     * metadataLoaded and hiddenLoaded rather than relying on their order.
     */
    public void init() {
        WishMod.getScheduler().runInBackground(this::loadServerList);
        WishMod.getScheduler().runInBackground(this::loadLocations);
        WishMod.getScheduler().runInBackground(this::loadHiddenServers);
    }

    private void loadServerList() {
        final ServerListMetadata metadata =
                Sources.fromUrlString(SERVER_LIST_URL).read(ServerListMetadata.class);

        // Each matcher is compiled on its own, so one bad regex is logged and skipped without
        // dropping the rest.
        for (final ServerMatcher matcher : metadata.matches.values()) {
            try {
                final CompiledServer compiled = matcher.toCompiled();
                this.compiledServers.add(compiled);
            } catch (Exception e) {
                Loggers.LOGGER.error("Error while trying to compile a serverlist metadata", e);
            }
        }

        this.pinnedServers.addAll(metadata.pinned);

        // Set last, after pinnedServers is filled, because filterHiddenServers reads pinnedServers
        // once this flag is true.
        this.metadataLoaded = true;
    }

    /**
     * Runs off the calling thread: a banner from the disk cache is registered first. A matching
     * compiled server can then add its icon and a downloaded banner, which applyMetadata skips if
     * a banner is already present.
     */
    public void refreshEntry(String hostname) {
        WishMod.getScheduler().runInBackground(() -> {
            final ServerAddress serverAddress = ServerAddress.of(hostname);

            loadCachedBanner(serverAddress);
            this.findMatcher(hostname).ifPresent(compiled -> this.applyMetadata(serverAddress,
                    compiled));

            // Geolocation runs only when the config flag is on; resolveHost itself returns early
            // for empty or already located hostnames.
            if (CONFIG.getValue().getConfig().serverGeolocation) {
                this.resolveHost(hostname);
            }
        });
    }

    @Nullable
    public class_2960 getBannerTexture(final String hostname) {
        return this.bannerTextures.get(ServerAddress.of(hostname));
    }

    /**
     * Returns null for an empty hostname and for any host whose location has not yet been resolved
     * or restored from the cache file.
     */
    @Nullable
    public GeoLocation getLocation(final String hostname) {
        if (hostname.isEmpty()) {
            return null;
        }

        return this.locations.get(hostname);
    }

    @Nullable
    public ServerIcon getServerType(final String hostname) {
        if (hostname.isEmpty()) {
            return null;
        }

        return this.serverTypes.get(ServerAddress.of(hostname));
    }

    /**
     * Uses the first compiled server whose patterns match; null when none match or that entry has
     * no country.
     */
    @Nullable
    public String getCountry(final String hostname) {
        if (hostname.isEmpty()) {
            return null;
        }

        return this.findMatcher(hostname).map(c -> c.country).orElse(null);
    }

    /**
     * Same first-match rule as getCountry, returning that entry's collection id.
     */
    @Nullable
    public UUID getCollectionId(final String hostname) {
        if (hostname.isEmpty()) {
            return null;
        }

        return this.findMatcher(hostname).map(c -> c.collection).orElse(null);
    }

    public void resolveHost(final String hostname) {
        if (hostname.isEmpty()) {
            return;
        }

        // Already located, so repeated refreshes of one host cost no further lookups.
        if (this.locations.containsKey(hostname)) {
            return;
        }

        // The IP is already known from an earlier DNS task: reuse a location found for that IP,
        // otherwise queue the host for the next batch.
        if (this.hostAddresses.containsKey(hostname)) {
            final String ip = this.hostAddresses.get(hostname);
            if (this.resolvedLocations.containsKey(ip)) {
                this.locations.put(hostname, this.resolvedLocations.get(ip));
                this.dirty = true;
            } else {
                this.pendingHosts.add(hostname);
            }
            return;
        }

        // Counted before submission so tick treats the lookup as pending even before the task
        // starts.
        pendingLookups.getAndIncrement();
        executor.runInBackground(() -> {
            String ip;
            try {
                // The hostname is reduced to its host part and checked for a redirect at port
                // 25565; if the resolver returns one, the redirect's host is looked up instead.
                final String address = ServerAddress.of(hostname).getHost();
                final ServerAddress host = ServerAddress.of(address, 25565);
                final Optional<ServerAddress> redirect = resolver.lookupRedirect(host);
                String hostAddress =
                        redirect.isPresent() ? redirect.get().getHost() : address;
                ip = InetAddress.getByName(hostAddress).getHostAddress();
            } catch (Exception e) {
                Loggers.LOGGER.error("URL is not valid!: " + e.getMessage());
                Loggers.LOGGER.error("Address is: " + hostname);
                pendingLookups.getAndDecrement();
                return;
            }

            hostAddresses.put(hostname, ip);
            // Several hostnames can resolve to one IP; each is recorded so that a single
            // geolocation result for the IP fills them all.
            final ArrayList<String> names = hostToNames.computeIfAbsent(ip, k -> new ArrayList<>());
            synchronized (names) {
                names.add(hostname);
            }
            // Queued only after hostAddresses and hostToNames are written, so the batch can map
            // the host to its IP; the decrement comes last for the same reason.
            pendingHosts.add(hostname);
            pendingLookups.getAndDecrement();
        });
    }

    /**
     * Called from the executor; looks up the locations of all pending hosts.
     */
    @NotNull
    private Map<String, GeoLocation> resolvePendingHosts() {
        // Snapshot then removeAll: hosts queued by DNS tasks while this batch runs stay in
        // pendingHosts for the next batch.
        final List<String> hostnames = new ArrayList<>(this.pendingHosts);
        this.pendingHosts.removeAll(hostnames);

        final Map<String, GeoLocation> result = new HashMap<>();
        final List<String> unresolvedIps = new ArrayList<>();

        // Each host is settled from locations or from an IP located earlier; only the rest go on
        // to the remote lookup.
        for (final String hostname : hostnames) {
            final GeoLocation existing = this.locations.get(hostname);
            if (existing != null) {
                result.put(hostname, existing);
                continue;
            }

            final String ip = this.hostAddresses.get(hostname);
            if (ip != null) {
                final GeoLocation refreshed = this.resolvedLocations.get(ip);
                if (refreshed != null) {
                    result.put(hostname, refreshed);
                    this.locations.put(hostname, refreshed);
                    this.dirty = true;
                    continue;
                }
            }

            // Hosts with no known IP are also listed here but are dropped while building iplist.
            unresolvedIps.add(hostname);
        }

        if (unresolvedIps.isEmpty()) {
            return result;
        }

        // iplist may hold one IP more than once when several queued hosts resolved to it.
        final List<String> iplist = new ArrayList<>();
        for (final String hostname : unresolvedIps) {
            if (!this.hostAddresses.containsKey(hostname)) {
                continue;
            }
            iplist.add(this.hostAddresses.get(hostname));
        }

        if (iplist.isEmpty()) {
            return result;
        }

        final Map<String, GeoLocation> locations = GeoLocationApi.lookupLocations(iplist);
        // An empty answer leaves these hosts out of every map and out of pendingHosts, so they
        // stay unlocated until resolveHost queues them again.
        if (locations.isEmpty()) {
            return result;
        }

        final Map<String, GeoLocation> foundLocations = new HashMap<>();
        for (final Map.Entry<String, GeoLocation> locationEntry : locations.entrySet()) {
            final String ip = locationEntry.getKey();
            final GeoLocation location = locationEntry.getValue();

            // hostToNames covers every hostname recorded for the IP, including hosts outside this
            // batch, so all of them receive the location.
            final ArrayList<String> names = this.hostToNames.get(ip);
            synchronized (names) {
                for (final String hostname : names) {
                    foundLocations.put(hostname, location);
                }
            }
        }

        // Stored per IP so that later hosts on the same IP are settled in resolveHost without a
        // remote lookup.
        this.resolvedLocations.putAll(locations);
        this.locations.putAll(foundLocations);
        result.putAll(foundLocations);
        this.dirty = true;

        return result;
    }

    public void tick() {
        // The save is scheduled even while a batch runs; dirty is cleared first, so a change made
        // during the save triggers another save.
        if (this.dirty) {
            this.dirty = false;
            this.executor.runInBackground(this::saveLocations);
        }

        if (this.updating) {
            return;
        }

        if (this.pendingHosts.isEmpty()) {
            // if empty, then there's nothing to process
            return;
        } else if (this.pendingLookups.get() > 0 && retryCount < MAX_RETRY_WAIT) {
            // wait for running DNS lookups, for at most MAX_RETRY_WAIT ticks
            this.retryCount++;
            return;
        }

        // Reached with no lookups pending or after MAX_RETRY_WAIT waits. Example: with a lookup
        // stuck, the 41st tick that finds pending hosts starts the batch anyway. The counter then
        // resets so the next batch gets its own wait budget.
        this.retryCount = 0;
        // Set before submitting so the next tick cannot start a second batch.
        this.updating = true;

        this.executor.runInBackground(() -> {
            this.resolvePendingHosts();
            this.updating = false;
        });
    }

    /**
     * Keeps only hidden keys that still belong to a pinned server in the metadata, dropping keys
     * whose pin is no longer listed.
     */
    public void filterHiddenServers() {
        if (!this.metadataLoaded) {
            return;
        }

        if (!this.hiddenLoaded) {
            return;
        }

        if (this.pinnedResolved) {
            return;
        }
        // Set before filtering so the pruning happens at most once per instance.
        this.pinnedResolved = true;

        final List<String> hidden = new ArrayList<>();
        for (final PinnedServer server : this.pinnedServers) {
            if (this.hiddenServers.contains(server.getKey())) {
                hidden.add(server.getKey());
            }
        }

        this.hiddenServers.clear();
        this.hiddenServers.addAll(hidden);
    }

    @Nullable
    public static SpriteFrame parseCategory(final String raw) {
        try {
            // Matches enum constant names case-insensitively by uppercasing first; unknown names
            // and null input both end in the catch and return null.
            return SpriteFrame.valueOf(raw.toUpperCase());
        } catch (final Exception e) {
            return null;
        }
    }

    public static List<class_2561> buildTooltip(final GeoLocation location) {
        final CoreModule config = CONFIG.getValue();

        // Returns an empty list when tooltips are disabled; each enabled part then adds one line.
        if (!config.getConfig().serverLocationTooltip) {
            return Arrays.asList();
        }

        final List<class_2561> info = new ArrayList<>();

        if (config.getConfig().locationTooltipPlace) {
            // Example: city "Lyon" and country "France" give "Lyon, France"; a null city gives
            // just the country.
            String locationText = "";
            if (location.city != null) {
                locationText += location.city + ", ";
            }
            locationText += location.country;
            info.add(TextUtil.literal(locationText));
        }

        if (config.getConfig().locationTooltipIsp) {
            info.add(TextUtil.literal("ISP: " + location.isp));
        }

        return info;
    }

    public List<PinnedServer> getPinnedServers() {
        return this.pinnedServers;
    }

    public Set<String> getHiddenServers() {
        return this.hiddenServers;
    }

    /**
     * The write runs in the background and stores whatever the set holds at that moment.
     */
    public void hideServer(final String key) {
        this.hiddenServers.add(key);
        this.executor.runInBackground(this::saveHiddenServers);
    }

    private void applyMetadata(final ServerAddress hostname, final CompiledServer compiled) {
        final ServerIcon category = compiled.getServerType();
        if (category != null) {
            this.serverTypes.put(hostname, category);
        }

        final BannerInfo background = compiled.getBackground();
        // A banner already present, such as one registered by loadCachedBanner, is not loaded
        // again.
        if (background == null || this.bannerTextures.containsKey(hostname)) {
            return;
        }

        final class_2960 loaded = loadBanner(compiled.getPatternSource(), background);
        if (loaded == null) {
            return;
        }
        this.bannerTextures.put(hostname, loaded);
    }

    @Nullable
    private class_2960 loadBanner(final String patternSource, final BannerInfo background) {
        // The cache name is the SHA-1 of the joined pattern source, so entries with identical
        // patterns share one file and one texture id.
        final String fileName = BANNER_CACHE_DIR + Hashing.sha1()
                .hashUnencodedChars(patternSource);
        final String path = fileName + PNG_EXTENSION;

        class_2960 backgroundIdentifier = modId(fileName);
        File backgroundFile = new File(path);
        // A cached file is reused only if its SHA-1 equals the expected one; otherwise it is
        // deleted and the banner is downloaded again.
        if (backgroundFile.exists()) {
            try {
                byte[] imageData = Files.readAllBytes(Paths.get(backgroundFile.getAbsolutePath()));
                final String hash = Hashing.sha1().hashBytes(imageData).toString();
                if (hash.equals(background.sha1)) {
                    final ByteArrayInputStream is = new ByteArrayInputStream(imageData);
                    registerTexture(is, backgroundIdentifier);
                    return backgroundIdentifier;
                } else {
                    backgroundFile.delete();
                }
            } catch (IOException e) {
                Loggers.LOGGER.error("Failed to read image file cache - " + e);
            }
        }

        try {
            final byte[] data = Sources.fromUrlString(background.url).readBytes();
            final String hash = Hashing.sha1().hashBytes(data).toString();

            // A download whose hash differs from the metadata value is rejected before anything is
            // written to disk.
            if (!hash.equals(background.sha1)) {
                Loggers.LOGGER.error("Failed to download server banner");
                return null;
            }

            backgroundFile = new File(path);
            backgroundFile.getParentFile().mkdirs();
            backgroundFile.createNewFile();

            Sources.fromFile(backgroundFile).writer().write(data);

            final ByteArrayInputStream is = new ByteArrayInputStream(data);
            registerTexture(is, backgroundIdentifier);
            return backgroundIdentifier;
        } catch (IOException e) {
            Loggers.LOGGER.error("Failed reading file stream - " + e);
        }

        return null;
    }

    /**
     * Decoding and upload run in a main-thread task that consumes and closes the stream, so
     * callers hand it over and must not reuse it.
     */
    private void registerTexture(InputStream is, class_2960 backgroundIdentifier) {
        WishMod.getScheduler().submitToMainThread(() -> {
            try {
                final byte[] imageData = ByteStreams.toByteArray(is);
                final BufferedImage image = ImageIO.read(new ByteArrayInputStream(imageData));
                // Four bytes per pixel match the RGBA8 format and the GL_RGBA/GL_UNSIGNED_BYTE
                // upload; a 300×60 banner needs 72,000 bytes.
                final ByteBuffer buffer = BufferUtil.allocateNative(
                        image.getWidth() * image.getHeight() * 4);
                buffer.position(0);
                ImageConverter.copyToBuffer(image, buffer);

                FeatherTextures.createTexture(
                        backgroundIdentifier,
                        new FeatherTexture.TextureDescriptor(
                                image.getWidth(),
                                image.getHeight(),
                                FeatherTexture.PixelFormat.RGBA8
                        )
                ).upload(new FeatherTexture.PixelData(
                        buffer,
                        GL_RGBA,
                        GL_UNSIGNED_BYTE
                ));
                is.close();
            } catch (Exception e) {
                Loggers.LOGGER.error("Failed to register texture - " + e);
            }
            return 0;
        });
    }

    /**
     * False when the cache file is missing or unreadable; otherwise compares the given hash with
     * the SHA-1 of the file contents.
     */
    public boolean hasBannerHash(@NotNull ServerAddress key, @NotNull String hash) {
        final Path file = bannerFile(key);
        if (!Files.isRegularFile(file)) {
            return false;
        }

        try {
            return Objects.equals(hash, Sha1Utils.sha1OfFile(file));
        } catch (IOException ignored) {
            return false;
        }
    }

    /**
     * Data that does not start with PNG_SIGNATURE is dropped and write failures are ignored;
     * Files.write does not create BANNER_CACHE_DIR, so that directory must already exist.
     */
    public void saveBanner(@NotNull ServerAddress key, byte[] data) {
        if (!isPng(data)) {
            return;
        }
        final Path path = bannerFile(key);
        try {
            Files.write(path, data);
        } catch (IOException ignored) {
        }
    }

    private void loadCachedBanner(final ServerAddress key) {
        if (bannerTextures.containsKey(key)) {
            return;
        }
        final Path path = bannerFile(key);
        if (!Files.exists(path)) {
            return;
        }

        try {
            final ByteArrayInputStream is = new ByteArrayInputStream(Files.readAllBytes(path));
            final class_2960 identifier = backgroundTexture(key);
            // Registration is deferred to the main thread while the identifier is recorded at
            // once, so getBannerTexture can return it before the upload finishes.
            WishMod.getScheduler().submitToMainThread(() -> {
                registerTexture(is, identifier);
                return null;
            });
            bannerTextures.put(key, identifier);
        } catch (Throwable ignored) {
            try {
                Files.delete(path);
            } catch (IOException e) {
            }
        }
    }

    /**
     * The path is relative, so it resolves against the process working directory.
     */
    private static Path bannerFile(@NotNull ServerAddress key) {
        return Paths.get(BANNER_CACHE_DIR + key.getHash() + PNG_EXTENSION);
    }

    private static class_2960 backgroundTexture(@NotNull ServerAddress key) {
        return modId("server-background/" + key.getHash());
    }

    private static boolean isPng(byte[] data) {
        if (data.length < PNG_SIGNATURE.length) {
            return false;
        }
        for (int idx = 0; idx < PNG_SIGNATURE.length; idx++) {
            if (data[idx] != PNG_SIGNATURE[idx]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the first compiled server, in the order they were added, that has a pattern matching
     * the whole address.
     */
    @NotNull
    private Optional<CompiledServer> findMatcher(@NotNull String address) {
        for (final CompiledServer matcher : this.compiledServers) {
            if (matcher.matchesAddress(address)) {
                return Optional.of(matcher);
            }
        }
        return Optional.empty();
    }

    /**
     * Gson shape of the downloaded list: pinned entries plus named matchers, of which only the
     * matcher values are used.
     */
    static class ServerListMetadata {

        @SerializedName("pinned")
        @NotNull
        final List<PinnedServer> pinned;

        @SerializedName("matches")
        @NotNull
        final Map<String, ServerMatcher> matches;

        public ServerListMetadata(
                @NotNull List<PinnedServer> pinned,
                @NotNull Map<String, ServerMatcher> matches
        ) {
            this.pinned = pinned;
            this.matches = matches;
        }

        public List<PinnedServer> getPinned() {
            return pinned;
        }

        public Map<String, ServerMatcher> getMatches() {
            return matches;
        }

    }

    /**
     * One pinned entry from the metadata; its key is what hideServer and filterHiddenServers
     * store.
     */
    public static class PinnedServer {

        @SerializedName("name")
        @NotNull
        private final String name;

        @SerializedName("hostname")
        @NotNull
        private final String hostname;

        @SerializedName("removable")
        private final boolean removable;

        @SerializedName("key")
        @Nullable
        private final String key;

        @SerializedName("excludedVersions")
        @Nullable
        private final List<String> excludedVersions;

        @SerializedName("excludedCountries")
        @Nullable
        private final List<String> excludedCountries;

        @SerializedName("includedCountries")
        @Nullable
        private final List<String> includedCountries;

        public PinnedServer(
                @NotNull String name,
                @NotNull String hostname,
                boolean removable,
                @Nullable String key,
                @Nullable List<String> excludedVersions,
                @Nullable List<String> excludedCountries,
                @Nullable List<String> includedCountries
        ) {
            this.name = name;
            this.hostname = hostname;
            this.removable = removable;
            this.key = key;
            this.excludedVersions = excludedVersions;
            this.excludedCountries = excludedCountries;
            this.includedCountries = includedCountries;
        }

        public String getName() {
            return this.name;
        }

        public String getHostname() {
            return this.hostname;
        }

        public boolean isRemovable() {
            return this.removable;
        }

        public String getKey() {
            return this.key;
        }

        public List<String> getExcludedVersions() {
            return this.excludedVersions;
        }

        @Nullable
        public List<String> getExcludedCountries() {
            return this.excludedCountries;
        }

        @Nullable
        public List<String> getIncludedCountries() {
            return this.includedCountries;
        }

        /**
         * Excluded when the current game version string appears in excludedVersions; a null list
         * excludes nothing.
         */
        public boolean isExcludedForCurrentVersion() {
            if (this.excludedVersions == null) {
                return false;
            }

            return this.excludedVersions.contains(ResourcePackManager.getGameVersion());
        }

    }

    static class ServerMatcher {

        @SerializedName("match")
        @NotNull
        private final List<String> match;

        @SerializedName("badge")
        @NotNull
        private final String badge;

        @SerializedName("background")
        @Nullable
        private final BannerInfo background;

        @SerializedName("collection")
        @Nullable
        private final UUID collection;

        @SerializedName("country")
        @Nullable
        private final String country;

        public ServerMatcher(
                @NotNull List<String> match,
                @NotNull String badge,
                @Nullable BannerInfo background,
                @Nullable UUID collection,
                @Nullable String country
        ) {
            this.match = match;
            this.badge = badge;
            this.background = background;
            this.collection = collection;
            this.country = country;
        }

        @NotNull
        public CompiledServer toCompiled() {
            // Patterns are case-insensitive and must match the entire address: "play\\..*" matches
            // "PLAY.host" but not "x.play.host".
            final List<Pattern> patterns = new ArrayList<>(this.match.size());
            for (final String raw : this.match) {
                patterns.add(Pattern.compile(raw, Pattern.CASE_INSENSITIVE));
            }

            // An unknown or absent badge leaves the icon null, so applyMetadata records no server
            // type.
            ServerIcon category = null;
            for (final ServerIcon provider : ServerListManager2.PROVIDERS) {
                if (Objects.equals(provider.getName(), this.badge)) {
                    category = provider;
                    break;
                }
            }

            return new CompiledServer(patterns, category, this.background, this.collection,
                    this.country);
        }

    }

    static class CompiledServer {

        @NotNull
        private final List<Pattern> patterns;

        @Nullable
        private final ServerIcon serverType;

        @Nullable
        private final BannerInfo background;

        @Nullable
        final UUID collection;

        @Nullable
        final String country;

        @NotNull
        private final String patternSource;

        public CompiledServer(
                @NotNull List<Pattern> patterns,
                @Nullable ServerIcon serverType,
                @Nullable BannerInfo background,
                @Nullable UUID collection,
                @Nullable String country
        ) {
            this.patterns = patterns;
            this.serverType = serverType;
            this.background = background;
            this.collection = collection;
            this.country = country;
            // Patterns are joined with no separator; for example, patterns "a" and "b" give the
            // source "ab".
            final StringBuilder source = new StringBuilder();
            for (final Pattern pattern : patterns) {
                source.append(pattern.pattern());
            }
            this.patternSource = source.toString();
        }

        public boolean matchesAddress(@NotNull String address) {
            for (final Pattern pattern : this.patterns) {
                if (pattern.matcher(address)
                        .matches()) {
                    return true;
                }
            }
            return false;
        }

        @NotNull
        public List<Pattern> getPatterns() {
            return patterns;
        }

        @NotNull
        public String getPatternSource() {
            return patternSource;
        }

        @Nullable
        public ServerIcon getServerType() {
            return serverType;
        }

        @Nullable
        public BannerInfo getBackground() {
            return background;
        }

        @Nullable
        public UUID getCollection() {
            return collection;
        }

        public String getCountry() {
            return country;
        }
    }

    /**
     * The sha1 value is compared against the lowercase hex string that the hash's toString
     * produces.
     */
    static class BannerInfo {

        @SerializedName("url")
        @NotNull
        final String url;

        @SerializedName("sha1")
        @NotNull
        final String sha1;

        public BannerInfo(@NotNull String url, @NotNull String sha1) {
            this.url = url;
            this.sha1 = sha1;
        }

    }

}
