/*
 * Static drawing and text helpers for menu screens: solid, gradient and outlined rectangles, an
 * anti-aliased rounded card, small icons built from rectangle fills, a full-screen background and
 * string translation. Most shapes are built from fill, which snaps float rectangles outward to
 * whole pixels before calling g's fill, so cards and icons share one rounding rule. The background
 * path registers a class-path image as a texture on first need, guarded by the volatile
 * textureRegistered flag, and draws it only once that flag is set. Text goes through
 * translateFlowString or sanitizeAndTranslate, which try static maps, a FeatureGate catalog and
 * the game's localisation in turn, with cleanBrand rewriting brand names in most results.
 */
package wish.client.ui;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.selvotro.feather.FeatureGate;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1060;
import net.minecraft.class_1074;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Pure obsidian menu components.
 */
public class WishDrawHelper {
    /**
     * Identifier in the wishclient namespace. ensureTextureRegistered binds it and
     * TLO_TEXTURE_MINECRAFT to one shared texture object, and drawFullscreenBackground tries it
     * first.
     */
    public static final class_2960 TLO_TEXTURE_WISH = class_2960.method_60655("wishclient", "textures/gui/tlo.png");
    /**
     * Built from a path alone. It is registered to the same texture as TLO_TEXTURE_WISH and is
     * used by the background only when drawing with that identifier throws.
     */
    public static final class_2960 TLO_TEXTURE_MINECRAFT = class_2960.method_60656("textures/gui/tlo.png");
    /**
     * Set only after a successful registration and never reset. It is volatile so the unlocked
     * fast-path checks see a write made inside the lock. While it is false, each background draw
     * tries registration again.
     */
    private static volatile boolean textureRegistered = false;

    /**
     * Uses double-checked locking: the unlocked test skips the common case, and the locked re-test
     * stops two threads that both saw false from registering twice. A missing texture manager or a
     * missing resource returns without setting the flag, so later calls retry. Any Throwable from
     * decoding or registration is printed to stderr and also leaves the flag false.
     */
    public static void ensureTextureRegistered(class_310 mc) {
        if (textureRegistered || mc == null) return;
        synchronized (WishDrawHelper.class) {
            if (textureRegistered) return;
            try {
                class_1060 tm = mc.method_1531();
                if (tm == null) return;
                // The first path is tried first, and the second is read only when the first
                // resource is absent. If both are absent, nothing is registered and nothing is
                // logged.
                java.io.InputStream is = WishDrawHelper.class.getResourceAsStream("/assets/wishclient/textures/gui/tlo.png");
                if (is == null) {
                    is = WishDrawHelper.class.getResourceAsStream("/assets/wish/textures/gui/menu/tlo.png");
                }
                if (is != null) {
                    try {
                        // Decodes the stream into an image and wraps it in one texture object
                        // named by the fixed supplier. The same object is registered under both
                        // identifiers, so either identifier draws the same pixels.
                        class_1011 img = class_1011.method_4309(is);
                        class_1043 tex = new class_1043(() -> "wish_tlo_background", img);
                        tm.method_4616(TLO_TEXTURE_WISH, tex);
                        tm.method_4616(TLO_TEXTURE_MINECRAFT, tex);
                        // Set only after both registrations succeed. If the second registration
                        // throws, the flag stays false even though the first identifier is already
                        // bound.
                        textureRegistered = true;
                        System.out.println("[WishDrawHelper] Successfully registered dynamic background texture TLO_TEXTURE_WISH!");
                    } finally {
                        // Closes the stream whether decoding succeeded or threw. A close failure
                        // is swallowed, so any earlier exception still propagates to the outer
                        // catch.
                        try { is.close(); } catch (Exception ignored) {}
                    }
                }
            } catch (Throwable t) {
                System.err.println("[WishDrawHelper] Failed to register dynamic background texture: " + t);
            }
        }
    }

    // ── Palette (obsidian operational) ───────────────────────────────────────
    public static final int COLOR_OBSIDIAN_BG = 0xFF06080E;                 // solid deep black
    /**
     * Colors are packed ARGB ints with alpha in the top byte, as drawRoundedCard reads it with >>>
     * 24. A zero top byte makes that method skip the fill or border.
     */
    public static final int COLOR_CARD_BG = 0x6B0E1016;                     // alpha 0.42
    public static final int COLOR_CARD_BG_LIGHTER = 0x8C181B24;             // alpha 0.55
    public static final int COLOR_CARD_BG_DARKER = 0x9E0A0C10;              // alpha 0.62
    public static final int COLOR_CARD_BORDER = 0x5CFFFFFF;                 // alpha 0.36
    public static final int COLOR_CARD_SPECULAR = 0x85FFFFFF;               // subtle top gloss
    public static final int COLOR_TEXT_PRIMARY = 0xFFFFFFFF;
    public static final int COLOR_TEXT_SECONDARY = 0xFFE2E8F0;
    public static final int COLOR_ACCENT = 0xFFFFFFFF;
    /**
     * Translucent overlay that drawFullscreenBackground draws last over the whole screen.
     */
    public static final int COLOR_FADE_OVERLAY = 0x4206080E;

    /**
     * The row background and hover background are numerically equal to COLOR_CARD_BG and
     * COLOR_CARD_BG_LIGHTER; only the row borders differ from the card palette.
     */
    public static final int COLOR_ROW_BG = 0x6B0E1016;
    public static final int COLOR_ROW_BORDER = 0x30FFFFFF;
    public static final int COLOR_ROW_HOVER_BG = 0x8C181B24;
    public static final int COLOR_ROW_HOVER_BORDER = 0x6CFFFFFF;

    // ── Helpers ──────────────────────────────────────────────────────────────
    public static void fill(class_332 g, float x, float y, float w, float h, int color) {
        // Rejects empty or negative sizes, then snaps outward: left and top are floored, right and
        // bottom are ceiled, so any partly covered pixel is filled. For x = 1.3 and w = 2.4 the
        // span runs from 1 to ceil(3.7) = 4, three pixels wide.
        if (w <= 0 || h <= 0) return;
        g.method_25294((int) Math.floor(x), (int) Math.floor(y), (int) Math.ceil(x + w), (int) Math.ceil(y + h), color);
    }

    /**
     * Uses the same outward snapping as fill. top and bottom are the colors at the upper and lower
     * edge, passed to g's gradient call.
     */
    public static void fillGradient(class_332 g, float x, float y, float w, float h, int top, int bottom) {
        if (w <= 0 || h <= 0) return;
        g.method_25296((int) Math.floor(x), (int) Math.floor(y), (int) Math.ceil(x + w), (int) Math.ceil(y + h), top, bottom);
    }

