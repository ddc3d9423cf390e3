/*
 * Radial emote picker that shows eight emotes per page, sorted by slug, around the screen center.
 * slotIndexAt turns a pointer offset into an emote index and is used both by emoteAt for selection
 * and by render for highlighting. render draws the eight ring segments, a cached looping player
 * preview for each occupied segment, the page label, two page buttons and a tooltip for the
 * hovered emote. The page changes only through handleScroll and is kept within the valid range by
 * the constructor and by turnPage.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.matrix.FWorldPose;
import gg.telvavio.renderer.matrix.IMatrixScope;
import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_310;
import net.minecraft.class_5481;

import org.jetbrains.annotations.Nullable;

public class EmoteWheel {

    /**
     * The segment math relies on eight segments: slotIndexAt divides by 45 degrees, and render
     * steps by 45 degrees.
     */
    private static final int EMOTES_PER_PAGE = 8;
    /**
     * Points within radius * 0.38 of the center select no emote; this dead zone holds the page
     * buttons and label, and the same ratio is passed to ArcSceneNode as the ring's inner radius.
     */
    private static final float INNER_RADIUS_RATIO = 0.38F;

    private final List<EmoteCategoryRef> emotes;
    /**
     * Keyed by slug and filled lazily in render, so each preview keeps its playback state across
     * frames; a caller can pass in a map so previews outlive this wheel.
     */
    private final Map<String, PreviewPlayerModel> previews;
    /**
     * Zero-based and always within 0 to pageCount() - 1.
     */
    private int page;

    public EmoteWheel(Collection<EmoteCategoryRef> emotes) {
        this(emotes, 0);
    }

    public EmoteWheel(Collection<EmoteCategoryRef> emotes, int page) {
        this(emotes, page, new HashMap<>());
    }

    public EmoteWheel(Collection<EmoteCategoryRef> emotes, int page, Map<String, PreviewPlayerModel> previews) {
        // Copying and then sorting by slug makes emote indices independent of the caller's order,
        // and the caller's collection is left unchanged.
        this.emotes = new ArrayList<>(emotes);
        this.emotes.sort(Comparator.comparing(EmoteCategoryRef::getSlug));
        this.previews = previews;
        // Clamps the requested page; for example, page 5 with 10 emotes (2 pages) becomes 1, and a
        // negative page becomes 0.
        this.page = Math.max(0, Math.min(page, pageCount() - 1));
    }

    /**
     * Half the smaller screen side minus 36, limited to 30 to 110; 320x240 gives 84, 1920x1080
     * gives 110 and 100x80 gives 30.
     */
    private static float computeRadius(int screenWidth, int screenHeight) {
        return Math.max(30F, Math.min(110F, Math.min(screenWidth, screenHeight) / 2F - 36F));
    }

    /**
     * Rounds up and never returns less than 1, so an empty wheel still has one page; 17 emotes
     * give (17 + 7) / 8 = 3.
     */
    private int pageCount() {
        return Math.max(1, (emotes.size() + EMOTES_PER_PAGE - 1) / EMOTES_PER_PAGE);
    }

    @Nullable
    public EmoteCategoryRef emoteAt(int screenWidth, int screenHeight, double mouseX, double mouseY) {
        // Offsets are measured from the screen center; the result is null in the dead zone or over
        // an empty segment.
        int idx = slotIndexAt(mouseX - screenWidth / 2F, mouseY - screenHeight / 2F, computeRadius(screenWidth, screenHeight), page, emotes.size());
        return idx >= 0 ? emotes.get(idx) : null;
    }

    /**
     * Returns an absolute emote index, or -1 for the dead zone or an empty segment. Points outside
     * the ring still map to a segment, so render checks the outer radius itself before showing a
     * tooltip.
     */
    public static int slotIndexAt(double dx, double dy, float radius, int page, int emoteCount) {
        double dist = Math.hypot(dx, dy);
        if (dist <= radius * INNER_RADIUS_RATIO) {
            return -1;
        }
        // In screen coordinates atan2 is 0 to the right and increases clockwise; adding 112.5 puts
        // the segment centered on straight up (-90 degrees) at 0 to 45, and adding 360 keeps the
        // value positive before the modulo.
        double deg = (Math.toDegrees(Math.atan2(dy, dx)) + 112.5 + 360.0) % 360.0;
        int clockwiseSlot = (int) (deg / 45.0);
        // Segments 0 to 3 hold emotes 0, 2, 4, 6 and segments 4 to 7 hold 1, 3, 5, 7, so
        // consecutive emotes sit on opposite sides; for example, segment 5 gives 10 % 8 + 10 / 8 =
        // 3.
        int base = (clockwiseSlot * 2) % EMOTES_PER_PAGE + (clockwiseSlot * 2) / EMOTES_PER_PAGE;
        int idx = page * EMOTES_PER_PAGE + base;
        return idx < emoteCount ? idx : -1;
    }

    /**
     * One third of the dead-zone radius, capped at 10; radius 110 gives 10 and radius 30 gives
     * 3.8. Because the buttons sit 2r from the center, their outer edge at 3r never goes past the
     * dead zone.
     */
    private static float buttonRadius(float radius) {
        return Math.min(10F, radius * INNER_RADIUS_RATIO / 3F);
    }

    /**
     * Returns -1 for the left button, 1 for the right one and 0 for neither; the button centers
     * are at plus and minus 2r on the horizontal line through the center.
     */
    private static int buttonDirectionAt(double dx, double dy, float radius) {
        float r = buttonRadius(radius);
        for (int direction = -1; direction <= 1; direction += 2) {
            if (Math.hypot(dx - direction * r * 2F, dy) <= r) {
                return direction;
            }
        }
        return 0;
    }

    /**
     * Moves one page in the direction of the button under the pointer; a direction of 0 leaves the
     * page unchanged, and a single page is never changed.
     */
    public void handleScroll(int screenWidth, int screenHeight, double mouseX, double mouseY) {
        if (pageCount() > 1) {
            turnPage(buttonDirectionAt(mouseX - screenWidth / 2F, mouseY - screenHeight / 2F, computeRadius(screenWidth, screenHeight)));
        }
    }

    public void render(GuiContext drawContext, int screenWidth, int screenHeight, double mouseX, double mouseY) {
        Transform transform = drawContext.createTransform();
        ISceneCollector c = drawContext.getSceneCollector();
        float cx = screenWidth / 2F, cy = screenHeight / 2F;
        float radius = computeRadius(screenWidth, screenHeight);
        // Uses the same geometry as emoteAt, so the highlighted segment is the one a click would
        // select.
        int hovered = slotIndexAt(mouseX - cx, mouseY - cy, radius, page, emotes.size());

        // All eight segments are drawn even when empty, so the ring keeps its shape on a partly
        // filled page.
        for (int clockwiseSlot = 0; clockwiseSlot < EMOTES_PER_PAGE; clockwiseSlot++) {
            // Must match the segment-to-emote mapping in slotIndexAt, or highlights and previews
            // would land on the wrong segment.
            int base = (clockwiseSlot * 2) % EMOTES_PER_PAGE + (clockwiseSlot * 2) / EMOTES_PER_PAGE;
            int idx = page * EMOTES_PER_PAGE + base;
            boolean active = idx < emotes.size();
            // Three fills are used: hovered, occupied and empty; the empty fill is reused below
            // for page buttons when there is only one page.
            int fill = idx == hovered ? -530164276
                    : active ? -802872016
                    : -2144325576;

            // Each arc starts 1 degree after its hit-test boundary and sweeps 43 of its 45
            // degrees, which leaves a 2-degree gap between segments; segment 0 draws from -111.5
            // to -68.5 but is hit-tested from -112.5 to -67.5.
            c.submit(new ArcSceneNode(RenderState.OPAQUE_BLEND,
                    transform,
                    cx,
                    cy,
                    0F,
                    radius,
                    INNER_RADIUS_RATIO,
                    clockwiseSlot * 45F - 111.5F,
                    43F,
                    IconFactory.solidColorIcon(fill)));
            if (!active) continue;

            // Segment centers lie at slot * 45 - 90 degrees, so segment 0 points straight up;
            // previews are placed at 70% of the radius.
            double angle = Math.toRadians(clockwiseSlot * 45 - 90);
            float previewX = cx + (float) Math.cos(angle) * radius * 0.7F;
            float previewY = cy + (float) Math.sin(angle) * radius * 0.7F;
            EmoteCategoryRef emote = emotes.get(idx);
            PreviewPlayerModel player = previews.get(emote.getSlug());
            // On the first draw of an emote, a preview is created that returns the emote's
            // playback as its cape and plays it looped on each render, and it is stored by slug
            // for later frames.
            if (player == null) {
                EmotePlayback emotePlayback = EmotePlayback.forEmote(emote);
                previews.put(emote.getSlug(), player = new PreviewPlayerModel() {

                    @Override
                    public EmotePlayback getCape() {
                        return emotePlayback;
                    }

                    @Override
                    public void renderModel(PlayerModelHolder bindableTexture, float tickDelta) {
                        emotePlayback.playLooped(this, bindableTexture, tickDelta, true);
                    }

                });
            }

            // The preview pose starts from the GUI transform and is moved 1000 units along z.
            FWorldPose model_view_previous = new FWorldPose();
            model_view_previous.mulPose(transform.toMat4());
            model_view_previous.translate(0.0F, 0.0F, 1000.0F);
            // Drawn at whole-pixel coordinates with full-bright light, at size radius * 0.25 and
            // fitted 2 units inside that size.
            c.submit(new PlayerPreview(model_view_previous, RenderStateConverter.toRenderData(player, AtlasRendererUtils.FULL_BRIGHT_LIGHT, 0F, true, null), null, (int) previewX, (int) previewY, radius * 0.25F, -15F, 0F, PlayerPreview.Offsets.ORIGIN).withFitRadius(radius * 0.25F - 2F));
        }

        float buttonRadius = buttonRadius(radius);
        // The page label is one-based and centered just below the buttons, at cy + buttonRadius +
        // 5.
        String pageText = (page + 1) + " / " + pageCount();
        c.submit(new TextElement2(RenderStateKey.NORMAL,
                transform,
                cx - Fonts.stringWidth(pageText) / 2F,
                cy + buttonRadius + 5F,
                TextSequence.of(pageText),
                Brushes.fromArgb(0xFFCCCCCC)));

        int hoveredButton = buttonDirectionAt(mouseX - cx, mouseY - cy, radius);
        boolean multiPage = pageCount() > 1;
        for (int direction = -1; direction <= 1; direction += 2) {
            float buttonX = cx + direction * buttonRadius * 2F;
            // With only one page, both buttons use the empty-segment fill and their arrows are
            // drawn grey.
            int buttonFill = !multiPage ? -2144325576
                    : hoveredButton == direction ? -530164276
                    : -802872016;

            c.submit(new ArcSceneNode(RenderState.OPAQUE_BLEND, transform, buttonX, cy, 0F, buttonRadius, 0F, 0F, 360F, IconFactory.solidColorIcon(buttonFill)));
            String arrow = direction < 0 ? "\u2190" : "\u2192";
            c.submit(new TextElement2(RenderStateKey.NORMAL,
                    transform,
                    buttonX - Fonts.stringWidth(arrow) / 2F,
                    cy - 3F,
                    TextSequence.of(arrow),
                    Brushes.fromArgb(multiPage ? 0xFFFFFFFF : 0xFF777777)));
        }

        // Requires the pointer to be inside the outer radius, because slotIndexAt also matches
        // points beyond the ring.
        if (hovered >= 0 && Math.hypot(mouseX - cx, mouseY - cy) <= radius) {
            renderTooltip(drawContext, emotes.get(hovered), screenWidth, screenHeight, mouseX, mouseY);
        }
    }

    private void renderTooltip(GuiContext drawContext, EmoteCategoryRef emote, int screenWidth, int screenHeight, double mouseX, double mouseY) {
        // Wraps the slug to at most 200 pixels, or to the screen width minus 8 on narrow screens,
        // and never to less than 1.
        List<class_5481> lines = class_310.method_1551().field_1772.method_1728(TextUtils.literal(emote.getSlug()), Math.max(1, Math.min(200, screenWidth - 8)));
        int width = lines.stream().mapToInt(Fonts::sequenceWidth).max().orElse(0);
        // Each line takes 10 pixels, with the trailing 2 pixels of the last line dropped.
        int height = lines.size() * 10 - 2;
        // The tooltip goes 12 pixels right of the pointer, flips to the left if it would overflow,
        // and is then clamped to a 4-pixel screen margin; y starts 12 pixels above the pointer and
        // is clamped the same way.
        int x = (int) mouseX + 12;
        if (x + width + 4 > screenWidth) {
            x = (int) mouseX - width - 12;
        }
        x = Math.max(4, Math.min(x, screenWidth - width - 4));
        int y = Math.max(4, Math.min((int) mouseY - 12, screenHeight - height - 4));

        IMatrixScope scope = drawContext.getMatrixStack().pushScope();
        try {
            drawContext.getMatrixStack().setZLayer(TimingDefaults.loadTimeoutMillis);
            TooltipRenderUtil.drawTooltipFrame(drawContext.getSceneCollector(), drawContext.getMatrixStack(), x, y, width, height);
            Transform transform = drawContext.createTransform().nextLayer();
            for (class_5481 line : lines) {
                drawContext.getSceneCollector().submit(new TextElement2(RenderStateKey.NORMAL, transform, x, y, TextSequence.ofSequence(line), Brushes.fromArgb(0xFFFFFFFF)));
                y += 10;
            }
        } finally {
            if (Collections.singletonList(scope).get(0) != null) {
                scope.close();
            }
        }
    }

    /**
     * Wraps around in both directions; with 3 pages, going back from page 0 gives page 2.
     */
    private void turnPage(int direction) {
        page = Math.floorMod(page + direction, pageCount());
    }

    public int getPage() {
        return page;
    }

}
