package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Guice;
import net.selvotro.vendor.com.google.inject.Injector;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * For tests whose HUD elements ask the client injector for the HUD renderer: the client's own injector
 * can't be built here, so while the test class runs an injector holding only that binding stands in,
 * and the old one is put back afterwards.
 */
public final class HudRendererBinding implements BeforeAllCallback, AfterAllCallback {

    private Injector injector;

    @Override
    public void beforeAll(ExtensionContext context) {
        injector = GuiceServices.injector;
        GuiceServices.injector = Guice.createInjector(binder -> binder.bind(SceneHudRenderer.class).toProvider(() -> null));
    }

    @Override
    public void afterAll(ExtensionContext context) {
        GuiceServices.injector = injector;
    }
}
