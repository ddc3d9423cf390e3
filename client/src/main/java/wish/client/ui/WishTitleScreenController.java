/*
 * Registers one screen-initialisation listener. For each new screen it decides whether to leave
 * the screen alone, swap it for a Wish replacement, or attach extra render and click hooks. The
 * decision runs through ordered checks: vanilla-theme badges first, then title, singleplayer,
 * multiplayer and options swaps, then screens kept vanilla, and last the loading, connect and
 * general screens that get custom background, button and loading-screen drawing. Screen kinds are
 * recognised by instanceof tests plus substring matches on the qualified class name or title text,
 * and private state is read through reflection with fallbacks when a lookup fails. The remaining
 * static members cover account lookups, parallax state shared by the background and flow-render
 * hooks, create-world tab helpers, and a screenshot routine that tries three capture strategies in
 * turn.
 */
package wish.client.ui;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.selvotro.feather.FlowScreen;
import net.selvotro.feather.WishTitleScreen;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_11909;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_8087;

import wish.client.config.WishClientConfig;
import wish.client.gui.WishBackgroundTexture;
import wish.client.gui.WishRenderEngine;

/**
 * Holds only static members. initialize must run for any of the hooks to exist, and calling it
 * again registers a second AFTER_INIT listener alongside the first; the other methods are reached
 * from that listener or called directly.
 */
public class WishTitleScreenController {

    /**
     * Overwritten with the pointer position on every overlay render by
     * renderScreenOverlayAndButtons.
     */
    private static int lastMouseX = 0;
    private static int lastMouseY = 0;

    // Screenshot tracking flags
    private static boolean savedSingleplayerShot = false;
    private static boolean savedMultiplayerShot = false;
    private static boolean savedSettingsShot = false;
    private static boolean savedModsShot = false;
    private static boolean savedCreateWorldShot = false;
    private static boolean savedEditWorldShot = false;
    private static boolean savedAddServerShot = false;
    private static boolean savedLoadingShot = false;
    private static boolean savedSavingShot = false;
    private static boolean savedConnectShot = false;
    private static boolean savedLoadingResourcesShot = false;
    private static boolean savedTerrainShot = false;

    // Account dropdown state
    public static boolean accountDropdownOpen = false;

    /**
     * One account row as getAccounts builds it: the account id, its display name, and whether it
     * was the selected account when the list was built.
     */
    public static class AccountItem {
        public final java.util.UUID uuid;
        public final String name;
        public final boolean active;

        public AccountItem(java.util.UUID uuid, String name, boolean active) {
            this.uuid = uuid;
            this.name = name;
            this.active = active;
        }
    }

    /**
     * Fetch real Minecraft accounts from AccountStateHolder via GuiceServices
     */
    public static java.util.List<AccountItem> getAccounts(net.minecraft.class_310 client) {
        // The list is filled from the account holder when possible. Any Throwable from the service
        // lookup or the iteration is swallowed, so a missing service, a null holder or a null
        // account list simply leaves the list empty for the fallback below.
        java.util.List<AccountItem> list = new java.util.ArrayList<>();
        try {
            net.selvotro.feather.AccountStateHolder holder = net.selvotro.feather.GuiceServices.getInstance(net.selvotro.feather.AccountStateHolder.class);
            if (holder != null) {
                net.selvotro.feather.AccountModels.AccountList accountList = holder.getAccountList();
                if (accountList != null) {
                    java.util.UUID selectedId = accountList.getSelectedId();
                    for (net.selvotro.feather.AccountModels.MinecraftAccount acc : accountList.getAccounts()) {
                        // With a null selected id every account is inactive; otherwise each
                        // account whose id equals it is marked active.
                        boolean isActive = selectedId != null && selectedId.equals(acc.getId());
                        list.add(new AccountItem(acc.getId(), acc.getName(), isActive));
                    }
                }
            }
        } catch (Throwable ignored) {}

        // The result is never empty. When nothing was found, one active entry is added with a
        // fresh random UUID, so its id differs on every call and matches no stored account. Its
        // name comes from client.method_1548().method_1676() when the client and that object are
        // non-null, and is Player otherwise.
        if (list.isEmpty()) {
            String primaryName = "Player";
            if (client != null && client.method_1548() != null) {
                primaryName = client.method_1548().method_1676();
            }
            list.add(new AccountItem(java.util.UUID.randomUUID(), primaryName, true));
        }
        return list;
    }

    /**
     * Resolve the active Minecraft account name
     */
    public static String getCurrentAccountName(net.minecraft.class_310 client) {
        // The selected account from the holder wins; findSelectedAccount is called twice, once to
        // test presence and once to read it. Any Throwable there falls through to
        // client.method_1548().method_1676(), and a null client or null method_1548 result gives
        // Player.
        try {
            net.selvotro.feather.AccountStateHolder holder = net.selvotro.feather.GuiceServices.getInstance(net.selvotro.feather.AccountStateHolder.class);
            if (holder != null) {
                net.selvotro.feather.AccountModels.AccountList accountList = holder.getAccountList();
                if (accountList != null && accountList.findSelectedAccount().isPresent()) {
                    return accountList.findSelectedAccount().get().getName();
                }
            }
        } catch (Throwable ignored) {}
        if (client != null && client.method_1548() != null) {
            return client.method_1548().method_1676();
        }
        return "Player";
    }

    /**
     * Play the UI click sound
     */
    private static void playButtonClick() {
        // Any Throwable from the sound call is swallowed, so a button click never fails because of
        // its sound.
        try {
            net.selvotro.feather.SoundUtil.playUiClick();
        } catch (Throwable ignored) {}
    }



