/*
 * Keeps chat bubbles per player and draws them above player nametags. A receive listener cuts the
 * sender prefix from each incoming chat message, wraps the rest into lines, appends it to that
 * player's list (trimmed to the configured maximum), and restarts the player's timing state. A
 * nametag-render listener then draws those bubbles stacked upward, newest lowest, with a fade-in
 * for the newest and, after bubbleFadeOutDelay seconds, a fade-out that removes the oldest bubble
 * one at a time. messagesByPlayer and statesByPlayer share the same UUID keys and are filled
 * together in the listener, so a player with messages also has a state.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_640;

public class ChatBubbleRenderer {

    private static final float ONE = 1.0f;
    private static final float ZERO = 0.0f;

    /**
     * Both layers use the same texture; this one is the see-through pipeline, drawn with
     * obscuredBubbleOpacity so bubbles stay faintly visible behind blocks.
     */
    private final Pipeline fadedLayer;
    private final Pipeline backgroundLayer;
    /**
     * Each entry is a list of bubbles, oldest first; each bubble is its list of wrapped lines.
     */
    private final Map<UUID, List<List<String>>> messagesByPlayer;
    private final Map<UUID, ChatBubbleState> statesByPlayer;
    private CubeRenderer context;
    private final NametagModule settings;

    public ChatBubbleRenderer(NametagModule settings, CubeRenderer context) {
        this.fadedLayer = Pipeline.getTextSeeThrough(UiResources.BACKGROUND_TEXTURE);
        this.backgroundLayer = Pipeline.getGui(UiResources.BACKGROUND_TEXTURE);
        this.messagesByPlayer = new HashMap<>();
        this.statesByPlayer = new HashMap<>();

        this.settings = settings;
        this.context = context;

        MessageReceiver.RECEIVE_EVENT.register(message -> {
            class_640 playerInfo = CustomChatHud.getPlayerInfoMessageExact(message);

            // Messages with no exactly matching sender pass through unchanged and add no bubble.
            if (playerInfo == null) return message;

            // Removes everything up to the sender name plus following non-word characters or §
            // codes and the whitespace after them, so "<Steve> hi" becomes "hi"; the greedy start
            // makes the cut end at the last such match.
            var messageContent =
                    message
                            .getString()
                            .replaceFirst(
                                    "[\\s\\S]*" + playerInfo.method_2966().name() + "([^\\w§]|(§.)?)+\\s+",
                                    "");

            var messages =
                    this.messagesByPlayer.computeIfAbsent(
                            playerInfo.method_2966().id(), uuid -> new ArrayList<>());

            messages.add(wrapText(messageContent, settings.getConfig().maxChatBubbleChars));

            // New bubbles go to the end, so trimming from the front drops the oldest.
            trimMessages(messages);

            var state =
                    this.statesByPlayer.computeIfAbsent(
                            playerInfo.method_2966().id(), uuid -> new ChatBubbleState());

            // Setting both times to now restarts the fade-in and cancels any fade-out in progress
            // for this player.
            state.shownAt = DesktopHelper.getTimeMillis();
            state.fadeStart = state.shownAt;

            return message;
        });

        RenderNametagCallback.EVENT.register((entity, text, x, y, color, light, poseX, poseY) -> {
            if (!settings.isEnabled() || !settings.getConfig().chatBubbles)
                return;

            if (!(entity instanceof class_1657))
                return;

            // Only nametags whose color-stripped text contains the entity's own name get bubbles.
            if (!ColorUtil.stripColorCodes(text.getString())
                    .contains(ColorUtil.stripColorCodes(entity.method_5477().getString())))
                return;

            // The listener's light argument is passed as vertexMode and its x argument as baseY.
            renderBubbles(((class_1657) entity), light, x);
        });
    }

    public void renderBubbles(class_1657 player, int vertexMode, float baseY) {
        var messages = getMessages(player);

        if (messages == null || messages.isEmpty())
            return;

        var state = this.statesByPlayer.get(player.method_5667());

        VertexBuilder.setVertexMode(vertexMode);

        RenderMatrices.pushStack();
        RenderMatrices.translate(0, baseY - TextRenderHelper.getLineHeight(), 0);

        var now = DesktopHelper.getTimeMillis();

        var fading = isFadingOut(state, now);

        // While not fading, fadeStart follows the current frame, so a fade-out measures from the
        // last frame before the delay ran out.
        if (!fading) state.fadeStart = now;

        // Walks from newest to oldest; offset starts at 0 for the newest and moves by each drawn
        // box height plus 4, stacking older bubbles beyond it.
        var offset = 0.0f;
        var i = messages.size() - 1;
        while (i > -1) {
            var chatMessage = messages.get(i);

            var alpha = 1.0f;

            // Only the newest bubble fades in, and only before the fade-out phase; the rest draw
            // at full alpha.
            if (i == messages.size() - 1 && !fading) {
                alpha = getFadeInProgress(state, now);
            }

            // During fade-out only the oldest bubble (index 0) fades; with a single bubble that
            // one fades out instead of in.
            if (i == 0 && fading) alpha = getFadeOutProgress(state, now);

            // A box at alpha 0 is skipped without moving offset, so the next bubble takes its
            // place.
            if (alpha != 0) offset -= renderMessageBox(chatMessage, offset, alpha) + 4;

            i--;
        }

        RenderMatrices.popStack();

        // After removal fadeStart resets so the next-oldest bubble gets a full fade; shownAt is
        // unchanged, so fading continues until the list empties or a new message arrives.
        if (isReadyToRemove(state, now)) {
            messages.remove(0);
            state.fadeStart = now;
        }
    }

    /**
     * Example: maxChatBubbles 3 and 5 bubbles clears indexes 0 and 1 in place; returns whether
     * anything was removed.
     */
    private boolean trimMessages(List<List<String>> messages) {
        int s = messages.size();

        if (s > settings.getConfig().maxChatBubbles) {
            messages.subList(0, s - settings.getConfig().maxChatBubbles).clear();
            return true;
        }
        return false;
    }

    /**
     * Draws one bubble centered on x 0 and returns its height so the caller can stack the next
     * one.
     */
    private float renderMessageBox(List<String> chatMessage, float offset, float alpha) {
        RenderMatrices.pushStack();

        var longestLineWidth = 0f;

        for (String s : chatMessage) {
            var textWidth = TextRenderHelper.getTextWidth(s);

            if (textWidth > longestLineWidth) {
                longestLineWidth = textWidth;
            }
        }

        // Adds 4 units of padding on each side of the widest line.
        var w = longestLineWidth + 4 * 2;

        // Example with a line height of 9 and 2 lines: 9*2 + 2*1 gap + 8 padding = 28.
        var h = TextRenderHelper.getLineHeight() * chatMessage.size() + 2 * (chatMessage.size() - 1) + 4 * 2;

        var x = -w / 2f;

        // Shifts the box by its own height (less 4) so it grows away from the nametag as lines are
        // added.
        RenderMatrices.translate(0, -h + 4, 0);

        float y = -1;

        // Each shape is drawn twice, once normally and once see-through at obscuredBubbleOpacity
        // times alpha; the border is only drawn when the background is enabled.
        if (settings.getConfig().bubbleBackground) {
            GuiDraw.GuiShapeDrawer.drawTexturedRectImpl(
                    context,
                    backgroundLayer,
                    x,
                    offset - 5 - TextRenderHelper.getLineHeight() / 2f,
                    y,
                    w,
                    h,
                    ColorUtil.multiplyAlpha(
                            settings.getConfig().bubbleBackgroundColor.getRGB(),
                            alpha),
                    GuiDraw.getScaledValue(h));

            GuiDraw.GuiShapeDrawer.drawTexturedRectImpl(
                    context,
                    fadedLayer,
                    x,
                    offset - 5 - TextRenderHelper.getLineHeight() / 2f,
                    y,
                    w,
                    h,
                    ColorUtil.multiplyAlpha(
                            settings.getConfig().bubbleBackgroundColor.getRGB(),
                            (float) settings.getConfig().obscuredBubbleOpacity * alpha),
                    GuiDraw.getScaledValue(h));

            if (settings.getConfig().bubbleBorder) {
                GuiDraw.GuiShapeDrawer.drawTexturedRectStyled(
                        context,
                        backgroundLayer,
                        x,
                        offset - 5 - TextRenderHelper.getLineHeight() / 2f,
                        y,
                        w,
                        h,
                        ColorUtil.multiplyAlpha(settings.getConfig().bubbleBorderColor.getRGB(), alpha),
                        (float) settings.getConfig().bubbleBorderThickness,
                        GuiDraw.getScaledValue(h));

                GuiDraw.GuiShapeDrawer.drawTexturedRectStyled(
                        context,
                        fadedLayer,
                        x,
                        offset - 5 - TextRenderHelper.getLineHeight() / 2f,
                        y,
                        w,
                        h,
                        ColorUtil.multiplyAlpha(
                                settings.getConfig().bubbleBorderColor.getRGB(),
                                (float) settings.getConfig().obscuredBubbleOpacity * alpha),
                        (float) settings.getConfig().bubbleBorderThickness,
                        GuiDraw.getScaledValue(h));
            }
        }

        var textY = -TextRenderHelper.getLineHeight() / 2f;

        // Text is skipped below alpha 0.05, so nearly faded bubbles show only their background.
        if (alpha > 0.05f)
            for (var s : chatMessage) {
                // Each line is centered by its own width rather than the box width.
                x = -TextRenderHelper.getTextWidth(s) / 2f;

                TextRenderHelper.TextDrawer.drawText(
                        context,
                        s,
                        x,
                        offset + textY,
                        ColorUtil.multiplyAlpha(
                                settings.getConfig().bubblesTextColor.getRGB(), alpha),
                        false,
                        TextRenderHelper.TextDisplayMode.NORMAL,
                        0);

                if (settings.getConfig().obscuredBubbleOpacity > 0.05f)
                    TextRenderHelper.TextDrawer.drawText(
                            context,
                            s,
                            x,
                            offset + textY,
                            ColorUtil.multiplyAlpha(
                                    settings.getConfig().bubblesTextColor.getRGB(),
                                    (float) settings.getConfig().obscuredBubbleOpacity * alpha),
                            false,
                            TextRenderHelper.TextDisplayMode.SEE_THROUGH,
                            0);

                // The 2-unit step matches the line gap counted into h.
                textY += TextRenderHelper.getLineHeight() + 2;
            }

        RenderMatrices.popStack();

        return h;
    }

    private List<List<String>> getMessages(class_1657 player) {
        return this.messagesByPlayer.get(player.method_5667());
    }

    /**
     * Breaks at the last space at or before index lineWidth, dropping that space; a run with no
     * space is cut at lineWidth. Example width 8: "hello world foo" gives "hello", "world", "foo";
     * width 4: "abcdefghij" gives "abcd", "efgh", "ij".
     */
    private static List<String> wrapText(String text, int lineWidth) {
        final List<String> result = new ArrayList<>((int) Math.ceil((double) text.length() / lineWidth));
        String line = text;

        while (line.length() > lineWidth) {
            // Drop the space at the break unless the line had to be cut mid-word
            boolean trimSpace = true;

            // lastIndexOf returns -1 when no space is found, which makes nextLine 0 and selects
            // the hard cut.
            int nextLine = line.lastIndexOf(' ', lineWidth) + 1;
            if (nextLine <= 0) {
                trimSpace = false;
                nextLine = lineWidth;
            }
            result.add(line.substring(0, nextLine + (trimSpace ? -1 : 0)));
            // Math.min keeps the start index inside the string when the break falls on its last
            // character.
            line = line.substring(Math.min(nextLine, line.length() - 1));
        }
        result.add(line);

        return result;
    }

    /**
     * Linear ramp over bubbleFadeIn seconds, capped at 1; example: bubbleFadeIn 0.5 and 250 ms
     * after shownAt gives 0.5. Zero elapsed time gives 0.
     */
    public float getFadeInProgress(ChatBubbleState state, long currentTime) {
        var t = currentTime - state.shownAt;
        if (t == 0) return ZERO;
        var p = (float) (t / 1000.0 / (double) settings.getConfig().bubbleFadeIn);

        if (p >= ONE) {
            return ONE;
        }

        return p;
    }

    /**
     * Linear fall from 1 to 0 over bubbleFadeOut seconds from fadeStart; example: bubbleFadeOut 2
     * and 500 ms elapsed gives 0.75.
     */
    public float getFadeOutProgress(ChatBubbleState state, long currentTime) {
        var t = currentTime - state.fadeStart;
        if (t == 0) return ONE;

        var p = (float) (t / 1000.0 / (double) settings.getConfig().bubbleFadeOut);

        if (p <= ZERO) {
            return ONE;
        } else if (p > ONE) {
            return ZERO;
        }

        return 1 - p;
    }

    /**
     * True once more than bubbleFadeOutDelay seconds have passed since the player's latest
     * message.
     */
    public boolean isFadingOut(ChatBubbleState state, long currentTime) {
        double t = currentTime - state.shownAt;
        if (t == 0) return false;

        return t > settings.getConfig().bubbleFadeOutDelay * 1000.0d;
    }

    /**
     * The extra 100 ms keeps the oldest bubble until its alpha has reached 0; example:
     * bubbleFadeOut 1 removes it after more than 1100 ms.
     */
    public boolean isReadyToRemove(ChatBubbleState state, long currentTime) {
        double t = currentTime - state.fadeStart;
        if (t == 0) return false;

        return t > settings.getConfig().bubbleFadeOut * 1000.0d + 100d;
    }

    /**
     * shownAt is the time of the player's latest message; fadeStart is where the current fade-out
     * is measured from.
     */
    static class ChatBubbleState {
        public long shownAt;
        public long fadeStart;
    }
}
