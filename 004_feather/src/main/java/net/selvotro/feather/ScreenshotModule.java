/*
 * Captures and post-processes game screenshots: it saves framebuffers, optionally re-encodes PNGs
 * as JPEG, runs a configured open or copy action, and shows a sliding thumbnail of the last shot
 * on the HUD. update2 wires the module into key, tick, overlay and HUD events, and those callbacks
 * set and consume shared fields such as chatScreenshotPending, pendingDeathScreenshot,
 * deathScreenTicks and pendingPreview. takeScreenshot feeds processScreenshot, which reads the
 * death flag, converts the file, triggers the Preview upload and returns the message built by
 * ScreenshotMessage. Preview keeps at most one texture alive and times its slide-in, hold and
 * slide-out from the moment of upload.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;
import org.joml.Matrix4f;

@Singleton
@ModuleDescriptor(
        type = ModuleType.SCREENSHOT,
        info = @ModuleInfo(
                nameKey = "feather.modulename.screenshot",
                iconUrl = "https://assets.cdn.example/game/mods/screenshot.svg",
                descriptionKey = "feather.moduledescription.screenshot",
                tags = {})
)
public class ScreenshotModule extends ToggleableModule<ScreenshotModule.Settings> {

    private static final Logger LOGGER = DevLog.getLogger("Screenshot");

    // Builds the base name of chat screenshot files; Locale.ROOT keeps the digits and separators
    // independent of the user's locale.
    private static final DateTimeFormatter TIMESTAMP_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss", Locale.ROOT);

    // Options shown in the module menu; the @Order indexes set display position, and the
    // NamedEntry fields act as section headings at 0, 10, 20, 30 and 40.
    @ConfigClass(sorted = true)
    public static class Settings extends ModuleConfig {
        @Order(index = 0)
        public NamedEntry titleScreenshot = new NamedEntry("feather.titles.screenshot");

        /**
         * Action run by processScreenshot once the file path is final; the NONE default skips the
         * switch entirely.
         */
        @Option(
                key = "afterScreenshot",
                nameKey = "feather.modules.screenshot.afterScreenshot",
                defaultValue = "none",
                order = @Order(index = 1)
        )
        public PostAction afterScreenshot;

        @Option(
                key = "afterUpload",
                nameKey = "feather.modules.screenshot.afterUpload",
                defaultValue = "copyLink",
                order = @Order(index = 1)
        )
        public PostAction afterUpload;
        /**
         * Enables the saveDeathScreenshot call made from the player tick listener in update2.
         */
        @Option(
                key = "deathScreenshot",
                nameKey = "feather.modules.screenshot.deathScreenshot",
                order = @Order(index = 3)
        )
        public boolean deathScreenshot;

        /**
         * Takes effect only together with pendingDeathScreenshot: when both are set,
         * processScreenshot skips the preview upload for that shot.
         */
        @Option(
                key = "deathScreenshotDisablePreview",
                nameKey = "feather.modules.screenshot.deathScreenshotDisablePreview",
                order = @Order(index = 4),
                dependsOn = @DependsOn(
                        key = "deathScreenshot"
                )
        )
        public boolean deathScreenshotDisablePreview;
        /**
         * When on, processScreenshot leaves the PNG uncompressed, and resolutionWidth and
         * resolutionHeight are what the frame tick passes to the pending PreviewRequest.
         */
        @Option(
                key = "screenshotResolution",
                nameKey = "feather.modules.screenshot.screenshotResolution",
                order = @Order(index = 5)
        )
        public boolean screenshotResolution;

        @Option(
                key = "resolutionWidth",
                nameKey = "feather.modules.screenshot.resolutionWidth",
                defaultValue = "1920",
                order = @Order(index = 6),
                dependsOn = @DependsOn(
                        key = "screenshotResolution"
                )
        )
        @IntRange(min = 10, max = 7680, step = 10)
        public int resolutionWidth;

        @Option(
                key = "resolutionHeight",
                nameKey = "feather.modules.screenshot.resolutionHeight",
                defaultValue = "1080",
                order = @Order(index = 7),
                dependsOn = @DependsOn(
                        key = "screenshotResolution"
                )
        )
        @IntRange(min = 10, max = 7680, step = 10)
        public int resolutionHeight;

        @Order(index = 10)
        public NamedEntry titlePreview = new NamedEntry("feather.titles.screenshotPreview");

        @Option(
                key = "screenshotPreviewEnabled",
                nameKey = "feather.modules.screenshot.screenshotPreviewEnabled",
                defaultValue = "true",
                order = @Order(index = 11)
        )
        public boolean previewEnabled;
        /**
         * Multiplies the 0.25 base factor in renderPreview; the result is also divided by the GUI
         * scale captured when the preview started.
         */
        @Option(
                key = "scale",
                nameKey = "feather.commonterm.scale",
                defaultValue = "1",
                order = @Order(index = 12),
                dependsOn = @DependsOn(
                        key = "screenshotPreviewEnabled"
                )
        )
        @DoubleRange(min = 0.25f, max = 4.0f, step = 0.125f)
        public double scale;

        /**
         * Seconds the preview stays fully shown; getPreviewProgress converts it to milliseconds,
         * rounding up.
         */
        @Option(
                key = "previewDuration",
                nameKey = "feather.modules.screenshot.previewDuration",
                defaultValue = "2.0",
                order = @Order(index = 13),
                dependsOn = @DependsOn(
                        key = "screenshotPreviewEnabled"
                )
        )
        @DoubleRange(min = 0.25f, max = 6.0f, step = 0.25f)
        public double previewDuration;

        /**
         * Seconds for the slide-in and again for the slide-out, so a full preview cycle lasts
         * previewDuration plus twice this value.
         */
        @Option(
                key = "animationDuration",
                nameKey = "feather.modules.screenshot.animationDuration",
                defaultValue = "0.5",
                order = @Order(index = 14),
                dependsOn = @DependsOn(
                        key = "screenshotPreviewEnabled"
                )
        )
        @DoubleRange(min = 0.125f, max = 3f, step = 0.125f)
        public double animationDuration;

        /**
         * alignLeft and alignTop choose which screen edges the preview slides from; renderPreview
         * derives both start position and direction from them.
         */
        @Option(
                key = "alignLeft",
                nameKey = "feather.modules.screenshot.alignLeft",
                order = @Order(index = 15),
                dependsOn = @DependsOn(
                        key = "screenshotPreviewEnabled"
                )
        )
        public boolean alignLeft;

        @Option(
                key = "alignTop",
                nameKey = "feather.modules.screenshot.alignTop",
                order = @Order(index = 16),
                dependsOn = @DependsOn(
                        key = "screenshotPreviewEnabled"
                )
        )
        public boolean alignTop;

        /**
         * Added after the slide computation, so the offsets shift the preview without changing how
         * far it travels.
         */
        @Option(
                key = "xOffset",
                nameKey = "feather.commonterm.xOffset",
                order = @Order(index = 17),
                dependsOn = @DependsOn(
                        key = "screenshotPreviewEnabled"
                )
        )
        @IntRange(min = -300, max = 300)
        public int xOffset;

        @Option(
                key = "yOffset",
                nameKey = "feather.commonterm.yOffset",
                order = @Order(index = 18),
                dependsOn = @DependsOn(
                        key = "screenshotPreviewEnabled"
                )
        )
        @IntRange(min = -300, max = 300)
        public int yOffset;

        /**
         * Fill of the four 2-unit border strips drawn around the preview.
         */
        @Option(
                key = "borderColor",
                nameKey = "feather.commonterm.bordercolor",
                order = @Order(index = 19),
                dependsOn = @DependsOn(
                        key = "screenshotPreviewEnabled"
                )
        )
        public ChromaColor borderColor;

        @Order(index = 20)
        public NamedEntry titleMenu = new NamedEntry("feather.titles.screenshotmenu");

        @Option(
                key = "openOption",
                nameKey = "feather.modules.screenshot.openOption",
                defaultValue = "true",
                order = @Order(index = 21)
        )
        public boolean openOption;

        @Option(
                key = "copyOption",
                nameKey = "feather.modules.screenshot.copyOption",
                defaultValue = "true",
                order = @Order(index = 22)
        )
        public boolean copyOption;

        @Option(
                key = "uploadOption",
                nameKey = "feather.modules.screenshot.uploadOption",
                defaultValue = "true",
                order = @Order(index = 23)
        )
        public boolean uploadOption;

        @Option(
                key = "tweetOption",
                nameKey = "feather.modules.screenshot.tweetOption",
                defaultValue = "true",
                order = @Order(index = 24)
        )
        public boolean tweetOption;

        @Order(index = 30)
        public NamedEntry titleCompression = new NamedEntry("feather.titles.screenshotCompression");

        /**
         * Checked by compressToJpeg; when false the saved PNG is returned unchanged.
         */
        @Option(
                key = "saveAsJPEG",
                nameKey = "feather.modules.screenshot.saveAsJPEG",
                defaultValue = "false",
                order = @Order(index = 31)
        )
        public boolean saveAsJPEG;

        @Order(index = 40)
        public NamedEntry titleChat = new NamedEntry("feather.titles.chatScreenshotTitle");

        /**
         * Key registered in update2; pressing it only sets chatScreenshotPending.
         */
        @Option(
                key = "screenshotChat",
                nameKey = "feather.modules.screenshot.screenshotChat",
                defaultValue = "0",
                order = @Order(index = 41)
        )
        public KeyBinding screenshotChat;

        /**
         * Upper bound on how many chat entries getChatMessages takes before reversing them.
         */
        @Option(
                key = "chatLineLimit",
                nameKey = "feather.modules.screenshot.chatLineLimit",
                defaultValue = "100",
                order = @Order(index = 43)
        )
        @IntRange(min = 1, max = 1000)
        public int chatLineLimit;

        /**
         * Values for afterScreenshot; processScreenshot handles COPY_AND_OPEN_LINK by opening the
         * file and then falling through into the copy branch.
         */
        public enum PostAction {
            @EnumLabel(key = "copyLink", nameKey = "feather.modules.screenshot.CopyMode.copyLink")
            COPY_LINK,
            @EnumLabel(key = "openLink", nameKey = "feather.modules.screenshot.CopyMode.openLink")
            OPEN_LINK,
            @EnumLabel(key = "copyAndOpenLink", nameKey = "feather.modules.screenshot.CopyMode.copyAndOpenLink")
            COPY_AND_OPEN_LINK,
            @EnumLabel(key = "none", nameKey = "feather.commonterm.none")
            NONE
        }
    }

    private final ScreenshotHandler screenshotHandler;
    private final Preview preview;
    // Writes textures and framebuffers to disk, for both the chat capture and saveFramebuffer.
    private final Screenshots2 saver;
    private final KeyBindingHandler renderEvents;
    private final net.minecraft.class_310 minecraft;
    private static final ColorMaskState DEFAULT_FLAGS = new ColorMaskState(true, true, true, false);

    // Pipeline for the textured preview quad; the border strips use RenderLayer.SOLID_COLOR
    // instead.
    static final RenderLayer SCREENSHOT_PIPELINE = new RenderLayer(
            ShaderProgram.TEXTURED,
            ObjectRef.DEFAULT,
            DEFAULT_FLAGS,
            false
    );

    // Gives renderPreview the scene sink for the GUI phase before post blur.
    final DeferredRenderQueue renderGraph;

    // Gap in GUI units between the preview and its top or bottom screen edge; DEFAULT_MARGIN is
    // the gap at the side edge.
    private static final int DEFAULT_PADDING = 24;
    private static final int DEFAULT_MARGIN = 4;

    // Counts player end-ticks while the death conditions hold and drops back to 0 once
    // method_29504 is false, so each death yields one capture.
    private int deathScreenTicks = 0;
    // Set by saveDeathScreenshot and cleared at the end of processScreenshot, so only the next
    // processed shot is treated as a death shot.
    private boolean pendingDeathScreenshot = false;
    // Polled at every frame end until its isComplete call returns true; null means nothing is
    // waiting.
    private PreviewRequest pendingPreview;

    // Set by the key binding and consumed by the overlay render callback, so the chat capture runs
    // during rendering rather than in key handling.
    private boolean chatScreenshotPending = false;

    @Inject
    ScreenshotModule(KeyBindingHandler renderEvents,
                     net.minecraft.class_310 minecraft,
                     ScreenshotHandler screenshotHandler,
                     DeferredRenderQueue renderGraph) {
        this.minecraft = minecraft;
        this.renderEvents = renderEvents;
        this.screenshotHandler = screenshotHandler;
        this.renderGraph = renderGraph;

        // Preview is an inner class that reads config through ScreenshotModule.this, so it is
        // built here rather than injected.
        this.preview = new Preview();

        this.saver = new Screenshots2();
    }

    // Until this runs no key, tick, overlay or HUD callback exists, so chat, death and preview
    // features stay inactive.
    @Override
    public void update2() {
        this.renderEvents.addBinding(() -> this.config.screenshotChat, () -> this.chatScreenshotPending = true);

        ClientEvents.EVENT.register((ClientEvents) this.screenshotHandler::handle);

        TickEvents.playerTicks.register((phase, entity) -> {
            if (phase != TickEvents.TickPhase.END) return;
            if (entity.method_29504()) {
                // the death screenshot is taken on the second tick of the death screen
                if (this.config.deathScreenshot && this.minecraft.field_1755 instanceof net.minecraft.class_418) {
                    // Saving at count 1 and then counting past it means later ticks of the same
                    // death never match again.
                    if (this.deathScreenTicks == 1) this.saveDeathScreenshot();
                    this.deathScreenTicks += 1;
                }
            } else this.deathScreenTicks = 0;
        });

        TickEvents.frameTicks.register((phase, partialTicks) -> {
            if (phase != TickEvents.TickPhase.END) return;
            if (this.pendingPreview == null) return;
            // isComplete receives the configured resolution; once it reports true the request is
            // dropped and later frames skip the check.
            boolean ready = this.pendingPreview.isComplete(this.config.resolutionWidth, this.config.resolutionHeight);
            if (ready) {
                this.pendingPreview = null;
            }
        });

        OverlayRenderCallback.RENDER_OVERLAY.register(screen -> {
            // Clearing the flag after the capture maps one key press to one chat screenshot.
            if (this.chatScreenshotPending) {
                this.takeChatScreenshot();
                this.chatScreenshotPending = false;
            }
        });

        HudEvents.HUD_RENDER.register(matrices -> {
            // renderPreview returns at once unless a preview is active, so this costs little
            // between screenshots.
            if (this.config.previewEnabled) this.preview.renderPreview();
        });
    }

    // Wraps the raw framebuffer so the shared saver can write it; flipY and multisample are passed
    // through unchanged.
    public void saveFramebuffer(File path, net.minecraft.class_276 framebuffer, boolean flipY, boolean multisample) {
        this.saver.save(path, new RenderTargetWrapper(framebuffer), flipY, multisample);
    }

    // Routes through processScreenshot with a callback that uploads the captured pixels as the
    // preview texture; the returned component replaces the caller's message unless the module is
    // not loaded.
    public net.minecraft.class_2561 takeScreenshot(File file, net.minecraft.class_2561 component, int width, int height, ByteBuffer buffer) {
        return this.processScreenshot(file, component, () -> this.preview.uploadPreview(width, height, buffer));
    }

    // Replaces any earlier request, so the frame tick tracks only the latest file.
    public void startPreview(File file) {
        this.pendingPreview = new PreviewRequest(file);
    }

    // Re-encodes a saved PNG as JPEG and returns the file to use from then on; on an IOException
    // the original file is kept and returned.
    public File compressToJpeg(File file) {
        if (!this.config.saveAsJPEG) return file;
        try (FileInputStream stream = new FileInputStream(file)) {
            BufferedImage originalImage = ImageIO.read(stream);
            // JPEG has no alpha channel, so the image is drawn onto a white background
            BufferedImage newImage = new BufferedImage(originalImage.getWidth(), originalImage.getHeight(), BufferedImage.TYPE_INT_RGB);
            newImage.createGraphics().drawImage(originalImage, 0, 0, Color.WHITE, null);
            // Closed before the delete below, so the original is no longer held open when it is
            // removed.
            stream.close();

            // Only a trailing png is replaced, e.g. shot.png becomes shot.jpeg in the same
            // directory.
            File jpegFile = new File(file.getParentFile(), file.getName().replaceFirst("png$", "jpeg"));
            if (!ImageIO.write(newImage, "JPEG", jpegFile)) LOGGER.log(Level.WARN, "NO WRITER!");
            file.delete();
            return jpegFile;
        } catch (IOException e) {
            LOGGER.log(Level.WARN, "IO Exception trying to compress screenshot! - \n" + e.getMessage());
        }

        return file;
    }

    private void saveDeathScreenshot() {
        // mkdir creates one level only, so the parent screenshots directory is made before death.
        File screenshotDir = new File(this.minecraft.field_1697, "screenshots");
        screenshotDir.mkdir();
        File deathscreenshotDir = new File(screenshotDir, "death");
        deathscreenshotDir.mkdir();
        // Set before the capture call so that processScreenshot, the next time it runs, treats
        // that shot as a death shot.
        this.pendingDeathScreenshot = true;
        net.minecraft.class_318.method_1659(deathscreenshotDir, this.minecraft.method_1522(), component -> {});
    }

    private List<net.minecraft.class_5481> getChatMessages() {
        // Takes the first chatLineLimit entries in the source's order, then reverses the list, so
        // the draw loop puts the last entry taken at the top.
        List<net.minecraft.class_5481> strings = ChatMessageSource.messagesOf(this.minecraft.field_1705.method_1743())
                .stream()
                .map(net.minecraft.class_303.class_7590::comp_896)
                .limit(this.config.chatLineLimit)
                .collect(Collectors.toList());
        Collections.reverse(strings);
        return strings;
    }

    private void takeChatScreenshot() {
        // The capture is rendered at twice the logical text size; the ortho bounds divide by this
        // factor again.
        float scale = 2.0f;

        List<net.minecraft.class_5481> messages = this.getChatMessages();
        if (messages.isEmpty()) return;

        int maxWidth = 0;
        for (net.minecraft.class_5481 message : messages) {
            // Widest line in capture pixels, truncated to int.
            maxWidth = (int) Math.max(maxWidth, ItemRenderUtil.getOrderedTextWidth(message) * scale);
        }

        // Lines that all measure zero width would give an empty texture, so the capture is
        // skipped.
        if (maxWidth == 0) {
            LOGGER.warn("Chat messages are empty");
            return;
        }
        // Each line takes getBaseSize() plus one logical units, doubled; with 10 lines and a base
        // size of 9 this gives 10 * 10 * 2 - 1 = 199 pixels.
        int height = (int) (messages.size() * (ItemRenderUtil.getBaseSize() + 1.0f) * scale) - 1;

        File screenshots = new File(this.minecraft.field_1697, "screenshots");
        screenshots.mkdir();
        File chatScreenshot = new File(screenshots, "chat");
        chatScreenshot.mkdir();

        // The target name is fixed before submit, so the later onComplete writes to a name that
        // was free when the request was made.
        File target = nextScreenshotFile(chatScreenshot);
        ScheduledRenderRequest.builder()
                .name("ChatScreenshot")
                .size(maxWidth, height)
                .ortho(0, (int) (maxWidth / scale), (int) (height / scale), 0, 1000, 21000)
                .render(pass -> {
                    ColorModulator colorModulator = new ColorModulator(0xffffffff);
                    RenderState2 renderState = RenderState2.RenderStateBuilder.create().setColor(colorModulator).setShadow(true).build();
                    MatrixHolder transform = new MatrixHolder(new Matrix4f());

                    int y = 0;
                    Iterator<net.minecraft.class_5481> iterator = messages.iterator();
                    while (iterator.hasNext()) {
                        // Each message becomes one shadowed white label at x 0; y advances by the
                        // same line height used to size the capture.
                        pass.submitSceneData(new StyledLabel(HashedKey.SECONDARY, transform, 0, y, FormattedText.of(iterator.next()), renderState));
                        y += (int)(ItemRenderUtil.getBaseSize() + 1.0f);
                    }
                })
                .onComplete(supplier -> {
                    Texture texture = supplier.get();
                    // A null texture means the render produced nothing, and no file is written.
                    if (texture != null) {
                        this.saver.save(target, texture, true, true);
                    }
                })
                .submit();
    }

    // Returns the first free name in the directory: the timestamp alone, then _2, _3 and so on; if
    // the plain name and _2 both exist, _3 is returned.
    private static File nextScreenshotFile(File chatScreenshot) {
        String string = TIMESTAMP_FORMAT.format(ZonedDateTime.now());
        int i = 1;
        while (true) {
            File file = new File(chatScreenshot, string + (i == 1 ? "" : "_" + i) + ".png");
            if (!file.exists()) {
                return file;
            }
            ++i;
        }
    }

    private net.minecraft.class_2561 processScreenshot(File file, net.minecraft.class_2561 component, Runnable afterHandle) {
        // When not loaded, the caller's component comes back unchanged and pendingDeathScreenshot
        // is left as it is.
        if (!this.isLoaded()) return component;

        try {
            // The canonical form gives open, copy and the chat message an absolute, resolved path;
            // failure to resolve it is rethrown unchecked.
            file = file.getCanonicalFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }

        // JPEG conversion only happens for shots taken without the custom resolution.
        if (!this.config.screenshotResolution) {
            file = this.compressToJpeg(file);
        }

        // The preview is skipped only when this is a death shot and deathScreenshotDisablePreview
        // is on.
        if (!this.pendingDeathScreenshot || !this.config.deathScreenshotDisablePreview) afterHandle.run();

        Settings.PostAction afterScreenshot = this.config.afterScreenshot;
        if (afterScreenshot != Settings.PostAction.NONE) {
            switch (afterScreenshot) {
                case OPEN_LINK: {
                    SystemActions.openFile(file);
                    break;
                }
                case COPY_AND_OPEN_LINK: {
                    // No break: COPY_AND_OPEN_LINK opens the file and continues into the copy
                    // branch.
                    SystemActions.openFile(file);
                }
                case COPY_LINK: {
                    // Copies both the path as text and the image itself, then confirms in chat.
                    SystemActions.copyToClipboard(file.getAbsolutePath());
                    ImageClipboard.copyImage(file);
                    GameAccess.sendChatMessage(this.minecraft.field_1724, TextUtil2.translatable("feather.screenshot.copied.link"));
                    break;
                }
            }
        }
        // Cleared whichever action ran, so the flag applies to one processed shot.
        this.pendingDeathScreenshot = false;

        return ScreenshotMessage.build(file, this.config);
    }

    // Holds one preview texture and its timing: uploadPreview starts a cycle, getPreviewProgress
    // ends it by releasing the texture, and renderPreview draws whatever is current.
    public class Preview {
        private static final float PREVIEW_SCALE = 2.0f;
        private long lastShownTime = 0L;
        private int lastHeight = 0;
        private int lastWidth = 0;

        /**
         * GUI scale captured when the preview starts; renderPreview divides by it, so a larger GUI
         * scale shrinks the preview in GUI units.
         */
        private float guiScale = 1.0f;
        private boolean previewActive = false;

        private Texture previewTexture;
        private ManagedTexture previewHandle;

        public void uploadPreview(int width, int height, ByteBuffer buffer) {
            // Frees any previous preview first, so at most one texture and one registered handle
            // exist.
            this.releasePreview();

            GlTasks.runWithGlErrorCheck(() -> {
                // Rewinding makes the upload read from the start of the buffer even if the caller
                // advanced its position.
                buffer.rewind();

                this.previewTexture = Texture.create(
                        "screenshot_preview",
                        RhiTextureDesc.texture2D(width, height, InternalFormat.RGBA8).build(),
                        SamplerDescriptor.LINEAR_CLAMP_TO_EDGE
                );
                this.previewTexture.upload7(
                        PixelFormat.RGBA,
                        ComponentType.UNSIGNED_BYTE,
                        buffer
                );
                this.previewHandle = MinecraftTextureManager.importTexture("screenshot_preview", previewTexture)
                        .setBlur(false)
                        .register();
            }, "Screenshot::tookScreenshot");

            // The timer starts after the upload, so the slide-in begins once the texture exists.
            this.startPreviewTimer(width, height);
        }

        /**
         * Releases the registered handle before closing the texture it wraps, and nulls both so
         * repeated calls do nothing.
         */
        private void releasePreview() {
            if (this.previewHandle != null) {
                MinecraftTextureManager.release(this.previewHandle.getLocation());
                this.previewHandle = null;
            }
            if (this.previewTexture != null) {
                this.previewTexture.close();
                this.previewTexture = null;
            }
        }

        private void startPreviewTimer(int width, int height) {
            this.lastHeight = height;
            this.lastWidth = width;
            this.guiScale = net.minecraft.class_310.method_1551().method_22683().method_4495();
            this.previewActive = true;
            this.lastShownTime = System.currentTimeMillis();
        }

        /**
         * Returns the slide fraction from 0 to 1 and ends the cycle once it is over. With
         * previewDuration 2.0 and animationDuration 0.5: 250 ms gives 0.5, 500 to 2500 ms give 1,
         * 2750 ms gives 0.5, and past 3000 ms the texture is released.
         */
        private float getPreviewProgress() {
            long now = System.currentTimeMillis();
            long time = now - this.lastShownTime;
            long previewDuration = (long) Math.ceil(1000 * ScreenshotModule.this.config.previewDuration);
            long animationDuration = (long) Math.ceil(1000 * ScreenshotModule.this.config.animationDuration);
            // Past the slide-out the preview is deactivated; this call then returns 0 and
            // renderPreview stops at its handle check.
            if (time > previewDuration + animationDuration + (long) Math.ceil(1000 * ScreenshotModule.this.config.animationDuration)) {
                this.previewActive = false;
                GlTasks.runWithGlErrorCheck(this::releasePreview, "Screenshot::closePreview");
            }

            if (time > previewDuration + animationDuration) {
                return 1F - Math.min(((time - (previewDuration + animationDuration)) / (1000.0f * (float) ScreenshotModule.this.config.animationDuration)), 1.0f);
            }
            return Math.min((time / (1000.0f * (float) ScreenshotModule.this.config.animationDuration)), 1.0f);
        }

        /**
         * Draws the preview as a textured quad with a border. Worked case: scale 1 and GUI scale 2
         * give a factor of 0.125, so a 1920-wide shot is 240 units wide; on a 960-unit screen that
         * is 25%, and no enlargement applies.
         */
        public void renderPreview() {
            if (!this.previewActive) return;

            int width = this.lastWidth;
            int height = this.lastHeight;
            int scaledWidth = net.minecraft.class_310.method_1551().method_22683().method_4486();
            int scaledHeight = net.minecraft.class_310.method_1551().method_22683().method_4502();

            final float horizontalScale = 0.25f * (float) ScreenshotModule.this.config.scale * (1f / this.guiScale);
            final float verticalScale = 0.25f * (float) ScreenshotModule.this.config.scale * (1f / this.guiScale);

            int trueWidth = (int) Math.ceil(horizontalScale * this.lastWidth);
            int trueHeight = (int) Math.ceil(verticalScale * this.lastHeight);

            float widthPercent = ((float) trueWidth) / scaledWidth;
            float heightPercent = ((float) trueHeight) / scaledHeight;

            // enlarge previews that would cover less than 20% of the screen
            if (widthPercent < 0.2f) {
                // Dividing by the current fraction brings the preview up to 20% of the screen; at
                // 10% width every size doubles, both the unscaled quad size and the on-screen
                // size.
                width = (int) (width * 0.2f / widthPercent);
                height = (int) (height * 0.2f / widthPercent);
                trueWidth = (int) (trueWidth * 0.2f / widthPercent);
                trueHeight = (int) (trueHeight * 0.2f / widthPercent);
            } else if (heightPercent < 0.2f && widthPercent < 0.5f) {
                width = (int) (width * 0.2f / heightPercent);
                height = (int) (height * 0.2f / heightPercent);
                trueWidth = (int) (trueWidth * 0.2f / heightPercent);
                trueHeight = (int) (trueHeight * 0.2f / heightPercent);
            }

            // Progress is read before the handle check, so an expired preview is released even on
            // the frame where drawing stops.
            float progress = this.getPreviewProgress();

            if (this.previewHandle == null || !this.previewHandle.isValid()) {
                return;
            }

            // The start position is just past the right or bottom edge, or past the left or top
            // edge when aligned there; the multipliers below reverse the motion to match.
            int x = scaledWidth;
            int y = scaledHeight;

            if (ScreenshotModule.this.config.alignLeft) {
                x = -trueWidth;
            }

            if (ScreenshotModule.this.config.alignTop) {
                y = -trueHeight;
            }

            int translateXMultiplier = 1;
            int translateYMultiplier = 1;

            if (ScreenshotModule.this.config.alignLeft) {
                translateXMultiplier = -1;
            }

            if (ScreenshotModule.this.config.alignTop) {
                translateYMultiplier = -1;
            }

            // Only X is animated: at progress 1 the preview sits DEFAULT_MARGIN from its side
            // edge, e.g. posX = scaledWidth - trueWidth - 4 when right-aligned or 4 when
            // left-aligned, before xOffset.
            float posX = x - (trueWidth + DEFAULT_MARGIN) * progress * translateXMultiplier + ScreenshotModule.this.config.xOffset;
            // Y does not animate: it sits DEFAULT_PADDING above the bottom edge, or 24 below the
            // top when alignTop is set, plus yOffset.
            float posY = y - (trueHeight + DEFAULT_PADDING) * translateYMultiplier + ScreenshotModule.this.config.yOffset;

            GuiMatrixStack matrixStack = new GuiMatrixStack();
            matrixStack.begin();
            matrixStack.translate6(posX, posY);
            matrixStack.setDepth(400);
            // Elements below are given in shot-sized units and shrunk by this scale, which is why
            // width and height stay unscaled.
            matrixStack.scale5(horizontalScale, verticalScale);

            MatrixHolder transform = new MatrixHolder(matrixStack);
            SceneSink out = ScreenshotModule.this.renderGraph.forFrame(RenderPhase.GUI_BEFORE_POST_BLUR);

            TexturedRect2 texturedRect2d = new TexturedRect2(
                    this.previewHandle.getLocation(), 0, 1, 1, -1, 0xffffffff);
            out.submitSceneData(new StyledElement(
                    SCREENSHOT_PIPELINE,
                    transform,
                    0,
                    0,
                    0,
                    width,
                    height,
                    DrawStyle.DrawStyleBuilder.createDefault().setFill(texturedRect2d).build()));

            // The border shares the quad's transform, so each strip is 2 units before scaling; top
            // and bottom span the full width, while the sides fill the height - 4 between them so
            // the corners do not overlap.
            matrixStack.push();
            MatrixHolder borderTransform = new MatrixHolder(matrixStack);
            int color = ScreenshotModule.this.config.borderColor.getRgb();
            DrawStyle borderStyle = DrawStyle.DrawStyleBuilder.createDefault().setFill(new ColorModulator(color)).build();
            out.submitSceneData(new StyledElement(
                    RenderLayer.SOLID_COLOR, borderTransform, 0, 0, 0, width, 2, borderStyle));
            out.submitSceneData(new StyledElement(
                    RenderLayer.SOLID_COLOR, borderTransform, 0, height - 2, 0, width, 2, borderStyle));
            out.submitSceneData(new StyledElement(
                    RenderLayer.SOLID_COLOR, borderTransform, 0, 2, 0, 2, height - 4, borderStyle));
            out.submitSceneData(new StyledElement(
                    RenderLayer.SOLID_COLOR, borderTransform, width - 2, 2, 0, 2, height - 4, borderStyle));
            matrixStack.end();
        }
    }
}