    /**
     * Draws four bands inside the rectangle: full-width top and bottom bands, plus left and right
     * bands shortened by two thicknesses so the corners are not painted twice. For w = 10, h = 6
     * and thickness 1, the sides are 4 tall and start at y + 1. With a fractional thickness,
     * fill's outward rounding can still make neighbouring bands overlap.
     */
    public static void drawOutline(class_332 g, float x, float y, float w, float h, float thickness, int color) {
        if (w <= 0 || h <= 0 || thickness <= 0) return;
        fill(g, x, y, w, thickness, color);
        fill(g, x, y + h - thickness, w, thickness, color);
        fill(g, x, y + thickness, thickness, h - 2 * thickness, color);
        fill(g, x + w - thickness, y + thickness, thickness, h - 2 * thickness, color);
    }

    /**
     * Anti-aliased rounded rectangle with smooth corners and solid core.
     */
    public static void drawRoundedCard(class_332 g, float x, float y, float w, float h,
                                       float radius, int fillColor, int borderColor) {
        // Floors the origin and rounds the size, then splits the card into straight bands plus
        // four corners that are all mirrored from the top-left corner's computation. Each pixel is
        // sampled at its center against a circle of radius r centred r in from each edge. Coverage
        // is r + 0.5 minus that distance, clamped to 0..1.
        if (g == null || w <= 0 || h <= 0) return;
        int x0 = (int) Math.floor(x);
        int y0 = (int) Math.floor(y);
        int ww = Math.round(w);
        int hh = Math.round(h);
        if (ww <= 0 || hh <= 0) return;

        // The radius is clamped to half the rounded width and height, so a 20 x 10 card asked for
        // radius 10 gets r = 5 and becomes a pill.
        float r = Math.min(radius, Math.min(ww / 2f, hh / 2f));
        // At half a pixel or less, no corner would differ from a square, so a plain rectangle and
        // a one-pixel outline are drawn instead.
        if (r <= 0.5f) {
            if ((fillColor & 0xFF000000) != 0) fill(g, x0, y0, ww, hh, fillColor);
            if ((borderColor & 0xFF000000) != 0) drawOutline(g, x0, y0, ww, hh, 1f, borderColor);
            return;
        }

        // rr is the whole-pixel side of each corner square: ceil(r), but never more than half the
        // integer size. For r = 5 it is 5.
        int rr = Math.min((int) Math.ceil(r), Math.min(ww / 2, hh / 2));
        boolean hasFill = (fillColor & 0xFF000000) != 0;
        boolean hasBorder = (borderColor & 0xFF000000) != 0;
        // Alpha and RGB are split so corner pixels can be redrawn with alpha scaled by coverage
        // while keeping the same RGB.
        int fillA = (fillColor >>> 24) & 0xFF;
        int fillRgb = fillColor & 0x00FFFFFF;
        int borderA = (borderColor >>> 24) & 0xFF;
        int borderRgb = borderColor & 0x00FFFFFF;

        // Straight middle bands (incl. edges) for long solid fills
        if (hasFill) {
            // The center band spans the full height between the corner columns, and the side bands
            // cover the rows between the corners. For the 20 x 10 card with rr = 5, only the
            // 10-wide center band is drawn, because hh is not greater than 2 * rr.
            if (ww > 2 * rr) fill(g, x0 + rr, y0, ww - 2 * rr, hh, fillColor);
            if (hh > 2 * rr) {
                fill(g, x0, y0 + rr, rr, hh - 2 * rr, fillColor);
                fill(g, x0 + ww - rr, y0 + rr, rr, hh - 2 * rr, fillColor);
            }
        }
        if (hasBorder) {
            if (ww > 2 * rr) {
                // Straight border edges are one pixel thick and leave the corner squares to the
                // per-pixel pass.
                fill(g, x0 + rr, y0, ww - 2 * rr, 1f, borderColor);
                fill(g, x0 + rr, y0 + hh - 1, ww - 2 * rr, 1f, borderColor);
            }
            if (hh > 2 * rr) {
                fill(g, x0, y0 + rr, 1f, hh - 2 * rr, borderColor);
                fill(g, x0 + ww - 1, y0 + rr, 1f, hh - 2 * rr, borderColor);
            }
        }

        // Corner fill spans for fully covered pixels
        for (int py = 0; py < rr; py++) {
            // Scans the row from the outer edge inward for the first pixel whose center lies fully
            // inside the circle. Distance to the circle's center only shrinks as px grows, so
            // every pixel from startX to rr is also covered and can be drawn as one run. startX
            // stays rr when no pixel qualifies, and the run is then skipped.
            int startX = rr;
            if (hasFill) {
                for (int px = 0; px < rr; px++) {
                    float cx = px + 0.5f - r;
                    float cy = py + 0.5f - r;
                    float d = (float) Math.sqrt(cx * cx + cy * cy);
                    float c = Math.max(0f, Math.min(1f, r + 0.5f - d));
                    if (c >= 0.999f) { startX = px; break; }
                }
                if (startX < rr) {
                    int run = rr - startX;
                    fill(g, x0 + startX, y0 + py, run, 1f, fillColor);
                    // On the right side the run starts at x0 + ww - rr with the same length,
                    // covering the reflections of px in startX..rr - 1. The two lower fills
                    // reflect the row about the bottom edge.
                    fill(g, x0 + ww - rr, y0 + py, run, 1f, fillColor);
                    fill(g, x0 + startX, y0 + hh - 1 - py, run, 1f, fillColor);
                    fill(g, x0 + ww - rr, y0 + hh - 1 - py, run, 1f, fillColor);
                }
            }
            // Per-pixel AA on the boundary rings for all four corners
            for (int px = 0; px < rr; px++) {
                // For r = 5, pixel (0, 0) has center offset (-4.5, -4.5) and distance about 6.36,
                // so its coverage clamps to 0 and it is skipped. Pixel (4, 4) has distance about
                // 0.71 and coverage 1, and the run above already drew it.
                float cx = px + 0.5f - r;
                float cy = py + 0.5f - r;
                float dist = (float) Math.sqrt(cx * cx + cy * cy);
                float coverage = Math.max(0f, Math.min(1f, r + 0.5f - dist));
                if (coverage <= 0f) continue;
                // Border coverage is the outer disk's coverage minus the coverage of a disk one
                // pixel smaller, which leaves a ring about one pixel wide. A pixel centred exactly
                // on the radius has coverage 0.5 and inner coverage 0, so it gets half the border
                // alpha.
                float borderRing = coverage - Math.max(0f, Math.min(1f, r - 1f + 0.5f - dist));
                // Only partly covered pixels are drawn here, with the fill alpha scaled by
                // coverage and truncated to an int. A result of 0 draws nothing.
                if (hasFill && coverage < 0.999f) {
                    int a = (int) (fillA * coverage);
                    if (a > 0) {
                        int c = (a << 24) | fillRgb;
                        fill(g, x0 + px, y0 + py, 1, 1, c);
                        fill(g, x0 + ww - 1 - px, y0 + py, 1, 1, c);
                        fill(g, x0 + px, y0 + hh - 1 - py, 1, 1, c);
                        fill(g, x0 + ww - 1 - px, y0 + hh - 1 - py, 1, 1, c);
                    }
                }
                // Each border pixel is drawn after the fill pixel at the same spot, so it blends
                // on top of the partial fill.
                if (hasBorder && borderRing > 0.001f) {
                    int a = (int) (borderA * borderRing);
                    if (a > 0) {
                        int c = (a << 24) | borderRgb;
                        fill(g, x0 + px, y0 + py, 1, 1, c);
                        fill(g, x0 + ww - 1 - px, y0 + py, 1, 1, c);
                        fill(g, x0 + px, y0 + hh - 1 - py, 1, 1, c);
                        fill(g, x0 + ww - 1 - px, y0 + hh - 1 - py, 1, 1, c);
                    }
                }
            }
        }
    }

