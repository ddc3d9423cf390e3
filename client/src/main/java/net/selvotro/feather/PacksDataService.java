/*
 * Connects the Modrinth API to the local resource-pack and shader folders. It maps installed file
 * hashes to project and version ids, builds sorted filter catalogs and runs searches. It also
 * loads project details, finds outdated packs and installs versions. Installs pass through
 * runInstallTask, which allows one task per version id in progressByVersion and publishes fraction
 * snapshots through progressSubject. doInstall queues the download on FlowDataTasks, checks its
 * SHA-1, records the hash in hashToVersion, then rescans the folder. Most API failures turn into
 * empty results, so one failed call doesn't fail a combined lookup.
 */
package net.selvotro.feather;

import static java.util.concurrent.CompletableFuture.allOf;
import static java.util.concurrent.CompletableFuture.completedFuture;

import com.google.gson.JsonObject;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.selvotro.feather.ModrinthModels.Category;
import net.selvotro.feather.ModrinthModels.Filters;
import net.selvotro.feather.ModrinthModels.GameVersion;
import net.selvotro.feather.ModrinthModels.Loader;
import net.selvotro.feather.ModrinthModels.OutdatedPack;
import net.selvotro.feather.ModrinthModels.Project;
import net.selvotro.feather.ModrinthModels.ProjectDetails;
import net.selvotro.feather.ModrinthModels.SearchResult;
import net.selvotro.feather.ModrinthModels.SearchSort;
import net.selvotro.feather.ModrinthModels.TeamMember;
import net.selvotro.feather.ModrinthModels.VersionFile;
import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

@Singleton
@ProfileClass
public class PacksDataService {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("PacksDataService");
    /**
     * Sort rank for performance-impact categories: potato, low, medium, high, screenshot. Names
     * not in the map get 10000 and sort last.
     */
    private static final Map<String, Integer> PRIORITY_WEIGHTS;
    /**
     * Connect and read timeout in milliseconds (30 seconds).
     */
    private static final int DEFAULT_TIMEOUT = 30_000;

    static {
        Map<String, Integer> weights = new HashMap<>();
        weights.put("potato", 1);
        weights.put("low", 10);
        weights.put("medium", 20);
        weights.put("high", 30);
        weights.put("screenshot", 40);
        PRIORITY_WEIGHTS = Collections.unmodifiableMap(weights);
    }

    private final ModrinthApi api;
    private final ResourcePackManager packs;
    private final FlowDataTasks tasks;

    /**
     * Maps version id to download fraction from 0 to 1. A key's presence also marks that version's
     * install as in progress.
     */
    private final Map<String, Float> progressByVersion = new ConcurrentHashMap<>();
    /**
     * Maps lower-case SHA-1 to the version id of files this service installed.
     * watchInstalledVersionIds lets these entries override the API's answer for the same hash.
     */
    private final Map<String, String> hashToVersion = new ConcurrentHashMap<>();
    /**
     * New subscribers get the latest snapshot at once, starting from an empty map.
     */
    private final BehaviorSubject<Map<String, Float>> progressSubject =
        BehaviorSubject.createDefault(Collections.emptyMap());

    @Inject
    PacksDataService(ModrinthApi api, ResourcePackManager packs, FlowDataTasks tasks) {
        this.api = api;
        this.packs = packs;
        this.tasks = tasks;
    }


    /**
     * Every subscription starts a folder scan so the hash list gets refreshed. The scan's future
     * is not waited on.
     */
    public Observable<List<String>> watchFileHashes(ModrinthModels.ProjectType type) {
        boolean shaders = type == ModrinthModels.ProjectType.SHADER;
        return this.packs.observeHashes(shaders)
            .doOnSubscribe(d -> scanFolder(type));
    }

    public Observable<Set<String>> watchInstalledIds(ModrinthModels.ProjectType type) {
        // switchMapSingle drops the pending lookup when a newer hash list arrives. A failed lookup
        // yields an empty set instead of ending the stream.
        return this.packs.observeHashes(type == ModrinthModels.ProjectType.SHADER)
            .switchMapSingle(hashes ->
                Single.fromCompletionStage(this.api.getVersionsByHash(hashes))
                    .onErrorReturnItem(Collections.emptyMap())
                    .map(byHash -> {
                        // Several files of the same project collapse to one id, kept in first-seen
                        // order.
                        Set<String> ids = new LinkedHashSet<>();
                        for (ModrinthModels.Version version : byHash.values()) {
                            ids.add(version.getProjectId());
                        }
                        return Collections.unmodifiableSet(ids);
                    }));
    }

