/*
 * Connects the game client to the overlay frontend and its UI helpers. start registers the title
 * and pause screen listeners, starts the module refresh watcher, gives the router a SOCIAL
 * callback and then subscribes to selection and player-leave events. The other public methods pass
 * calls to the injected collaborators. The account holder and the social toast controller come
 * from providers, so each is fetched only when a call needs it.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_310;
import net.minecraft.class_320;

import org.jetbrains.annotations.NotNull;

public class ClientBootstrap {

  private final class_310 minecraft;
  private final OverlayController frontendDispatcher;
  private final UiActions moduleDispatcher;
  private final TitleScreenHandler originalScreenHandler;
  private final PauseScreenHandler pauseScreenHandler;
  private final ModuleRefreshWatcher moduleRefreshWatcher;
  private final ScreenHolder2 webUi;
  private final StoreDispatcher storeDispatcher;
  private final MessageSender outgoingMessagingHandler;
  /**
   * Fetched with get() inside each syncAccount call rather than at construction.
   */
  private final Provider<AccountStateHolder> accountData;
  private final WishScreenRouter router;
  /**
   * Only fetched inside the callback handed to the router in start, so the controller is not
   * obtained until the router runs that callback.
   */
  private final Provider<SocialToastController> socialToasts;

  @Inject
  ClientBootstrap(
          class_310 minecraft,
          OverlayController frontendDispatcher,
          UiActions moduleDispatcher,
          TitleScreenHandler originalScreenHandler,
          PauseScreenHandler pauseScreenHandler,
          ModuleRefreshWatcher moduleRefreshWatcher,
          ScreenHolder2 webUi,
          StoreDispatcher storeDispatcher,
          MessageSender outgoingMessagingHandler,
          Provider<AccountStateHolder> accountData,
          WishScreenRouter router,
          Provider<SocialToastController> socialToasts) {
    this.minecraft = minecraft;
    this.frontendDispatcher = frontendDispatcher;
    this.moduleDispatcher = moduleDispatcher;
    this.originalScreenHandler = originalScreenHandler;
    this.pauseScreenHandler = pauseScreenHandler;
    this.moduleRefreshWatcher = moduleRefreshWatcher;
    this.webUi = webUi;
    this.storeDispatcher = storeDispatcher;
    this.outgoingMessagingHandler = outgoingMessagingHandler;
    this.accountData = accountData;
    this.router = router;
    this.socialToasts = socialToasts;
  }

  /**
   * Screen listeners and the refresh watcher are set up before registerEventHandlers resets the
   * layout and subscribes to events.
   */
  public void start() {
    this.originalScreenHandler.registerListeners();
    this.pauseScreenHandler.registerScreenCallback();
    this.moduleRefreshWatcher.start();

    this.router.whenNative(WishUiDestination.SOCIAL, () -> this.socialToasts.get().start());

    registerEventHandlers();
  }

  public void applyTheme(@NotNull Color mainColor) {
    // The two screen calls run only when the web screen is both visible and focused; each call
    // goes through getOrCreateScreen.
    if (this.webUi.isScreenVisible() && this.webUi.isFocused()) {
      this.webUi.getOrCreateScreen().method_25432();
      this.webUi.getOrCreateScreen().method_25419();
    }

    // Runs whether or not the branch above ran, so the overlay visibility and colour are updated
    // even when the web screen is hidden.
    this.frontendDispatcher.toggleVisibility();
    this.frontendDispatcher.setColor(mainColor);
  }

  /**
   * Makes a fixed series of calls on the module dispatcher, then refreshes and loads the overlay
   * frontend.
   */
  public void stop() {
    this.moduleDispatcher.recordChange();
    this.moduleDispatcher.currentChange();
    this.moduleDispatcher.open();
    this.moduleDispatcher.save();
    this.moduleDispatcher.reset();
    this.moduleDispatcher.disable();
    this.frontendDispatcher.refresh();
    this.frontendDispatcher.load();
  }

  private void registerEventHandlers() {
    // The layout is reset once here, before the listeners are added, and again on every leave
    // event.
    this.frontendDispatcher.resetLayout();

    SelectionListener.SELECTION_EVENT.addListener(selection -> {
      // Only the three known selection strings are acted on. Any other string falls through to the
      // empty default and is ignored.
      switch (selection) {
        case "cosmetics" -> this.router.open(WishUiDestination.WARDROBE);
        case "featherMods" -> this.router.open(WishUiDestination.MODS);
        case "store" -> this.storeDispatcher.openStore();
        default -> {
        }
      }
    });

    // Both the player and the handler arguments are ignored. Every leave event only resets the
    // layout.
    PlayerHandlerListener.leaveEvent.addListener((player, handler) -> this.frontendDispatcher.resetLayout());
  }

  /**
   * Sends the current session's account to the frontend and stores it in the account data.
   */
  public void syncAccount() {
    class_320 session = this.minecraft.method_1548();
    String name = session.method_1676();
    // A null from getUuid is replaced with a fixed fallback UUID, so the account message always
    // carries a non-null id.
    UUID uuid = Optional.ofNullable(PlayerUtils.getUuid()).orElse(new UUID(0, 0));

    // When the session has no name, nothing is sent and the stored accounts stay unchanged.
    if (name != null) {
      List<AccountListMessage.AccountEntry> accountsModel = new ArrayList<>();
      UUID accountUuid = new UUID(0, 0);
      accountsModel.add(new AccountListMessage.AccountEntry(
              uuid,
              name
      ));

      // The same one-entry list object goes both into the frontend message and to the account
      // holder.
      this.outgoingMessagingHandler.sendToFrontend(new AccountListMessage(uuid, accountsModel));
      this.accountData.get().setAccounts(uuid, accountsModel);
    }
  }

  /**
   * Only resets the overlay colour. The layout and the other overlay state are left alone.
   */
  public void reloadFrontend() {
    this.frontendDispatcher.resetColor();
  }
}
