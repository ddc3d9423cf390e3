/*
 * Builds the screenshot editor panel from an XML template, lays a drawing canvas over the
 * screenshot image, and connects the toolbar to it. Pen-size buttons and the round and square
 * shape buttons set the canvas tool, and all of them share one highlight rule. Undo and redo are
 * enabled according to the canvas history, through a callback the canvas receives. save exports
 * through ScreenshotManager2, and the saving flag blocks overlapping saves. close releases the
 * canvas.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import java.nio.file.Path;
import java.util.concurrent.CompletionException;
import java.util.function.Consumer;

import org.apache.logging.log4j.Logger;
import org.appliedenergistics.yoga.YogaEdge;
import org.appliedenergistics.yoga.YogaPositionType;

@ProfileClass
class ScreenshotEditorView extends Box implements AutoCloseable {

    private static final Logger LOG = net.selvotro.feather.LoggerFactory2.createAllLevelLogger("ScreenshotEditorView");

    static final String LAYOUT_PATH = "dawn:ui/editors/screenshot-editor.xml";

    /**
     * The template needs one node per size, named "pen" plus the size, for example "pen16".
     */
    private static final int[] PEN_SIZES = {4, 8, 16, 32};

    private static final int ROUNDED_RADIUS = 12;

    private static final String SELECTED_CLASS = "selected-tool";

    /**
     * Keeps only the low 24 bits of the accent, written as six lowercase hex digits. Example:
     * 0xFF3A7BD5 becomes "#3a7bd5".
     */
    private final String colorHex =
            String.format("#%06x", Theme.currentTheme().accent & 0xFFFFFF);

    private final String filename;
    private final Consumer<String> onSaved;
    private final ScreenshotManager2 screenshotService;

    private final ScreenshotEditor canvas;
    private final Button undoButton;
    private final Button redoButton;
    private final Button saveButton;

    private final Box[] penButtons = new Box[PEN_SIZES.length];
    private final Box roundButton;
    private final Box squareButton;

    private int penSize = PEN_SIZES[0];
    private boolean shapeMode;
    private boolean rounded;
    private boolean saving;

    ScreenshotEditorView(String filename, Path path, Consumer<String> onSaved) {
        super("Screenshot Editor");
        this.filename = filename;
        this.onSaved = onSaved;
        this.screenshotService = GuiceServices.getInstance(ScreenshotManager2.class);

        UiRoot names = UiLoader.loadTemplate(LAYOUT_PATH).instantiate(this);
        setWidth(LayoutValue.ofPercent(100f));
        setHeight(LayoutValue.ofPercent(100f));

        this.undoButton = names.getNode("undo", Button.class);
        this.redoButton = names.getNode("redo", Button.class);
        this.saveButton = names.getNode("save", Button.class);
        UiFactory.applyIconGlyph(names.getNode("undoIcon", TextElement.class), '\uf2ea');
        UiFactory.applyIconGlyph(names.getNode("redoIcon", TextElement.class), '\uf2f9');

        Box canvasSlot = names.getNode("canvasSlot", Box.class);
        ImageElement image = new ImageElement(path.toUri().toString());
        image.setObjectFit(ImageElement.ObjectFit.CONTAIN);
        image.setWidth(LayoutValue.ofPercent(100f));
        image.setHeight(LayoutValue.ofPercent(100f));
        canvasSlot.addChild(image);

        // The canvas is positioned absolutely with every edge at 0, so it covers the image in
        // canvasSlot. It is added after the image, so it comes later among the children.
        // refreshUndoRedoState is handed over as the canvas's change callback.
        this.canvas = new ScreenshotEditor(image, this::refreshUndoRedoState);
        canvas.setPositionType(YogaPositionType.ABSOLUTE);
        canvas.setPosition(YogaEdge.ALL, LayoutValue.ofPoints(0f));
        canvasSlot.addChild(canvas);

        canvas.setColorFromHex(colorHex);
        canvas.setToolAndWidth(ScreenshotEditor.Tool.PEN, penSize);

        ColorPickerButton color = new ColorPickerButton();
        color.setTitle(FlowTranslator.translateComponent("screenshot.controlTitle.color"));
        color.setColor(colorHex);
        color.setOpacity(false);
        color.setChromaAvailable(false);
        // A null picker result leaves the canvas color unchanged.
        color.setOnChange(result -> {
            if (result != null) canvas.setColorFromHex(result.getColor());
        });
        names.getNode("colorSlot", Box.class).addChild(color);

        for (int i = 0; i < PEN_SIZES.length; i++) {
            int size = PEN_SIZES[i];
            Box pen = names.getNode("pen" + size, Box.class);
            penButtons[i] = pen;
            bindPanelAction(pen, () -> selectPen(size));
        }
        this.roundButton = names.getNode("round", Box.class);
        this.squareButton = names.getNode("square", Box.class);
        bindPanelAction(roundButton, () -> selectShape(true));
        bindPanelAction(squareButton, () -> selectShape(false));

        undoButton.setAction(canvas::undo);
        redoButton.setAction(canvas::redo);
        saveButton.setAction(this::save);

        updateToolHighlights();
        refreshUndoRedoState();
    }

    private void selectPen(int size) {
        penSize = size;
        shapeMode = false;
        canvas.setToolAndWidth(ScreenshotEditor.Tool.PEN, size);
        updateToolHighlights();
    }

    private void selectShape(boolean rounded) {
        this.shapeMode = true;
        this.rounded = rounded;
        // Shapes always use ROUNDED_RADIUS as the width, whatever pen size was last chosen.
        canvas.setToolAndWidth(rounded
                ? ScreenshotEditor.Tool.CIRCLE
                : ScreenshotEditor.Tool.RECTANGLE, ROUNDED_RADIUS);
        updateToolHighlights();
    }

    /**
     * Highlights exactly one control. In pen mode it is the pen whose size equals penSize. In
     * shape mode it is round or square, depending on rounded.
     */
    private void updateToolHighlights() {
        for (int i = 0; i < PEN_SIZES.length; i++) {
            ScreenshotsPage.setStyleClass(penButtons[i], SELECTED_CLASS, !shapeMode && penSize == PEN_SIZES[i]);
        }
        ScreenshotsPage.setStyleClass(roundButton, SELECTED_CLASS, shapeMode && rounded);
        ScreenshotsPage.setStyleClass(squareButton, SELECTED_CLASS, shapeMode && !rounded);
    }

    private void refreshUndoRedoState() {
        undoButton.setEnabled(canvas.canUndo());
        redoButton.setEnabled(canvas.canRedo());
    }

    /**
     * The button is disabled before the async export starts. On failure, a CompletionException is
     * unwrapped to its cause, and the user sees the message or the class name. The button is
     * re-enabled through the view's scheduler rather than directly in the callback. On success,
     * saving stays true and onSaved receives the result.
     */
    private void save() {
        if (this.saving) {
            return;
        }
        this.saving = true;
        saveButton.setEnabled(false);

        screenshotService.editScreenshot(filename, canvas.createExporter())
                .whenComplete((saved, failure) -> {
                    if (failure != null) {
                        Throwable cause = failure instanceof CompletionException && failure.getCause() != null
                                ? failure.getCause() : failure;
                        LOG.error("Failed to save the edited screenshot", cause);
                        UiFactory.notifyError(cause.getMessage() != null ? cause.getMessage() : cause.getClass().getSimpleName());
                        getScheduler(ChangeKind.PROPERTY, SubmitTiming.BEFORE_SUBMIT).scheduleDirect(() -> {
                            this.saving = false;
                            saveButton.setEnabled(true);
                        });
                        return;
                    }
                    onSaved.accept(saved);
                });
    }

    /**
     * The pointer subscription is made when the panel registers and is tracked against that
     * registration's disposable. Only left-button presses are marked handled and trigger the
     * action.
     */
    private void bindPanelAction(Box panel, Runnable action) {
        panel.register(d -> Disposables.track(panel.observePointerPressed().subscribe(e -> {
            if (e.isLeftButton() && e.isPress()) {
                e.setHandled(true);
                action.run();
            }
        }), d));
    }

    @Override
    public void close() {
        canvas.close();
    }
}
