package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;

/**
 * The HUD-layout layer of InjectedScreen: moves and scales HUD elements through the HudEditor,
 * ahead of the browser screen drawn over it. It is open while an element is being dragged; then
 * the browser gets no pointer input.
 */
public class OverlayPanel {
    private final HudEditor editor;

    @Inject
    OverlayPanel(HudEditor editor) {
        this.editor = editor;
    }

    public void layout(int width, int height) {
        this.editor.initLayout(width, height);
    }

    public void onClose() {
        this.editor.close();
    }

    /**
     * The elements themselves are drawn by the HUD renderer; the frame only records the pointer
     * so hover and handles follow it.
     */
    public void render(int mouseX, int mouseY) {
        this.editor.updateMousePosition(mouseX, mouseY);
    }

    /**
     * @return whether the click started a drag, so the click is the panel's
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        this.editor.mouseClicked(mouseX, mouseY, button);
        return this.editor.isDragging();
    }

    public void mouseReleased(double mouseX, double mouseY, int button) {
        this.editor.mouseReleased(mouseX, mouseY, button);
    }

    public void mouseDragged(int mouseX, int mouseY, int button) {
        this.editor.mouseDragged(mouseX, mouseY, button);
    }

    public void mouseScrolled(double mouseX, double mouseY, double amount) {
        this.editor.mouseScrolled(mouseX, mouseY, amount);
    }

    public void mouseMoved(double mouseX, double mouseY) {
        this.editor.mouseMoved(mouseX, mouseY);
    }

    public boolean isOpen() {
        return this.editor.isDragging();
    }
}
