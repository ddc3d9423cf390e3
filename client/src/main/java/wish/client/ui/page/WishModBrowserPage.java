/*
 * Lists mods from three sources and installs the chosen ones: a fixed built-in set, jars already
 * in the mods directory, and projects from the Modrinth search API. Static helpers fetch and merge
 * these lists off-thread and keep them in two volatile process-wide caches, STATIC_MODRINTH_CACHE
 * and STATIC_LOCAL_MODS_CACHE, which later page instances and the static loaders reuse. A page
 * instance builds allMods from the defaults plus whatever is cached, loads its layout template and
 * wires the tabs, search and detail controls. It then starts a local jar scan and, if nothing is
 * cached yet, a Modrinth fetch; when a client is present, both post their merges back through
 * client.execute and then re-run checkInstalledStatus and filterAndDisplay. filterAndDisplay
 * rebuilds the card grid from allMods, while installMod and installModStatic resolve a download
 * URL, copy the jar into the mods directory and try to add it to the running Fabric classpath.
 */
package wish.client.ui.page;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import net.selvotro.feather.Box;
import net.selvotro.feather.Button;
import net.selvotro.feather.IconSetter;
import net.selvotro.feather.ObservableNameSet;
import net.selvotro.feather.PressableWidget;
import net.selvotro.feather.RoutedPanel;
import net.selvotro.feather.TextElement;
import net.selvotro.feather.TextInput;
import net.selvotro.feather.TextSequence;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_156;
import net.minecraft.class_310;
import net.minecraft.class_437;

import wish.client.ui.WishNavigation;

public class WishModBrowserPage extends RoutedPanel {
    /**
     * Every API URL built in this class is this prefix followed by a relative path such as
     * "search?..." or "project/...", so an override set through DebugConfig must keep the trailing
     * slash.
     */
    private static final String MODRINTH_API = net.selvotro.feather.DebugConfig.getString("MODRINTH_API_URL", "https://api.modrinth.com/v2/");
    /**
     * Prefixed to the hard-coded jar paths in populateDefaultMods; those paths already contain
     * their percent-escapes, so the prefix is joined to them without further encoding.
     */
    private static final String MODRINTH_CDN = net.selvotro.feather.DebugConfig.getString("MODRINTH_CDN_URL", "https://cdn.modrinth.com/data/");
    /**
     * Null means no successful popular fetch has happened yet, and preloadAsync, refreshModsAsync
     * and loadPopularModrinthMods all test it before fetching. The field is volatile because the
     * list is assigned on a pool thread. Only the list reference is replaced; the ModEntry objects
     * inside are mutable and are appended by reference into page lists, so later flag changes are
     * shared.
     */
    private static volatile List<WishModBrowserPage.ModEntry> STATIC_MODRINTH_CACHE = null;
    /**
     * Holds only the jars that matched no known id during the last scan, with each entry already
     * flagged installed; every scan replaces the whole list.
     */
    private static volatile List<WishModBrowserPage.ModEntry> STATIC_LOCAL_MODS_CACHE = null;

    private Button backBtn;
    private final class_437 screen;
    private final class_437 parentScreen;
    private final class_310 client;
    private Button openModsFolderBtn;
    private final File modsDir;

    private TextInput searchInput;
    private Button searchBtn;
    private Box modsGrid;

    private Button tabAll;
    private Button tabInstalled;
    private Button tabPerformance;
    private Button tabHud;
    private Button tabCosmetics;
    private Button tabUtility;

    private TextElement detailTitle;
    private TextElement detailAuthor;
    private TextElement detailDesc;
    private Button detailActionBtn;

    /**
     * Holds "all", "installed", or a category string that filterAndDisplay compares
     * case-insensitively with ModEntry.category. bindTab and the clear-filters action change it.
     */
    private String currentCategory = "all";
    /**
     * This may point to an entry that the current filter hides; filterAndDisplay re-selects it
     * anyway, so the detail pane keeps showing it.
     */
    private WishModBrowserPage.ModEntry selectedMod = null;

    /**
     * allMods is the master list, and it is only mutated inside constructor code or posted
     * callbacks. displayedMods is the filtered subset that filterAndDisplay clears and rebuilds on
     * every call.
     */
    private final List<WishModBrowserPage.ModEntry> allMods = new ArrayList<>();
    private final List<WishModBrowserPage.ModEntry> displayedMods = new ArrayList<>();
    /**
     * Posted callbacks check this flag twice, before posting and again when the posted code runs,
     * so a page flagged disposed ignores late network or scan results.
     */
    private volatile boolean disposed = false;
    /**
     * Holds the ids whose download is in flight. Because add returns false for an id that is
     * already present, a second click on the same mod is ignored until the finally block in
     * installMod removes the id.
     */
    private final java.util.Set<String> installingIds = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /**
     * Warms STATIC_MODRINTH_CACHE ahead of any page. It passes a null client and page, so the
     * fetch only stores the cache and posts nothing.
     */
    public static void preloadAsync() {
        java.util.concurrent.CompletableFuture.runAsync(() -> {
            if (STATIC_MODRINTH_CACHE == null) {
                fetchModrinthPopular(null, null);
            }
        });
    }

