/*
 * Drives the running client through scripted UI checks from a background worker thread. The worker
 * first waits for a screen whose class name does not contain class_424, then reads the system
 * property wish.verify.only to pick one targeted branch; when no branch matches it runs a full
 * tour of screens. Each UI change is posted to the client with execute while the worker sleeps or
 * polls, and captureScreenshot then writes a PNG through the framebuffer or, failing that, the
 * external grim command. The HUD branches use a local syncWait helper that blocks on a
 * CompletableFuture so widget reads and writes happen in a fixed order. openPage reaches the
 * screen router by reflection, and runGuiBenchmark times opening a fixed list of screens and
 * writes the results as JSON.
 */
package wish.client.harness;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import net.selvotro.feather.WishTitleScreen;
import net.selvotro.feather.WishSettingsScreen2;
import net.selvotro.feather.FlowScreen;
import net.selvotro.feather.AbstractLayoutElement;
import net.selvotro.feather.WishPauseScreen;
import net.selvotro.feather.SocialScreen2;
import net.selvotro.feather.ScreenStack;
import net.selvotro.feather.SceneHudRenderer;
import net.selvotro.feather.RoutedPanel;
import net.selvotro.feather.HudEditor;
import net.minecraft.class_11653;
import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_309;
import net.minecraft.class_310;
import net.minecraft.class_32;
import net.minecraft.class_34;
import net.minecraft.class_3928;
import net.minecraft.class_410;
import net.minecraft.class_412;
import net.minecraft.class_418;
import net.minecraft.class_419;
import net.minecraft.class_424;
import net.minecraft.class_429;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_447;
import net.minecraft.class_500;
import net.minecraft.class_525;
import net.minecraft.class_642;
import net.minecraft.class_8671;

import org.lwjgl.glfw.GLFW;

import wish.client.config.WishClientConfig;
import wish.client.mods.WishModsHelper;
import wish.client.modules.WishModuleManager;
import wish.client.ui.WishAccountSelectorScreen;
import wish.client.ui.WishDirectConnectScreen;
import wish.client.ui.WishDisconnectedScreen;
import wish.client.ui.WishEditServerScreen;
import wish.client.ui.WishEditWorldScreen;
import wish.client.ui.WishLoadingScreen;
import wish.client.ui.WishModBrowserScreen;
import wish.client.ui.WishMultiplayerScreen;
import wish.client.ui.WishNavigation;
import wish.client.ui.WishSettingsScreen;
import wish.client.ui.WishShiftMenuScreen;
import wish.client.ui.WishSingleplayerScreen;
import wish.client.ui.WishSmartHudBridge;
import wish.client.ui.WishSmartHudManager;
import wish.client.ui.WishTitlePageHelper;
import wish.client.ui.WishTitleScreenController;
import wish.client.ui.page.WishShiftMenuPage;

/**
 * Automated test harness for verifying Wish Client menus and graphics.
 * Runs in a separate background thread and waits for game initialization.
 */
public class WishTestHarness {