    // ── Fullscreen background ────────────────────────────────────────────────
    public static void drawFullscreenBackground(class_332 g, int screenWidth, int screenHeight) {
        // Same as the parallax variant with a zero offset.
        drawFullscreenBackground(g, screenWidth, screenHeight, 0f, 0f);
    }

    /**
     * Builds a rectangle larger than the screen by padX and padY on each side, then shifts it by
     * the parallax offset; an offset no larger than the pad keeps the screen covered. For 1920 x
     * 1080, padX = max(48, 115.2) = 115.2, so the rectangle starts at floor(-115.2) = -116 and is
     * ceil(2150.4) = 2151 wide. For 640 x 360, the 48 minimum wins over 38.4.
     */
    public static void drawFullscreenBackground(class_332 g, int screenWidth, int screenHeight, float parallaxX, float parallaxY) {
        float padX = Math.max(48f, screenWidth * 0.06f);
        float padY = Math.max(36f, screenHeight * 0.06f);
        int bx = (int) Math.floor(-padX + parallaxX);
        int by = (int) Math.floor(-padY + parallaxY);
        int bw = (int) Math.ceil(screenWidth + padX * 2f);
        int bh = (int) Math.ceil(screenHeight + padY * 2f);

        // 1. Obsidian gradient base
        if (g != null) {
            // The gradient is drawn first, so it stays visible wherever the texture is not drawn.
            fillGradient(g, 0, 0, screenWidth, screenHeight, COLOR_OBSIDIAN_BG, COLOR_CARD_BG_DARKER);
        }

        // 2. Register the background texture on demand
        class_310 mc = class_310.method_1551();
        // Registration is attempted on every call until it succeeds, because the flag stays false
        // after a failure.
        if (mc != null && !textureRegistered) {
            ensureTextureRegistered(mc);
        }

        // 3. Draw the background texture stretched over the padded parallax area
        boolean drawn = false;
        // Draws the whole image (UV 0 to 1) stretched over the padded rectangle. If drawing with
        // the first identifier throws, the second identifier, bound to the same texture, is tried.
        // All draw failures are swallowed, and the overlay is drawn either way.
        if (g != null && textureRegistered) {
            try {
                // Draw with wishclient texture
                g.method_70845(TLO_TEXTURE_WISH, bx, by, bx + bw, by + bh, 0.0F, 1.0F, 0.0F, 1.0F);
                drawn = true;
            } catch (Throwable ignored) {}

            if (!drawn) {
                try {
                    // Draw with minecraft texture override
                    g.method_70845(TLO_TEXTURE_MINECRAFT, bx, by, bx + bw, by + bh, 0.0F, 1.0F, 0.0F, 1.0F);
                    drawn = true;
                } catch (Throwable ignored) {}
            }
        }

        // 4. Darken overlay to highlight layouts
        fill(g, 0, 0, screenWidth, screenHeight, COLOR_FADE_OVERLAY);
    }

    // ── Text / icons ─────────────────────────────────────────────────────────
    public static void drawText(class_332 g, class_327 tr, String text, float x, float y, int color, boolean shadow) {
        // Coordinates are rounded to whole pixels. Null or empty text, or a null renderer, draws
        // nothing.
        if (text == null || text.isEmpty() || tr == null) return;
        g.method_51433(tr, text, Math.round(x), Math.round(y), color, shadow);
    }

    public static int getTextWidth(class_327 tr, String text) {
        // Returns 0 for null or empty text or a null renderer, so the centering code in drawButton
        // and drawAvatar puts the text position at the midpoint instead of failing.
        if (text == null || text.isEmpty() || tr == null) return 0;
        return tr.method_1727(text);
    }

    public static void drawPlayTriangle(class_332 g, float x, float y, float size, int color) {
        // Built from columns 1.2 wide, so neighbours overlap after rounding. Each column is
        // centred on y + size / 2, and column height shrinks linearly to the right. For size 10,
        // steps = ceil(8.5) = 9: column 0 is 10 tall, and column 9 has alive 0 and is held at the
        // 1-pixel minimum.
        float triSize = size;
        int steps = (int) Math.ceil(triSize * 0.85f);
        for (int i = 0; i <= steps; i++) {
            float t = (float) i / steps;
            float alive = 1f - t;
            float half = triSize / 2f;
            float ty = y + triSize / 2f - half * alive;
            float th = Math.max(1f, (y + triSize / 2f + half * alive) - ty);
            fill(g, x + i, ty, 1.2f, th, color);
        }
    }

    public static void drawThreeDots(class_332 g, float cx, float cy, int color, boolean vertical) {
        // Three squares, each 2 * d wide and centred on the chosen axis, spaced 6 apart around
        // (cx, cy). With d = 1.6 each square is 3.2 wide before fill rounds it outward.
        float d = 1.6f;
        if (vertical) {
            fill(g, cx - d, cy - 6f - d, d * 2f, d * 2f, color);
            fill(g, cx - d, cy - d, d * 2f, d * 2f, color);
            fill(g, cx - d, cy + 6f - d, d * 2f, d * 2f, color);
        } else {
            fill(g, cx - 6f - d, cy - d, d * 2f, d * 2f, color);
            fill(g, cx - d, cy - d, d * 2f, d * 2f, color);
            fill(g, cx + 6f - d, cy - d, d * 2f, d * 2f, color);
        }
    }

