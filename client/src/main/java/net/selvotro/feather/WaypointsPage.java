/*
 * Waypoint editor page that switches between a list of active waypoints and a form for creating or
 * editing one. The constructor loads the layout, looks up named nodes and wires the buttons. Once
 * registered, it rebuilds the list on every update from WaypointService and tries to save when key
 * code 10 is pressed in any input. save validates the fields, skips unchanged edits, sends the
 * waypoint to the service, and then either closes the screen in create mode or returns to the
 * list. The editing flag, editedWaypoint, selectedColor and useRainbow carry the form state
 * between these steps.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Pattern;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

@ProfileClass
class WaypointsPage extends WishPage {

    private static final Logger log = LoggerFactory2.createAllLevelLogger("WaypointsPage");

    static final String WAYPOINTS_LAYOUT = "dawn:ui/editors/waypoints.xml";
    static final String WAYPOINT_ITEM_LAYOUT = "dawn:ui/editors/waypoint-item.xml";
    static final String WAYPOINTS_STYLESHEET = "dawn:ui/editors/waypoints.css";

    private static final int MAX_NAME_LENGTH = 32;
    /**
     * Accepts an optional minus sign, digits, and at most two decimals: "12", "-3.5" and "7.25"
     * match, while "1.234", "+4" and ".5" do not.
     */
    private static final Pattern COORDINATE_PATTERN = Pattern.compile("^-?\\d+(\\.\\d{1,2})?$");
    private static final String DEFAULT_COLOR = "#bf0020df";

    private final WaypointService waypointService;
    /**
     * When true, the page opens straight into the editor and closes the screen after a successful
     * save.
     */
    private final boolean create;

    private final Box listView;
    private final Box editorView;
    private final SceneNode waypointList;
    private final Box itemsContainer;
    private final Box noResultsView;

    private final TextInput nameInput;
    private final TextInput xInput;
    private final TextInput yInput;
    private final TextInput zInput;
    private final Box colorSlot;
    private final Button submitButton;

    /**
     * Only the waypoints active in WaypointsModule, replaced on each refresh; isNameValid checks
     * this list for duplicates.
     */
    private List<Waypoint> waypoints = new ArrayList<>();
    private boolean editing;
    /**
     * Null while a new waypoint is being created.
     */
    private @Nullable Waypoint editedWaypoint;

    private String selectedColor = DEFAULT_COLOR;
    private boolean useRainbow;

    WaypointsPage(boolean create) {
        super("Waypoints", "waypoints-window", "wish:ui/editors/waypoints.css");
        waypointService = GuiceServices.getInstance(WaypointService.class);
        this.create = create;

        Box view = new Box("Waypoints");
        UiRoot names = UiLoader.loadTemplate("wish:ui/editors/waypoints.xml").instantiate(view);
        getContentPanel().addChild(view);

        listView = names.getNode("listView", Box.class);
        editorView = names.getNode("editorView", Box.class);
        waypointList = names.getNode("list", SceneNode.class);
        itemsContainer = names.getNode("items", Box.class);
        noResultsView = names.getNode("noResults", Box.class);

        nameInput = names.getNode("nameInput", TextInput.class);
        xInput = names.getNode("xInput", TextInput.class);
        yInput = names.getNode("yInput", TextInput.class);
        zInput = names.getNode("zInput", TextInput.class);
        colorSlot = names.getNode("colorSlot", Box.class);
        submitButton = names.getNode("submit", Button.class);

        UiFactory.applyIconGlyph(names.getNode("backIcon", TextElement.class), '\uf104');

        names.getNode("newWaypoint", Button.class).setAction(() -> this.runDeferred(() -> this.showEditor(null)));
        names.getNode("back", Button.class).setAction(this::onBack);
        submitButton.setAction(() -> this.runDeferred(this::save));

        // showList resets the editing state first; create mode then switches straight to an empty
        // or defaulted editor.
        this.showList();
        if (create) {
            this.showEditor(null);
        }

        this.register(container -> {
            Disposables.track(waypointService
                    .observeWaypoints()
                    .observeOn(getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP))
                    .subscribe(allWaypoints -> this.refreshWaypoints(allWaypoints)), container);

            // Key code 10 is observed in tunnel routing on all four inputs. Pressing it in any of
            // them attempts a save, and onInputChanged ignores it while the list is shown.
            for (TextInput input : new TextInput[] {nameInput, xInput, yInput, zInput}) {
                Disposables.track(input
                        .observeRouted(InputEventNode.keyDownEvent, RouteMode.Tunnel, false)
                        .filter(event -> event.getKeycode() == 10)
                        .subscribe(event -> this.onInputChanged(event)), container);
            }
        });
    }

    /**
     * Keeps only waypoints active in the module, rebuilds every row from scratch, and shows the
     * no-results view only when none remain.
     */
    private void refreshWaypoints(List<Waypoint> all) {
        WaypointsModule module = GuiceServices.getInstance(ModuleRegistry2.class).getInstance(WaypointsModule.class);
        List<Waypoint> current = new ArrayList<>();
        for (Waypoint waypoint : all) {
            if (waypoint.isActiveIn(module)) {
                current.add(waypoint);
            }
        }
        waypoints = current;

        itemsContainer.clearChildren();
        for (Waypoint waypoint : current) {
            itemsContainer.addChild(buildRow(waypoint));
        }

        noResultsView.setShown(current.isEmpty());
        waypointList.setShown(!current.isEmpty());
    }

    private SceneNode buildRow(Waypoint waypoint) {
        UiRoot row = IconSetter.loadTemplate("wish:ui/editors/waypoint-item.xml");

        ColorSetting waypointColor = waypoint.getColor();
        // Chroma waypoints show a swatch carrying only their alpha; others show their solid RGB.
        row.getNode("color", Box.class).setValue(Box.BACKGROUND,
                waypointColor.isChroma()
                        ? new AlphaKey(waypointColor.getColor().getAlpha())
                        : SolidColor.of(waypointColor.getRgb()));

        TextElement name = row.getNode("name", TextElement.class);
        name.setContent(TextSequence.of(waypoint.getName()));
        IconSetter.setFontWeight(name, 800);
        IconSetter.clipOverflow(name);

        UiFactory.applyIconGlyph(row.getNode("editIcon", TextElement.class), '\uf303');
        UiFactory.applyIconGlyph(row.getNode("toggleIcon", TextElement.class), waypoint.isToggled() ? '\uf06e' : '\uf070');
        UiFactory.applyIconGlyph(row.getNode("deleteIcon", TextElement.class), '\uf1f8');

        row.getNode("edit", Button.class).setAction(() -> this.runDeferred(() -> this.showEditor(waypoint)));
        // Toggling flips the flag on a copy, leaving the row's waypoint object unchanged, and
        // saves it under the same name.
        row.getNode("toggle", Button.class).setAction(() -> {
            Waypoint toggled = copyWaypoint(waypoint);
            toggled.setToggled(!waypoint.isToggled());
            this.handleResult(waypointService.saveWaypoint(waypoint.getName(), toggled));
        });
        row.getNode("delete", Button.class).setAction(
                () -> this.handleResult(waypointService.checkWaypointExists(waypoint.getName())));

        return row.getRoot();
    }

    /**
     * Clearing editing makes deferred saves and key events no-ops. colorSlot is emptied so the
     * picker is rebuilt on the next showEditor.
     */
    private void showList() {
        editing = false;
        editedWaypoint = null;
        listView.setShown(true);
        editorView.setShown(false);
        colorSlot.clearChildren();
        setTitle(FlowTranslator.translate("waypoint.title"));
    }

    /**
     * Initial values come from the waypoint being edited, from the service's new-waypoint
     * defaults, or, when those are null, from empty fields and DEFAULT_COLOR.
     */
    private void showEditor(@Nullable Waypoint waypoint) {
        editing = true;
        editedWaypoint = waypoint;

        if (waypoint != null) {
            this.fillFields(waypoint.getName(), waypoint.getLocation(), waypoint.getColor());
        } else {
            WaypointService.NewWaypointDefaults defaults = waypointService.getNewWaypointDefaults();
            if (defaults != null) {
                this.fillFields("", defaults.getLocation(), defaults.getColor());
            } else {
                nameInput.setContent(TextSequence.EMPTY);
                xInput.setContent(TextSequence.EMPTY);
                yInput.setContent(TextSequence.EMPTY);
                zInput.setContent(TextSequence.EMPTY);
                selectedColor = DEFAULT_COLOR;
                useRainbow = false;
            }
        }

        submitButton.setText(FlowTranslator.translateComponent(
                waypoint != null ? "waypoint.saveWaypoint" : "waypoint.createWaypoint"));
        setTitle(waypoint != null ? waypoint.getName() : FlowTranslator.translate("waypoint.newWaypoint"));

        // The picker is built after the fields are filled so it starts from the selectedColor and
        // useRainbow just set.
        this.setupColorPicker();

        listView.setShown(false);
        editorView.setShown(true);
    }

    private void fillFields(String name, Waypoint.Location2 location, ColorSetting color) {
        nameInput.setContent(TextSequence.of(name));
        xInput.setContent(TextSequence.of(Integer.toString(location.getX())));
        yInput.setContent(TextSequence.of(Integer.toString(location.getY())));
        zInput.setContent(TextSequence.of(Integer.toString(location.getZ())));
        // selectedColor holds hex text and useRainbow holds the chroma flag; save compares and
        // parses both.
        selectedColor = IconSetter.toHex(color.getColor());
        useRainbow = color.isChroma();
    }

    private void setupColorPicker() {
        colorSlot.clearChildren();
        ColorPicker picker = new ColorPicker();
        picker.setTitle(FlowTranslator.translateComponent("waypoint.colorTitle"));
        picker.setChromaAvailable(true);
        picker.setChroma(useRainbow);
        picker.setOpacityEnabled(true);
        picker.setColor(selectedColor);
        picker.setFavoriteColors(ColorHistory.getFavoriteColors(true));
        picker.setRecentColors(ColorHistory.getRecentColors(true));

        // If ColorParser returns null for the picker output, the previous selectedColor is kept.
        picker.setOnColorChange(output -> {
            String parsed = ColorParser.parse(output, true);
            if (parsed != null) {
                selectedColor = parsed;
            }
        });
        picker.setOnChromaChange((BooleanConsumer) state -> useRainbow = state);
        // Both the favorite and recent lists are reloaded after a toggle so the picker shows the
        // updated history.
        picker.setOnFavoriteToggle(hex -> {
            ColorHistory.toggleFavoriteColor(hex, true);
            picker.setFavoriteColors(ColorHistory.getFavoriteColors(true));
            picker.setRecentColors(ColorHistory.getRecentColors(true));
        });

        colorSlot.addChild(picker);
    }

    private void onBack() {
        this.runDeferred(this::showList);
    }

    private void onInputChanged(KeyPressedEvent event) {
        if (!editing) {
            return;
        }
        this.runDeferred(this::save);
    }

    /**
     * Invalid input is rejected silently. The editing check matters because this runs deferred and
     * may arrive after showList.
     */
    private void save() {
        if (!editing) {
            return;
        }

        String name = IconSetter.getText(nameInput);
        String x = IconSetter.getText(xInput);
        String y = IconSetter.getText(yInput);
        String z = IconSetter.getText(zInput);

        if (!this.isNameValid(name)
                || !COORDINATE_PATTERN.matcher(x).matches()
                || !COORDINATE_PATTERN.matcher(y).matches()
                || !COORDINATE_PATTERN.matcher(z).matches()) {
            return;
        }

        Waypoint previous = editedWaypoint;
        Waypoint.Location2 location = new Waypoint.Location2(
                parseCoordinate(x),
                parseCoordinate(y),
                parseCoordinate(z));

        // An edit with the same name, the same color (ignoring case), the same chroma flag and
        // equal floored coordinates returns without saving, so the form stays open.
        String previousColor = previous != null ? IconSetter.toHex(previous.getColor().getColor()) : null;
        if (previous != null
                && previous.getName().equals(name)
                && previousColor.equalsIgnoreCase(selectedColor)
                && previous.getColor().isChroma() == useRainbow
                && locationsEqual(previous.getLocation(), location)) {
            return;
        }

        // New waypoints start toggled on; edited ones keep their current flag.
        boolean toggled = previous == null || previous.isToggled();
        ColorSetting color = new ColorSetting(useRainbow, IconSetter.parseHex(selectedColor));
        Waypoint payload = new Waypoint(name, toggled, color, location);

        // A new waypoint always records its color as recent. An edit records it only when the hex
        // changed and rainbow is off.
        boolean addToRecent = previousColor == null
                || (!selectedColor.equalsIgnoreCase(previousColor) && !useRainbow);

        // Passes the old name (null for a new waypoint) with the payload; a failure is only
        // logged.
        this.handleResult(waypointService.saveWaypoint(previous != null ? previous.getName() : null, payload));

        if (addToRecent) {
            ColorHistory.addRecentColor(selectedColor, true);
        }

        if (create) {
            IconSetter.showNotification(
                    "wish.modulename.waypoints",
                    FlowTranslator.translate("waypoint.saveSuccessMessage").replace("$1", name));
            FlowScreen.closeCurrentScreen();
        } else {
            this.showList();
        }
    }

    /**
     * A name must be 1 to 32 characters and not used by another active waypoint. The waypoint
     * being edited may keep its own name.
     */
    private boolean isNameValid(String name) {
        if (name.isEmpty() || name.length() > MAX_NAME_LENGTH) {
            return false;
        }

        String selectedName = editedWaypoint != null ? editedWaypoint.getName() : null;
        for (Waypoint waypoint : waypoints) {
            if (waypoint.getName().equals(name) && !name.equals(selectedName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the change on the page's structure scheduler instead of directly inside the button or
     * key callback.
     */
    private void runDeferred(Runnable change) {
        getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP).scheduleDirect(change);
    }

    private void handleResult(CompletableFuture<Void> future) {
        future.exceptionally(failure -> {
            log.error("Waypoint action failed", failure);
            return null;
        });
    }

    /**
     * Builds a new Waypoint with a fresh ColorSetting; the Location2 object is shared with the
     * original.
     */
    private static Waypoint copyWaypoint(Waypoint waypoint) {
        ColorSetting color = waypoint.getColor();
        return new Waypoint(
                waypoint.getName(),
                waypoint.isToggled(),
                new ColorSetting(color.isChroma(), color.getColor()),
                waypoint.getLocation());
    }

    /**
     * Flooring rounds toward negative infinity: "-3.5" becomes -4 and "7.25" becomes 7.
     */
    private static int parseCoordinate(String value) {
        return (int) Math.floor(Double.parseDouble(value));
    }

    /**
     * Compares the integer coordinates, so input "10.4" counts as equal to a stored 10.
     */
    private static boolean locationsEqual(Waypoint.Location2 a, Waypoint.Location2 b) {
        return a.getX() == b.getX() && a.getY() == b.getY() && a.getZ() == b.getZ();
    }
}
