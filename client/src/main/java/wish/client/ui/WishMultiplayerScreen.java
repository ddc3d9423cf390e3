/*
 * Builds a multiplayer menu screen whose content is one WishMultiplayerPage, which is created and
 * pushed onto the screen stack when the router is configured. The screen keeps a parent to return
 * to, passes each tick to the page, and cleans the page up on removal and on close. Whenever
 * field_1687 and field_1724 are both set, drawing and ticking hand null to method_1507 instead of
 * running the page. ServerItem holds one server row, built either from a class_642 entry with
 * defaults or from explicit values.
 */
package wish.client.ui;

import net.selvotro.feather.FlaggedScreen;
import net.selvotro.feather.FlowScreen;
import net.selvotro.feather.ScreenStack;
import net.selvotro.feather.WishTitleScreen;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_424;
import net.minecraft.class_442;
import net.minecraft.class_500;

import wish.client.ui.page.WishMultiplayerPage;

public class WishMultiplayerScreen extends FlowScreen {
    private final net.minecraft.class_437 parentScreen;
    private WishMultiplayerPage page;

    public WishMultiplayerScreen(net.minecraft.class_437 parentScreen) {
        super(class_2561.method_43470("Multiplayer"), FlaggedScreen.Flags.SKIP_BACKGROUND);
        // A class_500 parent or an earlier WishMultiplayerScreen parent is dropped to null, so
        // closing never reopens either of them and opens a new WishTitleScreen instead.
        if (parentScreen instanceof class_500 || parentScreen instanceof WishMultiplayerScreen) {
            this.parentScreen = null;
        } else {
            this.parentScreen = parentScreen;
        }
    }

    @Override
    protected Object getSceneKey() {
        return "multiplayer";
    }

    @Override
    protected boolean hasBackdrop() {
        return false;
    }

    @Override
    protected void configureRouter(ScreenStack router) {
        applyStylesheet(this.getScene(), "wish:ui/menu/multiplayer.css");
        // The page is made here rather than in the constructor, so page stays null until the
        // router is configured; tick, removal and close all check for that.
        this.page = new WishMultiplayerPage(this, this.parentScreen);
        router.pushPage(page);
    }

    public static class ServerItem {
        public final String name, ip, category, motd, playerCount;
        public final int pingMs;
        public final boolean verified;
        public net.minecraft.class_642 serverInfo;

        /**
         * A missing name, address or description falls back to fixed text, while category and
         * playerCount are the same fixed strings for every row built this way.
         */
        public ServerItem(net.minecraft.class_642 info) {
            this.serverInfo = info;
            this.name = info.field_3752 != null ? info.field_3752 : "Minecraft Server";
            this.ip = info.field_3761 != null ? info.field_3761 : "127.0.0.1";
            this.category = "Server";
            this.motd = info.field_3757 != null ? info.field_3757.getString() : "A Minecraft Server";
            this.playerCount = "Online";
            // The ping is cast to int and raised to at least 15, so a ping of 7 gives 15 and a
            // ping of 42 stays 42.
            this.pingMs = Math.max(15, (int) info.field_3758);
            // Set when the lowercased name or address contains one fixed substring.
            this.verified = this.name.toLowerCase().contains("hypixel") || this.ip.toLowerCase().contains("hypixel");
        }

        public ServerItem(String name, String ip, String category, String motd, String playerCount, int pingMs, boolean verified) {
            // Rows built from plain values carry no class_642 entry, so code reading serverInfo
            // must allow null.
            this.serverInfo = null;
            this.name = name;
            this.ip = ip;
            this.category = category;
            this.motd = motd;
            this.playerCount = playerCount;
            this.pingMs = pingMs;
            this.verified = verified;
        }
    }

    public WishMultiplayerPage getPage() {
        return this.page;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        // The same check runs on every frame as well as on every tick, so the page is not drawn on
        // a frame where both fields are already set.
        if (mc != null && mc.field_1687 != null && mc.field_1724 != null) {
            mc.method_1507(null);
            return;
        }
        super.method_25394(graphics, mouseX, mouseY, delta);
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float delta) {
    }

    @Override
    protected void method_57735(class_332 graphics) {
    }

    @Override
    public void method_25393() {
        super.method_25393();
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc != null && mc.field_1687 != null && mc.field_1724 != null) {
            System.out.println("[WishMultiplayerScreen] In-game detected! Closing screen immediately.");
            mc.method_1507(null);
            return;
        }
        if (this.page != null) {
            this.page.tick();
        }
    }

    @Override
    public void method_25432() {
        super.method_25432();
        if (this.page != null) {
            this.page.cleanup();
        }
    }

    @Override
    public void method_25419() {
        // An open modal is closed first instead of leaving the screen.
        if (page != null && page.isModalOpen()) {
            page.closeModal();
            return;
        }
        // The page is cleaned up before any other screen is set.
        if (page != null) {
            page.cleanup();
        }
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();

        // A class_442, WishLoadingScreen or class_424 parent is treated like no parent, and a new
        // WishTitleScreen is opened instead of reopening it.
        if (this.parentScreen != null
                && !(this.parentScreen instanceof class_442)
                && !(this.parentScreen instanceof WishLoadingScreen)
                && !(this.parentScreen instanceof class_424)) {
            mc.method_1507(this.parentScreen);
        } else {
            mc.method_1507(new WishTitleScreen());
        }
    }
}
