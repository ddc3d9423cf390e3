/*
 * Gathers the client UI's fixed design values in nested holder classes: ARGB colours built through
 * argb, rgb and withAlpha, colour styles, font, spacing, radius, layout, timing and animation
 * numbers, gradients and texture identifiers. Each holder's static finals are computed once, when
 * that holder is first used, and many later constants are derived from earlier ones. ThemeScheme
 * is the one mutable part, a set of overridable colours and scales whose active instance is
 * swapped through setTheme and read through currentTheme, falling back to a shared default.
 */
package net.selvotro.feather;

import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

public final class Theme {

    private Theme() {
    }

    /**
     * Packs one ARGB int: alpha is clamped to 0..1, scaled to 0..255 and rounded, and each colour
     * channel is masked to its low 8 bits. For argb(13, 15, 18, 0.6f) the alpha is round(153.0) =
     * 153 = 0x99, giving 0x990D0F12; an a of 1.5 clamps to 0xFF, and an r of 256 masks to 0.
     */
    public static int argb(int r, int g, int b, float a) {
        int alpha = Math.round(Math.max(0, Math.min(1, a)) * 255);
        // Shifting an alpha of 128 or more into the top byte sets the sign bit, so opaque colours
        // are negative ints, for example rgb(0, 0, 0) is 0xFF000000.
        return (alpha << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
    }

    public static int rgb(int r, int g, int b) {
        return argb(r, g, b, 1);
    }

    /**
     * Keeps only the RGB of color and replaces whatever alpha it had; withAlpha(0xFFEDEDED, 0.05f)
     * rounds 12.75 to 13 and gives 0x0DEDEDED, which is textAlpha5.
     */
    public static int withAlpha(int color, float a) {
        return argb((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, a);
    }

    /**
     * Fields initialize top to bottom, and the derived ones (danger, primary, accentFaint and the
     * Alpha variants) read fields declared above them, so a new derived colour must be placed
     * after its base.
     */
    public static final class Palette {
        public static final int backgroundDeep = rgb(13, 15, 18);
        public static final int backgroundRaised = rgb(15, 18, 21);
        /**
         * Chosen once, when Palette is first loaded; everything built from accent (primary,
         * accentFaint, every accentAlpha value, TextStyles.accentStyle and ThemeScheme's default
         * accent) follows the same edition choice.
         */
        public static final int accent = EditionFlags.isMcpvpEdition() ? rgb(221, 53, 56) : rgb(249, 115, 22);
        public static final int accentDark = rgb(179, 43, 45);
        public static final int accentDeep = rgb(77, 18, 19);
        public static final int borderGray = rgb(44, 48, 51);
        public static final int mutedGray = rgb(122, 122, 122);
        public static final int textWhite = rgb(237, 237, 237);
        /**
         * Several names share one value (successGreen, onlineGreen and liveGreen; warningYellow
         * and noticeYellow; black and pureBlack), but each is its own constant, so editing one
         * leaves the others unchanged.
         */
        public static final int successGreen = rgb(50, 223, 88);
        public static final int onlineGreen = rgb(50, 223, 88);
        public static final int black = rgb(0, 0, 0);
        public static final int limeGreen = rgb(140, 207, 45);
        public static final int errorRed = rgb(221, 53, 56);
        public static final int warningYellow = rgb(248, 252, 66);
        public static final int infoCyan = rgb(50, 213, 223);
        public static final int liveGreen = rgb(50, 223, 88);
        public static final int noticeYellow = rgb(248, 252, 66);
        public static final int danger = errorRed;
        public static final int subtleGray = rgb(140, 140, 140);
        public static final int pureBlack = rgb(0, 0, 0);
        public static final int primary = accent;
        public static final int primaryText = textWhite;
        /**
         * accentFaint equals accentAlpha30, textFaint equals textAlpha5 and textGhost equals
         * textAlpha3, since each pair makes the same withAlpha call.
         */
        public static final int accentFaint = withAlpha(accent, 0.3f);
        public static final int textFaint = withAlpha(textWhite, 0.05f);
        public static final int secondaryGray = mutedGray;
        public static final int textGhost = withAlpha(textWhite, 0.03f);
        public static final int surfaceDarkest = rgb(13, 13, 13);
        public static final int surfaceDark = rgb(25, 24, 24);
        public static final int pureWhite = rgb(255, 255, 255);
        public static final int dangerBright = rgb(215, 50, 50);
        public static final int dangerDarkBg = rgb(78, 15, 15);
        public static final int neutralGray = rgb(98, 90, 90);
        public static final int slateBlue = rgb(63, 73, 86);
        public static final int panelDark = rgb(23, 27, 32);
        public static final int panelDeepest = rgb(14, 16, 19);
        /**
         * Alpha ladder over textWhite's RGB; textAlpha50, for example, rounds 127.5 to 128 and
         * comes out as 0x80EDEDED, the same value ThemeScheme.glow spells out in hex.
         */
        public static final int textAlpha3 = withAlpha(textWhite, 0.03f);
        public static final int textAlpha5 = withAlpha(textWhite, 0.05f);
        public static final int textAlpha10 = withAlpha(textWhite, 0.10f);
        public static final int textAlpha15 = withAlpha(textWhite, 0.15f);
        public static final int textAlpha20 = withAlpha(textWhite, 0.20f);
        public static final int textAlpha25 = withAlpha(textWhite, 0.25f);
        public static final int textAlpha30 = withAlpha(textWhite, 0.30f);
        public static final int textAlpha40 = withAlpha(textWhite, 0.40f);
        public static final int textAlpha50 = withAlpha(textWhite, 0.50f);
        public static final int textAlpha60 = withAlpha(textWhite, 0.60f);
        public static final int textAlpha70 = withAlpha(textWhite, 0.70f);
        public static final int textAlpha75 = withAlpha(textWhite, 0.75f);
        public static final int textAlpha80 = withAlpha(textWhite, 0.80f);
        public static final int mutedAlpha20 = withAlpha(mutedGray, 0.20f);
        public static final int mutedAlpha30 = withAlpha(mutedGray, 0.30f);
        public static final int mutedAlpha50 = withAlpha(mutedGray, 0.50f);
        public static final int mutedAlpha55 = withAlpha(mutedGray, 0.55f);
        public static final int mutedAlpha70 = withAlpha(mutedGray, 0.70f);
        public static final int mutedAlpha80 = withAlpha(mutedGray, 0.80f);
        public static final int accentAlpha10 = withAlpha(accent, 0.10f);
        public static final int accentAlpha25 = withAlpha(accent, 0.25f);
        public static final int accentAlpha30 = withAlpha(accent, 0.30f);
        public static final int accentAlpha50 = withAlpha(accent, 0.50f);
        public static final int limeAlpha15 = withAlpha(limeGreen, 0.15f);
        public static final int limeAlpha25 = withAlpha(limeGreen, 0.25f);
        public static final int limeAlpha30 = withAlpha(limeGreen, 0.30f);
        public static final int limeAlpha40 = withAlpha(limeGreen, 0.40f);
        public static final int errorAlpha30 = withAlpha(errorRed, 0.30f);
        public static final int blackAlpha30 = withAlpha(black, 0.30f);
        public static final int backgroundAlpha80 = withAlpha(backgroundDeep, 0.80f);

        private Palette() {}
    }

    /**
     * Wraps palette ints in SolidColor objects; reading any of these first loads Palette, so they
     * carry the same edition-dependent accent. successStyle is built from limeGreen, not
     * successGreen.
     */
    public static final class TextStyles {
        public static final SolidColor backgroundStyle = SolidColor.of(Palette.backgroundDeep);
        public static final SolidColor darkBackgroundStyle = SolidColor.of(Palette.backgroundRaised);
        public static final SolidColor textStyle = SolidColor.of(Palette.textWhite);
        public static final SolidColor accentStyle = SolidColor.of(Palette.accent);
        public static final SolidColor mutedStyle = SolidColor.of(Palette.mutedGray);
        public static final SolidColor successStyle = SolidColor.of(Palette.limeGreen);
        public static final SolidColor errorStyle = SolidColor.of(Palette.errorRed);
        public static final SolidColor faintStyle = SolidColor.of(Palette.textAlpha5);
        public static final SolidColor softStyle = SolidColor.of(Palette.textAlpha15);
        public static final SolidColor halfStyle = SolidColor.of(Palette.textAlpha50);
        public static final SolidColor strongStyle = SolidColor.of(Palette.textAlpha70);
        public static final SolidColor paleStyle = SolidColor.of(Palette.textAlpha80);
        public static final SolidColor glowStyle = SolidColor.of(Palette.accentAlpha10);
        public static final SolidColor accentSoftStyle = SolidColor.of(Palette.accentAlpha25);
        public static final SolidColor dimStyle = SolidColor.of(Palette.mutedAlpha55);

        private TextStyles() {}
    }

    /**
     * A mutable set of public colour and scale fields that a caller can fill in and pass to
     * setTheme; each new instance starts from the Palette and Gradients defaults listed here.
     */
    public static final class ThemeScheme {
        public int background = Palette.backgroundDeep;
        public int surface = Palette.backgroundRaised;
        public int accent = Palette.accent;
        public int border = Palette.borderGray;
        public int textMuted = Palette.mutedGray;
        public int textSecondary = Palette.secondaryGray;
        public int text = Palette.textWhite;
        public int shadow = Palette.black;
        public int success = Palette.limeGreen;
        public int error = Palette.errorRed;
        public int warning = Palette.warningYellow;
        public int info = Palette.infoCyan;
        /**
         * Reading Gradients.overlayColor here also loads Gradients; the value is 0x990D0F12,
         * backgroundDeep at 60% alpha.
         */
        public int overlay = Gradients.overlayColor;
        /**
         * Literal ARGB values: scrim is black with alpha 0x99, and glow, hover and focus reuse
         * textWhite's 0xEDEDED RGB with alphas 0x80, 0x33 and 0x4D, which match withAlpha at 0.50,
         * 0.20 and 0.30.
         */
        public int scrim = 0x99000000;
        public int glow = 0x80EDEDED;
        public int hover = 0x33EDEDED;
        public int focus = 0x4DEDEDED;
        public int pressed = 0xF0101014;
        public int panel = Palette.backgroundDeep;
        public float uiScale = 1;
        public float fontScale = 1;

        /**
         * Reads this scheme's own text field, so a custom scheme's text colour is honoured; only
         * its RGB is kept and the alpha is replaced, as in Theme.withAlpha.
         */
        public int withTextAlpha(float alpha) {
            return Theme.withAlpha(text, alpha);
        }

        public int withMutedAlpha(float alpha) {
            return Theme.withAlpha(textMuted, alpha);
        }
    }

    /**
     * DEFAULT is built when ThemeHolder is first touched, which happens through currentTheme or
     * setTheme.
     */
    static final class ThemeHolder {
        static final ThemeScheme DEFAULT = new ThemeScheme();
        /**
         * volatile makes a reference swapped in by setTheme visible to reads on other threads; it
         * does not cover later writes to the fields of a scheme already installed. DEFAULT is
         * itself mutable, so writing its fields also changes the fallback that setTheme(null)
         * restores.
         */
        static volatile ThemeScheme current = DEFAULT;

        private ThemeHolder() {}
    }

    /**
     * Never null: the value starts at DEFAULT and setTheme maps null back to DEFAULT.
     */
    public static ThemeScheme currentTheme() {
        return ThemeHolder.current;
    }

    /**
     * Installs the given object by reference, so later changes to its fields show through
     * currentTheme.
     */
    public static void setTheme(@Nullable ThemeScheme values) {
        ThemeHolder.current = values == null ? ThemeHolder.DEFAULT : values;
    }

    /**
     * Sizes with a and b suffixes hold equal values (10a and 10b are both 10) but are separate
     * constants. Weights use the 100-step scale from 400 to 900.
     */
    public static final class FontSizes {
        public static final float fontSize10a = 10F;
        public static final float fontSize12a = 12F;
        public static final float fontSize10b = 10F;
        public static final float fontSize11 = 11F;
        public static final float fontSize12b = 12F;
        public static final float fontSize13 = 13F;
        public static final float fontSize14a = 14F;
        public static final float fontSize16a = 16F;
        public static final float fontSize18a = 18F;
        public static final float fontSize20a = 20F;
        public static final float fontSize24a = 24F;
        public static final float fontSize28a = 28F;
        public static final float fontSize32a = 32F;
        public static final float fontSize14b = 14F;
        public static final float fontSize16b = 16F;
        public static final float fontSize18b = 18F;
        public static final float fontSize20b = 20F;
        public static final float fontSize22 = 22F;
        public static final float fontSize24b = 24F;
        public static final float fontSize28b = 28F;
        public static final float fontSize32b = 32F;
        public static final int weightRegular = 400;
        public static final int weightMedium = 500;
        public static final int weightSemibold = 600;
        public static final int weightBold = 700;
        public static final int weightExtrabold = 800;
        public static final int weightBlack = 900;
        public static final float tracking05 = 0.05F;
        public static final float tracking06 = 0.06F;
        public static final float tracking08 = 0.08F;

        private FontSizes() {}
    }

    public static final class Spacing {
        public static final float space2 = 2F;
        public static final float space3 = 3F;
        public static final float space4 = 4F;
        public static final float space6 = 6F;
        public static final float space8 = 8F;
        public static final float space10 = 10F;
        public static final float space12 = 12F;
        public static final float space16 = 16F;
        public static final float space20 = 20F;
        public static final float space24 = 24F;
        public static final float space32 = 32F;
        public static final float space40 = 40F;
        public static final float space48 = 48F;

        private Spacing() {}
    }

    public static final class Radii {
        public static final float radius2 = 2F;
        public static final float radius4 = 4F;
        public static final float radius8 = 8F;
        public static final float radius12 = 12F;
        public static final float radius16 = 16F;

        private Radii() {}
    }

    /**
     * Plain numbers with no shared base; equal values (layoutDim02, 14, 15, 24 and 31 are all 40)
     * are independent, so each must be changed on its own.
     */
    public static final class LayoutSizes {
        public static final float layoutDim01 = 64F;
        public static final float layoutDim02 = 40F;
        public static final float layoutDim03 = 32F;
        public static final float layoutDim04 = 24F;
        public static final float layoutDim05 = 108F;
        public static final float layoutDim06 = 15F;
        public static final float layoutDim07 = 1.5F;
        public static final float layoutDim08 = 26F;
        public static final float layoutDim09 = 24F;
        public static final float layoutDim10 = 16F;
        public static final float layoutDim11 = 12F;
        public static final float layoutDim12 = 7F;
        public static final float layoutDim13 = 2F;
        public static final float layoutDim14 = 40F;
        public static final float layoutDim15 = 40F;
        public static final float layoutDim16 = 48F;
        public static final float layoutDim17 = 24F;
        public static final float layoutDim18 = 16F;
        public static final float layoutDim19 = 4F;
        public static final float layoutDim20 = 200F;
        public static final float layoutDim21 = 12F;
        public static final float layoutDim22 = 2F;
        public static final float layoutDim23 = 12F;
        public static final float layoutDim24 = 40F;
        public static final float layoutDim25 = 22F;
        public static final float layoutDim26 = 16F;
        public static final float layoutDim27 = 24F;
        public static final float layoutDim28 = 143F;
        public static final float layoutDim29 = 8F;
        public static final float layoutDim30 = 450F;
        public static final float layoutDim31 = 40F;
        public static final float layoutDim32 = 3F;
        public static final float layoutDim33 = 48F;
        public static final float layoutDim34 = 48F;
        public static final float layoutDim35 = 3F;
        public static final float layoutDim36 = 2F;
        public static final float layoutDim37 = 3F;

        private LayoutSizes() {}
    }

    public static final class Timings {
        public static final int delayShort = 500;
        public static final int delay700 = 700;
        public static final int delay800 = 800;
        public static final int delay1000 = 1000;
        public static final int delay2000 = 2000;
        public static final int delay3000 = 3000;

        private Timings() {}
    }

    /**
     * fadeFast, fadeFastB and fadeFastC are all 100, and fadeNormal and fadeNormalB are both 200,
     * each as a separate constant.
     */
    public static final class Animations {
        public static final int fadeQuick = 50;
        public static final int fadeFast = 100;
        public static final int fadeNormal = 200;
        public static final float wobbleOffset = -6F;
        public static final float scaleDown = 0.97F;
        public static final int fadeFastB = 100;
        public static final float scaleSubtle = 0.98F;
        public static final int fadeNormalB = 200;
        public static final int fadeFastC = 100;
        public static final int fadeSlow = 400;
        /**
         * Control points x1, y1, x2, y2 of cubic Bézier easing curves whose ends are fixed at
         * (0,0) and (1,1); the three sets match the CSS ease, ease-in and ease-out curves. final
         * fixes only the array reference, so writing an element changes the curve for every user.
         */
        public static final float[] bezierEase = new float[]{0.25F, 0.1f, 0.25f, 1f};
        public static final float[] bezierEaseIn = new float[]{0.42F, 0f, 1f, 1f};
        public static final float[] bezierEaseOut = new float[]{0f, 0f, 0.58f, 1f};

        private Animations() {}
    }

    /**
     * Colour and stop arrays pair by index and each holds three entries, with stops rising from 0
     * to 1.
     */
    public static final class Gradients {
        public static final int overlayColor = argb(13, 15, 18, 0.60f);
        /**
         * fadeOutColors runs from opaque black at 0 to fully transparent by 0.2 and stays
         * transparent up to 1; fadeColors instead passes through 70% black at 0.14.
         */
        public static final int[] fadeOutColors = new int[]{rgb(0, 0, 0), argb(0, 0, 0, 0f), argb(0, 0, 0, 0f)};
        public static final float[] fadeOutStops = new float[]{0f, 0.2f, 1f};
        public static final int[] fadeColors = new int[]{rgb(0, 0, 0), argb(0, 0, 0, 0.7f), argb(0, 0, 0, 0f)};
        public static final float[] fadeStops = new float[]{0f, 0.14f, 1f};

        private Gradients() {}
    }

    /**
     * Prefixes the path with the web GUI texture folder and hands it to
     * Identifiers.wishIdentifier, so guiWebTexture("logo.svg") asks for
     * "textures/gui/web/logo.svg".
     */
    public static class_2960 guiWebTexture(String path) {
        return Identifiers.wishIdentifier("textures/gui/web/" + path);
    }

    /**
     * Same as guiWebTexture but under the icon folder, a different location from a web path that
     * itself starts with icon/, such as windowLogo's.
     */
    public static class_2960 guiIconTexture(String path) {
        return Identifiers.wishIdentifier("textures/gui/icon/" + path);
    }

    /**
     * Identifiers are created when Logos is first accessed. goldLogo skips both helpers and points
     * into textures/gui/menu. The banner is 1720 by 625, a width-to-height ratio of about 2.75.
     */
    public static final class Logos {
        public static final class_2960 logo = Theme.guiWebTexture("logo.svg");
        public static final class_2960 logoFull = Theme.guiWebTexture("logo-full.svg");
        public static final class_2960 windowLogo = Theme.guiWebTexture("icon/window-logo.svg");
        public static final class_2960 mcpvpLogo = Theme.guiWebTexture("img/mcpvp-logo.png");
        public static final class_2960 goldLogo = Identifiers.wishIdentifier("textures/gui/menu/logo-gold.png");
        public static final int bannerWidth = 1720;
        public static final int bannerHeight = 625;
        public static final class_2960 guestAvatar = Theme.guiWebTexture("guest-user.svg");
        public static final class_2960 beeTexture1 = Theme.guiWebTexture("bee1.png");
        public static final class_2960 beeTexture2 = Theme.guiWebTexture("bee2.png");
        public static final int iconSize = 64;
        public static final int smallIconSize = 16;

        private Logos() {}
    }
}
