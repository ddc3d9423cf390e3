/*
 * Builds the death panel from the death.xml template, filling its text nodes with a title,
 * message, score and coordinates and wiring two buttons. The constructor settles every shown
 * string, with fallbacks, before the template loads, because bindControls reads those final
 * fields. bindControls looks up each node by id and skips any that is absent, so the panel still
 * loads when a node is missing. The respawn button runs doRespawn, which calls method_7331 on
 * field_1724 and then passes null to method_1507. The title button runs doQuitToTitle, which shows
 * a new class_442.
 */
package wish.client.ui.page;

import net.selvotro.feather.TextElement;
import net.selvotro.feather.TextSequence;
import net.selvotro.feather.UiLoader;
import net.selvotro.feather.UiRoot;
import net.selvotro.feather.ServerUtils;
import net.selvotro.feather.RoutedPanel;
import net.selvotro.feather.Button;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_442;

public class WishDeathPage extends RoutedPanel {

    private final class_437 screen;
    private final String title;
    private final String message;
    private final boolean isHardcore;
    private final int score;
    private final String coords;

    private final class_310 client;
    private Button respawnBtn;
    private Button titleBtn;

    public WishDeathPage(class_437 screen, class_2561 titleComponent, class_2561 messageComponent, boolean isHardcore,
            int score, String coords) {
        super("Death");
        this.screen = screen;
        this.client = class_310.method_1551();
        this.isHardcore = isHardcore;
        this.score = score;
        this.coords = coords;

        // A non-null title component is used even when its text is blank. A null one falls back by
        // mode, so isHardcore true gives "Game Over!" and false gives "You Died!".
        if (titleComponent != null) {
            this.title = titleComponent.getString();
        } else {
            this.title = isHardcore ? "Game Over!" : "You Died!";
        }

        // Unlike the title, the message also falls back when it is only whitespace, so a component
        // reading "   " shows "You passed away.".
        if (messageComponent != null && !messageComponent.getString().trim().isEmpty()) {
            this.message = messageComponent.getString();
        } else {
            this.message = "You passed away.";
        }

        // Binding runs inside the constructor right after instantiation, so every field it reads
        // must already be assigned above.
        UiRoot root = UiLoader.loadTemplate("wish:ui/menu/death.xml").instantiate(this);
        bindControls(root);
    }

    private void bindControls(UiRoot root) {
        // Any throwable is printed and swallowed. Nodes bound before the failure keep their new
        // content, and the rest keep their template defaults.
        try {
            TextElement tTitle = root.getNode("deathTitle", TextElement.class);
            if (tTitle != null)
                tTitle.setContent(TextSequence.of(title));

            TextElement tMsg = root.getNode("deathMessage", TextElement.class);
            if (tMsg != null)
                tMsg.setContent(TextSequence.of(message));

            TextElement iScore = root.getNode("scoreIcon", TextElement.class);
            if (iScore != null)
                WishPageHelper.setGlyph(iScore, '\uf091');

            TextElement tScore = root.getNode("deathScore", TextElement.class);
            // The score is shown unformatted, so 0 gives "Score: 0".
            if (tScore != null)
                tScore.setContent(TextSequence.of("Score: " + score));

            TextElement iCoords = root.getNode("coordsIcon", TextElement.class);
            if (iCoords != null)
                WishPageHelper.setGlyph(iCoords, '\uf3c5');

            TextElement tCoords = root.getNode("deathCoords", TextElement.class);
            if (tCoords != null) {
                // Null or whitespace-only coordinates show "Position recorded" instead.
                if (coords != null && !coords.trim().isEmpty()) {
                    tCoords.setContent(TextSequence.of(coords));
                } else {
                    tCoords.setContent(TextSequence.of("Position recorded"));
                }
            }

            respawnBtn = root.getNode("respawnBtn", Button.class);
            if (respawnBtn != null) {
                // Hardcore mode changes only the label and icon. The action is doRespawn in both
                // modes.
                String label = isHardcore ? "Spectate World" : "Respawn";
                int icon = isHardcore ? 0xF06E : 0xF021;
                respawnBtn.setText(TextSequence.of(label));
                WishPageHelper.setupButtonIcon(respawnBtn, "respawnIcon", (char) icon, root);
                respawnBtn.setAction(this::doRespawn);
            }

            titleBtn = root.getNode("titleBtn", Button.class);
            if (titleBtn != null) {
                titleBtn.setText(TextSequence.of("Title Screen"));
                WishPageHelper.setupButtonIcon(titleBtn, "titleIcon", '\uf015', root);
                titleBtn.setAction(this::doQuitToTitle);
            }

        } catch (Throwable t) {
            System.err.println("[WishDeathPage] Error binding controls: " + t);
            t.printStackTrace();
        }
    }

    private void doRespawn() {
        try {
            // Disabling the button first keeps further clicks from running the action again.
            if (respawnBtn != null)
                respawnBtn.setEnabled(false);
            // method_7331 is skipped when field_1724 is null, but method_1507(null) still runs.
            if (client.field_1724 != null) {
                client.field_1724.method_7331();
            }
            client.method_1507(null);
        } catch (Throwable t) {
            // Only the message is logged, and the button stays disabled after a failure.
            System.err.println("[WishDeathPage] Failed to respawn: " + t);
        }
    }

    private void doQuitToTitle() {
        try {
            if (titleBtn != null)
                titleBtn.setEnabled(false);
            // When client is null, disabling the button is the only effect.
            if (client != null) {
                // ServerUtils.saveAndQuitWorld runs before the new class_442 screen is set.
                ServerUtils.saveAndQuitWorld(client);
                client.method_1507(new class_442());
            }
        } catch (Throwable t) {
            System.err.println("[WishDeathPage] Failed to quit to title screen: " + t);
        }
    }
}
