/*
 * Runs five independent smoke checks in sequence from main, covering the client info constants,
 * the theme registry, the theme manager singleton, button hit testing with theme token values, and
 * the asset manager singleton. Each check sits in its own try block that catches Throwable, so a
 * failed assertion or any runtime exception is counted and printed, and the later checks still
 * run. The private assert helpers throw AssertionError with a label, which becomes the printed
 * failure message. Test 3 changes the theme manager's shared current theme, and Test 4 reads the
 * registry again rather than reusing Test 2's objects.
 */
package wish.client.test;

import wish.client.asset.WishAssetManager;
import wish.client.core.WishClientInfo;
import wish.client.ui.component.WishButton;
import wish.client.ui.theme.WishTheme;
import wish.client.ui.theme.WishThemeManager;
import wish.client.ui.theme.WishThemeRegistry;
import wish.client.ui.theme.WishThemeTokens;

public class WishArchitectureTest {

    public static void main(String[] args) {
        System.out.println("==================================================");
        System.out.println("  RUNNING WISH CLIENT ARCHITECTURE & THEME TESTS  ");
        System.out.println("==================================================");

        // Counters change only at the end of each try block or in its catch, so each test adds
        // exactly one to one of them.
        int passed = 0;
        int failed = 0;

        // Test 1: Version Info Constants
        try {
            assertNotNull("WishClientInfo.NAME", WishClientInfo.NAME);
            assertNotNull("WishClientInfo.VERSION", WishClientInfo.VERSION);
            // Passes when the full version string contains VERSION anywhere in it as a substring.
            assertTrue("WishClientInfo.getFullVersionString contains version", 
                WishClientInfo.getFullVersionString().contains(WishClientInfo.VERSION));
            System.out.println("✔ Test 1: WishClientInfo constants & version string verified.");
            passed++;
        } catch (Throwable e) {
            System.err.println("✘ Test 1 failed: " + e.getMessage());
            failed++;
        }

        // Test 2: Theme Registry Operations
        try {
            assertTrue("ThemeRegistry contains default_dark", WishThemeRegistry.contains("default_dark"));
            assertTrue("ThemeRegistry contains liquid_glass", WishThemeRegistry.contains("liquid_glass"));
            assertTrue("ThemeRegistry contains midnight_amethyst", WishThemeRegistry.contains("midnight_amethyst"));

            // Verify theme retrieval
            WishTheme defaultTheme = WishThemeRegistry.get("default_dark");
            assertNotNull("Default theme not null", defaultTheme);
            assertEquals("Default theme ID", "default_dark", defaultTheme.getId());

            // Verify liquid glass theme properties
            WishTheme lgTheme = WishThemeRegistry.get("liquid_glass");
            assertNotNull("Liquid Glass theme not null", lgTheme);
            assertTrue("Liquid Glass flag true", lgTheme.isLiquidGlass());

            // Verify fallback resolution
            WishTheme fallback = WishThemeRegistry.get("non_existent_random_id_123");
            assertNotNull("Fallback theme not null", fallback);
            // The check compares against the id of WishThemeTokens.LIQUID_GLASS, so the registry
            // must resolve an unknown id to that theme for this to pass.
            assertEquals("Fallback to default", WishThemeTokens.LIQUID_GLASS.getId(), fallback.getId());

            System.out.println("✔ Test 2: WishThemeRegistry registrations and fallback verified.");
            passed++;
        } catch (Throwable e) {
            System.err.println("✘ Test 2 failed: " + e.getMessage());
            failed++;
        }

        // Test 3: Theme Manager & Switch Listener
        try {
            WishThemeManager manager = WishThemeManager.getInstance();
            assertNotNull("WishThemeManager instance", manager);
            
            // Set initial theme
            manager.setTheme("default_dark");
            
            // Register listener
            final boolean[] listenerCalled = {false};
            // A one-element array lets the lambda change the flag, since captured locals must be
            // effectively final. The listener is added after the initial setTheme call, so only
            // the switches below can set the flag.
            manager.addListener((oldTheme, newTheme) -> {
                listenerCalled[0] = true;
            });
            
            // Switch to Liquid Glass
            boolean switched = manager.setTheme("liquid_glass");
            assertTrue("Set theme liquid_glass returned true", switched);
            assertEquals("Active theme ID is liquid_glass", "liquid_glass", manager.getCurrentTheme().getId());
            // The flag is read right after setTheme returns, so this passes only if the listener
            // runs before setTheme returns.
            assertTrue("Listener fired on theme change", listenerCalled[0]);

            // Switch back
            listenerCalled[0] = false;
            // The flag was reset just before this call, so the check below shows that this second
            // switch fired the listener again, not the first switch.
            switched = manager.setTheme("default_dark");
            assertTrue("Set theme default_dark returned true", switched);
            assertEquals("Active theme ID is default_dark", "default_dark", manager.getCurrentTheme().getId());
            assertTrue("Listener fired on theme change to default_dark", listenerCalled[0]);

            System.out.println("✔ Test 3: WishThemeManager runtime switching & event listener verified.");
            passed++;
        } catch (Throwable e) {
            System.err.println("✘ Test 3 failed: " + e.getMessage());
            failed++;
        }

        // Test 4: Component Layout Verifications
        try {
            // Hit testing checks
            assertTrue("WishButton hover hit inside", WishButton.isHovered(50.0f, 50.0f, 40.0f, 40.0f, 100.0f, 30.0f));
            // The test expects the first call's point to count as inside, and this one, which
            // differs only in its first two arguments, to count as outside.
            assertFalse("WishButton hover miss outside", WishButton.isHovered(10.0f, 10.0f, 40.0f, 40.0f, 100.0f, 30.0f));

            // Design token sizes verification
            WishTheme lg = WishThemeRegistry.get("liquid_glass");
            // The unsigned shift brings the top byte down as a value from 0 to 255. For example,
            // 0x80FFFFFF >>> 24 is 128, whereas a signed shift would give -128 and fail the > 0
            // check.
            assertTrue("Liquid Glass surface primary alpha > 0", (lg.getSurfacePrimary() >>> 24) > 0);
            assertTrue("Liquid Glass radius LG > 0", lg.getRadiusLg() > 0.0f);

            System.out.println("✔ Test 4: Component hit-testing and theme token metrics verified.");
            passed++;
        } catch (Throwable e) {
            System.err.println("✘ Test 4 failed: " + e.getMessage());
            failed++;
        }

        // Test 5: Asset Manager Initialization
        try {
            WishAssetManager assetManager = WishAssetManager.getInstance();
            assertNotNull("WishAssetManager instance", assetManager);
            
            // Passes as long as getInstance returns non-null and disposeAll throws nothing. No
            // asset state is checked afterwards.
            assetManager.disposeAll();
            System.out.println("✔ Test 5: WishAssetManager lifecycle & disposal verified.");
            passed++;
        } catch (Throwable e) {
            System.err.println("✘ Test 5 failed: " + e.getMessage());
            failed++;
        }

        System.out.println("==================================================");
        System.out.println("  TEST RESULTS: " + passed + " PASSED, " + failed + " FAILED");
        System.out.println("==================================================");
        
        // A non-zero exit status is set only when a test failed. Otherwise main just returns.
        if (failed > 0) {
            System.exit(1);
        }
    }

    private static void assertNotNull(String fieldName, Object value) {
        if (value == null) {
            throw new AssertionError("Expected not null: " + fieldName);
        }
    }

    private static void assertTrue(String label, boolean condition) {
        if (!condition) {
            throw new AssertionError("Expected true: " + label);
        }
    }

    private static void assertFalse(String label, boolean condition) {
        if (condition) {
            throw new AssertionError("Expected false: " + label);
        }
    }

    /**
     * Two nulls count as equal, and a null expected with a non-null actual fails. Otherwise
     * expected.equals decides, so for example expected "a" with actual null throws.
     */
    private static void assertEquals(String label, Object expected, Object actual) {
        if (expected == null && actual == null) return;
        if (expected == null || !expected.equals(actual)) {
            throw new AssertionError("Failed: " + label + " (expected: " + expected + ", actual: " + actual + ")");
        }
    }
}
