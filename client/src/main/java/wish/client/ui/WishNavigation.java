/*
 * Opens the mod's menus and pages on the client thread: each open method queues its work with
 * client.execute, then builds or reuses a screen and hands it to method_1507. Screens are reused
 * from an LRU cache. Keys join a page prefix with, for many pages, the identity hash of the
 * parent, so a repeat call with the same parent shows the same instance until
 * invalidateScreenCache clears it. Page names resolve to static fields of WishUiDestination, which
 * are passed to the open method of WishScreenRouter. That router is reached by reflection through
 * the Bootstrapper injector. tryOpenViaRouter caches these lookups, while openPage repeats them on
 * each call. Most paths fall back to a direct screen or another page when the router or
 * construction fails.
 */
package wish.client.ui;

import java.util.function.Consumer;

import net.selvotro.feather.WishSettingsScreen2;
import net.selvotro.feather.WishTitleScreen;

import wish.client.cache.WishLruCache;
import wish.client.ui.page.WishShiftMenuPage;

/**
 * Central routing helper for Wish's custom UI screens.
 */
public class WishNavigation {
    /**
     * Shared by the open methods. A key such as "settings:2:12345" joins the page, any category
     * and the parent's identity hash, with 0 standing for a null parent.
     */
    private static final WishLruCache<String, net.minecraft.class_437> SCREEN_CACHE =
            new WishLruCache<>(8, 67_108_864L, s -> 4_194_304L, null);
    /**
     * These three reflection results are filled together and reused by tryOpenViaRouter. The null
     * check covers all three, so if a lookup throws partway, the next call repeats the whole
     * lookup.
     */
    private static volatile Object cachedRouter = null;
    private static volatile Class<?> cachedHqlClass = null;
    private static volatile java.lang.reflect.Method cachedBsMethod = null;

    /**
     * Needed when screens must be rebuilt, since a cached screen keeps the parent it was
     * constructed with.
     */
    public static void invalidateScreenCache() {
        SCREEN_CACHE.clear();
    }

    /**
     * Returns the boolean from the router's open call, or false when any step throws, including a
     * missing class, field or method. Callers treat false as the signal to use their fallback.
     */
    private static boolean tryOpenViaRouter(String pageField) {
        try {
            if (cachedRouter == null || cachedHqlClass == null || cachedBsMethod == null) {
                Class<?> qsClass = Class.forName("net.selvotro.feather.Bootstrapper");
                Object scalaMod = qsClass.getMethod("getInjector").invoke(null);
                // The injector's public interfaces are searched for getInstance before its class
                // is; see getPublicInterfaceMethod.
                java.lang.reflect.Method getInstanceMethod = getPublicInterfaceMethod(scalaMod, "getInstance", Class.class);

                Class<?> enmClass = Class.forName("net.selvotro.feather.WishScreenRouter");
                cachedRouter = getInstanceMethod.invoke(scalaMod, enmClass);
                cachedHqlClass = Class.forName("net.selvotro.feather.WishUiDestination");
                cachedBsMethod = enmClass.getMethod("open", cachedHqlClass);
            }
            // The destination is a public static field named by pageField, such as "MODS"; an
            // unknown name throws here and the method returns false.
            Object destination = cachedHqlClass.getField(pageField).get(null);
            return (boolean) cachedBsMethod.invoke(cachedRouter, destination);
        } catch (Throwable e) {
            return false;
        }
    }

    public static void openShiftMenu() {
        openShiftMenu(net.minecraft.class_310.method_1551());
    }

