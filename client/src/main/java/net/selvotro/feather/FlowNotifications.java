package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import java.awt.Color;

import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.Nullable;

/**
 * Entry point for toasts. A toast goes to the currently bound {@link ToastHost}
 * when one is set, otherwise to {@link HudNotifications}.
 *
 * <p>When a bound {@link NotificationLayer} is replaced or cleared, the toasts still on
 * its stack are moved to the next receiver. Clearing the host is gated by
 * reference equality so an older host can't unbind a newer one.
 */
@Singleton
@ProfileClass
public class FlowNotifications {

    /**
     * Default lifetime used by success, error and info.
     */
    public static final long DURATION_MS = 5000L;

    public static final Color SUCCESS_COLOR = new Color(140, 207, 45);
    public static final Color FAIL_COLOR = new Color(221, 53, 56);

    public enum Kind {
        SUCCESS("success"),
        FAIL("fail"),
        REGULAR("regular"),
        MESSAGE("message"),
        FRIEND("friend");

        /**
         * Style name matched by the toast view for this variant.
         */
        final String styleClass;
        Kind(String styleClass) { this.styleClass = styleClass; }
    }

    /** A labelled action button.
     * @param text             visible button label.
     * @param action           what runs on click. */
    @lombok.Value
    public static class Action {

        private final String text;

        private final Runnable action;
    }

    /**
     * @param kind         visual variant.
     * @param title        short visual title.
     * @param body         body text.
     * @param resolve      optional positive action.
     * @param reject       optional negative action.
     * @param autoHideMs   lifetime in milliseconds; {@link #DURATION_MS} is
     *                     the default.
     * @param faceMinecraftId optional Minecraft id of the player whose face is shown.
     */
    @lombok.Value
    public static class Toast {

        private final Kind kind;

        private final String title;

        private final String body;

        @Nullable
        private final Action resolve;

        @Nullable
        private final Action reject;

        /** Lifetime in milliseconds. */
        private final long autoHideMs;

        @Nullable
        private final String faceMinecraftId;

        /**
         * Same as the full constructor with no face shown.
         */
        public Toast(Kind kind, String title, String body,
                     @Nullable Action resolve, @Nullable Action reject,
                     long autoHideMs) {
            this(kind, title, body, resolve, reject, autoHideMs, null);
        }

        public Toast(Kind kind, String title, String body,
                     @Nullable Action resolve, @Nullable Action reject,
                     long autoHideMs, @Nullable String faceMinecraftId) {
            this.kind = kind;
            this.title = title;
            this.body = body;
            this.resolve = resolve;
            this.reject = reject;
            this.autoHideMs = autoHideMs;
            this.faceMinecraftId = faceMinecraftId;
        }

    }

    /**
     * Receiver of toasts.
     */
    public interface ToastHost {
        void show(Toast toast);
    }

    @Nullable
    private ToastHost host;

    /**
     * Success and error toasts carry fixed titles and no actions.
     */
    public void success(String body) {
        show(new Toast(Kind.SUCCESS, "Done", body, null, null, DURATION_MS));
    }

    public void error(String body) {
        show(new Toast(Kind.FAIL, "Error", body, null, null, DURATION_MS));
    }

    public void info(String title, String body) {
        show(new Toast(Kind.REGULAR, title, body, null, null, DURATION_MS));
    }

    /** Routes the toast to the bound host when one is set, or to the
     *  HUD notifications when none is. */
    public void show(Toast toast) {
        // The field is read once, so the null check and the call use the same host.
        ToastHost current = host;
        if (current != null) {
            current.show(toast);
            return;
        }
        GuiceServices.getInstance(HudNotifications.class).show(toast);
    }

    /** True when a host is currently bound. */
    public boolean hasHost() {
        return host != null;
    }

    /** Binds a new host. When the previous host is a {@link NotificationLayer}, its
     *  remaining toasts move to the new host. */
    public void setHost(ToastHost host) {
        ToastHost previous = this.host;
        this.host = host;
        // The identity check stops a panel from re-showing its own toasts when it is bound again.
        if (previous instanceof NotificationLayer && previous != host) {
            transferToasts((NotificationLayer) previous, host);
        }
        // Toasts queued on the HUD are also handed to the new host.
        GuiceServices.getInstance(HudNotifications.class).flushTo(host);
    }

    /** Conditional unbind — only fires when {@code host} is the current binding.
     *  A closing {@link NotificationLayer} hands its remaining toasts to the HUD
     *  notifications. */
    public void clearHost(ToastHost host) {
        // Reference equality, so an older host cannot unbind a newer one.
        if (this.host == host) {
            this.host = null;
            if (host instanceof NotificationLayer) {
                transferToasts(
                    (NotificationLayer) host,
                    GuiceServices.getInstance(HudNotifications.class)
                );
            }
        }
    }

    private static void transferToasts(NotificationLayer from, ToastHost to) {
        // Each toast is shown on the receiver in the order takeAll returns them.
        for (Toast toast : from.takeAll()) {
            to.show(toast);
        }
    }
}
