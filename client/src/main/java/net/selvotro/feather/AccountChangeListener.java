package net.selvotro.feather;

public interface AccountChangeListener {

	/**
	 * Combines all registered listeners into one that calls each in turn.
	 */
	EventHook<AccountChangeListener> changeAccountEvent = Providers.createProvider(AccountChangeListener.class,
			listeners -> () -> {
				for (AccountChangeListener listener : listeners) {
					listener.changeAccount();
				}
			}
	);

	void changeAccount();
}
