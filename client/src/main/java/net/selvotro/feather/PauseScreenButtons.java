/*
 * Intercepts screen opens. When a class_433 screen opens and neither the original-pause-screen
 * flag nor a hide condition applies, it shows the overlay and returns screenWrapper instead; the
 * next other screen hides the overlay again. When class_433 itself is shown, addPauseButtons runs
 * on reposition and post-init events. It moves the feedback-row and other translated buttons down,
 * then adds a server-list button, a settings button and, unless hidden, a switch-back button.
 * returnToPause and pauseFromFeather toggle the flag and reopen class_433, and disconnect leaves
 * the world, with a confirmation screen when leaveConfirm is set.
 */
package net.selvotro.feather;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.selvotro.feather.mixin.core.ScreenAccessor;
import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_424;
import net.minecraft.class_4325;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_500;
import net.minecraft.class_638;

@Singleton
public class PauseScreenButtons {

    private final class_310 client;
    private final WebUiScreen screenWrapper;
    private final OverlayController stateController;
    private final GuiOverrideConfig serverListHelper;
    /**
     * True while the replacement screen is showing, so the next other screen open hides the
     * overlay exactly once.
     */
    private boolean wasPauseOpen;
    private final Provider<CoreModule> settingsProvider;
    /**
     * Makes the first open event of any kind sync the integrated-server state.
     */
    private boolean initialized;

    @Inject
    PauseScreenButtons(
            class_310 client,
            WebUiScreen screenWrapper,
            OverlayController stateController,
            GuiOverrideConfig serverListHelper,
            Provider<CoreModule> settingsProvider
    ) {
        this.client = client;
        this.screenWrapper = screenWrapper;
        this.stateController = stateController;
        this.serverListHelper = serverListHelper;
        this.wasPauseOpen = false;
        this.initialized = false;
        this.settingsProvider = settingsProvider;
    }

    private boolean isOnIntegratedServer() {
        return this.client.method_1496() && !this.client.method_1576().method_3860();
    }

    /**
     * Copies the integrated-server check into the overlay's outlined flag; it runs on the first
     * screen open and each time the replacement pause screen is shown.
     */
    public void syncIntegratedState() {
        this.stateController.setOutlined(this.isOnIntegratedServer());
    }

    /**
     * Any one of these, the config switch or the three integration checks, keeps the vanilla pause
     * screen and leaves out the switch-back button.
     */
    private boolean shouldHideFeatherButtons() {
        return this.settingsProvider.get().getConfig().disableWishPauseScreen
                || ScreenState.isReplayModLoaded()
                || ModMenuIntegration.isAvailable()
                || FlashbackIntegration.isFlashbackLoaded();
    }

    public void onInit() {
        // Override open PauseScreen for an easy way to add Feather's contents
        ScreenEvents2.OPEN_SCREEN_EVENT.register((screen) -> {
            if (!this.initialized) {
                this.syncIntegratedState();
                this.initialized = true;
            }

            if (screen instanceof class_433) {
                // Returning the screen unchanged keeps the vanilla pause screen.
                if (this.serverListHelper.isOriginalPauseScreen() || this.shouldHideFeatherButtons()) {
                    return screen;
                }

                this.syncIntegratedState();

                this.stateController.showOverlay();
                this.wasPauseOpen = true;

                // The returned screen is opened instead of the requested one.
                return this.screenWrapper;
            } else if (this.wasPauseOpen) {
                this.stateController.hideOverlay();
                this.wasPauseOpen = false;
            }

            return screen;
        });

        // Both events call the same method; its duplicate-label check means a second call adds
        // nothing.
        ScreenEvents2.REPOSITION_SCREEN_EVENT.register(this::addPauseButtons);
        PostInitializationListener.EVENT.register(this::addPauseButtons);
    }

    String getServerListLabel() {
        return TextUtil.translate("feather.selection.serverList");
    }

    String getFeatherSettingsLabel() {
        return TextUtil.translate("feather.selection.featherSettings");
    }

    /**
     * Only class_433 screens are handled. If a button already carries either translated label, it
     * returns early, so repeated events add nothing.
     */
    void addPauseButtons(class_437 screen) {
        if (!(screen instanceof class_433)) {
            return;
        }
        ScreenAccessor screenAccessor = (ScreenAccessor) screen;
        // shiftButtons sets this to the old Y of the last feedback-row button, and the two new
        // buttons go on that row; it stays 0 if none is found.
        AtomicInteger highestY = new AtomicInteger();

        if (screenAccessor.getRenderables().stream().anyMatch(b -> {
            if (!(b instanceof class_4185)) {
                return false;
            }
            return ((class_4185) b).method_25369().getString().equals(this.getServerListLabel())
                    || ((class_4185) b).method_25369().getString().equals(this.getFeatherSettingsLabel());
        })) {
            return;
        }

        // The renderables are copied before any buttons are added, so the new buttons are never
        // shifted.
        shiftButtons(Arrays.asList(screenAccessor.getRenderables().toArray()), highestY);

        final int spacing = 4;
        final int buttonWidth = 98;
        final int buttonHeight = 20;

        int y = highestY.get();
        // The left button ends 4 px left of centre (x = width/2 - 102, width 98); e.g. on a
        // 320-wide screen it spans 58 to 156 and the right one 164 to 262.
        MinecraftAccess.addWidgetToScreen(
                screen,
                TextButtonBuilder.of(this.getServerListLabel())
                        .setX(screen.field_22789 / 2 - 102)
                        .onPress(action -> this.client.method_1507(new class_500(screen)))
                        .setY(y)
                        .setSize(buttonWidth, buttonHeight)
                        .build()
        );

        int x = screen.field_22789 / 2;
        x += spacing;

        MinecraftAccess.addWidgetToScreen(
                screen,
                TextButtonBuilder.of(this.getFeatherSettingsLabel())
                        .onPress(
                                button -> InjectedScreen.open()
                        )
                        .setPosition(x, y)
                        .setSize(buttonWidth, buttonHeight)
                        .build()
        );

        // The switch-back button is 120x20, 5 px from the top and right edges.
        if (!this.shouldHideFeatherButtons()) {
            MinecraftAccess.addWidgetToScreen(
                    screen,
                    TextButtonBuilder.of("Feather Pause Screen")
                            .onPress(button -> this.pauseFromFeather())
                            .setPosition(screen.field_22789 - 120 - 5, 5)
                            .setSize(120, 20)
                            .build()
            );
        }
    }

