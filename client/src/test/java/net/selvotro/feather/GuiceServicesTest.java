package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import net.selvotro.vendor.com.google.inject.Guice;
import net.selvotro.vendor.com.google.inject.Injector;

import org.junit.jupiter.api.Test;

/**
 * The services of the global injector's module as observe() subscribers hear of them.
 */
class GuiceServicesTest {

    /** A global service the module's injector makes is posted to the subscribers of its class. */
    @Test
    void aGlobalServiceMadeIsPostedToItsObservers() {
        List<HandleLifetimeManager> seen = new ArrayList<>();
        Disposable subscription = GuiceServices.observe(HandleLifetimeManager.class).subscribe(seen::add);
        try {
            Injector injector = Guice.createInjector(new GuiceServices.ServiceModule());

            assertEquals(List.of(injector.getInstance(HandleLifetimeManager.class)), seen);
        } finally {
            subscription.dispose();
        }
    }
}
