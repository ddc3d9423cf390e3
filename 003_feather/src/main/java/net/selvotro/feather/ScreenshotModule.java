/*
 * Captures screenshots and acts on the saved files. A player-tick listener fires a capture on the
 * second tick the death screen is open. A render-tick listener retries a queued file until it is
 * finished, and a HUD-render listener draws the recent chat into an offscreen framebuffer when its
 * keybind was pressed, then draws the fading preview. Saved files go through processScreenshot,
 * which may convert them to JPEG, shows the preview, runs the configured copy or open action and
 * returns the result of ScreenshotHooks. The deathPending flag links a death capture to that
 * handling, so the preview can be suppressed for that one file.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_2561;
import net.minecraft.class_276;
import net.minecraft.class_290;
import net.minecraft.class_303;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_418;
import net.minecraft.class_4587;
import net.minecraft.class_5481;

import org.apache.logging.log4j.Level;
import org.jetbrains.annotations.Nullable;

@Singleton
@ModuleDefinition(
        type = ModuleType.SCREENSHOT,
        info = @ModuleInfoData(
                nameKey = "feather.modulename.screenshot",
                iconUrl = "https://assets.cdn.example/game/mods/screenshot.svg",
                descriptionKey = "feather.moduledescription.screenshot",
                dependencies = {}
        )
)
public class ScreenshotModule extends Module<ScreenshotModule.ScreenshotSettings> {

    // Locale.ROOT keeps the digits and pattern the same on every system locale, and the time part
    // uses dots rather than colons.
    private static final DateTimeFormatter FILE_NAME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss", Locale.ROOT);

    private final ScreenshotUploader uploader;
    private final PreviewRenderer preview;
    private final ScreenshotCapture saver;
    private final KeybindHandler eventHub;
    private final class_310 client;

    // Vertical gap used when placing the preview against the top or bottom edge in render.
    private static final int PREVIEW_PADDING_Y = 24;
    // Horizontal gap added to the preview width when it slides in from the side.
    private static final int PREVIEW_PADDING_X = 4;
    // Counts END player ticks spent dead with the death screen open, and is reset to 0 on any tick
    // the condition is false.
    private int deathCounter = 0;
    // Set just before a death capture and cleared at the end of processScreenshot, so only that
    // file can skip the preview.
    private boolean deathPending = false;
    // File waiting to be finished by the render-tick listener; queuePreview replaces any earlier
    // one.
    private PendingScreenshot pendingFile;

    // Offscreen target for chat screenshots, created on first use and then reused and resized.
    @Nullable
    private GlFramebuffer chatImage;

    // Raised by the keybind and consumed on the next HUD render, so the chat image is drawn during
    // a frame.
    private boolean refreshChat = false;

    // Opaque blit shader for the preview quad.
    private final ShaderProgramKey shaderProgram = ShaderProgramKey.create(class_290.field_1585, "core/blit_opaque.glsl");

    // With blending disabled, the value from getAlpha affects only the preview's slide offset in
    // render, not its transparency.
    final PipelineRenderType previewTexture = new PipelineRenderType("screenshot", new RenderPipeline2.RenderPipelineBuilder()
            .setShader(shaderProgram)
            .resetDepthState()
            .disableBlend()
            .resetPolygonOffset()
    );

    // The uploader comes from injection, while the preview renderer and the capture helper are
    // built here for each module instance.
    @Inject
    ScreenshotModule(KeybindHandler eventHub,
                     class_310 client,
                     ScreenshotUploader uploader) {
        this.client = client;
        this.eventHub = eventHub;
        this.uploader = uploader;
        this.preview = new PreviewRenderer();
        this.saver = new ScreenshotCapture();
    }

    @Override
    public void registerListeners() {
        // The key is read through a supplier, so a changed binding takes effect without
        // registering again.
        this.eventHub.addKeybind(() -> this.settings.chatScreenshot, () -> this.refreshChat = true);
        CommandRegistrar.registrars.register((CommandRegistrar) this.uploader::upload);
        TickEvents.playerTickListeners.register((phase, player) -> {
            // Only the END phase acts, so each tick is handled once.
            if (phase != TickEvents.TickPhase.END) {
                return;
            }

            // Example: on the first qualifying tick the counter is 0 and becomes 1; on the second
            // it equals 1, so the capture runs and the counter becomes 2. It never equals 1 again
            // until the else branch resets it.
            if (player.method_29504()) {
                // The death screenshot is taken on the second tick the death screen is shown
                if (this.settings.deathScreenshot && this.client.field_1755 instanceof class_418) {
                    if (this.deathCounter == 1) {
                        this.saveDeathScreenshot();
                    }

                    this.deathCounter++;
                }
            } else {
                this.deathCounter = 0;
            }
        });

        TickEvents.renderTickListeners.register((phase, partialTicks) -> {
            if (phase != TickEvents.TickPhase.END) {
                return;
            }

            if (this.pendingFile == null) {
                return;
            }

            // tryFinish gets the configured resolution; while it returns false, the file stays
            // queued and is retried on the next frame.
            if (this.pendingFile.tryFinish(this.settings.resolutionWidth, this.settings.resolutionHeight)) {
                this.pendingFile = null;
            }
        });
        EventManager.hudRender.register((poseStack) -> {

            if (refreshChat) {
                this.saveChatScreenshot();
                refreshChat = false;
            }

            // The preview is drawn after any chat capture in the same frame.
            if (this.settings.previewEnabled) {
                this.preview.render(poseStack);
            }
        });
    }

    // Wraps the game framebuffer so the shared capture helper can save it.
    public void saveScreenshot(File file, class_276 framebuffer, boolean flipVertical, boolean useAlpha) {
        this.saver.saveScreenshot(file, new MinecraftFramebuffer(framebuffer), flipVertical, useAlpha);
    }

    // The preview is passed as a callback, so processScreenshot decides whether to show it; when
    // the module is disabled, the given component is returned unchanged.
    public class_2561 uploadScreenshot(File file, class_2561 component, FeatherTexture.TextureDescriptor descriptor, FeatherTexture.PixelData pixelData) {
        return this.processScreenshot(file, component, () -> this.preview.show(descriptor, pixelData));
    }

    public void queuePreview(File file) {
        this.pendingFile = new PendingScreenshot(file);
    }

    // Returns the input file when JPEG saving is off or reading or writing fails; otherwise it
    // returns the new JPEG file and deletes the original.
    public File compressToJpeg(File file) {
        if (!this.settings.saveAsJpeg) {
            return file;
        }

        try {
            try (FileInputStream stream = new FileInputStream(file)) {
                BufferedImage image = ImageIO.read(stream);
                // Type 1 is TYPE_INT_RGB, which has no alpha channel. Drawing onto a white
                // background turns transparent pixels white.
                BufferedImage rgbImage = new BufferedImage(image.getWidth(), image.getHeight(), 1);
                rgbImage.createGraphics().drawImage(image, 0, 0, Color.WHITE, null);

                // Releases the handle on the source before that file is deleted below.
                stream.close();

                // Only a trailing "png" is replaced; for example, "shot.png" becomes "shot.jpeg"
                // in the same directory.
                File jpegFile = new File(file.getParentFile(), file.getName().replaceFirst("png$", "jpeg"));

                // ImageIO.write returns false when no writer for the format is registered.
                if (!ImageIO.write(rgbImage, "JPEG", jpegFile)) {
                    Loggers.LOGGER.log(Level.WARN, "NO WRITER!");
                }
                file.delete();

                return jpegFile;
            }
        } catch (IOException e) {
            Loggers.LOGGER.log(Level.WARN, "IO Exception trying to compress screenshot! - \n" + e.getMessage());
            return file;
        }
    }

    // mkdir results are ignored, so a directory that already exists is reused as it is.
    private void saveDeathScreenshot() {
        File screenshotsDir = new File(this.client.field_1697, "screenshots");

        screenshotsDir.mkdir();

        File deathDir = new File(screenshotsDir, "death");

        deathDir.mkdir();

        // Must be set before the capture starts, because processScreenshot reads it and then
        // clears it.
        this.deathPending = true;
        class_318.method_1659(deathDir, this.client.method_1522(), (ignored) -> {
        });
    }

    // Keeps the first chatLineLimit entries in the provider's order and then reverses them; for
    // example, with a limit of 2, [a, b, c] becomes [a, b] and then [b, a].
    private List<class_5481> getChatLines() {
        List<class_5481> list = TrimmedMessageProvider.getTrimmedMessages2(this.client.field_1705.method_1743())
                .stream()
                .map(class_303.class_7590::comp_896)
                .limit(this.settings.chatLineLimit)
                .collect(Collectors.toList());

        Collections.reverse(list);

        return list;
    }

    private void saveChatScreenshot() {
        // Text is drawn at twice its normal size, so the saved image is sharper than the on-screen
        // chat.
        float scale = 2.0f;

        this.client.method_1522();

        List<class_5481> list = this.getChatLines();

        // With no chat there is nothing to draw, so no file is written.
        if (list.isEmpty()) {
            return;
        }

        int maxWidth = 0;

        for (class_5481 line : list) {
            maxWidth = (int) Math.max(maxWidth, BaseMatrixTransform.current().method_30880(line) * scale);
        }

        // If every line is empty, the width stays 0, and a zero-width framebuffer is never created
        // or resized to.
        if (maxWidth == 0) {
            FeatherLog.logger.warn("Screenshot", "Chat messages are empty");
            return;
        }

        // Each line takes the line height plus 1, scaled. For example, if getLineHeight returns 9,
        // then 3 lines give 3 × 10 × 2 − 1 = 59 pixels.
        int height = (int) ((float) list.size() * (1.0f + TextRenderHelper.getLineHeight()) * scale) - 1;

        if (this.chatImage == null) {
            this.chatImage = new GlFramebuffer("screenshot", maxWidth, height, false);
        }

        // The framebuffer is resized only when the size changes, so repeated captures of the same
        // chat reuse it.
        if (maxWidth != this.chatImage.getWidth3() || height != this.chatImage.getHeight3()) {
            this.chatImage.resize(maxWidth, height);
        }

        // Clears to a zero colour, so areas with no text stay transparent in the saved image.
        RenderPass2.startPass(this.chatImage, new ClearState()
                .setUniformColor(0.0F)
                .enableIntColor());

        try {
            // The projection spans the framebuffer size divided by the scale, so text laid out in
            // normal units fills the framebuffer at double resolution.
            MatrixUtils.ProjectionMatrixBridge.runWithOrtho(0.0F, (float) this.chatImage.getWidth3() / scale, (float) this.chatImage.getHeight3() / scale, 0.0F, 1000.0F, 21000.0F, null, () -> {
                CubeRenderer buffer = CubeRenderer.acquire();
                int chatY = 0;

                for (class_5481 chatLine : list) {
                    // Colour -1 is opaque white. Each line advances by the same 1 plus line height
                    // used in the height calculation, so the last line ends at the bottom.
                    TextRenderHelper.drawer.drawOrderedText(buffer, chatLine, 0.0F, chatY, -1, true, TextRenderHelper.TextDisplayMode.SEE_THROUGH, 0);
                    chatY += (int) (1.0F + TextRenderHelper.getLineHeight());
                }

                // The batch is flushed before saving, so all glyphs are in the framebuffer when it
                // is read.
                buffer.flush();

                File screenshotsDir = new File(this.client.field_1697, "screenshots");

                screenshotsDir.mkdir();

                File chatDir = new File(screenshotsDir, "chat");

                chatDir.mkdir();

                // The image is saved flipped vertically and with alpha, which keeps the
                // transparent background.
                this.saver.saveScreenshot(createUniqueFile(chatDir), this.chatImage, true, true);
            });

        } finally {
            // Runs even if drawing or saving throws, so the render pass is always cleared.
            RenderPass2.clearPass();
        }
    }

    // Index 1 adds no suffix, and later indexes add _2, _3 and so on; for example, if "T.png"
    // exists, the next candidate is "T_2.png".
    private static File createUniqueFile(File dir) {
        String timestamp = FILE_NAME_FORMAT.format(ZonedDateTime.now());
        int index = 1;

        while (true) {
            File candidate = new File(dir, timestamp + (index == 1 ? "" : "_" + index) + ".png");

            if (!candidate.exists()) {
                return candidate;
            }

            index++;
        }
    }

    // Returns the component unchanged when the module is disabled. Otherwise it works on the
    // canonical file and returns what ScreenshotHooks produces.
    private class_2561 processScreenshot(File file, class_2561 component, Runnable callback) {
        if (!this.isEnabled()) {
            return component;
        } else {
            File canonicalFile;

            try {
                canonicalFile = file.getCanonicalFile();
            } catch (IOException e) {
                // A path that cannot be made canonical stops the handling instead of going on with
                // the raw path.
                throw new IllegalStateException(e);
            }

            // JPEG conversion is skipped when the custom resolution option is on.
            if (!this.settings.screenshotResolution) {
                canonicalFile = this.compressToJpeg(canonicalFile);
            }

            // The preview is skipped only when this file comes from a death capture and the
            // disable-preview option is on.
            if (!this.deathPending || !this.settings.deathScreenshotDisablePreview) {
                callback.run();
            }

            ScreenshotSettings.CopyMode copyMode = this.settings.afterScreenshot;

            if (copyMode != ScreenshotSettings.CopyMode.NONE) {
                switch (copyMode) {
                    // The path text is set first and then the image is copied, followed by a chat
                    // notice.
                    case COPY_LINK:
                        DesktopHelper.setClipboard(canonicalFile.getAbsolutePath());
                        ImageClipboard.copyImageToClipboard(canonicalFile);
                        GameAccessUtil.sendMessage(this.client.field_1724, TextUtil.translatable("feather.screenshot.copied.link"));
                        break;
                    case OPEN_LINK:
                        DesktopHelper.openFile(canonicalFile);
                        break;
                    case COPY_AND_OPEN_LINK:
                        DesktopHelper.openFile(canonicalFile);
                        DesktopHelper.setClipboard(canonicalFile.getAbsolutePath());
                        ImageClipboard.copyImageToClipboard(canonicalFile);
                        GameAccessUtil.sendMessage(this.client.field_1724, TextUtil.translatable("feather.screenshot.copied.link"));
                }
            }

            // Cleared after every processed file, so the flag never affects a later screenshot.
            this.deathPending = false;

            return ScreenshotHooks.dispatch(canonicalFile, this.settings);
        }
    }

    // Persisted options. Each @Setting key is the stored name, and @Order sets the position in the
    // settings screen.
    @ConfigHolder(persistent = true)
    public static class ScreenshotSettings extends ModuleConfig2 {
        @Order(0)
        public ModInfo title = new ModInfo("feather.titles.screenshot");

        @Setting(
                key = "afterScreenshot",
                nameKey = "feather.modules.screenshot.afterScreenshot",
                defaultValue = "none",
                order = @Order(1)
        )
        public ScreenshotSettings.CopyMode afterScreenshot;

        @Setting(
                key = "afterUpload",
                nameKey = "feather.modules.screenshot.afterUpload",
                defaultValue = "copyLink",
                order = @Order(1)
        )
        public CopyMode afterUpload;

        @Setting(
                key = "deathScreenshot",
                nameKey = "feather.modules.screenshot.deathScreenshot",
                order = @Order(3)
        )
        public boolean deathScreenshot;

        @Setting(
                key = "deathScreenshotDisablePreview",
                nameKey = "feather.modules.screenshot.deathScreenshotDisablePreview",
                dependsOn = @DependsOn(
                        key = "deathScreenshot"
                ),
                order = @Order(4)
        )
        public boolean deathScreenshotDisablePreview;

        /**
         * When true, processScreenshot leaves files as PNG even if saveAsJpeg is set.
         */
        @Setting(
                key = "screenshotResolution",
                nameKey = "feather.modules.screenshot.screenshotResolution",
                order = @Order(5)
        )
        public boolean screenshotResolution;

        /**
         * Passed with resolutionHeight to the queued file's tryFinish.
         */
        @Setting(
                key = "resolutionWidth",
                nameKey = "feather.modules.screenshot.resolutionWidth",
                defaultValue = "1920",
                dependsOn = @DependsOn(
                        key = "screenshotResolution"
                ),
                order = @Order(6)
        )
        @IntRange(
                min = 10,
                max = 7680,
                step = 10
        )
        public int resolutionWidth;

        @Setting(
                key = "resolutionHeight",
                nameKey = "feather.modules.screenshot.resolutionHeight",
                defaultValue = "1080",
                dependsOn = @DependsOn(
                        key = "screenshotResolution"
                ),
                order = @Order(7)
        )
        @IntRange(
                min = 10,
                max = 7680,
                step = 10
        )
        public int resolutionHeight;

        @Order(10)
        public ModInfo previewTitle = new ModInfo("feather.titles.screenshotPreview");

        @Setting(
                key = "screenshotPreviewEnabled",
                nameKey = "feather.modules.screenshot.screenshotPreviewEnabled",
                defaultValue = "true",
                order = @Order(11)
        )
        public boolean previewEnabled;

        /**
         * Multiplies the preview's base factor of 0.25 in render.
         */
        @Setting(
                key = "scale",
                nameKey = "feather.commonterm.scale",
                defaultValue = "1",
                order = @Order(12),
                dependsOn = @DependsOn(
                        key = "screenshotPreviewEnabled"
                )
        )
        @DoubleRange(
                min = 0.25,
                max = 4,
                step = 0.125
        )
        public double scale;

        /**
         * Seconds the preview stays fully in place, between the slide-in and the slide-out.
         */
        @Setting(
                key = "previewDuration",
                nameKey = "feather.modules.screenshot.previewDuration",
                defaultValue = "2.0",
                order = @Order(13),
                dependsOn = @DependsOn(
                        key = "screenshotPreviewEnabled"
                )
        )
        @DoubleRange(
                min = 0.25,
                max = 6,
                step = 0.25
        )
        public double previewDuration;

        /**
         * Seconds for each of the slide-in and the slide-out, so the total time on screen is
         * previewDuration plus twice this value.
         */
        @Setting(
                key = "animationDuration",
                nameKey = "feather.modules.screenshot.animationDuration",
                defaultValue = "0.5",
                order = @Order(14),
                dependsOn = @DependsOn(
                        key = "screenshotPreviewEnabled"
                )
        )
        @DoubleRange(
                min = 0.125,
                max = 3,
                step = 0.125
        )
        public double animationDuration;

        /**
         * Preview side options; render uses them to pick the corner and the direction of the
         * slide.
         */
        @Setting(
                key = "alignLeft",
                nameKey = "feather.modules.screenshot.alignLeft",
                order = @Order(15),
                dependsOn = @DependsOn(
                        key = "screenshotPreviewEnabled"
                )
        )
        public boolean alignLeft;

        @Setting(
                key = "alignTop",
                nameKey = "feather.modules.screenshot.alignTop",
                order = @Order(16),
                dependsOn = @DependsOn(
                        key = "screenshotPreviewEnabled"
                )
        )
        public boolean alignTop;

        /**
         * Added directly to the preview's translation, in GUI units.
         */
        @Setting(
                key = "xOffset",
                nameKey = "feather.commonterm.xOffset",
                order = @Order(17),
                dependsOn = @DependsOn(
                        key = "screenshotPreviewEnabled"
                )
        )
        @IntRange(
                min = -300,
                max = 300
        )
        public int xOffset;

        @Setting(
                key = "yOffset",
                nameKey = "feather.commonterm.yOffset",
                order = @Order(18),
                dependsOn = @DependsOn(
                        key = "screenshotPreviewEnabled"
                )
        )
        @IntRange(
                min = -300,
                max = 300
        )
        public int yOffset;

        @Setting(
                key = "borderColor",
                nameKey = "feather.commonterm.bordercolor",
                order = @Order(19),
                dependsOn = @DependsOn(
                        key = "screenshotPreviewEnabled"
                )
        )
        public WaypointColor borderColor;

        @Order(20)
        public ModInfo menuTitle = new ModInfo("feather.titles.screenshotmenu");

        @Setting(
                key = "openOption",
                nameKey = "feather.modules.screenshot.openOption",
                defaultValue = "true",
                order = @Order(21)
        )
        public boolean openOption;

        @Setting(
                key = "copyOption",
                nameKey = "feather.modules.screenshot.copyOption",
                defaultValue = "true",
                order = @Order(22)
        )
        public boolean copyOption;

        @Setting(
                key = "uploadOption",
                nameKey = "feather.modules.screenshot.uploadOption",
                defaultValue = "true",
                order = @Order(23)
        )
        public boolean uploadOption;

        @Setting(
                key = "tweetOption",
                nameKey = "feather.modules.screenshot.tweetOption",
                defaultValue = "true",
                order = @Order(24)
        )
        public boolean tweetOption;

        @Order(30)
        public ModInfo compressionTitle = new ModInfo("feather.titles.screenshotCompression");

        /**
         * Read by compressToJpeg.
         */
        @Setting(
                key = "saveAsJPEG",
                nameKey = "feather.modules.screenshot.saveAsJPEG",
                defaultValue = "false",
                order = @Order(31)
        )
        public boolean saveAsJpeg;

        @Order(40)
        public ModInfo chatTitle = new ModInfo("feather.titles.chatScreenshotTitle");

        /**
         * Read each time through the keybind supplier in registerListeners.
         */
        @Setting(
                key = "screenshotChat",
                nameKey = "feather.modules.screenshot.screenshotChat",
                defaultValue = "0",
                order = @Order(41)
        )
        public KeyCombination chatScreenshot;

        /**
         * Caps how many chat entries getChatLines keeps.
         */
        @Setting(
                key = "chatLineLimit",
                nameKey = "feather.modules.screenshot.chatLineLimit",
                defaultValue = "100",
                order = @Order(43)
        )
        @IntRange(
                min = 1,
                max = 1000
        )
        public int chatLineLimit;

        /**
         * The option keys are the stored values, which is why defaults such as "none" and
         * "copyLink" match them.
         */
        public enum CopyMode {
            @EnumOption(
                    key = "copyLink",
                    nameKey = "feather.modules.screenshot.CopyMode.copyLink"
            )
            COPY_LINK,
            @EnumOption(
                    key = "openLink",
                    nameKey = "feather.modules.screenshot.CopyMode.openLink"
            )
            OPEN_LINK,
            @EnumOption(
                    key = "copyAndOpenLink",
                    nameKey = "feather.modules.screenshot.CopyMode.copyAndOpenLink"
            )
            COPY_AND_OPEN_LINK,
            @EnumOption(
                    key = "none",
                    nameKey = "feather.commonterm.none"
            )
            NONE
        }
    }

    // An inner class, so it can read the live module settings. It keeps the one preview texture,
    // closing the old texture before creating a new one and closing it again once the fade ends.
    public class PreviewRenderer {
        private long lastShownTime = 0;
        private int lastHeight = 0;
        private int lastWidth = 0;
        private float guiScale = 1.0f;
        private boolean visible = false;
        private FeatherTexture uploadHandle;
        private final PipelineRenderType borderTexture = PipelineRenderType.createColor();

        /**
         * The preview starts even when the upload reports an error code; the code is only logged.
         */
        public void show(FeatherTexture.TextureDescriptor descriptor, FeatherTexture.PixelData pixelData) {
            if (this.uploadHandle != null) {
                FeatherTextures.closeTexture(this.uploadHandle);
            }

            this.uploadHandle = FeatherTextures.createTexture("screenshot_preview", descriptor);

            int result = this.uploadHandle.uploadSync(pixelData, "Screenshot::uploadSync");

            if (result != 0) {
                FeatherLog.logger.errorFormatted("Screenshot", "Error while uploading a screenshot: {}", result);
            }

            this.startPreview(descriptor.width, descriptor.height);
        }

        private void startPreview(int width, int height) {
            this.lastHeight = height;
            this.lastWidth = width;
            // The GUI scale is captured when the preview is shown, so a later scale change does
            // not resize the preview that is already on screen.
            this.guiScale = class_310.method_1551().method_22683().method_4495();
            this.visible = true;
            this.lastShownTime = System.currentTimeMillis();
        }

        /**
         * Example with previewDuration 2.0 and animationDuration 0.5: holdEnd is 2500 ms. The
         * value rises from 0 to 1 over 0–500 ms, stays at 1 until 2500 ms and falls to 0 by 3000
         * ms; after that the preview is hidden and its texture closed.
         */
        private float getAlpha() {
            long elapsed = System.currentTimeMillis() - this.lastShownTime;
            long holdEnd = (long) Math.ceil(1000.0D * ScreenshotModule.this.settings.previewDuration)
                    + (long) Math.ceil(1000.0D * ScreenshotModule.this.settings.animationDuration);

            // The texture is closed while the preview is hidden; render checks isOpen after
            // calling this method, so it stops drawing in the same frame.
            if (elapsed > holdEnd + (long) Math.ceil(1000.0D * ScreenshotModule.this.settings.animationDuration)) {
                this.visible = false;
                FeatherTextures.closeTexture(this.uploadHandle);
            }

            return elapsed > holdEnd
                    ? 1.0F - Math.min((float) (elapsed - holdEnd) / (1000.0F * (float) ScreenshotModule.this.settings.animationDuration), 1.0F)
                    : Math.min((float) elapsed / (1000.0F * (float) ScreenshotModule.this.settings.animationDuration), 1.0F);
        }

        /**
         * Returns at once while the preview is hidden, so getAlpha is never reached and the
         * texture is not closed again.
         */
        public void render(class_4587 poseStack) {
            if (!this.visible) {
                return;
            }

            int lastWidth = this.lastWidth;
            int lastHeight = this.lastHeight;
            int windowWidth = class_310.method_1551().method_22683().method_4486();
            int windowHeight = class_310.method_1551().method_22683().method_4502();
            // Example: a 1920×1080 image with scale 1 and GUI scale 2 gives factors of 0.125 and a
            // 240×135 preview.
            float scaleX = (0.25F * (float) ScreenshotModule.this.settings.scale) * (1.0F / this.guiScale);
            float scaleY = (0.25F * (float) ScreenshotModule.this.settings.scale) * (1.0F / this.guiScale);
            int scaledWidth = (int) Math.ceil(scaleX * (float) this.lastWidth);
            int scaledHeight = (int) Math.ceil(scaleY * (float) this.lastHeight);
            float ratioX = (float) scaledWidth / (float) windowWidth;
            float ratioY = (float) scaledHeight / (float) windowHeight;

            // A preview narrower than a fifth of the window is enlarged so its width reaches that
            // fifth; for a window value of 1920, a ratio of 0.125 gives a factor of 1.6, and 240
            // becomes 384. The drawing factors stay the same, so the quad is drawn larger in image
            // units.
            if (ratioX < 0.2F) {
                lastWidth = (int) ((float) lastWidth * 0.2F / ratioX);
                lastHeight = (int) ((float) lastHeight * 0.2F / ratioX);
                scaledWidth = (int) ((float) scaledWidth * 0.2F / ratioX);
                scaledHeight = (int) ((float) scaledHeight * 0.2F / ratioX);
            } else if (ratioY < 0.2F && ratioX < 0.5F) {
                lastWidth = (int) ((float) lastWidth * 0.2F / ratioY);
                lastHeight = (int) ((float) lastHeight * 0.2F / ratioY);
                scaledWidth = (int) ((float) scaledWidth * 0.2F / ratioY);
                scaledHeight = (int) ((float) scaledHeight * 0.2F / ratioY);
            }

            float alpha = this.getAlpha();

            if (!this.uploadHandle.isOpen()) {
                return;
            }

            // Aligned left, the base becomes minus the preview width; with signX at -1, the x
            // position runs from off-screen at alpha 0 to 4 plus xOffset at alpha 1. Aligned
            // right, it slides in from the window's right edge.
            if (ScreenshotModule.this.settings.alignLeft) {
                windowWidth = -scaledWidth;
            }

            // The vertical position does not use alpha: aligned top it sits 24 below the top,
            // otherwise 24 above the bottom edge, plus yOffset.
            if (ScreenshotModule.this.settings.alignTop) {
                windowHeight = -scaledHeight;
            }

            int signX = 1;
            int signY = 1;

            if (ScreenshotModule.this.settings.alignLeft) {
                signX = -1;
            }

            if (ScreenshotModule.this.settings.alignTop) {
                signY = -1;
            }

            // Both stacks are pushed here and popped in reverse order at the end.
            RenderMatrices.pushPose(poseStack);
            RenderMatrices.pushStack();
            RenderMatrices.translate(windowWidth - (float) (scaledWidth + PREVIEW_PADDING_X) * alpha * (float) signX + ScreenshotModule.this.settings.xOffset, windowHeight - (float) (scaledHeight + PREVIEW_PADDING_Y) * (float) signY + ScreenshotModule.this.settings.yOffset, 400.0F);
            // After this scaling, the quad and the border are given in image pixel units.
            RenderMatrices.scale(scaleX, scaleY, 1.0F);

            PipelineRenderType previewTexture = ScreenshotModule.this.previewTexture;

            previewTexture.getState().setTexture(this.uploadHandle.getLocation());

            CubeRenderer buffer = CubeRenderer.acquire();

            // Colour -1 is opaque white.
            GuiDraw.shapes.drawQuadRect(buffer.bufferFor(previewTexture), 0.0F, lastHeight, 0.0F, lastWidth, -lastHeight, lastWidth, lastHeight, -1);
            // The textured batch is flushed before the border is drawn in its own render type.
            buffer.flush();
            // The border is 5 image units thick, so on screen it shrinks along with the preview.
            GuiDraw.shapes.drawBorderedRect(buffer.bufferFor(this.borderTexture), 0.0F, 0.0F, 1.0F, lastWidth, lastHeight, 5.0F, ScreenshotModule.this.settings.borderColor.getRgb());
            buffer.flush();
            RenderMatrices.popStack();
            RenderMatrices.popPose();
        }
    }
}
