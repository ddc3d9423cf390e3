/*
 * Puts featherScreen in place of the vanilla title screen (class_442) unless the vanilla menu is
 * both allowed and chosen. It also starts and stops the news store and server pinging as screens
 * change. register wires a startup listener, a button hook, a screen-open interceptor and a tick
 * listener, then loads the list of viewed news posts. SaveViewedNewsHandler writes that list back
 * to viewed_news.json in the misc directory.
 */
package net.selvotro.feather;

import com.google.common.reflect.TypeToken;

import java.io.File;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_310;
import net.minecraft.class_442;

@Singleton
public class MainMenuHandler {

    private final class_310 client;

    private final OverlayController newsStore;

    private final GuiOverrideConfig featherState;
    private final Provider<CoreModule> accountProvider;

    private final WebUiScreen featherScreen;
    private final ServerPingManager newsController;
    private final TaskScheduler taskScheduler;

    /**
     * Makes the startup swap in the post-initialization listener happen at most once.
     */
    private boolean initialized = false;
    private final File viewedNewsFile;

    @Inject
    MainMenuHandler(
            class_310 client,
            OverlayController newsStore,
            GuiOverrideConfig guiStates,
            Provider<CoreModule> accountProvider,
            WebUiScreen featherScreen,
            ServerPingManager newsController,
            @FeatherPathModule.MiscDir Path miscDir,
            TaskScheduler taskScheduler
    ) {
        this.client = client;
        this.newsStore = newsStore;
        this.featherState = guiStates;
        this.accountProvider = accountProvider;
        this.featherScreen = featherScreen;
        this.newsController = newsController;
        this.taskScheduler = taskScheduler;
        this.viewedNewsFile = miscDir.resolve("viewed_news.json").toFile();
    }

    public void register() {
        newsStore.show();
        this.featherScreen.setMainMenu(true);

        PostInitializationListener.EVENT.register((PostInitializationListener) instance -> {
            if (!initialized) {
                // The instanceof test already rejects null, so only a title screen shown at
                // startup is swapped.
                if (client.field_1755 != null && client.field_1755 instanceof class_442) {
                    // Swap a title screen shown at startup for the Feather screen unless the vanilla one is wanted
                    if (shouldShowNews() && featherState.isOriginalTitleScreen()) {
                        // Keep the vanilla title screen
                    } else {
                        taskScheduler.runOnMainThread(() -> client.method_1507(featherScreen));
                    }
                }
                initialized = true;
            }
        });

        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (screen instanceof class_442) {
                addMenuButton((class_442) screen);
            }
        });

        // The screen this listener returns is the one that opens. The first branch substitutes
        // featherScreen for the vanilla title screen. The second runs when leaving the Feather
        // menu and hides and saves the news store, stops pinging and clears the menu flag. The
        // third resumes the menu state for a BrowserScreen opened while field_1724 is null.
        ScreenEvents2.OPEN_SCREEN_EVENT.register((ScreenEvents2.ScreenOpenListener) screen -> {
            // Vanilla main menu
            if (screen instanceof class_442) {
                if (shouldShowNews() && featherState.isOriginalTitleScreen()) {
                    // Keep the vanilla title screen
                } else {
                    // Open the Feather screen in place of the vanilla title screen
                    if (!featherScreen.isMainMenu()) {
                        newsStore.show();
                        featherScreen.setMainMenu(true);
                    }
                    newsController.pingAll();
                    return featherScreen;
                }
            } else if (featherScreen.isMainMenu()) {
                // If next screen is not main menu, dispose the resources we allocated
                newsStore.hide();
                newsStore.save();
                newsController.stopPinging();

                featherScreen.setMainMenu(false);
            } else if (screen instanceof BrowserScreen && client.field_1724 == null) {
                // A browser screen opened outside a world starts pinging again
                newsStore.show();
                newsController.pingAll();
                featherScreen.setMainMenu(true);
            }

            return screen;
        });

        TickEvents.TICK_LISTENERS.register((TickEvents.TickListener) phase -> {
            if (phase == TickEvents.Phase.START) {
                newsController.cancelPings();
            }
        });

        this.loadViewedNews();
    }

    /**
     * A missing file yields an empty list of names. A read or parse failure leaves the names as
     * they were, because the catch sets nothing.
     */
    private void loadViewedNews() {
        if (viewedNewsFile.exists()) {
            try {
                List<String> posts = (List<String>) Sources.fromFile(viewedNewsFile).read(new TypeToken<List<String>>() {
                }.getType());
                newsStore.setNames(posts);
            } catch (Exception e) {
                // Might be malformed
            }
        } else {
            newsStore.setNames(Collections.emptyList());
        }
    }

    void saveViewedNews(List<String> posts) {
        // File.mkdir creates only the last directory level, and its result is not checked.
        viewedNewsFile.getParentFile().mkdir();
        Sources.fromFile(viewedNewsFile).writer().writeJson(posts);
    }

    /**
     * True when the config's originalMenuToggle is set or a dev or debug flag is on. The same
     * value decides both whether the vanilla menu may stay and whether the news store is
     * highlighted.
     */
    private boolean shouldShowNews() {
        CoreModule account = accountProvider.get();
        // Assumes getSettings() returns a CoreModule.CoreSettings. Dev and debug builds always allow
        // the vanilla menu.
        return account.getConfig().originalMenuToggle || isDevMode();
    }

    private boolean isDevMode() {
        return WishFlags.isDevMode() || WishFlags.isDebug();
    }

    /**
     * Both menu methods open a plain class_442 and let the screen-open listener pick the result
     * from the flag just set. With the flag enabled, the vanilla screen stays as long as
     * shouldShowNews is true. With it disabled, featherScreen is substituted.
     */
    public void openVanillaMenu() {
        featherState.enableOriginalTitleScreen();
        client.method_1507(new class_442());
    }

    public void openFeatherMenu() {
        featherState.disableOriginalTitleScreen();
        client.method_1507(new class_442());
    }

    public void refreshNews() {
        newsStore.setHighlighted(shouldShowNews());
    }

    /**
     * The button is 120 by 20 at y 5, and its x is the screen width minus 125. For example, a
     * width of 427 puts it at x 302, 5 from the right edge.
     */
    private void addMenuButton(class_442 screen) {
        MinecraftAccess.addWidgetToScreen(
            screen, TextButtonBuilder.of("Feather Main Menu")
                .setPosition(screen.field_22789 - 120 - 5, 5).setSize(120, 20)
                .onPress(button -> openFeatherMenu()).build());
    }

    /**
     * Writes the posted names to the viewed-news file, then acknowledges with "success". An
     * exception from the write propagates out of handle before the acknowledgement is sent.
     */
    @Singleton
    public static class SaveViewedNewsHandler implements MessageHandler<SaveViewedNewsMessage, CallbackMessage2, CallbackMessage> {

        private final MainMenuHandler manager;

        @Inject
        SaveViewedNewsHandler(MainMenuHandler manager) {
            this.manager = manager;
        }

        @Override
        public void handle(SaveViewedNewsMessage data, Consumer<CallbackMessage2> onSuccess, Consumer<CallbackMessage> onError) {
            this.manager.saveViewedNews(data.getPosts());
            onSuccess.accept(new CallbackMessage2("success"));
        }

        @Override
        public MessageType getMessageType() {
            return MessageType.SAVE_VIEWED_NEWS;
        }

    }
}
