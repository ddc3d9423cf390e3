package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * An input screen that notifies a frame message handler when it is closed.
 */
public class TextFieldScreen extends InputScreen {

    private final FrameMessageHandler textField;

    /**
     * Create a text field screen.
     * @param lifeSpanHandler The life span handler.
     * @param renderHandler The render handler.
     * @param textField The handler notified on close.
     */
    public TextFieldScreen(@NotNull BrowserLifeSpanHandler lifeSpanHandler,
        @NotNull BrowserRenderHandler renderHandler,
                           FrameMessageHandler textField) {
        super(lifeSpanHandler, renderHandler);
        this.textField = textField;
    }

    @Override
    protected void onClose() {
        // The handler is told to unfocus with an empty string before the parent close logic runs.
        this.textField.unfocusFrame("");
        super.onClose();
    }

    @Override
    public void method_25410(int i, int j) {
        // This only delegates to the parent.
        super.method_25410(i, j);
    }
}