    public Observable<Map<String, String>> watchInstalledVersionIds(ModrinthModels.ProjectType type) {
        return this.packs.observeHashes(type == ModrinthModels.ProjectType.SHADER)
            .switchMapSingle(hashes ->
                Single.fromCompletionStage(this.api.getVersionsByHash(hashes))
                    .onErrorReturnItem(Collections.emptyMap())
                    .map(byHash -> {
                        Map<String, String> ids = new HashMap<>();
                        for (Map.Entry<String, ModrinthModels.Version> entry : byHash.entrySet()) {
                            ids.put(entry.getKey(), entry.getValue().getId());
                        }
                        // A locally recorded install wins over the API's version for the same
                        // hash.
                        for (String hash : hashes) {
                            String installedHere = this.hashToVersion.get(hash);
                            if (installedHere != null) {
                                ids.put(hash, installedHere);
                            }
                        }
                        return Collections.unmodifiableMap(ids);
                    }));
    }

    /**
     * True when the version's primary SHA-1 is among the installed hashes and no exact version is
     * known for it, or the known one matches. Example: hash h installed, installedVersions {h:
     * "v2"}, checking version "v1" gives false.
     */
    public static boolean isVersionInstalled(ModrinthModels.Version version, List<String> installedHashes,
                                             Map<String, String> installedVersions) {
        String hash = version.getPrimarySha1();
        if (hash == null || !installedHashes.contains(hash)) {
            return false;
        }
        String exact = installedVersions.get(hash);
        return exact == null || exact.equals(version.getId());
    }

    /**
     * Failures are logged here, but the returned future still fails with them, so a caller
     * chaining on the scan fails too.
     */
    private CompletableFuture<Map<String, Path>> scanFolder(ModrinthModels.ProjectType type) {
        return this.packs.findPacks(type == ModrinthModels.ProjectType.SHADER)
            .whenComplete((files, failure) -> {
                if (failure != null) {
                    logger.error("Couldn't scan the {} folder", type.getWire(), failure);
                }
            });
    }


    public CompletableFuture<Filters> loadCatalog(ModrinthModels.ProjectType type) {
        CompletableFuture<List<Category>> categories = this.api.getCategories();
        CompletableFuture<List<GameVersion>> versions = this.api.getGameVersions();
        // Loaders are fetched only for shaders; other types get an already completed empty list.
        CompletableFuture<List<Loader>> loaders = type == ModrinthModels.ProjectType.SHADER
            ? this.api.getLoaders()
            : completedFuture(Collections.emptyList());
        // The joins inside thenApply don't block because allOf has finished. Here no fallback is
        // set, so any one failed request fails the whole catalog.
        return allOf(categories, versions, loaders)
            .thenApply(ignored -> buildCatalog(type, categories.join(), versions.join(), loaders.join()));
    }

    static Filters buildCatalog(ModrinthModels.ProjectType type, List<Category> all,
                                          List<GameVersion> versions, List<Loader> loaders) {
        List<Category> categories = new ArrayList<>();
        List<Category> features = new ArrayList<>();
        List<Category> resolutions = new ArrayList<>();
        List<Category> performance = new ArrayList<>();
        Map<String, String> icons = new HashMap<>();

        // Categories are filtered by the type's wire name, so other project types are dropped.
        for (Category category : all) {
            if (!category.getProjectType().equals(type.getWire())) {
                continue;
            }
            switch (category.getHeader()) {
                case "features":
                    features.add(category);
                    break;
                case "resolutions":
                    resolutions.add(category);
                    break;
                case "performance impact":
                    performance.add(category);
                    break;
                default:
                    categories.add(category);
                    break;
            }
            // Icons are keyed by category name; a later category with the same name overwrites the
            // earlier icon.
            icons.put(category.getName(), category.getIcon());
        }

        Comparator<Category> byName = Comparator.comparing(Category::getName);
        categories.sort(byName);
        features.sort(byName);
        // Sorted by the digits in the name, so "8x" comes before "16x", unlike string order.
        resolutions.sort(Comparator.comparingLong(c -> extractNumber(c.getName())));
        performance.sort(Comparator.comparingInt(
            c -> PRIORITY_WEIGHTS.getOrDefault(c.getName(), 10_000)));

        List<GameVersion> releases = new ArrayList<>();
        for (GameVersion version : versions) {
            if ("release".equals(version.getVersionType())) {
                releases.add(version);
            }
        }
        // compareVersions sorts newest first.
        releases.sort((a, b) -> compareVersions(a.getVersion(), b.getVersion()));

        // The third slot holds performance categories for shaders and resolutions for every other
        // type.
        return new Filters(
            Collections.unmodifiableList(categories),
            Collections.unmodifiableList(features),
            Collections.unmodifiableList(type == ModrinthModels.ProjectType.SHADER ? performance : resolutions),
            Collections.unmodifiableList(releases),
            loaders,
            Collections.unmodifiableMap(icons));
    }

