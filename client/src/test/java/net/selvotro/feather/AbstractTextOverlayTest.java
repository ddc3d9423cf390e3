package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;


import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The text of a HUD text element, such as the FPS element's "60 FPS": its value with the element's
 * suffix, or with its prefix when the module's reversed option is on, in brackets in the bracket
 * display mode.
 */
@ExtendWith(HudRendererBinding.class)
class AbstractTextOverlayTest {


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