    public static void initialize() {
        System.out.println("[WishTitleScreen] Registering Wish Client screen lifecycle listeners...");

        // The callback receives width and height as they are at this init. Every lambda registered
        // inside captures those values, so layout math in later frames and clicks uses the
        // init-time size.
        ScreenEvents.AFTER_INIT.register((class_310 client, class_437 screen, int width, int height) -> {
            // Flow screens are left untouched
            if (screen instanceof net.selvotro.feather.FlowScreen) {
                return;
            }
            String className = screen != null ? screen.getClass().getName() : "null";
            String niceClassName = className;
            // This only changes the logged text: a qualified name containing feather or dawn is
            // printed as WishFlowScreen plus its simple name.
            if (className.contains("feather") || className.contains("dawn")) {
                niceClassName = "WishFlowScreen." + screen.getClass().getSimpleName();
            }
            System.out.println("[WishTitleScreen] Screen AFTER_INIT: " + niceClassName + " (" + width + "x" + height + ")");

            // CLASSIC THEME: skip initialization overrides & interjection
            if (WishClientConfig.getInstance().isVanillaTheme()) {
                // Only the unreplaced title screen gets the badge. A class name containing "WishTitleScreen"
                // counts as the replacement, and is skipped here and in the redirect below.
                if (screen instanceof class_442 && !screen.getClass().getName().contains("WishTitleScreen")) {
                    // Show a badge to allow re-enabling modern UI
                    try {
                        // The badge sits 8 pixels from the top and right edges: with width 854 it
                        // spans x 754 to 846 at y 8 to 28.
                        int btnW = 92;
                        // Clicking turns the vanilla theme off and hands a new WishTitleScreen to
                        // client.method_1507 through client.execute.
                        net.minecraft.class_4185 onBtn = net.minecraft.class_4185.method_46430(net.minecraft.class_2561.method_43470("★ Wish UI"), btn -> {
                            WishClientConfig.getInstance().setVanillaTheme(false);
                            client.execute(() -> client.method_1507(new WishTitleScreen()));
                        }).method_46434(width - btnW - 8, 8, btnW, 20).method_46431();
                        
                        // Fabric's Screens.getButtons list allows adding buttons to the screen, so
                        // the badge joins the screen's widgets; any failure just leaves the screen
                        // without a badge.
                        net.fabricmc.fabric.api.client.screen.v1.Screens.getButtons(screen).add(onBtn);
                    } catch (Throwable ignored) {}
                } else if (screen instanceof net.minecraft.class_433 && !(screen instanceof net.selvotro.feather.WishPauseScreen)) {
                    try {
                        int btnW = 204;
                        int btnH = 20;
                        // The 204-wide button is centred, and its top is height / 4 + 148 unless
                        // that would leave less than 8 pixels below it. At width 854 x is 325. At
                        // height 480 the top is min(452, 268) = 268. At height 200 it is min(172,
                        // 198) = 172.
                        int btnX = width / 2 - btnW / 2;
                        int btnY = Math.min(height - btnH - 8, height / 4 + 148);
                        net.minecraft.class_4185 pauseOnBtn = net.minecraft.class_4185.method_46430(net.minecraft.class_2561.method_43470("★ Wish Client UI"), btn -> {
                            WishClientConfig.getInstance().setVanillaTheme(false);
                            client.execute(() -> client.method_1507(new net.selvotro.feather.WishPauseScreen()));
                        }).method_46434(btnX, btnY, btnW, btnH).method_46431();
                        
                        net.fabricmc.fabric.api.client.screen.v1.Screens.getButtons(screen).add(pauseOnBtn);
                    } catch (Throwable ignored) {}
                }
                // In vanilla theme every screen stops here, so none of the swaps or styling hooks
                // below are attached.
                return;
            }

            // ─── Title Screen Configuration ───
            if (isTitleScreen(screen)) {
                // A vanilla title screen is swapped for WishTitleScreen. If building or opening it
                // throws, navigation falls back to page "TITLE". Nothing is hooked onto the vanilla
                // instance, because it is being replaced.
                if (screen instanceof class_442 && !screen.getClass().getName().contains("WishTitleScreen")) {
                    // isTitleScreen accepts any qualified name containing Title, so this branch
                    // runs before the singleplayer, multiplayer and options checks. A screen
                    // matching both is treated as a title screen.
                    System.out.println("[WishTitleScreen] Intercepted vanilla TitleScreen -> redirecting to Wish Title Screen (ey)!");
                    client.execute(() -> {
                        try {
                            client.method_1507(new net.selvotro.feather.WishTitleScreen());
                        } catch (Throwable t) {
                            t.printStackTrace();
                            WishNavigation.openPage(client, "TITLE");
                        }
                    });
                    return; // Skip further customization on this vanilla screen instance
                }

                // allowMouseClick cancels the click when the handler returns false, so a true
                // result from onTitleScreenMouseClicked would block vanilla handling. That method
                // as shown always returns false, so every click passes on.
                ScreenMouseEvents.allowMouseClick(screen).register((class_437 s, class_11909 event) -> {
                    boolean handled = onTitleScreenMouseClicked(s, event.comp_4798(), event.comp_4799());
                    if (handled) {
                        return false; // Stop click propagation so no vanilla buttons are triggered!
                    }
                    return true;
                });

                // Only FlowScreen instances reach onPostFlowRender, and its body is empty, so this
                // hook draws nothing extra.
                ScreenEvents.afterRender(screen).register((class_437 s, class_332 context, int mouseX, int mouseY, float delta) -> {
                    if (s instanceof FlowScreen) {
                        onPostFlowRender((FlowScreen) s, context, mouseX, mouseY, delta);
                    }
                });
                // Title screens stop here, so the general background, layout and button styling
                // further down never apply to them.
                return;
            }
            // ─── Singleplayer Screen replacement ───
            if (screen instanceof net.minecraft.class_526 && !(screen instanceof WishSingleplayerScreen)) {
                // The swap is queued through client.execute. The replacement is built with the
                // parent it reads from the original screen when reflection succeeds.
                client.execute(() -> {
                    try {
                        // This is the parent used when reflection below fails or the field does
                        // not hold a class_437.
                        net.minecraft.class_437 parent = client.field_1755;
                        // Try to extract parent of class_526
                        try {
                            // getDeclaredField only looks at fields declared on class_526 itself
                            // and throws when field_3221 is absent; the inner catch turns that
                            // into keeping the default parent.
                            java.lang.reflect.Field f = net.minecraft.class_526.class.getDeclaredField("field_3221");
                            f.setAccessible(true);
                            Object val = f.get(screen);
                            if (val instanceof net.minecraft.class_437) {
                                parent = (net.minecraft.class_437) val;
                            }
                        } catch (Throwable ignored) {}

                        // A failure building or opening WishSingleplayerScreen is only printed to
                        // the error stream.
                        client.method_1507(new WishSingleplayerScreen(parent));
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                });
                return;
            }
            // ─── Multiplayer Screen replacement ───
            if (screen instanceof net.minecraft.class_500 && !(screen instanceof WishMultiplayerScreen)) {
                // This follows the same pattern as the singleplayer swap, taking the parent from
                // class_500's field_3049 and falling back to client.field_1755.
                client.execute(() -> {
                    try {
                        net.minecraft.class_437 parent = client.field_1755;
                        // Try to extract parent of class_500
                        try {
                            java.lang.reflect.Field f = net.minecraft.class_500.class.getDeclaredField("field_3049");
                            f.setAccessible(true);
                            Object val = f.get(screen);
                            if (val instanceof net.minecraft.class_437) {
                                parent = (net.minecraft.class_437) val;
                            }
                        } catch (Throwable ignored) {}

                        client.method_1507(new WishMultiplayerScreen(parent));
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                });
                return;
            }
            if (isOptionsScreen(screen)) {
                net.minecraft.class_437 targetScreenPreserved = screen;
                // The category is resolved now, from the screen being initialised, and both values
                // are captured by the task queued below, which builds the replacement later.
                int initialCategoryPreserved = resolveInitialCategory(screen);
                
                client.execute(() -> {
                    try {
                        // extractParent searches the original screen's fields for another screen
                        // and falls back to client.field_1755.
                        net.minecraft.class_437 parent = extractParent(targetScreenPreserved, client);
                        client.method_1507(new WishSettingsScreen(parent, initialCategoryPreserved));
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                });
                return;
            }
            // Wish replacements and flow screens get none of the layout or styling hooks below.
            // isOptionsScreen also excludes WishSettingsScreen, so a replacement is never
            // redirected again.
            if (screen instanceof WishSingleplayerScreen || screen instanceof WishMultiplayerScreen || screen instanceof WishSettingsScreen || screen instanceof net.selvotro.feather.FlowScreen) {
                return;
            }

            // PAUSE/DEATH MENUS: Keep vanilla menu layout without modern interjections!
            if (screen instanceof net.minecraft.class_465 ||
                screen instanceof net.minecraft.class_408 ||
                screen instanceof net.minecraft.class_433 ||
                screen instanceof net.minecraft.class_418 ||
                (screen != null && (
                    screen.getClass().getName().toLowerCase().contains("chat") ||
                    screen.getClass().getName().contains("433") ||
                    screen.getClass().getName().contains("GameMenu") ||
                    screen.getClass().getName().contains("DeathScreen") ||
                    screen.getClass().getName().contains("418")
                ))
            ) {
                // Screens are matched by instanceof and by class-name substrings: chat in any
                // case, 433, GameMenu, DeathScreen or 418 anywhere in the qualified name. Any
                // match keeps the vanilla look.
                return;
            }

            // The layout correction applies only while client.field_1687 is non-null and the
            // screen is neither a loading screen nor a connect screen by the predicates below.
            if (client != null && client.field_1687 != null && !isLoadingScreen(screen) && !isConnectScreen(screen)) {
                // Keeps low widgets in the centre column above the bottom edge
                java.lang.Runnable enforceInGameLayout = () -> {
                    try {
                        // leftX and rightX bound a 190-pixel band around the centre, and
                        // safeBottomY keeps 36 pixels clear at the bottom. At 854 by 480 the band
                        // is x 332 to 522 and the safe bottom is 444.
                        int leftX = width / 2 - 95;
                        int rightX = width / 2 + 95;
                        int safeBottomY = height - 36;

                        java.util.List<net.minecraft.class_339> buttons = net.fabricmc.fabric.api.client.screen.v1.Screens.getButtons(screen);
                        for (net.minecraft.class_339 widget : buttons) {
                            int x = widget.method_46426();
                            int y = widget.method_46427();
                            int w = widget.method_25368();
                            int h = widget.method_25364();
                            // A widget qualifies when its bottom edge passes height - 24 (456 at
                            // height 480) and it overlaps the band even partly. It is only ever
                            // moved up, to safeBottomY - h but never above y 4. A 20-high button
                            // at y 460 moves to 424; one at y 430 has its bottom at 450, so it is
                            // untouched.
                            boolean inBottomHalf = y + h > (height - 24);
                            boolean isPairedColumn = x < rightX && (x + w) > leftX;
                            if (inBottomHalf && isPairedColumn) {
                                int targetY = Math.max(4, safeBottomY - h);
                                if (targetY < y) {
                                    widget.method_46419(targetY);
                                }
                            }
                        }
                    } catch (java.lang.Throwable ignored) {}
                };

                // The correction runs once now and again before every render, so positions are
                // re-applied each frame using the init-time width and height. Any Throwable inside
                // it is swallowed.
                enforceInGameLayout.run();
                ScreenEvents.beforeRender(screen).register((class_437 scr, class_332 ctx, int mx, int my, float pt) -> enforceInGameLayout.run());
            }

            isLevelLoadingScreen(screen);
            isMessageScreen(screen);
            // isLoadingScreen also accepts connect screens by class, so both flags can be true for
            // the same screen.
            boolean isConnect = isConnectScreen(screen);
            boolean isReceiving = isLoadingScreen(screen);

            if (isConnect || isReceiving) {
                ScreenMouseEvents.allowMouseClick(screen).register((class_437 s, class_11909 event) -> {
                    double mx = event.comp_4798();
                    double my = event.comp_4799();
                    
                    // The hit rectangle is rebuilt from fixed constants and the init-time size. At
                    // 854 by 480, totalContentH is 238, so the base is max(34, 121 - 16) = 105.
                    // Adding 110 gives cardY = 215. The button then spans x 375 to 479 and y 335
                    // to 363.
                    int cx = width / 2;
                    float cardW = Math.min(440, width - 40);
                    float cardH = 104f;
                    float headerH = 24f;
                    float totalContentH = headerH * 2 + 16 + 22 + 8 + 16 + 24 + cardH;
                    float cardY = Math.max(34, (height - totalContentH) / 2f - 16) + headerH + headerH + 16 + 22 + 24;
                    
                    float btnW = 104f;
                    float btnH = 28f;
                    float btnX = cx - btnW / 2f;
                    float btnY = cardY + cardH + 16;
                    
                    // A click inside the rectangle, edges included, is consumed by returning false
                    // whether or not a cancel path works. Clicks elsewhere pass on.
                    if (mx >= btnX && mx <= btnX + btnW && my >= btnY && my <= btnY + btnH) {
                        System.out.println("[WishTitleScreen] Cancel clicked on Loading/ConnectScreen!");
                        boolean canceled = false;
                        try {
                            // The first declared single-parameter method whose parameter type name
                            // contains 4185 is invoked with a null argument. getDeclaredMethods
                            // returns methods in no particular order, so with several such methods
                            // any one of them may be picked; only methods declared on the screen's
                            // own class are searched.
                            java.lang.reflect.Method[] methods = s.getClass().getDeclaredMethods();
                            for (java.lang.reflect.Method m : methods) {
                                if (m.getParameterCount() == 1) {
                                    Class<?> paramType = m.getParameterTypes()[0];
                                    if (paramType.getName().contains("4185")) {
                                        m.setAccessible(true);
                                        m.invoke(s, new Object[]{null});
                                        canceled = true;
                                        break;
                                    }
                                }
                            }
                        } catch (Throwable t) {}
                        
                        // The fallback reads field_2412 from the screen's own class and hands it
                        // to client.method_1507, or a WishMultiplayerScreen with a null parent
                        // when the field is null. A missing field or a failed cast leaves the
                        // screen as it is.
                        if (!canceled) {
                            try {
                                java.lang.reflect.Field f2 = s.getClass().getDeclaredField("field_2412");
                                f2.setAccessible(true);
                                net.minecraft.class_437 parent = (net.minecraft.class_437) f2.get(s);
                                client.method_1507(parent != null ? parent : new WishMultiplayerScreen(null));
                            } catch (Throwable t) {}
                        }
                        return false;
                    }
                    return true;
                });
            }

            // Loading screens get only this afterRender hook; the return skips the background and
            // overlay hooks registered below.
            if (isReceiving) {
                ScreenEvents.afterRender(screen).register((class_437 s, class_332 context, int mouseX, int mouseY, float delta) -> {
                    try {
                        renderModernLoadingScreen(client, context, s, width, height, mouseX, mouseY);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                });
                return;
            }

            // The theme setting is read on every frame, so switching to vanilla stops this drawing
            // without a re-init.
            ScreenEvents.afterBackground(screen).register((class_437 currentScreen, class_332 context, int mouseX, int mouseY, float delta) -> {
                try {
                    if (WishClientConfig.getInstance().isVanillaTheme()) return;
                    boolean currLoading = isLoadingScreen(currentScreen);
                    if (currLoading) return;
                    renderScreenBackgroundAndContainers(client, context, currentScreen, width, height);
                } catch (Throwable t) {
                    System.err.println("[WishTitleScreen] Error in afterBackground: " + t);
                    t.printStackTrace();
                }
            });

            // A screen that only counts as loading at render time, for example because its title
            // text changed to a progress word, is routed to renderModernLoadingScreen instead of
            // the button overlay.
            ScreenEvents.afterRender(screen).register((class_437 currentScreen, class_332 context, int mouseX, int mouseY, float delta) -> {
                try {
                    if (WishClientConfig.getInstance().isVanillaTheme()) return;
                    boolean currLoading = isLoadingScreen(currentScreen);
                    if (currLoading) {
                        renderModernLoadingScreen(client, context, currentScreen, width, height, mouseX, mouseY);
                        return;
                    }
                    renderScreenOverlayAndButtons(client, context, currentScreen, width, height, mouseX, mouseY);
                } catch (Throwable t) {
                    System.err.println("[WishTitleScreen] Error in afterRender: " + t);
                    t.printStackTrace();
                }
            });

        });

        System.out.println("[WishTitleScreen] Modern Title Screen & Menu Controller initialized.");
    }

    /**
     * Matches on the whole qualified name, package included. Any class whose name contains "WishTitleScreen" or
     * "Title" counts, as does any class_442. A null screen returns false.
     */
    public static boolean isTitleScreen(class_437 screen) {
        if (screen == null) return false;
        // Wish title screen or vanilla title screen
        String name = screen.getClass().getName();
        return name.contains("WishTitleScreen") || name.contains("Title") || screen instanceof net.minecraft.class_442;
    }

    public static boolean isOptionsScreen(net.minecraft.class_437 screen) {
        // Wish settings screens and flow screens are rejected first, so a replacement opened by
        // the options redirect never matches itself.
        if (screen == null || screen instanceof WishSettingsScreen || screen instanceof net.selvotro.feather.FlowScreen) return false;
        if (screen instanceof net.minecraft.class_429 || screen instanceof net.minecraft.class_4667 || screen instanceof net.minecraft.class_415 || screen instanceof net.minecraft.class_5375) return true;
        
        String name = screen.getClass().getName();
        // The name test catches option screens the instanceof checks miss. Because OptionsScreen
        // is a substring, every qualified name containing it matches, including the more specific
        // names listed after it.
        return name.contains("OptionsScreen") ||
               name.contains("KeybindsScreen") ||
               name.contains("SoundOptions") ||
               name.contains("VideoOptions") ||
               name.contains("SkinOptions") ||
               name.contains("LanguageOptions") ||
               name.contains("ChatOptions") ||
               name.contains("AccessibilityOptions") ||
               name.contains("MouseOptions");
    }

    /**
     * The first matching rule wins, so order matters: a name containing both Sound and Chat yields
     * 2, not 3. Digit substrings match anywhere in the qualified name. A null screen or no match
     * gives 0. For example, a class named ChatOptionsScreen misses the first three rules and
     * returns 3.
     */
    public static int resolveInitialCategory(net.minecraft.class_437 screen) {
        if (screen == null) return 0;
        String name = screen.getClass().getName();
        
        if (screen instanceof net.minecraft.class_446 || name.contains("VideoOptions") || name.contains("446")) return 0; // Video
        if (screen instanceof net.minecraft.class_457 || screen instanceof net.minecraft.class_6599 || name.contains("Keybind") || name.contains("Mouse") || name.contains("457") || name.contains("6599") || name.contains("458") || name.contains("4288")) return 1; // Controls
        if (screen instanceof net.minecraft.class_443 || name.contains("Sound") || name.contains("Audio") || name.contains("443")) return 2; // Music & Sounds
        if (screen instanceof net.minecraft.class_404 || screen instanceof net.minecraft.class_6777 || name.contains("Chat") || name.contains("Online") || name.contains("404") || name.contains("6777")) return 3; // Chat
        if (name.contains("Performance") || name.contains("Shader")) return 4; // Performance
        if (screen instanceof net.minecraft.class_415 || name.contains("Accessibility") || name.contains("415") || name.contains("4189")) return 5; // Accessibility
        if (screen instanceof net.minecraft.class_426 || name.contains("Language") || name.contains("426")) return 6; // Language
        if (screen instanceof net.minecraft.class_440 || name.contains("Skin") || name.contains("440")) return 7; // Skin Customization
        if (screen instanceof net.minecraft.class_5375 || name.contains("Pack") || name.contains("Resource") || name.contains("5375")) return 8; // Resource Packs
        
        return 0; // Default to Video / Default settings
    }

    /**
     * The first non-null field on the screen's own class whose type is class_437 or a subtype, and
     * whose value is not the screen itself, is returned. Then the direct superclass is searched
     * the same way, but deeper ancestors are not. Field order is unspecified, so with several such
     * fields any one may be picked. No match, a null screen or any reflection error returns
     * client.field_1755.
     */
    public static net.minecraft.class_437 extractParent(net.minecraft.class_437 screen, net.minecraft.class_310 client) {
        try {
            for (java.lang.reflect.Field f : screen.getClass().getDeclaredFields()) {
                if (net.minecraft.class_437.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    Object val = f.get(screen);
                    if (val instanceof net.minecraft.class_437 && val != screen) {
                        return (net.minecraft.class_437) val;
                    }
                }
            }
            if (screen.getClass().getSuperclass() != null) {
                for (java.lang.reflect.Field f : screen.getClass().getSuperclass().getDeclaredFields()) {
                    if (net.minecraft.class_437.class.isAssignableFrom(f.getType())) {
                        f.setAccessible(true);
                        Object val = f.get(screen);
                        if (val instanceof net.minecraft.class_437 && val != screen) {
                            return (net.minecraft.class_437) val;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {}
        return client.field_1755;
    }

    /**
     * Each of these predicates returns false for null and otherwise matches by instanceof or by a
     * substring of the fully qualified class name, so any name merely containing the listed digits
     * also counts.
     */
    public static boolean isLevelLoadingScreen(net.minecraft.class_437 screen) {
        if (screen == null) return false;
        String name = screen.getClass().getName();
        return screen instanceof net.minecraft.class_3928 || name.contains("3928") || name.contains("LevelLoadingScreen");
    }

    /**
     * This one tests names only, including the literal text class_434.
     */
    public static boolean isMessageScreen(net.minecraft.class_437 screen) {
        if (screen == null) return false;
        String name = screen.getClass().getName();
        return name.contains("MessageScreen") || name.contains("class_434");
    }

    public static boolean isConnectScreen(net.minecraft.class_437 screen) {
        if (screen == null) return false;
        String name = screen.getClass().getName();
        return screen instanceof net.minecraft.class_412 || name.contains("412") || name.contains("ConnectScreen");
    }

    /**
     * The four name tests are alternatives; any single one, or the instanceof check, is enough.
     */
    public static boolean isReceivingLevelScreen(net.minecraft.class_437 screen) {
        if (screen == null) return false;
        String name = screen.getClass().getName();
        return screen instanceof net.minecraft.class_424 || name.contains("424") || name.contains("ReceivingLevelScreen") || name.contains("DownloadingTerrain");
    }

    public static boolean isProgressScreen(net.minecraft.class_437 screen) {
        if (screen == null) return false;
        String name = screen.getClass().getName();
        return screen instanceof net.minecraft.class_435 || name.contains("435") || name.contains("ProgressScreen");
    }

    public static boolean isReconfiguringScreen(net.minecraft.class_437 screen) {
        if (screen == null) return false;
        String name = screen.getClass().getName();
        return screen instanceof net.minecraft.class_8671 || name.contains("8671") || name.contains("Reconfig");
    }

    /**
     * This works from visible text, not class. getMessageScreenText falls back to Preparing
     * Resources..., which contains none of the keywords, so a screen without readable text counts
     * as not saving. A null screen returns false before any lookup.
     */
    public static boolean isSavingWorld(net.minecraft.class_437 screen) {
        if (screen == null) return false;
        String message = getMessageScreenText(screen).toLowerCase();
        return message.contains("saving") ||
               message.contains("save") ||
               message.contains("zapis") ||
               message.contains("zapisywanie");
    }

    /**
     * Exclusions run first. Any qualified name containing Wish, khl, feather or one of the
     * world-screen markers is never treated as loading, even if a later rule would match it.
     */
    public static boolean isLoadingScreen(net.minecraft.class_437 screen) {
        if (screen == null) return false;
        if (screen instanceof FlowScreen || screen instanceof WishLoadingScreen) return false;
        String name = screen.getClass().getName();
        if (name.contains("Wish") || name.contains("khl") || name.contains("feather")) return false;
        if (name.contains("525") || name.contains("CreateWorld")) return false;
        if (name.contains("526") || name.contains("SelectWorld")) return false;
        if (name.contains("524") || name.contains("EditWorld")) return false;

        // The class-based predicates are tried next; only when all of them miss is the title text
        // consulted.
        if (isLevelLoadingScreen(screen)) return true;
        if (isMessageScreen(screen)) return true;
        if (isConnectScreen(screen)) return true;
        if (isReceivingLevelScreen(screen)) return true;
        if (isProgressScreen(screen)) return true;
        if (isReconfiguringScreen(screen)) return true;
        
        try {
            net.minecraft.class_2561 titleText = screen.method_25440();
            if (titleText != null) {
                String text = titleText.getString();
                if (text != null) {
                    String lower = text.toLowerCase();
                    // The lower-cased title is searched for progress words: a title of Joining
                    // world returns true. A null title, null text or a thrown exception ends at
                    // false.
                    return lower.contains("preparing") || lower.contains("connecting") || lower.contains("loading") || 
                           lower.contains("joining") || lower.contains("saving") || lower.contains("downloading") || 
                           lower.contains("terrain") || lower.contains("prepar") || lower.contains("reconfig") || 
                           lower.contains("reading world") || lower.contains("generating world") || lower.contains("saving chunks");
                }
            }
        } catch (Throwable ignored) {}
        
        return false;
    }

    /**
     * Walks from the screen's class up to Object, looking for an int field named field_2542 or
     * whose name contains progress. The first positive value is read as a percentage, so 42 gives
     * 0.42 and anything above 100 is capped at 1. Zero or negative values keep the search going.
     * No match, a null screen or an error gives 0.5.
     */
    public static float getProgressScreenProgress(net.minecraft.class_437 screen) {
        if (screen == null) return 0.5f;
        try {
            Class<?> c = screen.getClass();
            while (c != null && c != Object.class) {
                for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                    if (field.getType() == int.class) {
                        if (field.getName().equals("field_2542") || field.getName().toLowerCase().contains("progress")) {
                            field.setAccessible(true);
                            int val = field.getInt(screen);
                            if (val > 0) {
                                return Math.min(1.0f, val / 100.0f);
                            }
                        }
                    }
                }
                c = c.getSuperclass();
            }
            return 0.5f;
        } catch (Throwable ignored) {}
        return 0.5f;
    }

    public static float getLevelLoadingProgress(net.minecraft.class_437 screen) {
        if (screen == null) return 0.5f;
        try {
            // Only fields declared on the screen's own class are searched. The first positive
            // float field is returned directly, capped at 1. A float field holding zero or less is
            // skipped and not treated as a tracker.
            for (java.lang.reflect.Field field : screen.getClass().getDeclaredFields()) {
                if (field.getType() == float.class) {
                    field.setAccessible(true);
                    float val = field.getFloat(screen);
                    if (val > 0.0f) {
                        return Math.min(1.0f, val);
                    }
                } else {
                    // A non-float field whose type name contains 11653, or whose simple type name
                    // contains Progress, is read as a tracker. Its first no-argument float method
                    // returning a positive value supplies the progress. Method order is
                    // unspecified.
                    if (field.getType().getName().contains("11653") || field.getType().getSimpleName().contains("Progress")) {
                        field.setAccessible(true);
                        Object trackerObj = field.get(screen);
                        if (trackerObj != null) {
                            for (java.lang.reflect.Method m : trackerObj.getClass().getDeclaredMethods()) {
                                if (m.getReturnType() == float.class && m.getParameterCount() == 0) {
                                    m.setAccessible(true);
                                    float val = (float) m.invoke(trackerObj);
                                    if (val > 0.0f) return Math.min(1.0f, val);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable ignored) {}
        // With no usable value the result oscillates over time instead of staying fixed: 0.5 +
        // 0.45 · sin(2t), with t in seconds, ranges from 0.05 to 0.95 and repeats about every 3.14
        // seconds.
        return (float) (0.5 + 0.45 * Math.sin(System.currentTimeMillis() / 1000.0 * 2.0));
    }

    /**
     * Returns the title when it is non-blank. Otherwise it walks up the hierarchy and returns the
     * first non-blank class_2561 held in a field whose type name contains 2561 or whose simple
     * name contains Text. A null screen throws inside both try blocks and ends at the fixed
     * fallback text.
     */
    public static String getMessageScreenText(net.minecraft.class_437 screen) {
        try {
            net.minecraft.class_2561 titleText = screen.method_25440();
            if (titleText != null) {
                String text = titleText.getString();
                if (text != null && !text.trim().isEmpty()) {
                    return text;
                }
            }
        } catch (Throwable ignored) {}

        try {
            Class<?> c = screen.getClass();
            while (c != null && c != Object.class) {
                for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                    if (field.getType().getName().contains("2561") || field.getType().getSimpleName().contains("Text")) {
                        field.setAccessible(true);
                        Object obj = field.get(screen);
                        if (obj instanceof net.minecraft.class_2561) {
                            String text = ((net.minecraft.class_2561) obj).getString();
                            if (text != null && !text.trim().isEmpty()) {
                                return text;
                            }
                        }
                    }
                }
                c = c.getSuperclass();
            }
            return "Preparing Resources...";
        } catch (Throwable ignored) {}
        return "Preparing Resources...";
    }

    /**
     * This uses the reverse order from getMessageScreenText: fields come first, but only those
     * declared on the screen's own class. Blank values and the word connect in any case are
     * skipped. Then the title is used, then the fixed default. A null screen also reaches the
     * default.
     */
    public static String getConnectScreenStatus(net.minecraft.class_437 screen) {
        try {
            for (java.lang.reflect.Field field : screen.getClass().getDeclaredFields()) {
                if (field.getType().getName().contains("2561") || field.getType().getSimpleName().contains("Text")) {
                    field.setAccessible(true);
                    Object obj = field.get(screen);
                    if (obj instanceof net.minecraft.class_2561) {
                        String text = ((net.minecraft.class_2561) obj).getString();
                        if (text != null && !text.trim().isEmpty() && !text.equalsIgnoreCase("connect")) {
                            return text;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {}

        try {
            net.minecraft.class_2561 titleText = screen.method_25440();
            if (titleText != null) {
                String text = titleText.getString();
                if (text != null && !text.trim().isEmpty()) {
                    return text;
                }
            }
        } catch (Throwable ignored) {}

        return "Connecting to Server...";
    }

    /**
     * Draws nothing itself; it queues a swap to a WishLoadingScreen that wraps the current screen.
     * The vanilla-theme check and the WishLoadingScreen checks make it a no-op in those cases.
     */
    public static void renderModernLoadingScreen(net.minecraft.class_310 client, net.minecraft.class_332 context, net.minecraft.class_437 screen, int width, int height, int mouseX, int mouseY) {
        if (WishClientConfig.getInstance().isVanillaTheme()) return;

        try {
            if (client == null) return;
            if (screen instanceof WishLoadingScreen || client.field_1755 instanceof WishLoadingScreen) {
                return; // WishLoadingScreen handles its own rendering
            }

            // Swap the vanilla loading screen for the Wish loading screen
            client.execute(() -> {
                // The check is repeated inside the queued task because several frames can queue
                // tasks before the first one runs; without it each task would open another
                // WishLoadingScreen.
                if (!(client.field_1755 instanceof WishLoadingScreen)) {
                    client.method_1507(new WishLoadingScreen(screen, null));
                }
            });
        } catch (Throwable ignored) {}
    }

    /**
     * This parallax state is shared by renderParallaxBackground and onPreFlowRender. The
     * last-position fields start at -1, meaning no pointer seen yet, and keep the last
     * non-negative position when a call passes negative coordinates.
     */
    private static float bgCurrentShiftX = 0;
    private static float bgCurrentShiftY = 0;
    private static float bgLastMouseX = -1;
    private static float bgLastMouseY = -1;

    public static void renderParallaxBackground(int width, int height, int mouseX, int mouseY) {
        // Nothing is drawn for a non-positive size or while the background texture id is not
        // positive. These returns come before setup2D, so no restore3D is needed on them.
        if (width <= 0 || height <= 0) return;

        int texId = WishBackgroundTexture.getTextureId();
        if (texId <= 0) return;

        WishRenderEngine engine = WishRenderEngine.getInstance();
        engine.setup2D(width, height);

        // Dark base fill
        engine.drawRect(-8, -8, width + 16, height + 16, 0xFF06080E);

        // Cache mouse coordinates inside screen bounds for smoothed interactions
        if (mouseX >= 0 && mouseY >= 0) {
            bgLastMouseX = mouseX;
            bgLastMouseY = mouseY;
        }

        // The overscan margin is at least 48 by 36 pixels, or 5% of the size when that is larger.
        // At 1920 by 1080 it is 96 by 54; at 800 by 600 it stays 48 by 36.
        float maxShiftX = Math.max(48f, width * 0.05f);
        float maxShiftY = Math.max(36f, height * 0.05f);

        // Calculate target parallax displacement (40% of bounds)
        float targetShiftX = 0;
        float targetShiftY = 0;

        if (bgLastMouseX >= 0) {
            // The pointer offset from the centre is normalised to the range -1 to 1 and scaled to
            // 40% of the margin. At x 1440 on a 1920-wide screen the offset is 0.5, so the target
            // is 0.5 × 38.4 = 19.2 pixels.
            float offsetX = (bgLastMouseX - width * 0.5f) / (width * 0.5f);
            offsetX = Math.max(-1.0f, Math.min(1.0f, offsetX));
            targetShiftX = offsetX * (maxShiftX * 0.4f);
        }
        if (bgLastMouseY >= 0) {
            float offsetY = (bgLastMouseY - height * 0.5f) / (height * 0.5f);
            offsetY = Math.max(-1.0f, Math.min(1.0f, offsetY));
            targetShiftY = offsetY * (maxShiftY * 0.4f);
        }

        // Ease current shift values toward the target
        bgCurrentShiftX += (targetShiftX - bgCurrentShiftX) * 0.10f;
        bgCurrentShiftY += (targetShiftY - bgCurrentShiftY) * 0.10f;

        // Draw the background texture with overscan so shifting never shows edges
        engine.drawTexture(
            texId,
            -maxShiftX + bgCurrentShiftX,
            -maxShiftY + bgCurrentShiftY,
            width + maxShiftX * 2,
            height + maxShiftY * 2,
            1.0f
        );

        // This pairs with setup2D above; every path that reached setup2D ends here.
        engine.restore3D();
    }

    public static void renderScreenBackgroundAndContainers(net.minecraft.class_310 client, net.minecraft.class_332 context, net.minecraft.class_437 screen, int width, int height) {
        // With -1 for both coordinates the pointer cache is not updated, so the parallax keeps
        // easing toward the last known position.
        renderScreenBackgroundAndContainers(client, context, screen, width, height, -1, -1);
    }

    public static void renderScreenBackgroundAndContainers(net.minecraft.class_310 client, net.minecraft.class_332 context, net.minecraft.class_437 screen, int width, int height, int mouseX, int mouseY) {
        // These checks repeat the caller's theme, flow and loading exclusions, so direct callers
        // get the same behaviour.
        if (WishClientConfig.getInstance().isVanillaTheme()) return;
        if (screen instanceof net.selvotro.feather.FlowScreen || isLoadingScreen(screen)) return;
        
        // Chat, pause and death screens keep the vanilla background.
        if (screen instanceof net.minecraft.class_408 || 
            screen instanceof net.minecraft.class_433 || 
            screen instanceof net.minecraft.class_418 ||
            (screen != null && (
                screen.getClass().getName().toLowerCase().contains("chat") ||
                screen.getClass().getName().contains("433") ||
                screen.getClass().getName().contains("GameMenu") ||
                screen.getClass().getName().contains("DeathScreen") ||
                screen.getClass().getName().contains("418")
            ))
        ) {
            return;
        }

        try {
            context.method_73199();
        } catch (Throwable ignored) {}

        try {
            // No world loaded: parallax background
            if (client.field_1687 == null) {
                // Chooses between the parallax texture and a translucent fill by whether
                // client.field_1687 is null.
                renderParallaxBackground(width, height, mouseX, mouseY);
            } else {
                // In-game: dark translucent overlay
                net.minecraft.class_332 gc = context;
                WishDrawHelper.fill(gc, 0, 0, width, height, 0x6609090B);
            }
        } catch (Throwable t) {
            // Errors are logged and swallowed so a failed background draw doesn't abort the frame.
            System.err.println("[WishTitleScreen] Error in renderScreenBackgroundAndContainers: " + t);
        }
    }

    private static final java.util.WeakHashMap<net.selvotro.feather.RoutedPanel, net.selvotro.feather.Box> cachedBgMap = new java.util.WeakHashMap<>();
    private static float lastAppliedLeft = -999f;
    private static float lastAppliedTop = -999f;

    // ─── Flow Screen Hookups ───

    public static void onPreFlowRender(net.selvotro.feather.FlowScreen flowScreen, net.minecraft.class_332 context, int mouseX, int mouseY, float delta) {
        // Returns early for a null flow screen, while client.field_1687 is set, or for a
        // non-positive size. Otherwise it stores the pointer into the shared last-position fields
        // that renderParallaxBackground reads.
        if (flowScreen == null) return;
        
        // Nothing to do while a world is loaded
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (client != null && client.field_1687 != null) {
            return;
        }

        int width = flowScreen.field_22789;
        int height = flowScreen.field_22790;
        if (width <= 0 || height <= 0) return;

        // Cache mouse coordinates inside screen bounds for smoothed interactions
        if (mouseX >= 0 && mouseY >= 0) {
            bgLastMouseX = mouseX;
            bgLastMouseY = mouseY;
        }

        // 24 × 0.55 gives a fixed 13.2-pixel cap regardless of screen size; a pointer at the right
        // edge gives an x target of +13.2.
        float maxShift = 24f * 0.55f;

        // Target shift coordinates
        float targetShiftX = 0;
        float targetShiftY = 0;

        if (bgLastMouseX >= 0) {
            float offsetX = (bgLastMouseX - width * 0.5f) / (width * 0.5f);
            offsetX = Math.max(-1.0f, Math.min(1.0f, offsetX));
            targetShiftX = offsetX * maxShift;
        }
        if (bgLastMouseY >= 0) {
            float offsetY = (bgLastMouseY - height * 0.5f) / (height * 0.5f);
            offsetY = Math.max(-1.0f, Math.min(1.0f, offsetY));
            targetShiftY = offsetY * maxShift;
        }
    }

    public static void onPostFlowRender(net.selvotro.feather.FlowScreen flowScreen, net.minecraft.class_332 context, int mouseX, int mouseY, float delta) {
        // Nothing extra is drawn over flow screens.
    }

    public static boolean onFlowMouseClicked(net.selvotro.feather.FlowScreen flowScreen, double mx, double my) {
        // Let Flow widgets and root scroll panes handle clicks.
        return false;
    }

    public static boolean onTitleScreenMouseClicked(net.minecraft.class_437 screen, double mx, double my) {
        // Clicks pass through to the vanilla buttons.
        return false;
    }

    /**
     * These reflection lookups are cached in static fields, so they are resolved once for the
     * whole process from the first create-world screen seen. A checked flag stays true even when
     * nothing was found, so a failed lookup is never retried.
     */
    private static java.lang.reflect.Field cachedCwNavField = null;
    private static boolean cwNavFieldChecked = false;
    private static java.lang.reflect.Field cachedCwTabListField = null;
    private static boolean cwTabListFieldChecked = false;

    /**
     * Draws over every visible, labelled widget of the screen a translucent rounded card with the
     * label, choosing the style from the label text. Create-world tab buttons get their own pass
     * first and are excluded from the main loop.
     */
    private static void renderScreenOverlayAndButtons(net.minecraft.class_310 client, net.minecraft.class_332 context, net.minecraft.class_437 screen, int width, int height, int mouseX, int mouseY) {
        if (WishClientConfig.getInstance().isVanillaTheme()) return;
        lastMouseX = mouseX;
        lastMouseY = mouseY;

        if (screen instanceof net.selvotro.feather.FlowScreen) return;
        // This duplicates the loading check from the render hook so the method behaves the same
        // when called on its own.
        if (isLoadingScreen(screen)) {
            renderModernLoadingScreen(client, context, screen, width, height, mouseX, mouseY);
            return;
        }
        if (screen instanceof net.minecraft.class_408 || screen instanceof net.minecraft.class_433 || screen instanceof net.minecraft.class_418 || 
            (screen != null && (
                screen.getClass().getName().toLowerCase().contains("chat") ||
                screen.getClass().getName().contains("433") ||
                screen.getClass().getName().contains("GameMenu") ||
                screen.getClass().getName().contains("DeathScreen") ||
                screen.getClass().getName().contains("418")
            ))
        ) {
            return;
        }

        try {
            context.method_73199();
        } catch (Throwable ignored) {}

        int cx = width / 2;

        // Screen-type flags
        boolean isSingleWorldScreen = screen != null && (
            screen.getClass().getName().contains("525") || screen.getClass().getName().contains("CreateWorld")
        );
        boolean isEditWorldScreen = screen != null && (
            screen.getClass().getName().contains("524") || screen.getClass().getName().contains("EditWorld")
        );
        boolean isAddServerScreen = screen != null && (
            screen.getClass().getName().contains("422") || screen.getClass().getName().contains("AddServer")
        );
        boolean isDirectConnectScreen = screen != null && (
            screen.getClass().getName().contains("420") || screen.getClass().getName().contains("DirectConnect")
        );
        boolean isDisconnectedScreen = screen != null && (
            screen.getClass().getName().contains("419") || screen.getClass().getName().contains("Disconnected")
        );

        // Without client.field_1772 no label can be measured or drawn, so nothing is painted.
        net.minecraft.class_327 tr = client.field_1772;
        if (tr == null) return;

        // Pre-pass: draw the CreateWorld tab widgets here and exclude them from the main loop
        java.util.Set<net.minecraft.class_339> tabWidgetsSet = new java.util.HashSet<>();
        // The pre-pass only runs for class names containing 525 or CreateWorld.
        if (isSingleWorldScreen) {
            try {
                // The navigation field is found by type name on the first such screen's class and
                // reused for every later one.
                if (!cwNavFieldChecked) {
                    cwNavFieldChecked = true;
                    for (java.lang.reflect.Field f : screen.getClass().getDeclaredFields()) {
                        if (f.getType().getName().contains("8089") || f.getType().getSimpleName().contains("TabNavigationWidget")) {
                            f.setAccessible(true);
                            cachedCwNavField = f;
                            break;
                        }
                    }
                }
                if (cachedCwNavField != null) {
                    Object navWidget = cachedCwNavField.get(screen);
                    if (navWidget != null) {
                        if (!cwTabListFieldChecked) {
                            cwTabListFieldChecked = true;
                            // The first list field whose first element is a class_339 is cached.
                            // If the list is null or empty at this first check, nothing is cached
                            // and later frames skip the tab pass.
                            for (java.lang.reflect.Field f2 : navWidget.getClass().getDeclaredFields()) {
                                if (java.util.List.class.isAssignableFrom(f2.getType())) {
                                    f2.setAccessible(true);
                                    java.util.List<?> candidate = (java.util.List<?>) f2.get(navWidget);
                                    if (candidate == null || candidate.isEmpty() || !(candidate.get(0) instanceof net.minecraft.class_339)) continue;
                                    cachedCwTabListField = f2;
                                    break;
                                }
                            }
                        }
                        if (cachedCwTabListField != null) {
                            java.util.List<?> tabs = (java.util.List<?>) cachedCwTabListField.get(navWidget);
                            if (tabs != null && !tabs.isEmpty() && tabs.get(0) instanceof net.minecraft.class_339) {
                                // The bounding box of all tabs gets one shared card, padded 8
                                // pixels sideways and 2 vertically. Tabs spanning x 100 to 300 and
                                // y 30 to 50 give a card at 92, 28 sized 216 by 24.
                                int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
                                int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
                                for (Object tabObj : tabs) {
                                    net.minecraft.class_339 ts = (net.minecraft.class_339) tabObj;
                                    tabWidgetsSet.add(ts);
                                    minX = Math.min(minX, ts.method_46426());
                                    maxX = Math.max(maxX, ts.method_46426() + ts.method_25368());
                                    minY = Math.min(minY, ts.method_46427());
                                    maxY = Math.max(maxY, ts.method_46427() + ts.method_25364());
                                }
                                if (minX != Integer.MAX_VALUE) {
                                    int bW = maxX - minX;
                                    int bH = maxY - minY;
                                    WishDrawHelper.drawRoundedCard(context, minX - 8, minY - 2, bW + 16, bH + 4, 13f, 0x2AFFFFFF, 0x55FFFFFF);
                                    for (Object tabObj : tabs) {
                                        net.minecraft.class_339 ts = (net.minecraft.class_339) tabObj;
                                        int tx = ts.method_46426(), tw = ts.method_25368(), th = ts.method_25364(), ty = ts.method_46427();
                                        boolean hov = mouseX >= tx && mouseX <= tx + tw && mouseY >= ty && mouseY <= ty + th;
                                        boolean act = false;
                                        // The active state comes from calling method_49611 by name
                                        // through reflection; any failure leaves the tab drawn as
                                        // inactive.
                                        try { act = (boolean) ts.getClass().getMethod("method_49611").invoke(ts); } catch (Throwable ignored2) {}
                                        String tl = "";
                                        try { if (ts.method_25369() != null) tl = ts.method_25369().getString(); } catch (Throwable ignored2) {}
                                        if (act) {
                                            WishDrawHelper.drawRoundedCard(context, tx, ty, tw, th, 8f, 0xFFFFFFFF, 0xFFFFFFFF);
                                            // The label is centred by its measured width, with 8
                                            // used as the text height. The active tab gets dark
                                            // text without a shadow.
                                            WishDrawHelper.drawText(context, tr, tl, tx + (tw - tr.method_1727(tl)) / 2f, ty + (th - 8) / 2f, 0xFF101114, false);
                                        } else {
                                            WishDrawHelper.drawRoundedCard(context, tx, ty, tw, th, 8f, hov ? 0x3DFFFFFF : 0x1AFFFFFF, hov ? 0x77FFFFFF : 0x2AFFFFFF);
                                            WishDrawHelper.drawText(context, tr, tl, tx + (tw - tr.method_1727(tl)) / 2f, ty + (th - 8) / 2f, hov ? 0xFFFFFFFF : 0xFFE2E8F0, true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Throwable ignored2) {}
        }

        // ═══════════════════════════════════════════════════════════
        // MAIN LOOP: translucent rounded buttons, text-only
        // ═══════════════════════════════════════════════════════════
        java.util.List<net.minecraft.class_339> buttons = net.fabricmc.fabric.api.client.screen.v1.Screens.getButtons(screen);
        // A null button list skips the main loop but still reaches the final context call.
        if (buttons != null) {
            for (net.minecraft.class_339 w : buttons) {
                // Skipped here: invisible widgets, tabs already drawn above, class_342 instances
                // and widgets with an empty or unreadable label. These keep only their vanilla
                // look.
                if (!w.field_22764) continue;
                if (tabWidgetsSet.contains(w)) continue;
                int bx = w.method_46426(), by = w.method_46427();
                int bw = w.method_25368(), bh = w.method_25364();
                boolean hovered = w.method_25367(), active = w.field_22763;
                if (w instanceof net.minecraft.class_342) continue;

                String label = "";
                try { if (w.method_25369() != null) label = w.method_25369().getString(); } catch (Throwable ignored) {}
                if (label.isEmpty()) continue;

                String drawLabel = label;
                int labelW = tr.method_1727(drawLabel);
                // Labels wider than bw - 12 are cut one character at a time, with ..., until they
                // fit within bw - 16, keeping at least one character. Buttons 24 pixels wide or
                // less are never cut. With bw 100, cutting starts above 88 pixels and stops at 84
                // or less.
                if (labelW > bw - 12 && bw > 24) {
                    String s = label;
                    while (labelW > bw - 16 && s.length() > 1) {
                        s = s.substring(0, s.length() - 1);
                        drawLabel = s + "...";
                        labelW = tr.method_1727(drawLabel);
                    }
                }

                // The style is chosen from the full, uncut label, in this order: primary, danger
                // while hovered, then the general style with the menu variant.
                boolean isPrimary = isPrimaryAction(label);
                boolean isDanger = label.toLowerCase().contains("disconnect") || label.toLowerCase().contains("quit") ||
                        label.toLowerCase().contains("rozłącz") || label.toLowerCase().contains("wyjdź");
                // Any label containing resource packs or sort by, or ending in >, v or ∨, gets
                // left-aligned text with a chevron.
                boolean isMenuButton = label.toLowerCase().contains("resource packs") ||
                        label.toLowerCase().contains("sort by") || label.endsWith(">") || label.endsWith("v") ||
                        label.endsWith("∨");

                if (isPrimary) {
                    // A disabled primary button gets a dim card and dim unshadowed text, with no
                    // top highlight line, and skips the rest of the loop.
                    if (!active) {
                        WishDrawHelper.drawRoundedCard(context, bx, by, bw, bh, 12f,
                                0x26FFFFFF, 0x38FFFFFF);
                        WishDrawHelper.drawText(context, tr, drawLabel,
                                bx + (bw - labelW) / 2f, by + (bh - 9) / 2f, 0x88FFFFFF, false);
                        continue;
                    }

                    if (hovered) {
                        WishDrawHelper.drawRoundedCard(context, bx, by, bw, bh, 12f,
                                0x44FFFFFF, 0x88FFFFFF);
                        // A 1-pixel line inset 5 pixels from each side runs along the top edge,
                        // stronger on hover.
                        WishDrawHelper.fill(context, bx + 5, by + 1, bw - 10, 1f, 0x68FFFFFF);
                        WishDrawHelper.drawText(context, tr, drawLabel,
                                bx + (bw - labelW) / 2f, by + (bh - 9) / 2f, 0xFFFFFFFF, true);
                    } else {
                        WishDrawHelper.drawRoundedCard(context, bx, by, bw, bh, 12f,
                                0x2EFFFFFF, 0x52FFFFFF);
                        WishDrawHelper.fill(context, bx + 5, by + 1, bw - 10, 1f, 0x44FFFFFF);
                        WishDrawHelper.drawText(context, tr, drawLabel,
                                bx + (bw - labelW) / 2f, by + (bh - 9) / 2f, 0xFFFFFFFF, true);
                    }
                    continue;
                }

                // Danger styling shows only while hovered; a danger button that is not hovered
                // falls through to the general style.
                if (isDanger && hovered) {
                    WishDrawHelper.drawRoundedCard(context, bx, by, bw, bh, 10f,
                            0x70EF4444, 0xFFEF4444);
                    WishDrawHelper.fill(context, bx + 5, by + 1, bw - 10, 1f, 0x4DFFFFFF);
                    WishDrawHelper.drawText(context, tr, drawLabel,
                            bx + (bw - labelW) / 2f, by + (bh - 9) / 2f, 0xFFFFFFFF, true);
                    continue;
                }

                // ── Secondary / general button ──
                WishDrawHelper.drawRoundedCard(context, bx, by, bw, bh, 10f,
                        !active ? 0x26FFFFFF : (hovered ? 0x44FFFFFF : 0x2EFFFFFF),
                        !active ? 0x38FFFFFF : (hovered ? 0x88FFFFFF : 0x52FFFFFF));

                // The highlight line is drawn only for enabled buttons; disabled ones get grey
                // text instead.
                if (active) {
                    WishDrawHelper.fill(context, bx + 5, by + 1, bw - 10, 1f,
                            hovered ? 0x44FFFFFF : 0x20FFFFFF);
                }

                int textColor = !active ? 0xFF888888 : 0xFFFFFFFF;

                if (isMenuButton) {
                    // One trailing marker is stripped from the possibly cut label and the rest
                    // trimmed. When cutting already replaced the end with ..., there is no marker
                    // to strip and the dots stay.
                    String cleanLabel = drawLabel;
                    if (cleanLabel.endsWith(">") || cleanLabel.endsWith("v") || cleanLabel.endsWith("∨")) {
                        cleanLabel = cleanLabel.substring(0, cleanLabel.length() - 1).trim();
                    }
                    WishDrawHelper.drawText(context, tr, cleanLabel, bx + 14, by + (bh - 9) / 2f, textColor, true);
                    WishDrawHelper.drawChevronDown(context, bx + bw - 14, by + bh / 2f, 8.0f, hovered ? 0xFFFFFFFF : 0xFFD4D4D8);
                } else {
                    WishDrawHelper.drawText(context, tr, drawLabel, bx + (bw - labelW) / 2f, by + (bh - 9) / 2f, textColor, true);
                }
            }
        }

        try { context.method_73199(); } catch (Throwable ignored) {}
    }

    /**
     * The first matching rule wins. A class name containing Server but none of the singleplayer
     * markers yields MULTIPLAYER before the options or create-world rules are tried. With no rule
     * matching, the upper-cased title is used, then WISH CLIENT; null gives MENU.
     */
    private static String getFriendlyScreenTitle(net.minecraft.class_437 screen) {
        if (screen == null) return "MENU";
        String clazz = screen.getClass().getName();

        if (screen instanceof net.minecraft.class_526 || clazz.contains("526") || clazz.contains("SelectWorld") || clazz.contains("Singleplayer")) return "SINGLEPLAYER";
        if (screen instanceof net.minecraft.class_500 || clazz.contains("500") || clazz.contains("Multiplayer") || clazz.contains("Server")) return "MULTIPLAYER";
        if (clazz.contains("Options") || clazz.contains("462") || clazz.contains("Settings")) return "SETTINGS";
        if (clazz.contains("CreateWorld") || clazz.contains("525")) return "CREATE WORLD";
        if (clazz.contains("EditWorld") || clazz.contains("524")) return "EDIT WORLD";
        if (clazz.contains("GameMenu") || clazz.contains("433") || clazz.contains("Pause")) return "GAME MENU";

        try {
            net.minecraft.class_2561 t = screen.method_25440();
            if (t != null) {
                String s = t.getString();
                if (s != null && !s.isEmpty()) return s.toUpperCase();
            }
        } catch (Throwable ignored) {}

        return "WISH CLIENT";
    }

    private static boolean isPrimaryAction(String label) {
        if (label == null) return false;
        String low = label.toLowerCase();
        // The exclusion keywords win over everything, so Game Mode: Creative and Allow Commands
        // are never primary, even though the second contains no positive phrase anyway.
        if (low.contains("reset") || low.contains("zresetuj") ||
            low.contains("creative") || low.contains("survival") || low.contains("hardcore") || low.contains("adventure") ||
            low.contains("spectator") || low.contains("difficulty") || low.contains("commands") || low.contains("allow") ||
            low.contains("polecenia") || low.contains("trudność") || low.contains("tryb"))
        {
            return false;
        }

        // Phrases match anywhere in the label, so Create New World is primary. The exact forms
        // such as done, save or select match only when they are the whole label, so Save and Quit
        // is not primary by that rule.
        return low.contains("create new world") || low.contains("create world") || low.contains("stwórz nowy świat") ||
               low.contains("stwórz świat") || low.contains("join server") || low.contains("dołącz do serwera") ||
               low.contains("połącz") || low.contains("direct connection") || low.contains("połączenie bezpośrednie") ||
               low.contains("add server") || low.contains("dodaj serwer") || low.contains("back to game") ||
               low.contains("wróć do gry") || low.contains("back to title") || low.contains("back to server list") ||
               low.equals("create") || low.equals("stwórz") || low.equals("done") || low.equals("gotowe") ||
               low.equals("save") || low.equals("zapisz") || low.equals("select") || low.equals("wybierz");
    }

    /**
     * Inside the navigation widget it looks for a TabManager-typed field and a non-empty list
     * whose first element is not a class_339. With both found and an index in range, it calls the
     * manager's method_48615 with that tab and true and returns. Otherwise it tries the widget's
     * method_48987 with the index and true. A Throwable from method_48615 goes to the outer catch
     * and is logged; the second call is not tried then.
     */
    private static void switchCreateWorldTab(net.minecraft.class_437 screen, int tabIndex) {
        if (screen == null) return;
        try {
            for (java.lang.reflect.Field f : screen.getClass().getDeclaredFields()) {
                if (f.getType().getName().contains("8089") || f.getType().getSimpleName().contains("TabNavigationWidget")) {
                    f.setAccessible(true);
                    Object navigationWidget = f.get(screen);
                    if (navigationWidget != null) {
                        java.lang.reflect.Field tabManagerField = null;
                        java.lang.reflect.Field tabListField = null;
                        for (java.lang.reflect.Field f2 : navigationWidget.getClass().getDeclaredFields()) {
                            if (f2.getType().getName().contains("8088") || f2.getType().getSimpleName().contains("TabManager")) {
                                tabManagerField = f2;
                            } else if (java.util.List.class.isAssignableFrom(f2.getType())) {
                                f2.setAccessible(true);
                                java.util.List<?> candidate = (java.util.List<?>) f2.get(navigationWidget);
                                // This is the opposite of the render pre-pass test, so it picks
                                // the non-widget list. Later qualifying fields overwrite earlier
                                // ones, so the last match of each kind is used.
                                if (candidate != null && !candidate.isEmpty() && !(candidate.get(0) instanceof net.minecraft.class_339)) {
                                    tabListField = f2;
                                }
                            }
                        }
                        if (tabManagerField != null && tabListField != null) {
                            tabManagerField.setAccessible(true);
                            Object tabManager = tabManagerField.get(navigationWidget);
                            java.util.List<?> tabList = (java.util.List<?>) tabListField.get(navigationWidget);
                            if (tabManager != null && tabList != null && tabIndex >= 0 && tabIndex < tabList.size()) {
                                Object tabObject = tabList.get(tabIndex);
                                tabManager.getClass().getMethod("method_48615", class_8087.class, boolean.class)
                                        .invoke(tabManager, tabObject, true);
                                return;
                            }
                        }
                        try {
                            navigationWidget.getClass().getMethod("method_48987", int.class, boolean.class)
                                    .invoke(navigationWidget, tabIndex, true);
                        } catch (Throwable ignored) {}
                    }
                }
            }
        } catch (Throwable reflectErr) {
            System.err.println("[WishTitleScreen] switchCreateWorldTab error: " + reflectErr);
        }
    }

    /**
     * Takes the last TabManager-typed and navigation-typed fields on the screen, asks the manager
     * for its current tab through method_48614, and returns that tab's index in the first list
     * field of the widget that contains it. Any miss or error gives 0, the same value as the first
     * tab being active.
     */
    private static int getCreateWorldActiveTab(net.minecraft.class_437 screen) {
        if (screen == null) return 0;
        try {
            Object tabManager = null;
            Object navWidget = null;

            for (java.lang.reflect.Field f : screen.getClass().getDeclaredFields()) {
                if (f.getType().getName().contains("8088") || f.getType().getSimpleName().contains("TabManager")) {
                    f.setAccessible(true);
                    tabManager = f.get(screen);
                } else if (f.getType().getName().contains("8089") || f.getType().getSimpleName().contains("TabNavigationWidget")) {
                    f.setAccessible(true);
                    navWidget = f.get(screen);
                }
            }

            if (tabManager != null && navWidget != null) {
                Object activeTab = tabManager.getClass().getMethod("method_48614").invoke(tabManager);

                if (activeTab != null) {
                    for (java.lang.reflect.Field f2 : navWidget.getClass().getDeclaredFields()) {
                        if (java.util.List.class.isAssignableFrom(f2.getType())) {
                            f2.setAccessible(true);
                            java.util.List<?> tabList = (java.util.List<?>) f2.get(navWidget);
                            if (tabList != null) {
                                int idx = tabList.indexOf(activeTab);
                                if (idx >= 0) return idx;
                            }
                        }
                    }
                }
            }
        } catch (Throwable ignored) {}
        return 0;
    }

    public static void saveNativeScreenshot(net.minecraft.class_310 client, java.io.File file) {
        // The client is looked up again inside saveFramebufferScreenshot rather than taken from
        // this argument.
        saveFramebufferScreenshot(file);
    }

    /**
     * Saves a screenshot of Minecraft's framebuffer, falling back to glReadPixels
     * and then to a desktop capture.
     */
    public static void saveFramebufferScreenshot(java.io.File file) {
        try {
            net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
            if (client != null && client.method_1522() != null) {
                // When method_18854 returns true the capture is called inline and the file is
                // checked straight after. Otherwise it is queued through client.execute and this
                // thread waits on a future.
                if (client.method_18854()) {
                    try {
                        net.minecraft.class_318.method_1663(client.method_1522(), nativeImage -> {
                            try {
                                nativeImage.method_4325(file);
                                System.out.println("[WishTitleScreen] Direct native screenshot saved: "
                                        + file.getAbsolutePath() + " (" + nativeImage.method_4307()
                                        + "x" + nativeImage.method_4323() + ")");
                            } catch (Throwable ignored) {
                                ignored.printStackTrace();
                            } finally {
                                // The image is closed in finally on both paths, so it is released
                                // even when writing fails.
                                nativeImage.close();
                            }
                        });

                        // Success here means a non-empty file exists right after the call. A file
                        // not yet written at this check counts as failure, and the fallbacks below
                        // run.
                        if (file.exists() && file.length() > 0L) {
                            return;
                        }
                    } catch (Throwable ignored) {
                        ignored.printStackTrace();
                    }
                } else {
                // The wait lasts up to 12 seconds. A timeout, interruption, false result or
                // exception all fall through to the next strategy.
                CompletableFuture<Boolean> shotSaved = new CompletableFuture<>();
                client.execute(() -> {
                    try {
                        net.minecraft.class_318.method_1663(client.method_1522(), nativeImage -> {
                            try {
                                nativeImage.method_4325(file);
                                System.out.println("[WishTitleScreen] Native screenshot saved: "
                                        + file.getAbsolutePath() + " (" + nativeImage.method_4307()
                                        + "x" + nativeImage.method_4323() + ")");
                                // Every path through the task completes the future, so the waiter
                                // returns at once on failure. Only a callback that is never
                                // invoked runs into the timeout.
                                shotSaved.complete(true);
                            } catch (Throwable ignored) {
                                shotSaved.complete(false);
                            } finally {
                                nativeImage.close();
                            }
                        });
                    } catch (Throwable ignored) {
                        shotSaved.complete(false);
                    }
                });

                try {
                    if (shotSaved.get(12L, TimeUnit.SECONDS)) {
                        return;
                    }
                } catch (Throwable ignored) {}
                }
            }
        } catch (Throwable ignored) {}

        // Strategy 1: Direct framebuffer read via glReadPixels
        try {
            try {
                int[] viewport = new int[4];
                org.lwjgl.opengl.GL11.glGetIntegerv(org.lwjgl.opengl.GL11.GL_VIEWPORT, viewport);
                int winWidth = viewport[2];
                int winHeight = viewport[3];
                // Only viewports of at least 960 by 540 are read. Smaller ones skip straight to
                // the desktop capture.
                if (winWidth >= 960 && winHeight >= 540) {
                    // Four bytes per pixel: 1920 by 1080 needs 8,294,400 bytes.
                    java.nio.ByteBuffer pixelsBuf = java.nio.ByteBuffer.allocateDirect(winWidth * winHeight * 4);
                    // A pack alignment of 1 makes the rows tightly packed, so the index arithmetic
                    // below holds for any width.
                    org.lwjgl.opengl.GL11.glPixelStorei(org.lwjgl.opengl.GL11.GL_PACK_ALIGNMENT, 1);
                    org.lwjgl.opengl.GL11.glReadPixels(0, 0, winWidth, winHeight,
                            org.lwjgl.opengl.GL11.GL_RGBA, org.lwjgl.opengl.GL11.GL_UNSIGNED_BYTE, pixelsBuf);

                    java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(winWidth, winHeight, java.awt.image.BufferedImage.TYPE_INT_RGB);
                    for (int y = 0; y < winHeight; y++) {
                        for (int x = 0; x < winWidth; x++) {
                            // GL rows start at the bottom, so image row y reads GL row winHeight -
                            // y - 1; in a 1080-high capture, row 0 reads row 1079. Alpha is
                            // dropped because the image type has no alpha channel.
                            int idx = (x + (winHeight - y - 1) * winWidth) * 4;
                            int r = pixelsBuf.get(idx) & 0xFF;
                            int g = pixelsBuf.get(idx + 1) & 0xFF;
                            int b = pixelsBuf.get(idx + 2) & 0xFF;
                            img.setRGB(x, y, (r << 16) | (g << 8) | b);
                        }
                    }

                    javax.imageio.ImageIO.write(img, "PNG", file);
                    System.out.println("[WishTitleScreen] Direct framebuffer screenshot saved: " + file.getAbsolutePath() + " (" + winWidth + "x" + winHeight + ")");
                    return;
                }
            } catch (Throwable glErr) {
                System.err.println("[WishTitleScreen] glReadPixels failed: " + glErr);
            }

            // Strategy 2: Desktop capture fallback via grim
            try {
                // The last resort runs an external capture command on the host with fixed display
                // and runtime-directory values. waitFor blocks until it exits, with no timeout.
                // Success is logged only for exit code 0 and a file larger than 5000 bytes;
                // otherwise it returns silently.
                ProcessBuilder pb = new ProcessBuilder(
                    "flatpak-spawn", "--host",
                    "grim",
                    file.getAbsolutePath()
                );
                pb.environment().put("WAYLAND_DISPLAY", "wayland-1");
                pb.environment().put("DISPLAY", ":1");
                pb.environment().put("XDG_RUNTIME_DIR", "/run/user/1000");
                Process p = pb.start();
                int code = p.waitFor();
                if (code != 0 || !file.exists() || file.length() <= 5000L) return;
                System.out.println("[WishTitleScreen] Grim desktop screenshot captured: " + file.getAbsolutePath());
            } catch (Throwable ignored) {}
        } catch (Throwable t) {
            // Only failures that escape both inner strategies reach here; the first strategy's own
            // errors were already logged above.
            System.err.println("[WishTitleScreen] Failed to save screenshot: " + t.getMessage());
        }
    }
}
