package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Font;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;

import org.junit.jupiter.api.Test;

/**
 * The native UI's fonts as FlowFonts registers them: each face FontCatalog picks for its families, at
 * every weight upright and italic, and the three icon faces open as TrueType fonts from the client's
 * jar under "/assets/<namespace>/<path>".
 */
class FontCatalogTest {

    @Test
    void everyFaceTheCatalogPicksOpensFromTheJar() throws Exception {
        List<class_2960> picked = new ArrayList<>(List.of(FontCatalog.FONT_SOLID, FontCatalog.FONT_REGULAR, FontCatalog.FONT_BRANDS));
        for (FontCatalog.FontFamily family : List.of(FontCatalog.DEFAULT.primary, FontCatalog.DEFAULT.secondary)) {
            for (int weight = 100; weight <= 900; weight += 100) {
                picked.add(family.select(weight, false).location);
                picked.add(family.select(weight, true).location);
            }
        }

        for (class_2960 location : picked) {
            String resource = "/assets/" + location.method_12836() + "/" + location.method_12832();
            try (InputStream stream = FlowFonts.class.getResourceAsStream(resource)) {
                assertNotNull(stream, resource);
                assertNotNull(Font.createFont(Font.TRUETYPE_FONT, stream), resource);
            }
        }
    }

    @Test
    void uprightBodyTextPicksTheRegularFaceNotTheBoldOne() {
        FontCatalog.FontFamily primary = FontCatalog.DEFAULT.primary;
        for (int weight : new int[]{400, 500}) {
            FontCatalog.FontFace face = primary.select(weight, false);
            assertEquals(400, face.fileWeight, "weight " + weight);
            assertNotEquals(primary.select(700, false).location, face.location, "weight " + weight);
        }
    }
}
