/*
 * Substitutes newsScreen for class_442 screens and keeps the overlay, server pinging and the
 * show-model flag in step as screens change. registerListeners must be called to hook the startup,
 * screen-init, screen-open and tick events. It also loads the viewed-posts list from
 * viewed_news.json in the misc directory. SaveViewedNewsHandler writes that list back when a save
 * message arrives. The two button handlers flip the original-title-screen setting and reopen
 * class_442, letting the screen-open hook decide what is shown.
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
public class ViewedNewsManager {

    private final class_310 client;
    private final Overlay newsController;
    private final GuiOverrideManager newsNavigation;
    private final Provider<OverlayService> userSessionProvider;
    private final WebViewScreen newsScreen;
    private final FavoriteServerManager newsLifecycle;

    /**
     * Set by the first POST_INIT callback, so the startup redirect runs at most once.
     */
    private boolean newsShown = false;
    private final File viewedNewsFile;
    private final TaskScheduler taskQueue;

    @Inject
    ViewedNewsManager(
            class_310 client,
            Overlay newsController,
            GuiOverrideManager newsNavigation,
            Provider<OverlayService> userSessionProvider,
            WebViewScreen newsScreen,
            FavoriteServerManager newsLifecycle,
            @CoreModule.MiscDirectory Path path,
            TaskScheduler taskQueue
            ) {
        this.client = client;
        this.newsController = newsController;
        this.newsNavigation = newsNavigation;
        this.userSessionProvider = userSessionProvider;
        this.newsScreen = newsScreen;
        this.newsLifecycle = newsLifecycle;
        this.taskQueue = taskQueue;

        viewedNewsFile = path.resolve("viewed_news.json").toFile();
    }

    public void registerListeners() {
        newsController.show();
        newsScreen.setShowModel(true);

        // Handle the initial screen override
        PostInitCallback.POST_INIT.register(listener -> {
            if(!newsShown) {
                if(client.field_1755 != null) {
                    if(client.field_1755 instanceof class_442) {
                        // Same rule as the screen-open hook: the plain screen stays only when news
                        // is disabled and the original title screen is on. Otherwise the switch to
                        // newsScreen is queued on the main thread.
                        if(!isNewsDisabled() || !newsNavigation.isOriginalTitleScreen()) {
                            taskQueue.runOnMainThread(() -> client.method_1507(newsScreen));
                        }
                    }
                }
                // Set even when no redirect happened, so a later POST_INIT never redirects.
                newsShown = true;
            }
        });

        ScreenEvents.AFTER_INIT.register((source, screen, scaledWidth, scaledHeight) -> {
            if(screen instanceof class_442) {
                addNewsButton((class_442) screen);
            }
        });

        // The returned screen is the one that opens, so returning newsScreen replaces the
        // class_442.
        ScreenOpenListener.EVENT.register(screen -> {
            if(screen instanceof class_442) {
                if(isNewsDisabled() && newsNavigation.isOriginalTitleScreen()) {
                    return screen;
                }

                // Re-shows the overlay if an earlier screen of another type hid it.
                if(!newsScreen.isShowModel()) {
                    newsController.show();
                    newsScreen.setShowModel(true);
                }



                newsLifecycle.pingAllServers();
                return newsScreen;
            }

            // Any other screen opened while the model is shown hides and pauses the overlay and
            // stops pinging.
            if(newsScreen.isShowModel()) {
                // Close the news when a new screen is opened
                newsController.hide();
                newsController.pause();
                newsLifecycle.stopPinging();
                newsScreen.setShowModel(false);
            }
            else {
                // A WebViewScreen opened while field_1724 is null restarts the overlay and
                // pinging.
                if(screen instanceof WebViewScreen) {
                    if(client.field_1724 == null) {
                        newsController.show();
                        newsLifecycle.pingAllServers();
                        newsScreen.setShowModel(true);
                    }
                }
            }

            return screen;
        });

        TickEvents.CLOCK_EVENTS.register(phase -> {
            if(phase == TickEvents.TickPhase.START) {
                newsLifecycle.resetPingQueue();
            }
        });

        loadViewedNews();
    }

    @SuppressWarnings("unchecked")
    private void loadViewedNews() {
        if(viewedNewsFile.exists()) {
            try {
                // Any read or parse failure is ignored, so the controller keeps whatever lines it
                // already had. A missing file sets an empty list instead.
                List<String> cachedPosts = ResourceSources.ofFile(viewedNewsFile)
                        .readJson(new TypeToken<List<String>>(){}.getType());
                newsController.setLines(cachedPosts);
            } catch (Exception ignored) {
            }
        } else {
            newsController.setLines(Collections.emptyList());
        }
    }

    void saveViewedNews(List<String> posts) {
        // mkdir creates only the immediate parent directory, not any missing ancestors.
        viewedNewsFile.getParentFile().mkdir();
        ResourceSources.ofFile(viewedNewsFile)
                .writer()
                .writeJson(posts);
    }

    private boolean isNewsDisabled() {
        // News counts as disabled when the user setting says so or when either access level
        // applies.
        return userSessionProvider.get().getSettings().newsDisabled || hasSpecialAccess();
    }

    private boolean hasSpecialAccess() {
        return AccessLevel.isPrivileged() || AccessLevel.isElevated();
    }

    public void onNewsBackPressed() {
        // With the original title screen enabled and news disabled, the next class_442 opens
        // unchanged. Otherwise the hook still swaps in newsScreen.
        newsNavigation.enableOriginalTitleScreen();
        client.method_1507(new class_442());
    }

    public void onNewsButtonClicked() {
        // Disabling the original title screen makes the hook replace the next class_442 with
        // newsScreen, even when news is disabled.
        newsNavigation.disableOriginalTitleScreen();
        client.method_1507(new class_442());
    }

    public void updateNewsVisibility() {
        newsController.setEnabled(isNewsDisabled());
    }

    private void addNewsButton(class_442 screen) {
        SkinLookup.addWidget(screen, ButtonBuilder.create("Feather Main Menu")
                .setPosition(screen.field_22789 - 120 - 5, 5)
                .setSize(120, 20)
                .setOnPress(button -> onNewsButtonClicked())
                .build());
    }

    @Singleton
    public static class SaveViewedNewsHandler implements MessageHandler<SavedNewsMessage, CallbackMessage, CallbackMessage> {

        private final ViewedNewsManager viewedNews;

        @Inject
        SaveViewedNewsHandler(ViewedNewsManager viewedNews) {
            this.viewedNews = viewedNews;
        }

        @Override
        public void handle(SavedNewsMessage message, Consumer<CallbackMessage> successConsumer, Consumer<CallbackMessage> errorConsumer) {
            // Success is reported only after the write returns. If the write throws, this method
            // calls neither consumer.
            viewedNews.saveViewedNews(message.getPosts());
            successConsumer.accept(new CallbackMessage("success"));
        }

        @Override
        public MessageType getMessageType() {
            return MessageType.SAVE_VIEWED_NEWS;
        }
    }
}