    /**
     * Removes every non-digit and parses what is left: "512x" gives 512, and a name with no digits
     * gives 0.
     */
    private static long extractNumber(String name) {
        String digits = name.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /**
     * Sorts newer first: returns -1 when a is newer. "1.19" vs "1.20" returns 1. "1.20.1" vs
     * "1.20" ties on shared parts, then the longer wins via Integer.compare(2, 3) = -1.
     */
    static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.min(left.length, right.length); i++) {
            int l = parseVersionPart(left[i]);
            int r = parseVersionPart(right[i]);
            if (l != r) {
                return l > r ? -1 : 1;
            }
        }
        return Integer.compare(right.length, left.length);
    }

    /**
     * Non-numeric parts such as "1-pre" count as 0.
     */
    private static int parseVersionPart(String part) {
        try {
            return Integer.parseInt(part);
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }


    public CompletableFuture<SearchResult> searchProjects(String query, ModrinthModels.ProjectType type,
                                                          List<String> categories,
                                                          List<String> loaders,
                                                          @Nullable String gameVersion,
                                                          boolean openSource,
                                                          SearchSort sort, int offset) {
        return this.api.search(query, type, categories, loaders, gameVersion, openSource, sort, offset);
    }

    public CompletableFuture<ProjectDetails> fetchProjectDetails(Project project) {
        // Each request has its own fallback (empty JSON or empty list), so details are still built
        // when one part fails.
        CompletableFuture<JsonObject> body = this.api.getProject(project.getProjectId())
            .exceptionally(failure -> new JsonObject());
        CompletableFuture<List<TeamMember>> members = this.api.getMembers(project.getProjectId())
            .exceptionally(failure -> Collections.emptyList());
        CompletableFuture<List<ModrinthModels.Version>> versions = this.api.getVersions(project.getProjectId())
            .exceptionally(failure -> Collections.emptyList());

        return allOf(body, members, versions).thenApply(ignored -> {
            List<ModrinthModels.Version> all = versions.join();
            ModrinthModels.Version latest = null;
            // Takes the first release in list order, else the first version of any type. It stays
            // null when there are no versions.
            for (ModrinthModels.Version version : all) {
                if ("release".equals(version.getVersionType())) {
                    latest = version;
                    break;
                }
            }
            if (latest == null && !all.isEmpty()) {
                latest = all.get(0);
            }
            JsonObject json = body.join();
            return new ProjectDetails(
                ModrinthApi.getBody(json),
                ModrinthApi.getGallery(json),
                members.join(),
                all,
                latest);
        });
    }


    public CompletableFuture<List<OutdatedPack>> checkUpdates(List<String> hashes) {
        // If either lookup fails, its map is empty and no hash can qualify, so the result is
        // empty.
        CompletableFuture<Map<String, ModrinthModels.Version>> installed = this.api.getVersionsByHash(hashes)
            .exceptionally(failure -> Collections.emptyMap());
        CompletableFuture<Map<String, ModrinthModels.Version>> latest = this.api.getLatestVersionsByHash(
                hashes, ResourcePackManager.getGameVersion())
            .exceptionally(failure -> Collections.emptyMap());

        return allOf(installed, latest).thenCompose(ignored -> {
            Map<String, ModrinthModels.Version> current = installed.join();
            Map<String, ModrinthModels.Version> newest = latest.join();
            // Keyed by project id, so when two hashes belong to one project the later hash wins.
            // Insertion follows the order of hashes.
            Map<String, String> hashByProject = new LinkedHashMap<>();
            for (String hash : hashes) {
                ModrinthModels.Version now = current.get(hash);
                ModrinthModels.Version next = newest.get(hash);
                // Version numbers are compared as strings for inequality only, so any difference
                // counts as outdated.
                if (now != null && next != null
                    && !now.getVersionNumber().equals(next.getVersionNumber())) {
                    hashByProject.put(now.getProjectId(), hash);
                }
            }
            // Fetches project metadata only for outdated projects. A failure gives an empty list
            // and thus no results.
            return this.api.getProjects(hashByProject.keySet())
                .exceptionally(failure -> Collections.<Project>emptyList())
                .thenApply(projects -> {
                    List<OutdatedPack> result = new ArrayList<>();
                    for (Project project : projects) {
                        String hash = hashByProject.get(project.getProjectId());
                        // Projects returned that were not requested are skipped.
                        if (hash != null) {
                            result.add(new OutdatedPack(
                                project, hash, current.get(hash), newest.get(hash)));
                        }
                    }
                    return Collections.unmodifiableList(result);
                });
        });
    }


    public Observable<Map<String, Float>> getProgressUpdates() {
        return this.progressSubject;
    }

    public CompletableFuture<Void> installVersion(ModrinthModels.Version version, ModrinthModels.ProjectType type) {
        return runInstallTask(version, () -> doInstall(version, type, null));
    }

    public CompletableFuture<Void> updateVersion(ModrinthModels.Version version, String oldHash, ModrinthModels.ProjectType type) {
        // Passing oldHash lets doInstall handle the previous file after the new one downloads.
        return runInstallTask(version, () -> doInstall(version, type, oldHash));
    }

    /**
     * Without a primary SHA-1 there is nothing to look up, so it completes at once. Otherwise it
     * runs findPackByHash on the task queue, then rescans.
     */
    public CompletableFuture<Void> reinstallByHash(ModrinthModels.Version version, ModrinthModels.ProjectType type) {
        String hash = version.getPrimarySha1();
        if (hash == null) {
            return completedFuture(null);
        }
        return runInstallTask(version, () -> this.tasks.enqueue(() -> {
            ResourcePackManager.findPackByHash(hash, type == ModrinthModels.ProjectType.SHADER);
        }).thenCompose(ignored -> scanFolder(type)).thenApply(ignored -> null));
    }

    private CompletableFuture<Void> runInstallTask(ModrinthModels.Version version,
                                                   Supplier<CompletableFuture<Void>> work) {
        // putIfAbsent allows one task per version id. A repeat request while one runs gets an
        // already completed future, not the running one.
        if (this.progressByVersion.putIfAbsent(version.getId(), 0.0F) != null) {
            return completedFuture(null);
        }
        publishProgress();
        CompletableFuture<Void> result;
        // A synchronous throw from the supplier becomes a failed future, so the cleanup below
        // still runs.
        try {
            result = work.get();
        } catch (RuntimeException exception) {
            result = new CompletableFuture<>();
            result.completeExceptionally(exception);
        }
        // Clears the entry and republishes whether the task succeeded or failed. The returned
        // future keeps the original result or failure.
        return result.whenComplete((ignored, failure) -> {
            this.progressByVersion.remove(version.getId());
            publishProgress();
        });
    }

    private CompletableFuture<Void> doInstall(ModrinthModels.Version version, ModrinthModels.ProjectType type,
                                              @Nullable String oldHash) {
        boolean shaders = type == ModrinthModels.ProjectType.SHADER;
        if (version.getFiles().isEmpty()) {
            return completedFuture(null);
        }
        // Only the first listed file is downloaded.
        VersionFile file = version.getFiles().get(0);
        Path target = PathUtils.resolveInside(ResourcePackManager.getFolder(shaders), file.getFilename());
        // A null from resolveInside fails the install with IOException before any network request.
        if (target == null) {
            CompletableFuture<Void> refused = new CompletableFuture<>();
            refused.completeExceptionally(new IOException("Unsafe file name " + file.getFilename()));
            return refused;
        }

        if (shaders) {
            this.packs.notifyDownloadingShaderPacks();
        } else {
            this.packs.notifyDownloadingPacks();
        }

        // On the task queue, the file is downloaded first. The old hash is then passed to
        // findPackByHash only if it differs from the new file's, so a same-hash update leaves the
        // new file alone. Last, the hash is recorded.
        return this.tasks.enqueue(() -> {
            downloadFile(file, target, version.getId());
            if (oldHash != null && !oldHash.equalsIgnoreCase(file.getSha1())) {
                ResourcePackManager.findPackByHash(oldHash, shaders);
            }
            if (file.getSha1() != null) {
                // Stored lower-case, matching how watchInstalledVersionIds looks hashes up.
                this.hashToVersion.put(file.getSha1().toLowerCase(Locale.ROOT), version.getId());
            }
        })
            .thenCompose(ignored -> scanFolder(type))
            .handle((ignored, failure) -> {
                if (failure != null) {
                    logger.error("Couldn't install {} ({})",
                        file.getFilename(), version.getId(), failure);
                    if (shaders) {
                        this.packs.notifyShaderPacksDownloadError();
                    } else {
                        this.packs.notifyPacksDownloadError();
                    }
                    throw failure instanceof RuntimeException
                        ? (RuntimeException) failure
                        : new IllegalStateException(failure);
                }
                if (shaders) {
                    this.packs.notifyShaderPacksDownloadComplete();
                } else {
                    this.packs.notifyPacksDownloadComplete();
                }
                return null;
            });
    }

    private void downloadFile(VersionFile file, Path target, String versionId)
        throws IOException {
        Files.createDirectories(target.getParent());
        // Bytes go to a ".part" sibling, so the target is replaced only after a full, checked
        // download.
        Path partial = target.resolveSibling(target.getFileName() + ".part");
        MessageDigest digest = newSha1Digest();
        HttpURLConnection connection = (HttpURLConnection) new URL(file.getUrl()).openConnection();
        try {
            connection.setRequestProperty("User-Agent", "ExampleLauncher (launcher.example)");
            connection.setConnectTimeout(DEFAULT_TIMEOUT);
            connection.setReadTimeout(DEFAULT_TIMEOUT);
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("Download " + file.getUrl() + ": HTTP " + status);
            }

            // Prefers the declared size, else Content-Length. If both are unknown (-1), no
            // progress is published.
            long total = file.getSize() > 0 ? file.getSize() : connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = Files.newOutputStream(partial)) {
                byte[] buffer = new byte[65_536];
                long read = 0;
                int count;
                int lastPercent = -1;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    digest.update(buffer, 0, count);
                    read += count;
                    if (total > 0) {
                        // Example: 32768 of 131072 bytes read gives 25, stored as 0.25. It is
                        // capped at 100 and published only when the whole percent changes, so
                        // about 101 snapshots at most.
                        int percent = (int) Math.min(100, read * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            // computeIfPresent leaves the map alone if the entry was already
                            // removed.
                            this.progressByVersion.computeIfPresent(
                                versionId, (id, old) -> percent / 100f);
                            publishProgress();
                        }
                    }
                }
            }

            String expected = file.getSha1();
            String actual = toHex(digest.digest());
            // With no expected SHA-1, any content is accepted.
            if (expected != null && !expected.equalsIgnoreCase(actual)) {
                throw new IOException("SHA-1 mismatch for " + file.getFilename()
                    + ": " + actual + " != " + expected);
            }
            Files.move(partial, target, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            connection.disconnect();
            // After a successful move the ".part" file is gone already, so this only removes
            // leftovers from a failed download.
            Files.deleteIfExists(partial);
        }
    }

    private void publishProgress() {
        // Copies the map so subscribers get a fixed snapshot while downloads keep updating it.
        this.progressSubject.onNext(Collections.unmodifiableMap(new HashMap<>(this.progressByVersion)));
    }

    private static MessageDigest newSha1Digest() {
        try {
            return MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException exception) {
            // Every Java platform must support SHA-1, so this is not expected to happen.
            throw new IllegalStateException(exception);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder out = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Two lower-case hex digits per byte, so a 20-byte SHA-1 gives 40 characters, compared
            // case-insensitively above.
            out.append(String.format(Locale.ROOT, "%02x", b));
        }
        return out.toString();
    }
}
