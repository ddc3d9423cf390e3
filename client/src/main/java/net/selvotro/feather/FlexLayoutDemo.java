/*
 * Builds demo UI with the flex layout engine. On construction it attaches two counter views to the
 * main scene, both given the same ClickCounterModel and pinned with absolute positioning to the
 * bottom-left and bottom-right. made builds a separate tree of boxes and text and returns it
 * without attaching it. In that tree, one box posts a toast when clicked.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;

import org.appliedenergistics.yoga.YogaEdge;
import org.appliedenergistics.yoga.YogaFlexDirection;
import org.appliedenergistics.yoga.YogaGutter;
import org.appliedenergistics.yoga.YogaPositionType;
import org.appliedenergistics.yoga.config.YogaConfig;

@Singleton
public class FlexLayoutDemo {

    private final RenderScene scene;
    private final NotificationManager notifications;

    @Inject
    FlexLayoutDemo(RenderScene mainScene, NotificationManager notificationsHandler) {
        this.scene = mainScene;
        this.notifications = notificationsHandler;

        ClickCounterModel viewModel = new ClickCounterModel();

        scene.attachNode(createTestView(viewModel, YogaEdge.LEFT));
        scene.attachNode(createTestView(viewModel, YogaEdge.RIGHT));
    }

    /**
     * horizEdge picks the side; zero offsets on that edge and on the bottom place the view in that
     * corner of its parent.
     */
    private CounterTestView createTestView(ClickCounterModel viewModel, YogaEdge horizEdge) {
        final CounterTestView testView = new CounterTestView(viewModel);
        testView.setPosition(horizEdge, LayoutValue.ofPoints(0));
        testView.setPosition(YogaEdge.BOTTOM, LayoutValue.ofPoints(0));
        testView.setPositionType(YogaPositionType.ABSOLUTE);
        return testView;
    }

    public SceneNode made() {
        YogaConfig.getDefault();

        final int color0 = 0xFF012030;
        final int color1 = 0xFF13678A;
        final int color2 = 0xFF45C4B0;
        final int color3 = 0xFF9AEBA3;
        final int color4 = 0xFFDAFDBA;

        final SceneNode rootContainer = new SceneNode("Root Container");
        rootContainer.setFlexDirection(YogaFlexDirection.ROW);
        rootContainer.setWidth(LayoutValue.ofPoints(200));
        rootContainer.setHeight(LayoutValue.ofPoints(100));
        rootContainer.setGap(YogaGutter.COLUMN, LayoutValue.ofPoints(10));

        final Box rectA = new Box("RectA");
        rectA.setValue(Box.BACKGROUND, SolidColor.of(color1));
        // A basis of 0 with grow 1 on both rectA and rectB makes them split the row equally
        // regardless of content: (200 − 10 gap) / 2 = 95 points each.
        rectA.setFlexBasis(LayoutValue.ofPoints(0));
        rectA.setFlexGrow(1f);
        rectA.setFlexDirection(YogaFlexDirection.ROW);
        rootContainer.addChild(rectA);

        final Box rectC = new Box("RectC");
        rectC.setValue(Box.BACKGROUND, SolidColor.of(color3));
        rectC.setFlexGrow(1);
        // The margins come out of rectA's 95 points, so rectC grows to 85 points wide.
        rectC.setMargin(YogaEdge.ALL, LayoutValue.ofPoints(5));
        // Only left-button presses pass the filter; other buttons and events that are not presses
        // raise no toast.
        rectC.observePointerPressed()
                .filter(e -> e.isPress() && e.isLeftButton())
                .subscribe(e -> notifications.enqueue(new Toast("Click Test", "You have clicked on the rectC")));
        rectA.addChild(rectC);

        final Box rectB = new Box("RectB");
        rectB.setValue(Box.BACKGROUND, SolidColor.of(color1));
        rectB.setFlexBasis(LayoutValue.ofPoints(0));
        rectB.setFlexGrow(1f);
        rectB.setFlexDirection(YogaFlexDirection.COLUMN);
        rectB.setGap(YogaGutter.COLUMN, LayoutValue.ofPoints(0));
        rootContainer.addChild(rectB);

        final TextElement textA = new TextElement(TextSequence.of(
                "Hello! This is a longer text that should wrap " +
                "to multiple lines when the container is too narrow."));
        textA.setValue(TextElement.COLOR, SolidColor.of(color3));
        // Both texts grow by 1 with no basis set here, so any spare height in rectB is shared
        // equally between them, on top of each text's own size.
        textA.setFlexGrow(1);
        rectB.addChild(textA);

        final TextElement textB = new TextElement(TextSequence.of("A second text to check if the flow is broken"));
        textB.setValue(TextElement.COLOR, SolidColor.of(color4));
        textB.setFlexGrow(1);
        rectB.addChild(textB);

        return rootContainer;
    }
}
