/*
 * Draws a timed welcome overlay straight onto a draw context each frame: a dimmed gradient, a
 * clock card at the top, and a centered panel with "Welcome back,", a player head and the
 * username. Timing lives in static fields. onTitleScreenInit sets startTime once, and isActive
 * turns it into an on/off state that latches dismissed after DURATION_MS. getAlpha maps the last
 * FADE_MS of that window to a fade. render polls the mouse itself to dismiss, and every color's
 * alpha byte is scaled by getAlpha so everything fades together.
 */
package wish.client.ui;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_8685;

import org.lwjgl.glfw.GLFW;

import wish.client.account.WishAccountSyncManager;

public class WishWelcomeOverlay {
    /**
     * -1 means never started. onTitleScreenInit sets it only while it is zero or below, so later
     * title screen inits do not restart the overlay; resetForTesting always overwrites it.
     */
    private static long startTime = -1L;
    /**
     * Set by dismiss or by isActive when time runs out. Only the first onTitleScreenInit or
     * resetForTesting clears it again.
     */
    private static boolean dismissed = false;
    private static final long DURATION_MS = 2000L;
    private static final long FADE_MS = 300L;
    
    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("EEEE, MMMM d", Locale.ENGLISH);

    /**
     * Called when the Title screen is initialized. Starts the overlay if it has not been started yet.
     */
    public static void onTitleScreenInit() {
        if (startTime <= 0L) {
            startTime = System.currentTimeMillis();
            dismissed = false;
            System.out.println("[WishWelcomeOverlay] Initialized welcome overlay for 2 seconds.");
        }
    }

    /**
     * Restarts the overlay for testing.
     */
    public static void resetForTesting() {
        startTime = System.currentTimeMillis();
        dismissed = false;
        System.out.println("[WishWelcomeOverlay] resetForTesting called! startTime=" + startTime);
    }

