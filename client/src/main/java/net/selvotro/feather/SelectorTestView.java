/*
 * Builds a 250-point wide column of sample rows and buttons that exercise style selectors. It
 * covers selection by type, class name, element name, descendant and :hover, along with auto and
 * fit-content widths. The constructor applies the first palette before building the content. The
 * four buttons swap palettes at run time, and each click clears the view's styles and adds a new
 * set.
 */
package net.selvotro.feather;

import org.appliedenergistics.yoga.YogaAlign;
import org.appliedenergistics.yoga.YogaEdge;
import org.appliedenergistics.yoga.YogaFlexDirection;
import org.appliedenergistics.yoga.YogaGutter;
import org.appliedenergistics.yoga.YogaJustify;

public class SelectorTestView extends Box {

    // Theme 1 palette
    private final int[] palettePrimary = new int[]{
            0xfff8f9fa,
            0xffdee2e6,
            0xffadb5bd,
            0xff495057,
            0xff212529
    };
    // Theme 2 palette
    private final int[] paletteSecondary = new int[]{
            0xffcaf0f8,
            0xff90e0ef,
            0xff00b4d8,
            0xff0077b6,
            0xff03045e
    };

    // Theme 3 palette
    private final int[] paletteThird = new int[]{
            0xffeaac8b,
            0xffe56b6f,
            0xffb56576,
            0xff6d597a,
            0xff355070
    };

    public SelectorTestView() {
        super("SelectorTestView");
        this.setFlexDirection(YogaFlexDirection.COLUMN);
        this.setWidth(LayoutValue.ofPoints(250));
        this.setGap(YogaGutter.ROW, LayoutValue.ofPoints(2));

        // The theme methods take a SharedHolder only to match the click subscription signature;
        // here the shared instance is passed in and ignored.
        this.applyTheme1(SharedHolder.getInstance());

        this.buildContent();
    }

    private void buildContent() {
        // Header
        TextElement tv = new TextElement(TextSequence.ofText("Selector Test"));
        tv.setMargin(YogaEdge.LEFT, LayoutValue.ofPoints(4));
        tv.setMargin(YogaEdge.TOP, LayoutValue.ofPoints(4));
        addChild(tv);

        // Tests
        Box box1 = createSelectorRow("ClassSelector: .accent");
        // The accent class matches the .accent rule from applyPalette, which gives this row a
        // palette[3] background and palette[2] on hover.
        box1.getStyleSet().addName("accent");
        addChild(box1);

        Box box2 = createSelectorRow("NameSelector: #special");
        // This name matches the named("special") rule, which sets the row's height to 16 points
        // and to 30 on hover. createSelectorRow leaves NameSelector rows without a fixed height,
        // so only the rule sizes this row.
        box2.setName("special");
        addChild(box2);

        Box box3 = createSelectorRow("No selector match");
        addChild(box3);

        // Test auto and fit-content widths
        TextElement autoWidth = new TextElement(TextSequence.of("width: auto"));
        // Both text elements carry text-width-test, but only the second sets fit-content width and
        // aligns itself to flex start, so the two widths can be compared.
        autoWidth.getStyleSet().addName("text-width-test");
        addChild(autoWidth);

        TextElement fitContent = new TextElement(TextSequence.of("width: fit-content"));
        fitContent.getStyleSet().addName("text-width-test");
        fitContent.setWidth(LayoutValue.getFitContent());
        fitContent.setAlignSelf(YogaAlign.FLEX_START);
        addChild(fitContent);

        // Theme buttons
        Box buttonRow = new Box("Button Panel");
        buttonRow.setFlexDirection(YogaFlexDirection.ROW);
        buttonRow.setJustifyContent(YogaJustify.SPACE_EVENLY);
        buttonRow.setAlignItems(YogaAlign.CENTER);

        InputEventNode clear = createButton(TextSequence.ofText("Clear Styles"));
        InputEventNode theme1 = createButton(TextSequence.ofText("Theme 1"));
        InputEventNode theme2 = createButton(TextSequence.ofText("Theme 2"));
        InputEventNode theme3 = createButton(TextSequence.ofText("Theme 3"));

        // Subscriptions are created inside register and tracked on d, so they are disposed along
        // with it. The Clear Styles subscription discards the event value.
        this.register(d -> {
            Disposables.track(clear.observeClicks().subscribe(given0 -> this.clearStyles()), d);
            Disposables.track(theme1.observeClicks().subscribe(this::applyTheme1), d);
            Disposables.track(theme2.observeClicks().subscribe(this::applyTheme2), d);
            Disposables.track(theme3.observeClicks().subscribe(this::applyTheme3), d);
        });

        buttonRow.addChild(clear);
        buttonRow.addChild(theme1);
        buttonRow.addChild(theme2);
        buttonRow.addChild(theme3);

        addChild(buttonRow);
    }

    /**
     * Returns a plain TextElement with 2-point margin and padding, styled by the button class
     * rule; its click stream comes through the InputEventNode type.
     */
    private InputEventNode createButton(TextSequence content) {
        TextElement button = new TextElement(content);
        button.getStyleSet().addName("button");
        button.setMargin(YogaEdge.ALL, LayoutValue.ofPoints(2));
        button.setPadding(YogaEdge.ALL, LayoutValue.ofPoints(2));
        return button;
    }