    /**
     * Uses client.field_1697 as the base when a client is present; otherwise it uses the current
     * working directory. The constructor has its own fallback under user.home instead. mkdirs is
     * best effort and its result is not checked.
     */
    public static File getModsDir(class_310 client) {
        File baseDir = (client != null && client.field_1697 != null) ? client.field_1697 : new File(".");
        File dir = new File(baseDir, "mods");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The merge order decides which entry wins on an id clash: defaults come first, so cached
     * Modrinth hits and local jars with the same id only fill empty fields. For example, default
     * "sodium" has no icon; merging a hit with slug "sodium" gives it that hit's iconUrl but keeps
     * its CDN downloadUrl. markInstalledMods then recomputes every installed flag from the
     * registry and the jar names.
     */
    public static List<WishModBrowserPage.ModEntry> loadCachedAndDefaultMods(File modsDir) {
        List<WishModBrowserPage.ModEntry> result = new ArrayList<>();
        populateDefaultMods(result);

        if (STATIC_MODRINTH_CACHE != null) {
            mergeUniqueMods(result, STATIC_MODRINTH_CACHE);
        }

        if (STATIC_LOCAL_MODS_CACHE != null) {
            mergeUniqueMods(result, STATIC_LOCAL_MODS_CACHE);
        }

        markInstalledMods(result, modsDir);
        return result;
    }

    /**
     * Everything runs on a pool thread: a fresh jar scan, a blocking popular fetch when nothing is
     * cached, and a final install recheck. When client or callback is null, the work still runs
     * and the caches are still updated, but no list is delivered.
     */
    public static void refreshModsAsync(class_310 client, File modsDir, java.util.function.Consumer<List<WishModBrowserPage.ModEntry>> callback) {
        java.util.concurrent.CompletableFuture.runAsync(() -> {
            List<WishModBrowserPage.ModEntry> result = loadCachedAndDefaultMods(modsDir);

            // Always refresh local mods scan
            if (modsDir != null && modsDir.exists()) {
                // listFiles returns null when the path is not a readable directory; in that case
                // the local cache keeps its previous list.
                File[] files = modsDir.listFiles();
                if (files != null) {
                    List<WishModBrowserPage.ModEntry> localMods = new ArrayList<>();
                    for (File f : files) {
                        String fileName = f.getName();
                        if (fileName.toLowerCase().endsWith(".jar")) {
                            // Drops the four-character ".jar" suffix and lower-cases the rest, so
                            // "Sodium-Fabric-0.6.jar" becomes "sodium-fabric-0.6", which contains
                            // the id "sodium".
                            String fileIdLower = fileName.substring(0, fileName.length() - 4).toLowerCase();
                            boolean matchedAuth = false;
                            // A jar is claimed by the first entry, in list order, whose
                            // lower-cased id occurs anywhere in its base name. A claimed jar never
                            // becomes a separate local entry.
                            for (WishModBrowserPage.ModEntry entry : result) {
                                if (fileIdLower.contains(entry.id.toLowerCase())) {
                                    entry.isInstalled = true;
                                    matchedAuth = true;
                                    break;
                                }
                            }
                            if (!matchedAuth) {
                                // Jars whose names contain any of these three markers are dropped
                                // entirely, so they never appear as local cards.
                                if (!fileIdLower.contains("wishclient") && !fileIdLower.contains("wish-client") && !fileIdLower.contains("wish-universal")) {
                                    // A local entry uses the lower-cased base name as its id and
                                    // the original-case base name as its title, with author
                                    // "Local", category "utility" and empty download and icon
                                    // URLs. installMod and installModStatic both return early for
                                    // entries already flagged installed, so these cards cannot be
                                    // installed from here.
                                    WishModBrowserPage.ModEntry local = new WishModBrowserPage.ModEntry(
                                            fileIdLower,
                                            fileName.substring(0, fileName.length() - 4),
                                            "Local",
                                            "Zainstalowany lokalnie plik moda (" + fileName + ").",
                                            "utility",
                                            "",
                                            ""
                                    );
                                    local.isInstalled = true;
                                    localMods.add(local);
                                }
                            }
                        }
                    }
                    STATIC_LOCAL_MODS_CACHE = localMods;
                    // The local list is published to the cache before it is merged, so a refresh
                    // that later fails on the network still leaves an up-to-date local cache.
                    mergeUniqueMods(result, localMods);
                }
            }

            // Fetch Modrinth popular mods if not cached yet
            if (STATIC_MODRINTH_CACHE == null) {
                // This is a blocking call on this pool thread. With null arguments it only assigns
                // the cache, and only after an HTTP 200 reply that contains hits; on any failure
                // the cache stays null and the merge below is skipped.
                fetchModrinthPopular(null, null); // refresh populates STATIC_MODRINTH_CACHE
                if (STATIC_MODRINTH_CACHE != null) {
                    mergeUniqueMods(result, STATIC_MODRINTH_CACHE);
                }
            }

            // markInstalledMods resets each flag and derives it again, so it overrides the flags
            // set during the scan. If modsDir is missing it returns at once and the scan's flags
            // remain.
            markInstalledMods(result, modsDir);

            if (client != null && callback != null) {
                client.execute(() -> callback.accept(result));
            }
        });
    }

    /**
     * Reads the friendly version of the "minecraft" mod container from FabricLoader. If the
     * container is absent or the loader throws, a fixed string is returned. The result feeds the
     * search facets, the version queries and the registry key.
     */
    public static String getMinecraftVersion() {
        try {
            return FabricLoader.getInstance().getModContainer("minecraft")
                    .map(container -> container.getMetadata().getVersion().getFriendlyString())
                    .orElse("1.21.11");
        } catch (Throwable t) {
            return "1.21.11";
        }
    }

    /**
     * Returns at once for a null entry or one already installed. Otherwise it tries the newest
     * Fabric build for the current game version, then any Fabric build, and finally
     * entry.downloadUrl saved as id.jar. Failures only print a stack trace; onDone is posted only
     * after the jar was written.
     */
    public static void installModStatic(class_310 client, File modsDir, WishModBrowserPage.ModEntry entry, Runnable onDone) {
        if (entry == null || entry.isInstalled) return;
        java.util.concurrent.CompletableFuture.runAsync(() -> {
            try {
                String mcVer = getMinecraftVersion();
                String resolvedDownloadUrl = null;
                String resolvedFilename = entry.id + ".jar";
                String resolvedVersionNumber = "";

                // projectId is preferred because parseModrinthHits stores project_id there. For
                // default entries projectId equals the id, so both paths query by slug.
                String queryId = (entry.projectId != null && !entry.projectId.isEmpty()) ? entry.projectId : entry.id;
                // The percent-escaped parts are URL-encoded JSON arrays, giving loaders=["fabric"]
                // and game_versions=["<version>"] as query parameters.
                String url = MODRINTH_API + "project/" + URLEncoder.encode(queryId, "UTF-8") +
                        "/version?loaders=%5B%22fabric%22%5D&game_versions=%5B%22" + URLEncoder.encode(mcVer, "UTF-8") + "%22%5D";
                // resolveModrinthVersion returns a triple of download URL, filename and version
                // number, or null when the request or parse fails.
                String[] resolved = resolveModrinthVersion(url);

                if (resolved == null) {
                    // This retry drops the game-version filter, so a project with no build for
                    // this version still gets the first Fabric build the API lists.
                    String fallbackUrl = MODRINTH_API + "project/" + URLEncoder.encode(queryId, "UTF-8") + "/version?loaders=%5B%22fabric%22%5D";
                    resolved = resolveModrinthVersion(fallbackUrl);
                }

                if (resolved != null) {
                    resolvedDownloadUrl = resolved[0];
                    resolvedFilename = resolved[1];
                    resolvedVersionNumber = resolved[2];
                } else {
                    // On this path the filename stays id.jar and the version stays empty, so the
                    // registry records an empty version.
                    resolvedDownloadUrl = entry.downloadUrl;
                }

                if (resolvedDownloadUrl == null || resolvedDownloadUrl.isEmpty()) {
                    return;
                }

                if (!modsDir.exists()) {
                    modsDir.mkdirs();
                }

                // The filename can come from the API response, so it goes through
                // resolveInModsDir, which returns null for names such as "../x.jar" that resolve
                // outside the mods directory; in that case the install stops.
                File targetFile = resolveInModsDir(modsDir, resolvedFilename);
                if (targetFile == null) {
                    return;
                }
                HttpURLConnection con = (HttpURLConnection) new URI(resolvedDownloadUrl).toURL().openConnection();
                con.setRequestProperty("User-Agent", "Wish-Client/0.1 mods");

                try (InputStream in = con.getInputStream()) {
                    // REPLACE_EXISTING overwrites any jar of the same name. The jar is written
                    // first, and the entry is marked only after the copy succeeds.
                    Files.copy(in, targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }

                // Inject into classpath dynamically
                try {
                    // Adds the new jar to the running Fabric launcher's classpath. Any throwable
                    // is ignored, so the jar stays on disk even when injection fails.
                    net.fabricmc.loader.impl.launch.FabricLauncherBase.getLauncher().addToClassPath(targetFile.toPath(), new String[0]);
                } catch (Throwable ignored) {}

                // These fields change on the pool thread before onDone is posted; on the fallback
                // path the version set here is empty.
                entry.isInstalled = true;
                entry.installedFile = resolvedFilename;
                entry.version = resolvedVersionNumber;

                // The registry is written before onDone runs, so a callback that rescans through
                // markInstalledMods already finds this entry's title and file.
                writeWishModsRegistryEntry(modsDir, entry, resolvedVersionNumber, resolvedFilename, mcVer);

                if (client != null && onDone != null) {
                    client.execute(onDone);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Sends a GET with five-second timeouts and reads the reply only on status 200. It takes the
     * first element of the returned array and that element's first file. For example, a file
     * without "filename" under a version with "version_number" "1.2" yields [url, "mod.jar",
     * "1.2"]. A non-200 status, empty array, missing files or any parse error yields null.
     */
    private static String[] resolveModrinthVersion(String url) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URI(url).toURL().openConnection();
            con.setRequestProperty("User-Agent", "Wish-Client/0.1 mods");
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            if (con.getResponseCode() == 200) {
                try (Reader reader = new InputStreamReader(con.getInputStream())) {
                    JsonArray arr = JsonParser.parseReader(reader).getAsJsonArray();
                    if (arr != null && arr.size() > 0) {
                        JsonObject first = arr.get(0).getAsJsonObject();
                        String versionNumber = first.has("version_number") ? first.get("version_number").getAsString() : "";
                        JsonArray files = first.getAsJsonArray("files");
                        if (files != null && files.size() > 0) {
                            JsonObject file = files.get(0).getAsJsonObject();
                            String dlUrl = file.get("url").getAsString();
                            String fname = file.has("filename") ? file.get("filename").getAsString() : "mod.jar";
                            return new String[]{dlUrl, fname, versionNumber};
                        }
                    }
                }
            }
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * Both paths are canonicalised, which resolves ".." segments and symbolic links, before the
     * target is checked to stay inside the base. A null or empty name, or one such as "." that
     * resolves to the directory itself, gives null. An IOException from canonicalisation
     * propagates to the caller.
     */
    private static File resolveInModsDir(File modsDir, String fileName) throws java.io.IOException {
        if (fileName == null || fileName.isEmpty()) return null;
        File base = modsDir.getCanonicalFile();
        File target = new File(base, fileName).getCanonicalFile();
        if (target.equals(base) || !target.toPath().startsWith(base.toPath())) {
            return null;
        }
        return target;
    }

    private static synchronized void writeWishModsRegistryEntry(File modsDir, WishModBrowserPage.ModEntry entry, String ver, String filename, String mcVer) {
        if (modsDir == null || entry == null) return;
        try {
            File registryFile = new File(modsDir, ".wish-mods.json");
            JsonObject root = new JsonObject();

            if (registryFile.isFile()) {
                try (Reader reader = new FileReader(registryFile)) {
                    JsonElement element = JsonParser.parseReader(reader);
                    if (element != null && element.isJsonObject()) {
                        root = element.getAsJsonObject();
                    }
                } catch (Throwable ignored) {}
            }

            // A missing or non-object "files" member is replaced by a new object, so other entries
            // under a malformed member are lost on write.
            JsonObject files = root.has("files") && root.get("files").isJsonObject() ? root.getAsJsonObject("files") : new JsonObject();
            String projectId = (entry.projectId != null && !entry.projectId.isEmpty()) ? entry.projectId : entry.id;
            String key = "modrinth:" + projectId + "@" + mcVer;

            JsonObject fileObj = new JsonObject();
            fileObj.addProperty("version", ver != null ? ver : "");
            fileObj.addProperty("file", filename != null ? filename : "");
            // markInstalledMods later matches this title against entry.name, so the title falls
            // back to the id only when the name is null.
            fileObj.addProperty("title", entry.name != null ? entry.name : entry.id);
            if (entry.iconUrl != null && !entry.iconUrl.isEmpty()) {
                fileObj.addProperty("icon_url", entry.iconUrl);
            }
            fileObj.addProperty("loader", "fabric");
            fileObj.addProperty("mc_version", mcVer);

            files.add(key, fileObj);
            root.add("files", files);

            // The whole root is serialised again and written over the file, so keys outside
            // "files" that were parsed from it are kept.
            try (java.io.Writer writer = new java.io.FileWriter(registryFile)) {
                writer.write(root.toString());
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Compares ids case-insensitively, and the existing target entry always wins. From a duplicate
     * it takes only the installed flag (promoted, never cleared) and fills an empty icon, banner,
     * download count or default projectId. Source entries with new ids are appended by reference,
     * and each lookup scans the whole target list.
     */
    public static void mergeUniqueMods(List<WishModBrowserPage.ModEntry> target, List<WishModBrowserPage.ModEntry> source) {
        for (WishModBrowserPage.ModEntry ne : source) {
            boolean found = false;
            for (WishModBrowserPage.ModEntry existing : target) {
                if (existing.id.equalsIgnoreCase(ne.id)) {
                    if (ne.isInstalled) existing.isInstalled = true;
                    if ((existing.iconUrl == null || existing.iconUrl.isEmpty()) && ne.iconUrl != null && !ne.iconUrl.isEmpty()) {
                        existing.iconUrl = ne.iconUrl;
                    }
                    if ((existing.bannerUrl == null || existing.bannerUrl.isEmpty()) && ne.bannerUrl != null && !ne.bannerUrl.isEmpty()) {
                        existing.bannerUrl = ne.bannerUrl;
                    }
                    if (existing.downloads <= 0 && ne.downloads > 0) {
                        existing.downloads = ne.downloads;
                    }
                    // The projectId counts as default when it is null or still equal to the id, so
                    // an existing "sodium" with projectId "sodium" takes a hit's projectId such as
                    // "abc123", while a non-default value is kept.
                    if ((existing.projectId == null || existing.projectId.equals(existing.id)) && ne.projectId != null && !ne.projectId.isEmpty()) {
                        existing.projectId = ne.projectId;
                    }
                    found = true;
                    break;
                }
            }
            if (!found) {
                target.add(ne);
            }
        }
    }

    /**
     * Rebuilds each entry's installed flag: first by matching entry.name against registry titles
     * whose file still exists, then by scanning jar names. It returns early, leaving all flags
     * untouched, when the directory is missing. A registry parse error leaves the title set empty,
     * so only name matching applies.
     */
    private static void markInstalledMods(List<WishModBrowserPage.ModEntry> mods, File modsDir) {
        if (modsDir == null || !modsDir.exists()) return;
        File[] files = modsDir.listFiles();

        java.util.Set<String> registryInstFiles = new java.util.HashSet<>();
        java.util.Set<String> registryTitles = new java.util.HashSet<>();
        File registryFile = new File(modsDir, ".wish-mods.json");
        if (registryFile.isFile()) {
            try (Reader reader = new FileReader(registryFile)) {
                JsonElement element = JsonParser.parseReader(reader);
                if (element != null && element.isJsonObject() && element.getAsJsonObject().has("files")) {
                    JsonObject files2 = element.getAsJsonObject().getAsJsonObject("files");
                    for (java.util.Map.Entry<String, JsonElement> fe : files2.entrySet()) {
                        if (fe.getValue().isJsonObject()) {
                            JsonObject fo = fe.getValue().getAsJsonObject();
                            if (fo.has("file")) {
                                registryInstFiles.add(fo.get("file").getAsString().toLowerCase());
                            }
                            // A title counts only while its recorded file still exists, so
                            // deleting the jar clears that entry's installed state on the next
                            // pass.
                            if (fo.has("title") && fo.has("file") && new File(modsDir, fo.get("file").getAsString()).isFile()) {
                                registryTitles.add(fo.get("title").getAsString().toLowerCase());
                            }
                        }
                    }
                }
            } catch (Throwable ignored) {}
        }

        for (WishModBrowserPage.ModEntry entry : mods) {
            // Every flag is reset first, so an entry installed earlier but now absent from disk
            // shows as not installed.
            entry.isInstalled = false;

            if (entry.name != null && registryTitles.contains(entry.name.toLowerCase())) {
                entry.isInstalled = true;
                continue;
            }

            if (files != null) {
                for (File f : files) {
                    String fn = f.getName().toLowerCase();
                    if (!fn.endsWith(".jar")) continue;
                    // A jar matches when its lower-cased name contains the id or equals the
                    // remembered installedFile, and installedFile is then set to the real on-disk
                    // name. For example, id "iris" matches "iris-fabric-1.8.1.jar".
                    if (fn.contains(entry.id.toLowerCase()) || (!entry.installedFile.isEmpty() && fn.equals(entry.installedFile.toLowerCase()))) {
                        entry.isInstalled = true;
                        entry.installedFile = f.getName();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Identity and descriptive text are final. projectId, icon, banner, download count, version,
     * installedFile and the installed flag are changed later by merges, scans and installs. The
     * same instance can sit in a cache and in several page lists, so such changes are seen by all
     * of them.
     */
    public static class ModEntry {
        public final String id;
        public String projectId;
        public final String name;
        public final String author;
        public final String description;
        public final String category; // "performance", "hud", "graphics" or "utility"
        public final String downloadUrl;
        public String iconUrl;
        public String bannerUrl;
        public long downloads;
        public String version;
        public String installedFile;
        public boolean isInstalled;

        public ModEntry(String id, String name, String author, String description, String category, String downloadUrl, String iconUrl) {
            this(id, name, author, description, category, downloadUrl, iconUrl, 0);
        }

        /**
         * projectId starts equal to the id; mergeUniqueMods treats that state as default and
         * replaces it with a real project id when one arrives.
         */
        public ModEntry(String id, String name, String author, String description, String category, String downloadUrl, String iconUrl, long downloads) {
            this.id = id;
            this.projectId = id;
            this.name = name;
            this.author = author;
            this.description = description;
            this.category = category;
            this.downloadUrl = downloadUrl;
            this.iconUrl = iconUrl;
            this.bannerUrl = "";
            this.downloads = downloads;
            this.version = "";
            this.installedFile = "";
            this.isInstalled = false;
        }
    }

    /**
     * Turns any Throwable from getNode into null. Nodes fetched this way are treated as optional,
     * and every later use checks them for null.
     */
    private static <T extends net.selvotro.feather.SceneNode> T findOpt(net.selvotro.feather.UiRoot tree, String name, Class<T> clazz) {
        try {
            return tree.getNode(name, clazz);
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * The setup order matters. The list is built from defaults and caches first, then the template
     * is instantiated and its nodes fetched, then handlers are wired. checkInstalledStatus then
     * sets flags from disk before the first grid build, and the two background jobs start last, so
     * their posted merges always find a wired page.
     */
    public WishModBrowserPage(class_437 screen, class_437 parentScreen) {
        super("ModsBrowser");
        this.screen = screen;
        this.parentScreen = parentScreen;
        this.client = class_310.method_1551();

        // This fallback differs from getModsDir: without a client, the base is ".minecraft" under
        // user.home instead of the working directory.
        File baseDir = (client != null && client.field_1697 != null) ? client.field_1697 : new File(System.getProperty("user.home", "."), ".minecraft");
        this.modsDir = new File(baseDir, "mods");
        if (!modsDir.exists()) {
            modsDir.mkdirs();
        }

        initDefaultMods();

        // A cached local jar whose id matches an existing entry only marks that entry installed;
        // unmatched ones are appended as extra cards.
        if (WishModBrowserPage.STATIC_LOCAL_MODS_CACHE != null) {
            for (WishModBrowserPage.ModEntry ne : WishModBrowserPage.STATIC_LOCAL_MODS_CACHE) {
                boolean found = false;
                for (WishModBrowserPage.ModEntry existing : allMods) {
                    if (existing.id.equalsIgnoreCase(ne.id)) {
                        existing.isInstalled = true;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    allMods.add(ne);
                }
            }
        }

        // Unlike mergeUniqueMods, this loop only skips duplicates and fills nothing, so a default
        // entry keeps its empty icon here even if a cached hit has one.
        if (WishModBrowserPage.STATIC_MODRINTH_CACHE != null) {
            for (WishModBrowserPage.ModEntry ne : WishModBrowserPage.STATIC_MODRINTH_CACHE) {
                boolean found = false;
                for (WishModBrowserPage.ModEntry existing : allMods) {
                    if (existing.id.equalsIgnoreCase(ne.id)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    allMods.add(ne);
                }
            }
        }

        String layoutPath = "wish:ui/editors/mods-browser.xml";
        net.selvotro.feather.UiRoot tree = net.selvotro.feather.UiLoader
                .loadTemplate(layoutPath)
                .instantiate(this);

        this.backBtn = tree.getNode("backBtn", Button.class);
        this.openModsFolderBtn = tree.getNode("openModsFolderBtn", Button.class);
        this.searchInput = tree.getNode("searchInput", TextInput.class);
        this.searchBtn = tree.getNode("searchBtn", Button.class);
        this.modsGrid = tree.getNode("modsGrid", Box.class);

        this.tabAll = tree.getNode("tabAll", Button.class);
        this.tabInstalled = tree.getNode("tabInstalled", Button.class);
        this.tabPerformance = tree.getNode("tabPerformance", Button.class);
        this.tabHud = tree.getNode("tabHud", Button.class);
        this.tabCosmetics = tree.getNode("tabCosmetics", Button.class);
        this.tabUtility = tree.getNode("tabUtility", Button.class);

        this.detailTitle = findOpt(tree, "detailTitle", TextElement.class);
        this.detailAuthor = findOpt(tree, "detailAuthor", TextElement.class);
        this.detailDesc = findOpt(tree, "detailDesc", TextElement.class);
        this.detailActionBtn = findOpt(tree, "detailActionBtn", Button.class);

        // switchToMods only gets a label, because this page is the mods view; switchToPacks below
        // navigates away through WishNavigation.
        Button switchToMods = findOpt(tree, "switchToMods", Button.class);
        if (switchToMods != null) {
            if (switchToMods.getIconWidget() != null) switchToMods.getIconWidget().setShown(false);
            switchToMods.setText(TextSequence.of("Mods"));
        }

        Button switchToPacks = findOpt(tree, "switchToPacks", Button.class);
        if (switchToPacks != null) {
            if (switchToPacks.getIconWidget() != null) switchToPacks.getIconWidget().setShown(false);
            switchToPacks.setText(TextSequence.of("Resource Packs"));
            switchToPacks.setAction(() -> {
                WishNavigation.openResourcePacks(client, null);
            });
        }

        if (backBtn != null) {
            if (backBtn.getIconWidget() != null) backBtn.getIconWidget().setShown(false);
            backBtn.setText(TextSequence.of("✕"));
        }
        if (openModsFolderBtn != null) openModsFolderBtn.setText(TextSequence.of("Open Mods Folder"));

        Button clearFiltersBtn = tree.getNode("clearFiltersBtn", Button.class);
        if (clearFiltersBtn != null) {
            clearFiltersBtn.setText(TextSequence.of("Clear Filters"));
            // Resets the category and clears the search input, ignoring any error from the input.
            // It then restyles the tabs and rebuilds the grid, which now reads an empty query.
            clearFiltersBtn.setAction(() -> {
                this.currentCategory = "all";
                if (searchInput != null) {
                    try {
                        searchInput.insertText("");
                        searchInput.setContent(TextSequence.of(""));
                    } catch (Throwable ignored) {}
                }
                updateTabStyles();
                filterAndDisplay();
            });
        }

        // The heading is fetched with getNode but checked for null, like the tab buttons, before
        // use.
        TextElement categoryHeading = tree.getNode("mbCategoryHeading", TextElement.class);
        if (categoryHeading != null) categoryHeading.setContent(TextSequence.of("> CATEGORIES"));

        if (tabAll != null) tabAll.setText(TextSequence.of("All Mods"));
        if (tabInstalled != null) tabInstalled.setText(TextSequence.of("Installed"));
        if (tabPerformance != null) tabPerformance.setText(TextSequence.of("Optimization (FPS)"));
        if (tabHud != null) tabHud.setText(TextSequence.of("HUD & UI"));
        if (tabCosmetics != null) tabCosmetics.setText(TextSequence.of("Graphics & Visuals"));
        if (tabUtility != null) tabUtility.setText(TextSequence.of("Utility"));
        if (searchBtn != null) searchBtn.setText(TextSequence.of("Search"));

        // Handlers are bound before the first render. checkInstalledStatus runs before
        // filterAndDisplay, so the initial cards already show badges derived from disk.
        setupHandlers();
        checkInstalledStatus();
        filterAndDisplay();

        // Background scan & load
        scanLocalInstalledJarsAsync();
        loadPopularModrinthMods();
    }

    /**
     * Copies allMods before leaving the thread, so the scan never iterates a list that posted
     * callbacks may be changing. Results come back as matched ids plus new local entries, and they
     * are applied inside client.execute. Unlike refreshModsAsync, it does not touch the Modrinth
     * cache.
     */
    private void scanLocalInstalledJarsAsync() {
        File modsDir = this.modsDir;
        List<WishModBrowserPage.ModEntry> knownMods = new ArrayList<>(allMods);
        java.util.concurrent.CompletableFuture.runAsync(() -> {
            if (modsDir == null || !modsDir.exists()) return;
            File[] files = modsDir.listFiles();
            if (files == null) return;
            List<WishModBrowserPage.ModEntry> localMods = new ArrayList<>();
            List<String> markedInstalledIds = new ArrayList<>();
            for (File f : files) {
                String fileName = f.getName();
                if (fileName.toLowerCase().endsWith(".jar")) {
                    String fileIdLower = fileName.substring(0, fileName.length() - 4).toLowerCase();
                    boolean matchedAuth = false;
                    for (WishModBrowserPage.ModEntry entry : knownMods) {
                        if (fileIdLower.contains(entry.id.toLowerCase())) {
                            markedInstalledIds.add(entry.id);
                            matchedAuth = true;
                            break;
                        }
                    }
                    if (!matchedAuth) {
                        if (!fileIdLower.contains("wishclient") && !fileIdLower.contains("wish-client") && !fileIdLower.contains("wish-universal")) {
                            WishModBrowserPage.ModEntry local = new WishModBrowserPage.ModEntry(
                                    fileIdLower,
                                    fileName.substring(0, fileName.length() - 4),
                                    "Local",
                                    "Zainstalowany lokalnie plik moda (" + fileName + ").",
                                    "utility",
                                    "",
                                    ""
                            );
                            local.isInstalled = true;
                            localMods.add(local);
                        }
                    }
                }
            }

            // The local cache is updated even when the page is flagged disposed or there is no
            // client, so the next page still benefits from this scan.
            STATIC_LOCAL_MODS_CACHE = localMods;

            if (client != null && !disposed) {
                client.execute(() -> {
                    if (disposed) return;
                    for (WishModBrowserPage.ModEntry entry : this.allMods) {
                        // The ids come from the snapshot and are compared with exact equality.
                        // checkInstalledStatus just below then recomputes every flag from the jar
                        // names anyway.
                        if (markedInstalledIds.contains(entry.id)) {
                            entry.isInstalled = true;
                        }
                    }
                    for (WishModBrowserPage.ModEntry ne : localMods) {
                        boolean found = false;
                        for (WishModBrowserPage.ModEntry existing : allMods) {
                            if (existing.id.equalsIgnoreCase(ne.id)) {
                                existing.isInstalled = true;
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            this.allMods.add(ne);
                        }
                    }
                    checkInstalledStatus();
                    filterAndDisplay();
                });
            }
        });
    }

    /**
     * Synchronous counterpart of scanLocalInstalledJarsAsync that mutates allMods directly, so it
     * must run wherever allMods is otherwise changed. It does not update STATIC_LOCAL_MODS_CACHE.
     */
    private void scanLocalInstalledJars() {
        if (modsDir == null || !modsDir.exists()) return;
        File[] files = modsDir.listFiles();
        if (files == null) return;

        for (File f : files) {
            String fileName = f.getName();
            if (fileName.toLowerCase().endsWith(".jar")) {
                String fileIdLower = fileName.substring(0, fileName.length() - 4).toLowerCase();
                boolean matchedAuth = false;

                // If already tracked, mark it installed and ignore
                for (WishModBrowserPage.ModEntry entry : allMods) {
                    if (fileIdLower.contains(entry.id.toLowerCase())) {
                        entry.isInstalled = true;
                        matchedAuth = true;
                        break;
                    }
                }

                // If it's a completely custom mod/file, add it to display as a local card
                if (!matchedAuth) {
                    // Exclude the client's own jars
                    if (!fileIdLower.contains("wishclient") && !fileIdLower.contains("wish-client") && !fileIdLower.contains("wish-universal")) {
                        WishModBrowserPage.ModEntry local = new WishModBrowserPage.ModEntry(
                                fileIdLower,
                                fileName.substring(0, fileName.length() - 4),
                                "Local",
                                "Zainstalowany lokalnie plik moda (" + fileName + ").",
                                "utility",
                                "",
                                ""
                        );
                        local.isInstalled = true;
                        allMods.add(local);
                    }
                }
            }
        }
    }

    private void loadPopularModrinthMods() {
        // When the cache already exists the constructor has merged it, so no request is made;
        // otherwise the fetch merges into this page when it completes.
        if (STATIC_MODRINTH_CACHE != null) return;
        java.util.concurrent.CompletableFuture.runAsync(() -> fetchModrinthPopular(client, this));
    }

    /**
     * Builds one entry per hit, with the slug as id and project_id as projectId, falling back to
     * the slug. slug and title are read without checks, so a hit lacking either throws and the
     * caller's catch drops the whole batch. downloadUrl is always empty, so installs resolve it
     * through the version API.
     */
    private static List<WishModBrowserPage.ModEntry> parseModrinthHits(JsonArray hits) {
        List<WishModBrowserPage.ModEntry> mods = new ArrayList<>();
        if (hits == null) return mods;
        for (JsonElement el : hits) {
            JsonObject hit = el.getAsJsonObject();
            String slug = hit.get("slug").getAsString();
            String projectId = hit.has("project_id") ? hit.get("project_id").getAsString() : slug;
            String title = hit.get("title").getAsString();
            String author = hit.has("author") ? hit.get("author").getAsString() : "Modrinth";
            String desc = hit.has("description") ? hit.get("description").getAsString() : "";
            String iconUrl = (hit.has("icon_url") && !hit.get("icon_url").isJsonNull()) ? hit.get("icon_url").getAsString() : "";
            String bannerUrl = "";
            // A non-null featured_gallery is read as a string. Otherwise the first gallery element
            // is used, either directly when it is a primitive or through its "url" field.
            if (hit.has("featured_gallery") && !hit.get("featured_gallery").isJsonNull()) {
                bannerUrl = hit.get("featured_gallery").getAsString();
            } else if (hit.has("gallery") && hit.get("gallery").isJsonArray()) {
                JsonArray gallery = hit.getAsJsonArray("gallery");
                if (gallery.size() > 0) {
                    JsonElement first = gallery.get(0);
                    if (first.isJsonPrimitive()) {
                        bannerUrl = first.getAsString();
                    } else if (first.isJsonObject() && first.getAsJsonObject().has("url")) {
                        bannerUrl = first.getAsJsonObject().get("url").getAsString();
                    }
                }
            }
            long downloads = (hit.has("downloads") && !hit.get("downloads").isJsonNull()) ? hit.get("downloads").getAsLong() : 0;

            String cat = "utility";
            if (hit.has("categories") && hit.get("categories").isJsonArray()) {
                // Searches the array's JSON text, and the first rule that hits wins. For example,
                // ["fabric","optimization","gui"] gives "performance", and ["fabric","gui"] gives
                // "hud".
                String catsStr = hit.get("categories").toString().toLowerCase();
                if (catsStr.contains("optimization")) cat = "performance";
                else if (catsStr.contains("hud") || catsStr.contains("gui")) cat = "hud";
                else if (catsStr.contains("decoration") || catsStr.contains("cursed") || catsStr.contains("equipment")) cat = "graphics";
            }

            WishModBrowserPage.ModEntry entry = new WishModBrowserPage.ModEntry(slug, title, author, desc, cat, "", iconUrl, downloads);
            entry.projectId = projectId;
            entry.bannerUrl = bannerUrl != null ? bannerUrl : "";
            mods.add(entry);
        }
        return mods;
    }

    /**
     * Requests the hundred most-downloaded Fabric mods for the current game version, five-second
     * timeouts, and stores them as the shared cache. With a live page and client it also posts the
     * merge and a rebuild. On any failure it returns silently and the cache stays as it was.
     */
    private static void fetchModrinthPopular(class_310 client, WishModBrowserPage page) {
        try {
            String gameVer = getMinecraftVersion();
            // Each inner array is one facet group, and the groups must all match, so results are
            // mods that list the current game version and the fabric category.
            String mainUrl = MODRINTH_API + "search?facets=" +
                    URLEncoder.encode("[[\"project_type:mod\"],[\"versions:" + gameVer + "\"],[\"categories:fabric\"]]", "UTF-8") +
                    "&index=downloads&limit=100&offset=0";

            HttpURLConnection con = (HttpURLConnection) new URI(mainUrl).toURL().openConnection();
            con.setRequestProperty("User-Agent", "Wish-Client/0.1 mods");
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);

            if (con.getResponseCode() == 200) {
                try (Reader reader = new InputStreamReader(con.getInputStream())) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    JsonArray hits = json.getAsJsonArray("hits");
                    // A reply without "hits" leaves the cache null, so a later page or refresh
                    // tries the request again.
                    if (hits == null) return;

                    List<WishModBrowserPage.ModEntry> mods = parseModrinthHits(hits);
                    WishModBrowserPage.STATIC_MODRINTH_CACHE = mods;

                    if (client != null && page != null && !page.disposed) {
                        client.execute(() -> {
                            if (page.disposed) return;
                            mergeUniqueMods(page.allMods, mods);
                            page.checkInstalledStatus();
                            page.filterAndDisplay();
                        });
                    }
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Fetches one page of search results. The limit is clamped to 1..100 and the offset to at
     * least 0, so limit 250 with offset -5 becomes limit=100&offset=0. With a non-blank query the
     * results are ranked by relevance, otherwise by downloads. The callback receives an empty list
     * on any failure, but only when both client and callback are non-null.
     */
    public static void fetchModrinthPageAsync(class_310 client, String category, String query, int offset, int limit, java.util.function.Consumer<List<WishModBrowserPage.ModEntry>> callback) {
        java.util.concurrent.CompletableFuture.runAsync(() -> {
            List<WishModBrowserPage.ModEntry> mods = new ArrayList<>();
            try {
                String gameVer = getMinecraftVersion();
                StringBuilder facet = new StringBuilder("[[\"project_type:mod\"],[\"versions:").append(gameVer).append("\"],[\"categories:fabric\"]");
                // Only three categories add a server-side facet; "hud", "all" and any other value
                // fall through and search every Fabric mod.
                if ("performance".equalsIgnoreCase(category)) {
                    facet.append(",[\"categories:optimization\"]");
                } else if ("graphics".equalsIgnoreCase(category)) {
                    // The two values share one inner array, so a project in either decoration or
                    // equipment matches.
                    facet.append(",[\"categories:decoration\",\"categories:equipment\"]");
                } else if ("utility".equalsIgnoreCase(category)) {
                    facet.append(",[\"categories:utility\"]");
                }
                facet.append("]");

                String encodedFacet = URLEncoder.encode(facet.toString(), "UTF-8");
                StringBuilder urlBuilder = new StringBuilder(MODRINTH_API + "search?facets=")
                        .append(encodedFacet)
                        .append("&limit=").append(Math.max(1, Math.min(100, limit)))
                        .append("&offset=").append(Math.max(0, offset));

                if (query != null && !query.trim().isEmpty()) {
                    urlBuilder.append("&query=").append(URLEncoder.encode(query.trim(), "UTF-8"))
                            .append("&index=relevance");
                } else {
                    urlBuilder.append("&index=downloads");
                }

                HttpURLConnection con = (HttpURLConnection) new URI(urlBuilder.toString()).toURL().openConnection();
                con.setRequestProperty("User-Agent", "Wish-Client/0.1 mods");
                con.setConnectTimeout(6000);
                con.setReadTimeout(6000);

                if (con.getResponseCode() == 200) {
                    try (Reader reader = new InputStreamReader(con.getInputStream())) {
                        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                        mods = parseModrinthHits(json.getAsJsonArray("hits"));
                    }
                }
            } catch (Throwable ignored) {}

            final List<WishModBrowserPage.ModEntry> res = mods;
            if (client != null && callback != null) {
                client.execute(() -> callback.accept(res));
            }
        });
    }

    /**
     * The list is cleared first, so calling this again never duplicates the built-in entries.
     */
    private void initDefaultMods() {
        allMods.clear();
        populateDefaultMods(allMods);
    }

    /**
     * Adds ten fixed entries with direct CDN jar URLs and empty icons. Callers add them first, so
     * in every merge their download URL, text and category win over later entries with the same
     * id. The ids also drive jar-name matching; "ferrite-core", for example, only matches names
     * containing that hyphenated text.
     */
    private static void populateDefaultMods(List<WishModBrowserPage.ModEntry> list) {
        list.add(new WishModBrowserPage.ModEntry("sodium", "Sodium",
                "CaffeineMC",
                "Rewolucyjny silnik renderujący dający potężny skok FPS i płynności w grze.",
                "performance",
                MODRINTH_CDN + "AANobbMI/versions/Mc9r98qB/sodium-fabric-0.6.13%2Bmc1.21.1.jar",
                ""));

        list.add(new WishModBrowserPage.ModEntry("iris", "Iris Shaders", "Iris Team",
                "Wsparcie dla shaderów z pełną kompatybilnością z Sodium i zero spadków klatek.",
                "graphics",
                MODRINTH_CDN + "YL57xq9U/versions/8U6y9bZp/iris-fabric-1.8.1%2B1.21.1.jar", ""));

        list.add(new WishModBrowserPage.ModEntry("appleskin", "AppleSkin", "orchardkeeper",
                "Przydatne wskaźniki nasycenia jedzenia, wyczerpania i zdrowia w pasku HUD.",
                "hud",
                MODRINTH_CDN + "EsAfCjCV/versions/4i7zD9Xy/appleskin-fabric-mc1.21-3.0.4.jar", ""));

        list.add(new WishModBrowserPage.ModEntry("lithium", "Lithium", "CaffeineMC",
                "Ogólna optymalizacja fizyki, AI mobów i chunków po stronie klienta i serwera.",
                "performance",
                MODRINTH_CDN + "gvQqBUqZ/versions/6kZc9p0A/lithium-fabric-0.14.7%2Bmc1.21.1.jar", ""));

        list.add(new WishModBrowserPage.ModEntry("ferrite-core", "FerriteCore", "ironleaf7",
                "Drastyczne zmniejszenie zużycia pamięci RAM przez Minecrafta.",
                "performance",
                MODRINTH_CDN + "uXXizFIs/versions/x2X8jY1D/ferritecore-7.0.0-fabric.jar", ""));

        list.add(new WishModBrowserPage.ModEntry("entityculling", "Entity Culling", "cullmaker",
                "Pomija renderowanie mobów i bloków-obiektów zasłoniętych przez ściany.",
                "performance",
                MODRINTH_CDN + "NNAgCjsB/versions/2vD8b9Xp/entityculling-fabric-1.7.1-mc1.21.1.jar", ""));

        list.add(new WishModBrowserPage.ModEntry("modmenu", "Mod Menu", "TerraformersMC",
                "Elegancka lista i konfiguracja zainstalowanych modów Fabric.", "utility",
                MODRINTH_CDN + "mOgUt4GM/versions/t7V3lK3O/modmenu-11.0.3.jar", ""));

        list.add(new WishModBrowserPage.ModEntry("cloth-config", "Cloth Config v15", "configsmith",
                "Wymagane API ekranów konfiguracji dla modów Fabric.", "utility",
                MODRINTH_CDN + "9s6osm5g/versions/y0Q6bO5U/cloth-config-15.0.140-fabric.jar", ""));

        list.add(new WishModBrowserPage.ModEntry("immediatelyfast", "ImmediatelyFast", "swiftpainter",
                "Optymalizacja renderowania natychmiastowego UI, HUD, czatu i czcionek.", "performance",
                MODRINTH_CDN + "5ZwdcRci/versions/x8Z5bB4F/ImmediatelyFast-Fabric-1.3.3%2B1.21.1.jar", ""));

        list.add(new WishModBrowserPage.ModEntry("krypton", "Krypton", "netwright",
                "Optymalizacja stosu sieciowego Minecrafta, obniżająca ping i opóźnienia pakietów.", "performance",
                MODRINTH_CDN + "fQEb0iXm/versions/o6X4gY2H/krypton-0.2.8.jar", ""));
    }

    /**
     * Recomputes every flag from jar names alone: contains the id and ends in ".jar". It ignores
     * the registry that markInstalledMods reads. installMod saves files as id.jar, so its installs
     * survive this check. A missing or unreadable directory returns early and leaves the flags
     * untouched.
     */
    private void checkInstalledStatus() {
        if (!modsDir.exists()) return;
        File[] files = modsDir.listFiles();
        if (files == null) return;

        for (WishModBrowserPage.ModEntry entry : allMods) {
            entry.isInstalled = false;
            for (File f : files) {
                String fn = f.getName().toLowerCase();
                if (fn.contains(entry.id.toLowerCase()) && fn.endsWith(".jar")) {
                    entry.isInstalled = true;
                    break;
                }
            }
        }
    }

    private void setupHandlers() {
        if (backBtn != null) {
            backBtn.setInteractive(true);
            backBtn.setAction(this::closeScreen);
            // Also closes on an unhandled left-button press; events already marked handled are
            // skipped.
            backBtn.observePointerPressed().subscribe(event -> {
                if (event.isHandled()) return;
                if (event.isLeftButton() && event.isPress()) {
                    closeScreen();
                }
            });
        }

        if (openModsFolderBtn != null) {
            openModsFolderBtn.setAction(() -> {
                try {
                    // class_156.method_668().method_672 is tried first. If it throws, the mods
                    // directory is opened through java.awt.Desktop, and a failure there is ignored
                    // too.
                    class_156.method_668().method_672(modsDir);
                } catch (Throwable ignored) {
                    try {
                        java.awt.Desktop.getDesktop().open(modsDir);
                    } catch (Throwable ignored2) {}
                }
            });
        }

        if (searchBtn != null) {
            searchBtn.setAction(this::onSearch);
        }

        bindTab(tabAll, "all");
        bindTab(tabInstalled, "installed");
        bindTab(tabPerformance, "performance");
        bindTab(tabHud, "hud");
        // The cosmetics tab filters on the "graphics" category, the value parseModrinthHits and
        // the defaults use.
        bindTab(tabCosmetics, "graphics");
        bindTab(tabUtility, "utility");

        if (detailActionBtn != null) {
            detailActionBtn.setAction(() -> {
                // Installs whatever the detail pane currently shows, which can be an entry the
                // current filter hides.
                if (selectedMod != null) {
                    installMod(selectedMod);
                }
            });
        }
    }

    /**
     * Each action closes over its own tabName, so one handler serves all six tabs.
     */
    private void bindTab(Button tabBtn, String tabName) {
        if (tabBtn == null) return;
        tabBtn.setAction(() -> {
            this.currentCategory = tabName;
            updateTabStyles();
            filterAndDisplay();
        });
    }

    private void updateTabStyles() {
        setTabActive(tabAll, "all".equals(currentCategory));
        setTabActive(tabInstalled, "installed".equals(currentCategory));
        setTabActive(tabPerformance, "performance".equals(currentCategory));
        setTabActive(tabHud, "hud".equals(currentCategory));
        setTabActive(tabCosmetics, "graphics".equals(currentCategory));
        setTabActive(tabUtility, "utility".equals(currentCategory));
    }

    /**
     * Only toggles the "active" style name on the tab; the template's styles decide how that
     * looks.
     */
    private void setTabActive(Button tab, boolean active) {
        if (tab == null) return;
        ObservableNameSet matcher = tab.getStyleSet();
        if (active) {
            matcher.addName("active");
        } else {
            matcher.removeName("active");
        }
    }

    /**
     * Returns without calling the callback when the query is blank. Otherwise it asks for up to 24
     * relevance-ranked Fabric mods for the current game version, and calls back only on status 200
     * with a "hits" array. Errors are swallowed, so on failure the callback is never called.
     */
    public static void searchModrinthAsync(class_310 client, String query, java.util.function.Consumer<List<WishModBrowserPage.ModEntry>> callback) {
        if (query == null || query.trim().isEmpty()) return;
        String queryTrimmed = query.trim();
        java.util.concurrent.CompletableFuture.runAsync(() -> {
            try {
                String gameVer = getMinecraftVersion();
                String searchUrl = MODRINTH_API + "search?query=" +
                        URLEncoder.encode(queryTrimmed, "UTF-8") +
                        "&facets=" +
                        URLEncoder.encode("[[\"project_type:mod\"],[\"versions:" + gameVer + "\"],[\"categories:fabric\"]]", "UTF-8") +
                        "&index=relevance&limit=24";

                HttpURLConnection con = (HttpURLConnection) new URI(searchUrl).toURL().openConnection();
                con.setRequestProperty("User-Agent", "Wish-Client/0.1 mods");
                con.setConnectTimeout(5000);
                con.setReadTimeout(5000);

                if (con.getResponseCode() == 200) {
                    try (Reader reader = new InputStreamReader(con.getInputStream())) {
                        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                        JsonArray hits = json.getAsJsonArray("hits");
                        if (hits != null) {
                            List<WishModBrowserPage.ModEntry> results = parseModrinthHits(hits);
                            if (client != null && callback != null) {
                                client.execute(() -> callback.accept(results));
                            }
                        }
                    }
                }
            } catch (Throwable ignored) {}
        });
    }

    /**
     * A blank query only re-runs the local filter. Otherwise up to ten Fabric mods are fetched
     * without a game-version facet, and entries with unseen ids are appended to allMods. The grid
     * is rebuilt only when that reply arrives, and it shows the new entries only if they pass the
     * current category and search text.
     */
    private void onSearch() {
        String query = "";
        try {
            if (searchInput != null) query = searchInput.describe();
        } catch (Throwable ignored) {}
        if (query == null) query = "";
        query = query.trim().toLowerCase();
        if (query.isEmpty()) {
            filterAndDisplay();
            return;
        }

        final String finalQuery = query;
        java.util.concurrent.CompletableFuture.runAsync(() -> {
            try {
                String searchUrl = MODRINTH_API + "search?query=" +
                        java.net.URLEncoder.encode(finalQuery, "UTF-8") +
                        "&facets=%5B%5B%22project_type:mod%22%5D,%5B%22categories:fabric%22%5D%5D&limit=10";
                java.net.HttpURLConnection con = (java.net.HttpURLConnection) new java.net.URI(searchUrl).toURL().openConnection();
                con.setRequestProperty("User-Agent", "WishClient/1.0");
                con.setConnectTimeout(4000);
                con.setReadTimeout(4000);
                if (con.getResponseCode() == 200) {
                    try (java.io.Reader reader = new java.io.InputStreamReader(con.getInputStream())) {
                        com.google.gson.JsonObject json = com.google.gson.JsonParser.parseReader(reader).getAsJsonObject();
                        com.google.gson.JsonArray hits = json.getAsJsonArray("hits");
                        if (hits != null) {
                            java.util.List<WishModBrowserPage.ModEntry> results = new ArrayList<>();
                            for (com.google.gson.JsonElement el : hits) {
                                com.google.gson.JsonObject hit = el.getAsJsonObject();
                                String slug = hit.get("slug").getAsString();
                                String title = hit.get("title").getAsString();
                                String author = hit.get("author").getAsString();
                                String desc = hit.get("description").getAsString();
                                String iconUrl = (hit.has("icon_url") && !hit.get("icon_url").isJsonNull()) ? hit.get("icon_url").getAsString() : "";
                                // Entries added here always get category "utility", projectId
                                // equal to the slug and no download count, unlike
                                // parseModrinthHits.
                                results.add(new WishModBrowserPage.ModEntry(slug, title, author, desc, "utility", "", iconUrl));
                            }
                            if (client != null) {
                                client.execute(() -> {
                                    for (WishModBrowserPage.ModEntry res : results) {
                                        boolean exists = false;
                                        for (WishModBrowserPage.ModEntry existing : allMods) {
                                            if (existing.id.equalsIgnoreCase(res.id)) {
                                                exists = true;
                                                break;
                                            }
                                        }
                                        if (!exists) allMods.add(res);
                                    }
                                    checkInstalledStatus();
                                    filterAndDisplay();
                                });
                            }
                        }
                    }
                }
            } catch (Throwable t) {}
        });
    }

    /**
     * Rebuilds the grid from scratch. An entry is kept when it matches the category tab and, for a
     * non-empty query, its id, name or description contains the query; for example, "lith" keeps
     * "lithium". Cards follow allMods order. If nothing was selected, the first shown entry is
     * selected. Otherwise the current selection is refreshed, even if it is hidden now.
     */
    public void filterAndDisplay() {
        if (modsGrid == null) return;
        modsGrid.clearChildren();
        displayedMods.clear();

        // The filter reads the input through IconSetter.getText, while onSearch reads it through
        // describe().
        String query = searchInput != null ? IconSetter.getText(searchInput).trim().toLowerCase() : "";

        for (WishModBrowserPage.ModEntry entry : allMods) {
            boolean matchesCategory = false;
            if ("installed".equals(currentCategory)) {
                matchesCategory = entry.isInstalled;
            } else if ("all".equals(currentCategory)) {
                matchesCategory = true;
            } else {
                matchesCategory = currentCategory.equalsIgnoreCase(entry.category);
            }

            if (!matchesCategory) continue;

            if (!query.isEmpty() && !(entry.id.toLowerCase().contains(query)
                    || (entry.name != null && entry.name.toLowerCase().contains(query))
                    || (entry.description != null && entry.description.toLowerCase().contains(query)))) continue;

            displayedMods.add(entry);
        }

        for (WishModBrowserPage.ModEntry mod : displayedMods) {
            Box card = createModCard(mod);
            modsGrid.addChild(card);
        }

        // Select initial if none or refresh
        if (selectedMod == null && !displayedMods.isEmpty()) {
            selectMod(displayedMods.get(0));
        } else if (selectedMod != null) {
            selectMod(selectedMod);
        }
    }

    private Box createModCard(WishModBrowserPage.ModEntry mod) {
        PressableWidget card = new PressableWidget("ModCard");
        ObservableNameSet styleMatcher = card.getStyleSet();
        styleMatcher.addName("mb-mod-card");
        // Compared by reference, so only the exact selected instance is highlighted.
        if (selectedMod == mod) {
            styleMatcher.addName("selected");
        }

        // 1. Banner box
        Box banner = new Box("CardBanner");
        banner.getStyleSet().addName("mb-card-banner");

        Box iconBox = new Box("IconBox");
        iconBox.getStyleSet().addName("mb-mod-icon-box");

        // Cards without an icon URL fall back to a bundled resource image.
        String activeIconUrl = (mod.iconUrl != null && !mod.iconUrl.isEmpty()) ? mod.iconUrl : "resource:/assets/wish/textures/gui/icon/homepageicons/modmenu.svg";
        net.selvotro.feather.ImageElement iconImg = new net.selvotro.feather.ImageElement(activeIconUrl);
        iconImg.getStyleSet().addName("mb-mod-icon");
        iconBox.addChild(iconImg);
        banner.addChild(iconBox);

        // Show installed badge or Install button
        if (mod.isInstalled) {
            Box installedBadge = new Box("InstalledBadge");
            installedBadge.getStyleSet().addName("mb-installed-badge");
            TextElement txt = new TextElement(TextSequence.of("✓ Installed"));
            txt.getStyleSet().addName("mb-installed-text");
            installedBadge.addChild(txt);
            banner.addChild(installedBadge);
        } else {
            Button installBtn = new Button(TextSequence.of("+ Install"));
            installBtn.getStyleSet().addName("mb-install-btn");
            installBtn.setAction(() -> installMod(mod));
            banner.addChild(installBtn);
        }

        card.addChild(banner);

        // 2. Card Info box
        Box info = new Box("CardInfo");
        info.getStyleSet().addName("mb-card-info");

        Box headerRow = new Box("HeaderRow");
        headerRow.getStyleSet().addName("mb-card-header-row");

        Box textCol = new Box("TitleRow");
        textCol.getStyleSet().addName("mb-card-title-row");

        TextElement displayTitle = new TextElement(TextSequence.of(mod.name));
        displayTitle.getStyleSet().addName("mb-mod-name");
        textCol.addChild(displayTitle);

        TextElement authorTxt = new TextElement(TextSequence.of("by " + mod.author));
        authorTxt.getStyleSet().addName("mb-mod-author");
        textCol.addChild(authorTxt);
        headerRow.addChild(textCol);
        info.addChild(headerRow);

        String descTrunc = mod.description != null ? mod.description : "";
        // Descriptions longer than 95 characters are cut to 92 plus "...", so a 120-character
        // description shows exactly 95.
        if (descTrunc.length() > 95) descTrunc = descTrunc.substring(0, 92) + "...";
        TextElement descTxt = new TextElement(TextSequence.of(descTrunc));
        descTxt.getStyleSet().addName("mb-mod-desc");
        info.addChild(descTxt);

        // 3. Category footer
        Box footerRow = new Box("FooterRow");
        footerRow.getStyleSet().addName("mb-card-footer-row");

        TextElement tag = new TextElement(TextSequence.of(mod.category != null ? mod.category : "fabric"));
        tag.getStyleSet().addName("mb-tag-pill");
        footerRow.addChild(tag);

        info.addChild(footerRow);

        card.addChild(info);

        // Clicking a card only updates the detail pane; the "selected" style moves only on the
        // next grid rebuild.
        card.setAction(() -> selectMod(mod));

        return card;
    }

    /**
     * Copies the entry's name, author and description into the optional detail nodes. The action
     * button is hidden for installed entries, so it appears only for mods that can still be
     * installed.
     */
    private void selectMod(WishModBrowserPage.ModEntry mod) {
        this.selectedMod = mod;

        if (detailTitle != null) detailTitle.setContent(TextSequence.of(mod.name));
        if (detailAuthor != null) detailAuthor.setContent(TextSequence.of("Autor: " + mod.author));
        if (detailDesc != null) detailDesc.setContent(TextSequence.of(mod.description));

        if (detailActionBtn != null) {
            detailActionBtn.setText(TextSequence.of(mod.isInstalled ? "Zainstalowano (Włączony)" : "+ Pobierz i Aktywuj"));
            detailActionBtn.setShown(!mod.isInstalled);
        }
    }

    /**
     * Skips entries already installed or already downloading. It uses the entry's own downloadUrl
     * when set, as for the defaults. Otherwise it queries Fabric versions by id for the current
     * game version only, with no fallback query. The file is always saved as id.jar and no
     * registry entry is written. installingIds is cleared in finally on every path.
     */
    private void installMod(WishModBrowserPage.ModEntry mod) {
        if (mod.isInstalled || !installingIds.add(mod.id)) return;
        System.out.println("[WishModBrowser] Installing mod: " + mod.name + " (" + mod.downloadUrl + ")");
        java.util.concurrent.CompletableFuture.runAsync(() -> {
            try {
                String finalUrl = mod.downloadUrl;
                if (finalUrl == null || finalUrl.isEmpty()) {
                    // Try to resolve it on the fly if it's not specified directly
                    String apiUrl = MODRINTH_API + "project/" + mod.id + "/version?loaders=%5B%22fabric%22%5D&game_versions=%5B%22" + URLEncoder.encode(getMinecraftVersion(), "UTF-8") + "%22%5D";
                    HttpURLConnection con = (HttpURLConnection) new URI(apiUrl).toURL().openConnection();
                    con.setRequestProperty("User-Agent", "WishClient/1.0");
                    if (con.getResponseCode() == 200) {
                        try (Reader reader = new InputStreamReader(con.getInputStream())) {
                            JsonArray arr = JsonParser.parseReader(reader).getAsJsonArray();
                            if (arr != null && arr.size() > 0) {
                                JsonArray files = arr.get(0).getAsJsonObject().getAsJsonArray("files");
                                if (files != null && files.size() > 0) {
                                    finalUrl = files.get(0).getAsJsonObject().get("url").getAsString();
                                }
                            }
                        }
                    }
                }

                if (finalUrl == null || finalUrl.isEmpty()) {
                    System.err.println("[WishModBrowser] Could not resolve download URL for " + mod.name);
                    return;
                }

                // Download jar file directly into mods dir!
                File targetFile = resolveInModsDir(modsDir, mod.id + ".jar");
                if (targetFile == null) {
                    System.err.println("[WishModBrowser] Invalid target file name for " + mod.name);
                    return;
                }
                HttpURLConnection con = (HttpURLConnection) new URI(finalUrl).toURL().openConnection();
                con.setRequestProperty("User-Agent", "WishClient/1.0");
                try (InputStream in = con.getInputStream()) {
                    Files.copy(in, targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }

                System.out.println("[WishModBrowser] Downloaded " + mod.name + " to " + targetFile.getAbsolutePath());

                // Dynamically insert into Fabric ClassPath!
                try {
                    net.fabricmc.loader.impl.launch.FabricLauncherBase.getLauncher().addToClassPath(targetFile.toPath(), new String[0]);
                    System.out.println("[WishModBrowser] Successfully injected " + mod.name + " into Fabric runtime classpath!");
                } catch (Throwable t) {
                    System.err.println("[WishModBrowser] Dynamic classpath inject error: " + t);
                }

                // Update UI thread
                mod.isInstalled = true;
                if (client != null) {
                    client.execute(() -> {
                        filterAndDisplay();
                        selectMod(mod);
                    });
                }
            } catch (Throwable t) {
                System.err.println("[WishModBrowser] Error downloading mod " + mod.name + ": " + t);
                t.printStackTrace();
            } finally {
                installingIds.remove(mod.id);
            }
        });
    }

    /**
     * The screen change is posted through client.execute. It shows parentScreen through
     * client.method_1507 when one was given; otherwise it goes to the title screen through
     * WishNavigation.
     */
    private void closeScreen() {
        if (client != null) {
            client.execute(() -> {
                if (parentScreen != null) {
                    client.method_1507(parentScreen);
                } else {
                    WishNavigation.openTitleScreen(client);
                }
            });
        }
    }
}
