/*
 * Tracks which HUD containers are currently loaded by listening to the module load and unload
 * events registered in the constructor, and exposes their HUD elements as one flattened sequence.
 * getAllElements walks each container's enabled elements lazily, so each iteration reflects the
 * current set of containers. Counting, next/previous navigation and the visible/hidden views are
 * all built on that sequence. The visible and hidden views also depend on the limitFeatherHudFps
 * flag, read from the injected PerformanceModule context at the moment the view is requested.
 */
package net.selvotro.feather;

import com.google.common.collect.Iterables;

import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

@Singleton
public class EnabledModuleStack {
    /**
     * Hash set, so a container loaded twice is held once, and iteration order across containers is
     * not guaranteed to follow load order.
     */
    private final Set<HudContainer<? extends ModuleConfig>> enabledModules = new ObjectOpenHashSet<>();
    private final PerformanceModule config;

    private static final Logger LOGGER =
            DevLog.getLogger("EnabledHUDModuleStack", Level.OFF);

    @Inject
    EnabledModuleStack(PerformanceModule config) {
        this.config = config;

        // Only HudContainer instances are tracked; any other loaded module returns before the
        // second log call.
        ModuleLoadEvents.loadEvent.register((ModuleLoadEvents) e -> {
            LOGGER.info("Loading module: {}", e);
            if (e instanceof HudContainer<?>) {
                enabledModules.add((HudContainer<? extends ModuleConfig>) e);
            } else {
                return;
            }
            LOGGER.info("Enabled modules: {}", enabledModules);
        });

        Unloadable.unloadEvent.register((Unloadable) e -> {
            LOGGER.info("Unloading module: {}", e);
            if (e instanceof HudContainer<?>) {
                // Removing a container that was never added leaves the set unchanged.
                enabledModules.remove(e);
            } else {
                return;
            }
            LOGGER.info("Enabled modules: {}", enabledModules);
        });
    }

    public Collection<HudContainer<? extends ModuleConfig>> getEnabledModules() {
        // Returns the live internal set, so callers see later loads and unloads, and any change
        // made through it alters the tracked modules.
        return enabledModules;
    }

    public void onElementChanged(HudElement hudElement) {
    }

    public Iterable<HudElement> getAllElements() {
        // Each call to iterator() streams the current containers again, so the Iterable can be
        // reused and never caches elements.
        return () -> enabledModules.stream()
                .map(HudContainer::getEnabledModules)
                .flatMap(elements -> StreamSupport.stream(elements.spliterator(), false))
                .iterator();
    }

    public int countElements() {
        // Walks the whole flattened sequence on every call.
        return Iterables.size(getAllElements());
    }

    /**
     * Cyclic successor matched by identity: returns the element after the match, or the first
     * element when the match is last. With A, B, C, getNextElement(C) returns A, and a sole
     * element returns itself. Null means the element was not found.
     */
    public HudElement getNextElement(HudElement element) {
        var iterator = getAllElements().iterator();
        HudElement head = null;
        while (iterator.hasNext()) {
            var e = iterator.next();
            if (head == null)
                head = e;
            if (e == element) {
                if (iterator.hasNext()) {
                    return iterator.next();
                } else {
                    return head;
                }
            }
        }
        return null;
    }

    /**
     * Cyclic predecessor matched by identity. tail holds the element before the current one; when
     * the match is first, the rest is drained so head ends on the last element. With A, B, C,
     * getPreviousElement(A) returns C, a sole element returns itself because head stays null, and
     * an absent element gives null.
     */
    public HudElement getPreviousElement(HudElement element) {
        var iterator = getAllElements().iterator();
        HudElement tail = null;
        HudElement head = null;
        while (iterator.hasNext()) {
            var e = iterator.next();
            if (e == element) {
                if (tail != null) {
                    return tail;
                } else {
                    while (iterator.hasNext()) {
                        head = iterator.next();
                    }
                    if (head != null) {
                        return head;
                    } else {
                        return e;
                    }
                }
            } else {
                tail = e;
                head = e;
            }
        }
        return null;
    }

    public Iterable<HudElement> getVisibleElements() {
        // With the flag off, every element from enabledElements is returned regardless of
        // shouldRender.
        if (!config.getContext().limitFeatherHudFps)
            return () -> enabledElements().iterator();

        // With the flag on, only elements whose shouldRender returns false are kept;
        // getHiddenElements keeps the complement, so the two views split enabledElements between
        // them.
        return () -> enabledElements()
                .filter(e -> !e.shouldRender())
                .iterator();
    }

    public Iterable<HudElement> getHiddenElements() {
        // With the flag off nothing counts as hidden, so the iterator is always empty.
        if (!config.getContext().limitFeatherHudFps)
            return Stream.<HudElement>empty()::iterator;

        return () -> enabledElements()
                .filter(HudElement::shouldRender)
                .iterator();
    }

    /**
     * Needs a positive width and height. A TextElement must also pass isTextVisible.
     */
    private Stream<HudElement> enabledElements() {
        // Filters run in order, so getWidth and getHeight are only called on elements that are
        // already enabled and visible.
        return StreamSupport.stream(getAllElements().spliterator(), false)
                .filter(HudElement::isEnabled)
                .filter(HudElement::isVisible)
                .filter(e -> {
                    if (e instanceof TextElement)
                        return ((TextElement) e).isTextVisible();
                    return true;
                })
                .filter(e -> e.getWidth() > 0)
                .filter(e -> e.getHeight() > 0);
    }
}
