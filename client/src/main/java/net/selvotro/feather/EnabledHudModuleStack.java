/*
 * Keeps the set of loaded HUD modules current by listening to module load and unload events. It
 * bumps a change counter on each of those and on every update event, so callers can tell the HUD
 * contents changed. Elements are gathered lazily from each module's enabled elements, and next and
 * previous walk them cyclically. Once per frame, collectEnabledElements fills a caller-owned list
 * with drawable elements. When the light texture setting is on, it leaves out atlas-cached
 * elements, which getAtlasCachedElements returns instead.
 */
package net.selvotro.feather;

import com.google.common.collect.Iterables;

import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

@Singleton
public class EnabledHudModuleStack {
    /**
     * A hash set, so element order for next and previous follows hashing rather than load order,
     * and may change when a module is added or removed.
     */
    private final Set<HudModule2<? extends ModuleConfig>> modules = new ObjectOpenHashSet<>();
    /**
     * Bumped on every UpdateListener event and on each HUD module load or unload, and exposed
     * through getChangeCount.
     */
    private volatile long changeCount = 0;
    private final PerformanceModule performanceOptions;
    private static final Logger logger = LoggerFactory2.createWishLogger("EnabledHUDModuleStack", Level.OFF);

    @Inject
    EnabledHudModuleStack(PerformanceModule performanceOptions) {this.performanceOptions = performanceOptions;
        // Any update event counts as a change, even when the module set itself is unchanged.
        UpdateListener.EVENT.register(element -> changeCount++);

        ModuleListener.loadEvent.register(module -> {
            logger.info("Loading module: {}", module);

            // Modules that are not HudModule2 are ignored entirely and don't bump the counter.
            if (!(module instanceof HudModule2)) {
                return;
            }

            // Loading the same module twice leaves one entry but still bumps the counter.
            this.modules.add((HudModule2) module);
            this.changeCount++;
            logger.info("Enabled modules: {}", modules);
        }); // Module enable event

        UnloadListener.unloadEvent.register(module -> {
            logger.info("Unloading module: {}", module);

            if (!(module instanceof HudModule2)) {
                return;
            }

            this.modules.remove((HudModule2)module);
            this.changeCount++;
            logger.info("Enabled modules: {}", modules);
        }); // Module disable event
    }

    public long getChangeCount() {
        return this.changeCount;
    }

    public Collection<HudModule2<? extends ModuleConfig>> getModules() {
        return this.modules;
    }

    public Iterable<AbstractLayoutElement> getAllElements() {
        // Each call to iterator() builds a fresh stream, so the Iterable always reflects the
        // current modules and can be iterated more than once.
        return () -> this.modules.stream()
            .map(HudModule2::getEnabledElements)
            .flatMap(x -> StreamSupport.stream(x.spliterator(), false))
            .iterator();
    }

    public int countElements() {
        // Walks every element to count them, including ones that isElementEnabled would reject.
        return Iterables.size(getAllElements());
    }

    /**
     * Finds the element after the given one, compared by identity, wrapping to the first. With A,
     * B, C: next of B is C, next of C is A, and an element not in the stack gives null.
     */
    public AbstractLayoutElement getNextElement(AbstractLayoutElement element) {
        Iterator<AbstractLayoutElement> iterator = getAllElements().iterator();

        AbstractLayoutElement firstElement = null;

        while(iterator.hasNext()) {
            AbstractLayoutElement current = iterator.next();

            if(firstElement == null) {
                firstElement = current;
            }

            if (current == element) {
                if(iterator.hasNext()) {
                    return iterator.next();
                }

                return firstElement;
            }
        }

        return null;
    }

    /**
     * Finds the element before the given one, wrapping to the last. With A, B, C: previous of B is
     * A, previous of A is C, and a lone element A returns A itself.
     */
    public AbstractLayoutElement getPreviousElement(AbstractLayoutElement element) {
        Iterator<AbstractLayoutElement> iterator = getAllElements().iterator();

        AbstractLayoutElement previousElement = null;
        AbstractLayoutElement lastElement = null;

        while(iterator.hasNext()) {
            AbstractLayoutElement current = iterator.next();

            if (current == element) {
                if (previousElement != null) {
                    return previousElement;
                }

                // First element: wrap around to the last one
                while (iterator.hasNext()) {
                    lastElement = iterator.next();
                }

                // lastElement is null only when the match was the sole element, so it is returned
                // as its own predecessor.
                return lastElement != null ? lastElement : current;
            }

            previousElement = current;
            lastElement = current;
        }

        return null;
    }

    public void collectEnabledElements(List<AbstractLayoutElement> out) {
        // The list belongs to the caller and is reused, so it is cleared before each fill.
        out.clear();

        // Read once, so every element in this pass sees the same setting.
        final boolean atlasCached = (this.performanceOptions
            .getSettings()).lightTextureState;
        for (HudModule2<? extends ModuleConfig> module : this.modules) {
            for (AbstractLayoutElement element : module.getEnabledElements()) {
                // Once per rendered frame, before the enabled check: the element takes its
                // config's state (a widget switched on since it was built).
                element.countRender();
                // countRender has already run, so even skipped elements are counted once per
                // frame.
                if (!isElementEnabled(element)) {
                    continue;
                }

                // These are drawn through getAtlasCachedElements instead, which keeps the two
                // outputs disjoint while the setting is on.
                if (atlasCached && element.usesAtlasCache()) {
                    continue;
                }

                out.add(element);
            }
        }
    }

    public Iterable<AbstractLayoutElement> getAtlasCachedElements() {
        if (!(this.performanceOptions
            .getSettings()).lightTextureState) {
            // With the setting off, collectEnabledElements already includes atlas-cached elements,
            // so none are returned here.
            return () -> Stream.<AbstractLayoutElement>empty().iterator();
        }
        return () -> enabledElementStream()
            .filter(AbstractLayoutElement::usesAtlasCache)
            .iterator();
    }

    /**
     * Applies the same enabled filter as collectEnabledElements but does not call countRender.
     */
    private Stream<AbstractLayoutElement> enabledElementStream() {
        Iterable<AbstractLayoutElement> elements = getAllElements();
        return StreamSupport.stream(elements.spliterator(), false)
            .filter(EnabledHudModuleStack::isElementEnabled);
    }

    /**
     * An element is drawable only if it is enabled and should render, is visible (for text
     * overlays) and has positive width and height. A 0-width element is skipped.
     */
    private static boolean isElementEnabled(AbstractLayoutElement element) {
        if (!element.isEnabled() || !element.shouldRender()) {
            return false;
        }

        if (element instanceof AbstractTextOverlay
            && !((AbstractTextOverlay) element).isTextVisible()) {
            return false;
        }

        return element.getRenderWidth() > 0
            && element.getRenderHeight() > 0;
    }

    public void handleElement(AbstractLayoutElement element) {
    }
}
