package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.selvotro.vendor.com.google.inject.Guice;
import net.selvotro.vendor.com.google.inject.Injector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The text of a HUD text element, such as the FPS element's "60 FPS": its value with the element's
 * suffix, or with its prefix when the module's reversed option is on, in brackets in the bracket
 * display mode.
 */
class AbstractTextOverlayTest {

    private static Injector injector;

    /** HUD elements ask the client injector for the HUD renderer; only that binding stands in here. */
    @BeforeAll
    static void hudRendererBinding() {
        injector = GuiceServices.injector;
        GuiceServices.injector = Guice.createInjector(binder -> binder.bind(SceneHudRenderer.class).toProvider(() -> null));
    }

    @AfterAll
    static void restoreInjector() {
        GuiceServices.injector = injector;
    }

    @Test
    void theSuffixFollowsTheValueAndTheReversedOptionPutsThePrefixFirst() {
        assertEquals("60 FPS", AbstractTextOverlay.formatText("FPS: ", " FPS", 60, false, false));
        assertEquals("FPS: 60", AbstractTextOverlay.formatText("FPS: ", " FPS", 60, true, false));
    }

    @Test
    void theBracketModeEnclosesTheWholeText() {
        assertEquals("[60 FPS]", AbstractTextOverlay.formatText("FPS: ", " FPS", 60, false, true));
    }

    @Test
    void anEmptyValueShowsNothingAtAll() {
        assertEquals("", AbstractTextOverlay.formatText("FPS: ", " FPS", "", false, true));
    }
}
