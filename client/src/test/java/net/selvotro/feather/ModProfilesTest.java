package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.selvotro.vendor.com.google.inject.Injector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Mod profiles from the web page: a created profile holds the settings of its moment in the profiles folder beside
 * the configuration file, and selecting it applies them; a name that is empty is refused.
 */
class ModProfilesTest {

    private final Injector previous = GuiceServices.injector;
    private final List<String> replies = new ArrayList<>();

    @AfterEach
    void restore() {
        GuiceServices.injector = previous;
        SafeFiles.flushPendingWrites();
    }

    @Test
    void aCreatedProfileIsStoredAndSelectingItAppliesItsSettings(@TempDir Path dir) {
        // The feather folder as a relative game directory gives it: with a "." in the path.
        Path feather = dir.resolve(".");
        FpsModule fps = new FpsModule();
        Injector injector = ModuleToggleTest.withModule(feather, ModuleType.FPS, fps, FpsModule.FpsSettings.class);
        ModuleManager profiles = injector.getInstance(ModuleManager.class);

        injector.getInstance(CreateModProfileAction.class).handle(new CreateModProfileMessage("PvP"),
                ok -> replies.add("created"), failure -> replies.add(failure.getMessage()));
        injector.getInstance(CreateModProfileAction.class).handle(new CreateModProfileMessage(" "),
                ok -> replies.add("created"), failure -> replies.add("refused"));
        assertEquals(List.of("created", "refused"), replies);
        assertTrue(Files.isRegularFile(dir.resolve("profiles/PvP.json")));
        assertEquals(List.of("Default", "PvP"), profiles.getProfile().getNames());

        profiles.setEnabled(ModuleType.FPS, true).join();
        assertTrue(fps.getConfig().isEnabled());
        injector.getInstance(ModProfileSelectAction.class).handle(new SelectProfileAction("PvP"),
                ok -> replies.add("selected"), failure -> replies.add(failure.getMessage()));
        assertEquals("selected", replies.get(2));
        assertEquals("PvP", profiles.getProfile().getCurrent());
        assertFalse(fps.getConfig().isEnabled() || fps.isLoaded());

        // an unknown profile is refused and the selected one stays
        injector.getInstance(ModProfileSelectAction.class).handle(new SelectProfileAction("Nope"),
                ok -> replies.add("selected"), failure -> replies.add(failure.getMessage()));
        assertEquals("Unknown profile: Nope", replies.get(3));
        assertEquals("PvP", profiles.getProfile().getCurrent());
    }
}
