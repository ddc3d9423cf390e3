/*
 * Tracks per-server decorations for a multiplayer server list: partner decorations and pinned
 * servers fetched through ServerApiClient, banner textures, badges, and the geolocation of server
 * addresses. start queues background loads of partner data, the location cache and the
 * hidden-server set, and refetches partner data on each auth event. requestLocation works per
 * address: it loads a cached banner, applies the first matching compiled metadata (badge and
 * downloaded banner), and, when geolocation is enabled, starts a DNS lookup. Resolved addresses
 * collect in pendingAddresses, and tick, called repeatedly, saves the location cache when it
 * changed and runs at most one batched GeoIP lookup at a time. The location cache is stored as
 * JSON with a creation time and is discarded three days after that time.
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
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.selvotro.feather.GeoIpService.GeoIpResult;
import net.selvotro.vendor.com.google.common.hash.Hashing;
import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
public class ServerlistMetadataHandler {

  private static final Logger logger = LoggerFactory2.createAllLevelLogger("ServerlistMetadataHandler");

  public static final String pinnedEntryTooltipKey = "wish.modules.core.pinnedEntryTooltip";
  public static final String savePinnedEntryTooltipKey = "wish.modules.core.savePinnedEntryTooltip";

  /**
   * Lazy handle to the core module, whose config decides whether geolocation runs and what
   * buildTooltip shows.
   */
  private final static ValueHolder<CoreModule> configHandle = ModuleRegistry2.lazy(CoreModule.class);

  public static final class_2960 favoriteIcon = Identifiers.wishId("textures/gui/icon/favorite.png");
  public static final class_2960 saveIcon = Identifiers.wishId("textures/gui/icon/save.png");

  /**
   * Relative path, so it resolves against the working directory; downloaded banners (named by a
   * SHA-1) and cached backgrounds (named by the address hash) share it.
   */
  private static final String bannerCacheDirectory = "feather/cache/servers/banner/";
  private static final String pngExtension = ".png";

  /**
   * Leading bytes that isPngData requires before writeCache will store a background.
   */
  private static final byte[] pngSignature = new byte[] {
      (byte) 0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a
  };

  /**
   * Fixed badge set; compile picks the entry whose getId equals the definition's badge string, so
   * an unknown id gives no badge.
   */
  static final List<ServerBadge> badges = Arrays.asList(
      new DiamondHudElement(),
      new StarIcon()
  );

  private final TaskScheduler scheduler;

  private final RedirectResolver redirectResolver = RedirectResolver.create();

  private final File cachedLocationsFile;

  private final File locationsInfoFile;

  /**
   * Holds only metadata about the location cache, chiefly the "created" timestamp that controls
   * expiry.
   */
  private final Map<String, String> locationsInfo = new HashMap<>();

  private final ServerApiClient partnerDataClient;

  /**
   * Replaced as a whole by reloadPartnerServers, so findMetadata on another thread iterates either
   * the old list or the complete new one.
   */
  @NotNull private volatile List<CompiledMetadata> compiledMetadata = new ArrayList<>();

  /**
   * Filled by requestLocation's background task and read by getBannerTexture; an entry here also
   * stops applyMetadata from downloading again.
   */
  private final Map<ServerAddress, class_2960> bannerLocations = new HashMap<>();
  private final Map<ServerAddress, ServerBadge> serverBadges = new HashMap<>();

  private static final String createdKey = "created";

  /**
   * Days after the stored creation time after which loadLocationCache drops every cached location.
   */
  private static final int cacheExpiryDays = 3;

  /**
   * Number of tick calls spent waiting for running DNS lookups before a batch starts anyway.
   */
  private static final int maxPendingPolls = 40;

  /**
   * Address-to-location map that is persisted to disk; resolveAddress and getLocation check it
   * first.
   */
  private final Map<String, GeoIpResult> cachedLocations = new HashMap<>();

  /**
   * IP-to-location map, kept only in memory, so addresses that share an IP reuse one GeoIP result.
   */
  private final Map<String, GeoIpResult> ipLocations = new HashMap<>();

  private final Map<String, String> addressToIp = new ConcurrentHashMap<>();

  /**
   * Reverse of addressToIp; each list is synchronized on itself because DNS tasks append to it
   * while resolvePendingAddresses reads it.
   */
  private final Map<String, ArrayList<String>> ipToAddresses = new ConcurrentHashMap<>();

  /**
   * Addresses whose IP is known but whose location is not yet stored; resolvePendingAddresses
   * drains it.
   */
  private final Set<String> pendingAddresses = ConcurrentHashMap.newKeySet();

  /**
   * Set whenever cachedLocations changes; tick clears it and schedules saveLocationCache.
   */
  private boolean dirty = false;

  /**
   * Incremented when a DNS lookup is queued and decremented when it stores its IP or fails. tick waits on
   * it.
   */
  private AtomicLong pendingLookups = new AtomicLong();

  /**
   * Counts the ticks spent waiting on DNS lookups; reset when a batch starts.
   */
  private int pollCounter = 0;

  /**
   * True while a batch runs, so tick never starts a second one.
   */
  private boolean resolving = false;

  private static final String partnerHostname = "partner-server.example";

  /**
   * Key of the injected pinned entry, which lets hiddenServers refer to it.
   */
  private static final String partnerKey = "partner-server";

  private final File hiddenServersFile;
  private Set<String> hiddenServers = ConcurrentHashMap.newKeySet();
  private volatile List<PinnedServer> pinnedServers = new ArrayList<>();

  /**
   * filterHiddenServers needs both loads finished and runs only once, because start's loads have
   * no order.
   */
  private boolean metadataLoaded = false;
  private boolean hiddenServersLoaded = false;
  private boolean hiddenServersFiltered = false;

  /**
   * Only derives the three JSON file paths under the misc directory; nothing is read until start.
   */
  @Inject
  ServerlistMetadataHandler(
      TaskScheduler scheduler,
      @FeatherPathModule.MiscDir Path miscPath,
      ServerApiClient dawnPartnerDataClient) {
    this.scheduler = scheduler;
    this.cachedLocationsFile = miscPath.resolve("cached_locations.json").toFile();
    this.locationsInfoFile = miscPath.resolve("locations_info.json").toFile();
    this.hiddenServersFile = miscPath.resolve("hidden_pinned_servers.json").toFile();
    this.partnerDataClient = dawnPartnerDataClient;
  }

  /**
   * Replaces the set with the file's contents; any read error leaves it unchanged. The loaded flag
   * is set even without a file, so filtering can still go ahead.
   */
  public void loadHiddenServers() {
    if (hiddenServersFile.exists()) {
      try {
        @SuppressWarnings("unchecked")
        Set<String> hidden = (Set<String>) Sources.fromFile(hiddenServersFile)
            .read(new TypeToken<Set<String>>() {}.getType());
        hiddenServers.clear();
        hiddenServers.addAll(hidden);
      } catch (Exception ignored) {
      }
    }
    hiddenServersLoaded = true;
  }

  /**
   * Merges both files into memory, then validates the creation time; unreadable files are ignored.
   */
  private void loadLocationCache() {
    if (cachedLocationsFile.exists()) {
      try {
        @SuppressWarnings("unchecked")
        Map<String, GeoIpResult> cachedLocations = (Map<String, GeoIpResult>) Sources.fromFile(cachedLocationsFile)
            .read(new TypeToken<Map<String, GeoIpResult>>() {
            }.getType());

        if (cachedLocations != null) {
          this.cachedLocations.putAll(cachedLocations);
        }
      } catch (Exception ignored) {

      }
    }

    if (locationsInfoFile.exists()) {
      try {
        @SuppressWarnings("unchecked")
        Map<String, String> fileLocationInfo = (Map<String, String>) Sources.fromFile(locationsInfoFile)
            .read(new TypeToken<Map<String, String>>() {
            }.getType());

        if (fileLocationInfo != null) {
          locationsInfo.putAll(fileLocationInfo);
        }
      } catch (Exception ignored) {

      }
    }

    // No creation time (first run or missing file) means start empty; dirty makes the next tick
    // write both files, and saveLocationCache then stamps the current time.
    if (!locationsInfo.containsKey(createdKey)) {
      locationsInfo.clear();
      cachedLocations.clear();
      dirty = true;
    } else {
      LocalDateTime dateTime = null;
      try {
        dateTime = LocalDateTime.parse(locationsInfo.get(createdKey));
      } catch (Exception error) {
        logger.info("Locations Info file DateTimeNow parsing error!: " + error.getMessage());
      }

      // Unreadable or expired creation date invalidates the whole cache
      if (dateTime == null || dateTime.plusDays(cacheExpiryDays).isBefore(LocalDateTime.now())) {
        locationsInfo.clear();
        cachedLocations.clear();
        dirty = true;
      }
    }
  }

  /**
   * The creation stamp is added only when absent, so expiry counts from the first save after a
   * reset, not from the latest save.
   */
  private void saveLocationCache() {
    cachedLocationsFile.getParentFile().mkdirs();
    Sources.fromFile(cachedLocationsFile).writer().writeJson(cachedLocations);

    if (!locationsInfo.containsKey(createdKey)) {
      locationsInfo.put(createdKey, LocalDateTime.now().toString());
    }
    Sources.fromFile(locationsInfoFile).writer().writeJson(locationsInfo);
  }

  private void saveHiddenServers() {
    Sources.fromFile(hiddenServersFile).writer().writeJson(hiddenServers);
  }

  /**
   * The three tasks are independent and run in no fixed order; the auth listener refetches partner
   * data after each login.
   */
  public void start() {
    WishMod.getScheduler().runInBackground(this::reloadPartnerServers);
    WishMod.getScheduler().runInBackground(this::loadLocationCache);
    WishMod.getScheduler().runInBackground(this::loadHiddenServers);
    AuthListener.EVENT.register(user -> WishMod.getScheduler().runInBackground(this::reloadPartnerServers));
  }

  /**
   * A failed server fetch returns early and keeps the previous metadata and pins; a failed
   * decoration fetch only empties the decorations, so pins still update.
   */
  private void reloadPartnerServers() {
    List<ServerApiClient.PartnerServer> servers;

    try {
      servers = partnerDataClient.fetchServers();
    } catch (Exception e) {
      logger.error("Error while trying to load Wish partner servers", e);
      return;
    }

    List<ServerApiClient.ServerDecoration> decorations;

    try {
      decorations = partnerDataClient.fetchDecorations();
    } catch (Exception e) {
      logger.error("Error while trying to load Wish serverlist decorations", e);
      decorations = Collections.emptyList();
    }

    List<CompiledMetadata> compiledMetadata = new ArrayList<>();

    for (ServerApiClient.ServerDecoration decoration : decorations) {
      // Each decoration is compiled separately, so one invalid pattern drops only that entry.
      try {
        ServerMetadataDefinition single = ServerMetadataDefinition.fromDecoration(decoration);
        CompiledMetadata compiled = single.compile();
        compiledMetadata.add(compiled);
      } catch (Exception e) {
        logger.error("Error while trying to compile a serverlist metadata", e);
      }
    }

    this.compiledMetadata = compiledMetadata;

    List<PinnedServer> pinnedServers = new ArrayList<>();
    for (ServerApiClient.PartnerServer server : servers) {
      if (!server.pinned) {
        continue;
      }
      ServerApiClient.PartnerServer.PinOptions pinOptions = server.pinOptions;
      // The name falls back to the hostname when null or empty; missing pin options mean removable
      // and no version or country filters.
      pinnedServers.add(new PinnedServer(
          server.name != null && !server.name.isEmpty() ? server.name : server.hostname,
          server.hostname,
          pinOptions != null ? pinOptions.removable : true,
          server.id,
          pinOptions != null ? pinOptions.excludedVersions : null,
          pinOptions != null ? pinOptions.excludedCountries : null,
          pinOptions != null ? pinOptions.includedCountries : null));
    }

    // In this edition any fetched pin for the partner hostname is replaced by a fixed,
    // non-removable entry at index 0, so it is listed first and only once.
    if (EditionFlags.isMcpvpEdition()) {
      pinnedServers.removeIf(pinned -> partnerHostname.equalsIgnoreCase(pinned.getHostname()));
      pinnedServers.add(0, new PinnedServer("Partner Server", partnerHostname, false, partnerKey,
          null, null, null));
    }

    this.pinnedServers = pinnedServers;
    // hiddenServersFiltered stays true afterwards, so pins from a later reload are not filtered
    // again.
    metadataLoaded = true;
  }

  /**
   * Runs on a background thread; the cached banner loads first so that applyMetadata finds its
   * entry and skips the download.
   */
  public void requestLocation(String serverAddress) {
    WishMod.getScheduler().runInBackground(() -> {
      ServerAddress identifier = ServerAddress.of(serverAddress);

      loadCachedBanner(identifier);
      findMetadata(serverAddress).ifPresent(compiledMeta -> applyMetadata(identifier, compiledMeta));

      if (configHandle.getValue().getConfig().serverGeolocation) {
        resolveAddress(serverAddress);
      }
    });
  }

  @Nullable
  public class_2960 getBannerTexture(String serverAddress) {
    return bannerLocations.get(ServerAddress.of(serverAddress));
  }

  /**
   * Reads cachedLocations only, so it stays null until requestLocation and a tick batch (or a
   * shared-IP shortcut) have stored a location.
   */
  @Nullable
  public GeoIpResult getLocation(String serverAddress) {
    if (serverAddress.isEmpty()) {
      return null;
    }

    return cachedLocations.get(serverAddress);
  }

  @Nullable
  public ServerBadge getBadge(String serverAddress) {
    if (serverAddress.isEmpty()) {
      return null;
    }

    return serverBadges.get(ServerAddress.of(serverAddress));
  }

  /**
   * Null for an empty address or when no compiled metadata matches.
   */
  @Nullable
  public String getCountry(String serverAddress) {
    return serverAddress.isEmpty() ? null : findMetadata(serverAddress).map(meta -> meta.country).orElse(null);
  }

  @Nullable
  public UUID getCollectionId(String serverAddress) {
    return serverAddress.isEmpty() ? null : findMetadata(serverAddress).map(meta -> meta.collection).orElse(null);
  }

  /**
   * Three outcomes: already located does nothing; a known IP either copies the IP's location or
   * queues the address as pending; otherwise a background DNS lookup starts.
   */
  public void resolveAddress(String serverAddress) {
    if (serverAddress.isEmpty()) {
      return;
    }

    if (cachedLocations.containsKey(serverAddress)) {
      return;
    }

    if (addressToIp.containsKey(serverAddress)) {
      String ip = addressToIp.get(serverAddress);
      if (ipLocations.containsKey(ip)) {
        cachedLocations.put(serverAddress, ipLocations.get(ip));
        dirty = true;
      } else {
        pendingAddresses.add(serverAddress);
      }

      return;
    }

    // Counted before scheduling so tick treats the lookup as outstanding even before the task
    // starts.
    pendingLookups.getAndIncrement();

    scheduler.runInBackground(() -> {
      String address;
      try {

        // Drops any port from the input, then checks for a redirect on the host with the fixed
        // port; a redirect's host replaces the original.
        String addressToUse = ServerAddress.of(serverAddress).getHost();

        ServerAddress mcAddress = ServerAddress.of(addressToUse, 25565);
        Optional<ServerAddress> redirect = redirectResolver.lookupRedirect(mcAddress);

        if (redirect.isPresent()) {
          addressToUse = redirect.get().getHost();
        }

        address = InetAddress.getByName(addressToUse).getHostAddress();
      } catch (Exception e) {
        logger.error("URL is not valid!: " + e.getMessage());
        logger.error("Address is: " + serverAddress);
        pendingLookups.getAndDecrement();
        return;
      }

      // The maps are written before the address becomes pending and the counter drops, so when
      // tick sees zero lookups each IP is already recorded.
      addressToIp.put(serverAddress, address);
      ArrayList<String> addresses = ipToAddresses.computeIfAbsent(address, k -> new ArrayList<>());
      synchronized (addresses) {
        addresses.add(serverAddress);
      }
      pendingAddresses.add(serverAddress);
      pendingLookups.getAndDecrement();
    });
  }

  /**
   * Snapshots pending addresses and removes only those, so addresses added meanwhile wait for the
   * next batch. Phase one fills what cachedLocations or ipLocations already know; phase two sends
   * the remaining IPs in one GeoIpService.lookupAll call and spreads each result to every address
   * sharing that IP. tick ignores the returned map.
   */
  @NotNull
  private Map<String, GeoIpResult> resolvePendingAddresses() {
    List<String> serverAddresses = new ArrayList<>(pendingAddresses);
    pendingAddresses.removeAll(serverAddresses);

    Map<String, GeoIpResult> locations = new HashMap<>();
    List<String> missing = new ArrayList<>();
    for (String address : serverAddresses) {
      GeoIpResult location = cachedLocations.get(address);
      if (location != null) {
        locations.put(address, location);
        continue;
      }

      String ip = addressToIp.get(address);
      if (ip != null) {
        location = ipLocations.get(ip);
        if (location != null) {
          locations.put(address, location);
          cachedLocations.put(address, location);
          dirty = true;
          continue;
        }
      }

      missing.add(address);
    }

    if (missing.isEmpty()) {
      return locations;
    }

    // Two missing addresses that share an IP add that IP twice.
    List<String> ips = new ArrayList<>();
    for (String address : missing) {
      if (!addressToIp.containsKey(address)) {
        continue;
      }

      ips.add(addressToIp.get(address));
    }

    if (ips.isEmpty()) {
      return locations;
    }

    Map<String, GeoIpResult> result = GeoIpService.lookupAll(ips);
    // Nothing is stored; those addresses have already left pendingAddresses, so they return only
    // when resolveAddress queues them again.
    if (result.isEmpty()) {
      return locations;
    }

    Map<String, GeoIpResult> transitory = new HashMap<>();

    // Example: result {X: L} with ipToAddresses X -> [a, b] gives transitory {a: L, b: L}.
    for (Map.Entry<String, GeoIpResult> entry : result.entrySet()) {
      String ip = entry.getKey();
      GeoIpResult value = entry.getValue();

      List<String> address = ipToAddresses.get(ip);
      synchronized (address) {
        for (String a : address) {
          transitory.put(a, value);
        }
      }
    }

    ipLocations.putAll(result);
    cachedLocations.putAll(transitory);
    locations.putAll(transitory);
    dirty = true;
    return locations;
  }

  /**
   * Saves before the early returns, so saving never waits on pending work. Example: while a lookup
   * hangs, 40 calls only raise pollCounter to 40, and the 41st call starts the batch anyway.
   */
  public void tick() {
    if (dirty) {
      dirty = false;

      scheduler.runInBackground(this::saveLocationCache);
    }

    if (resolving) {
      return;
    }

    if (pendingAddresses.isEmpty()) {
      return;
    }

    // Wait for outstanding DNS lookups, but at most maxPendingPolls ticks
    if (pendingLookups.get() > 0 && pollCounter < maxPendingPolls) {
      pollCounter++;
      return;
    }

    pollCounter = 0;

    // Set on this thread before scheduling so the next tick cannot start a second batch.
    resolving = true;
    scheduler.runInBackground(() -> {
      resolvePendingAddresses();
      resolving = false;
    });
  }

  /**
   * Keeps only hidden keys that match a current pinned server, which drops keys of servers no
   * longer pinned.
   */
  public void filterHiddenServers() {
    if (!metadataLoaded || !hiddenServersLoaded || hiddenServersFiltered) {
      return;
    }

    hiddenServersFiltered = true;

    List<String> result = new ArrayList<>();
    for (PinnedServer server : pinnedServers) {
      if (hiddenServers.contains(server.getKey())) {
        result.add(server.getKey());
      }
    }

    hiddenServers.clear();
    hiddenServers.addAll(result);
  }

  /**
   * Maps the uppercased code to the FlagSprite constant of that name; an unknown or null code
   * yields null through the caught exception.
   */
  @Nullable
  public static FlagSprite parseCountry(String country) {
    try {
      return FlagSprite.valueOf(country.toUpperCase());
    } catch (Exception ignored) {
      return null;
    }
  }

  /**
   * Returns an empty list when location tooltips are off. The place line reads "city, country",
   * e.g. "Paris, France", or just the country when city is null; the ISP line has its own toggle.
   */
  public static List<class_2561> buildTooltip(GeoIpResult location) {
    CoreModule core = configHandle.getValue();

    if (!core.getConfig().serverLocationTooltip) {
      return Arrays.asList();
    }

    List<class_2561> tooltip = new ArrayList<>();

    if (core.getConfig().locationTooltipPlace) {
      String place = "";
      if (location.city != null) {
        place += location.city + ", ";
      }

      place += location.country;
      tooltip.add(TextUtils.literal(place));
    }

    if (core.getConfig().locationTooltipIsp) {
      tooltip.add(TextUtils.literal("ISP: " + location.isp));
    }

    return tooltip;
  }

  public List<PinnedServer> getPinnedServers() {
    return pinnedServers;
  }

  public Set<String> getHiddenServers() {
    return hiddenServers;
  }

  /**
   * Adds the key and writes the whole set in the background.
   */
  public void hideServer(String serverKey) {
    hiddenServers.add(serverKey);
    scheduler.runInBackground(this::saveHiddenServers);
  }

  /**
   * The badge is stored whenever present; a banner downloads at most once per address, and a
   * failed download leaves no entry, so a later request retries it.
   */
  private void applyMetadata(ServerAddress identifier, CompiledMetadata metadata) {
    ServerBadge badge = metadata.getBadge();
    if (badge != null) {
      serverBadges.put(identifier, badge);
    }

    BannerSource background = metadata.getBackground();
    if (background == null || bannerLocations.containsKey(identifier)) {
      return;
    }

    class_2960 location = downloadBanner(metadata.getPatternString(), background);
    if (location == null) {
      return;
    }

    bannerLocations.put(identifier, location);
  }

  /**
   * The file name is the SHA-1 of the pattern string, so every address matching one decoration
   * shares a single file. A cached file is reused only if its hash equals the expected sha1;
   * otherwise it is deleted and downloaded again.
   */
  @Nullable
  private class_2960 downloadBanner(String designator, BannerSource background) {

    String resource = bannerCacheDirectory + Hashing.sha1().hashUnencodedChars(designator);
    String place = resource + pngExtension;
    class_2960 location = Identifiers.wishId(resource);

    File original = new File(place);

    if (original.exists()) {
      try {
        byte[] bytes = Files.readAllBytes(Paths.get(original.getAbsolutePath()));
        String sha1 = Hashing.sha1().hashBytes(bytes).toString();
        if (sha1.equals(background.sha1)) {
          registerTexture(new ByteArrayInputStream(bytes), location);
          return location;
        } else {
          original.delete();
        }
      } catch (IOException e) {
        logger.error("Failed to read image file cache - " + e);
      }
    }

    try {
      byte[] bytes = Sources.fromUrlString(background.url).readBytes();

      // A hash mismatch returns null before anything is written.
      if (!Hashing.sha1().hashBytes(bytes).toString().equals(background.sha1)) {
        logger.error("Failed to download server banner");
        return null;
      }

      File file = new File(place);
      file.getParentFile().mkdirs();
      file.createNewFile();

      Sources.fromFile(file).writer().write(bytes);

      registerTexture(new ByteArrayInputStream(bytes), location);
      return location;
    } catch (IOException e) {
      logger.error("Failed reading file stream - " + e);
      return null;
    }
  }

  /**
   * Decodes on the calling thread into an RGBA buffer of width*height*4 bytes (a 640x100 image
   * takes 256000 bytes); GPU upload and registration run on the main thread. The stream is closed
   * in finally whether or not decoding succeeded.
   */
  private void registerTexture(InputStream stream, class_2960 location) {
    int width;
    int height;
    ByteBuffer pixels;

    try {
      byte[] bytes = ByteStreams.toByteArray(stream);
      BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
      width = image.getWidth();
      height = image.getHeight();

      pixels = BufferUtil.allocateNative(width * height * 4);
      ImageConverter.copyToBuffer(image, pixels);
    } catch (Exception e) {
      logger.error("Failed to register texture", e);
      return;
    } finally {
      try {
        stream.close();
      } catch (Exception ignored) {
      }
    }

    // On success the texture manager takes ownership of the handle; on failure the texture is
    // closed here.
    WishMod.getScheduler().submitToMainThread(() -> {
      RhiTexture rhiTexture = null;
      try {
        String textureName = location.method_12832();
        TextureDesc desc = TextureDesc.texture2d(width, height, TextureFormat2.RGBA8_UNORM)
            .build();

        rhiTexture = RhiTexture.create(textureName, desc);

        RhiTextureUploadDesc uploadDesc = RhiTextureUploadDesc
            .create2d(rhiTexture.getWidth(), rhiTexture.getHeight(), TextureFormat2.RGBA8_UNORM)
            .build();

        rhiTexture.upload(uploadDesc, pixels);

        MinecraftTextureManager
            .createTexture(textureName, rhiTexture.getHandle())
            .setLocation(location)
            .setTakesOwnership(true)
            .register();
      } catch (Exception ex) {
        logger.error("Failed to register texture - " + ex);
        if (rhiTexture != null) {
          rhiTexture.close();
        }
      }
      return 0;
    });
  }

  /**
   * True only when a regular file exists at the hash-named path and its SHA-1 equals hash; read
   * errors count as no match.
   */
  public boolean isCacheMatching(@NotNull ServerAddress identifier, @NotNull String hash) {
    Path cachePath = cachePath(identifier);
    if (Files.isRegularFile(cachePath)) {
      try {
        return Objects.equals(hash, Sha1Util.hashFile(cachePath));
      } catch (IOException e) {
        return false;
      }
    }

    return false;
  }

  /**
   * Buffers lacking the signature are skipped, and write errors are ignored.
   */
  public void writeCache(@NotNull ServerAddress identifier, byte[] serverBackground) {
    if (!isPngData(serverBackground)) {
      return;
    }

    Path cachePath = cachePath(identifier);
    try {
      Files.write(cachePath, serverBackground);
    } catch (IOException e) {
      return;
    }
  }

  /**
   * The entry is recorded right away even though texture registration finishes later on the main
   * thread; a read error deletes the cached file so it is not retried.
   */
  private void loadCachedBanner(ServerAddress identifier) {
    if (bannerLocations.containsKey(identifier)) {
      return;
    }

    Path cachePath = ServerlistMetadataHandler.cachePath(identifier);
    if (!Files.exists(cachePath)) {
      return;
    }

    try {
      InputStream imageDataStream = new ByteArrayInputStream(Files.readAllBytes(cachePath));
      class_2960 resourceLocation = ServerlistMetadataHandler.bannerLocation(identifier);
      registerTexture(imageDataStream, resourceLocation);
      bannerLocations.put(identifier, resourceLocation);
    } catch (Throwable exception) {
      try {
        Files.delete(cachePath);
      } catch (IOException e) {
      }
    }
  }

  /**
   * Same directory as downloaded banners, named by the address hash.
   */
  private static Path cachePath(@NotNull ServerAddress identifier) {
    return Paths.get(bannerCacheDirectory + identifier.getHash() + pngExtension);
  }

  private static class_2960 bannerLocation(@NotNull ServerAddress identifier) {
    return Identifiers.wishId("server-background/" + identifier.getHash());
  }

  // Checks the PNG file signature
  private static boolean isPngData(byte[] buffer) {
    // A buffer shorter than the signature cannot match it.
    if (buffer.length < pngSignature.length) {
      return false;
    }

    for (int i = 0; i < pngSignature.length; i++) {
      if (buffer[i] != pngSignature[i]) {
        return false;
      }
    }

    return true;
  }

  /**
   * The first entry in list order wins, and that order follows the decoration order from the API.
   */
  @NotNull
  private Optional<CompiledMetadata> findMetadata(@NotNull String serverIp) {
    for (CompiledMetadata compiled : this.compiledMetadata) {
      if (compiled.matchesAddress(serverIp)) {
        return Optional.of(compiled);
      }
    }

    return Optional.empty();
  }

  /**
   * Intermediate form built by fromDecoration and turned into CompiledMetadata by compile.
   */
  static class ServerMetadataDefinition {

    @SerializedName("match")
    @NotNull private final List<String> match;

    @SerializedName("badge")
    @NotNull private final String badge;

    @SerializedName("background")
    @Nullable private final BannerSource background;

    @SerializedName("collection")
    @Nullable private final UUID collection;

    @SerializedName("country")
    @Nullable private final String country;

    public ServerMetadataDefinition(@NotNull List<String> match,
        @NotNull String badge,
        @Nullable BannerSource background,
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
    static ServerMetadataDefinition fromDecoration(@NotNull ServerApiClient.ServerDecoration decoration) {
      List<String> match;
      // Without explicit patterns the decoration name must match exactly, with dots literal:
      // "play.example" gives "^\Qplay.example\E$". A null name yields a pattern matching only the
      // empty string.
      if (decoration.matchPatterns != null && !decoration.matchPatterns.isEmpty()) {
        match = new ArrayList<>(decoration.matchPatterns);
      } else {
        String hostname = decoration.name != null ? decoration.name : "";
        match = Collections.singletonList("^" + Pattern.quote(hostname) + "$");
      }

      String badge = decoration.badge != null ? decoration.badge : "";

      BannerSource background = null;
      // A background is kept only when both url and sha1 are present.
      if (decoration.background != null
          && decoration.background.url != null
          && decoration.background.sha1 != null) {
        background = new BannerSource(decoration.background.url, decoration.background.sha1);
      }

      return new ServerMetadataDefinition(match, badge, background, null, decoration.country);
    }

    /**
     * An invalid pattern throws PatternSyntaxException, which reloadPartnerServers catches per
     * decoration; matching is case-insensitive.
     */
    @NotNull
    public CompiledMetadata compile() {
      List<Pattern> patterns = new ArrayList<>(this.match.size());
      for (String pattern : this.match) {
        patterns.add(Pattern.compile(pattern, Pattern.CASE_INSENSITIVE));
      }

      ServerBadge compiledBadge = null;
      for (ServerBadge candidate : badges) {
        if (Objects.equals(candidate.getId(), this.badge)) {
          compiledBadge = candidate;
          break;
        }
      }

      return new CompiledMetadata(patterns, compiledBadge, this.background, this.collection, this.country);
    }
  }

  static class CompiledMetadata {

    @NotNull private final List<Pattern> patterns;

    @Nullable private final ServerBadge badge;
    @Nullable private final BannerSource background;
    @Nullable final UUID collection;
    @Nullable final String country;

    @NotNull private final String patternString;

    public CompiledMetadata(@NotNull List<Pattern> patterns,
        @Nullable ServerBadge badge,
        @Nullable BannerSource background,
        @Nullable UUID collection,
        @Nullable String country
    ) {
      this.patterns = patterns;

      this.badge = badge;
      this.background = background;
      this.collection = collection;
      this.country = country;

      // Joined without a separator (patterns "a" and "b" give "ab"); downloadBanner hashes this
      // string to name the banner file.
      StringBuilder builder = new StringBuilder();
      for (Pattern pattern : patterns) {
        builder.append(pattern.pattern());
      }

      this.patternString = builder.toString();
    }

    /**
     * matches() requires the whole address to match a pattern, not just part of it.
     */
    public boolean matchesAddress(@NotNull String current) {
      for (Pattern pattern : this.patterns) {
        if (pattern.matcher(current).matches()) {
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
    public String getPatternString() {
      return patternString;
    }

    @Nullable
    public ServerBadge getBadge() {
      return badge;
    }

    @Nullable
    public BannerSource getBackground() {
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

  static class BannerSource {

    @SerializedName("url")
    @NotNull final String url;

    @SerializedName("sha1")
    @NotNull final String sha1;

    public BannerSource(@NotNull String url, @NotNull String sha1) {
      this.url = url;
      this.sha1 = sha1;
    }
  }

  /**
   * One pinned server list entry; the key is what hideServer and filterHiddenServers compare.
   */
  public static class PinnedServer {

    @SerializedName("name")
    @NotNull private final String name;

    @SerializedName("hostname")
    @NotNull private final String hostname;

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

    public PinnedServer(@NotNull String name, @NotNull String hostname, boolean removable,
        @Nullable String key, @Nullable List<String> excludedVersions,
        @Nullable List<String> excludedCountries, @Nullable List<String> includedCountries) {
      this.name = name;
      this.hostname = hostname;
      this.removable = removable;
      this.key = key;
      this.excludedVersions = excludedVersions;
      this.excludedCountries = excludedCountries;
      this.includedCountries = includedCountries;
    }

    public String getName() {
      return name;
    }

    public String getHostname() {
      return hostname;
    }

    public boolean isRemovable() {
      return removable;
    }

    public String getKey() {
      return key;
    }

    public List<String> getExcludedVersions() {
      return excludedVersions;
    }

    @Nullable
    public List<String> getExcludedCountries() {
      return excludedCountries;
    }

    @Nullable
    public List<String> getIncludedCountries() {
      return includedCountries;
    }

    /**
     * Compares the current game version name with the list; a null list means never excluded.
     */
    public boolean isVersionExcluded() {
      if (excludedVersions == null) {
        return false;
      }

      return excludedVersions.contains(Abbreviations.getGameVersionName());
    }
  }
}