    public static void drawChevronDown(class_332 g, float cx, float cy, float size, int color) {
        // Two diagonals of small blocks that start h to either side of cx at cy - h / 2 and step
        // one pixel inward and down per step. For size 8, h = 4 and steps = 4, so both arms meet
        // at (cx, cy + 2).
        float h = size / 2f;
        int steps = (int) Math.ceil(h);
        for (int i = 0; i <= steps; i++) {
            fill(g, cx - h + i, cy - h * 0.5f + i, 1.4f, 1.5f, color);
            fill(g, cx + h - i, cy - h * 0.5f + i, 1.4f, 1.5f, color);
        }
    }

    public static void drawSearchIcon(class_332 g, float x, float y, int color) {
        // A 9 x 9 outline forms the lens, then four overlapping 2 x 2 squares step one pixel
        // down-right from its lower-right corner to form the handle.
        drawOutline(g, x, y, 9f, 9f, 1.4f, color);
        fill(g, x + 7f, y + 7f, 2f, 2f, color);
        fill(g, x + 8f, y + 8f, 2f, 2f, color);
        fill(g, x + 9f, y + 9f, 2f, 2f, color);
        fill(g, x + 10f, y + 10f, 2f, 2f, color);
    }

    public static void drawPingBars(class_332 g, float x, float y, int ping) {
        // Four bars, bottom-aligned at y + 12, with heights 4, 6.5, 9 and 12. The same thresholds
        // pick the strong color and light the bars: ping 50 lights all four, 100 lights three, 150
        // lights two, and anything above 200 lights only the shortest, in the last color of the
        // chain.
        int strong = ping <= 60 ? 0xFFFFFFFF : ping <= 120 ? 0xFFE2E8F0 : ping <= 200 ? 0xFFF97316 : 0xFFEF4444;
        int weak = 0x44FFFFFF;
        fill(g, x, y + 8f, 2.5f, 4f, strong);
        fill(g, x + 3.5f, y + 5.5f, 2.5f, 6.5f, ping <= 200 ? strong : weak);
        fill(g, x + 7f, y + 3f, 2.5f, 9f, ping <= 120 ? strong : weak);
        fill(g, x + 10.5f, y, 2.5f, 12f, ping <= 60 ? strong : weak);
    }

    public static void drawVerifiedBadge(class_332 g, float x, float y) {
        // A translucent 10 x 10 box with a one-pixel outline, plus four opaque 2 x 2 squares that
        // step down and then up.
        fill(g, x, y, 10f, 10f, 0x44FFFFFF);
        drawOutline(g, x, y, 10f, 10f, 1f, 0x88FFFFFF);
        fill(g, x + 2f, y + 5f, 2f, 2f, 0xFFFFFFFF);
        fill(g, x + 4f, y + 6f, 2f, 2f, 0xFFFFFFFF);
        fill(g, x + 6f, y + 4f, 2f, 2f, 0xFFFFFFFF);
        fill(g, x + 7f, y + 3f, 2f, 2f, 0xFFFFFFFF);
    }

    public static void drawUsersIcon(class_332 g, float x, float y, int color) {
        // The side figure uses color & 0x99FFFFFF, which masks the alpha byte bitwise rather than
        // scaling it. An opaque color gets alpha 0x99, but alpha bits outside the mask are
        // cleared, so an alpha of 0x66 becomes 0.
        fill(g, x + 4f, y, 4f, 4f, color);
        fill(g, x + 2f, y + 5f, 8f, 4f, color);
        fill(g, x, y + 2f, 3f, 3f, color & 0x99FFFFFF);
        fill(g, x, y + 6f, 2f, 3f, color & 0x99FFFFFF);
    }

    public static void drawCubeIcon(class_332 g, float x, float y, int color) {
        // Three faces. The two side faces mask the alpha byte with 0xDD and 0xAA, which gives an
        // opaque color two lower alphas so the faces look shaded.
        fill(g, x + 2f, y, 8f, 4f, color);
        fill(g, x, y + 3f, 6f, 8f, color & 0xDDFFFFFF);
        fill(g, x + 6f, y + 3f, 6f, 8f, color & 0xAAFFFFFF);
    }

    public static void drawUserIcon(class_332 g, float x, float y, float size, int color) {
        // (x, y) is a reference point, not the top-left corner. The head spans y - 0.85 size to y
        // - 0.1 size; the body starts at y + 0.15 size and is 1.7 size wide, centred on x.
        fill(g, x - size * 0.45f, y - size * 0.85f, size * 0.9f, size * 0.75f, color);
        fill(g, x - size * 0.85f, y + size * 0.15f, size * 1.7f, size * 0.7f, color);
    }

    public static void drawStarIcon(class_332 g, float cx, float cy, float r, int color) {
        // Draws rows from -rr to rr with half-width (1 - t^0.45) * rr, where t is the row's
        // distance divided by rr, giving four points with concave sides. For r = 4, row 0 is 8
        // wide, row 1 about 3.7, row 2 about 2.1 and row 3 about 1.0. Row 4 has width 0 and is
        // skipped by the 0.2 threshold. rr is never below 2.
        int rr = Math.max(2, Math.round(r));
        for (int yy = -rr; yy <= rr; yy++) {
            float t = Math.abs(yy) / (float) rr;
            float w = (1f - (float) Math.pow(t, 0.45)) * rr;
            if (w > 0.2f) fill(g, cx - w, cy + yy, w * 2f, 1f, color);
        }
    }

    // ── Buttons / layout ─────────────────────────────────────────────────────
    public static void drawButton(class_332 g, class_327 tr, float x, float y, float w, float h,
                                  String text, boolean hovered, boolean selected) {
        int border = COLOR_CARD_BORDER;
        int textc = COLOR_TEXT_PRIMARY;
        // selected takes precedence over hovered when choosing the background.
        int bgc = selected ? COLOR_CARD_BG_LIGHTER : hovered ? 0x72162030 : COLOR_CARD_BG;
        // drawRoundedCard clamps radius 10 to half the height, so buttons 20 or fewer pixels tall
        // are fully rounded.
        drawRoundedCard(g, x, y, w, h, 10f, bgc, border);
        // A one-pixel highlight line just below the top border, inset 5 px from each side,
        // brighter when selected.
        fill(g, x + 5f, y + 1f, w - 10f, 1f, selected ? 0x4DFFFFFF : 0x24FFFFFF);
        // Centres the text horizontally by its measured width and vertically on an assumed 9-pixel
        // line height.
        drawText(g, tr, text, x + (w - getTextWidth(tr, text)) / 2f, y + (h - 9f) / 2f, textc, true);
    }

