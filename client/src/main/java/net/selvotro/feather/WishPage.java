/*
 * Builds a routed editor panel from an XML window template and a stylesheet, then wires up the
 * named nodes: title, window and content boxes, a logo, a close button and a date-time display.
 * The clock runs on an RxJava stream that refreshes it once a minute and whenever the
 * 24-hour-clock preference changes. updateDateTime writes the labels on the panel's scheduler.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import io.reactivex.rxjava3.core.Observable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Common shell panel for editor screens. Loads the shared editor window layout
 * and fills in the logo, the close button and a clock refreshed every minute.
 */
@ProfileClass
class WishPage extends RoutedPanel {

    static final String EDITOR_WINDOW_LAYOUT = "dawn:ui/editors/editor-window.xml";
    private static final String LOGO_PATH = "resource:/assets/dawn/textures/gui/web/logo.svg";

    private final TextElement titleLabel;
    private final Box windowPanel;
    private final Box contentPanel;
    private final TextElement dayIcon;
    private final TextElement dateLabel;
    private final TextElement timeLabel;

    WishPage(String debugName, String windowClass, String stylesheet) {
        super(debugName);

        UiRoot names = UiLoader.loadTemplate("wish:ui/editors/editor-window.xml").instantiate(this);
        Stylesheet sheet = UiLoader.loadSheet(stylesheet);
        sheet.apply(this);
        // windowClass is added as a style name on this panel, so stylesheet rules can target the
        // particular editor.
        getStyleSet().addName(windowClass);

        titleLabel = names.getNode("title", TextElement.class);
        windowPanel = names.getNode("window", Box.class);
        contentPanel = names.getNode("content", Box.class);
        dayIcon = names.getNode("dayIcon", TextElement.class);
        dateLabel = names.getNode("date", TextElement.class);
        timeLabel = names.getNode("time", TextElement.class);

        IconSetter.setFontWeight(titleLabel, 900);
        IconSetter.setFontWeight(dateLabel, 900);

        ImageElement logo = new ImageElement(LOGO_PATH);
        logo.setObjectFit(ImageElement.ObjectFit.CONTAIN);
        logo.setWidth(LayoutValue.ofPercent(100.0F));
        logo.setHeight(LayoutValue.ofPercent(100.0F));
        LogoRecolorer.applyToImage(logo);
        names.getNode("logo", Box.class).addChild(logo);

        UiFactory.applyIconGlyph(names.getNode("closeIcon", TextElement.class), '\uf00d');
        names.getNode("close", Button.class).setAction(FlowScreen::closeCurrentScreen);

        PreferencesDataService preferences = GuiceServices.getInstance(PreferencesDataService.class);
        // combineLatest emits only after both sources have emitted once. The interval fires at 0
        // and then every 60 s, and distinctUntilChanged keeps repeated preference values from
        // forcing extra refreshes. The subscription is tracked against the handle that register
        // supplies.
        register(d -> Disposables.track(Observable.combineLatest(Observable.interval(0L, 60L, TimeUnit.SECONDS),
                preferences.observePreferences().map(PreferencesDataService.Preferences::isMilitaryTime).distinctUntilChanged(),
                (tick, military) -> military).observeOn(getScheduler(ChangeKind.PROPERTY, SubmitTiming.ASAP)).subscribe(mt -> updateDateTime(mt)), d));
    }

    void setTitle(String text) {
        // Locale.ROOT keeps the upper-casing independent of the user's default locale.
        titleLabel.setContent(TextSequence.of(text.toUpperCase(Locale.ROOT)));
    }

    /**
     * Returns the outer window panel.
     */
    Box getWindowPanel() {
        return windowPanel;
    }

    /**
     * Returns the panel that hosts the editor body.
     */
    Box getContentPanel() {
        return contentPanel;
    }

    private void updateDateTime(boolean militaryTime) {
        Date currentDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);

        // Hours 0–12 pick the first glyph and hours 13–23 the second.
        UiFactory.applyIconGlyph(dayIcon, calendar.get(Calendar.HOUR_OF_DAY) < 13 ? '\uf185' : '\uf186');
        dateLabel.setContent(TextSequence.of(new SimpleDateFormat("yyyy/MM/dd", Locale.ROOT).format(currentDate)));
        // Example: at 14:05 this shows 14:05 with the 24-hour preference and 02:05 PM without it;
        // Locale.ENGLISH fixes the AM/PM text.
        timeLabel.setContent(TextSequence.of(new SimpleDateFormat(militaryTime ? "HH:mm" : "hh:mm a", Locale.ENGLISH).format(currentDate)));
    }
}
