/*
 * Draws the custom chat as a scaled scene on the GUI layer and routes input to its input tree
 * while the current screen is a class_408. render pushes a matrix scope, optionally clips to the
 * visible height, then translates and scales by the chat scale. It submits the scene through a
 * collector that forwards text, arcs and rectangles to the shared GUI render manager. When chat
 * positioning is enabled, placement comes from the owner's first layout element; otherwise the
 * chat keeps a 40 pixel margin above the bottom. Every input handler checks shouldIgnoreInput
 * first, and clicks and key presses go to copyHoveredMessage before the base screen.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.matrix.IMatrixScope;
import gg.telvavio.renderer.rendergraph.scene.IGeometryData;
import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;
import gg.telvavio.renderer.rendergraph.scene.ISceneData;

import java.util.Collections;

import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_437;

import org.apache.logging.log4j.Logger;

public class ChatScene extends ScaledScreen {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("YChatScene");
    /**
     * The render manager is obtained through the provider on every submit call rather than held
     * directly.
     */
    final Provider<MinecraftGuiRenderManager> renderManager = GuiceServices.getProvider(MinecraftGuiRenderManager.class);
    private final ISceneCollector sceneCollector = this.createSceneCollector();
    private static final int HUD_MARGIN = 40;
    private final ChatOptionsProperties optionsBridge;
    private final CustomChatModule owner;
    /**
     * Height in unscaled chat units that stays visible when clipping; render multiplies it by the
     * chat scale.
     */
    private float visibleHeight;
    private boolean clipEnabled;

    public ChatScene(ChatOptionsProperties optionsBridge, CustomChatModule owner) {
        this.optionsBridge = optionsBridge;
        this.owner = owner;
        this.getInputTree().setEnabled(false);
    }

    private ISceneCollector createSceneCollector() {
        return new ISceneCollector(){

            // Only the three scene types below are drawn; any other ISceneData fails an assertion.
            @Override
            public void submit(ISceneData sceneData) {
                if (sceneData instanceof TextElement2) {
                    ChatScene.this.renderManager.get().submitText((TextElement2)sceneData);
                } else if (sceneData instanceof ArcSceneNode) {
                    ChatScene.this.renderManager.get().drawCircle((ArcSceneNode)sceneData);
                } else if (sceneData instanceof BackgroundRenderCommand) {
                    ChatScene.this.renderManager.get().submitRect((BackgroundRenderCommand)sceneData);
                } else {
                    Assertions.fail("Not supported.");
                }
            }

            @Override
            public void submitGeometry(IGeometryData geometryData) {
                ChatScene.this.renderManager.get().submitGeometry(geometryData);
            }
        };
    }

    @Override
    protected boolean usesRenderTarget() {
        return ChatScene.isFlowCompositorRequested();
    }

    /**
     * The WISH_FLOW_CHAT_COMPOSITOR debug flag is honoured only in IDE, dev-mode or game-test
     * runs; elsewhere it logs a warning and returns false.
     */
    public static boolean isFlowCompositorRequested() {
        boolean requested = DebugConfig.getBoolean("WISH_FLOW_CHAT_COMPOSITOR", false);
        if (!requested) {
            return false;
        }
        boolean dev = WishFlags.isIdeRuntime() || WishFlags.isDevMode() || WishFlags.isGameTest();
        if (!dev) {
            LOGGER.warn("{} is ignored outside dev runs; chat uses the batcher path", (Object)"WISH_FLOW_CHAT_COMPOSITOR");
            return false;
        }
        LOGGER.info("{}: custom chat renders through the flow compositor", (Object)"WISH_FLOW_CHAT_COMPOSITOR");
        return true;
    }

    @Override
    public float getGuiScale() {
        return this.getChatScale();
    }

    /**
     * Horizontal offset in chat units: the layout element's Y2 divided by the chat scale, or 0
     * when the chat screen is open or positioning is off.
     */
    @Override
    public float getTranslationX() {
        return this.getElementHeight() / this.getChatScale();
    }

    @Override
    public float getTranslationY() {
        float scale = this.getChatScale();
        return ChatScene.computeBottomOffset((float)this.getHeight(), scale, this.getElementOffset()) / scale;
    }

    /**
     * Vertical shift in pixels before dividing by the scale: the room freed by shrinking the
     * height, plus the HUD offset, minus the 40 pixel margin; e.g. height 480, scale 0.5, offset 0
     * gives 480 - 240 + 0 - 40 = 200.
     */
    static float computeBottomOffset(float height, float scale, float hudOffset) {
        return height - height * scale + hudOffset - 40.0f;
    }

    @Override
    public RenderPhase getGuiLayer() {
        return RenderPhase.GUI_BEFORE_POST_BLUR;
    }

    @Override
    protected void registerExtraListeners() {
    }

    /**
     * The input tree, disabled at the start, takes input while the chat screen is open (each event is
     * checked against it too, shouldIgnoreInput), where a line's translate button is hovered and clicked.
     */
    @Override
    public void onScreenChange(class_437 screen) {
        super.onScreenChange(screen);
        this.getInputTree().setEnabled(screen instanceof class_408);
    }

    public void setClip(float height, boolean clip) {
        this.visibleHeight = height;
        this.clipEnabled = clip;
    }

    /**
     * The stage is reset each frame. The inner finally removes the scissor and the outer one
     * closes the matrix scope, so a failing submit leaves neither pushed.
     */
    public void render(class_332 guiGraphics) {
        this.resetStage();
        ZLayerMatrixStack guiMatrixStack = GraphicsMatrixStack.of(guiGraphics);
        IMatrixScope scope = guiMatrixStack.pushScope();
        try {
            float scale = this.getChatScale();
            if (this.clipEnabled) {
                // Bottom edge of the chat in window pixels. The scissor spans the full framebuffer
                // width, from visibleHeight scaled pixels above that edge down to it, floored and
                // ceiled to cover partial pixels.
                float bottom = (float)this.getHeight() * scale + this.getTranslationY() * scale;
                guiGraphics.method_44379(0, (int)Math.floor(bottom - this.visibleHeight * scale), WindowInfo.getFramebufferWidth(), (int)Math.ceil(bottom));
            }
            try {
                guiMatrixStack.translate(this.getTranslationX() * scale, this.getTranslationY() * scale);
                guiMatrixStack.scaleUniform(scale);
                this.submit(new GuiContext(guiGraphics, guiMatrixStack, this.sceneCollector));
            }
            finally {
                if (this.clipEnabled) {
                    guiGraphics.method_44380();
                }
            }
        }
        finally {
            if (Collections.singletonList(scope).get(0) != null) {
                scope.close();
            }
        }
    }

    @Override
    public boolean handleMove(float mouseX, float mouseY) {
        if (this.shouldIgnoreInput()) {
            return false;
        }
        return this.getInputTree().move(ChatScene.toWindowLocal(mouseX, WindowInfo.getFramebufferWidth(), WindowInfo.getScaledWidth(), this.getGuiScale(), this.getTranslationX()), ChatScene.toWindowLocal(mouseY, WindowInfo.getFramebufferHeight(), WindowInfo.getScaledHeight(), this.getGuiScale(), this.getTranslationY()));
    }

    /**
     * Maps a window coordinate into chat-local units: rescale from window size to GUI size, undo
     * the chat scale, then subtract the layout offset; e.g. 100 with guiSize 1920, windowSize 960,
     * scale 0.5 and offset 0 gives 400.
     */
    static float toWindowLocal(float windowPosition, int guiSize, int windowSize, float scale, float layoutOffset) {
        return windowPosition * (float)guiSize / (float)windowSize / scale - layoutOffset;
    }

    @Override
    public boolean onCharTyped(char character, int keyCode) {
        if (this.shouldIgnoreInput()) {
            return false;
        }
        return super.onCharTyped(character, keyCode);
    }

    @Override
    public boolean onKeyPressed(int key, int scanCode, int action, int mods) {
        if (this.shouldIgnoreInput()) {
            return false;
        }
        // 258 is the GLFW Tab key; while the input tree has focus Tab is handled here and never
        // reaches copyHoveredMessage.
        if (key == 258 && this.getInputTree().hasFocus()) {
            return this.handleTabAction(action);
        }
        return this.owner.copyHoveredMessage() || super.onKeyPressed(key, scanCode, action, mods);
    }

    /**
     * In GLFW action 0 is a release, so press and repeat reset the input while release does not;
     * either way the key counts as handled.
     */
    private boolean handleTabAction(int action) {
        if (action != 0) {
            this.resetInput();
        }
        return true;
    }

    @Override
    protected boolean handleClick(MouseClickInfo clickInfo) {
        if (this.shouldIgnoreInput()) {
            return false;
        }
        return this.owner.copyHoveredMessage() || super.handleClick(clickInfo);
    }

    /**
     * Reads the owner's first child, so the owner needs at least one child while positioning is
     * enabled or next() throws.
     */
    private float getElementHeight() {
        if (MinecraftHelper.getCurrentScreen() instanceof class_408 || !this.owner.getConfig().chatPosition.enabled) {
            return 0.0f;
        }
        return (float)this.owner.getChildren().iterator().next().getY2();
    }

    /**
     * The element's X2 plus its scaled height, minus the scene height, plus 40 so that the margin
     * subtracted in computeBottomOffset cancels out.
     */
    private float getElementOffset() {
        if (MinecraftHelper.getCurrentScreen() instanceof class_408 || !this.owner.getConfig().chatPosition.enabled) {
            return 0.0f;
        }
        AbstractLayoutElement element = this.owner.getChildren().iterator().next();
        return (float)(element.getX2() + element.getScaledHeight() - (double)this.getHeight() + 40.0);
    }

    private boolean shouldIgnoreInput() {
        // Input is ignored when the module is disabled, the chat is hidden, or the current screen
        // is not a class_408.
        return !this.owner.isEnabled3() || this.owner.getConfig().chatHidden || !(MinecraftHelper.getCurrentScreen() instanceof class_408);
    }

    private float getChatScale() {
        // Clamped to at least 0.01 because the translations divide by this scale.
        return Math.max(0.01f, this.optionsBridge.getChatScale().get().floatValue());
    }
}
