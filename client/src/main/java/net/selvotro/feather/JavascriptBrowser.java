/*
 * Browser screen that, when hidden, first calls unfocusFrame on its FrameMessageHandler and then
 * runs the base hide; resizing passes straight to the base screen.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class JavascriptBrowser extends BrowserScreen {
    private final FrameMessageHandler javascriptApi;
    
    public JavascriptBrowser(@NotNull BrowserLifeSpanHandler client, @NotNull FuiBrowser browser, FrameMessageHandler api) {
        super(client, browser);

        this.javascriptApi = api;
    }

    @Override
    protected void hide() {
        this.javascriptApi.unfocusFrame("");

        super.hide();
    }

    @Override
    public void method_25410(int scaledWidth, int scaledHeight) {
        super.method_25410(scaledWidth, scaledHeight);
    }
}