    /**
     * The current screen, read on the client thread, becomes the parent and the key, so
     * "shift:12345" is reused only over that same screen. Any failure prints the trace and falls
     * back to openModMenu, which queues its own task.
     */
    public static void openShiftMenu(net.minecraft.class_310 client) {
        client.execute(() -> {
            try {
                net.minecraft.class_437 current = client.field_1755;
                String cacheKey = "shift:" + (current != null ? System.identityHashCode(current) : 0);
                net.minecraft.class_437 screen = SCREEN_CACHE.get(cacheKey);
                if (screen == null) {
                    screen = new WishShiftMenuScreen(current);
                    SCREEN_CACHE.put(cacheKey, screen);
                }
                client.method_1507(screen);
            } catch (Throwable t) {
                t.printStackTrace();
                openModMenu(client);
            }
        });
    }

    /**
     * A null client is replaced by method_1551 before queuing. The router page "MODS" is tried
     * first. Only when it returns false is a WishSettingsScreen2 with a null parent built once and
     * reused under "mod_menu_fb"; errors are only printed.
     */
    public static void openModMenu(net.minecraft.class_310 client) {
        if (client == null) {
            client = net.minecraft.class_310.method_1551();
        }
        final net.minecraft.class_310 clientHolder = client;
        clientHolder.execute(() -> {
            try {
                if (tryOpenViaRouter("MODS")) return;
                net.minecraft.class_437 screen = SCREEN_CACHE.get("mod_menu_fb");
                if (screen == null) {
                    screen = new WishSettingsScreen2(null);
                    SCREEN_CACHE.put("mod_menu_fb", screen);
                }
                clientHolder.method_1507(screen);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        });
    }

    public static void openHudEditor(net.minecraft.class_310 client) {
        openPage(client, "HUD_EDITOR");
    }

    /**
     * The router's page "STORE" is tried first, as openModMenu tries "MODS": it opens the store in
     * the launcher or the system browser. The cached screen is only its fallback; a null screen is
     * neither cached nor shown, and a thrown error reaches the router page "STORE" again.
     */
    public static void openStore(net.minecraft.class_310 client) {
        client.execute(() -> {
            try {
                if (tryOpenViaRouter("STORE")) return;
                net.minecraft.class_437 screen = SCREEN_CACHE.get("store");
                if (screen == null) {
                    screen = net.selvotro.feather.Screens2.createFriendsScreen();
                    if (screen != null) {
                        SCREEN_CACHE.put("store", screen);
                    }
                }
                if (screen != null) {
                    client.method_1507(screen);
                }
            } catch (Throwable t) {
                openPage(client, "STORE");
            }
        });
    }

    /**
     * The social screen is built once and kept under "social". The router is used only through
     * openPage, when building or showing the screen throws.
     */
    public static void openSocial(net.minecraft.class_310 client) {
        client.execute(() -> {
            try {
                net.minecraft.class_437 screen = SCREEN_CACHE.get("social");
                if (screen == null) {
                    // The declared no-arg constructor is made accessible and called by reflection.
                    // Any failure routes to page "SOCIAL" instead.
                    java.lang.reflect.Constructor<?> ctor = net.selvotro.feather.SocialScreen2.class.getDeclaredConstructor();
                    ctor.setAccessible(true);
                    screen = (net.minecraft.class_437) ctor.newInstance();
                    if (screen != null) {
                        SCREEN_CACHE.put("social", screen);
                    }
                }
                if (screen != null) {
                    client.method_1507(screen);
                }
            } catch (Throwable t) {
                openPage(client, "SOCIAL");
            }
        });
    }

    public static void openWardrobe(net.minecraft.class_310 client) {
        client.execute(() -> {
            try {
                net.minecraft.class_437 screen = SCREEN_CACHE.get("wardrobe");
                if (screen == null) {
                    screen = WishShiftMenuPage.createWardrobeScreen();
                    if (screen != null) {
                        SCREEN_CACHE.put("wardrobe", screen);
                    }
                }
                // A null wardrobe screen is not cached, so creation is tried again on the next
                // call before falling back to page "WARDROBE".
                if (screen != null) {
                    client.method_1507(screen);
                } else {
                    openPage(client, "WARDROBE");
                }
            } catch (Throwable t) {
                // openPage with "WARDROBE" calls createWardrobeScreen once more before it turns to
                // the router.
                openPage(client, "WARDROBE");
            }
        });
    }

    public static void openThemes(net.minecraft.class_310 client) {
        openPage(client, "THEMES");
    }

    /**
     * A fresh WishTitleScreen is built on every call and never cached; page "TITLE" is tried only
     * if building or showing it throws.
     */
    public static void openTitleScreen(net.minecraft.class_310 client) {
        client.execute(() -> {
            try {
                client.method_1507(new WishTitleScreen());
            } catch (Throwable e) {
                openPage(client, "TITLE");
            }
        });
    }

    public static void openSettings(net.minecraft.class_310 client, net.minecraft.class_437 parent) {
        openSettings(client, parent, 0);
    }

    /**
     * Each pair of category and parent gets its own cached screen, so opening category 2 and then
     * category 0 over the same parent builds two screens. Errors are only printed.
     */
    public static void openSettings(net.minecraft.class_310 client, net.minecraft.class_437 parent, int initialCategory) {
        client.execute(() -> {
            try {
                String cacheKey = "settings:" + initialCategory + ":" + (parent != null ? System.identityHashCode(parent) : 0);
                net.minecraft.class_437 screen = SCREEN_CACHE.get(cacheKey);
                if (screen == null) {
                    screen = new WishSettingsScreen(parent, initialCategory);
                    SCREEN_CACHE.put(cacheKey, screen);
                }
                client.method_1507(screen);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Cached as "singleplayer:" plus the parent's identity hash, like the settings screens; errors
     * are only printed.
     */
    public static void openSingleplayer(net.minecraft.class_310 client, net.minecraft.class_437 parent) {
        client.execute(() -> {
            try {
                String cacheKey = "singleplayer:" + (parent != null ? System.identityHashCode(parent) : 0);
                net.minecraft.class_437 screen = SCREEN_CACHE.get(cacheKey);
                if (screen == null) {
                    screen = new WishSingleplayerScreen(parent);
                    SCREEN_CACHE.put(cacheKey, screen);
                }
                client.method_1507(screen);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        });
    }

    public static void openResourcePacks(net.minecraft.class_310 client, net.minecraft.class_437 parent) {
        openPacksScreen(client, parent, false);
    }

    /**
     * openResourcePacks passes false and openModsBrowser passes true; a null client is replaced by
     * method_1551.
     */
    private static void openPacksScreen(net.minecraft.class_310 client, net.minecraft.class_437 parent, boolean forceModsOnly) {
        if (client == null) {
            client = net.minecraft.class_310.method_1551();
        }
        final net.minecraft.class_437 parentScreen = parent;
        final net.minecraft.class_310 clientHolder = client;
        clientHolder.execute(() -> {
            try {
                // The flag holds the requested mode only while the router opens the page. It is
                // reset to false after a router success, after a false result and after an
                // exception.
                openPacksInModsMode = forceModsOnly;
                if (tryOpenViaRouter("RESOURCE_PACKS")) {
                    // Tell an already registered packs page which mode to show.
                    if (packsModeSwitcher != null) {
                        packsModeSwitcher.accept(forceModsOnly);
                    }
                    openPacksInModsMode = false;
                    return;
                }
                openPacksInModsMode = false;
                // Vanilla fallback
                clientHolder.method_1507(new net.minecraft.class_5375(
                    clientHolder.method_1520(),
                    bl -> {
                        clientHolder.field_1690.method_49598(bl);
                        clientHolder.method_1507(parentScreen != null ? parentScreen : new WishTitleScreen());
                    },
                    clientHolder.method_1479(),
                    net.minecraft.class_2561.method_43471("resourcePack.title")
                ));
            } catch (Throwable t) {
                openPacksInModsMode = false;
                t.printStackTrace();
            }
        });
    }

    /**
     * Runs on the calling thread, not through execute. A null UUID does nothing, a null holder is
     * skipped, and any error is logged and swallowed.
     */
    public static void switchAccount(java.util.UUID targetUuid) {
        if (targetUuid == null) return;
        try {
            System.out.println("[WishNavigation] Switching account to UUID=" + targetUuid);
            net.selvotro.feather.AccountStateHolder holder =
                    net.selvotro.feather.GuiceServices.getInstance(net.selvotro.feather.AccountStateHolder.class);
            if (holder != null) {
                holder.switchAccount(targetUuid);
            }
        } catch (Throwable t) {
            System.err.println("[WishNavigation] Error switching account: " + t);
            t.printStackTrace();
        }
    }

    // True while the packs page is being opened in mods mode.
    public static volatile boolean openPacksInModsMode = false;

    public static volatile boolean allowVanillaPauseOnce = false;

    // Receives the requested mode when the packs page is opened through the router.
    public static volatile Consumer<Boolean> packsModeSwitcher = null;

    public static void openModsBrowser(net.minecraft.class_310 client, net.minecraft.class_437 parent) {
        openPacksScreen(client, parent, true);
    }

    /**
     * Fetches the client itself and returns if it is null. No cache is used, so each call builds a
     * new WishAccountSelectorScreen over the given parent or, if none is given, over the screen
     * shown when the task runs.
     */
    public static void openAccountSelector(net.minecraft.class_437 parent) {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (client == null) return;
        client.execute(() -> {
            try {
                net.minecraft.class_437 current = parent != null ? parent : client.field_1755;
                System.out.println("[WishNavigation] Opening WishAccountSelectorScreen...");
                client.method_1507(new WishAccountSelectorScreen(current));
            } catch (Throwable t) {
                System.err.println("[WishNavigation] Error opening WishAccountSelectorScreen: " + t);
                t.printStackTrace();
            }
        });
    }

    /**
     * Keyed by the parent that was passed in, even when the WishMultiplayerScreen constructor
     * stores null in its place.
     */
    public static void openMultiplayer(net.minecraft.class_310 client, net.minecraft.class_437 parent) {
        client.execute(() -> {
            try {
                String cacheKey = "multiplayer:" + (parent != null ? System.identityHashCode(parent) : 0);
                net.minecraft.class_437 screen = SCREEN_CACHE.get(cacheKey);
                if (screen == null) {
                    screen = new WishMultiplayerScreen(parent);
                    SCREEN_CACHE.put(cacheKey, screen);
                }
                client.method_1507(screen);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Each interface that the object's runtime class implements directly is searched in order, and
     * the first match is returned. Calling through a public interface method works even when the
     * implementing class is not public. Only after that is getMethod used on the class, with
     * setAccessible. A miss everywhere throws RuntimeException, which both callers catch.
     */
    private static java.lang.reflect.Method getPublicInterfaceMethod(Object obj, String name, Class<?>... params) {
        for (Class<?> iface : obj.getClass().getInterfaces()) {
            try {
                return iface.getMethod(name, params);
            } catch (NoSuchMethodException ignored) {
                // try next interface
            }
        }
        // Fall back to class-level lookups only after public interfaces have been tried.
        try {
            java.lang.reflect.Method m = obj.getClass().getMethod(name, params);
            m.setAccessible(true);
            return m;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Could not find method " + name + " on " + obj.getClass(), e);
        }
    }

    /**
     * Friendly names are matched case-insensitively. Any other string is used unchanged as the
     * field name, which is how callers pass "HUD_EDITOR", "STORE" and the like.
     */
    public static void openPage(net.minecraft.class_310 client, String pageName) {
        // For example, "Friends" and "social" both become "SOCIAL", while "Store" is kept as it is
        // and matches only a field with that exact name.
        String targetField = pageName;
        if ("resource_packs".equalsIgnoreCase(pageName)) {
            targetField = "RESOURCE_PACKS";
        } else if ("screenshots".equalsIgnoreCase(pageName) || "gallery".equalsIgnoreCase(pageName)) {
            targetField = "SCREENSHOTS";
        } else if ("social".equalsIgnoreCase(pageName) || "friends".equalsIgnoreCase(pageName)) {
            targetField = "SOCIAL";
        } else if ("themes".equalsIgnoreCase(pageName)) {
            targetField = "THEMES";
        } else if ("hud_editor".equalsIgnoreCase(pageName)) {
            targetField = "HUD_EDITOR";
        } else if ("waypoints".equalsIgnoreCase(pageName)) {
            targetField = "WAYPOINTS";
        } else if ("autotext".equalsIgnoreCase(pageName)) {
            targetField = "AUTOTEXT";
        } else if ("chat_tabs".equalsIgnoreCase(pageName)) {
            targetField = "CHAT_TABS";
        } else if ("wardrobe".equalsIgnoreCase(pageName)) {
            targetField = "WARDROBE";
        } else if ("mods".equalsIgnoreCase(pageName)) {
            targetField = "MODS";
        }
        final String destinationField = targetField;
        client.execute(() -> {
            try {
                // "MODS" always opens a new WishSettingsScreen2 here without the router, unlike
                // openModMenu, which tries the router first.
                if ("MODS".equals(destinationField)) {
                    client.method_1507(new WishSettingsScreen2(null));
                    System.out.println("[WishNavigation] Direct MODS -> WishSettingsScreen2 opened successfully");
                    return;
                }
                // If createWardrobeScreen returns null, control falls through to the router with
                // "WARDROBE".
                if ("WARDROBE".equals(destinationField)) {
                    net.minecraft.class_437 wardrobe = wish.client.ui.page.WishShiftMenuPage.createWardrobeScreen();
                    if (wardrobe != null) {
                        client.method_1507(wardrobe);
                        System.out.println("[WishNavigation] Direct WARDROBE -> wardrobe screen opened successfully");
                        return;
                    }
                }
                // Generic page navigation through Feather's router.
                Class<?> qsClass = Class.forName("net.selvotro.feather.Bootstrapper");
                Object scalaModule = qsClass.getMethod("getInjector").invoke(null);
                java.lang.reflect.Method getInstanceMethod = getPublicInterfaceMethod(scalaModule, "getInstance", Class.class);

                Class<?> enmClass = Class.forName("net.selvotro.feather.WishScreenRouter");
                Object router = getInstanceMethod.invoke(scalaModule, enmClass);

                Class<?> hqlClass = Class.forName("net.selvotro.feather.WishUiDestination");
                Object target = hqlClass.getField(destinationField).get(null);

                // Try router first; fall back to direct screen creation only if router fails.
                try {
                    // The result of open is ignored. Only an exception moves on to createScreen.
                    java.lang.reflect.Method bsMethod = enmClass.getMethod("open", hqlClass);
                    bsMethod.invoke(router, target);
                    System.out.println("[WishNavigation] Successfully opened page via open: " + destinationField);
                } catch (Throwable e) {
                    System.err.println("[WishNavigation] router.open failed, trying createScreen: " + e.getMessage());
                    try {
                        java.lang.reflect.Method cdMethod = enmClass.getMethod("createScreen", hqlClass);
                        net.minecraft.class_437 customScreen = (net.minecraft.class_437) cdMethod.invoke(router, target);
                        // A null screen from createScreen opens nothing and logs nothing.
                        if (customScreen != null) {
                            client.method_1507(customScreen);
                            System.out.println("[WishNavigation] Successfully opened page via createScreen: " + destinationField);
                        }
                    } catch (Throwable ee) {
                        System.err.println("[WishNavigation] router.createScreen failed: " + ee.getMessage());
                    }
                }
            } catch (Throwable t) {
                System.err.println("[WishNavigation] Error opening page " + destinationField + ": " + t);
                t.printStackTrace();
            }
        });
    }
}