    public static void drawHorizontalDivider(class_332 g, float x, float y, float w, int color) {
        fill(g, x, y, w, 1f, color);
    }

    public static void drawAvatar(class_332 g, class_327 tr, String initial, float x, float y, float size) {
        // The card is drawn even when the initial is missing; only the letter is skipped.
        drawRoundedCard(g, x, y, size, size, 5f, 0xFF141A29, 0x44FFFFFF);
        if (initial == null || initial.isEmpty()) return;
        // Uses only the first char, uppercased, and centres it vertically on an assumed 8-pixel
        // glyph height.
        String s = initial.substring(0, 1).toUpperCase();
        drawText(g, tr, s, x + (size - getTextWidth(tr, s)) / 2f, y + (size - 8f) / 2f, 0xFFFFFFFF, false);
    }

    public static float smoothDamp(float current, float target, float speed, float dt) {
        // dt is clamped to 0..0.05, so a long frame cannot jump far and a negative dt cannot move
        // the value away from the target.
        float clampedDt = Math.max(0f, Math.min(dt, 0.05f));
        // Approaches the target exponentially with alpha = 1 - e^(-speed * dt). With speed 10 and
        // dt 0.016, alpha is about 0.148, so moving from 0 toward 100 gives about 14.8. A 1-second
        // dt is treated as 0.05 and gives about 0.393.
        float alpha = 1f - (float) Math.exp(-speed * clampedDt);
        float result = current + (target - current) * alpha;
        // Snaps to the target once within 0.001, so repeated calls settle exactly instead of
        // approaching forever.
        return Math.abs(target - result) < 0.001f ? target : result;
    }

    /**
     * When min is greater than max, the result is min, because the outer max is applied last.
     */
    public static float clamp(float v, float min, float max) { return Math.max(min, Math.min(max, v)); }

    public static void enableScissor(class_332 g, int x, int y, int width, int height) {
        // Converts width and height to the corner coordinates g takes. A null g or a non-positive
        // size sets no scissor.
        if (g == null || width <= 0 || height <= 0) return;
        g.method_44379(x, y, x + width, y + height);
    }

    public static void disableScissor(class_332 g) {
        if (g == null) return;
        g.method_44380();
    }

    // ── Localisation ─────────────────────────────────────────────────────────
    private static final java.util.Map<String, String> STATIC_TRANSLATIONS_EN = new java.util.HashMap<>();
    /**
     * Lookup tables keyed by translation key or by English display text. The English table holds
     * only keys, while the Polish table holds both kinds.
     */
    private static final java.util.Map<String, String> STATIC_TRANSLATIONS_PL = new java.util.HashMap<>();

