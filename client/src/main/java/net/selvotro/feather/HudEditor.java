package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * The HUD editor's interaction state: which element is hovered, and moving or scaling the element
 * being dragged. HudEditorScreen forwards its mouse input here.
 */
public class HudEditor {

    private static final double MIN_SCALE = 0.5;
    private static final double MAX_SCALE = 3.0;
    private static final double SCROLL_SCALE_STEP = 0.05;

    private final EnabledHudModuleStack hudStack;
    private final ElementSnapper snapper;

    private int screenWidth;
    private int screenHeight;
    private double mouseX;
    private double mouseY;

    @Nullable
    private AbstractLayoutElement hovered;
    @Nullable
    private AbstractLayoutElement dragged;
    private HandleSide dragSide = HandleSide.NONE;
    // Offset from the dragged element's centre to the mouse when the drag began
    private double grabOffsetX;
    private double grabOffsetY;
    // Scale and distance from the centre when a corner drag began
    private double grabScale;
    private double grabDistance;

    @Inject
    HudEditor(EnabledHudModuleStack hudStack, ElementSnapper snapper) {
        this.hudStack = hudStack;
        this.snapper = snapper;
    }

    /**
     * Elements later in the enabled list draw above earlier ones.
     */
    public static int zIndexOf(int index) {
        return index;
    }

    public void initLayout(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
        this.endDrag();
        this.clearHover();
    }

    public void close() {
        this.endDrag();
        this.clearHover();
    }

    public boolean isDragging() {
        return this.dragged != null;
    }

    public void clearHover() {
        this.hovered = null;
    }

    public void updateMousePosition(double mouseX, double mouseY) {
        this.mouseX = mouseX;
        this.mouseY = mouseY;
    }

    public void mouseMoved(double mouseX, double mouseY) {
        this.updateMousePosition(mouseX, mouseY);
        if (this.dragged == null) {
            this.hovered = this.elementAt(mouseX, mouseY);
        }
    }

    public void mouseClicked(double mouseX, double mouseY, int button) {
        this.updateMousePosition(mouseX, mouseY);
        if (button != 0) {
            return;
        }
        AbstractLayoutElement element = this.elementAt(mouseX, mouseY);
        if (element == null) {
            return;
        }
        this.beginDrag(element, this.sideAt(element, mouseX, mouseY), mouseX, mouseY);
    }

    public void mouseDragged(int mouseX, int mouseY, int button) {
        this.updateMousePosition(mouseX, mouseY);
        AbstractLayoutElement element = this.dragged;
        if (element == null || button != 0) {
            return;
        }
        if (this.dragSide == HandleSide.BODY) {
            element.setPosition(mouseX - this.grabOffsetX, mouseY - this.grabOffsetY);
            this.snapper.updateSnapping(element, this.hudStack.getAllElements());
            this.snapper.snapElement(element);
        } else if (this.grabDistance > 0.0) {
            double distance = Math.hypot(mouseX - centerX(element), mouseY - centerY(element));
            this.setScale(element, this.grabScale * distance / this.grabDistance);
        }
        ChangeCounter.increment();
    }

    public void mouseReleased(double mouseX, double mouseY, int button) {
        this.updateMousePosition(mouseX, mouseY);
        if (button == 0) {
            this.endDrag();
            this.hovered = this.elementAt(mouseX, mouseY);
        }
    }

    public void mouseScrolled(double mouseX, double mouseY, double amount) {
        AbstractLayoutElement element = this.elementAt(mouseX, mouseY);
        if (element == null || this.dragged != null) {
            return;
        }
        this.setScale(element, element.getScale() + amount * SCROLL_SCALE_STEP);
        ChangeCounter.increment();
    }

    /**
     * A key press forwarded by the screen; the character may be '\0' when the event carries none.
     * Escape drops the element being dragged where it is.
     *
     * @return whether the key was used
     */
    public boolean keyPressed(char typedChar, int keyCode) {
        if (keyCode != GLFW.GLFW_KEY_ESCAPE || this.dragged == null) {
            return false;
        }
        this.endDrag();
        this.hovered = this.elementAt(this.mouseX, this.mouseY);
        return true;
    }

    /**
     * Starts dragging the first element of an enabled module, dropped from the widget palette.
     *
     * @return whether a drag started
     */
    public boolean beginModuleDrag(ModuleType moduleType, double mouseX, double mouseY, boolean left) {
        if (!left) {
            return false;
        }
        for (HudModule2<? extends ModuleConfig> module : this.hudStack.getModules()) {
            if (module.createSnapshot() != moduleType) {
                continue;
            }
            for (AbstractLayoutElement element : module.getEnabledElements()) {
                element.setPosition(mouseX, mouseY);
                this.updateMousePosition(mouseX, mouseY);
                this.beginDrag(element, HandleSide.BODY, mouseX, mouseY);
                return true;
            }
        }
        return false;
    }

    private void beginDrag(AbstractLayoutElement element, HandleSide side, double mouseX, double mouseY) {
        this.dragged = element;
        this.hovered = element;
        this.dragSide = side;
        this.grabOffsetX = mouseX - centerX(element);
        this.grabOffsetY = mouseY - centerY(element);
        this.grabScale = element.getScale();
        this.grabDistance = Math.hypot(this.grabOffsetX, this.grabOffsetY);
        this.snapper.reset();
    }

    private void endDrag() {
        this.dragged = null;
        this.dragSide = HandleSide.NONE;
        this.snapper.reset();
    }

    private void setScale(AbstractLayoutElement element, double scale) {
        double centerX = centerX(element);
        double centerY = centerY(element);
        element.setScale(Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale)));
        // Scaling keeps the element's centre in place
        element.setPosition(centerX, centerY);
    }

    /**
     * The topmost visible element under the point, or null.
     */
    @Nullable
    private AbstractLayoutElement elementAt(double x, double y) {
        AbstractLayoutElement found = null;
        for (AbstractLayoutElement element : this.hudStack.getAllElements()) {
            if (element.isVisible() && this.sideAt(element, x, y) != HandleSide.NONE) {
                found = element;
            }
        }
        return found;
    }

    private HandleSide sideAt(AbstractLayoutElement element, double x, double y) {
        // getY2 is the horizontal position and getX2 the vertical one.
        ResizeHandles handles = new ResizeHandles((int) element.getY2(), (int) element.getX2(),
                (int) element.getScaledWidth(), (int) element.getScaledHeight(), true, false,
                element == this.hovered, ResizeHandles.handleSizeForScale(WindowInfo.getGuiScale()),
                this.screenWidth, this.screenHeight);
        HandleSide side = handles.hitTest(x, y);
        return side == null ? HandleSide.NONE : side;
    }

    private static double centerX(AbstractLayoutElement element) {
        return element.getY2() + element.getScaledWidth() / 2.0;
    }

    private static double centerY(AbstractLayoutElement element) {
        return element.getX2() + element.getScaledHeight() / 2.0;
    }

    /**
     * The part of an element a point falls on.
     */
    public enum HandleSide {
        NONE,
        BODY,
        LEFT,
        RIGHT,
        TOP,
        BOTTOM,
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
        INNER_BOTTOM_LEFT,
        INNER_BOTTOM_RIGHT
    }
}
