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

import org.jetbrains.annotations.Nullable;

/**
 * Holds the current account and the account list as observable values.
 */
@Singleton
public class AccountStateHolder {

    private final Provider<AccountSwitcher> accountSwitcher;
    private final FlowDataTasks tasks;
    private final ObservedValue<Optional<WishUser>> currentAccount;
    private final ObservedValue<AccountList> accountList = new ObservedValue<>(AccountList.EMPTY);

    @Inject
    AccountStateHolder(
        final CoreApi coreAPI,
        final Provider<AccountSwitcher> accountSwitcher,
        final FlowDataTasks tasks
    ) {
        this.accountSwitcher = accountSwitcher;
        this.tasks = tasks;
        // The holder is seeded from the session that exists at construction, so subscribers get a
        // value before the first auth event. A null session becomes Optional.empty().
        this.currentAccount = new ObservedValue<>(wrapAccount(coreAPI.getSession()));
        // Every auth event replaces the current account. A null user clears it to
        // Optional.empty().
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
        // submit yields a future of the switcher's own future. thenCompose flattens it, so the
        // returned future completes only when the switch itself completes.
        return tasks.submit(() -> accountSwitcher.get().switchAccount(accountId, true))
                .thenCompose(future -> future);
    }

    public void setAccounts(@Nullable final UUID selected, final List<AccountListMessage.AccountEntry> list) {
        // Entries keep their input order. An empty list gives an empty account list. selected may
        // be null and is passed on without checking that it is in the list.
        final List<MinecraftAccount> mapped = new ArrayList<>(list.size());
        for (final AccountListMessage.AccountEntry account : list) {
            mapped.add(new MinecraftAccount(account.id(), account.name()));
        }
        this.accountList.set(AccountList.of(selected, mapped));
    }

    private static Optional<WishUser> wrapAccount(@Nullable final AuthenticatedUser user) {
        if (user == null) {
            return Optional.empty();
        }
        // Only userId, minecraftId and minecraftUsername are carried over into WishUser.
        return Optional.of(new WishUser(user.userId, user.minecraftId, user.minecraftUsername));
    }
}
