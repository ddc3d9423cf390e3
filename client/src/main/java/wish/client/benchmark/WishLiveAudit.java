/*
 * Drives a scripted walkthrough of navigation targets, advancing one phase per 12 qualifying calls
 * to step, and only while the system property wish.live.autotest is true. Phases 0–12 each time
 * one open through testOpen, and some targets are opened a second time to compare repeat timings.
 * Phase 13 asks a render manager for the renderer of a sample shield cosmetic. It then starts the
 * cloak refresh and database sync, prints a completion marker, sets done and calls c.method_1592.
 * All progress lives in unsynchronized static fields, so step is meant to be called repeatedly
 * from one thread.
 */
package wish.client.benchmark;

import net.selvotro.feather.PortraitRenderOptions;
import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.EmoteRenderer;
import net.selvotro.feather.Cosmetic;
import net.selvotro.feather.CosmeticRenderManager;
import net.selvotro.feather.CosmeticModule;
import net.selvotro.feather.TextureManager;
import net.minecraft.class_310;
import net.minecraft.class_433;
import net.minecraft.class_437;

import wish.client.optimization.WishNativeEngine;
import wish.client.ui.WishNavigation;

public final class WishLiveAudit {
    /**
     * Index of the next phase to run, 0 to 13; it advances after each phase whether that phase
     * succeeded or threw.
     */
    private static int phase = 0;
    /**
     * Counts qualifying calls since the last phase ran and is reset to zero when a phase runs.
     */
    private static int framesInPhase = 0;
    /**
     * Set only at the end of phase 13; after that, step returns immediately on every call.
     */
    private static boolean done = false;

    public static void step(class_310 c) {
        // Boolean.getBoolean is true only when the property equals "true", ignoring case. It is
        // read on every call, so clearing it pauses the walkthrough.
        if (done || !Boolean.getBoolean("wish.live.autotest")) return;
        if (c == null) return;
        if (c.field_1755 == null) return;
        
        framesInPhase++;
        // Calls made while c or c.field_1755 is null return before the increment and do not count;
        // the first phase runs on the 12th counted call.
        if (framesInPhase < 12) return;
        framesInPhase = 0;

        // Captured once per phase and handed to the navigation calls as their current value.
        class_437 cur = c.field_1755;

        try {
            switch (phase) {
                case 0:
                    System.out.println("[LIVE_AUDIT] 0: TitleScreen active=" + cur.getClass().getName() + ", RustLoaded=" + WishNativeEngine.isLoaded() + ", RustVer=" + WishNativeEngine.getVersion());
                    testOpen("Singleplayer_1st", () -> WishNavigation.openSingleplayer(c, cur));
                    break;
                case 1:
                    testOpen("Multiplayer_1st", () -> WishNavigation.openMultiplayer(c, cur));
                    break;
                case 2:
                    testOpen("Settings_1st", () -> WishNavigation.openSettings(c, cur));
                    break;
                case 3:
                    testOpen("AccountSelector_1st", () -> WishNavigation.openAccountSelector(cur));
                    break;
                case 4:
                    testOpen("ResourcePacks_1st", () -> WishNavigation.openResourcePacks(c, cur));
                    break;
                case 5:
                    testOpen("ModsBrowser_1st", () -> WishNavigation.openModsBrowser(c, cur));
                    break;
                case 6:
                    testOpen("Wardrobe_1st", () -> WishNavigation.openWardrobe(c));
                    break;
                case 7:
                    testOpen("ShiftMenu_1st", () -> WishNavigation.openShiftMenu(c));
                    break;
                case 8:
                    testOpen("ModMenu_1st", () -> WishNavigation.openModMenu(c));
                    break;
                case 9:
                    testOpen("Singleplayer_2nd_Cached", () -> WishNavigation.openSingleplayer(c, cur));
                    break;
                case 10:
                    testOpen("Settings_2nd_Cached", () -> WishNavigation.openSettings(c, cur));
                    break;
                case 11:
                    testOpen("Wardrobe_2nd_Cached", () -> WishNavigation.openWardrobe(c));
                    break;
                case 12:
                    testOpen("PauseMenu_GameMenuScreen", () -> c.method_1507(new class_433(true)));
                    break;
                case 13:
                    try {
                        TextureManager atlasManager = GuiceServices.getInstance(TextureManager.class);
                        CosmeticModule cosmeticModule = GuiceServices.getInstance(CosmeticModule.class);
                        CosmeticRenderManager renderManager = new CosmeticRenderManager(atlasManager, cosmeticModule);
                        // A separate try lets a failure here be logged on its own without skipping
                        // the cloak steps and completion below.
                        Cosmetic shieldCosmetic = new Cosmetic(
                            "Cyberpunk Space Shield",
                            "cyberpunkSpaceShield",
                            (PortraitRenderOptions) null,
                            Cosmetic.CosmeticType.SHIELDS,
                            null,
                            java.util.Collections.emptyList(),
                            false,
                            0,
                            null
                        );
                        EmoteRenderer renderer = renderManager.getModelRenderer(shieldCosmetic);
                        System.out.println("[LIVE_AUDIT] ShieldModelFallback cyberpunkSpaceShield=" + (renderer != null ? renderer.getClass().getName() : "NULL"));
                    } catch (Throwable t) {
                        System.out.println("[LIVE_AUDIT] ShieldModelFallback ERR: " + t);
                    }

                    // Trigger cloak access refresh and player database sync
                    wish.client.cosmetics.WishCosmeticManager.refreshCloakAccessAsync();
                    wish.client.cosmetics.WishCosmeticManager.syncPlayerDatabaseAsync(true);
                    System.out.println("[LIVE_AUDIT] CloakAccess_sampleuser=" + wish.client.cosmetics.WishCosmeticManager.hasCloakAccess("sampleuser"));
                    System.out.println("[LIVE_AUDIT] ALL_PHASES_COMPLETE");
                    done = true;
                    // Returning here skips phase++, so phase stays at 13; done prevents it from
                    // running again.
                    c.method_1592();
                    return;
            }
        } catch (Throwable t) {
            // Logs the error and falls through to phase++, so one failing phase does not stall the
            // walkthrough.
            System.out.println("[LIVE_AUDIT] PHASE_" + phase + "_ERR: " + t);
            t.printStackTrace(System.out);
        }

        phase++;
    }

    /**
     * Measures wall-clock time of the Runnable on the calling thread, so only work done
     * synchronously is counted. If it throws, no timing is printed and the exception reaches
     * step's catch.
     */
    private static void testOpen(String name, Runnable openTask) {
        long t0 = System.nanoTime();
        openTask.run();
        long t1 = System.nanoTime();
        long ms = (t1 - t0) / 1_000_000;
        System.out.println("[LIVE_AUDIT] OPEN " + name + " took " + ms + " ms");
    }
}
