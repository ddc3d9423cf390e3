package net.selvotro.feather;

public final class UiScale {
    private static final ValueHolder<CoreModule> UI_CORE = ModuleRegistry2.lazy(CoreModule.class);

    /**
     * The design resolution of the overlay UI, in design pixels; it is stretched to fit the actual
     * display by {@link #getUiScale()}.
     */
    public static final float REFERENCE_WIDTH = 1920f;
    public static final float REFERENCE_HEIGHT = 1080f;

    /** Factor between the rounded UI scale and the GUI scale factor. */
    public static final float GUI_SCALE_DIVISOR = 10f;

    /** The base font size in browser pixels. */
    public static final float BASE_FONT_SIZE = 12f;

    private UiScale() {
    }

    /** Browser-px framebuffer width: the window width times its UI scale, at least 1. */
    public static int getFramebufferWidth() {
        // Clamped to 1 so the divisions in getBrowserPixelRatio never divide by zero; a 1280-wide
        // window at UI scale 1.5 gives 1920.
        return Math.max(1, (int)(WindowInfo.getWidth() * WindowInfo.getUiScale()));
    }

    /** Browser-px framebuffer height: the window height times its UI scale, at least 1. */
    public static int getFramebufferHeight() {
        return Math.max(1, (int)(WindowInfo.getHeight() * WindowInfo.getUiScale()));
    }

    /** The fit-to-display scale of the design resolution, times the user's overlay-size setting. */
    public static float getUiScale() {
        CoreModule core = UI_CORE.getValue();
        double uiScaling = core != null ? core.getConfig().uiScaling : 1.0;
        // Capped at the window size, so a UI scale above 1 does not enlarge the fit.
        int width = Math.min(getFramebufferWidth(), WindowInfo.getWidth());
        int height = Math.min(getFramebufferHeight(), WindowInfo.getHeight());
        // A 1280×720 window at UI scale 1 and uiScaling 1.0 gives min(0.667, 0.667) = 0.667.
        return (float) (Math.min(width / REFERENCE_WIDTH, height / REFERENCE_HEIGHT) * uiScaling);
    }

    /** {@link #getUiScale()} times {@link #GUI_SCALE_DIVISOR}, rounded to two decimals. */
    public static float getRoundedUiScale() {
        // 0.6667 × 10 = 6.667, stored as 6.67.
        return Math.round(getUiScale() * GUI_SCALE_DIVISOR * 100f) / 100f;
    }

    /** Window pixels per browser pixel, divided by the GUI scale. */
    public static float getBrowserPixelRatio() {
        float framebufferPerBrowserPx = (float) WindowInfo.getWidth() / getFramebufferWidth();
        return framebufferPerBrowserPx / (float) WindowInfo.getGuiScale();
    }

    /** {@link #getEffectiveScale()} divided by {@link #GUI_SCALE_DIVISOR}. */
    public static float getGuiScaleFactor() {
        return getEffectiveScale() / GUI_SCALE_DIVISOR;
    }

    /** The rounded UI scale times the browser pixel ratio. */
    public static float getEffectiveScale() {
        return getRoundedUiScale() * getBrowserPixelRatio();
    }

    /** {@link #getBrowserPixelRatio()} divided by {@link #getGuiScaleFactor()}, or 1 when that factor isn't positive. */
    public static float getInverseGuiScale() {
        float designPxToGui = getGuiScaleFactor();
        // Falls back to 1 when the factor is zero or negative, avoiding a division by zero.
        return designPxToGui > 0f ? getBrowserPixelRatio() / designPxToGui : 1f;
    }
}
