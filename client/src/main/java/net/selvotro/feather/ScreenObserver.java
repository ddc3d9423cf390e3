/*
 * Publishes the current screen as a shared replaying stream and builds streams tied to module
 * lifetimes. Each instance registers a screen-change listener whose events go, wrapped in
 * Optional, into a static BehaviorSubject seeded at class initialization, so new subscribers at
 * once receive the latest screen. close unregisters the listener. The static module helpers switch
 * to a new inner stream whenever a module instance or its initialized state emits.
 */
package net.selvotro.feather;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.Subject;

import java.util.Optional;
import java.util.function.Function;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_437;

import org.jetbrains.annotations.Nullable;

@Singleton
public class ScreenObserver implements AutoCloseable {

    private static final Subject<Optional<class_437>> screenSubject = BehaviorSubject.createDefault(Optional.ofNullable(MinecraftHelper.getCurrentScreen()));

    private final HandleGroup subscriptions = new HandleGroup();

    @Inject
    ScreenObserver() {
        this.subscriptions.addHandle(ScreenEvents2.CHANGE_SCREEN_EVENT.register(this::onScreenChanged));
    }

    /**
     * A null screen becomes Optional.empty, since RxJava streams cannot carry null values.
     */
    private void onScreenChanged(@Nullable class_437 screen) {
        Optional<class_437> delta = Optional.ofNullable(screen);
        screenSubject.onNext(delta);
    }

    @Override
    public void close() {
        this.subscriptions.close();
    }

    public static <C extends ModuleConfig, T extends ModBase<C>, E> Observable<E> observeModule(Class<T> clazz, Function<C, Observable<E>> observableFunc) {
        return ScreenObserver.observeModuleSwitch(clazz, module -> observableFunc.apply(module.getConfig()));
    }

    public static <C extends ModuleConfig, T extends ModBase<C>, E> Observable<E> observeModuleSwitch(Class<T> clazz, Function<T, Observable<E>> observableFunc) {
        return GuiceServices
            .observe(clazz)
            .switchMap(module ->
                module.initializedChanges()
                    .filter(enabled -> enabled)
                    .switchMap(enabled -> observableFunc.apply(module))
            );
    }

    public static Observable<Optional<class_437>> getScreens() {
        return screenSubject;
    }

    @Deprecated
    public static Observable<Boolean> isScreenInstance(Class<? extends class_437> clazz) {
        // isAssignableFrom lets subclasses of clazz match, and an empty Optional maps to false.
        return ScreenObserver.getScreens().map(screen -> screen.map((Function<class_437, Boolean>) current -> clazz.isAssignableFrom(current.getClass())).orElse(false));
    }
}
