/*
 * Shows a modal list of Minecraft accounts from AccountStateHolder and lets the user switch to one
 * of them. The constructor builds the panel from a layout and a style sheet. It then subscribes to
 * the account list, so refreshAccounts rebuilds every row on each emission, run on the panel's
 * structure scheduler. Each row comes from buildAccountItem. Pressing a row that is not the
 * selected account starts an asynchronous switch, and any failure other than cancellation is
 * logged and shown as a notification. Both the close button and any row press dismiss the
 * interaction tracker and then close the panel.
 */
package net.selvotro.feather;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletionException;

import org.apache.logging.log4j.Logger;

public class AccountSelector extends ModalPanel {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("WishAccountSelector");

    static final String SELECTOR_LAYOUT_PATH = "dawn:ui/menu/account-selector.xml";
    static final String SELECTOR_STYLE_PATH = "dawn:ui/menu/account-selector.css";

    private static final String ITEM_LAYOUT_PATH = "dawn:ui/menu/account-item.xml";

    private static final String CURRENT_LABEL_KEY = "accountSelector.currentAccountLabel";
    private static final String AVAILABLE_LABEL_KEY = "accountSelector.availableAccountLabel";
    private static final String SWITCH_FAILED_KEY = "accountSelector.switchFailed";

    private final AccountStateHolder accountService = GuiceServices.getInstance(AccountStateHolder.class);
    private final WishMenuData interactionTracker = GuiceServices.getInstance(WishMenuData.class);

    private final ScrollView accountsList;

    public AccountSelector() {
        super("Account Selector");

        // The layout is instantiated into this panel, and its named nodes are looked up through
        // the returned root.
        UiRoot names =  UiLoader.loadTemplate("wish:ui/menu/account-selector.xml").instantiate(this);
        UiLoader.loadSheet("wish:ui/menu/account-selector.css").apply(this);

        getContent().getStyleSet().addName("sidebar-wrapper");
        getContent().getStyleSet().addName("active");

        setValue(Box.BACKGROUND, SolidColor.of(0x00000000));

        Button close = names.getNode("close", Button.class);
        names.getNode("closeIcon", TextElement.class).setContent(
            TextSequence.of(String.valueOf('\uf00d'))
        );

        // The tracker is dismissed before the panel closes, the same order used when a row is
        // pressed.
        close.setAction(() -> {
            interactionTracker.dismiss();
            close();
        });

        accountsList = names.getNode("accounts", ScrollView.class);

        // rebuild the account list whenever it changes, for as long as this panel lives
        register(container -> Disposables.track(accountService.observeAccountList()
            .observeOn(getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP))
            .subscribe(list -> this.refreshAccounts(list)), container));
    }

    private void refreshAccounts(AccountModels.AccountList accountList) {
        // The whole list is cleared and rebuilt on each emission, so rows carry no state between
        // updates; an empty account list leaves an empty view.
        accountsList.getScrollContent().clearChildren();
        for (AccountModels.MinecraftAccount account : accountList.getAccounts()) {
            // The current row is chosen by comparing ids with equals, so with unique ids at most
            // one row is marked current.
            boolean selected = account.getId().equals(accountList.getSelectedId());
            accountsList.getScrollContent().addChild(buildAccountItem(account, selected));
        }
    }

    private Box buildAccountItem(AccountModels.MinecraftAccount account, boolean selected) {
        // A fresh template instance is created for every row.
        UiRoot names = UiLoader.loadTemplate("wish:ui/menu/account-item.xml").create();

        Box item = (Box) names.getRoot();
        // Only rows for other accounts get the available style; the current row is told apart by
        // the current-account label set below.
        if (!selected) item.getStyleSet().addName("available");

        names.getNode("avatar", ImageElement.class)
            .setSource(HomeMenu.fullBodyUrl(account.getId()));
        names.getNode("state", TextElement.class)
            .setContent(FlowTranslator.translateComponent(selected ? CURRENT_LABEL_KEY : AVAILABLE_LABEL_KEY));
        names.getNode("username", TextElement.class)
            .setContent(TextSequence.of(account.getName()));

        HomeMenu.bindPress(item, () -> {
            interactionTracker.dismiss();
            // Pressing the current account only closes the panel. close() runs without waiting for
            // the switch, so the failure handler can run after the panel is gone.
            if (!selected) {
            	accountService.switchAccount(account.getId()).whenCompleteAsync(
                    (ignored, error) -> {
                        // Errors arrive wrapped in CompletionException. After unwrapping, a
                        // cancellation is ignored silently, while any other error is logged and
                        // reported with the account name substituted into the translated message.
                        if (error != null && !(unwrapCompletion(error) instanceof CancellationException)) {
                            LOGGER.error("Couldn't switch to account {}", account.getName(), error);
                            GuiceServices.getInstance(FlowNotifications.class)
                                .error(
                                    FlowTranslator.substituteArgs(
                                        FlowTranslator.translate(SWITCH_FAILED_KEY),
                                        "name", account.getName()
                                    )
                                );
                        }
                    },
                    GuiceServices.getInstance(TaskScheduler.class).getExecutor()
                );
            }
            close();
        });

        return item;
    }

    /**
     * Walks nested CompletionException causes until it reaches a non-CompletionException or one
     * with no cause. For example, CompletionException(CompletionException(CancellationException))
     * yields the CancellationException, and a CompletionException with a null cause is returned as
     * is.
     */
    private static Throwable unwrapCompletion(Throwable error) {
        Throwable cause = error;
        while (cause instanceof CompletionException && cause.getCause() != null) {
            cause = cause.getCause();
        }
        return cause;
    }
}
