package wish.client.ui.page;

import net.selvotro.feather.cv;
import net.selvotro.feather.hh;
import net.selvotro.feather.ul;
import net.selvotro.feather.wh;
import net.selvotro.feather.xsl;
import net.selvotro.feather.xvj;
import net.selvotro.feather.ytr;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_442;

/**
 * Death screen page. The title, button label and button icon depend on isHardcore, but the button
 * action does not.
 */
public class WishDeathPage extends xvj {

    private final class_437 screen;
    private final String title;
    private final String message;
    private final boolean isHardcore;
    private final int score;
    private final String coords;

    private final class_310 client;
    private ytr respawnBtn;
    private ytr titleBtn;

    public WishDeathPage(class_437 screen, class_2561 titleComponent, class_2561 messageComponent, boolean isHardcore,
            int score, String coords) {
        super("Death");
        this.screen = screen;
        this.client = class_310.method_1551();
        this.isHardcore = isHardcore;
        this.score = score;
        this.coords = coords;

        // A null title component falls back to a hardcore-aware default. A non-null component is
        // shown as is, even when its text is empty.
        if (titleComponent != null) {
            this.title = titleComponent.getString();
        } else {
            this.title = isHardcore ? "Game Over!" : "You Died!";
        }

        // The message, unlike the title, also falls back when its text is only whitespace.
        if (messageComponent != null && !messageComponent.getString().trim().isEmpty()) {
            this.message = messageComponent.getString();
        } else {
            this.message = "You passed away.";
        }

        wh root = ul.hv("wish:ui/menu/death.xml").qs(this);
        bindControls(root);
    }

    /**
     * Every element is optional, and a missing id only skips that control. A throwable aborts the
     * rest of the binding and is just logged, so later controls and buttons stay unbound.
     */
    private void bindControls(wh root) {
        try {
            cv tTitle = root.yp("deathTitle", cv.class);
            if (tTitle != null)
                tTitle.ky(hh.kx(title));

            cv tMsg = root.yp("deathMessage", cv.class);
            if (tMsg != null)
                tMsg.ky(hh.kx(message));

            cv iScore = root.yp("scoreIcon", cv.class);
            if (iScore != null)
                WishPageHelper.setGlyph(iScore, '\uf091');

            cv tScore = root.yp("deathScore", cv.class);
            if (tScore != null)
                tScore.ky(hh.kx("Score: " + score));

            cv iCoords = root.yp("coordsIcon", cv.class);
            if (iCoords != null)
                WishPageHelper.setGlyph(iCoords, '\uf3c5');

            cv tCoords = root.yp("deathCoords", cv.class);
            if (tCoords != null) {
                if (coords != null && !coords.trim().isEmpty()) {
                    tCoords.ky(hh.kx(coords));
                } else {
                    tCoords.ky(hh.kx("Position recorded"));
                }
            }

            respawnBtn = root.yp("respawnBtn", ytr.class);
            if (respawnBtn != null) {
                // In hardcore the button reads "Spectate World" but still runs doRespawn, the same
                // as "Respawn".
                String label = isHardcore ? "Spectate World" : "Respawn";
                int icon = isHardcore ? 0xF06E : 0xF021;
                respawnBtn.cd(hh.kx(label));
                WishPageHelper.setupButtonIcon(respawnBtn, "respawnIcon", (char) icon, root);
                respawnBtn.aq(this::doRespawn);
            }

            titleBtn = root.yp("titleBtn", ytr.class);
            if (titleBtn != null) {
                titleBtn.cd(hh.kx("Title Screen"));
                WishPageHelper.setupButtonIcon(titleBtn, "titleIcon", '\uf015', root);
                titleBtn.aq(this::doQuitToTitle);
            }

        } catch (Throwable t) {
            System.err.println("[WishDeathPage] Error binding controls: " + t);
            t.printStackTrace();
        }
    }

    private void doRespawn() {
        try {
            if (respawnBtn != null)
                respawnBtn.fg(false);
            if (client.field_1724 != null) {
                client.field_1724.method_7331();
            }
            // This is reached even when field_1724 is null, so the screen change happens either
            // way.
            client.method_1507(null);
        } catch (Throwable t) {
            System.err.println("[WishDeathPage] Failed to respawn: " + t);
        }
    }

    private void doQuitToTitle() {
        try {
            if (titleBtn != null)
                titleBtn.fg(false);
            if (client != null) {
                // xsl.hp runs before the new class_442 screen is set.
                xsl.hp(client);
                client.method_1507(new class_442());
            }
        } catch (Throwable t) {
            System.err.println("[WishDeathPage] Failed to quit to title screen: " + t);
        }
    }
}