    /**
     * Check if the welcome overlay should be active.
     */
    public static boolean isActive() {
        if (startTime <= 0L || dismissed) {
            return false;
        }
        long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed >= DURATION_MS) {
            dismissed = true;
            return false;
        }
        return true;
    }

    /**
     * Dismiss the welcome overlay immediately (e.g. on user click).
     */
    public static void dismiss() {
        if (!dismissed) {
            dismissed = true;
            System.out.println("[WishWelcomeOverlay] Dismissed welcome overlay immediately by user interaction.");
        }
    }

    /**
     * Returns the calculated alpha from 1.0 to 0.0 for smooth fade-out.
     */
    public static float getAlpha() {
        // Fully opaque until 1700 ms, then linear: at 1850 ms progress is 150 / 300 = 0.5, giving
        // alpha 0.5. isActive turns false at 2000 ms, so 0 is returned from there on.
        if (!isActive()) {
            return 0.0f;
        }
        long elapsed = System.currentTimeMillis() - startTime;
        long fadeStart = DURATION_MS - FADE_MS;
        if (elapsed < fadeStart) {
            return 1.0f;
        }
        float fadeProgress = (float) (elapsed - fadeStart) / FADE_MS;
        return Math.max(0.0f, Math.min(1.0f, 1.0f - fadeProgress));
    }

    public static void render(class_332 drawContext, int screenWidth, int screenHeight, int mouseX, int mouseY, float tickDelta) {
        if (!isActive()) {
            return;
        }
        class_310 client = class_310.method_1551();
        if (client == null) return;

        // Dismiss on left or right click once 150 ms have passed since initialization
        if (System.currentTimeMillis() - startTime > 150L) {
            try {
                // Polls button state rather than events, so a button already held when the overlay
                // starts dismisses it once the 150 ms have passed. A zero handle or any GLFW
                // failure just leaves the overlay up.
                long windowHandle = client.method_22683().method_4490();
                if (windowHandle != 0L) {
                    if (GLFW.glfwGetMouseButton(windowHandle, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS ||
                        GLFW.glfwGetMouseButton(windowHandle, GLFW.GLFW_MOUSE_BUTTON_RIGHT) == GLFW.GLFW_PRESS) {
                        dismiss();
                        return; // Skip drawing this frame
                    }
                }
            } catch (Throwable ignored) {
            }
        }

        // Each color below is (int)(base * alpha) << 24 | rgb, so alpha scales only the top byte;
        // at alpha 0.5 the gradient's first color gets (int)50.5 = 50. Below 0.01 even base 255
        // truncates to 2, so the frame is skipped.
        float alpha = getAlpha();
        if (alpha <= 0.01f) return;

        class_327 textRenderer = client.field_1772;
        if (textRenderer == null) return;

        // 1. Dimmed gradient background scaled by alpha
        WishDrawHelper.fillGradient(drawContext, 0.0f, 0.0f, screenWidth, screenHeight,
                (int) (101 * alpha) << 24 | 0x000000,
                (int) (143 * alpha) << 24 | 0x000000);

        // 2. Top center clock & date card
        String timeStr = LocalTime.now().format(TIME_FORMATTER);
        String dateStr = LocalDate.now().format(DATE_FORMATTER);
        if (!dateStr.isEmpty()) {
            dateStr = Character.toUpperCase(dateStr.charAt(0)) + dateStr.substring(1);
        }
        
        String topText = timeStr + "  •  " + dateStr;
        int timeWidth = textRenderer.method_1727(timeStr);
        int fullWidth = textRenderer.method_1727(topText);
        // The card is 36 px wider than the whole line. The time is drawn at cardX + 24 and the
        // rest of the line timeWidth further right in a dimmer color, so the measured strings must
        // match the drawn ones.
        int cardWidth = fullWidth + 36;
        int cardHeight = 34;
        float cardX = (screenWidth - cardWidth) / 2.0f;
        float cardY = 24.0f;

        // Clock card background
        WishDrawHelper.drawRoundedCard(drawContext, cardX, cardY, cardWidth, cardHeight, 17.0f,
                (int) (173 * alpha) << 24 | 0x121319,
                (int) (40 * alpha) << 24 | 0xFFFFFF);

        // Accent dot
        WishDrawHelper.fill(drawContext, cardX + 13, cardY + 14.5f, 5, 5,
                (int) (255 * alpha) << 24 | 0x9675FF);

        // Render clock & text with alpha adaptation
        int timeColor = (int) (255 * alpha) << 24 | 0xFFFFFF;
        int dateColor = (int) (191 * alpha) << 24 | 0x94A3B8;
        drawContext.method_51433(textRenderer, timeStr, (int) (cardX + 24), (int) (cardY + 13), timeColor, true);
        drawContext.method_51433(textRenderer, "  •  " + dateStr, (int) (cardX + 24 + timeWidth), (int) (cardY + 13), dateColor, true);

        // 3. Centered "Welcome back, [username]!" with panel & player head
        String username = WishAccountSyncManager.getInstance().getUsername();
        if (username == null || username.trim().isEmpty()) {
            username = "Player";
        }

        float textScale = 1.35f;
        float headSize = 34f;
        float spacing = 12f;
        
        String prefixText = "Welcome back,";
        String usernameTextWithSuffix = username + "!";
        
        int prefixWidth = textRenderer.method_1727(prefixText);
        int usernameWidth = textRenderer.method_1727(usernameTextWithSuffix);
        
        // Row width in screen pixels; text widths are multiplied by textScale because they are
        // drawn under a scaled matrix. Widths 60 and 40 give 81 + 12 + 34 + 12 + 54 = 193.
        float totalCenteredWidth = (prefixWidth * textScale) + spacing + headSize + spacing + (usernameWidth * textScale);
        float startX = (screenWidth - totalCenteredWidth) / 2.0f;
        float centerY = (screenHeight - headSize) / 2.0f;

        // Panel behind the prompt
        float panelPaddingX = 28f;
        float panelPaddingY = 16f;
        float cardPromptX = startX - panelPaddingX;
        float cardPromptY = centerY - panelPaddingY;
        float cardPromptW = totalCenteredWidth + (panelPaddingX * 2f);
        float cardPromptH = headSize + (panelPaddingY * 2f);

        WishDrawHelper.drawRoundedCard(drawContext, cardPromptX, cardPromptY, cardPromptW, cardPromptH, 22f,
                (int) (173 * alpha) << 24 | 0x121319,
                (int) (40 * alpha) << 24 | 0xFFFFFF);

        // Text sizing & vertical offset
        float textRenderY = centerY + (headSize - 8.0f * textScale) / 2.0f;

        // Draw prefix
        drawContext.method_51448().pushMatrix();
        drawContext.method_51448().scale(textScale, textScale);
        // Positions are divided by textScale because the pushed matrix scales them back up.
        // popMatrix must follow so the head and hint are drawn unscaled.
        drawContext.method_51433(textRenderer, prefixText, Math.round(startX / textScale), Math.round(textRenderY / textScale), (int) (255 * alpha) << 24 | 0xFFFFFF, true);
        drawContext.method_51448().popMatrix();

        // Draw player head
        float headX = startX + (prefixWidth * textScale) + spacing;
        drawPlayerHeadNative(client, drawContext, username, headX, centerY, headSize, alpha);

        // Draw username + exclamation
        float usernameXRaw = headX + headSize + spacing;
        drawContext.method_51448().pushMatrix();
        drawContext.method_51448().scale(textScale, textScale);
        drawContext.method_51433(textRenderer, usernameTextWithSuffix, Math.round(usernameXRaw / textScale), Math.round(textRenderY / textScale), (int) (255 * alpha) << 24 | 0xFFFFFF, true);
        drawContext.method_51448().popMatrix();

        // 4. Hint text under the panel
        String infoText = "Click anywhere to continue";
        int infoWidth = textRenderer.method_1727(infoText);
        float infoX = (screenWidth - infoWidth) / 2.0f;
        // Sits 24 px below the panel's bottom edge, which is at centerY + headSize +
        // panelPaddingY.
        float infoY = centerY + headSize + panelPaddingY + 24.0f;
        drawContext.method_51433(textRenderer, infoText, (int) infoX, (int) infoY, (int) (153 * alpha) << 24 | 0x94A3B8, true);
    }

    /**
     * Draws a head from the skin given by method_1582().method_73544(method_53462(), true). If
     * either lookup is null or anything throws, it draws a rounded card with a user icon instead.
     */
    private static void drawPlayerHeadNative(class_310 client, class_332 drawContext, String username, float x, float y, float size, float alpha) {
        int px = Math.round(x);
        int py = Math.round(y);
        int s = Math.round(size);
        
        class_2960 skinId = null;
        try {
            if (client.method_1582() != null && client.method_53462() != null) {
                class_8685 textures = client.method_1582().method_73544(client.method_53462(), true).get();
                skinId = textures.comp_1626().comp_3627();
            }
        } catch (Throwable ignored) {}
        
        if (skinId != null) {
            // Face layer, then hat layer
            drawContext.method_70845(skinId, px, py, px + s, py + s, 0.125f, 0.25f, 0.125f, 0.25f);
            drawContext.method_70845(skinId, px, py, px + s, py + s, 0.625f, 0.75f, 0.125f, 0.25f);
            WishDrawHelper.drawOutline(drawContext, px, py, s, s, 1.0f, (int) (85 * alpha) << 24 | 0xFFFFFF);
        } else {
            WishDrawHelper.drawRoundedCard(drawContext, px, py, s, s, 6.0f, (int) (173 * alpha) << 24 | 0x121319, (int) (40 * alpha) << 24 | 0xFFFFFF);
            WishDrawHelper.drawUserIcon(drawContext, px + s / 2f, py + s / 2f, s * 0.35f, (int) (255 * alpha) << 24 | 0x9675FF);
        }
    }
}
