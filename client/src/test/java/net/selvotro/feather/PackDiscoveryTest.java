package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Resource pack folders: the folders inside the resource packs folder that hold packs but are no
 * pack themselves, each added to the pack list as a source of its own packs.
 */
class PackDiscoveryTest {

    @TempDir
    Path packs;

    private void resourcePacksFolder() {
        new class_310() {
            @Override
            public Path method_1479() {
                return packs;
            }
        };
    }

    private void folder(String path) throws Exception {
        Files.createDirectories(packs.resolve(path));
    }

    private void file(String path) throws Exception {
        Files.createDirectories(packs.resolve(path).getParent());
        Files.writeString(packs.resolve(path), "");
    }

    @Test
    void everyFolderThatIsNoPackBecomesASourceOfPacks() throws Exception {
        file("Faithful/pack.mcmeta");
        file("loose.zip");
        file("PvP/Crystal.zip");
        file("PvP/Old/Legacy/pack.mcmeta");
        folder("Empty");
        resourcePacksFolder();

        List<String> folders = PackFolderScanner.scanFolders(packs, PackDiscovery.PACK_FILTER).stream()
                .map(node -> packs.relativize(node.getFolder()) + node.getChildren().stream()
                        .map(child -> "/" + child.getFolder().getFileName()).reduce("", String::concat))
                .sorted().toList();
        assertEquals(List.of("Empty", "PvP/Old"), folders);
        assertEquals(3, PackDiscovery.discoverDefaultPacks().size());
    }

    @Test
    void foldersNestedTooDeepAreNotSearched() throws Exception {
        folder("1/2/3/4/5/6/7/8/9/10/11/12/13");
        resourcePacksFolder();

        assertEquals(11, PackDiscovery.discoverDefaultPacks().size());
    }
}
