/*
 * Captures, post-processes and previews screenshots, and adds death-screen and chat-log captures.
 * initialize wires the inputs: a key combo raises chatScreenshotPending, which the next HUD
 * overlay pass consumes by rendering chat lines to an offscreen texture; player ticks trigger a
 * death capture; render ticks keep retrying pendingScreenshot until it reports completion.
 * Captured pixels reach captureFromPixels, and finishCapture then optionally converts to JPEG,
 * shows the preview, runs the configured clipboard or open action and hands the file to
 * ScreenshotFinalizer. deathScreenshotPending carries one capture's death status from
 * saveDeathScreenshot to finishCapture. ScreenshotPreview owns one preview texture at a time and
 * switches the keyBinding subscription on and off around its display.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import net.selvotro.feather.modules.screenshot.ImageClipboard;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_2561;
import net.minecraft.class_276;
import net.minecraft.class_303;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_338;
import net.minecraft.class_418;
import net.minecraft.class_5481;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;
import org.joml.Matrix3x2f;

@Singleton
@ThemeBinding(
    primaryType = ModuleType.SCREENSHOT,
    secondaryType =
        @ModuleInfo2(
            translationKey = "wish.modulename.screenshot",
            iconUrl = "https://assets.modclient.example/assets/game/mods/screenshot.svg",
            description = "wish.moduledescription.screenshot",
            keywords = {}))
public class ScreenshotModule extends ModBase<ScreenshotModule.ScreenshotConfig> {
    private static final Logger logger = LoggerFactory2.createAllLevelLogger("Screenshot");
    // Numeric-only timestamp pattern used by uniqueFile to name chat screenshots; the time part
    // uses dots, so the name contains no colons.
    private static final DateTimeFormatter dateFormat =
            DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss", Locale.ROOT);

    private static final ColorComponents renderFlags = new ColorComponents(true, true, true, false);
    // Render state for the preview image quad in ScreenshotPreview.render, built from
    // DepthState.ALWAYS_READ_ONLY, BlendState.DISABLED and renderFlags.
    static final RenderState textureStyle =
            new RenderState(DepthState.ALWAYS_READ_ONLY, BlendState.DISABLED, renderFlags, false);
    private final ScreenshotCommand screenshotCommand;
    private final ScreenshotPreview preview;
    private final ScreenshotCapture writer;
    private final KeyBindHandler keyBindRegistry;
    private final class_310 minecraft;
    // Subscription to Events3.guiStart, created at the end of initialize; ScreenshotPreview
    // activates it when a preview starts and deactivates it when the preview expires. startPreview
    // dereferences it, so initialize must run before any preview is uploaded.
    ListenerSubscription keyBinding;
    // Offsets used when placing the preview: lineHeight is applied vertically and padding
    // horizontally, as the position formulas in ScreenshotPreview.render show.
    private static final int lineHeight = 24;
    private static final int padding = 4;

    // Counts end-phase player ticks spent dead on a class_418 screen with deathScreenshot on; it
    // is reset only when the player tick sees the player not dead, so one death yields at most one
    // capture.
    private int deathCount = 0;
    // Raised by saveDeathScreenshot and cleared at the end of finishCapture; while raised,
    // finishCapture skips the preview if disablePreviewOnDeath is set.
    private boolean deathScreenshotPending = false;
    // Set by setPendingTarget; the render-tick listener calls captureFrame on it at each frame end
    // and drops it once that returns true.
    private ScreenshotCapture2 pendingScreenshot;

    // Raised by the chat key combo and consumed by the next HUD overlay callback, which does the
    // actual capture.
    private boolean chatScreenshotPending = false;

    // preview and writer are built here rather than injected; keyBinding stays null until
    // initialize runs.
    @Inject
    ScreenshotModule(KeyBindHandler keyBindRegistry, class_310 minecraft, ScreenshotCommand screenshotCommand) {
        this.minecraft = minecraft;
        this.keyBindRegistry = keyBindRegistry;
        this.screenshotCommand = screenshotCommand;
        preview = new ScreenshotPreview();
        writer = new ScreenshotCapture();
    }

    @Override
    public void initialize() {
        // The combo is passed as a supplier, so it is read from config whenever the registry asks
        // for it rather than fixed at registration.
        keyBindRegistry.register(() -> config.screenshotChat, () -> chatScreenshotPending = true);
        CommandListener.commandEvent.subscribe(screenshotCommand::execute);
        TickEvents.PLAYER_TICK_LISTENERS.subscribe((phase, player) -> {
            // Only the END phase counts; handling both phases would advance deathCount twice per
            // tick.
            if (phase != TickEvents.Phase.END) {
                return;
            }
            boolean deadOrDying = player.method_29504();
            if (deadOrDying) {
                // Worked example: on the first qualifying tick deathCount goes from 0 to 1 without
                // a capture; on the second it is 1, so the capture runs and the count becomes 2;
                // later ticks only keep counting. Dead ticks that fail this check neither count
                // nor reset.
                if (config.deathScreenshot && MinecraftHelper.getCurrentScreen() instanceof class_418) {
                    // Capture on the second tick spent on the death screen
                    if (deathCount == 1) {
                        saveDeathScreenshot();
                    }
                    deathCount++;
                }
            }
            else {
                // Resetting here arms the capture again for the next death.
                deathCount = 0;
            }
        });
        TickEvents.RENDER_TICK_LISTENERS.subscribe((phase, partialTick) -> {
            if (phase != TickEvents.Phase.END) {
                return;
            }
            if (pendingScreenshot == null) {
                return;
            }
            // The configured resolution is passed every frame; a false result keeps the same
            // capture pending for the next frame.
            if (pendingScreenshot.captureFrame(config.resolutionWidth, config.resolutionHeight)) {
                pendingScreenshot = null;
            }
        });

        HudRenderCallback.OVERLAY.subscribe(stack -> {
            // The capture runs inside the overlay callback rather than in the key handler; the
            // flag is cleared only after saveChatScreenshot returns.
            if (chatScreenshotPending) {
                saveChatScreenshot();
                chatScreenshotPending = false;
            }
        });
        // Draws the preview from the guiStart event; previewEnabled is checked on every call, so
        // changing the setting takes effect on the next frame.
        keyBinding = new ListenerSubscription(Events3.guiStart, 1001, context -> {
            if (config.previewEnabled) {
                preview.render(context);
            }
        });
    }

    // Saves one frame to targetFile. When ModFallbacks.isVulkanModInstalled() is true, the
    // framebuffer goes straight to writer.saveFramebuffer and supportAlpha and parallel are not
    // used; otherwise it is wrapped as an RHI color view and saved as a texture. A null wrap is
    // logged and nothing is written.
    public void captureFrame(
            File targetFile, class_276 frameBuffer, boolean supportAlpha, boolean parallel, boolean chat) {
        if (ModFallbacks.isVulkanModInstalled()) {
            writer.saveFramebuffer(targetFile, frameBuffer, chat);
            return;
        }
        TextureView2 wrapped = RhiBridge.toRhiColorView(frameBuffer);
        if (wrapped == null) {
            logger.warn("Couldn't wrap main render target for screenshot capture");
            return;
        }
        writer.saveTexture(targetFile, wrapped.getTexture(), supportAlpha, parallel, chat);
    }

    public boolean isCustomResolution() {
        // Both the screenshotResolution setting and ModFallbacks.isScreenshotAllowed() must be
        // true; finishCapture uses the result to skip JPEG conversion.
        return config.screenshotResolution && ModFallbacks.isScreenshotAllowed();
    }

    // The preview upload is wrapped in a Runnable so finishCapture decides whether it runs; the
    // returned message is whatever finishCapture returns, unchanged when isEnabled3() is false.
    public class_2561 captureFromPixels(File screenshotFile, class_2561 message, int width, int height, ByteBuffer pixels) {
        return finishCapture(screenshotFile, message, () -> {
            preview.uploadPreview(width, height, pixels);
        });
    }

    public void setPendingTarget(File targetFile) {
        // Replaces any capture that has not completed yet; the render-tick listener picks the new
        // one up at the next frame end.
        pendingScreenshot = new ScreenshotCapture2(targetFile);
    }

    // Returns the file unchanged when saveAsJpeg is off or on IOException; otherwise returns the
    // new JPEG file after deleting the original.
    public File convertToJpeg(File file) {
        if (!config.saveAsJpeg) {
            return file;
        }
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            BufferedImage source = ImageIO.read(fileInputStream);
            // TYPE_INT_RGB has no alpha, and drawImage with Color.WHITE as background composites
            // transparent pixels onto white in the copy.
            BufferedImage screenshotTextureImage = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = screenshotTextureImage.createGraphics();
            graphics.drawImage(source, 0, 0, Color.WHITE, null);
            // Closed before file.delete below runs; the try-with-resources close afterwards has no
            // effect on an already closed stream.
            fileInputStream.close();
            // The anchored regex changes only a trailing png, so for example shot.png becomes
            // shot.jpeg in the same directory.
            File file2 = new File(file.getParentFile(), file.getName().replaceFirst("png$", "jpeg"));
            // ImageIO.write returns false when no writer for the format is found; that case is
            // only logged.
            if (!ImageIO.write(screenshotTextureImage, "JPEG", file2)) {
                logger.log(Level.WARN, "NO WRITER!");
            }
            file.delete();
            return file2;
        }
        catch (IOException e) {
            logger.log(Level.WARN, "IO Exception trying to compress screenshot! - \n" + e.getMessage());
            return file;
        }
    }

    // mkdir creates one level only, so screenshots is made before death; its result is ignored
    // when the directory already exists. The flag is raised before class_318.method_1659 is
    // called, so a finishCapture run for this capture sees it; the consumer passed in does
    // nothing.
    private void saveDeathScreenshot() {
        File screenshots = new File(minecraft.field_1697, "screenshots");
        screenshots.mkdir();
        File deathScreenshots = new File(screenshots, "death");
        deathScreenshots.mkdir();
        deathScreenshotPending = true;
        class_318.method_1659(
                deathScreenshots,
                MinecraftHelper.getMainRenderTarget(), component -> {
        });
    }

    // Wraps each message to the chat width and returns at most chatLineLimit lines. Worked
    // example: messages A (lines a1, a2) and B (line b1) in field_2061 order stream as a2, a1, b1;
    // a limit of 2 keeps a2, a1; the final reverse gives a1, a2. The limit thus keeps lines from
    // the start of field_2061, and the result runs in the opposite order.
    private List<class_5481> collectChatLines() {
        class_338 chat = MinecraftHelper.getChatHud();
        // The int cast truncates, so a quotient below 1 would give 0; Math.max keeps the wrap
        // width at least 1.
        int width = Math.max(1, (int) (chat.method_1811() / chat.method_1814()));
        List<class_5481> lines =
                chat.field_2061.stream()
                        .map(class_303::comp_893)
                        .flatMap(message -> {
                            List<class_5481> wrapped = TextUtils.wrapText(message, width);
                            Collections.reverse(wrapped);
                            return wrapped.stream();
                        })
                        .limit(config.chatLineLimit)
                        .collect(Collectors.toList());
        Collections.reverse(lines);
        return lines;
    }

    // Renders chat lines offscreen at twice their logical size and saves them under
    // screenshots/chat. Nothing is scheduled when there are no lines or every line has zero width.
    // The file name is chosen now, but the file is only written in onComplete, and only when the
    // texture is present.
    private void saveChatScreenshot() {
        List<class_5481> messages = collectChatLines();
        if (messages.isEmpty()) {
            return;
        }
        int requiredWidth = 0;
        int requiredHeight;
        float supersampling = 2.0F;
        for (class_5481 message : messages) {
            // Running maximum of each line's width scaled by supersampling; the cast truncates.
            int width = (int) Math.max(requiredWidth, Fonts.sequenceWidth(message) * supersampling);
            requiredWidth = width;
        }
        if (requiredWidth == 0) {
            logger.warn("Chat messages are empty");
            return;
        }
        // Worked example: 3 lines with a baseTextHeight of 9 give 3 * 10 * 2 - 1 = 59 pixels.
        requiredHeight = (int) (messages.size() * (Fonts.baseTextHeight() + 1.0F) * supersampling) - 1;
        final int w = requiredWidth;
        final int h = requiredHeight;
        File directory = new File(minecraft.field_1697, "screenshots");
        directory.mkdir();
        File chatDirectory = new File(directory, "chat");
        chatDirectory.mkdir();
        File targetFile = uniqueFile(chatDirectory);
        // Logical size for the projection; with the example above, 59 / 2 truncates to 29. Output
        // pixels are twice the logical units, which renders the text at double resolution.
        int offsetedWidth = (int) (requiredWidth / supersampling);
        int offsetedHeight = (int) (requiredHeight / supersampling);
        ScheduledRenderRequest.builder()
                .name("ChatScreenshot")
                .outputSize(w, h)
                .orthoProjection()
                .orthographic(0, offsetedWidth, offsetedHeight, 0, 1000, 21000)
                .render(collector -> {
                    // Each line is drawn at x 0 with y advancing by baseTextHeight + 1 logical
                    // units, matching the per-line height used for requiredHeight.
                    TextStyle2 style =
                            TextStyle2.Builder.obtain().textBrush(new SolidColor(0xffffffff)).shadow(true).build();
                    // Identity transform; positioning comes only from the x and y arguments and
                    // the projection.
                    Transform transform = Transform.of2D(new Matrix3x2f(), 0);
                    int y = 0;
                    for (class_5481 message : messages) {
                        collector.submit(new TextElement2(
                                RenderStateKey.NO_DEPTH, transform, 0, y, TextSequence.ofSequence(message), style));
                        y += (int) (Fonts.baseTextHeight() + 1.0F);
                    }
                })
                .onComplete(managedTexture -> {
                    RhiTexture texture = managedTexture.get();
                    if (texture != null) {
                        // Saved with supportAlpha, parallel and chat all true.
                        writer.saveTexture(targetFile, texture, true, true, true);
                    }
                })
                .schedule();
    }

    // Tries the timestamp name, then _2, _3 and so on, and returns the first that does not exist,
    // for example stamp.png, stamp_2.png, stamp_3.png. The loop has no upper bound.
    private static File uniqueFile(File gameDirectory) {
        String string = dateFormat.format(ZonedDateTime.now());
        int i = 1;
        while (true) {
            File file = new File(gameDirectory, string + (i == 1 ? "" : "_" + i) + ".png");
            if (!file.exists()) {
                return file;
            }
            ++i;
        }
    }

    // Post-processes a saved screenshot and returns ScreenshotFinalizer's result. When
    // isEnabled3() is false, it returns message unchanged and touches neither the file nor
    // deathScreenshotPending.
    private class_2561 finishCapture(File screenshotFile, class_2561 message, Runnable preview) {
        if (!this.isEnabled3()) {
            return message;
        }
        try {
            // An IOException while canonicalising is rethrown unchecked, which ends the whole
            // capture handling.
            screenshotFile = screenshotFile.getCanonicalFile();
        }
        catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // JPEG conversion is skipped whenever a custom resolution is active; later steps use
        // whichever file results.
        if (!this.isCustomResolution()) {
            screenshotFile = convertToJpeg(screenshotFile);
        }
        // The preview runs unless this is a death capture and disablePreviewOnDeath is set.
        if (!deathScreenshotPending || !config.disablePreviewOnDeath) {
            preview.run();
        }
        ScreenshotConfig.CopyMode copyMode = config.afterScreenshotMode;
        // NONE does nothing; the switch has no NONE case or default either.
        if (copyMode != ScreenshotConfig.CopyMode.NONE) {
            switch (copyMode) {
                // COPY_LINK puts the absolute path on the clipboard, passes the file to
                // ImageClipboard.copyImage and shows a translated action-bar message;
                // COPY_AND_OPEN_LINK does the same after opening the file, and OPEN_LINK only
                // opens it.
                case COPY_LINK: {
                    Platform2.setClipboardText(screenshotFile.getAbsolutePath());
                    ImageClipboard.copyImage(screenshotFile);
                    MinecraftAccess.sendActionBar(minecraft.field_1724, TextUtils.translatable("wish.screenshot.copied.link"));
                    break;
                }
                case OPEN_LINK: {
                    Platform2.openFile(screenshotFile);
                    break;
                }
                case COPY_AND_OPEN_LINK: {
                    Platform2.openFile(screenshotFile);
                    Platform2.setClipboardText(screenshotFile.getAbsolutePath());
                    ImageClipboard.copyImage(screenshotFile);
                    MinecraftAccess.sendActionBar(minecraft.field_1724, TextUtils.translatable("wish.screenshot.copied.link"));
                    break;
                }
            }
        }
        // Cleared on every normal return after the enabled check, so the death status applies to
        // one capture only.
        deathScreenshotPending = false;
        return ScreenshotFinalizer.finish(screenshotFile, this.config);
    }

    // Settings for this module; the ModDescriptor fields sit at orders 0, 10, 20, 30 and 40, and
    // each group's settings are numbered after its descriptor.
    public static class ScreenshotConfig extends ModuleConfig {
        @Order(value = 0)
        public ModDescriptor screenshotTitle = new ModDescriptor("wish.titles.screenshot");
        /**
         * Read by finishCapture; the default key none matches the NONE option key in CopyMode.
         */
        @SettingInfo(key = "afterScreenshot", translationKey = "wish.modules.screenshot.afterScreenshot", defaultValue = "none", order = @Order(value = 1))
        public CopyMode afterScreenshotMode;
        @SettingInfo(key = "afterUpload", translationKey = "wish.modules.screenshot.afterUpload", defaultValue = "copyLink", order = @Order(value = 1))
        public CopyMode afterUploadMode;
        /**
         * Checked by the player-tick listener before any death tick is counted.
         */
        @SettingInfo(key = "deathScreenshot", translationKey = "wish.modules.screenshot.deathScreenshot", order = @Order(value = 3))
        public boolean deathScreenshot;
        @SettingInfo(key = "deathScreenshotDisablePreview", translationKey = "wish.modules.screenshot.deathScreenshotDisablePreview", dependsOn = @Dependency(key = "deathScreenshot"), order = @Order(value = 4))
        public boolean disablePreviewOnDeath;
        /**
         * Takes effect only together with ModFallbacks.isScreenshotAllowed(), as
         * isCustomResolution shows.
         */
        @SettingInfo(key = "screenshotResolution", translationKey = "wish.modules.screenshot.screenshotResolution", order = @Order(value = 5))
        public boolean screenshotResolution;
        /**
         * Both dimensions share the 10 to 7680 range in steps of 10 and are passed to
         * pendingScreenshot on every render tick.
         */
        @SettingInfo(key = "resolutionWidth", translationKey = "wish.modules.screenshot.resolutionWidth", defaultValue = "1920", dependsOn = @Dependency(key = "screenshotResolution"), order = @Order(value = 6))
        @Range(min = 10, max = 7680, step = 10)
        public int resolutionWidth;
        @SettingInfo(key = "resolutionHeight", translationKey = "wish.modules.screenshot.resolutionHeight", defaultValue = "1080", dependsOn = @Dependency(key = "screenshotResolution"), order = @Order(value = 7))
        @Range(min = 10, max = 7680, step = 10)
        public int resolutionHeight;
        @Order(value = 10)
        public ModDescriptor previewTitle = new ModDescriptor("wish.titles.screenshotPreview");
        @SettingInfo(key = "screenshotPreviewEnabled", translationKey = "wish.modules.screenshot.screenshotPreviewEnabled", defaultValue = "true", order = @Order(value = 11))
        public boolean previewEnabled;
        /**
         * Multiplies the 0.25 base factor in render; the default of 1 draws the preview at a
         * quarter of the screenshot's pixel size before the division by guiScale.
         */
        @SettingInfo(key = "scale", translationKey = "wish.commonterm.scale", defaultValue = "1", dependsOn = @Dependency(key = "screenshotPreviewEnabled"), order = @Order(value = 12))
        @Range(min = 0.25, max = 4.0, step = 0.125)
        public double previewScale;
        /**
         * Seconds the preview stays fully shown; computeAnimationProgress converts it to
         * milliseconds, rounding up.
         */
        @SettingInfo(key = "previewDuration", translationKey = "wish.modules.screenshot.previewDuration", defaultValue = "2.0", dependsOn = @Dependency(key = "screenshotPreviewEnabled"), order = @Order(value = 13))
        @Range(min = 0.25, max = 6.0, step = 0.25)
        public double previewDuration;
        /**
         * Seconds used for both the slide-in and the slide-out, so the whole preview lasts
         * previewDuration plus twice this value.
         */
        @SettingInfo(key = "animationDuration", translationKey = "wish.modules.screenshot.animationDuration", defaultValue = "0.5", dependsOn = @Dependency(key = "screenshotPreviewEnabled"), order = @Order(value = 14))
        @Range(min = 0.125, max = 3.0, step = 0.125)
        public double animationDuration;
        @SettingInfo(key = "alignLeft", translationKey = "wish.modules.screenshot.alignLeft", dependsOn = @Dependency(key = "screenshotPreviewEnabled"), order = @Order(value = 15))
        public boolean alignLeft;
        @SettingInfo(key = "alignTop", translationKey = "wish.modules.screenshot.alignTop", dependsOn = @Dependency(key = "screenshotPreviewEnabled"), order = @Order(value = 16))
        public boolean alignTop;
        /**
         * Added directly to the computed preview position, after alignment.
         */
        @SettingInfo(key = "xOffset", translationKey = "wish.commonterm.xOffset", dependsOn = @Dependency(key = "screenshotPreviewEnabled"), order = @Order(value = 17))
        @Range(min = -300, max = 300)
        public int xOffset;
        @SettingInfo(key = "yOffset", translationKey = "wish.commonterm.yOffset", dependsOn = @Dependency(key = "screenshotPreviewEnabled"), order = @Order(value = 18))
        @Range(min = -300, max = 300)
        public int yOffset;
        @SettingInfo(key = "borderColor", translationKey = "wish.commonterm.bordercolor", defaultValue = "false/255/255/255/255", dependsOn = @Dependency(key = "screenshotPreviewEnabled"), order = @Order(value = 19))
        public ColorSetting borderColor;
        @Order(value = 20)
        public ModDescriptor menuTitle = new ModDescriptor("wish.titles.screenshotmenu");
        @SettingInfo(key = "openOption", translationKey = "wish.modules.screenshot.openOption", defaultValue = "true", order = @Order(value = 21))
        public boolean openOption;
        @SettingInfo(key = "copyOption", translationKey = "wish.modules.screenshot.copyOption", defaultValue = "true", order = @Order(value = 22))
        public boolean copyOption;
        @SettingInfo(key = "uploadOption", translationKey = "wish.modules.screenshot.uploadOption", defaultValue = "true", order = @Order(value = 23))
        public boolean uploadOption;
        @SettingInfo(key = "tweetOption", translationKey = "wish.modules.screenshot.tweetOption", defaultValue = "true", order = @Order(value = 24))
        public boolean tweetOption;
        @Order(value = 30)
        public ModDescriptor compressionTitle = new ModDescriptor("wish.titles.screenshotCompression");
        /**
         * Read by convertToJpeg, which finishCapture calls only when no custom resolution is
         * active.
         */
        @SettingInfo(key = "saveAsJPEG", translationKey = "wish.modules.screenshot.saveAsJPEG", defaultValue = "false", order = @Order(value = 31))
        public boolean saveAsJpeg;
        @Order(value = 40)
        public ModDescriptor chatTitle = new ModDescriptor("wish.titles.chatScreenshotTitle");
        /**
         * Key combo read through the supplier registered in initialize; pressing it raises
         * chatScreenshotPending.
         */
        @SettingInfo(key = "screenshotChat", translationKey = "wish.modules.screenshot.screenshotChat", defaultValue = "0", order = @Order(value = 41))
        public KeyCombo screenshotChat;
        /**
         * Counts wrapped lines, not chat messages.
         */
        @SettingInfo(key = "chatLineLimit", translationKey = "wish.modules.screenshot.chatLineLimit", defaultValue = "100", order = @Order(value = 43))
        @Range(min = 1, max = 1000)
        public int chatLineLimit;

        /**
         * Each key matches the defaultValue strings above, such as none and copyLink.
         */
        public enum CopyMode {
            @EnumOption(key = "copyLink", translationKey = "wish.modules.screenshot.CopyMode.copyLink") COPY_LINK,
            @EnumOption(key = "openLink", translationKey = "wish.modules.screenshot.CopyMode.openLink") OPEN_LINK,
            @EnumOption(key = "copyAndOpenLink", translationKey = "wish.modules.screenshot.CopyMode.copyAndOpenLink") COPY_AND_OPEN_LINK,
            @EnumOption(key = "none", translationKey = "wish.commonterm.none") NONE
        }
    }

    // Inner class, so it reads the module's config and keyBinding. uploadPreview replaces the
    // texture and calls startPreview; render draws it each frame while isRendering holds, and
    // computeAnimationProgress ends the preview and releases the texture once the full timeline
    // has passed.
    public class ScreenshotPreview {
        /**
         * Applied after the matrix scale in render, so on screen it shrinks with xScale; with an
         * xScale of 0.125 it covers 0.25 units.
         */
        private static final float BORDER_WIDTH = 2.0f;
        /**
         * Start time in milliseconds, reset by startPreview.
         */
        private long prevTime = 0L;
        /**
         * Screenshot size in pixels, recorded by startPreview and used as the base for the quad
         * size.
         */
        private int lastHeight = 0;
        private int lastWidth = 0;
        /**
         * Captured once per preview in startPreview, so a later change of the scale does not
         * resize a running preview.
         */
        private float guiScale = 1.0f;
        private boolean isRendering = false;

        private RhiTexture previewTexture;
        private ManagedTexture previewBinding;

        /**
         * The texture work runs through RenderMatrices; the old preview is released first so only
         * one texture and binding exist at a time.
         */
        public void uploadPreview(int width, int height, ByteBuffer pixels) {
            RenderTask.runAndGetInt(() -> {
                releasePreview();
                // Rewinding resets the buffer position to 0, so the upload reads the pixels from
                // the start even if the buffer was read before.
                pixels.rewind();
                TextureDesc desc = TextureDesc.texture2d(width, height, TextureFormat2.RGBA8_UNORM).build();
                previewTexture = RhiTexture.create("screenshot_preview", desc);
                // The upload size is taken from the created texture itself, so it matches the
                // texture's dimensions.
                RhiTextureUploadDesc uploadDesc = RhiTextureUploadDesc.create2d(previewTexture.getWidth(), previewTexture.getHeight(), TextureFormat2.RGBA8_UNORM).build();
                previewTexture.upload(uploadDesc, pixels);
                // The binding is registered with setTakesOwnership(false), and releasePreview
                // closes previewTexture separately after releasing the binding.
                previewBinding = MinecraftTextureManager.createTexture("screenshot_preview", previewTexture.getHandle())
                        .setTakesOwnership(false)
                        .register();
            }, "Screenshot::tookScreenshot");
            startPreview(width, height);
        }

        /**
         * Releases the binding before closing the texture it wraps; both fields are nulled, so a
         * second call does nothing.
         */
        private void releasePreview() {
            if (previewBinding != null) {
                MinecraftTextureManager.releaseTexture(previewBinding.getLocation());
                previewBinding = null;
            }
            if (previewTexture != null) {
                previewTexture.close();
                previewTexture = null;
            }
        }

        private void startPreview(int screenshotWidth, int screenshotHeight) {
            lastHeight = screenshotHeight;
            lastWidth = screenshotWidth;
            // Stores the value from method_4495; render divides its scale by it.
            guiScale = (float) class_310.method_1551().method_22683().method_4495();
            isRendering = true;
            // Restarting the clock means a new screenshot during a running preview starts the
            // animation over.
            prevTime = System.currentTimeMillis();
            keyBinding.setActive(true);
        }

        /**
         * Timeline in milliseconds with A = animationDuration and P = previewDuration: progress
         * rises from 0 to 1 during the first A, holds 1 until P + A, falls to 0 until P + 2A, then
         * the preview ends. Worked example with P 2000 and A 500: diff 250 gives 0.5, 1500 gives
         * 1, 2750 gives 0.5, and 3100 deactivates the subscription, schedules the release and
         * returns 0.
         */
        private float computeAnimationProgress() {
            long diff = System.currentTimeMillis() - prevTime;
            long duration = (long)Math.ceil(config.previewDuration * 1000)
                    + (long)Math.ceil(config.animationDuration * 1000);
            long durationEnd = duration + (long)Math.ceil(config.animationDuration * 1000);
            if (diff > durationEnd) {
                isRendering = false;
                keyBinding.setActive(false);
                // The release runs through RenderTask like the upload; once it has completed,
                // render's binding check stops drawing.
                RenderTask.runAndGetInt(this::releasePreview, "Screenshot::closePreview");
            }
            if (diff > duration) {
                return 1.0f - Math.min((diff - duration) / (1000F * (float) config.animationDuration), 1);
            }
            return Math.min(diff / (1000F * (float) config.animationDuration), 1);
        }

        /**
         * Computes the quad size, possibly enlarging it, advances the animation, then draws the
         * image and a four-strip border in the scaled space.
         */
        public void render(ComponentHolder2 context) {
            if (!this.isRendering) {
                return;
            }
            GuiContext guiDrawContext = context.get(GuiContext.class);
            if (guiDrawContext == null) {
                return;
            }
            ZLayerMatrixStack matrixStack = guiDrawContext.getMatrixStack();
            int widthToUse = this.lastWidth;
            int heightToUse = this.lastHeight;
            int sizeX = class_310.method_1551().method_22683().method_4486();
            int sizeY = class_310.method_1551().method_22683().method_4502();
            // Worked example: a previewScale of 1 and a guiScale of 2 give 0.125, so a
            // 1920-pixel-wide screenshot gives shotX = 240.
            float xScale = 0.25F * (float) config.previewScale * (1F / guiScale);
            float yScale = 0.25F * (float) config.previewScale * (1F / guiScale);
            int shotX = (int) Math.ceil(xScale * this.lastWidth);
            int shotY = (int) Math.ceil(yScale * this.lastHeight);
            float ratioX = (float) shotX / sizeX;
            float ratioY = (float) shotY / sizeY;
            // Undersized previews are enlarged by 0.2 / ratio. Example: with sizeX 1920 and shotX
            // 240, ratioX is 0.125 and the factor is 1.6, so shotX becomes 384 and widthToUse
            // 3072, which at the unchanged xScale of 0.125 also draws 384 units wide.
            if (ratioX < 0.2f) {
                widthToUse = (int) ((widthToUse * 0.2f) / ratioX);
                heightToUse = (int) ((heightToUse * 0.2f) / ratioX);
                shotX = (int) ((shotX * 0.2f) / ratioX);
                shotY = (int) ((shotY * 0.2f) / ratioX);
            }
            else if (ratioY < 0.2f && ratioX < 0.5f) {
                // The height-based enlargement applies only when the width check above did not,
                // and only while the preview is under half of sizeX.
                widthToUse = (int) ((widthToUse * 0.2f) / ratioY);
                heightToUse = (int) ((heightToUse * 0.2f) / ratioY);
                shotX = (int) ((shotX * 0.2f) / ratioY);
                shotY = (int) ((shotY * 0.2f) / ratioY);
            }
            // Called before the binding check, so an expired preview still shuts down even when no
            // valid binding exists.
            float anim = computeAnimationProgress();
            if (previewBinding == null || !previewBinding.isValid()) {
                return;
            }
            // shotX is the scaled(!) width of the icon
            // shotY is the scaled(!) height
            if (config.alignLeft) {
                sizeX = -shotX;
            }
            if (config.alignTop) {
                sizeY = -shotY;
            }
            int xMult = 1;
            int yMult = 1;
            if (config.alignLeft) {
                xMult = -1;
            }
            if (config.alignTop) {
                yMult = -1;
            }
            // Horizontal slide: right-aligned, anim 0 puts the left edge at sizeX and anim 1 at
            // sizeX - shotX - padding; left-aligned, sizeX is -shotX and xMult is -1, giving
            // -shotX at 0 and padding at 1. The vertical position is not animated: bottom-aligned
            // it is sizeY - shotY - lineHeight, top-aligned it is lineHeight, plus the offsets.
            float posX = sizeX - (shotX + padding) * anim * xMult + config.xOffset;
            float posY = sizeY - (shotY + lineHeight) * yMult + config.yOffset;
            matrixStack.pushMatrix();
            matrixStack.translate(posX, posY);
            // The image goes on layer 400; nextZLayer below puts the border on the following
            // layer.
            matrixStack.setZLayer(400);
            // After this scale, widthToUse and heightToUse in screenshot pixels map to about shotX
            // by shotY units on screen.
            matrixStack.scale(xScale, yScale);
            Transform transform = matrixStack.createTransform();
            ISceneCollector sceneCollector = guiDrawContext.getSceneCollector();
            TextureView flippedTexture = new TextureView(previewBinding.getLocation(), 0f, 1f, 1f, -1f, -1);
            BackgroundRenderCommand textureRect = new BackgroundRenderCommand(
                    textureStyle, transform, 0, 0, 0, widthToUse, heightToUse, BoxStyle.BoxStyleBuilder.obtain()
                    .setBackground(flippedTexture)
                    .build());
            sceneCollector.submit(textureRect);

            matrixStack.nextZLayer();
            // render border
            Transform borderTransform = matrixStack.createTransform();
            int borderColor = config.borderColor.getRgb();
            BoxStyle borderStyle = BoxStyle.BoxStyleBuilder.obtain().setBackground(new SolidColor(borderColor)).build();
            // Top and bottom strips span the full width; the side strips start at BORDER_WIDTH and
            // are 2 * BORDER_WIDTH shorter, so the corners are not drawn twice.
            sceneCollector.submit(new BackgroundRenderCommand(RenderState.DEPTH_OPAQUE_BLEND, borderTransform, 0, 0, 0, widthToUse, BORDER_WIDTH, borderStyle));
            sceneCollector.submit(new BackgroundRenderCommand(RenderState.DEPTH_OPAQUE_BLEND, borderTransform, 0, heightToUse - BORDER_WIDTH, 0, widthToUse, BORDER_WIDTH, borderStyle));

            // left border
            sceneCollector.submit(new BackgroundRenderCommand(RenderState.DEPTH_OPAQUE_BLEND, borderTransform, 0, BORDER_WIDTH, 0, BORDER_WIDTH, heightToUse - 2 * BORDER_WIDTH, borderStyle));
            // right border
            sceneCollector.submit(new BackgroundRenderCommand(RenderState.DEPTH_OPAQUE_BLEND, borderTransform, widthToUse - BORDER_WIDTH, BORDER_WIDTH, 0, BORDER_WIDTH, heightToUse - 2 * BORDER_WIDTH, borderStyle));

            // Pops the matrix pushed above so the translation and scale do not leak into later GUI
            // drawing.
            matrixStack.popMatrix();
        }
    }
}