    static {
        STATIC_TRANSLATIONS_EN.put("feather.titles.mods", "Mods");
        STATIC_TRANSLATIONS_EN.put("wish.titles.mods", "Mods");
        STATIC_TRANSLATIONS_EN.put("feather.selection.editWishMods", "Wish Mods");
        STATIC_TRANSLATIONS_EN.put("wish.selection.editWishMods", "Wish Mods");
        STATIC_TRANSLATIONS_EN.put("feather.selection.editMods", "Wish Mods");

        STATIC_TRANSLATIONS_EN.put("feather.news", "Latest News");
        STATIC_TRANSLATIONS_EN.put("wish.news", "Latest News");
        STATIC_TRANSLATIONS_EN.put("featherui.homePage.latestNews", "Latest News");
        STATIC_TRANSLATIONS_EN.put("wishui.homePage.latestNews", "Latest News");
        STATIC_TRANSLATIONS_EN.put("homePage.latestNews", "Latest News");
        STATIC_TRANSLATIONS_EN.put("homePage.quitButtonText", "Quit Game");

        STATIC_TRANSLATIONS_EN.put("feather.titles.generalsettings", "General Settings");
        STATIC_TRANSLATIONS_EN.put("wish.titles.generalsettings", "General Settings");
        STATIC_TRANSLATIONS_EN.put("feather.titles.serverlistSettings", "Server List Settings");
        STATIC_TRANSLATIONS_EN.put("wish.titles.serverlistSettings", "Server List Settings");
        STATIC_TRANSLATIONS_EN.put("feather.titles.geolocationTitle", "Geolocation");
        STATIC_TRANSLATIONS_EN.put("wish.titles.geolocationTitle", "Geolocation");
        STATIC_TRANSLATIONS_EN.put("feather.titles.chromasettings", "Chroma Settings");
        STATIC_TRANSLATIONS_EN.put("wish.titles.chromasettings", "Chroma Settings");

        STATIC_TRANSLATIONS_EN.put("feather.titles.modpreview", "Mod Preview");
        STATIC_TRANSLATIONS_EN.put("wish.titles.modpreview", "Mod Preview");
        STATIC_TRANSLATIONS_EN.put("feather.titles.ui", "UI Settings");
        STATIC_TRANSLATIONS_EN.put("wish.titles.ui", "UI Settings");
        STATIC_TRANSLATIONS_EN.put("feather.titles.hudeditor", "HUD Editor");
        STATIC_TRANSLATIONS_EN.put("wish.titles.hudeditor", "HUD Editor");
        STATIC_TRANSLATIONS_EN.put("feather.titles.sound", "Sound Settings");
        STATIC_TRANSLATIONS_EN.put("wish.titles.sound", "Sound Settings");
        STATIC_TRANSLATIONS_EN.put("feather.titles.keybinds", "Keybinds");
        STATIC_TRANSLATIONS_EN.put("wish.titles.keybinds", "Keybinds");
        STATIC_TRANSLATIONS_EN.put("feather.titles.inactivegamesettings", "Inactive Game Settings");
        STATIC_TRANSLATIONS_EN.put("wish.titles.inactivegamesettings", "Inactive Game Settings");
        STATIC_TRANSLATIONS_EN.put("feather.titles.layout", "Layout");
        STATIC_TRANSLATIONS_EN.put("wish.titles.layout", "Layout");
        STATIC_TRANSLATIONS_EN.put("feather.titles.developer", "Developer");
        STATIC_TRANSLATIONS_EN.put("wish.titles.developer", "Developer");
        STATIC_TRANSLATIONS_EN.put("menu.disconnect", "Disconnect");
        STATIC_TRANSLATIONS_EN.put("menu.returnToMenu", "Save and Quit");
        STATIC_TRANSLATIONS_EN.put("menu.returnToGame", "Back to Game");
        STATIC_TRANSLATIONS_EN.put("menu.game", "Game Menu");

        STATIC_TRANSLATIONS_PL.put("feather.titles.mods", "Mody");
        STATIC_TRANSLATIONS_PL.put("wish.titles.mods", "Mody");
        STATIC_TRANSLATIONS_PL.put("feather.selection.editWishMods", "Mody Wish");
        STATIC_TRANSLATIONS_PL.put("wish.selection.editWishMods", "Mody Wish");
        STATIC_TRANSLATIONS_PL.put("feather.selection.editMods", "Mody Wish");

        STATIC_TRANSLATIONS_PL.put("feather.news", "Aktualności");
        STATIC_TRANSLATIONS_PL.put("wish.news", "Aktualności");
        STATIC_TRANSLATIONS_PL.put("featherui.homePage.latestNews", "Aktualności");
        STATIC_TRANSLATIONS_PL.put("wishui.homePage.latestNews", "Aktualności");
        STATIC_TRANSLATIONS_PL.put("homePage.latestNews", "Aktualności");
        STATIC_TRANSLATIONS_PL.put("homePage.quitButtonText", "Wyjdź z gry");
        STATIC_TRANSLATIONS_PL.put("menu.disconnect", "Rozłącz się");
        STATIC_TRANSLATIONS_PL.put("menu.returnToMenu", "Zapisz i wyjdź");
        STATIC_TRANSLATIONS_PL.put("menu.returnToGame", "Graj dalej");
        STATIC_TRANSLATIONS_PL.put("menu.game", "Menu gry");

        STATIC_TRANSLATIONS_PL.put("feather.titles.generalsettings", "Ustawienia Ogólne");
        STATIC_TRANSLATIONS_PL.put("wish.titles.generalsettings", "Ustawienia Ogólne");
        STATIC_TRANSLATIONS_PL.put("feather.titles.serverlistSettings", "Ustawienia Listy Serwerów");
        STATIC_TRANSLATIONS_PL.put("wish.titles.serverlistSettings", "Ustawienia Listy Serwerów");
        STATIC_TRANSLATIONS_PL.put("feather.titles.geolocationTitle", "Geolokalizacja");
        STATIC_TRANSLATIONS_PL.put("wish.titles.geolocationTitle", "Geolokalizacja");
        STATIC_TRANSLATIONS_PL.put("feather.titles.chromasettings", "Ustawienia Chroma");
        STATIC_TRANSLATIONS_PL.put("wish.titles.chromasettings", "Ustawienia Chroma");

        STATIC_TRANSLATIONS_PL.put("feather.titles.modpreview", "Podgląd Modów");
        STATIC_TRANSLATIONS_PL.put("wish.titles.modpreview", "Podgląd Modów");
        STATIC_TRANSLATIONS_PL.put("feather.titles.ui", "Ustawienia Interfejsu");
        STATIC_TRANSLATIONS_PL.put("wish.titles.ui", "Ustawienia Interfejsu");
        STATIC_TRANSLATIONS_PL.put("feather.titles.hudeditor", "Edytor HUD");
        STATIC_TRANSLATIONS_PL.put("wish.titles.hudeditor", "Edytor HUD");
        STATIC_TRANSLATIONS_PL.put("feather.titles.sound", "Ustawienia Dźwięku");
        STATIC_TRANSLATIONS_PL.put("wish.titles.sound", "Ustawienia Dźwięku");
        STATIC_TRANSLATIONS_PL.put("feather.titles.keybinds", "Skróty Klawiszowe");
        STATIC_TRANSLATIONS_PL.put("wish.titles.keybinds", "Skróty Klawiszowe");
        STATIC_TRANSLATIONS_PL.put("feather.titles.inactivegamesettings", "Ustawienia Nieaktywnej Gry");
        STATIC_TRANSLATIONS_PL.put("wish.titles.inactivegamesettings", "Ustawienia Nieaktywnej Gry");
        STATIC_TRANSLATIONS_PL.put("feather.titles.layout", "Układ");
        STATIC_TRANSLATIONS_PL.put("wish.titles.layout", "Układ");
        STATIC_TRANSLATIONS_PL.put("feather.titles.developer", "Deweloperskie");
        STATIC_TRANSLATIONS_PL.put("wish.titles.developer", "Deweloperskie");

        // Static Translations mapping (Tab labels, settings options and commonly used phrases)
        STATIC_TRANSLATIONS_PL.put("Mods", "Mody");
        // These entries are keyed by English display strings, for callers that pass already
        // rendered text instead of a key. translateFlowString consults them only for a Polish
        // locale.
        STATIC_TRANSLATIONS_PL.put("All Mods", "Wszystkie mody");
        STATIC_TRANSLATIONS_PL.put("General", "Ogólne");
        STATIC_TRANSLATIONS_PL.put("Performance", "Wydajność");
        STATIC_TRANSLATIONS_PL.put("Cosmetic", "Kosmetyki");
        STATIC_TRANSLATIONS_PL.put("Graphics", "Grafika");
        STATIC_TRANSLATIONS_PL.put("Social", "Społeczność");
        STATIC_TRANSLATIONS_PL.put("Wardrobe", "Garderoba");
        STATIC_TRANSLATIONS_PL.put("Settings", "Ustawienia");
        STATIC_TRANSLATIONS_PL.put("Wish Settings", "Ustawienia Wish");
        STATIC_TRANSLATIONS_PL.put("Store", "Sklep");
        STATIC_TRANSLATIONS_PL.put("Enabled", "Włączony");
        STATIC_TRANSLATIONS_PL.put("Disabled", "Wyłączony");

        // World config & selection screen mapping
        STATIC_TRANSLATIONS_PL.put("Edit World", "Edytuj świat");
        STATIC_TRANSLATIONS_PL.put("Change your world settings", "Zmień ustawienia swojego świata");
        STATIC_TRANSLATIONS_PL.put("Create World", "Utwórz świat");
        STATIC_TRANSLATIONS_PL.put("Save World", "Zapisz świat");

        // Advanced tabs mapping
        STATIC_TRANSLATIONS_PL.put("Advanced", "Zaawansowane");
        STATIC_TRANSLATIONS_PL.put("Advanced Settings", "Ustawienia zaawansowane");
        STATIC_TRANSLATIONS_PL.put("Configure advanced world properties and maintenance.", "Skonfiguruj zaawansowane właściwości i konserwację świata.");

        STATIC_TRANSLATIONS_PL.put("Game Rules", "Zasady gry");
        STATIC_TRANSLATIONS_PL.put("Permissions", "Uprawnienia");
        STATIC_TRANSLATIONS_PL.put("Experiments", "Eksperymenty");
        STATIC_TRANSLATIONS_PL.put("Data Packs", "Paczki danych");
        STATIC_TRANSLATIONS_PL.put("Backup", "Kopia zapasowa");

        // Option values translations
        STATIC_TRANSLATIONS_PL.put("World Options", "Opcje świata");
        STATIC_TRANSLATIONS_PL.put("Hardcore Mode", "Tryb Hardcore");
        STATIC_TRANSLATIONS_PL.put("World is locked to hardest difficulty and one life only.", "Świat jest zablokowany na najwyższym poziomie trudności i jednym życiu.");
        STATIC_TRANSLATIONS_PL.put("Reset Icon", "Resetuj ikonę");
        STATIC_TRANSLATIONS_PL.put("Reset the world icon to default", "Przywróć domyślną ikonę świata");

        // File & maintenance actions translations
        STATIC_TRANSLATIONS_PL.put("Open World Folder", "Otwórz folder świata");
        STATIC_TRANSLATIONS_PL.put("Open this world's save directory in file manager", "Otwórz folder zapisu tego świata");
        STATIC_TRANSLATIONS_PL.put("Optimize World", "Optymalizuj świat");
        STATIC_TRANSLATIONS_PL.put("Upgrade and optimize chunks for improved performance", "Zaktualizuj i zoptymalizuj chunki dla lepszej wydajności");
        STATIC_TRANSLATIONS_PL.put("Make Backup", "Utwórz kopię");
        STATIC_TRANSLATIONS_PL.put("Create a compressed zip backup of this world", "Utwórz spakowaną kopię zapasową tego świata");
        STATIC_TRANSLATIONS_PL.put("Open Backups Folder", "Otwórz folder kopii");
        STATIC_TRANSLATIONS_PL.put("Open the backups folder in file manager", "Otwórz folder kopii zapasowych");

        // Permissions table translations
        STATIC_TRANSLATIONS_PL.put("Friendly Fire", "Ogień sojuszniczy");
        STATIC_TRANSLATIONS_PL.put("Keep Inventory", "Zachowaj ekwipunek");
        STATIC_TRANSLATIONS_PL.put("Mob Spawning", "Pojawianie się mobów");
        STATIC_TRANSLATIONS_PL.put("Natural Regen", "Naturalna regeneracja");
        STATIC_TRANSLATIONS_PL.put("Tile Drops", "Wypadanie bloków");
        STATIC_TRANSLATIONS_PL.put("Default Player Level", "Domyślny poziom gracza");

        // Permission levels translations
        STATIC_TRANSLATIONS_PL.put("Member", "Członek");
        STATIC_TRANSLATIONS_PL.put("Visitor", "Gość");
        STATIC_TRANSLATIONS_PL.put("Operator", "Operator");

        // Account manager translations
        STATIC_TRANSLATIONS_PL.put("Account Manager", "Menedżer kont");
        STATIC_TRANSLATIONS_PL.put("Switch Account", "Zmień konto");
        STATIC_TRANSLATIONS_PL.put("Import Profile", "Importuj profil");

        STATIC_TRANSLATIONS_PL.put("ON", "WŁ");
        STATIC_TRANSLATIONS_PL.put("OFF", "WYŁ");
    }

