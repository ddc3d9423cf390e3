package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;

/**
 * This class is responsible for registering the available {@link HudModule2}s and managing
 * the active {@link AbstractHudElement}s that are rendered on the HUD.
 */
@Singleton
public class HudElementManager {

  /**
   * Assigned in the injected constructor, so getInstance returns null until the injector has built
   * this singleton.
   */
  private static HudElementManager instance;

  /**
   * All running elements in deterministic order.
   */
  private final List<HudModule2<? extends ModuleConfig>> providers = new ArrayList<>();

  /**
   * All active hud elements in deterministic order.
   */
  private final List<AbstractHudElement> activeHandlers = new ArrayList<>();

  /**
   * All active hud elements in a deterministic order; for use when updating.
   */
  private final List<AbstractHudElement> queuedHandlers = new ArrayList<>();

  // if something changed in the registry that requires the handlers to be re-registered
  private boolean dirty = false;

  /**
   * The combined callback runs every registered listener in turn. refreshHandlers fires it after
   * each rebuild.
   */
  public final EventHook<UpdateListener> updateEvent = Providers.createProvider(UpdateListener.class,
      (listeners) -> () -> {
        for (UpdateListener listener : listeners) {
          listener.onUpdate();
        }
      });

  private final ModuleRegistry2 registry;
  private final MutableValue<HudRenderer> screenProvider;

  @Inject
  HudElementManager(ModuleRegistry2 registry, MutableValue<HudRenderer> screenProvider) {
    instance = this;
    this.registry = registry;
    this.screenProvider = screenProvider;
  }

  private void refreshHandlers() {
    // collectProviders returns a hash set, so the order among newly found providers is
    // unspecified. Only their placement ahead of the existing providers is fixed.
    Set<HudModule2<? extends ModuleConfig>> providerSet = new HashSet<>(collectProviders());

    // remove stale providers
    providers.removeIf(provider -> !providerSet.contains(provider));

    // find new providers
    List<HudModule2<? extends ModuleConfig>> newProviders = providerSet.stream()
        .filter(provider -> !providers.contains(provider)).collect(Collectors.toList());

    // add new providers
    providers.addAll(0, newProviders);

    // remove active handlers without a running provider
    activeHandlers.removeIf(num -> !providerSet.contains(num.parentScreen));

    // remove queued handlers without a running provider
    queuedHandlers.removeIf(num -> !providerSet.contains(num.parentScreen));

    // for each new provider, add all of its elements
    for (HudModule2<?> provider : newProviders) {
      // Skip elements already in either list, so an element is never added twice.
      for (AbstractHudElement hudElement : provider.getElements()) {
        if (activeHandlers.contains(hudElement) || queuedHandlers.contains(hudElement)) {
          continue;
        }

        // Each element is prepended on its own, which reverses a provider's order: elements [a, b]
        // make the lists start with [b, a]. Both lists get the same insert so they stay in step.
        activeHandlers.add(0, hudElement);
        queuedHandlers.add(0, hudElement);
      }
    }

    // fire update event for other listeners
    updateEvent.getValue().onUpdate();
  }

  /**
   * Only enabled HUD modules count as providers. The instanceof filter guards the unchecked cast.
   */
  private Collection<HudModule2<? extends ModuleConfig>> collectProviders() {
    return registry.getAll().stream()
        .filter(ModBase::isEnabled)
        .filter(module -> module instanceof HudModule2)
        .map(module -> (HudModule2<? extends ModuleConfig>) module)
        .collect(Collectors.toSet());
  }

  /**
   * Any number of load or unload events within one tick collapse into a single rebuild at the next
   * tick start.
   */
  private void refreshIfDirty() {
    if (!dirty) {
      return;
    }

    // dirty is cleared only after the rebuild returns, so a rebuild that throws is retried on the
    // next tick.
    refreshHandlers();
    dirty = false;
  }

  /**
   * Non-HUD modules never mark the manager dirty.
   */
  private void onSourceEvent(ModBase<?> module) {
    if (!(module instanceof HudModule2)) {
      return;
    }

    dirty = true;
  }

  /**
   * Builds the lists immediately. After that, changes arrive only through the tick listener and
   * the dirty flag.
   */
  public void init() {
    refreshHandlers();

    // refresh at the start of a tick if a hud module was loaded or unloaded
    TickEvents.TICK_LISTENERS.register(phase -> {
      if (phase == TickEvents.Phase.START) {
        this.refreshIfDirty();
      }
    });

    // mark dirty when a hud module is loaded or unloaded
    ModuleListener.loadEvent.register(this::onSourceEvent);
    UnloadListener.unloadEvent.register(this::onSourceEvent);
  }

  /**
   * Ignored for disabled providers. The provider's old elements are matched by reference on
   * parentScreen and removed, then its current elements are prepended in their own order. The
   * providers list and updateEvent are not touched.
   */
  public void addProvider(HudModule2<?> provider) {
    if (!provider.isEnabled()) {
      return;
    }

    activeHandlers.removeIf(num -> num.parentScreen == provider);
    queuedHandlers.removeIf(num -> num.parentScreen == provider);
    activeHandlers.addAll(0, provider.getElements());
    queuedHandlers.addAll(0, provider.getElements());

    // reset caches of the renderer
    HudRenderer renderer = screenProvider.get();
    if (renderer != null) {
      renderer.clearCaches();
    }
  }

  public static HudElementManager getInstance() {
    return instance;
  }

  /**
   * Returns the live list, which refreshHandlers and moveProviderToFront modify.
   */
  public List<HudModule2<? extends ModuleConfig>> getProviders() {
    return providers;
  }

  public List<AbstractHudElement> getActiveHandlers() {
    return activeHandlers;
  }

  public List<AbstractHudElement> getQueuedHandlers() {
    return queuedHandlers;
  }

  /**
   * Does nothing when the provider is absent; otherwise moves it to index 0.
   */
  public void moveProviderToFront(HudModule2<? extends ModuleConfig> provider) {
    if (!providers.remove(provider)) {
      return;
    }
    providers.add(0, provider);
  }

  /**
   * Reorders activeHandlers only; queuedHandlers keeps its order.
   */
  public void moveHandlerToFront(AbstractHudElement activeHandler) {
    if (!activeHandlers.remove(activeHandler)) {
      return;
    }

    activeHandlers.add(0, activeHandler);
  }

  public interface UpdateListener {

    void onUpdate();
  }
}
