/*
 * Links the invokedynamic callback sites of linked-mode patched code and retargets them when a
 * callback class is bound. Each name and type shares one MutableCallSite that starts as a no-op;
 * bind repoints all existing sites, and sites linked later are bound at once. Both entry points
 * are synchronized on the class, guarding the site table and bound owner.
 */
package gg.telvavio.lwjgl;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ShadowLinker {
    private static final Logger LOGGER = LogManager.getLogger("WishLwjgl");
    private static final MethodHandles.Lookup LOOKUP = MethodHandles.publicLookup();
    private static final Map<String, Site> SITES = new HashMap<>(); private static Class<?> callbacks; private static boolean linkedAny;
    private ShadowLinker() {}
    public static void noop() {}

    public static synchronized CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
        // Keys join name and type, e.g. onExternalEnable with (int)void, so the same callback name
        // with another descriptor gets its own site.
        Site site = SITES.computeIfAbsent(name + type, key -> new Site(name, type));
        if (!linkedAny) { linkedAny = true; LOGGER.info("First state shadow call site linked ({}), bound: {}, ShadowLinker loader: {}", name, callbacks != null, ShadowLinker.class.getClassLoader()); }
        LOGGER.debug("Linked state shadow call site {}{}, bound: {}", name, type, callbacks != null);
        if (callbacks != null) site.bind(callbacks); return site.callSite;
    }

    public static synchronized void bind(Class<?> owner) {
        LOGGER.info("Binding the state shadow to {} (loader {}), {} call sites linked so far, ShadowLinker loader: {}", owner.getName(), owner.getClassLoader(), SITES.size(), ShadowLinker.class.getClassLoader());
        callbacks = owner; MutableCallSite[] sites = new MutableCallSite[SITES.size()]; int index = 0;
        for (Site site : SITES.values()) { site.bind(owner); sites[index++] = site.callSite; }
        // syncAll makes the new targets visible to threads already running the linked code.
        MutableCallSite.syncAll(sites);
    }

    static final class Site {
        private final String name; private final MethodType type; private final MutableCallSite callSite;
        // Starts as a no-op that ignores all arguments until a callback owner is bound
        private Site(String name, MethodType type) { this.name = name; this.type = type; callSite = new MutableCallSite(MethodHandles.dropArguments(noopHandle(), 0, type.parameterList())); }
        /**
         * publicLookup finds only public static methods of accessible public classes with exactly
         * this type; any missing callback fails the bind.
         */
        private void bind(Class<?> owner) { try { callSite.setTarget(LOOKUP.findStatic(owner, name, type)); } catch (ReflectiveOperationException exception) { throw new IllegalStateException("Missing state shadow callback " + owner.getName() + "." + name + type, exception); } }
    }

    /**
     * A ()void target fits every site because only void setters are patched, so dropping the
     * arguments yields each site's exact type.
     */
    private static MethodHandle noopHandle() { try { return LOOKUP.findStatic(ShadowLinker.class, "noop", MethodType.methodType(void.class)); } catch (ReflectiveOperationException exception) { throw new IllegalStateException(exception); } }
}