    /**
     * Maps English labels to the game's own localisation keys, so translateFlowString can return
     * the game's text for the active language. Two labels share menu.quit.
     */
    private static final java.util.Map<String, String> VANILLA_I18N_KEYS = new java.util.HashMap<>();
    static {
        VANILLA_I18N_KEYS.put("Singleplayer", "menu.singleplayer");
        VANILLA_I18N_KEYS.put("Multiplayer", "menu.multiplayer");
        VANILLA_I18N_KEYS.put("Options", "menu.options");
        VANILLA_I18N_KEYS.put("Quit", "menu.quit");
        VANILLA_I18N_KEYS.put("Quit Game", "menu.quit");
        VANILLA_I18N_KEYS.put("Back to Game", "menu.returnToGame");
        VANILLA_I18N_KEYS.put("Save & Quit", "menu.returnToMenu");
        VANILLA_I18N_KEYS.put("Disconnect", "menu.disconnect");
        VANILLA_I18N_KEYS.put("Resource Packs", "options.resourcepack");
        VANILLA_I18N_KEYS.put("Cancel", "gui.cancel");
        VANILLA_I18N_KEYS.put("Back", "gui.back");
        VANILLA_I18N_KEYS.put("Done", "gui.done");
        VANILLA_I18N_KEYS.put("Yes", "gui.yes");
        VANILLA_I18N_KEYS.put("No", "gui.no");
        VANILLA_I18N_KEYS.put("Play Selected World", "selectWorld.select");
        VANILLA_I18N_KEYS.put("Create New World", "selectWorld.create");
        VANILLA_I18N_KEYS.put("Edit", "selectWorld.edit");
        VANILLA_I18N_KEYS.put("Delete", "selectWorld.delete");
        VANILLA_I18N_KEYS.put("Recreate", "selectWorld.recreate");
        VANILLA_I18N_KEYS.put("Join Server", "selectServer.select");
        VANILLA_I18N_KEYS.put("Direct Connect", "selectServer.direct");
        VANILLA_I18N_KEYS.put("Add Server", "selectServer.add");
        VANILLA_I18N_KEYS.put("Refresh", "selectServer.refresh");
        VANILLA_I18N_KEYS.put("Respawn", "deathScreen.respawn");
        VANILLA_I18N_KEYS.put("Title Screen", "deathScreen.titleScreen");
    }

    /**
     * Tries, in order, the game's localisation for a label in VANILLA_I18N_KEYS, then the Polish
     * table when the locale is Polish, then the unchanged text. For "Done", the game's text for
     * gui.done wins. For "Graphics", a Polish locale gives the table entry and any other locale
     * returns "Graphics". The English static table is not used, and null or empty input is
     * returned unchanged.
     */
    public static String translateFlowString(String text) {
        if (text == null || text.isEmpty()) return text;
        String vanillaKey = VANILLA_I18N_KEYS.get(text);
        if (vanillaKey != null) {
            try {
                String translated = class_1074.method_4662(vanillaKey, new Object[0]);
                // An empty result, or one equal to the key, counts as untranslated and falls
                // through.
                if (translated != null && !translated.isEmpty() && !translated.equals(vanillaKey)) {
                    return translated;
                }
            } catch (Throwable ignored) {}
        }
        if (isPolish()) {
            String plString = STATIC_TRANSLATIONS_PL.get(text);
            if (plString != null) {
                return plString;
            }
        }
        return text;
    }

