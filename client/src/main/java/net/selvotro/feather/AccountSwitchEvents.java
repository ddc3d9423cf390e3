/*
 * Account-switch event whose combined invoker, built by EventFactory, calls changeAccount on each
 * listener in the order the listeners collection yields them.
 */
package net.selvotro.feather;

/**
 * Fired when the account changes.
 */
public interface AccountSwitchEvents {

    Subscribable<AccountSwitchEvents> EVENT = EventFactory.create(AccountSwitchEvents.class, listeners -> () -> {
        for (AccountSwitchEvents listener : listeners) {
            listener.changeAccount();
        }
    });

    void changeAccount();
}
