/*
 * Keeps the signed-in user and the known account list as observable values that callers can either
 * read directly or subscribe to. The current user is taken from the core session at construction.
 * It is then replaced on every authentication event. The list is replaced as a whole each time
 * setAccounts is called. Account switches are handed to the task runner, which calls the account
 * manager.
 */
package net.selvotro.feather;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

import net.selvotro.feather.AccountModels.AccountList;
import net.selvotro.feather.AccountModels.MinecraftAccount;
import net.selvotro.feather.AccountModels.WishUser;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the current account and the account list as observable values.
 */
@Singleton
public class AccountStateHolder {

    /**
     * get() is called inside each submitted switch task, so the manager is obtained when a switch
     * runs rather than when this holder is built.
     */
    private final Provider<AccountManager> accountSwitcher;
    private final FlowDataTasks tasks;
    private final ObservedValue<Optional<WishUser>> currentAccount;
    /**
     * Reads as AccountList.EMPTY until the first setAccounts call.
     */
    private final ObservedValue<AccountList> accountList = new ObservedValue<>(AccountList.EMPTY);

    @Inject
    AccountStateHolder(
        final CoreApi coreAPI,
        final Provider<AccountManager> accountSwitcher,
        final FlowDataTasks tasks
    ) {
        this.accountSwitcher = accountSwitcher;
        this.tasks = tasks;
        // Seeding before the listener is registered gives subscribers a value straight away; a
        // null session becomes an empty Optional.
        this.currentAccount = new ObservedValue<>(wrapAccount(coreAPI.getSession()));
        AuthListener.EVENT.register(authenticated -> this.currentAccount.set(wrapAccount(authenticated)));
    }

    public Optional<WishUser> getCurrentAccount() {
        return this.currentAccount.get();
    }

    public Observable<Optional<WishUser>> observeCurrentAccount() {
        return this.currentAccount.observeValue();
    }

    public AccountList getAccountList() {
        return this.accountList.get();
    }

    public Observable<AccountList> observeAccountList() {
        return this.accountList.observeValue();
    }

    public CompletableFuture<Void> switchAccount(final UUID accountId) {
        // The returned future completes once the switch has been started on the main thread; the
        // token refresh and session change then finish asynchronously.
        return tasks.submit(() -> accountSwitcher.get().switchAccount(accountId));
    }

    /**
     * Entries are mapped in order to id and username pairs. The selected id may be null, and an
     * empty list publishes a list with no accounts.
     */
    public void setAccounts(@Nullable final UUID selected, final List<AccountListMessage.AccountEntry> list) {
        final List<MinecraftAccount> mapped = new ArrayList<>(list.size());
        for (final AccountListMessage.AccountEntry account : list) {
            mapped.add(new MinecraftAccount(account.getMcId(), account.getMcUsername()));
        }
        this.accountList.set(AccountList.of(selected, mapped));
    }

    private static Optional<WishUser> wrapAccount(@Nullable final AuthenticatedUser user) {
        if (user == null) {
            return Optional.empty();
        }
        return Optional.of(new WishUser(user.userId, user.minecraftId, user.minecraftUsername));
    }
}