    /**
     * True only when the game instance and its language manager both exist and the lowercased
     * language code starts with pl. Any exception gives false.
     */
    public static boolean isPolish() {
        try {
            class_310 mc = class_310.method_1551();
            if (mc == null || mc.method_1526() == null) return false;
            String lang = mc.method_1526().method_4669();
            return lang != null && lang.toLowerCase().startsWith("pl");
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Returns the first hit from these sources in order: the static table for the current locale,
     * FeatureGate.getInstance(), the static FeatureGate.instance field, the game's localisation,
     * and finally a humanised form of the key's last segment. Null or blank input gives an empty
     * string. Every source except the static table passes through cleanBrand.
     */
    public static String sanitizeAndTranslate(String raw) {
        if (raw == null) return "";
        String trimmed = raw.trim();
        if (trimmed.isEmpty()) return "";

        // Static hits are returned exactly as stored, without cleanBrand.
        String staticTr = isPolish() ? STATIC_TRANSLATIONS_PL.get(trimmed) : STATIC_TRANSLATIONS_EN.get(trimmed);
        if (staticTr != null) {
            return staticTr;
        }

        FeatureGate catalog = null;
        try {
            catalog = FeatureGate.getInstance();
            if (catalog != null) {
                String lookup = catalog.translate(trimmed);
                // A key that is not found is retried with the other key prefix: for a wish. key,
                // substring(5) drops the prefix and the other prefix is prepended, and the reverse
                // case uses substring(8). A null or empty result from both attempts falls through
                // to the next source.
                if (lookup == null && trimmed.startsWith("wish.")) {
                    lookup = catalog.translate("feather." + trimmed.substring(5));
                } else if (lookup == null && trimmed.startsWith("feather.")) {
                    lookup = catalog.translate("wish." + trimmed.substring(8));
                }
                if (lookup != null && !lookup.isEmpty()) {
                    return cleanBrand(lookup);
                }
            }
        } catch (Throwable ignored) {}

        try {
            // Repeats the catalog lookup through the static field. An exception in either lookup
            // is swallowed, so it only moves on to the next source.
            catalog = FeatureGate.instance;
            if (catalog != null) {
                String lookup = catalog.translate(trimmed);
                if (lookup == null && trimmed.startsWith("wish.")) {
                    lookup = catalog.translate("feather." + trimmed.substring(5));
                } else if (lookup == null && trimmed.startsWith("feather.")) {
                    lookup = catalog.translate("wish." + trimmed.substring(8));
                }
                if (lookup != null && !lookup.isEmpty()) {
                    return cleanBrand(lookup);
                }
            }
        } catch (Throwable ignored) {}

        try {
            // Only keys the game reports as known are translated, and a result equal to the key is
            // ignored.
            if (class_1074.method_4663(trimmed)) {
                String tr = class_1074.method_4662(trimmed, new Object[0]);
                if (tr != null && !tr.isEmpty() && !tr.equals(trimmed)) {
                    return cleanBrand(tr);
                }
            }
        } catch (Throwable ignored) {}

        // Key-like text without spaces: humanise the last key segment
        if ((trimmed.startsWith("feather.") || trimmed.startsWith("wish.") || trimmed.startsWith("featherui.") || trimmed.startsWith("wishui.") || trimmed.contains(".")) && !trimmed.contains(" ")) {
            // Any text with a dot and no space reaches this branch, because each listed prefix
            // itself contains a dot. The segment after the final dot is capitalised, with a space
            // added before each uppercase letter, so foo.barBazQux becomes Bar Baz Qux. When the
            // dot is the last character, the whole text is kept as the tail.
            String tail = trimmed;
            int dot = tail.lastIndexOf('.');
            if (dot >= 0 && dot < tail.length() - 1) tail = tail.substring(dot + 1);
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < tail.length(); i++) {
                char c = tail.charAt(i);
                if (i == 0) {
                    out.append(Character.toUpperCase(c));
                } else if (Character.isUpperCase(c)) {
                    out.append(' ').append(c);
                } else {
                    out.append(c);
                }
            }
            return cleanBrand(out.toString().trim());
        }
        return cleanBrand(trimmed);
    }

    /**
     * Returns an empty string for null. Text containing any of the four marker substrings, checked
     * in lowercase, is replaced entirely: by a disconnect label when method_1562 is non-null and
     * method_1542 is false, otherwise by a save-and-quit label. isPolish picks the Polish or
     * English label.
     */
    public static String cleanBrand(String text) {
        if (text == null) return "";
        String lowerText = text.toLowerCase();
        
        if (lowerText.contains("wychodzisz") || lowerText.contains("szefów") || lowerText.contains("szefow") || lowerText.contains("szefy")) {
            class_310 mc = class_310.method_1551();
            boolean inServer = mc != null && mc.method_1562() != null && !mc.method_1542();
            if (inServer) {
                return isPolish() ? "Rozłącz się" : "Disconnect";
            } else {
                return isPolish() ? "Zapisz i wyjdź do menu głównego" : "Save and Quit to Title";
            }
        }
        
        // Applies case-sensitive replacements in a fixed order, with the multi-word phrases before
        // the bare capitalised words. This replaces the Polish settings phrase whole; otherwise
        // the shorter word rule would change only its first part and leave a trailing letter
        // behind. Mixed-case spellings other than those listed pass through unchanged.
        return text.replace("Feather Client", "Wish Client")
                   .replace("FEATHER CLIENT", "WISH CLIENT")
                   .replace("feather client", "wish client")
                   .replace("Dawn Client", "Wish Client")
                   .replace("DAWN CLIENT", "WISH CLIENT")
                   .replace("dawn client", "wish client")
                   .replace("Feather Settings", "Wish Settings")
                   .replace("Ustawienia Dawna", "Ustawienia Wish")
                   .replace("Ustawienia Feather", "Ustawienia Wish")
                   .replace("Feather", "Wish")
                   .replace("FEATHER", "WISH")
                   .replace("Dawn", "Wish")
                   .replace("DAWN", "WISH");
    }
}
