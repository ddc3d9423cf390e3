/*
 * Pause screen that builds its menu from WishMenuData. The menu data is loaded lazily into a
 * PauseSections value, and that value also serves as the scene key. configureRouter applies the
 * pause stylesheet and then pushes a PauseMenu page. Any runtime failure during that build is
 * logged and reported to WishScreenRouter for the PAUSE destination instead of being thrown.
 */
package net.selvotro.feather;

import java.util.List;

import net.selvotro.feather.WishMenuData.Entry;
import net.minecraft.class_2561;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.VisibleForTesting;

/**
 * Pause screen that hosts the native pause menu.
 */
public class WishPauseScreen extends FlowScreen {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("WishPauseScreen");
    /**
     * Returned by getKeepAliveMillis: 60000 ms, or 60 seconds.
     */
    private static final long timeoutMillis = 60000L;
    static final String stylesheet = "dawn:ui/menu/pause.css";

    @Nullable
    private PauseSections sections;

    public WishPauseScreen() {
        super(class_2561.method_43471("menu.game"));
    }

    /**
     * The three entry lists are fetched once, on the first call, and reused after that.
     */
    private PauseSections getSections() {
        if (sections == null) {
            final var data = GuiceServices.getInstance(WishMenuData.class);
            sections = new PauseSections(
                data.getPauseMenuEntries(),
                data.getPauseMenuEntriesNoContrast(),
                data.getPauseMenuEntriesSimple());
        }
        return sections;
    }

    @VisibleForTesting
    public List<Entry> getFooterEntries() {
        return this.getSections().getFooterEntries();
    }

    /**
     * PauseSections is a Lombok value with generated equals and hashCode over its three lists, so
     * two keys match when their entry lists are equal.
     */
    @Override
    @Nullable
    protected Object getSceneKey() {
        return this.getSections();
    }

    @Override
    protected long getKeepAliveMillis() {
        return timeoutMillis;
    }

    @Override
    protected void configureRouter(ScreenStack router) {
        try {
            // The stylesheet is applied to the scene before the page is pushed.
            applyStylesheet(this.getScene(), "wish:ui/menu/pause.css");
            router.pushPage(new PauseMenu(this.getSections()));
        } catch (final RuntimeException exception) {
            // The exception is caught here, so a failed build leaves the screen open without its
            // page rather than crashing.
            logger.error("Native pause screen failed to build", exception);
            GuiceServices.getInstance(WishScreenRouter.class)
                .markFailed(WishUiDestination.PAUSE, exception);
        }
    }

    @lombok.Value
    static class PauseSections {

        List<Entry> mainEntries;
        List<Entry> footerEntries;
        List<Entry> headerEntries;

        /**
         * A comma goes only between slugs, so the entries "resume" and "options" give
         * "resume,options".
         */
        private static String joinSlugs(List<Entry> entries) {
            final StringBuilder sb = new StringBuilder();
            for (Entry entry : entries) {
                if (!sb.isEmpty()) sb.append(',');
                sb.append(entry.getSlug());
            }
            return sb.toString();
        }

        /**
         * Replaces Lombok's generated string with the three slug lists separated by " | ", for
         * example "pause[resume,options | quit | ]".
         */
        @Override
        public String toString() {
            return "pause[" + joinSlugs(mainEntries) + " | " + joinSlugs(footerEntries)
                + " | " + joinSlugs(headerEntries) + "]";
        }

    }
}