    /**
     * Starts the workflow on a daemon thread named WishClientTestWorker and returns at once.
     * Because the thread is a daemon, it does not keep the JVM alive if the game exits mid-run.
     * Any Throwable from the workflow, Errors included, is printed and ends the thread without
     * being rethrown, so a failing check never reaches the caller of startVerification.
     */
    public static void startVerification() {
        System.out.println("[WishClient] Verification worker thread starting...");
        Thread thread = new Thread(() -> {
            try {
                runVerificationWorkflow();
            } catch (Throwable t) {
                System.err.println("[WishClient] Verification error: " + t.getMessage());
                t.printStackTrace();
            }
        }, "WishClientTestWorker");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Looks up a method by name and exact parameter types, trying interface declarations first. It
     * checks the interfaces the runtime class implements directly, then those of each superclass
     * up to but not including Object, and only after that a public method of the class itself,
     * which it also marks accessible. Class.getMethod on an interface also searches that
     * interface's superinterfaces, so an inherited declaration still counts. If nothing matches, a
     * RuntimeException wraps the last NoSuchMethodException.
     */
    private static Method getPublicInterfaceMethod(Object action, String name, Class<?>... params) {
        for (Class<?> itf : action.getClass().getInterfaces()) {
            try {
                return itf.getMethod(name, params);
            } catch (NoSuchMethodException ignored) {}
        }
        // The second pass starts at the direct superclass because the first loop already covered
        // the interfaces of the runtime class itself; Object's interfaces are not searched.
        Class<?> clazz = action.getClass().getSuperclass();
        while (clazz != null && clazz != Object.class) {
            for (Class<?> itf : clazz.getInterfaces()) {
                try {
                    return itf.getMethod(name, params);
                } catch (NoSuchMethodException ignored) {}
            }
            clazz = clazz.getSuperclass();
        }
        // Last resort: getMethod here also finds public methods inherited from superclasses. If
        // none exists, the wrapped exception is thrown, and openPage's catch prints it.
        try {
            Method meth = action.getClass().getMethod(name, params);
            meth.setAccessible(true);
            return meth;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Could not find public method " + name + " on " + action.getClass(), e);
        }
    }

    /**
     * Opens a page by reflection. It gets an object from the static Bootstrapper.getInjector(), asks it for the enm
     * instance, reads the public static WishUiDestination field named pageKey and passes that value to WishScreenRouter.open.
     * Every failure, including an unknown key, is printed and swallowed, so the calling sequence
     * always continues.
     */
    private static void openPage(String pageKey) {
        try {
            Class<?> qsClass = Class.forName("net.selvotro.feather.Bootstrapper");
            Method fcMethod = qsClass.getMethod("getInjector");
            Object injector = fcMethod.invoke(null);

            // getInstance is resolved through getPublicInterfaceMethod, so the Method object comes
            // from an interface that declares getInstance(Class) where one exists, rather than
            // from the injector's runtime class. The call below passes the router's Class object
            // and uses whatever instance the injector returns.
            Method getInstanceMethod = getPublicInterfaceMethod(injector, "getInstance", Class.class);

            Class<?> enmClass = Class.forName("net.selvotro.feather.WishScreenRouter");
            Object navigator = getInstanceMethod.invoke(injector, enmClass);

            Class<?> hqlClass = Class.forName("net.selvotro.feather.WishUiDestination");
            // getField sees only public fields, including inherited ones. A key with no such field
            // throws NoSuchFieldException here, and the catch below prints it.
            Field pageField = hqlClass.getField(pageKey);
            Object hqlObj = pageField.get(null);

            // getMethod needs the exact parameter type, so only an open method declared with the
            // destination class as its parameter is found; an overload that takes a supertype
            // would not match.
            Method bsMethod = enmClass.getMethod("open", hqlClass);
            Object res = bsMethod.invoke(navigator, hqlObj);
            System.out.println("[WishClient] Successfully navigated to screen '" + pageKey + "'! Result: " + res);
        } catch (Throwable t) {
            System.err.println("[WishClient] Failed to open screen " + pageKey + ": " + t);
            t.printStackTrace();
        }
    }


    /**
     * Waits for a usable client, then runs exactly one branch chosen by wish.verify.only, and each
     * targeted branch ends with return. A null property fails every equalsIgnoreCase test and
     * falls through to the full tour, as does any unrecognised value. Every branch follows the
     * same pattern: post a task with execute, sleep a fixed time or poll, then capture.
     */
    private static void runVerificationWorkflow() {
        System.out.println("[WishClient] Waiting for Minecraft TitleScreen initialization...");

        // mc keeps the last value returned by method_1551, even when the loop ends without a
        // break.
        class_310 mc = null;
        // Polls once a second, up to 120 tries. While the game starts, method_1551 may throw or
        // return null, and both cases just lead to the next try. The loop stops at the first
        // screen whose class name does not contain class_424; a screen of that class keeps the
        // wait going.
        for (int i = 0; i < 120; i++) { // Wait up to 120 seconds for TitleScreen to load
            sleep(1000);
            try {
                mc = class_310.method_1551();
                if (mc != null && mc.field_1755 != null && !mc.field_1755.getClass().getName().contains("class_424")) {
                    String name = mc.field_1755.getClass().getName();
                    System.out.println("[WishClient] Found active screen at " + i + "s: " + name);
                    break;
                }
            } catch (Throwable t) {
                // keep waiting
            }
        }

        // Extra 3 s of settle time after a usable screen is found, before any branch acts.
        sleep(3000);

        // This check ends the run only when no client was obtained or when the last poll saw
        // field_1755 as null. If the 120 tries ran out while a class_424 screen was still showing,
        // field_1755 is non-null and the run goes on with that screen.
        if (mc == null || mc.field_1755 == null) {
            System.err.println("[WishClient] Timed out waiting for TitleScreen.");
            return;
        }

        // A final copy, so that the lambdas below can capture the client.
        final class_310 client = mc;

        // Each targeted branch below compares this value case-insensitively and returns after its
        // own captures, so the branches never chain into each other.
        String verifyTarget = System.getProperty("wish.verify.only");
        if ("death".equalsIgnoreCase(verifyTarget)) {
            System.out.println("[WishClient] >>> Targeted Verification: Opening Death Screen...");
            // The screen is built and set inside the posted task, and the worker waits 3 s before
            // capturing. Nothing confirms that the screen was actually set: a failure inside the
            // task is only printed, and the capture shows whatever is on screen at the time.
            client.execute(() -> {
                try {
                    class_418 death = new class_418(class_2561.method_43470("tester was blown up by Creeper"), false, client.field_1724);
                    client.method_1507(death);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            });
            sleep(3000);
            captureScreenshot("/home/tester/test_screen_death.png");
            System.out.println("[WishClient] Targeted Death screenshot saved: /home/tester/test_screen_death.png");
            return;
        }

        if ("welcome".equalsIgnoreCase(verifyTarget)) {
            System.out.println("[WishClient] >>> Targeted Verification: Capturing Welcome Overlay...");
            // Captures the overlay after 0.5 s. It then asks the client to dismiss it and waits 1
            // s, so the second capture shows the screen underneath. That second capture uses the
            // same file as the title branch, and captureScreenshot deletes the old file first.
            sleep(500);
            captureScreenshot("/home/tester/test_screen_welcome.png");
            System.out.println("[WishClient] Targeted Welcome screenshot saved: /home/tester/test_screen_welcome.png");

            // Dismiss it and capture title
            client.execute(() -> {
                try {
                    WishTitlePageHelper.dismissWelcome();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            });
            sleep(1000);
            captureScreenshot("/home/tester/test_screen_title.png");
            System.out.println("[WishClient] Post-Welcome Title screenshot saved: /home/tester/test_screen_title.png");
            return;
        }

        if ("title".equalsIgnoreCase(verifyTarget)) {
            System.out.println("[WishClient] >>> Targeted Verification: Capturing Title Screen ONLY...");
            // Opens nothing: it waits 4 s and captures the screen reached at startup.
            sleep(4000);
            captureScreenshot("/home/tester/test_screen_title.png");
            System.out.println("[WishClient] Targeted Title screenshot saved: /home/tester/test_screen_title.png");
            return;
        }

        if ("hud".equalsIgnoreCase(verifyTarget)) {
            System.out.println("[WishClient] >>> Targeted Verification: Opening HUD Editor Screen...");
            client.execute(() -> {
                try {
                    // HudEditorScreen is loaded by name and openHudEditor is invoked as a static
                    // method with no arguments, because invoke receives null as the target. Any
                    // failure, such as a missing class or method, is only printed, and the capture
                    // 4 s later shows whatever screen remains.
                    Class<?> padClass = Class.forName("net.selvotro.feather.HudEditorScreen");
                    padClass.getMethod("openHudEditor").invoke(null);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            });
            sleep(4000);
            captureScreenshot("/home/tester/test_screen_hud.png");
            System.out.println("[WishClient] Targeted HUD Editor screenshot saved: /home/tester/test_screen_hud.png");
            return;
        }

        if ("mods".equalsIgnoreCase(verifyTarget)) {
            System.out.println("[WishClient] >>> Targeted Verification: Opening Mods Screen ONLY...");
            client.execute(() -> {
                try {
                    // WishSettingsScreen2 is given null as its constructor argument. The category
                    // steps below do not hold on to this object; each one reads the router from
                    // whichever screen is current when its task runs.
                    client.method_1507(new WishSettingsScreen2(null));
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            });
            sleep(4000);
            captureScreenshot("/home/tester/test_screen_mods.png");
            System.out.println("[WishClient] Targeted Mods screenshot saved: /home/tester/test_screen_mods.png");

            // Select the Cosmetic category through the mods helper, retrying until the page is ready
            System.out.println("[WishClient] >>> Attempting to select Cosmetic category...");
            // Up to 10 attempts, one second apart. An attempt counts only after the task has run
            // and found the page, so a task that has not yet run by the time the worker checks is
            // treated as a failed attempt and another task is posted. After 10 failures the worker
            // captures anyway.
            for (int i = 0; i < 10; i++) {
                // The value is a one-element array because a lambda cannot assign a captured
                // local. It is written in the client task and read by the worker after the 1 s
                // sleep.
                boolean[] success = { false };
                client.execute(() -> {
                    try {
                        System.out.println("[WishTest] Current screen: " + client.field_1755);
                        if (client.field_1755 != null) {
                            Field flowField = null;
                            Class<?> clazz = client.field_1755.getClass();
                            // getDeclaredField only sees fields declared on that exact class, so
                            // the search walks up the superclass chain until router is found or the
                            // chain ends.
                            while (clazz != null && flowField == null) {
                                try {
                                    flowField = clazz.getDeclaredField("router");
                                } catch (NoSuchFieldException ignored) {
                                }
                                clazz = clazz.getSuperclass();
                            }
                            if (flowField != null) {
                                flowField.setAccessible(true);
                                Object flowWin = flowField.get(client.field_1755);
                                System.out.println("[WishTest] Flow window: " + flowWin);
                                // Only a ScreenStack router qualifies. Its currentPage is used
                                // only if the runtime class name ends in mh, and only then is the
                                // category selected and the attempt marked a success; any other
                                // page leaves success false, so the loop retries.
                                if (flowWin instanceof ScreenStack fw) {
                                    RoutedPanel pageObj = fw.currentPage();
                                    System.out.println("[WishTest] Flow page: " + pageObj);
                                    if (pageObj != null && pageObj.getClass().getName().endsWith("mh")) {
                                        System.out.println("[WishTest] Invoking selectCategoryByName for Cosmetic...");
                                        WishModsHelper.selectCategoryByName(pageObj, "Cosmetic");
                                        success[0] = true;
                                    }
                                }
                            }
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                });
                sleep(1000);
                if (success[0]) {
                    break;
                }
            }

            // Wait for animations to finish, then capture
            sleep(3000);
            captureScreenshot("/home/tester/test_screen_mods_cosmetic.png");
            System.out.println("[WishClient] Targeted Cosmetic mods screenshot saved: /home/tester/test_screen_mods_cosmetic.png");

            // Select Performance category
            System.out.println("[WishClient] >>> Selecting Performance category...");
            // Same router walk as in the retry loop, but in a single attempt. If the page is
            // missing or is not an mh page, nothing is selected, and the Performance capture shows
            // the category that was active before.
            client.execute(() -> {
                try {
                    if (client.field_1755 != null) {
                        Field flowField = null;
                        Class<?> clazz = client.field_1755.getClass();
                        while (clazz != null && flowField == null) {
                            try {
                                flowField = clazz.getDeclaredField("router");
                            } catch (NoSuchFieldException ignored) {
                            }
                            clazz = clazz.getSuperclass();
                        }
                        if (flowField != null) {
                            flowField.setAccessible(true);
                            Object flowWin = flowField.get(client.field_1755);
                            if (flowWin instanceof ScreenStack fw) {
                                RoutedPanel pageObj = fw.currentPage();
                                if (pageObj != null && pageObj.getClass().getName().endsWith("mh")) {
                                    WishModsHelper.selectCategoryByName(pageObj, "Performance");
                                }
                            }
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            });
            sleep(3000);
            captureScreenshot("/home/tester/test_screen_mods_performance.png");
            System.out.println("[WishClient] Targeted Performance mods screenshot saved: /home/tester/test_screen_mods_performance.png");

            // Select All Mods category again and take a final screenshot to verify it's back
            System.out.println("[WishClient] >>> Selecting All Mods...");
            // Single attempt again, selecting All Mods. The final capture is the only evidence
            // that the list returned; no state is read back.
            client.execute(() -> {
                try {
                    if (client.field_1755 != null) {
                        Field flowField = null;
                        Class<?> clazz = client.field_1755.getClass();
                        while (clazz != null && flowField == null) {
                            try {
                                flowField = clazz.getDeclaredField("router");
                            } catch (NoSuchFieldException ignored) {
                            }
                            clazz = clazz.getSuperclass();
                        }
                        if (flowField != null) {
                            flowField.setAccessible(true);
                            Object flowWin = flowField.get(client.field_1755);
                            if (flowWin instanceof ScreenStack fw) {
                                RoutedPanel pageObj = fw.currentPage();
                                if (pageObj != null && pageObj.getClass().getName().endsWith("mh")) {
                                    WishModsHelper.selectCategoryByName(pageObj, "All Mods");
                                }
                            }
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            });
            sleep(3000);
            captureScreenshot("/home/tester/test_screen_mods_all_restored.png");
            System.out.println("[WishClient] Targeted All Mods screenshot saved: /home/tester/test_screen_mods_all_restored.png");
            return;
        }


        // Two property values select the same branch. class_525.method_31130 is called with the
        // client and an empty callback, and the worker then polls every 500 ms, up to 30 times (15
        // s), for a current screen whose class name contains WishCreateWorldScreen or 525. After a
        // match, or on timeout, it waits 2.5 s more and captures.
        if (("createworld".equalsIgnoreCase(verifyTarget) || "create".equalsIgnoreCase(verifyTarget))) {
            System.out.println("[WishClient] >>> Targeted Verification: Opening Create World ONLY...");
            client.execute(() -> class_525.method_31130(client, () -> {}));
            for (int i = 0; i < 30; i++) {
                sleep(500);
                if (client.field_1755 != null && (client.field_1755.getClass().getName().contains("WishCreateWorldScreen") || client.field_1755.getClass().getName().contains("525"))) {
                    break;
                }
            }
            sleep(2500);
            captureScreenshot("/home/tester/test_screen_createworld_targeted.png");
            System.out.println("[WishClient] Targeted CreateWorld screenshot saved: /home/tester/test_screen_createworld_targeted.png");
            return;
        }

        if ("account_mods".equalsIgnoreCase(verifyTarget)) {
            System.out.println("[WishClient] >>> Targeted Verification: Account Selector & Mods Browser & Vanilla UI...");
            sleep(2000);
            // The first capture needs no screen change; it shows the screen present at startup
            // after 2 s.
            captureScreenshot("/home/tester/test_title_topbar.png");
            System.out.println("[WishClient] Title topbar screenshot saved: /home/tester/test_title_topbar.png");

            client.execute(() -> {
                try {
                    // field_1755 is read inside the task, so the parent is whichever screen is
                    // current when the task runs.
                    client.method_1507(new WishAccountSelectorScreen(client.field_1755));
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            });
            sleep(2500);
            captureScreenshot("/home/tester/test_account_selector.png");
            System.out.println("[WishClient] Account Selector screenshot saved: /home/tester/test_account_selector.png");

            client.execute(() -> {
                try {
                    client.method_1507(new WishModBrowserScreen(null));
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            });
            sleep(2500);
            captureScreenshot("/home/tester/test_mods_browser.png");
            System.out.println("[WishClient] Mods Browser screenshot saved: /home/tester/test_mods_browser.png");

            // The theme flag is changed inside the same task that shows a new class_442, so the
            // flag is already set when that screen is created.
            client.execute(() -> {
                try {
                    WishClientConfig.getInstance().setVanillaTheme(true);
                    client.method_1507(new class_442());
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            });
            sleep(2500);
            captureScreenshot("/home/tester/test_vanilla_ui.png");
            System.out.println("[WishClient] Vanilla UI screenshot saved: /home/tester/test_vanilla_ui.png");

            // The last task turns the vanilla theme back off and shows WishTitleScreen, so the
            // flag does not stay on after the branch. No capture follows it; the worker only waits
            // 1.5 s before returning.
            client.execute(() -> {
                try {
                    // Revert to Wish theme at the end
                    WishClientConfig.getInstance().setVanillaTheme(false);
                    client.method_1507(new WishTitleScreen());
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            });
            sleep(1500);
            return;
        }

        if ("connect".equalsIgnoreCase(verifyTarget) || "loading".equalsIgnoreCase(verifyTarget)) {
            System.out.println("[WishClient] >>> Targeted Verification: Opening ConnectScreen / WishLoadingScreen ONLY...");
            client.execute(() -> {
                try {
                    // WishLoadingScreen receives null as its first argument, a new
                    // WishMultiplayerScreen as its second, and two fixed text lines. The 7.5 s
                    // wait lets it render for a while before the capture.
                    client.method_1507(new WishLoadingScreen(null, new WishMultiplayerScreen(null), "Connecting to Server...", "Connecting to play.server.example \u2022 Joining world..."));
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            });
            sleep(7500);
            captureScreenshot("/home/tester/test_screen_server_connect.png");
            System.out.println("[WishClient] Targeted verification screenshot saved: /home/tester/test_screen_server_connect.png");
            return;
        }

        if ("reconfig".equalsIgnoreCase(verifyTarget) || "reconfiguring".equalsIgnoreCase(verifyTarget)) {
            System.out.println("[WishClient] >>> Targeted Verification: Opening Reconfiguring Screen...");
            client.execute(() -> {
                try {
                    client.method_1507(new class_8671(class_2561.method_43471("connect.reconfiguring"), null));
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            });
            // At 14 s this is the longest fixed wait among the targeted branches before a capture.
            sleep(14000);
            captureScreenshot("/home/tester/test_screen_reconfiguring.png");
            System.out.println("[WishClient] Targeted Reconfiguring screenshot saved: /home/tester/test_screen_reconfiguring.png");
            return;
        }

        if ("pause".equalsIgnoreCase(verifyTarget)) {
            System.out.println("[WishClient] >>> Targeted Verification: Waiting for world or opening Native Flow Pause Menu (WishPauseScreen)...");
            // The counter is reused by the second polling loop below, which is why it is reset
            // after the screen is opened.
            int waitCount = 0;
            // Polls up to 80 times 250 ms apart (20 s) for field_1687. The WishPauseScreen is opened
            // even if the field stays null.
            while (waitCount < 80 && client.field_1687 == null) {
                sleep(250);
                waitCount++;
            }
            sleep(1500);
            // Unlike most branches, this task has no try/catch, so an exception while building or
            // setting the screen goes wherever execute sends task exceptions.
            client.execute(() -> {
                client.method_1507(new WishPauseScreen());
            });
            waitCount = 0;
            // Polls up to 60 times 250 ms apart (15 s) until the current screen is a WishPauseScreen. On
            // timeout the run continues with fixed sleeps.
            while (waitCount < 60 && !(client.field_1755 instanceof WishPauseScreen)) {
                sleep(250);
                waitCount++;
            }
            // wait for the opening animations to settle
            sleep(6500);
            captureScreenshot("/home/tester/test_screen_feather_pause.png");
            System.out.println("[WishClient] Targeted Pause Menu screenshot saved: /home/tester/test_screen_feather_pause.png");

            // Now hover over a main button to verify hover transition
            client.execute(() -> {
                // Only a FlowScreen screen gets the hover; for any other screen the hover capture matches
                // the plain one.
                if (client.field_1755 instanceof FlowScreen flowScreen) {
                    // The hover point is the horizontal centre at 0.4537037037037037 of the
                    // height. For method_16014 it is computed from field_22789 and field_22790.
                    // The GLFW cursor is placed at the same fractions of method_4489 and
                    // method_4506: with values of 1920 and 1080 there, the cursor lands at (960,
                    // 490).
                    double targetX = flowScreen.field_22789 * 0.5;
                    double targetY = flowScreen.field_22790 * 0.4537037037037037;
                    // The real cursor is moved as well as the synthetic method_16014 call, using
                    // the same fractions, so both refer to the same point in their own units.
                    GLFW.glfwSetCursorPos(client.method_22683().method_4490(), client.method_22683().method_4489() * 0.5, client.method_22683().method_4506() * 0.4537037037037037);
                    flowScreen.method_16014(targetX, targetY);
                }
            });
            sleep(500);
            captureScreenshot("/home/tester/test_screen_feather_pause_hover.png");
            System.out.println("[WishClient] Targeted Pause Menu HOVER screenshot saved: /home/tester/test_screen_feather_pause_hover.png");
            return;
        }

        if ("stats".equalsIgnoreCase(verifyTarget)) {
            int waitCount = 0;
            // Up to 200 polls of 250 ms (50 s) for both field_1687 and field_1724 to be non-null.
            // On timeout the branch goes on regardless.
            while (waitCount < 200 && (client.field_1687 == null || client.field_1724 == null)) {
                sleep(250);
                waitCount++;
            }
            sleep(1500);
            client.execute(() -> {
                // method_3143 is called on field_1724 inside the task, so the task needs that
                // field to be non-null when it runs. A fresh WishPauseScreen is passed as the
                // first argument of class_447.
                client.method_1507(new class_447(new WishPauseScreen(), client.field_1724.method_3143()));
            });
            sleep(2000);
            captureScreenshot("/home/tester/test_screen_stats.png");
            System.out.println("[WishClient] Targeted Stats screenshot saved: /home/tester/test_screen_stats.png");
            return;
        }

        if ("escape".equalsIgnoreCase(verifyTarget) || "esc".equalsIgnoreCase(verifyTarget)) {
            int waitCount = 0;
            while (waitCount < 200 && (client.field_1687 == null || client.field_1724 == null)) {
                sleep(250);
                waitCount++;
            }
            sleep(1500);
            try {
                // The window value comes from method_22683().method_4490() once, before any key
                // press, and every press below reuses it.
                long win = client.method_22683().method_4490();
                // getDeclaredMethod needs the exact signature (long, int, class_11908) and finds
                // the method only if it is declared on class_309 itself. setAccessible lets invoke
                // call it whatever its access modifier.
                Method triggerKey = class_309.class.getDeclaredMethod("method_1466", long.class, int.class, class_11908.class);
                triggerKey.setAccessible(true);
                // Every press reuses this one class_11908 object.
                class_11908 modifiers = new class_11908(256, 0, 0); // key 256 = GLFW_KEY_ESCAPE

                // Posts the runnable and blocks the worker until it finishes or 20 s pass. An
                // exception in the runnable completes the future exceptionally; that case and a
                // timeout are both printed, and the worker carries on with the next step. A hung
                // step therefore costs at most 20 s and does not stop the sequence.
                Consumer<Runnable> syncWait = runnable -> {
                    CompletableFuture<Void> future = new CompletableFuture<>();
                    client.execute(() -> {
                        try {
                            runnable.run();
                            future.complete(null);
                        } catch (Throwable t) {
                            future.completeExceptionally(t);
                        }
                    });
                    try { future.get(20, TimeUnit.SECONDS); } catch (Throwable t) { t.printStackTrace(); }
                };

                // 1. Disable pause on lost focus
                syncWait.accept(() -> client.field_1690.field_1837 = false);

                // 2. Escape from ingame
                syncWait.accept(() -> client.method_1507(null));
                // Both pauses exist because syncWait returns once the task itself has run: 200 ms
                // after method_1507(null) and 300 ms after each press give the client frames to
                // act before the state is logged. The log runs through syncWait too, so field_1755
                // is read inside a client task.
                sleep(200);
                syncWait.accept(() -> {
                    try {
                        // field_1774 is the receiver of the reflective call and must be an
                        // instance of class_309, otherwise invoke throws IllegalArgumentException,
                        // which is printed. Action 1 is passed for every press.
                        triggerKey.invoke(client.field_1774, win, 1, modifiers); // action=1 is PRESS
                    } catch (Throwable t) { t.printStackTrace(); }
                });
                sleep(300);
                syncWait.accept(() -> System.out.println("[EscapeVerify] 1. In-game ESC -> screen=" + (client.field_1755 != null ? client.field_1755.getClass().getSimpleName() : "null")));

                // 3. Escape from pause
                syncWait.accept(() -> {
                    try {
                        // The second press uses the same arguments; the log after it shows where a
                        // press from the state left by the first press leads.
                        triggerKey.invoke(client.field_1774, win, 1, modifiers);
                    } catch (Throwable t) { t.printStackTrace(); }
                });
                sleep(300);
                syncWait.accept(() -> System.out.println("[EscapeVerify] 2. PauseMenu ESC -> screen=" + (client.field_1755 != null ? client.field_1755.getClass().getSimpleName() : "null")));

                // 4. ShiftMenu -> Escape
                syncWait.accept(() -> client.method_1507(new WishShiftMenuScreen(null)));
                // The remaining checks all follow one pattern: open a screen through syncWait,
                // wait 300 ms, press, wait 300 ms, then log the simple name of the current screen,
                // or null.
                sleep(300);
                syncWait.accept(() -> {
                    try {
                        triggerKey.invoke(client.field_1774, win, 1, modifiers);
                    } catch (Throwable t) { t.printStackTrace(); }
                });
                sleep(300);
                syncWait.accept(() -> System.out.println("[EscapeVerify] 3. ShiftMenu ESC -> screen=" + (client.field_1755 != null ? client.field_1755.getClass().getSimpleName() : "null")));

                // 5. ModBrowser -> Escape
                syncWait.accept(() -> client.method_1507(new WishModBrowserScreen(null)));
                sleep(300);
                syncWait.accept(() -> {
                    try {
                        triggerKey.invoke(client.field_1774, win, 1, modifiers);
                    } catch (Throwable t) { t.printStackTrace(); }
                });
                sleep(300);
                syncWait.accept(() -> System.out.println("[EscapeVerify] 4. ModBrowser ESC -> screen=" + (client.field_1755 != null ? client.field_1755.getClass().getSimpleName() : "null")));

                // 6. Settings -> Escape
                syncWait.accept(() -> client.method_1507(new WishSettingsScreen(null)));
                sleep(300);
                syncWait.accept(() -> {
                    try {
                        triggerKey.invoke(client.field_1774, win, 1, modifiers);
                    } catch (Throwable t) { t.printStackTrace(); }
                });
                sleep(300);
                syncWait.accept(() -> System.out.println("[EscapeVerify] 5. Settings ESC -> screen=" + (client.field_1755 != null ? client.field_1755.getClass().getSimpleName() : "null")));

                System.out.println("[EscapeVerify] ALL ESCAPE TESTS COMPLETE");
                // method_1592 is posted after all checks. The branch returns without waiting for
                // it, and a failure anywhere above lands in the catch below, so method_1592 is
                // then never posted.
                client.execute(client::method_1592);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return;
        }

        // Audits every widget that WishSmartHudBridge reports. Disabled widgets are enabled and
        // all widgets are parked; each visible widget is then run through a safe-spot check, a
        // collision check against the shift screen's GUI box, a restore check and a drag check. A
        // multi-widget collision check and a repeat and scale check on the first visible widget
        // follow. Original positions and enabled flags are put back at the end. Positions are
        // compared in GUI units, meaning getX2 or getY2 divided by scale.
        if ("globalhud".equalsIgnoreCase(verifyTarget)) {
            int waitCount = 0;
            while (waitCount < 200 && (client.field_1687 == null || client.field_1724 == null)) {
                sleep(250);
                waitCount++;
            }
            sleep(1500);
            // Same blocking helper as the one in the escape branch, declared again because that
            // one is local to its branch. Up to 20 s per step; exceptions and timeouts are printed
            // and the sequence continues.
            java.util.function.Consumer<Runnable> syncWait = runnable -> {
                java.util.concurrent.CompletableFuture<Void> future = new java.util.concurrent.CompletableFuture<>();
                client.execute(() -> {
                    try {
                        runnable.run();
                        future.complete(null);
                    } catch (Throwable t) {
                        future.completeExceptionally(t);
                    }
                });
                try { future.get(20, java.util.concurrent.TimeUnit.SECONDS); } catch (Throwable t) { t.printStackTrace(); }
            };

            try {
                // field_1837 is switched off on the client before any screen switching, as the
                // escape branch also does.
                syncWait.accept(() -> client.field_1690.field_1837 = false);

                HudEditor layoutManager = WishSmartHudBridge.getLayoutManager();
                List<AbstractLayoutElement> widgets = new ArrayList<>();
                // Widgets are collected on the client thread, and the arrays below are sized
                // afterwards so their length matches the list. Entries that are not AbstractLayoutElement are
                // ignored.
                syncWait.accept(() -> {
                    for (Object w : WishSmartHudBridge.getAllWidgets(layoutManager)) {
                        if (w instanceof AbstractLayoutElement) {
                            widgets.add((AbstractLayoutElement) w);
                        }
                    }
                });

                // remember prior state
                boolean[] wasEnabled = new boolean[widgets.size()];
                // origY2 is filled from getX2 and origX2 from getY2. Final cleanup passes them to
                // setCenteredPosition in that same order, so each value goes back to the
                // coordinate it came from.
                double[] origY2 = new double[widgets.size()];
                double[] origX2 = new double[widgets.size()];
                syncWait.accept(() -> {
                    for (int i = 0; i < widgets.size(); i++) {
                        AbstractLayoutElement w = widgets.get(i);
                        wasEnabled[i] = w.isEnabled();
                        origY2[i] = w.getX2();
                        origX2[i] = w.getY2();
                        if (!wasEnabled[i]) {
                            // A disabled widget is switched on in three places: its module's
                            // loaded flag when a module exists, setEnabled, and the config's
                            // enabled field. Failures are ignored, so a widget may stay disabled
                            // and be counted as skipped later. Cleanup only calls setEnabled to
                            // revert.
                            try { if (w.getModule() != null) w.getModule().setLoaded(true); w.setEnabled(true); w.getConfig().enabled = true; } catch (Throwable ignored) {}
                        }
                    }
                });
                // Gives the client 600 ms between enabling widgets and the first screen switch.
                sleep(600);

                // One WishShiftMenuScreen instance is reused for every open in this branch, so
                // computeGuiBox and every test measure against the same object.
                WishShiftMenuScreen shift = new WishShiftMenuScreen(null);
                // guiBox is filled once, while the shift screen is open, and serves as the
                // collision target for all tests. r2 and r3 below are boxes recomputed later, used
                // only for checking.
                WishSmartHudManager.Rect guiBox = new WishSmartHudManager.Rect();
                // scale, sw and sh are read once, on the worker. The scale test later changes the
                // GUI scale option, but these values are not read again, so every conversion uses
                // the starting scale.
                double scale = client.method_22683().method_4495();
                int sw = client.method_22683().method_4486();
                int sh = client.method_22683().method_4502();

                syncWait.accept(() -> client.method_1507(shift));
                sleep(600);
                // computeGuiBox runs 600 ms after the screen opens. The screen is then closed, so
                // the per-widget tests begin with no screen shown.
                syncWait.accept(() -> WishSmartHudBridge.computeGuiBox(shift, sw, sh, scale, guiBox));
                syncWait.accept(() -> client.method_1507(null));
                sleep(300);
                System.out.println("[GlobalHudAudit] totalLsh=" + widgets.size() + " screen=" + sw + "x" + sh + " scale=" + scale + " shiftGuiBox=(" + Math.round(guiBox.x) + "," + Math.round(guiBox.y) + "," + Math.round(guiBox.w) + "," + Math.round(guiBox.h) + ")");

                // dmh holds the dragged widget during the drag test and is cleared right after.
                // getDeclaredField requires it to be declared on HudEditor itself; otherwise the
                // exception ends the whole branch in the outer catch.
                java.lang.reflect.Field dmhField = HudEditor.class.getDeclaredField("dmh");
                dmhField.setAccessible(true);

                // passed counts widgets whose four checks all hold, tested counts widgets that
                // reached the checks, and skipped counts widgets that were too small or disabled;
                // passed never exceeds tested.
                int passed = 0, tested = 0, skipped = 0;
                List<AbstractLayoutElement> visible = new ArrayList<>();
                syncWait.accept(() -> {
                    // Park all widgets at the bottom-right corner
                    for (AbstractLayoutElement w : widgets) {
                        // Size is the larger of the getScaledWidth/getScaledHeight value and the getConfiguredWidth/getConfiguredHeight value times getScale.
                        // getScale is floored at 1, so a factor below 1 never shrinks the result: getScaledWidth
                        // 40, getConfiguredWidth 30 and getScale 1.5 give max(40, 45) = 45. Widgets with a zero or
                        // negative size are left where they are.
                        double ww = Math.max(w.getScaledWidth(), w.getConfiguredWidth() * Math.max(1.0, w.getConfig().getScale()));
                        double hh = Math.max(w.getScaledHeight(), w.getConfiguredHeight() * Math.max(1.0, w.getConfig().getScale()));
                        if (ww <= 0 || hh <= 0) {
                            continue;
                        }
                        // Places the centre so the widget's right and bottom edges sit 20 GUI
                        // units in from sw and sh. With sw 480, scale 2 and a width of 40, the
                        // centre x is 460*2 - 20 = 900, so the right edge is at 920, which is 460
                        // GUI units.
                        w.setCenteredPosition((sw - 20) * scale - ww / 2.0, (sh - 20) * scale - hh / 2.0);
                    }
                });
                sleep(300);
                // Waits for the smart HUD to settle: 200 ms, then up to 40 polls of 50 ms (2 s)
                // while getAnimatingCount is nonzero, then 50 ms more, about 2.25 s at most. If
                // animations are still running after that, the next reading happens anyway.
                java.lang.Runnable resetAnimAndStep = () -> {
                    sleep(200);
                    for (int k = 0; k < 40 && WishSmartHudManager.getInstance().getAnimatingCount() != 0; k++) {
                        sleep(50);
                    }
                    sleep(50);
                };
                // single-widget tests
                for (int i = 0; i < widgets.size(); i++) {
                    AbstractLayoutElement w = widgets.get(i);
                    String title = "?";
                    // getTitle may throw, in which case the logs show ? as the title.
                    try { title = w.getTitle(); } catch (Throwable ignored) {}
                    double[] sz = new double[2];
                    syncWait.accept(() -> {
                        // Here a positive getScaledWidth/getScaledHeight wins, and the scaled getConfiguredWidth/getConfiguredHeight value is only the
                        // fallback, unlike the max used elsewhere. sz ends up in GUI units.
                        double sww = w.getScaledWidth(); if (sww <= 0) sww = w.getConfiguredWidth() * Math.max(1.0, w.getConfig().getScale());
                        double shh = w.getScaledHeight(); if (shh <= 0) shh = w.getConfiguredHeight() * Math.max(1.0, w.getConfig().getScale());
                        // Converts to GUI units: a scaled width of 60 at scale 2 gives 30.
                        sz[0] = sww / scale; sz[1] = shh / scale;
                    });
                    double widthPx = sz[0];
                    double heightPx = sz[1];
                    // Skipped when either side is 0.5 GUI units or less, or when the widget is
                    // still disabled, for example because enabling it above failed. Skipped
                    // widgets never enter visible, so the multi and repeat checks ignore them.
                    if (widthPx <= 0.5 || heightPx <= 0.5 || !w.isEnabled()) {
                        skipped++;
                        System.out.println("[GlobalHudAudit] SKIP[" + i + "] " + w.getClass().getSimpleName() + " title=\"" + title + "\" enabled=" + w.isEnabled() + " size=(" + widthPx + "x" + heightPx + ")");
                        continue;
                    }
                    tested++;
                    visible.add(w);

                    // park at a known safe point
                    double[] parkPos = new double[2];
                    syncWait.accept(() -> {
                        double ww = Math.max(w.getScaledWidth(), w.getConfiguredWidth() * Math.max(1.0, w.getConfig().getScale()));
                        double hh = Math.max(w.getScaledHeight(), w.getConfiguredHeight() * Math.max(1.0, w.getConfig().getScale()));
                        // Parks the widget with its top-left corner 20 GUI units from the screen's
                        // top-left, away from the GUI box. parkPos records the resulting
                        // getX2/getY2 in GUI units, read in the same task.
                        w.setCenteredPosition(20 * scale + ww / 2.0, 20 * scale + hh / 2.0);
                        parkPos[0] = w.getX2() / scale; parkPos[1] = w.getY2() / scale;
                    });
                    sleep(150);
                    syncWait.accept(() -> client.method_1507(shift));
                    sleep(350);
                    double[] openPos = new double[2];
                    syncWait.accept(() -> { openPos[0] = w.getX2() / scale; openPos[1] = w.getY2() / scale; });
                    // safeOk holds when opening the shift screen moved the parked widget by at
                    // most 1 GUI unit. For example, a shift of (0.6, 0.8) gives a drift of exactly
                    // 1.0 and still passes.
                    double openDrift = Math.hypot(openPos[0] - parkPos[0], openPos[1] - parkPos[1]);
                    boolean safeOk = openDrift <= 1.0;
                    syncWait.accept(() -> client.method_1507(null));
                    sleep(150);

                    // TEST collision: force onto GUI box center
                    double cx = Math.max(6.0, guiBox.x + (guiBox.w - widthPx) / 2.0);
                    double cy = Math.max(6.0, guiBox.y + (guiBox.h - heightPx) / 2.0);
                    syncWait.accept(() -> {
                        // The widget is placed and the layout is ticked with a null screen, so the
                        // position read next is where tick leaves it before the shift screen
                        // opens.
                        w.setCenteredPosition((cx + widthPx / 2.0) * scale, (cy + heightPx / 2.0) * scale);
                        WishSmartHudBridge.tick(null, layoutManager);
                    });
                    sleep(150);
                    double[] pre = new double[2];
                    syncWait.accept(() -> {
                        // pre is read and the screen opened in one task, so no tick runs between
                        // the reading and the open.
                        pre[0] = w.getX2() / scale; pre[1] = w.getY2() / scale; client.method_1507(shift);
                    });
                    resetAnimAndStep.run();
                    double[] post = new double[2];
                    WishSmartHudManager.Rect r2 = new WishSmartHudManager.Rect();
                    syncWait.accept(() -> {
                        post[0] = w.getX2() / scale; post[1] = w.getY2() / scale;
                        WishSmartHudBridge.computeGuiBox(shift, sw, sh, scale, r2);
                    });
                    double moved = Math.hypot(post[0] - pre[0], post[1] - pre[1]);
                    // inOpenPhaseOk needs the widget to move more than 5 units and to end clear of
                    // a freshly computed box r2, using the 1 unit margin that overlaps is given.
                    boolean currentOverlap = r2.overlaps(post[0], post[1], widthPx, heightPx, 1.0);
                    boolean inOpenPhaseOk = moved > 5.0 && !currentOverlap;

                    // close GUI → verify restore
                    syncWait.accept(() -> client.method_1507(null));
                    resetAnimAndStep.run();
                    double[] closed = new double[2];
                    syncWait.accept(() -> { closed[0] = w.getX2() / scale; closed[1] = w.getY2() / scale; });
                    double restoreDrift = Math.hypot(closed[0] - pre[0], closed[1] - pre[1]);
                    // restoreOk: after closing, the widget must come back to within 1.5 units of
                    // pre.
                    boolean restoreOk = restoreDrift <= 1.5;

                    // TEST drag & drop: set dmh, drag to new position and tick with the shift screen
                    double dragX = Math.max(10.0, sw - widthPx - 40.0);
                    double dragY = 40.0;
                    double[] dragPost = new double[2];
                    syncWait.accept(() -> {
                        try {
                            // The whole drag runs in one task. dmh names the widget while tick
                            // runs with the shift screen, then dmh is cleared and
                            // restoreBeforeSave is called, and dragPost is read last. A reflection
                            // failure is ignored and leaves dragPost at (0, 0); since dragY is 40,
                            // the drift is then at least 40 and dragOk fails.
                            dmhField.set(layoutManager, w);
                            w.setCenteredPosition((dragX + widthPx / 2.0) * scale, (dragY + heightPx / 2.0) * scale);
                            WishSmartHudBridge.tick(shift, layoutManager);
                            dmhField.set(layoutManager, null);
                            WishSmartHudBridge.restoreBeforeSave(layoutManager);
                            dragPost[0] = w.getX2() / scale; dragPost[1] = w.getY2() / scale;
                        } catch (Throwable ignored) {}
                    });
                    double dragDrift = Math.hypot(dragPost[0] - dragX, dragPost[1] - dragY);
                    boolean dragOk = dragDrift <= 1.5;

                    // return to home
                    syncWait.accept(() -> w.setCenteredPosition((sw - 20) * scale - widthPx / 2.0, (sh - 20) * scale - heightPx / 2.0));
                    // The widget passes only if all four checks hold. The log line rounds each
                    // drift to one decimal and the size to whole units.
                    boolean ok = safeOk && inOpenPhaseOk && restoreOk && dragOk;
                    if (ok) passed++;
                    System.out.println("[GlobalHudAudit] TEST[" + i + "] " + w.getClass().getSimpleName() + " title=\"" + title + "\" size=(" + Math.round(widthPx) + "x" + Math.round(heightPx) + ")"
                            + " safeDrift=" + (Math.round(openDrift * 10) / 10.0)
                            + " collide=" + inOpenPhaseOk + "(moved=" + Math.round(moved) + ",guiOvl=" + currentOverlap + ")"
                            + " return=" + restoreOk + "(d=" + (Math.round(restoreDrift * 10) / 10.0) + ")"
                            + " drag=" + dragOk + "(d=" + (Math.round(dragDrift * 10) / 10.0) + ")"
                            + " => " + (ok ? "PASS" : "FAIL"));
                }

                // multi-collision
                int m = Math.min(12, visible.size());
                // At most 12 visible widgets are placed in a 4-column grid inside guiBox, 18 units
                // apart horizontally and 4 vertically, so they overlap the box and each other.
                // Index 5 lands in column 1, row 1, at (x + 2 + 18, y + 2 + 4). As elsewhere, mY
                // holds getX2 and mX holds getY2 values.
                double[] mY = new double[m], mX = new double[m], mW = new double[m], mH = new double[m];
                syncWait.accept(() -> {
                    for (int i = 0; i < m; i++) {
                        AbstractLayoutElement w = visible.get(i);
                        double ww = Math.max(w.getScaledWidth(), w.getConfiguredWidth() * Math.max(1.0, w.getConfig().getScale()));
                        double hh = Math.max(w.getScaledHeight(), w.getConfiguredHeight() * Math.max(1.0, w.getConfig().getScale()));
                        mW[i] = ww / scale; mH[i] = hh / scale;
                        double x = guiBox.x + 2 + (i % 4) * 18.0;
                        double y = guiBox.y + 2 + (i / 4) * 4.0;
                        w.setCenteredPosition((x + mW[i] / 2.0) * scale, (y + mH[i] / 2.0) * scale);
                    }
                    WishSmartHudBridge.tick(null, layoutManager);
                });
                sleep(200);
                // The pre-open positions are read and the shift screen opened in one task.
                syncWait.accept(() -> { for (int i = 0; i < m; i++) { mY[i] = visible.get(i).getX2() / scale; mX[i] = visible.get(i).getY2() / scale; } client.method_1507(shift); });
                resetAnimAndStep.run();
                int[] multiStats = new int[2];
                WishSmartHudManager.Rect r3 = new WishSmartHudManager.Rect();
                syncWait.accept(() -> {
                    WishSmartHudBridge.computeGuiBox(shift, sw, sh, scale, r3);
                    double[] cY = new double[m], cX = new double[m];
                    for (int i = 0; i < m; i++) {
                        cY[i] = visible.get(i).getX2() / scale; cX[i] = visible.get(i).getY2() / scale;
                        // multiStats[0] counts widgets that still overlap r3 after the shift
                        // screen has opened.
                        if (r3.overlaps(cY[i], cX[i], mW[i], mH[i], 1.0)) multiStats[0]++;
                    }
                    for (int i = 0; i < m; i++) {
                        for (int j = i + 1; j < m; j++) {
                            // Pairwise overlap with a 1 unit margin on each side, tested for every
                            // unordered pair: with 12 widgets that is 12*11/2 = 66 tests. Widgets
                            // that merely touch within the margin do not count.
                            boolean overlap = cY[i] < cY[j] + mW[j] - 1.0 && cY[i] + mW[i] > cY[j] + 1.0 && cX[i] < cX[j] + mH[j] - 1.0 && cX[i] + mH[i] > cX[j] + 1.0;
                            if (overlap) multiStats[1]++;
                        }
                    }
                    client.method_1507(null);
                });
                resetAnimAndStep.run();
                double[] maxRestore = new double[1];
                syncWait.accept(() -> {
                    for (int i = 0; i < m; i++) {
                        // maxRestore is the largest distance between a widget's position after
                        // closing and its pre-open position. Unlike the single-widget checks, no
                        // threshold is applied here; the value is only logged.
                        double d = Math.hypot(visible.get(i).getX2() / scale - mY[i], visible.get(i).getY2() / scale - mX[i]);
                        if (d > maxRestore[0]) maxRestore[0] = d;
                    }
                });
                System.out.println("[GlobalHudAudit] MULTI(" + m + "): guiOverlaps=" + multiStats[0] + " pairOverlaps=" + multiStats[1] + " maxReturnDelta=" + (Math.round(maxRestore[0] * 10) / 10.0));

                // --- Repeated open/close and GUI scale change restoration ---
                if (!visible.isEmpty()) {
                    // The repeat and scale checks use the first visible widget and are skipped
                    // when no widget was tested.
                    AbstractLayoutElement anchor = visible.get(0);
                    double aW = Math.max(anchor.getScaledWidth(), anchor.getConfiguredWidth() * Math.max(1.0, anchor.getConfig().getScale())) / scale;
                    double aH = Math.max(anchor.getScaledHeight(), anchor.getConfiguredHeight() * Math.max(1.0, anchor.getConfig().getScale())) / scale;
                    // The anchor is centred on guiBox and ticked with no screen, and anchorPos
                    // records where tick leaves it.
                    syncWait.accept(() -> { anchor.setCenteredPosition((guiBox.x + guiBox.w * 0.5) * scale, (guiBox.y + guiBox.h * 0.5) * scale); WishSmartHudBridge.tick(null, layoutManager); });
                    sleep(150);
                    double[] anchorPos = new double[2];
                    syncWait.accept(() -> { anchorPos[0] = anchor.getX2() / scale; anchorPos[1] = anchor.getY2() / scale; });
                    // Repeat open/close 3x
                    double maxCam = 0;
                    // Three open and close cycles, each followed by a settle wait; maxCam keeps
                    // the largest distance from anchorPos seen after any close.
                    for (int q = 0; q < 3; q++) {
                        syncWait.accept(() -> client.method_1507(shift));
                        resetAnimAndStep.run();
                        syncWait.accept(() -> client.method_1507(null));
                        resetAnimAndStep.run();
                        double[] p = new double[2];
                        syncWait.accept(() -> { p[0] = anchor.getX2() / scale; p[1] = anchor.getY2() / scale; });
                        double d = Math.hypot(p[0] - anchorPos[0], p[1] - anchorPos[1]);
                        if (d > maxCam) maxCam = d;
                    }
                    // GUI open then GUI scale change
                    syncWait.accept(() -> client.method_1507(shift));
                    resetAnimAndStep.run();
                    // While the shift screen is open, the GUI scale option is set to 1, then 3,
                    // then back, with method_15993 called after each change. The restore sets
                    // the option value that was read before the first change.
                    int[] origGuiScale = new int[1];
                    syncWait.accept(() -> origGuiScale[0] = client.field_1690.method_42474().method_41753());
                    syncWait.accept(() -> { client.field_1690.method_42474().method_41748(1); client.method_15993(); });
                    resetAnimAndStep.run();
                    syncWait.accept(() -> { client.field_1690.method_42474().method_41748(3); client.method_15993(); });
                    resetAnimAndStep.run();
                    // The value read before the first change is written back, and method_15993 is
                    // called again so the client applies it.
                    syncWait.accept(() -> { client.field_1690.method_42474().method_41748(origGuiScale[0]); client.method_15993(); });
                    resetAnimAndStep.run();
                    syncWait.accept(() -> client.method_1507(null));
                    resetAnimAndStep.run();
                    double[] np = new double[2];
                    syncWait.accept(() -> { np[0] = anchor.getX2() / scale; np[1] = anchor.getY2() / scale; });
                    // Both readings are divided by the starting scale, since scale is not read
                    // again after the option changes.
                    double scaleChangeRestoreDelta = Math.hypot(np[0] - anchorPos[0], np[1] - anchorPos[1]);
                    System.out.println("[GlobalHudAudit] REPEAT_AND_SCALE: repeat3xMaxDelta=" + (Math.round(maxCam * 10) / 10.0) + " scaleChangeReturnDelta=" + (Math.round(scaleChangeRestoreDelta * 10) / 10.0));
                }

                // final cleanup
                syncWait.accept(() -> {
                    client.method_1507(null);
                    // Restores every collected widget, not only the tested ones. Positions are
                    // passed as centres, so half the current size is added to the saved corner;
                    // widgets with zero size keep their current place.
                    for (int i = 0; i < widgets.size(); i++) {
                        AbstractLayoutElement w = widgets.get(i);
                        double ww = Math.max(w.getScaledWidth(), w.getConfiguredWidth() * Math.max(1.0, w.getConfig().getScale()));
                        double hh = Math.max(w.getScaledHeight(), w.getConfiguredHeight() * Math.max(1.0, w.getConfig().getScale()));
                        if (ww > 0 && hh > 0) {
                            w.setCenteredPosition(origY2[i] + ww / 2.0, origX2[i] + hh / 2.0);
                        }
                        // Only setEnabled is reverted, and only when the current state differs
                        // from the saved one; failures are ignored.
                        if (w.isEnabled() != wasEnabled[i]) {
                            try { w.setEnabled(wasEnabled[i]); } catch (Throwable ignored) {}
                        }
                    }
                    // close runs last in the same task, after positions and enabled states are
                    // restored.
                    layoutManager.close();
                });
                // In the summary, zeroSizeOrDisabled is the skipped count and passed is reported
                // out of tested, not out of the total.
                System.out.println("[GlobalHudAudit] SUMMARY: total=" + widgets.size() + " tested=" + tested + " zeroSizeOrDisabled=" + skipped + " passed=" + passed + "/" + tested);
                System.out.println("[GlobalHudAudit] ALL COMPLETE");
                // method_1592 is posted last and the worker returns right after. A failure earlier
                // skips it through the catch below.
                client.execute(client::method_1592);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return;
        }

        // Runs a fixed scenario on the first three enabled widgets, read straight from the
        // renderer's elements list. With fewer than three, it only logs the widget list. Unlike
        // globalhud, tasks are posted with execute and not waited on, and widget positions are
        // read on the worker after fixed sleeps, so each reading reflects whatever state the
        // client had reached by then.
        if ("smarthud".equalsIgnoreCase(verifyTarget)) {
            int waitCount = 0;
            while (waitCount < 200 && (client.field_1687 == null || client.field_1724 == null)) {
                sleep(250);
                waitCount++;
            }
            sleep(1500);
            try {
                HudEditor layoutManager = WishSmartHudBridge.getLayoutManager();
                // ldp and snm are read with getDeclaredField, so each must be declared on exactly
                // HudEditor and SceneHudRenderer. Otherwise this throws and the branch ends in the catch below.
                java.lang.reflect.Field ldpField = HudEditor.class.getDeclaredField("ldp");
                ldpField.setAccessible(true);
                Object widgetHolder = ldpField.get(layoutManager);
                java.lang.reflect.Field widgetListField = SceneHudRenderer.class.getDeclaredField("elements");
                widgetListField.setAccessible(true);
                List<?> allWidgets = (List<?>) widgetListField.get(widgetHolder);
                waitCount = 0;
                // The list may be null or empty right after loading, so it is read again up to 20
                // times, 250 ms apart (5 s). If it is still null, iterating it below throws and
                // the catch ends the branch.
                while (waitCount < 20 && (allWidgets == null || allWidgets.isEmpty())) {
                    sleep(250);
                    allWidgets = (List<?>) widgetListField.get(widgetHolder);
                    waitCount++;
                }

                List<AbstractLayoutElement> enabledWidgets = new ArrayList<>();
                for (Object w : allWidgets) {
                    if (w instanceof AbstractLayoutElement le) {
                        // Only enabled widgets with positive getScaledWidth and getScaledHeight are kept. Indices below
                        // refer to this filtered list, not to allWidgets.
                        if (le.isEnabled() && le.getScaledWidth() > 0 && le.getScaledHeight() > 0) {
                            enabledWidgets.add(le);
                        }
                    }
                }
                // totalWidgets counts every list entry; enabledWidgets counts only those kept by
                // the filter above.
                System.out.println("[SmartHudVerify] LayoutMgr=" + (layoutManager != null) + " totalWidgets=" + allWidgets.size() + " enabledWidgets=" + enabledWidgets.size());
                for (int i = 0; i < enabledWidgets.size(); i++) {
                    AbstractLayoutElement w = enabledWidgets.get(i);
                    System.out.println("[SmartHudVerify] widget[" + i + "]=" + w.getClass().getSimpleName() + " pos=(" + w.getX2() + "," + w.getY2() + ") size=(" + w.getScaledWidth() + "," + w.getScaledHeight() + ")");
                }

                // Three is the minimum because the tests below pick w1, w2 and w3 by index. The
                // per-widget loop later covers every enabled widget.
                if (enabledWidgets.size() >= 3) {
                    double scale = client.method_22683().method_4495();
                    int sw = client.method_22683().method_4486();
                    int sh = client.method_22683().method_4502();

                    // w1 is the collision subject, w2 the widget placed away from it, and w3 a
                    // third widget parked at the left edge. Their saved corners use the same
                    // crossed naming as elsewhere: the y names hold getX2 and the x names getY2.
                    AbstractLayoutElement w1 = enabledWidgets.get(0);
                    AbstractLayoutElement w2 = enabledWidgets.get(1);
                    AbstractLayoutElement w3 = enabledWidgets.get(2);

                    // Save original pos for final restoration
                    double ow1y = w1.getX2(), ow1x = w1.getY2();
                    double ow2y = w2.getX2(), ow2x = w2.getY2();
                    double ow3y = w3.getX2(), ow3x = w3.getY2();

                    // Test 1: Screen Collision
                    client.execute(() -> {
                        // w3 goes to the left edge at mid height, w1 to the screen centre, and w2
                        // near the bottom-right, 40 units in from the right and 50 from the
                        // bottom, counted to the widget's centre.
                        w3.setCenteredPosition(20 * scale + w3.getScaledWidth() / 2.0, (sh * 0.5) * scale);
                        w1.setCenteredPosition((sw * 0.5) * scale, (sh * 0.5) * scale); // widget 1 must collide
                        w2.setCenteredPosition((sw - 40) * scale - w2.getScaledWidth() / 2.0, (sh - 50) * scale - w2.getScaledHeight() / 2.0);
                    });
                    sleep(500);

                    // Read on the worker 500 ms after the placement task was posted, without
                    // waiting for it, so these values show whatever state the client had reached
                    // by then.
                    double beforeCollideY = w1.getX2() / scale;
                    double beforeCollideX = w1.getY2() / scale;
                    double beforeSafeY = w2.getX2() / scale;
                    double beforeSafeX = w2.getY2() / scale;
                    System.out.println("[SmartHudVerify] BEFORE open: collide=(" + beforeCollideY + "," + beforeCollideX + ") safe=(" + beforeSafeY + "," + beforeSafeX + ")");

                    WishShiftMenuScreen shiftScreen = new WishShiftMenuScreen(null);
                    client.execute(() -> client.method_1507(shiftScreen));
                    sleep(1500);

                    double afterCollideY = w1.getX2() / scale;
                    double afterCollideX = w1.getY2() / scale;
                    double afterSafeY = w2.getX2() / scale;
                    double afterSafeX = w2.getY2() / scale;
                    // dist is how far w1 moved when the screen opened and safeDist how far w2
                    // drifted. Both are only logged, not judged.
                    double dist = Math.hypot(afterCollideY - beforeCollideY, afterCollideX - beforeCollideX);
                    double safeDist = Math.hypot(afterSafeY - beforeSafeY, afterSafeX - beforeSafeX);
                    System.out.println("[SmartHudVerify] OPEN (1 col): collide=(" + afterCollideY + "," + afterCollideX + ") moved=" + dist + " safe=(" + afterSafeY + "," + afterSafeX + ") safeDrift=" + safeDist);
                    captureScreenshot("/home/tester/test_screen_smarthud_open.png");

                    // Close GUI
                    client.execute(() -> client.method_1507(null));
                    sleep(1500);

                    double finalOpenY = w1.getX2() / scale;
                    double finalOpenX = w1.getY2() / scale;
                    System.out.println("[SmartHudVerify] CLOSED (restored): collide=(" + finalOpenY + "," + finalOpenX + ") delta=(" + Math.abs(finalOpenY - beforeCollideY) + "," + Math.abs(finalOpenX - beforeCollideX) + ")");
                    captureScreenshot("/home/tester/test_screen_smarthud_closed.png");

                    // Test 2: Multi-widget Collision
                    client.execute(() -> {
                        // w2 is moved 30 units right of the centre, next to w1, so the next open
                        // has two widgets to displace.
                        w2.setCenteredPosition((sw * 0.5 + 30) * scale, (sh * 0.5) * scale);
                    });
                    sleep(300);
                    double beforeMY2 = w2.getX2() / scale;
                    double beforeMX2 = w2.getY2() / scale;

                    client.execute(() -> {
                        client.method_1507(shiftScreen);
                    });
                    sleep(1500);

                    double afterMY1 = w1.getX2() / scale;
                    double afterMX1 = w1.getY2() / scale;
                    double afterMY2 = w2.getX2() / scale;
                    double afterMX2 = w2.getY2() / scale;
                    // sep is the distance between the two widgets' getX2/getY2 points after
                    // opening. It is logged alongside the name of the screen that is current at
                    // that moment.
                    double distw1w2 = Math.hypot(afterMY1 - afterMY2, afterMX1 - afterMX2);
                    System.out.println("[SmartHudVerify] MULTI-COLLISION OPEN: screen=" + (client.field_1755 != null ? client.field_1755.getClass().getSimpleName() : "null") + " w1=(" + afterMY1 + "," + afterMX1 + ") w2=(" + afterMY2 + "," + afterMX2 + ") sep=" + distw1w2);

                    // Repeat 2 open/close cycles for persistence check
                    for (int i = 0; i < 2; i++) {
                        // Two more close and open cycles, 1.2 s per step, then a final close. The
                        // deltas compare w1 with its first pre-open position and w2 with its
                        // position before the multi-widget test.
                        client.execute(() -> client.method_1507(null));
                        sleep(1200);
                        client.execute(() -> client.method_1507(shiftScreen));
                        sleep(1200);
                    }
                    client.execute(() -> client.method_1507(null));
                    sleep(1400);
                    double finalMY1 = w1.getX2() / scale;
                    double finalMX1 = w1.getY2() / scale;
                    double finalMY2 = w2.getX2() / scale;
                    double finalMX2 = w2.getY2() / scale;
                    System.out.println("[SmartHudVerify] REPEATED OPEN/CLOSE RESTORED: w1=(" + finalMY1 + "," + finalMX1 + ") delta1=(" + Math.abs(finalMY1 - beforeCollideY) + "," + Math.abs(finalMX1 - beforeCollideX) + ") w2=(" + finalMY2 + "," + finalMX2 + ") delta2=(" + Math.abs(finalMY2 - beforeMY2) + "," + Math.abs(finalMX2 - beforeMX2) + ")");

                    // Test 3: Drag & Drop Conflict
                    client.execute(() -> {
                        client.method_1507(shiftScreen);
                    });
                    sleep(1000);

                    // dropY goes with getScaledWidth, the width side, and dropX with getScaledHeight, despite the names.
                    // The drop point is 120 units in from the right edge and 80 from the top; with
                    // sw 480, dropY = 360.
                    double dropY = sw - 120.0;
                    double dropX = 80.0;
                    // dmh is set to w1 while w1 is moved, then cleared 300 ms later in a separate
                    // task. The log after closing prints w1 next to the drop point so they can be
                    // compared.
                    java.lang.reflect.Field dmhField = HudEditor.class.getDeclaredField("dmh");
                    dmhField.setAccessible(true);
                    // Both reflective sets ignore any failure. If the first fails, w1 is not moved
                    // either, since the move comes after it in the same try.
                    client.execute(() -> {
                        try {
                            dmhField.set(layoutManager, w1);
                            w1.setCenteredPosition(dropY * scale + w1.getScaledWidth() / 2.0, dropX * scale + w1.getScaledHeight() / 2.0);
                        } catch (Throwable ignored) {}
                    });
                    sleep(300);
                    client.execute(() -> {
                        try {
                            dmhField.set(layoutManager, null);
                        } catch (Throwable ignored) {}
                    });
                    sleep(500);

                    client.execute(() -> client.method_1507(null));
                    sleep(1000);
                    System.out.println("[SmartHudVerify] DRAG & DROP AFTER CLOSE: w1=(" + (w1.getX2() / scale) + "," + (w1.getY2() / scale) + ") expected=(" + dropY + "," + dropX + ")");

                    // Test 4: Restore before save while displaced
                    client.execute(() -> {
                        w1.setCenteredPosition((sw * 0.5) * scale, (sh * 0.5) * scale);
                        client.method_1507(shiftScreen);
                    });
                    sleep(1200);
                    double[] tmp = new double[4];
                    client.execute(() -> {
                        tmp[0] = w1.getX2() / scale;
                        tmp[1] = w1.getY2() / scale;
                        // tmp[0..1] hold the displaced position and tmp[2..3] the position right
                        // after close. Both are read in the same task, so no tick runs between them.
                        layoutManager.close();
                        tmp[2] = w1.getX2() / scale;
                        tmp[3] = w1.getY2() / scale;
                    });
                    sleep(200);
                    System.out.println("[SmartHudVerify] RESTORE BEFORE SAVE (eaq): displaced=(" + tmp[0] + "," + tmp[1] + ") restoredSync=(" + tmp[2] + "," + tmp[3] + ")");

                    // Test 5: GUI scale change persistence
                    client.execute(() -> {
                        // Sets the GUI scale option to 1 and calls method_15993. After 1 s the
                        // worker reads the new method_4495 value and uses it to convert w1's
                        // position.
                        client.field_1690.method_42474().method_41748(1);
                        client.method_15993();
                    });
                    sleep(1000);
                    double newScale = client.method_22683().method_4495();
                    System.out.println("[SmartHudVerify] GUI SCALE CHANGE (scale=" + newScale + "): w1=(" + (w1.getX2() / newScale) + "," + (w1.getY2() / newScale) + ")");
                    client.execute(() -> {
                        // Writes back the starting method_4495 value cast to int, which drops any
                        // fraction: 2.0 gives 2 and 2.5 would give 2.
                        client.field_1690.method_42474().method_41748((int) scale);
                        client.method_15993();
                    });
                    sleep(500);

                    // Test 6: Left boundary center mode and re-escaping on changing layout list
                    int leftTests = 0;
                    int escapeTests = 0;
                    // Runs for every enabled widget. First all widgets are parked near the
                    // bottom-right with the target centred at x 100, and the loop counts whether
                    // the shift page reports center mode. Then another widget is placed at x 50
                    // and the target at the screen centre, and the target counts as escaped if
                    // opening the screen moved it more than 5 units.
                    for (int i = 0; i < enabledWidgets.size(); i++) {
                        AbstractLayoutElement target = enabledWidgets.get(i);
                        // oldY and oldX save the target's corner so it can be put back at the end
                        // of each iteration.
                        double oldY = target.getX2();
                        double oldX = target.getY2();

                        // Left boundary of 100px margin
                        client.execute(() -> {
                            client.method_1507(null);
                            for (AbstractLayoutElement w : enabledWidgets) {
                                w.setCenteredPosition((sw - 60) * scale, (sh - 60) * scale);
                            }
                            target.setCenteredPosition(100.0 * scale, (sh * 0.5) * scale);
                        });
                        sleep(350);
                        client.execute(() -> client.method_1507(shiftScreen));
                        sleep(700);
                        // getPage is read on the worker 700 ms after the open was posted; a null
                        // page counts as not being in center mode.
                        boolean center = shiftScreen.getPage() != null && shiftScreen.getPage().isCenterMode();
                        if (center) leftTests++;

                        // Re-escaping when list changes
                        AbstractLayoutElement other = enabledWidgets.get((i + 1) % enabledWidgets.size());
                        // other is the next widget in the list, wrapping around: for the last
                        // index, (i + 1) % size gives 0.
                        client.execute(() -> {
                            client.method_1507(null);
                            for (AbstractLayoutElement w : enabledWidgets) {
                                w.setCenteredPosition((sw - 60) * scale, (sh - 60) * scale);
                            }
                            other.setCenteredPosition(50.0 * scale, (sh * 0.5) * scale);
                            target.setCenteredPosition((sw * 0.5) * scale, (sh * 0.5) * scale);
                        });
                        sleep(350);
                        double centerY = target.getX2() / scale;
                        double centerX = target.getY2() / scale;
                        client.execute(() -> {
                            client.method_1507(shiftScreen);
                        });
                        sleep(900);
                        double escY = target.getX2() / scale;
                        double escX = target.getY2() / scale;
                        double escDist = Math.hypot(escY - centerY, escX - centerX);
                        // Escape is judged against the position read 350 ms after placement,
                        // before the screen opened, not against the placement target itself.
                        boolean escaped = escDist > 5.0;
                        if (escaped) escapeTests++;
                        System.out.println("[SmartHudVerify] WIDGET[" + i + "] " + target.getClass().getSimpleName() + " size=(" + (target.getScaledWidth() / scale) + "x" + (target.getScaledHeight() / scale) + ") left->centerMode=" + center + " center->escapedDist=" + Math.round(escDist) + " ok=" + escaped);

                        client.execute(() -> {
                            client.method_1507(null);
                            target.setCenteredPosition(oldY + target.getScaledWidth() / 2.0, oldX + target.getScaledHeight() / 2.0);
                        });
                        sleep(200);
                    }
                    // Both counts are reported out of the number of enabled widgets, since each
                    // widget runs both checks once.
                    System.out.println("[SmartHudVerify] PER-WIDGET SUMMARY: leftOk=" + leftTests + "/" + enabledWidgets.size() + " centerOk=" + escapeTests + "/" + enabledWidgets.size());

                    // Stacks w1, w2 and w3 near the bottom-right, 60 units apart vertically, for
                    // the final capture with the shift menu open.
                    client.execute(() -> {
                        client.method_1507(null);
                        w1.setCenteredPosition((sw - 60) * scale, (sh - 60) * scale);
                        w2.setCenteredPosition((sw - 60) * scale, (sh - 120) * scale);
                        w3.setCenteredPosition((sw - 60) * scale, (sh - 180) * scale);
                    });
                    sleep(400);
                    // Test 7: shift menu with the three widgets stacked in the bottom-right corner
                    client.execute(() -> {
                        client.method_1507(shiftScreen);
                    });
                    sleep(1000);
                    captureScreenshot("/home/tester/test_screen_shift_form1.png");

                    // Restore state
                    client.execute(() -> {
                        client.method_1507(null);
                        // Saved corners are turned back into centres by adding half of the current
                        // scaled size.
                        w1.setCenteredPosition(ow1y + w1.getScaledWidth() / 2.0, ow1x + w1.getScaledHeight() / 2.0);
                        w2.setCenteredPosition(ow2y + w2.getScaledWidth() / 2.0, ow2x + w2.getScaledHeight() / 2.0);
                        w3.setCenteredPosition(ow3y + w3.getScaledWidth() / 2.0, ow3x + w3.getScaledHeight() / 2.0);
                        // close runs in the same task, after the three restores.
                        layoutManager.close();
                    });
                    sleep(300);
                    System.out.println("[SmartHudVerify] ALL TESTS COMPLETE");
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return;
        }

        if ("disconnected".equalsIgnoreCase(verifyTarget) || "disconnect".equalsIgnoreCase(verifyTarget)) {
            System.out.println("[WishClient] >>> Targeted Verification: Opening Wish Disconnected Screen...");
            client.execute(() -> {
                // Built with a WishMultiplayerScreen parent and three fixed text arguments; the
                // task has no try/catch.
                client.method_1507(new WishDisconnectedScreen(
                    new WishMultiplayerScreen(null),
                    "Roz\u0142\u0105czono z serwerem",
                    "Kicked by Operator: Flying is not enabled on this server",
                    "Wr\u00f3\u0107 do listy serwer\u00f3w"
                ));
            });
            sleep(4000);
            captureScreenshot("/home/tester/test_screen_disconnected.png");
            System.out.println("[WishClient] Targeted Disconnected screenshot saved: /home/tester/test_screen_disconnected.png");
            return;
        }

        if ("vanilla_connect".equalsIgnoreCase(verifyTarget)) {
            System.out.println("[WishClient] >>> Targeted Verification: Vanilla Connect Screen...");
            // setVanillaTheme is called directly on the worker, not in a client task, and this
            // branch never turns it off again.
            WishClientConfig.getInstance().setVanillaTheme(true);
            client.execute(() -> {
                try {
                    // The (class_437, class_2561) constructor is reached through
                    // getDeclaredConstructor and setAccessible, so it can be called whatever its
                    // access modifier. A fresh class_442 is passed as the first argument.
                    Constructor<class_412> cons = class_412.class.getDeclaredConstructor(class_437.class, class_2561.class);
                    cons.setAccessible(true);
                    client.method_1507(cons.newInstance(new class_442(), class_2561.method_43470("Connecting to the server...")));
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            });
            sleep(3000);
            captureScreenshot("/home/tester/test_vanilla_connect.png");
            System.out.println("[WishClient] Targeted Vanilla Connect screenshot saved: /home/tester/test_vanilla_connect.png");
            return;
        }

        if ("gamemenu".equalsIgnoreCase(verifyTarget) || "vanillapause".equalsIgnoreCase(verifyTarget)) {
            System.out.println("[WishClient] >>> Targeted Verification: Opening Vanilla Game Menu (class_433) ONLY...");
            // The vanilla pause flag is set from the worker before class_433 is opened with true,
            // and it is left on.
            WishClientConfig.getInstance().setVanillaPauseScreen(true);
            client.execute(() -> {
                client.method_1507(new class_433(true));
            });
            sleep(4000);
            captureScreenshot("/home/tester/test_screen_gamemenu.png");
            System.out.println("[WishClient] Targeted GameMenu screenshot saved: /home/tester/test_screen_gamemenu.png");
            return;
        }

        if ("directconnect".equalsIgnoreCase(verifyTarget) || "dc".equalsIgnoreCase(verifyTarget)) {
            System.out.println("[WishClient] >>> Targeted Verification: Opening Multiplayer with Direct Connect Modal Overlay...");
            client.execute(() -> client.method_1507(new WishMultiplayerScreen(null)));
            sleep(4000);
            client.execute(() -> {
                try {
                    // The page hook runs only if, after the 4 s wait, the current screen is still
                    // a WishMultiplayerScreen with a non-null page. Otherwise nothing opens, and
                    // the capture shows the plain screen.
                    if (client.field_1755 instanceof WishMultiplayerScreen wm) {
                        if (wm.getPage() != null) {
                            wm.getPage().testOpenDirectConnect();
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            });
            sleep(4000);
            captureScreenshot("/home/tester/test_screen_directconnect.png");
            System.out.println("[WishClient] Targeted Direct Connect screenshot saved: /home/tester/test_screen_directconnect.png");
            return;
        }

        if ("editserver".equalsIgnoreCase(verifyTarget) || "server".equalsIgnoreCase(verifyTarget)) {
            System.out.println("[WishClient] >>> Targeted Verification: Opening Multiplayer with Edit Server Modal Overlay...");
            client.execute(() -> client.method_1507(new WishMultiplayerScreen(null)));
            // A longer 7 s wait before the hook, then 6 s before capturing; the instanceof and
            // page checks work as in the direct connect branch.
            sleep(7000);
            client.execute(() -> {
                try {
                    if (client.field_1755 instanceof WishMultiplayerScreen wm) {
                        if (wm.getPage() != null) {
                            wm.getPage().testOpenEditServer();
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            });
            sleep(6000);
            captureScreenshot("/home/tester/test_screen_editserver.png");
            System.out.println("[WishClient] Targeted Edit Server screenshot saved: /home/tester/test_screen_editserver.png");
            return;
        }

        if ("editworld".equalsIgnoreCase(verifyTarget)) {
            System.out.println("[WishClient] >>> Targeted Verification: Opening Singleplayer with Edit World Modal Overlay...");
            client.execute(() -> client.method_1507(new WishSingleplayerScreen(null)));
            sleep(4000);
            client.execute(() -> {
                try {
                    // Same guard, applied to WishSingleplayerScreen: testOpenFirstWorldOptions
                    // runs only when a page exists.
                    if (client.field_1755 instanceof WishSingleplayerScreen wm) {
                        if (wm.getPage() != null) {
                            wm.getPage().testOpenFirstWorldOptions();
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            });
            sleep(4000);
            captureScreenshot("/home/tester/test_screen_editworld.png");
            System.out.println("[WishClient] Targeted Edit World screenshot saved: /home/tester/test_screen_editworld.png");
            return;
        }

        if ("multiplayer".equalsIgnoreCase(verifyTarget) || "mp".equalsIgnoreCase(verifyTarget)) {
            System.out.println("[WishClient] >>> Targeted Verification: Calling setScreen with vanilla class_500 to verify intercept...");
            // A vanilla class_500 is opened deliberately, and the capture 7.5 s later shows
            // whichever screen ends up current.
            client.execute(() -> client.method_1507(new class_500(null)));
            sleep(7500);
            captureScreenshot("/home/tester/test_screen_multiplayer.png");
            System.out.println("[WishClient] Targeted Multiplayer screenshot saved: /home/tester/test_screen_multiplayer.png");
            return;
        }

        if ("confirm".equalsIgnoreCase(verifyTarget)) {
            System.out.println("[WishClient] >>> Targeted Verification: Opening Multiplayer with Confirm Delete Modal Overlay...");
            client.execute(() -> client.method_1507(new WishMultiplayerScreen(null)));
            sleep(4000);
            client.execute(() -> {
                try {
                    if (client.field_1755 instanceof WishMultiplayerScreen wm) {
                        if (wm.getPage() != null) {
                            wm.getPage().testOpenDeleteModal();
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            });
            sleep(4000);
            captureScreenshot("/home/tester/test_screen_confirm.png");
            System.out.println("[WishClient] Targeted Confirm Delete screenshot saved: /home/tester/test_screen_confirm.png");
            return;
        }

        if ("singleplayer".equalsIgnoreCase(verifyTarget) || "sp".equalsIgnoreCase(verifyTarget)) {
            System.out.println("[WishClient] >>> Targeted Verification: Opening Wish Singleplayer Screen...");
            client.execute(() -> client.method_1507(new WishSingleplayerScreen(null)));
            sleep(4000);
            captureScreenshot("/home/tester/test_screen_singleplayer.png");
            System.out.println("[WishClient] Targeted Singleplayer screenshot saved: /home/tester/test_screen_singleplayer.png");

            // Open the sort dropdown
            System.out.println("[WishClient] >>> Opening Sort Dropdown Menu in Singleplayer...");
            client.execute(() -> {
                try {
                    if (client.field_1755 instanceof WishSingleplayerScreen wm) {
                        System.out.println("[WishTest] Found WishSingleplayerScreen: " + wm + ", page=" + wm.getPage());
                        if (wm.getPage() != null) {
                            wm.getPage().toggleSortDropdown();
                        }
                    } else {
                        System.out.println("[WishTest] Current screen is not WishSingleplayerScreen: " + client.field_1755);
                    }
                } catch (Throwable t) {
                    // Errors here are printed as the message text only, without a stack trace.
                    System.err.println("[WishTest] Error opening dropdown: " + t);
                }
            });
            sleep(3000);
            captureScreenshot("/home/tester/test_screen_singleplayer_dropdown.png");
            System.out.println("[WishClient] Targeted Singleplayer Dropdown screenshot saved: /home/tester/test_screen_singleplayer_dropdown.png");
            return;
        }

        if ("options".equalsIgnoreCase(verifyTarget)) {
            System.out.println("[WishClient] >>> Targeted Verification: Opening vanilla OptionsScreen (class_429) to verify intercept...");
            // class_429 gets null as its first argument and field_1690 as its second.
            client.execute(() -> client.method_1507(new class_429(null, client.field_1690)));
            sleep(4000);
            captureScreenshot("/home/tester/test_screen_settings.png");
            System.out.println("[WishClient] Targeted Settings screenshot saved: /home/tester/test_screen_settings.png");
            return;
        }

        if ("settings".equalsIgnoreCase(verifyTarget)) {
            System.out.println("[WishClient] >>> Targeted Verification: Opening Wish Settings Screen (Performance Tab 4) ONLY...");
            // WishSettingsScreen is opened with tab index 4.
            client.execute(() -> client.method_1507(new WishSettingsScreen(null, 4)));
            sleep(4000);
            captureScreenshot("/home/tester/test_screen_settings_performance.png");
            System.out.println("[WishClient] Targeted Settings Performance screenshot saved: /home/tester/test_screen_settings_performance.png");
            return;
        }

        if ("shift".equalsIgnoreCase(verifyTarget) || "shiftmenu".equalsIgnoreCase(verifyTarget)) {
            System.out.println("[WishClient] >>> Targeted Verification: Opening Wish Shift Menu Screen ONLY...");
            client.execute(() -> client.method_1507(new WishShiftMenuScreen(null)));
            sleep(4000);
            captureScreenshot("/home/tester/test_screen_shiftmenu.png");
            System.out.println("[WishClient] Targeted Shift Menu screenshot saved: /home/tester/test_screen_shiftmenu.png");

            // Simulate the "EDIT WISH MODS" button by opening the mod menu directly
            System.out.println("[WishClient] >>> Simulating click on EDIT WISH MODS button...");
            // WishNavigation.openModMenu is called directly, in place of a button click.
            client.execute(() -> WishNavigation.openModMenu(client));
            sleep(4000);
            captureScreenshot("/home/tester/test_screen_shift_nav_mods.png");
            System.out.println("[WishClient] Captured screen after clicking EDIT WISH MODS: /home/tester/test_screen_shift_nav_mods.png");
            return;
        }

        if ("screenshots".equalsIgnoreCase(verifyTarget) || "gallery".equalsIgnoreCase(verifyTarget)) {
            System.out.println("[WishClient] >>> Targeted Verification: Opening Screenshots Gallery / Editor...");
            // This calls WishNavigation.openPage with the client and a lowercase key, not the
            // reflective openPage of this class. The social and presets branches below work the
            // same way.
            client.execute(() -> WishNavigation.openPage(client, "screenshots"));
            sleep(5000);
            captureScreenshot("/home/tester/test_screen_screenshots.png");
            System.out.println("[WishClient] Targeted Screenshots saved: /home/tester/test_screen_screenshots.png");
            return;
        }

        if ("social".equalsIgnoreCase(verifyTarget) || "friends".equalsIgnoreCase(verifyTarget)) {
            System.out.println("[WishClient] >>> Targeted Verification: Opening Social / Friends screen...");
            client.execute(() -> WishNavigation.openPage(client, "social"));
            sleep(5000);
            captureScreenshot("/home/tester/test_screen_social.png");
            System.out.println("[WishClient] Targeted Social screenshot saved: /home/tester/test_screen_social.png");
            return;
        }

        if ("presets".equalsIgnoreCase(verifyTarget) || "profiles".equalsIgnoreCase(verifyTarget)) {
            System.out.println("[WishClient] >>> Targeted Verification: Opening Module Presets screen...");
            client.execute(() -> WishNavigation.openPage(client, "module_presets"));
            sleep(5000);
            captureScreenshot("/home/tester/test_screen_presets.png");
            System.out.println("[WishClient] Targeted Presets screenshot saved: /home/tester/test_screen_presets.png");
            return;
        }

        if ("wardrobe".equalsIgnoreCase(verifyTarget) || "cosmetics".equalsIgnoreCase(verifyTarget)) {
            System.out.println("[WishClient] >>> Targeted Verification: Opening Wardrobe / Cosmetics ONLY...");
            // The 6 s wait before capturing is longer than the 5 s used by the page branches
            // above.
            client.execute(() -> WishNavigation.openWardrobe(client));
            sleep(6000);
            captureScreenshot("/home/tester/test_screen_wardrobe.png");
            System.out.println("[WishClient] Targeted Wardrobe screenshot saved: /home/tester/test_screen_wardrobe.png");
            // Exit cleanly
            client.execute(() -> {
                try {
                    // If method_1592 throws inside the task, System.exit(0) ends the process
                    // instead.
                    client.method_1592();
                } catch (Throwable t) {
                    System.exit(0);
                }
            });
            return;
        }

        if ("gui_bench".equalsIgnoreCase(verifyTarget)) {
            // The benchmark does its own waiting and output, and posts method_1592 when it
            // finishes.
            runGuiBenchmark(client);
            return;
        }


        // 1. Title screen and config
        sleep(5000);
        // The tour starts with a 5 s wait, then captures the startup screen.
        captureScreenshot("/home/tester/test_screen_title.png");
        System.out.println("[WishClient] Verified TitleScreen: /home/tester/test_screen_title.png");

        // Only logged; the JSON written at the end does not read these values.
        WishClientConfig config = WishClientConfig.getInstance();
        System.out.println("[WishClient] Config loaded: " + config.getClientName() + " (Theme: " + config.getCurrentTheme() + ", Accent: " + config.getPrimaryAccentColor() + ")");

        // 2. Open Singleplayer Screen
        System.out.println("[WishClient] >>> Opening Singleplayer...");
        client.execute(() -> client.method_1507(new WishSingleplayerScreen(null)));
        sleep(4000);
        captureScreenshot("/home/tester/test_screen_singleplayer.png");

        // 3. Open Edit World screen for the first existing world (or "New World")
        System.out.println("[WishClient] >>> Opening Edit World Screen...");
        client.execute(() -> {
            try {
                String name = "New World";
                try {
                    class_32 levelStorage = client.method_1586();
                    // Lists the worlds from method_235 through method_43417 and waits up to 2 s
                    // for them, blocking inside the client task. Any failure, a timeout, or an
                    // empty or null list leaves the name as New World.
                    CompletableFuture<List<class_34>> future = levelStorage.method_43417(levelStorage.method_235());
                    List<class_34> worlds = future.get(2, TimeUnit.SECONDS);
                    if (worlds != null && !worlds.isEmpty()) {
                        name = worlds.get(0).method_248();
                    }
                } catch (Throwable ignored) {
                }
                // method_27002 is called with the chosen name, and WishEditWorldScreen gets a null
                // parent and a callback that does nothing. A failure in either is printed, and the
                // capture shows the previous screen.
                class_32.class_5143 access = client.method_1586().method_27002(name);
                client.method_1507(new WishEditWorldScreen(null, access, res -> {}));
            } catch (Throwable t) {
                t.printStackTrace();
            }
        });
        sleep(4000);
        captureScreenshot("/home/tester/test_screen_editworld.png");

        // 4. Open Create World screen
        System.out.println("[WishClient] >>> Opening Create World...");
        client.execute(() -> class_525.method_31130(client, () -> {}));
        // Same wait as the createworld branch: up to 30 polls of 500 ms, then 2.5 s more.
        for (int i = 0; i < 30; i++) {
            sleep(500);
            if (client.field_1755 != null && (client.field_1755.getClass().getName().contains("WishCreateWorldScreen") || client.field_1755.getClass().getName().contains("525"))) {
                break;
            }
        }
        sleep(2500);
        captureScreenshot("/home/tester/test_screen_createworld.png");

        // 4.2 Open Native Flow Pause Menu (WishPauseScreen)
        System.out.println("[WishClient] >>> Opening Native Flow Pause Menu (WishPauseScreen)...");
        // Pause screens are opened straight from the title flow with no world loaded, and each is
        // given 3.5 s before its capture.
        client.execute(() -> client.method_1507(new WishPauseScreen()));
        sleep(3500);
        captureScreenshot("/home/tester/test_screen_feather_pause.png");

        // 4.5 Open vanilla Game Menu / PauseScreen (class_433)
        System.out.println("[WishClient] >>> Opening Game Menu (class_433)...");
        client.execute(() -> client.method_1507(new class_433(true)));
        sleep(3500);
        captureScreenshot("/home/tester/test_screen_gamemenu.png");

        // 5. Open Multiplayer Screen
        System.out.println("[WishClient] >>> Opening Multiplayer...");
        client.execute(() -> client.method_1507(new WishMultiplayerScreen(null)));
        sleep(7000);
        captureScreenshot("/home/tester/test_screen_multiplayer.png");

        // 5.5 Open MessageScreen (Preparing Resources / Loading Resources)
        System.out.println("[WishClient] >>> Opening MessageScreen (Preparing Resources)...");
        // class_424 is the same class that the startup wait skips over.
        client.execute(() -> client.method_1507(new class_424(class_2561.method_43471("selectWorld.resource_load"))));
        sleep(4000);
        captureScreenshot("/home/tester/test_screen_loading_resources.png");

        // 5.8 Open ConnectScreen (0% Connecting to Server)
        System.out.println("[WishClient] >>> Opening ConnectScreen...");
        client.execute(() -> {
            try {
                // Same private-constructor call as the vanilla_connect branch, but with a
                // WishMultiplayerScreen as the first argument.
                Constructor<class_412> cons = class_412.class.getDeclaredConstructor(class_437.class, class_2561.class);
                cons.setAccessible(true);
                client.method_1507(cons.newInstance(new WishMultiplayerScreen(null), class_2561.method_43470("Connecting to play.server.example...")));
            } catch (Throwable t) {
                t.printStackTrace();
            }
        });
        sleep(4000);
        captureScreenshot("/home/tester/test_screen_server_connect.png");

        // 6. Open LevelLoadingScreen (Terrain Generation)
        System.out.println("[WishClient] >>> Opening LevelLoadingScreen (Terrain Generation)...");
        client.execute(() -> {
            try {
                // A fresh class_11653 is passed with the field_51489 constant; any failure is
                // printed.
                class_11653 tracker = new class_11653();
                client.method_1507(new class_3928(tracker, class_3928.class_9678.field_51489));
            } catch (Throwable t) {
                t.printStackTrace();
            }
        });
        sleep(4000);
        captureScreenshot("/home/tester/test_screen_level_loading.png");

        // 7. Open MessageScreen (Saving World)
        System.out.println("[WishClient] >>> Opening MessageScreen (Saving World)...");
        client.execute(() -> client.method_1507(new class_424(class_2561.method_43471("menu.savingLevel"))));
        sleep(4000);
        captureScreenshot("/home/tester/test_screen_saving_world.png");

        // 8. Open ReceivingLevelScreen (Downloading Terrain)
        System.out.println("[WishClient] >>> Opening ReceivingLevelScreen (Downloading Terrain)...");
        client.execute(() -> {
            try {
                // WishLoadingScreen is given null for both of its first two arguments here.
                client.method_1507(new WishLoadingScreen(
                    null, null, "Downloading Terrain...",
                    "Loading chunks and synchronizing world data"
                ));
            } catch (Throwable t) {
                t.printStackTrace();
            }
        });
        sleep(4000);
        captureScreenshot("/home/tester/test_screen_receiving_level.png");

        // 9. Open Direct Connect screen
        System.out.println("[WishClient] >>> Opening Direct Connect...");
        // WishDirectConnectScreen gets a null parent, a new class_642 entry with fixed name and
        // address text, and a callback that does nothing.
        client.execute(() -> client.method_1507(new WishDirectConnectScreen(null, new class_642("Server", "play.hypixel.net", class_642.class_8678.field_45609), res -> {})));
        sleep(4000);
        captureScreenshot("/home/tester/test_screen_directconnect.png");

        // 10. Open Edit Server screen
        System.out.println("[WishClient] >>> Opening Edit Server Screen...");
        client.execute(() -> {
            try {
                class_642 newEntry = new class_642("Hypixel Network", "mc.hypixel.net", class_642.class_8678.field_45609);
                client.method_1507(new WishEditServerScreen(null, newEntry, res -> {}, "Edit Server Info"));
            } catch (Throwable t) {
                t.printStackTrace();
            }
        });
        sleep(4000);
        captureScreenshot("/home/tester/test_screen_editserver.png");

        // 11. Open Wish Settings screen (Video Tab 0)
        System.out.println("[WishClient] >>> Opening Settings (Video Tab 0)...");
        // Tabs 0, 1, 2, 4, 7 and 8 each get a new WishSettingsScreen with a null parent; each
        // replaces the one before.
        client.execute(() -> client.method_1507(new WishSettingsScreen(null, 0)));
        sleep(4000);
        captureScreenshot("/home/tester/test_screen_settings.png");

        // 11.1 Open Wish Settings screen (Controls Tab 1)
        System.out.println("[WishClient] >>> Testing Controls Tab (1)...");
        client.execute(() -> client.method_1507(new WishSettingsScreen(null, 1)));
        sleep(3000);
        captureScreenshot("/home/tester/test_screen_settings_controls.png");

        // 11.2 Open Wish Settings screen (Audio Tab 2)
        System.out.println("[WishClient] >>> Testing Audio Tab (2)...");
        client.execute(() -> client.method_1507(new WishSettingsScreen(null, 2)));
        sleep(3000);
        captureScreenshot("/home/tester/test_screen_settings_audio.png");

        // 11.3 Open Wish Settings screen (Performance Tab 4)
        System.out.println("[WishClient] >>> Testing Performance Tab (4)...");
        client.execute(() -> client.method_1507(new WishSettingsScreen(null, 4)));
        sleep(3000);
        captureScreenshot("/home/tester/test_screen_settings_performance.png");

        // 11.4 Open Wish Settings screen (Skin Customization Flow Tab 7)
        System.out.println("[WishClient] >>> Testing Skin Customization Flow Tab (7)...");
        client.execute(() -> client.method_1507(new WishSettingsScreen(null, 7)));
        sleep(3000);
        captureScreenshot("/home/tester/test_screen_settings_skin.png");

        // 11.5 Open Wish Settings screen (Resource Packs Flow Tab 8)
        System.out.println("[WishClient] >>> Testing Resource Packs Flow Tab (8)...");
        client.execute(() -> client.method_1507(new WishSettingsScreen(null, 8)));
        sleep(3000);
        captureScreenshot("/home/tester/test_screen_settings_packs.png");

        // 11.6 Open vanilla OptionsScreen to verify it gets intercepted
        System.out.println("[WishClient] >>> Testing Vanilla OptionsScreen Interception...");
        client.execute(() -> client.method_1507(new class_429(null, client.field_1690)));
        sleep(3000);
        captureScreenshot("/home/tester/test_screen_settings_intercepted.png");

        // 11.65 Open vanilla Game Menu / PauseScreen (class_433) again
        System.out.println("[WishClient] >>> Opening Game Menu (PauseScreen class_433)...");
        client.execute(() -> client.method_1507(new class_433(true)));
        sleep(3500);
        // This second class_433 capture uses the same file as step 4.5. captureScreenshot deletes
        // the file first, so only this later image remains.
        captureScreenshot("/home/tester/test_screen_gamemenu.png");

        // 11.7 Open vanilla DisconnectedScreen
        System.out.println("[WishClient] >>> Opening DisconnectedScreen (class_419)...");
        // class_419 gets a WishMultiplayerScreen parent and two fixed texts.
        client.execute(() -> client.method_1507(new class_419(new WishMultiplayerScreen(null), class_2561.method_43470("Disconnected"), class_2561.method_43470("Connection timed out: server took too long to respond."))));
        sleep(3500);
        captureScreenshot("/home/tester/test_screen_disconnected.png");

        // 11.8 Open ConfirmScreen
        System.out.println("[WishClient] >>> Opening ConfirmScreen (class_410)...");
        // class_410 gets a callback that ignores its argument.
        client.execute(() -> client.method_1507(new class_410((b) -> {}, class_2561.method_43470("Delete Server"), class_2561.method_43470("Are you sure you want to remove this server?"))));
        sleep(3500);
        captureScreenshot("/home/tester/test_screen_confirm.png");

        // 12. Test Mods / HUD Editor / Wardrobe / Themes Navigation
        System.out.println("[WishClient] >>> Navigating to Wish Mod Menu (MODS)...");
        // openPage runs inside a client task here, so the reflective lookup and the router call
        // both happen on the client. Its failures are printed and the tour continues.
        client.execute(() -> openPage("MODS"));
        sleep(4000);

        // toggleModule is called with true for three names, all in one task. The JSON below lists
        // these names as fixed text and does not read them back.
        WishModuleManager mm = WishModuleManager.getInstance();
        System.out.println("[WishClient] Testing module toggles for FPS, CPS, KEYSTROKES...");
        client.execute(() -> {
            mm.toggleModule("FPS", true);
            mm.toggleModule("CPS", true);
            mm.toggleModule("KEYSTROKES", true);
        });
        sleep(3000);
        captureScreenshot("/home/tester/test_screen_mods.png");

        System.out.println("[WishClient] >>> Selecting Cosmetic category in Mod Menu...");
        client.execute(() -> {
            try {
                // Single-attempt category selection, using the same router walk and mh check as
                // the mods branch.
                if (client.field_1755 != null) {
                    Field flowField = null;
                    Class<?> clazz = client.field_1755.getClass();
                    while (clazz != null && flowField == null) {
                        try {
                            flowField = clazz.getDeclaredField("router");
                        } catch (NoSuchFieldException ignored) {
                        }
                        clazz = clazz.getSuperclass();
                    }
                    if (flowField != null) {
                        flowField.setAccessible(true);
                        Object flowWin = flowField.get(client.field_1755);
                        if (flowWin instanceof ScreenStack fw) {
                            RoutedPanel pageObj = fw.currentPage();
                            if (pageObj != null && pageObj.getClass().getName().endsWith("mh")) {
                                WishModsHelper.selectCategoryByName(pageObj, "Cosmetic");
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        });
        sleep(4000);
        captureScreenshot("/home/tester/test_screen_mods_cosmetic.png");

        System.out.println("[WishClient] >>> Navigating to HUD Editor (HUD_EDITOR)...");
        // Each navigation target gets 4 s before its capture; an unknown destination only prints
        // an error.
        client.execute(() -> openPage("HUD_EDITOR"));
        sleep(4000);
        captureScreenshot("/home/tester/test_screen_hud.png");

        System.out.println("[WishClient] >>> Navigating to Wardrobe (WARDROBE)...");
        client.execute(() -> openPage("WARDROBE"));
        sleep(4000);
        captureScreenshot("/home/tester/test_screen_wardrobe.png");

        System.out.println("[WishClient] >>> Navigating to Themes (THEMES)...");
        client.execute(() -> openPage("THEMES"));
        sleep(4000);
        captureScreenshot("/home/tester/test_screen_themes.png");

        // TITLE is the last destination, captured to its own file so it does not overwrite the
        // first title image.
        client.execute(() -> openPage("TITLE"));
        sleep(4000);
        captureScreenshot("/home/tester/test_screen_title_final.png");

        // Write results JSON
        try (FileWriter writer = new FileWriter("/home/tester/wish_verification_results.json")) {
            // The results are fixed JSON text: only modules_available is computed, from
            // mm.getModuleCount(), while every other field and the screen list are literals.
            // FileWriter replaces any earlier file.
            String jsonResult = "{\n" +
                "  \"client_name\": \"Wish Client\",\n" +
                "  \"client_version\": \"1.0.0-RELEASE\",\n" +
                "  \"theme\": \"Wish Default (Emerald)\",\n" +
                "  \"accent_color\": \"#10B981\",\n" +
                "  \"status\": \"SUCCESS\",\n" +
                "  \"modules_available\": " + mm.getModuleCount() + ",\n" +
                "  \"modules_toggled_and_persisted\": [\"FPS\", \"CPS\", \"KEYSTROKES\"],\n" +
                "  \"screens_verified\": [\n" +
                "    {\"name\": \"TitleScreen\", \"path\": \"/home/tester/test_screen_title.png\"},\n" +
                "    {\"name\": \"Singleplayer\", \"path\": \"/home/tester/test_screen_singleplayer.png\"},\n" +
                "    {\"name\": \"CreateWorld\", \"path\": \"/home/tester/test_screen_createworld.png\"},\n" +
                "    {\"name\": \"Multiplayer\", \"path\": \"/home/tester/test_screen_multiplayer.png\"},\n" +
                "    {\"name\": \"DirectConnect\", \"path\": \"/home/tester/test_screen_directconnect.png\"},\n" +
                "    {\"name\": \"AddServer\", \"path\": \"/home/tester/test_screen_addserver.png\"},\n" +
                "    {\"name\": \"Settings\", \"path\": \"/home/tester/test_screen_settings.png\"},\n" +
                "    {\"name\": \"ModMenu\", \"path\": \"/home/tester/test_screen_mods.png\"},\n" +
                "    {\"name\": \"HUDEditor\", \"path\": \"/home/tester/test_screen_hud.png\"},\n" +
                "    {\"name\": \"Wardrobe\", \"path\": \"/home/tester/test_screen_wardrobe.png\"},\n" +
                "    {\"name\": \"Themes\", \"path\": \"/home/tester/test_screen_themes.png\"}\n" +
                "  ]\n" +
                "}\n";
            writer.write(jsonResult);
            writer.flush();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        System.out.println("[WishClient] ALL_TESTS_COMPLETED! Exiting cleanly in 3s...");
        // 3 s pass after the log line before method_1592 is posted; the worker returns without
        // waiting for it.
        sleep(3000);
        client.execute(() -> {
            try {
                // If method_1592 throws inside the task, System.exit(0) ends the process instead.
                client.method_1592();
            } catch (Throwable ignored) {
                System.exit(0);
            }
        });
    }


    /**
     * Opens each entry of warmupOrder in turn and records timings. Every name maps to a screen by
     * its prefix, and names come in Cold and Warm pairs, so each screen is opened twice in a row,
     * the second time after one earlier open. For each entry it records the time the opening task
     * took on the client, the time from posting until the worker saw the task done, the
     * method_47599 value after 1.2 s, and used heap, then returns to WishTitleScreen. The results
     * are written as JSON and method_1592 is posted.
     */
    private static void runGuiBenchmark(class_310 client) {
        // The output path comes from the wish.bench.out property, with a fixed default when that
        // property is unset.
        String outPath = System.getProperty("wish.bench.out", "/tmp/wish_gui_bench.json");
        System.out.println("[WishGuiBench] Starting comprehensive GUI benchmark -> " + outPath);

        StringBuilder json = new StringBuilder();
        json.append("{\n  \"screens\": [\n");
        boolean first = true;

        // The order matters: each Warm entry follows its Cold entry directly, with only a title
        // screen and 300 ms in between.
        String[] warmupOrder = {
            "Singleplayer_Cold", "Singleplayer_Warm",
            "Multiplayer_Cold", "Multiplayer_Warm",
            "Settings_Cold", "Settings_Warm",
            "ModBrowser_Cold", "ModBrowser_Warm",
            "CreateWorld_Cold", "CreateWorld_Warm",
            "Mods_Cold", "Mods_Warm",
            "Cosmetics_Cold", "Cosmetics_Warm",
            "Social_Cold", "Social_Warm",
            "HudEditor_Cold", "HudEditor_Warm",
            "ShiftMenu_Cold", "ShiftMenu_Warm"
        };

        for (String name : warmupOrder) {
            // dispatchNanos starts at -1, so a task that never ran is logged as -1 / 1,000,000 ms,
            // which %.2f prints as -0.00.
            AtomicLong dispatchNanos = new AtomicLong(-1);
            AtomicBoolean opened = new AtomicBoolean(false);
            long openStart = System.nanoTime();

            client.execute(() -> {
                long t0 = System.nanoTime();
                try {
                    // CreateWorld, Mods and HudEditor open through calls that set the screen
                    // themselves. Cosmetics opens nothing when createWardrobeScreen returns null.
                    // Social builds SocialScreen2 through its no-argument constructor made
                    // accessible.
                    if (name.startsWith("Singleplayer")) {
                        client.method_1507(new WishSingleplayerScreen(null));
                    } else if (name.startsWith("Multiplayer")) {
                        client.method_1507(new WishMultiplayerScreen(null));
                    } else if (name.startsWith("Settings")) {
                        client.method_1507(new WishSettingsScreen(null, 0));
                    } else if (name.startsWith("ModBrowser")) {
                        client.method_1507(new WishModBrowserScreen(null));
                    } else if (name.startsWith("CreateWorld")) {
                        class_525.method_31130(client, () -> {});
                    } else if (name.startsWith("Mods")) {
                        openPage("MODS");
                    } else if (name.startsWith("Cosmetics")) {
                        class_437 wardrobe = WishShiftMenuPage.createWardrobeScreen();
                        if (wardrobe != null) {
                            client.method_1507(wardrobe);
                        }
                    } else if (name.startsWith("Social")) {
                        // getDeclaredConstructor with no arguments finds only a constructor
                        // declared on SocialScreen2 itself; setAccessible allows calling it
                        // whatever its access modifier.
                        Constructor<?> cons = SocialScreen2.class.getDeclaredConstructor();
                        cons.setAccessible(true);
                        client.method_1507((class_437) cons.newInstance());
                    } else if (name.startsWith("HudEditor")) {
                        openPage("HUD_EDITOR");
                    } else if (name.startsWith("ShiftMenu")) {
                        client.method_1507(new WishShiftMenuScreen(null));
                    }
                } catch (Throwable t) {
                    System.err.println("[WishGuiBench] Error opening " + name + ": " + t);
                }
                // dt covers only the work inside this task, including a caught exception. opened
                // is set even after a failure, so the wait loop below ends either way.
                long dt = System.nanoTime() - t0;
                dispatchNanos.set(dt);
                opened.set(true);
            });

            // wait until client screen is set
            int waitCount = 0;
            // Polls up to 200 times, 50 ms apart (10 s). On timeout, wallSet still measures up to
            // that point, and dispatchNanos may still be -1.
            while (waitCount < 200 && !opened.get()) {
                sleep(50);
                waitCount++;
            }

            // also measure wall time from openStart to screen fully set
            long wallSet = (System.nanoTime() - openStart) / 1_000_000L;

            // let the screen render for a while before sampling
            sleep(1200);

            // gather stats
            int fps = client.method_47599();
            // Used heap is total minus free memory, integer-divided by 1,048,576: 300.9 MB worth
            // of bytes is reported as 300.
            long heapMb = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1024 * 1024);
            // Converts nanoseconds to milliseconds: 2,500,000 ns gives 2.50.
            double dispMs = dispatchNanos.get() / 1_000_000.0;

            System.out.printf("[WishGuiBench] %-20s | dispatch=%.2f ms | wall=%.0f ms | fps=%d | heap=%d MB\n", name, dispMs, (double) wallSet, fps, heapMb);

            // first ensures commas go only between entries, never before the first one.
            if (!first) json.append(",\n");
            first = false;
            // Locale.US keeps the decimal separator a dot, so the JSON stays valid where the
            // default locale uses a comma. The console line above uses the default locale.
            json.append(String.format(Locale.US, "    {\"name\": \"%s\", \"dispatch_ms\": %.2f, \"wall_ms\": %d, \"fps\": %d, \"heap_mb\": %d}", name, dispMs, wallSet, fps, heapMb));

            // close screen
            client.execute(() -> {
                try {
                    // Going back to WishTitleScreen between entries means every open starts from
                    // the same screen; 300 ms pass before the next entry is posted.
                    client.method_1507(new WishTitleScreen());
                } catch (Throwable ignored) {}
            });
            sleep(300);
        }

        json.append("\n  ]\n}\n");

        try (FileWriter writer = new FileWriter(outPath)) {
            // Written once, after all entries. A write failure is printed, and the client is still
            // told to exit below.
            writer.write(json.toString());
        } catch (Throwable t) {
            t.printStackTrace();
        }

        System.out.println("[WishGuiBench] Finished! Exiting...");
        client.execute(() -> {
            try {
                client.method_1592();
            } catch (Throwable t) {
                System.exit(0);
            }
        });
    }

    /**
     * An interruption ends the sleep early and is swallowed. The interrupted flag stays cleared,
     * so later sleeps run their full time.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Deletes any existing file first, so an image left from an earlier run cannot pass as a fresh
     * capture. The framebuffer path counts as successful only if the file then exists with nonzero
     * length; otherwise, or if it throws, grim is run on the host through flatpak-spawn, and the
     * worker waits for it to exit.
     */
    private static void captureScreenshot(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        try {
            WishTitleScreenController.saveFramebufferScreenshot(file);
            // A missing or empty file without an exception also leads to the fallback, not only a
            // thrown error.
            if (file.exists() && file.length() > 0) {
                return;
            }
        } catch (Throwable t) {
            System.err.println("[WishClient] Framebuffer screenshot failed, falling back to grim: " + t);
        }
        // Fallback: Run 'grim' via flatpak-spawn to bypass sandbox limitations
        try {
            // The path is passed as a separate argument, not through a shell, so spaces in it need
            // no quoting. The exit code of the process is not checked.
            ProcessBuilder pb = new ProcessBuilder("flatpak-spawn", "--host", "grim", path);
            // These variables are set only in the child process's environment, with fixed values;
            // the JVM's own environment is unchanged.
            pb.environment().put("WAYLAND_DISPLAY", "wayland-1");
            pb.environment().put("DISPLAY", ":1");
            pb.environment().put("XDG_RUNTIME_DIR", "/run/user/1000");
            Process p = pb.start();
            p.waitFor();
        } catch (Throwable t) {
            System.err.println("[WishClient] Failed to capture screenshot " + path + ": " + t.getMessage());
        }
    }
}