    /**
     * Moves each feedback-row button and each other translated button down by 20+5-1 = 24 px.
     * highestY records the last feedback button's Y before it moves.
     */
    private static void shiftButtons(List<Object> list, AtomicInteger highestY) {
        for (Object o : list) {

            boolean isCallFeedbackButton = isFeedbackButton(o);

            boolean shouldShift = isCallFeedbackButton || isCustomButton(o);

            if (isCallFeedbackButton) {
                highestY.set(((class_4185) o).method_46427());
            }

            if (shouldShift && o instanceof class_4185) {
                ((class_4185) o).method_46419(((class_4185) o).method_46427() + 20 + 5 - 1);
            }
        }
    }

    /**
     * True for any button whose label is a class_2588 translation, except menu.returnToGame,
     * gui.advancements and gui.stats. Plain-text buttons return false and are not moved.
     */
    private static boolean isCustomButton(Object o) {
        if (!(o instanceof class_4185)) {
            return false;
        }

        class_4185 button = (class_4185) o;
        if (!(button.method_25369().method_10851() instanceof class_2588)) {
            return false;
        }

        class_2588 component = (class_2588) button.method_25369().method_10851();
        String translationKey = component.method_11022();
        return !translationKey.equals("menu.returnToGame") &&
                !translationKey.equals("gui.advancements") &&
                !translationKey.equals("gui.stats");
    }

    /**
     * Matches the translation keys that mark the feedback row; plain-text labels never match.
     */
    private static boolean isFeedbackButton(Object o) {
        if (!(o instanceof class_4185)) {
            return false;
        }

        class_4185 button = (class_4185) o;
        if (!(button.method_25369().method_10851() instanceof class_2588)) {
            return false;
        }

        class_2588 component = (class_2588) button.method_25369().method_10851();
        String translationKey = component.method_11022();
        return translationKey.equals("menu.reportBugs") ||
                translationKey.equals("menu.sendFeedback") ||
                translationKey.equals("menu.feedback") ||
                translationKey.equals("menu.server_links");
    }

    /**
     * Setting the flag before reopening makes the open hook return the vanilla screen.
     */
    public void returnToPause() {
        // Set screen to show original pause screen
        this.serverListHelper.enableOriginalPauseScreen();
        this.client.method_1507(new class_433(true));
    }

    /**
     * Clearing the flag lets the open hook swap in the replacement again, unless
     * shouldHideFeatherButtons applies.
     */
    public void pauseFromFeather() {
        // Set screen to show new pause screen
        this.serverListHelper.disableOriginalPauseScreen();
        this.client.method_1507(new class_433(true));
    }

    /**
     * Does nothing when field_1687 is null. With leaveConfirm on, a yes runs disconnectNow and a
     * no clears the screen by passing null.
     */
    public void disconnect() {
        if (this.client.field_1687 == null) {
            return;
        }

        // Display disconnection confirmation screen if needed
        if (this.settingsProvider.get().getConfig().leaveConfirm) {
            this.client.method_1507(
                    ConfirmScreens.createConfirmScreen(
                            "feather.modules.core.confirmDisconnectTitle",
                            "feather.modules.core.confirmDisconnectMsg",
                            v -> {
                                if (v) {
                                    this.disconnectNow();
                                } else {
                                    this.client.method_1507(null);
                                }
                            }
                    )
            );
        } else {
            this.disconnectNow();
        }
    }

    /**
     * Both flags are read before the world is left. After method_8525 the client takes the saving
     * path or method_72099, then opens class_442 directly when method_1542() was true. Otherwise
     * it opens class_4325 wrapping it when isOnRemoteServer was true, and class_500 wrapping it in
     * all other cases.
     */
    private void disconnectNow() {
        final boolean integratedServer = this.client.method_1542();
        final boolean replayModDisconnect = MinecraftAccess.isOnRemoteServer(this.client);
        this.client.field_1687.method_8525(class_638.field_61021);
        if (integratedServer) {
            this.client.method_18096(new class_424(TextUtil.translatable("menu.savingLevel")), false);
        } else {
            this.client.method_72099();
        }
        class_442 screen = new class_442();
        if (integratedServer) {
            this.client.method_1507(screen);
        } else if (replayModDisconnect) {
            this.client.method_1507(new class_4325(screen));
        } else {
            this.client.method_1507(new class_500(screen));
        }
    }
}
