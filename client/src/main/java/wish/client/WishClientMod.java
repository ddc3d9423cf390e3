/*
 * Runs client startup once through the Fabric client entrypoint. It records the instance, loads
 * config, and applies optimizations unless the wish.benchmark property is "before". It then starts
 * background preloading, uses reflection to change classes of the bundled client, and registers a
 * Right Shift key binding plus two tick listeners. Finally, that same property and the harness
 * flags choose between benchmark, verification or normal mode. The static instance and openGuiKey
 * are null until this method runs, and openGuiKey stays null if key registration fails.
 */
package wish.client;

import net.selvotro.feather.UiLoader;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

import wish.client.benchmark.WishBenchmarkHarness;
import wish.client.benchmark.WishLiveAudit;
import wish.client.config.WishClientConfig;
import wish.client.harness.WishTestHarness;
import wish.client.optimization.WishInternalOptimizer;
import wish.client.optimization.WishPerformanceManager;
import wish.client.social.WishSocialBridge;
import wish.client.ui.WishNavigation;
import wish.client.ui.WishShiftMenuScreen;
import wish.client.ui.WishTitleScreenController;

/**
 * Client entrypoint of Wish Client.
 */
public class WishClientMod implements ClientModInitializer {

    /**
     * Null until onInitializeClient has run.
     */
    private static WishClientMod instance;
    /**
     * Stays null if registration throws, which the tick listener checks before polling.
     */
    private static class_304 openGuiKey;

    public static WishClientMod getInstance() {
        return instance;
    }

    public static class_304 getOpenGuiKey() {
        return openGuiKey;
    }

    @Override
    public void onInitializeClient() {
        // Set first, because AWT reads java.awt.headless only when it first initializes its
        // graphics environment, and a later setting has no effect.
        System.setProperty("java.awt.headless", "true");
        
        instance = this;
        System.out.println("==================================================");
        System.out.println("  WISH CLIENT v1.0.0-RELEASE (Fabric 1.21.11)");
        System.out.println("  Emerald Theme & Modern UI System Loaded");
        System.out.println("==================================================");

        WishClientConfig config = WishClientConfig.getInstance();
        System.out.println("[WishClient] Config initialized with accent: " + config.getPrimaryAccentColor());

        // Read once and used twice: a value of "before" (any case) skips the optimizers, yet any
        // non-empty value, "before" included, still launches the benchmark at the end.
        String benchmarkFlag = System.getProperty("wish.benchmark");
        
        if (!"before".equalsIgnoreCase(benchmarkFlag)) {
            // Apply optimizations only if not in "before" benchmark mode
            WishInternalOptimizer.applyInternalOptimizations();
            WishPerformanceManager.init();
        }
        WishTitleScreenController.initialize();
        
        // Preload caches asynchronously
        java.util.concurrent.CompletableFuture.runAsync(() -> {
            // runAsync without an executor runs on the common ForkJoin pool, so startup does not
            // wait. A throwable here silently ends the rest of the preload, while a failing layout
            // below only skips that one layout.
            try {
                wish.client.ui.theme.WishThemeManager.getInstance();
                wish.client.account.WishAccountSyncManager.getInstance().syncWithBackendAsync();
                wish.client.gui.WishBackgroundTexture.preloadAsync();
                
                // Preload XML layouts; failures are ignored
                String[] layouts = {
                    "wish:ui/menu/settings.xml",
                    "wish:ui/menu/setting-keybind-item.xml",
                    "wish:ui/menu/create-world.xml",
                    "wish:ui/menu/edit-world.xml",
                    "wish:ui/menu/confirm-dialog.xml",
                    "wish:ui/menu/shift-menu.xml",
                    "wish:ui/modmenu/mods-redesign.xml",
                    "wish:ui/modmenu/mod-card.xml",
                    "wish:ui/wardrobe/wardrobe.xml",
                    "wish:ui/wardrobe/wardrobe-item.xml"
                };
                // Each layout has its own try, so one bad template does not stop the remaining
                // ones from loading.
                for (String layout : layouts) {
                    try {
                        UiLoader.loadTemplate(layout);
                    } catch (Throwable ignored) {}
                }
                
                // The one client object fetched here is passed to both page preloads that need it.
                class_310 client = class_310.method_1551();
                wish.client.ui.page.WishSingleplayerPage.preloadAsync(client);
                wish.client.ui.page.WishMultiplayerPage.preloadAsync(client);
                wish.client.ui.page.WishModBrowserPage.preloadAsync();
            } catch (Throwable ignored) {
            }
        });

        // Suppress Feather partner server right-side panel (fgm.dcn = true)
        try {
            // A missing class or field, or a field that is not a public static boolean, lands in
            // the catch. The catch only logs the message, and startup continues.
            Class<?> fgmClass = Class.forName("net.selvotro.feather.fgm");
            java.lang.reflect.Field dcnField = fgmClass.getField("dcn");
            dcnField.setBoolean(null, true);
            System.out.println("[WishClient] Successfully suppressed Feather partner server panel (fgm.dcn=true).");
        } catch (Throwable t) {
            System.out.println("[WishClient] Note: fgm.dcn suppression: " + t.getMessage());
        }

        // Install a dynamic proxy as the ApiClient canned-response handler in each known package
        try {
            // A ClassNotFoundException skips just that package. Any other failure, such as a
            // missing setCannedResponses, escapes to the outer catch and leaves the remaining
            // packages untried.
            String[] packages = {"gg.telvavio.feather", "net.selvotro.feather"};
            for (String pkg : packages) {
                try {
                    Class<?> qhClass = Class.forName(pkg + ".ApiClient");
                    Class<?> elClass = Class.forName(pkg + ".ApiClient$CannedResponses");
                    
                    // The proxy implements the nested interface and is defined in the ApiClient's
                    // own class loader.
                    Object handlerInstance = java.lang.reflect.Proxy.newProxyInstance(
                        qhClass.getClassLoader(),
                        new Class<?>[] { elClass },
                        (proxy, method, args) -> {
                            String name = method.getName();
                            // Identity-based equals and hashCode and a fixed toString keep the
                            // proxy consistent when it is compared, hashed or logged.
                            if ("equals".equals(name)) return proxy == (args != null && args.length > 0 ? args[0] : null);
                            if ("hashCode".equals(name)) return System.identityHashCode(proxy);
                            if ("toString".equals(name)) return "WishNewsProxy";
                            if ("matches".equals(name)) {
                                // Check if the method returns boolean or Boolean
                                if (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class) {
                                    // Only the news request is answered here; every other request goes to the backend.
                                    return args != null && args.length > 0 && "COMMUNITY_NEWS_LATEST".equals(String.valueOf(args[0]));
                                }
                                // A matches overload that does not return a boolean gets null.
                                return null;
                            }
                            if ("respond".equals(name)) {
                                // Expects at least two arguments: the first is used as the model
                                // class and the second is turned into text. Any text containing
                                // "DISCORD" gets null.
                                if (args == null || args.length < 2 || args[1] == null) return null;
                                String urlParams = args[1].toString();
                                if (urlParams.contains("DISCORD")) {
                                    return null;
                                }
                                Class<?> modelClass = (Class<?>) args[0];
                                try {
                                    // Builds the model through its no-argument constructor, then
                                    // sets every declared field typed as a List or Collection to a
                                    // new empty ArrayList. Other fields and inherited fields keep
                                    // their constructor values. If construction fails, the error
                                    // is logged and null is returned.
                                    java.lang.reflect.Constructor<?> ctor = modelClass.getDeclaredConstructor();
                                    ctor.setAccessible(true);
                                    Object modelObj = ctor.newInstance();
                                    // Set collection fields to empty lists
                                    for (java.lang.reflect.Field f : modelClass.getDeclaredFields()) {
                                        f.setAccessible(true);
                                        if (java.util.List.class.isAssignableFrom(f.getType()) || 
                                            java.util.Collection.class.isAssignableFrom(f.getType())) {
                                            f.set(modelObj, new java.util.ArrayList<>());
                                        }
                                    }
                                    return modelObj;
                                } catch (Throwable t) {
                                    System.out.println("[WishProxy] Exception instantiating " + modelClass + ": " + t);
                                    return null;
                                }
                            }
                            // Any other interface method gets null.
                            return null;
                        }
                    );
                    
                    // Called with a null receiver, so setCannedResponses must be static. The proxy
                    // replaces whatever handler was set before.
                    java.lang.reflect.Method elMethod = qhClass.getMethod("setCannedResponses", elClass);
                    elMethod.invoke(null, handlerInstance);
                    System.out.println("[WishClient] Successfully hooked " + pkg + ".ApiClient with dynamic proxy!");
                } catch (ClassNotFoundException ignored) {}
            }
        } catch (Throwable t) {
            System.err.println("[WishClient] Could not install news interceptor: " + t);
        }
        WishSocialBridge.initialize();

        // Register global Right Shift keybinding for GUI access
        try {
            // Bound to Right Shift through the Fabric helper, and the returned binding is kept for
            // the tick listener.
            openGuiKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.wishclient.open_gui",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_RIGHT_SHIFT,
                class_304.class_11900.field_62558
            ));