    /**
     * Each theme clears the styles first, so rules from the previous palette do not remain
     * alongside the new ones.
     */
    private void applyTheme1(SharedHolder signal) {
        this.clearStyles();
        this.applyPalette(this.palettePrimary);
    }

    private void applyTheme2(SharedHolder signal) {
        this.clearStyles();
        this.applyPalette(this.paletteSecondary);
    }

    private void applyTheme3(SharedHolder signal) {
        this.clearStyles();
        this.applyPalette(this.paletteThird);
    }

    /**
     * Palette slots: 0 is the text color, the button outline and the special row's background, and
     * 1 is text inside this view. 2 is the accent hover, and 3 is the accent background, the
     * button hover and the text-width-test background. 4 is the view and button background and the
     * text in the special row.
     */
    private void applyPalette(int[] palette) {
        // This is an identity comparison, so only the paletteThird array itself adds rounded
        // 3-point corners to every Box; a copy with equal values would not.
        boolean isThird = palette == this.paletteThird;
        if (isThird) {
            addStyle(StyleNode.forType(Box.class)
                    .withValue(Box.BORDER_TOP_LEFT_RADIUS, 3.0f)
                    .withValue(Box.BORDER_TOP_RIGHT_RADIUS, 3.0f)
                    .withValue(Box.BORDER_BOTTOM_RIGHT_RADIUS, 3.0f)
                    .withValue(Box.BORDER_BOTTOM_LEFT_RADIUS, 3.0f)
                    .build()
            );
        }

        // Background for the whole view
        addStyle(StyleNode.forType(SelectorTestView.class)
                // Background of the parent
                .withValue(Box.BACKGROUND, SolidColor.of(palette[4]))
                .build()
        );

        // All text elements
        addStyle(StyleNode.forType(TextElement.class)
                .withValue(TextElement.COLOR, SolidColor.of(palette[0]))
                .build()
        );
        // All `TextElement`s inside `SelectorTestView` + modifier `:hover`
        addStyle(StyleNode.forType(SelectorTestView.class)
                .descendant(TextElement.class)
                .withValue(TextElement.COLOR, SolidColor.of(palette[1]))
                .nested(n -> n
                        .pseudoClass(":hover")
                        .withValue(TextElement.TEXT_SHADOW, true)
                )
                .build()
        );
        // Buttons
        addStyle(StyleNode.forType(TextElement.class)
                .className("button")
                // Background of TextElement
                .withValue(Box.BACKGROUND, SolidColor.of(palette[4]))
                // Color of buttons outline
                .withValue(Box.OUTLINE_COLOR, SolidColor.of(palette[0]))
                .nested(n -> n
                        .pseudoClass(":hover")
                        .withValue(Box.BACKGROUND, SolidColor.of(palette[3]))
                )
                .build()
        );
        // Highlighted elements
        addStyle(StyleNode.forType(Box.class)
                .className("accent")
                .withValue(Box.BACKGROUND, SolidColor.of(palette[3]))
                .nested(n -> n
                        .pseudoClass(":hover")
                        .withValue(Box.BACKGROUND, SolidColor.of(palette[2]))
                )
                .build()
        );

        // Nests two blocks: descendant text gets palette[4], and hovering the row grows it from 16
        // to 30 points.
        addStyle(StyleNode.forType(Box.class)
                .named("special")
                .withValue(Box.HEIGHT, LayoutValue.ofPoints(16))
                .withValue(Box.BACKGROUND, SolidColor.of(palette[0]))
                .nested(n -> n
                        .descendant(TextElement.class)
                        .withValue(TextElement.COLOR, SolidColor.of(palette[4]))
                )
                .nested(n -> n
                        .pseudoClass(":hover")
                        .withValue(Box.HEIGHT, LayoutValue.ofPoints(30))
                )
                .build()
        );

        // Styles to test auto and fit-content widths are also applied
        StyleNode.forClassName("text-width-test")
                .withValue(TextElement.BACKGROUND, SolidColor.of(palette[3]))
                .build()
                .attachTo(this);
    }

    /**
     * Each row has a horizontal flex layout, 4-point side margins and one label. The label text is
     * set twice, first with TextSequence.of and then through setContent with TextSequence.ofText.
     */
    private static Box createSelectorRow(String label) {
        Box row = new Box(label);
        row.setFlexDirection(YogaFlexDirection.ROW);
        row.setMargin(YogaEdge.LEFT, LayoutValue.ofPoints(4));
        row.setMargin(YogaEdge.RIGHT, LayoutValue.ofPoints(4));
        // A label containing NameSelector, as in the #special row, skips the fixed 16-point
        // height.
        if (!label.contains("NameSelector")) {
            row.setHeight(LayoutValue.ofPoints(16));
        }

        TextElement tv = new TextElement(TextSequence.of(label));
        tv.setContent(TextSequence.ofText(label));
        tv.setMargin(YogaEdge.LEFT, LayoutValue.ofPoints(4));

        row.addChild(tv);
        return row;
    }
}
