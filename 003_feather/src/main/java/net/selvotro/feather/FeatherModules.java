/*
 * Guice module that collects seven Module2 implementations into one multibound Set<Module2>, which
 * is the set HypixelModule receives in its constructor. Each binding is an eager singleton, so
 * every submodule is built when the injector is created. Adding a submodule takes one more
 * addBinding line here.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.AbstractModule;
import net.selvotro.vendor.com.google.inject.multibindings.Multibinder;

public class FeatherModules extends AbstractModule {
    @Override
    protected void configure() {
        Multibinder<Module2> moduleBinder = Multibinder.newSetBinder(binder(), Module2.class);

        moduleBinder.addBinding().to(LevelHead.class).asEagerSingleton();
        moduleBinder.addBinding().to(AntiGG.class).asEagerSingleton();
        moduleBinder.addBinding().to(LobbyMessageFilter.class).asEagerSingleton();
        moduleBinder.addBinding().to(AutoFriend.class).asEagerSingleton();
        moduleBinder.addBinding().to(AutoGG.class).asEagerSingleton();
        moduleBinder.addBinding().to(AutoTip.class).asEagerSingleton();
        moduleBinder.addBinding().to(OofMod.class).asEagerSingleton();
    }
}
