/*
 * Hosts the singleplayer world list page in a FlowScreen, loading three stylesheets and pushing a
 * WishSingleplayerPage built with a parent screen that the constructor has filtered. WorldItem
 * turns a class_34 summary, or plain values, into the display strings the page shows. Both render
 * and tick pass null to method_1507 once field_1687 and field_1724 are both set. Closing either
 * shuts an open modal or moves to the parent or to a new WishTitleScreen.
 */
package wish.client.ui;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.selvotro.feather.FlaggedScreen;
import net.selvotro.feather.WishTitleScreen;
import net.selvotro.feather.FlowScreen;
import net.selvotro.feather.ScreenStack;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_34;
import net.minecraft.class_424;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_526;

import wish.client.ui.page.WishSingleplayerPage;

public class WishSingleplayerScreen extends FlowScreen {

    /**
     * Null when the constructor filtered the parent out; method_25419 then opens a new
     * WishTitleScreen.
     */
    private final class_437 parentScreen;
    private WishSingleplayerPage page;

    public WishSingleplayerScreen(class_437 parent) {
        super(class_2561.method_43470("Singleplayer"), FlaggedScreen.Flags.SKIP_BACKGROUND);
        // Prevent circular navigation: if parent is vanilla select screen or this screen, use null
        if (parent instanceof class_526 || parent instanceof WishSingleplayerScreen) {
            this.parentScreen = null;
        } else {
            this.parentScreen = parent;
        }
    }

    @Override
    protected Object getSceneKey() {
        return "singleplayer";
    }

    @Override
    protected boolean hasBackdrop() {
        return false;
    }

    @Override
    protected void configureRouter(ScreenStack router) {
        applyStylesheet(getScene(), "wish:ui/menu/singleplayer.css");
        applyStylesheet(getScene(), "wish:ui/menu/edit-world.css");
        // Confirm dialog styles
        applyStylesheet(getScene(), "wish:ui/menu/confirm-dialog.css");
        // The page receives the filtered parent, not the constructor argument.
        this.page = new WishSingleplayerPage(this, parentScreen);
        router.pushPage(page);
    }

    /**
     * World item representing a saved world.
     */
    public static class WorldItem {
        public final class_34 summary;
        public final String folderName;
        public final String displayName;
        public final String gameMode;
        public final String formattedDate;
        public final String version;
        public final long lastPlayed;
        /**
         * The only mutable field; both constructors leave it null.
         */
        public File iconFile = null;

        public WorldItem(class_34 summary) {
            this.summary = summary;
            this.folderName = summary.method_248();
            // The display name falls back to folderName when method_252 returns null.
            this.displayName = summary.method_252() != null ? summary.method_252() : folderName;
            String modeStr = "Survival";
            try {
                // The enum name is recased to an initial capital, so CREATIVE becomes Creative; a
                // null mode keeps Survival.
                if (summary.method_247() != null) {
                    modeStr = summary.method_247().name();
                    modeStr = modeStr.substring(0, 1).toUpperCase() + modeStr.substring(1).toLowerCase();
                }
            } catch (Throwable ignored) {}
            this.gameMode = modeStr;

            long lastPlayedMs = summary.method_249();
            this.lastPlayed = lastPlayedMs;
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            // Non-positive timestamps show Recent instead of a formatted date; each item creates
            // its own formatter.
            this.formattedDate = lastPlayedMs > 0 ? sdf.format(new Date(lastPlayedMs)) : "Recent";

            String verStr = "1.21.11";
            try {
                // A null or failing version lookup keeps the default string.
                if (summary.method_54551() != null) {
                    verStr = summary.method_54551().getString();
                }
            } catch (Throwable ignored) {}
            this.version = verStr;
        }

        /**
         * Builds an item from ready values with no summary behind it, so summary is null for these
         * items.
         */
        public WorldItem(String folderName, String displayName, String gameMode, String formattedDate, String version, long lastPlayed) {
            this.summary = null;
            this.folderName = folderName;
            this.displayName = displayName;
            this.gameMode = gameMode;
            this.formattedDate = formattedDate;
            this.version = version;
            this.lastPlayed = lastPlayed;
        }
    }

    public WishSingleplayerPage getPage() {
        return page;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float partialTick) {
        class_310 mc = class_310.method_1551();
        // When field_1687 and field_1724 are both set, method_1507 gets null and the frame returns
        // before super draws anything.
        if (mc != null && mc.field_1687 != null && mc.field_1724 != null) {
            // Close this screen once a world is loaded
            mc.method_1507(null);
            return;
        }

        super.method_25394(context, mouseX, mouseY, partialTick);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // No background drawn here
    }

    @Override
    protected void method_57735(class_332 context) {
        // Suppress vanilla panorama blur
    }

    @Override
    public void method_25393() {
        super.method_25393();

        class_310 mc = class_310.method_1551();
        if (mc != null && mc.field_1687 != null && mc.field_1724 != null) {
            // Force close the screen as soon as we're in a world
            System.out.println("[WishSingleplayerScreen] In-game detected! Closing screen immediately.");
            mc.method_1507(null);
            return;
        }

        // The page is ticked only while no world is loaded, after the superclass tick.
        if (page != null) {
            page.tick();
        }
    }

    @Override
    public void method_25419() {
        // If a modal is open, close it instead of leaving the menu
        if (page != null && page.isModalOpen()) {
            page.closeModal();
            return;
        }

        class_310 mc = class_310.method_1551();
        
        // The parent is replaced by a new WishTitleScreen when it is null, a class_442, a
        // WishLoadingScreen or a class_424.
        if (parentScreen != null && !(parentScreen instanceof class_442) && !(parentScreen instanceof WishLoadingScreen) && !(parentScreen instanceof class_424)) {
            mc.method_1507(parentScreen);
        } else {
            mc.method_1507(new WishTitleScreen());
        }
    }
}
