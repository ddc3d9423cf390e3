package net.selvotro.feather;

import net.minecraft.class_2960;

/**
 * Launcher font families and their faces.
 */
public final class FontCatalog {

    /**
     * These faces belong to no family, so select never returns them.
     */
    public static final class_2960 FONT_SOLID = fontLocation("fa-solid-900.ttf");
    public static final class_2960 FONT_REGULAR = fontLocation("fa-regular-400.ttf");
    public static final class_2960 FONT_BRANDS = fontLocation("fa-brands-400.ttf");

    public final FontFamily primary;
    public final FontFamily secondary;

    private FontCatalog(FontFamily primary, FontFamily secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    static class_2960 fontLocation(String name) {
        return Identifiers.wishIdentifier("font/web/" + name);
    }

    public static final class FontFace {
        public final int minWeight;
        public final int maxWeight;
        public final boolean italic;
        public final class_2960 location;

        public final int fileWeight;

        FontFace(int minWeight, int maxWeight, boolean italic, String file, int fileWeight) {
            this.minWeight = minWeight;
            this.maxWeight = maxWeight;
            this.italic = italic;
            this.location = fontLocation(file);
            this.fileWeight = fileWeight;
        }
    }

    public static final class FontFamily {

        public final String cssName;
        public final String fontName;
        private final FontFace[] faces;

        FontFamily(String cssName, String fontName, FontFace... faces) {
            this.cssName = cssName;
            this.fontName = fontName;
            this.faces = faces;
        }

        /**
         * The result is null only when the family has no faces at all.
         */
        public FontFace select(int weight, boolean italic) {
            FontFace best = findBestFace(weight, italic);
            if (best == null) {
                // Fall back to the other slant
                best = findBestFace(weight, !italic);
            }
            return best;
        }

        /**
         * This asks about the face select actually picks. For the primary family, weight 650
         * upright picks the 700 face (score 1050 against 2050 for 600), so no synthetic bold is
         * needed.
         */
        public boolean needsSyntheticBold(int weight, boolean italic) {
            // If weight requests bold but the selected face's max weight is below bold
            // threshold, we need synthetic bold
            return weight >= 600 && select(weight, italic).maxWeight < 600;
        }

        /**
         * The italic lookup falls back to an upright face. The secondary family has only an
         * upright face, so every italic request there is synthesized.
         */
        public boolean needsSyntheticItalic(int weight, boolean italic) {
            // If italic requested but no italic face exists, synthesize via shear
            return italic && !select(weight, true).italic;
        }

        // Picks the best face for (weight, italic).
        // Exact range match wins. Otherwise the face whose range sits closest to the
        // request.
        private FontFace findBestFace(int weight, boolean italic) {
            FontFace best = null;
            int bestScore = Integer.MAX_VALUE;
            // Strict < keeps the earlier face on a tie, so face order in the family decides equal
            // scores.
            for (FontFace face : faces) {
                if (face.italic != italic)
                    continue;
                int score = matchScore(face, weight);
                if (score < bestScore) {
                    bestScore = score;
                    best = face;
                }
            }
            return best;
        }

        // Lower = better.
        // 0 for exact match. Otherwise the CSS-ish rules give the weight a preferred
        // direction
        private static int matchScore(FontFace face, int weight) {
            // Scores fall into bands: 0 is exact, the 1000s are the preferred direction, then the
            // 2000s and the 3000s. Requesting 450 upright from the primary family scores 1050 for
            // 500, 2150 for 300 and 3150 for 600.
            if (weight >= face.minWeight && weight <= face.maxWeight)
                return 0; // exact range match
            boolean heavier = face.minWeight > weight; // face lives above the request
            int distance = heavier ? face.minWeight - weight : weight - face.maxWeight;
            // For this range, heavier faces up to 500 come first.
            if (weight >= 400 && weight <= 500) {
                // 400–500 prefers faces up to 500 next, then lighter, then heavier
                if (heavier && face.minWeight <= 500)
                    return 1000 + distance;
                return heavier ? 3000 + distance : 2000 + distance;
            }
            if (weight < 400) {
                // requests light: lighter before heavier
                return heavier ? 2000 + distance : 1000 + distance;
            }
            // requests heavy (>500): heavier before lighter
            return heavier ? 1000 + distance : 2000 + distance;
        }
    }

    /**
     * minWeight/maxWeight are the weights a face answers to; fileWeight is recorded separately and
     * can differ. For example, the upright 500 slot points at the regular file with fileWeight 400.
     */
    public static final FontCatalog DEFAULT = new FontCatalog(
            new FontFamily("FontPrimary", "Nunito Sans",
                    new FontFace(500, 500, false, "launcher-primary-regular.ttf", 400),
                    new FontFace(900, 900, false, "launcher-primary-black.ttf", 900),
                    new FontFace(900, 900, true, "launcher-primary-black-italic.ttf", 900),
                    new FontFace(700, 700, false, "launcher-primary-bold.ttf", 700),
                    new FontFace(700, 700, true, "launcher-primary-bold-italic.ttf", 700),
                    new FontFace(800, 800, false, "launcher-primary-extra-bold.ttf", 800),
                    new FontFace(800, 800, true, "launcher-primary-extra-bold-italic.ttf", 800),
                    new FontFace(200, 200, false, "launcher-primary-extra-light.ttf", 200),
                    new FontFace(200, 200, true, "launcher-primary-extra-light-italic.ttf", 200),
                    new FontFace(500, 500, true, "launcher-primary-italic.ttf", 400),
                    new FontFace(300, 300, false, "launcher-primary-light.ttf", 300),
                    new FontFace(300, 300, true, "launcher-primary-light-italic.ttf", 300),
                    new FontFace(600, 600, false, "launcher-primary-semi-bold.ttf", 600),
                    new FontFace(600, 600, true, "launcher-primary-semi-bold-italic.ttf", 600)),
            new FontFamily("FontSecondary", "Numans",
                    new FontFace(500, 500, false, "launcher-secondary-regular.ttf", 400)));
}
