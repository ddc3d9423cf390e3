package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Modrinth's jobs under the host, through its stand-in (MODRINTH_API_URL, MODRINTH_CDN_URL): the packs page lists its packs,
 * a search narrows them and one matching nothing lists none, a pack's page opens and its install downloads the pack into
 * resourcepacks/, which the game's pack screen then lists, and its open-source checkbox narrows the search to the packs with
 * an open licence; the packs page's mod browser searches, asks for the found mod's versions and downloads one into mods/.
 */
class ModrinthHostTest {

    /** The title page once its first frame is up; the click on its version line dismisses the welcome overlay where it still shows. */
    private static final String TITLE = "wait title screen opened\nwait Opened WishTitleScreen\nclick 400 395\nwait Flow welcome overlay dismissed\n";
    private static final Map<String, String> FILES = Map.of("feather/configuration",
            "{\"**SelectedPresets**\":{\"module\":{\"id\":\"module\",\"version\":1,\"fallback\":false},\"background\":{\"id\":\"background\",\"version\":1,\"fallback\":false},"
                    + "\"nametag\":{\"id\":\"nametag\",\"version\":1,\"fallback\":false},\"flavor\":{\"id\":\"flavor\",\"version\":1,\"fallback\":false}}}");
    private static final String PACKS = "&facets=[[\"project_type:resourcepack\"]]&index=relevance&limit=20&offset=0 -> 200 ";

    @Test
    void thePacksPageSearchesOpensAndDownloadsAPack() throws Exception {
        // Resourcepack, its search field and "glass"; the one tile left (Night Glass), its Install; back to the list, "glassq";
        // the title's Vanilla UI, the game's Options and Resource Packs.
        StartTest.Result run = StartTest.runHost(TITLE + """
                click 400 54.6
                wait Opened NativeScreenHost
                click 400 332.5
                key G
                key L
                key A
                key S
                key S
                wait modrinth\\] GET /v2/search\\?query=glass&
                screen
                wait \\[host\\] screen
                click 400 448
                wait modrinth\\] GET /v2/project/Rp4nGl4s/version
                screen
                wait \\[host\\] screen
                click 400 431
                wait modrinth\\] POST /v2/version_files
                screen
                wait \\[host\\] screen
                click 400 174.5
                screen
                wait \\[host\\] screen
                click 400 386
                key Q
                wait modrinth\\] GET /v2/search\\?query=glassq&
                key ESCAPE
                wait Opened WishTitleScreen
                click 400 332.5
                click 376 262
                click 347 156
                wait pack lists
                quit
                """, "3", FILES);
        String out = run.out();
        assertEquals(0, run.exitCode(), out);
        assertTrue(out.contains("[modrinth] GET /v2/search?facets=[[\"project_type:resourcepack\"]]&index=relevance&limit=20&offset=0 -> 200 (3 of 3 hits)"), out);
        assertTrue(out.contains("[modrinth] GET /v2/search?query=glass" + PACKS + "(1 of 1 hits)"), out);
        assertTrue(out.contains("[modrinth] GET /v2/search?query=glassq" + PACKS + "(0 of 0 hits)"), out);
        assertTrue(out.contains("[modrinth] GET /v2/project/Rp4nGl4s -> 200") && out.contains("[modrinth] GET /v2/project/Rp4nGl4s/members -> 200"), out);
        assertTrue(out.contains("[modrinth] GET /data/Rp4nGl4s/versions/Vp4nGl4s/Night-Glass-2.1.0.zip -> 200"), out);
        assertTrue(out.contains("[modrinth] POST /v2/version_files -> 200 (1 of 1 hashes known)"), out);
        assertTrue(out.contains("[host] pack lists: available [Night-Glass-2.1.0.zip], selected []"), out);
        assertTrue(entry(run.gameDir().resolve("resourcepacks/Night-Glass-2.1.0.zip"), "pack.mcmeta").contains("\"description\":\"Night Glass\""), out);
    }

    @Test
    void theOpenSourceCheckboxNarrowsThePacksSearch() throws Exception {
        // Resourcepack, and once its page is up, the sidebar's open-source checkbox.
        StartTest.Result run = StartTest.runHost(TITLE + """
                click 400 54.6
                wait Opened NativeScreenHost
                click 400 310
                wait modrinth\\] GET /v2/search\\?facets=\\[\\["project_type:resourcepack"\\],
                quit
                """, "3", FILES);
        String out = run.out();
        assertEquals(0, run.exitCode(), out);
        assertTrue(out.contains("[modrinth] GET /v2/search?facets=[[\"project_type:resourcepack\"],[\"open_source:true\"]]"
                + "&index=relevance&limit=20&offset=0 -> 200 (1 of 1 hits)"), out);
    }

    @Test
    void theModBrowserSearchesAndDownloadsAModsVersion() throws Exception {
        // The title's Mods (the packs page in its mods mode), its search field and "borders"; the one tile left (Chunk Borders).
        StartTest.Result run = StartTest.runHost(TITLE + """
                click 400 314.7
                wait Opened NativeScreenHost
                click 400 179
                key B
                key O
                key R
                key D
                key E
                key R
                key S
                wait modrinth\\] GET /v2/search\\?query=borders&facets=\\[\\["project_type:mod
                screen
                wait \\[host\\] screen
                click 400 437
                wait modrinth\\] GET /data/
                screen
                wait \\[host\\] screen
                quit
                """, "3", FILES);
        String out = run.out();
        assertEquals(0, run.exitCode(), out);
        assertTrue(out.contains("[modrinth] GET /v2/search?query=borders&facets=[[\"project_type:mod\"],[\"versions:1.21.11\"],[\"categories:fabric\"]]"
                + "&index=relevance&limit=24 -> 200 (1 of 1 hits)"), out);
        assertTrue(out.contains("[modrinth] GET /v2/project/Cb5rDr1s/version?loaders=[\"fabric\"]&game_versions=[\"1.21.11\"] -> 200"), out);
        assertTrue(out.contains("[modrinth] GET /data/Cb5rDr1s/versions/Cb2vR1pe/chunk-borders-fabric-3.1.0.jar -> 200"), out);
        assertTrue(entry(run.gameDir().resolve("mods/chunk-borders-fabric-3.1.0.jar"), "fabric.mod.json").contains("\"id\":\"chunk_borders\""), out);
    }

    /** The text of an entry of a downloaded zip. */
    private static String entry(Path zip, String name) throws Exception {
        try (FileSystem files = FileSystems.newFileSystem(URI.create("jar:" + zip.toUri()), Map.of())) {
            return Files.readString(files.getPath(name));
        }
    }
}