            // Keeps polling method_1436 until it returns false. With no current screen it opens
            // the shift menu; with the shift menu showing it passes null to method_1507; any other
            // screen is left as it is.
            ClientTickEvents.END_CLIENT_TICK.register(client -> {
                if (openGuiKey != null) {
                    while (openGuiKey.method_1436()) {
                        if (client.field_1755 == null) {
                            WishNavigation.openShiftMenu(client);
                        } else if (client.field_1755 instanceof WishShiftMenuScreen) {
                            client.method_1507(null);
                        }
                    }
                }
            });
            System.out.println("[WishClient] Registered global Right Shift KeyBinding for Wish Client GUI.");
        } catch (Throwable t) {
            System.err.println("[WishClient] Could not register KeyBinding: " + t);
        }

        // The live audit (-Dwish.live.autotest=true) takes one step a tick.
        ClientTickEvents.END_CLIENT_TICK.register(WishLiveAudit::step);

        // The benchmark takes precedence. The harness runs when wish.test.harness is "true", or
        // when wish.verify.only is set to any value, even an empty one.
        if (benchmarkFlag != null && !benchmarkFlag.isEmpty()) {
            System.out.println("[WishClient] Benchmark flag detected (-Dwish.benchmark=" + benchmarkFlag + "). Launching benchmark...");
            WishBenchmarkHarness.startBenchmark(benchmarkFlag);
        } else if (Boolean.getBoolean("wish.test.harness") || System.getProperty("wish.verify.only") != null) {
            System.out.println("[WishClient] Test harness flag detected. Launching automated verification...");
            WishTestHarness.startVerification();
        } else {
            // Normal gameplay mode.
            System.out.println("[WishClient] Normal gameplay mode active. Right Shift opens Wish Client GUI.");
        }
    }
}
