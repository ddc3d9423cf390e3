/*
 * Builds a fixed 160 by 60 column box holding a label, a counter and a text input, each inset 4
 * points from the left. Their text is bound to streams from a ClickCounterModel, and left-button
 * presses on the box call the model's onClick. The bindings and the press subscription are created
 * inside the register callback and tracked against its disposable d, so they share its lifetime
 * rather than the constructor's.
 */
package net.selvotro.feather;

import org.appliedenergistics.yoga.YogaEdge;
import org.appliedenergistics.yoga.YogaFlexDirection;
import org.appliedenergistics.yoga.YogaGutter;

public class CounterTestView extends Box {

    private final TextElement labelView;
    private final TextElement counterView;
    private final TextInput toggleView;

    static {
        // Overrides Box's background default for this class only, before any instance exists, so
        // the hover style below has a base colour to replace.
        Box.BACKGROUND.addOwner(CounterTestView.class, StyledPropertyMetadata.<Marker5>builder()
                .withDefault(SolidColor.of(0xFF1A1A2E))
                .build());
    }

    public CounterTestView(ClickCounterModel viewModel) {
        super("TestView");

        setFlexDirection(YogaFlexDirection.COLUMN);
        setWidth(LayoutValue.ofPoints(160));
        setHeight(LayoutValue.ofPoints(60));
        setGap(YogaGutter.ROW, LayoutValue.ofPoints(4));

        labelView = new TextElement(TextSequence.of("Label"));
        labelView.setMargin(YogaEdge.LEFT, LayoutValue.ofPoints(4));
        addChild(labelView);

        counterView = new TextElement(TextSequence.of("Counter"));
        counterView.setMargin(YogaEdge.LEFT, LayoutValue.ofPoints(4));
        addChild(counterView);

        toggleView = new TextInput(true);
        toggleView.setMargin(YogaEdge.LEFT, LayoutValue.ofPoints(4));
        addChild(toggleView);

        // While the pointer hovers the box, this style swaps in the lighter background.
        addStyle(StyleNode.builder()
                .pseudoClass(":hover")
                .withValue(Box.BACKGROUND, SolidColor.of(0xFF2A2A4E))
                .build()
        );

        register(d -> {
            Disposables.track(this.labelView.bindObservable(viewModel.getTextStream(), TextElement.TEXT), d);
            Disposables.track(this.toggleView.bindObservable(viewModel.getButtonLabelSubject(), TextInput.TEXT), d);
            Disposables.track(this.counterView.bindObservable(viewModel.getClickCountStream(), TextElement.TEXT), d);
            // The filter passes only presses of the left button, so releases and other buttons
            // never reach the model.
            Disposables.track(this.observePointerPressed()
                    .filter(event -> event.isPress() && event.isLeftButton())
                    .subscribe(event -> viewModel.onClick()), d);
        });
    }

    /**
     * Returns at once when the view is not attached to a scene; otherwise it queues removal of
     * this node on the scene's structure scheduler with ASAP timing instead of detaching it in
     * place.
     */
    private void submitScene() {
        RenderScene scene = getScene();
        if (scene == null) {
            return;
        }
        scene.getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP)
                .scheduleDirect(() -> scene.detachNode(this));
    }
}
