/*
 * Screen that applies the settings stylesheet and opens a SetupWalkthroughScreen for a set of
 * cosmetic slots, passing an empty slot list when showLanding is set. Request bundles the same
 * three constructor arguments as a value object with field-wise equals, hashCode and toString. If
 * building the page throws a RuntimeException, the error is logged and method_25419 is called, so
 * the exception does not escape configureRouter.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import lombok.Getter;
import lombok.experimental.Accessors;

import org.apache.logging.log4j.Logger;

@ProfileClass
public class WishModulePresetScreen extends FlowScreen {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("WishModulePresetScreen");

    private final Collection<CosmeticSlot> types;
    private final boolean showLanding;
    private final boolean goHome;

    public static final class Request {

        private final List<CosmeticSlot> types;

        private final boolean showLanding;
        /**
         * Lombok generates the fluent goHome() accessor that equals, hashCode and toString rely
         * on.
         */
        @Getter @Accessors(fluent = true)
        private final boolean goHome;

        public Request(List<CosmeticSlot> types, boolean showLanding, boolean goHome) {
            this.types = types;
            this.showLanding = showLanding;
            this.goHome = goHome;
        }

        public List<CosmeticSlot> types() {
            return this.types;
        }

        public boolean showLanding() {
            return this.showLanding;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof Request)) return false;
            final Request other = (Request) o;
            if (this.showLanding() != other.showLanding()) return false;
            if (this.goHome() != other.goHome()) return false;
            final Object this$types = this.types();
            final Object other$types = other.types();
            if (this$types == null ? other$types != null : !this$types.equals(other$types)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            // Each flag adds 79 or 97 and null types adds 43. For example, showLanding true,
            // goHome false and null types give ((59+79)*59+97)*59+43 = 486144.
            result = result * PRIME + (this.showLanding() ? 79 : 97);
            result = result * PRIME + (this.goHome() ? 79 : 97);
            final Object $types = this.types();
            result = result * PRIME + ($types == null ? 43 : $types.hashCode());
            return result;
        }

        public String toString() {
            return "WishModulePresetScreen.Request(types=" + this.types() + ", showLanding=" + this.showLanding() + ", goHome=" + this.goHome() + ")";
        }
    }

    public WishModulePresetScreen(Collection<CosmeticSlot> types, boolean showLanding, boolean goHome) {
        super(TextUtils.literal("Wish"));
        // Copies the given collection, so later changes by the caller do not alter the slots
        // shown.
        this.types = new ArrayList<>(types);
        this.showLanding = showLanding;
        this.goHome = goHome;
    }

    @Override
    protected void configureRouter(ScreenStack router) {
        try {
            applyStylesheet(getScene(), "wish:ui/modmenu/settings.css");
            // With showLanding set, an empty list is passed instead of the stored types, so those
            // types do not reach the walkthrough in that mode.
            Collection<CosmeticSlot> slots = this.showLanding ? Collections.emptyList() : this.types;
            router.pushPage(new SetupWalkthroughScreen(slots));
        } catch (RuntimeException exception) {
            LOGGER.error("Native setup prompt failed to build", exception);
            method_25419();
        }
    }
}
