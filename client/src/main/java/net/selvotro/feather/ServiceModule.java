/*
 * Registers a set of ServerInfoFeature implementations with Guice through a Multibinder, so
 * injecting Set<ServerInfoFeature> yields all of them.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.multibindings.Multibinder;

public class ServiceModule extends GuiceServices.InjectionListenerModule {

    @Override
    protected void configure() {
        Multibinder<ServerInfoFeature> binder = Multibinder.newSetBinder(this.binder(), ServerInfoFeature.class);
        // asEagerSingleton creates each implementation once, when the injector is built rather
        // than on first use.
        binder.addBinding().to(LevelHeadModule.class).asEagerSingleton();
        binder.addBinding().to(ServerInfoHandler.class).asEagerSingleton();
        binder.addBinding().to(LobbyJoinFilter.class).asEagerSingleton();
        binder.addBinding().to(ServerInfoListener.class).asEagerSingleton();
        binder.addBinding().to(ServerInfoTracker.class).asEagerSingleton();
        binder.addBinding().to(ServerTipScheduler.class).asEagerSingleton();

        binder.addBinding().to(ServerInfoWatcher.class).asEagerSingleton();
    }

}
