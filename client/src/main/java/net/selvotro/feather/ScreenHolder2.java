/*
 * Holds one lazily created WebUiScreen for this singleton and answers state queries about it.
 * getOrCreateScreen creates the screen through the provider on first use and stores it in a
 * volatile field. Every query reads that field once into a local, so a single call works with one
 * consistent reference.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Provider;

import org.jetbrains.annotations.Nullable;

@Singleton
public class ScreenHolder2 {

    private final Provider<WebUiScreen> screenProvider;
    @Nullable
    private volatile WebUiScreen screen;

    @Inject
    ScreenHolder2(Provider<WebUiScreen> screenProvider) {
        this.screenProvider = screenProvider;
    }

    public WebUiScreen getOrCreateScreen() {
        // Nothing is created until this method is first called. Until then peekScreen returns null
        // and the other queries return false, except isScreenVisible, which falls back to
        // BrowserHost.isSupported().
        WebUiScreen current = screen;
        if (current == null) {
            current = this.screenProvider.get();
            screen = current;
        }

        return current;
    }

    @Nullable
    public WebUiScreen peekScreen() {
        return screen;
    }

    /**
     * Before any screen exists, this is true when the out-of-process browser is supported. After that, it follows the
     * screen's client readiness.
     */
    public boolean isScreenVisible() {
        WebUiScreen current = screen;
        return current != null ? current.isClientReady() : BrowserHost.isSupported();
    }

    public boolean isInteractive() {
        WebUiScreen current = screen;
        return current != null && current.isMainMenu();
    }

    public boolean isModal() {
        WebUiScreen current = screen;
        return current != null && current.isModal();
    }

    public boolean isFocused() {
        WebUiScreen current = screen;
        return current != null && MinecraftHelper.getCurrentScreen() == current;
    }
}
