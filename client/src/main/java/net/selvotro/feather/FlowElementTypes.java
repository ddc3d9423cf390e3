/*
 * Holds a name-keyed registry of FLOW element types and builds the built-in ones. The static block
 * creates each type with a node factory, an optional adder that places children, and attribute
 * parsers. Each parser turns a string into an applier for a node. Each built type goes through
 * register, which stores it under its name, and findType reads it back by name. Most attribute
 * parsers parse their string once and return a closure holding the result. Text-valued attributes
 * go through bindProperty, so their text is looked up through the translator.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

/**
 * Built-in FLOW element constructors.
 */
public final class FlowElementTypes {

    /**
     * Registry of element types by name, shared across threads.
     */
    private static final Map<String, FlowElementType<?>> types = new ConcurrentHashMap<>();

    /**
     * Each of these constants is assigned exactly once, in the static block, in the order that
     * block lists them.
     */
    public static final FlowElementType<Box> PANEL;

    public static final FlowElementType<NamedObject> OVERLAY;

    public static final FlowElementType<TooltipWidget2> TOOLTIP_PANEL;

    public static final FlowElementType<TextElement> TEXT;

    public static final FlowElementType<TextInput> TEXT_INPUT;

    public static final FlowElementType<PressableWidget> CONTROL;

    public static final FlowElementType<Button> BUTTON;

    public static final FlowElementType<ToggleWidget> TOGGLE;

    public static final FlowElementType<Checkbox> CHECKBOX;

    public static final FlowElementType<SliderWidget> SLIDER;

    public static final FlowElementType<Select> SELECT;

    public static final FlowElementType<ScrollView> SCROLL_VIEW;

    public static final FlowElementType<RoutedPanel> PAGE;

    public static final FlowElementType<ModalPanel> MODAL;

    public static final FlowElementType<ImageElement> IMAGE;

    public static final FlowElementType<TooltipWidget> TOOLTIP;

    private FlowElementTypes() {
    }

    /**
     * Registering the same instance again is allowed. A different type under a taken name throws,
     * and the first one stays registered.
     */
    public static <N extends SceneNode> FlowElementType<N> register(FlowElementType<N> type) {
        // putIfAbsent checks and inserts in one atomic step, so two threads registering the same
        // name cannot both win. It returns the earlier entry, or null if the name was free.
        FlowElementType<?> previous = types.putIfAbsent(type.getName(), type);

        // The comparison is by identity, so a second instance that looks identical to the first
        // still throws.
        if (previous != null && previous != type) {
            throw new IllegalStateException("Flow element type '" + type.getName() + "' is already registered");
        }

        return type;
    }

    @Nullable
    public static FlowElementType<?> findType(String name) {
        // Returns null for an unregistered name. ConcurrentHashMap rejects a null name with a
        // NullPointerException.
        return types.get(name);
    }

    /**
     * Builds an applier for a text attribute whose value is a translation key. The key is
     * extracted now, and the applier hands the node, a supplier, the getter and the setter to
     * FlowTranslator.bind.
     */
    static <N> FlowElementType.Applier<N> bindProperty(
            String value,
            Function<N, TextSequence> current,
            BiConsumer<N, TextSequence> setter
    ) {
        // The translation key is resolved once when the property is parsed. The text itself is
        // looked up through the supplier on each bind.
        String key = CssPropertyRegistry.translationKey(value);

        // The supplier captures the resolved key, not the raw value, so each call translates the
        // same key.
        return n -> FlowTranslator.bind(
                n,
                () -> FlowTranslator.translateComponent(key),
                current,
                setter
        );
    }

    /**
     * The Select factory uses this as its option-to-text function. A TextSequence option passes
     * through unchanged.
     */
    private static TextSequence toHeading(Object option) {
        // Non-text options are shown with String.valueOf, so null shows as "null".
        return option instanceof TextSequence text ? text : TextSequence.of(String.valueOf(option));
    }

    static {
        // Registration order matters: PANEL and CONTROL must be assigned before any inherit() call
        // reads them.
        PANEL = register(FlowElementType.create("Panel", Box.class)
                .setFactory(() -> new Box("Panel"))
                .setAdder(SceneNode::addChild)
                .build());

        // setBase(PANEL) reads the PANEL constant, so this registration must follow PANEL's in
        // this block. The same holds for every type whose base is PANEL.
        OVERLAY = register(FlowElementType.create("Overlay", NamedObject.class)
                .setBase(PANEL)
                .setFactory(() -> new NamedObject("Overlay"))
                .build());

        TOOLTIP_PANEL = register(FlowElementType.create("TooltipPanel", TooltipWidget2.class)
                .setBase(PANEL)
                .setFactory(() -> new TooltipWidget2("TooltipPanel"))
                .addAttribute("tooltip", v -> bindProperty(v, TooltipWidget2::getTitle, TooltipWidget2::setTooltip))
                .build());

        // Text has no base and no adder. Its single attribute writes through setContent, and the
        // getter gives null when the node has no content.
        TEXT = register(FlowElementType.create("Text", TextElement.class)
                .setFactory(() -> new TextElement(TextSequence.EMPTY))
                .addAttribute("text", v -> bindProperty(v, n -> n.getContent().orElse(null), TextElement::setContent))
                .setListAttribute("text")
                .build());

        TEXT_INPUT = register(FlowElementType.create("TextInput", TextInput.class)
                .setFactory(() -> new TextInput(true))
                .addAttribute("max-length", v -> {
                    // The cast truncates toward zero, so "12.9" gives 12.
                    int maxLength = (int) ClassNames.parseNumber(v);
                    // maxLength was parsed outside the returned applier, so every node this
                    // applier touches gets the same limit.
                    return n -> n.setMaxLength(maxLength);
                })
                .build());

        // Control sets no factory and no base. It supplies the shared "enabled" and "tooltip"
        // attributes, and Button, Toggle, Checkbox, Slider and Select name it as their base.
        CONTROL = register(FlowElementType.create("Control", PressableWidget.class)
                .addAttribute("enabled", v -> {
                    boolean enabled = ClassNames.parseBoolean(v);
                    return n -> n.setEnabled(enabled);
                })
                .addAttribute("tooltip", v -> bindProperty(v, PressableWidget::getTitle, PressableWidget::setTooltip))
                .build());

        BUTTON = register(FlowElementType.create("Button", Button.class)
                .setBase(CONTROL)
                .setFactory(() -> new Button(TextSequence.EMPTY))
                .addAttribute("text", v -> bindProperty(v, n -> n.getLabel().getContent().orElse(null), Button::setText))
                .addAttribute("variant", v -> {
                    // parseEnum runs when the attribute is parsed, so the applier only passes on
                    // the already-chosen constant.
                    Button.ButtonVariant variant = ClassNames.parseEnum(Button.ButtonVariant.class, v);
                    return n -> n.setVariant(variant);
                })
                .addAttribute("size", v -> {
                    Button.ButtonSize size = ClassNames.parseEnum(Button.ButtonSize.class, v);
                    return n -> n.setSize(size);
                })
                .addAttribute("highlight", v -> {
                    boolean highlight = ClassNames.parseBoolean(v);
                    return n -> n.setHighlighted(highlight);
                })
                .addSlot("icon", Button::setIcon)
                .setListAttribute("text")
                .build());

        // Toggle's factory is the no-argument constructor, and "checked" is its only attribute of
        // its own.
        TOGGLE = register(FlowElementType.create("Toggle", ToggleWidget.class)
                .setBase(CONTROL)
                .setFactory(ToggleWidget::new)
                .addAttribute("checked", v -> {
                    boolean checked = ClassNames.parseBoolean(v);
                    return n -> n.setChecked(checked);
                })
                .build());

        // The checkbox starts with a null label. The "label" attribute below sets the label's text
        // and shows it.
        CHECKBOX = register(FlowElementType.create("Checkbox", Checkbox.class)
                .setBase(CONTROL)
                .setFactory(() -> new Checkbox(null))
                .addAttribute("checked", v -> {
                    boolean checked = ClassNames.parseBoolean(v);
                    return n -> n.setChecked(checked);
                })
                .addAttribute("label", v -> bindProperty(v, n -> n.getLabel().getContent().orElse(null), (n, text) -> {
                    n.getLabel().setContent(text);
                    // Setting a label also makes it visible.
                    n.getLabel().setShown(true);
                }))
                .setListAttribute("label")
                .build());

        SLIDER = register(FlowElementType.create("Slider", SliderWidget.class)
                .setBase(CONTROL)
                .setFactory(() -> new SliderWidget(0.0F, 1.0F, 0.0F, 0.0F))
                .addAttribute("min", -1, v -> {
                    // For "min", "max" and "step", only the one parsed number is captured. The
                    // other two range arguments are read from the node when the applier runs.
                    float min = ClassNames.parseNumber(v);
                    // Each range property re-reads the other two from the node, so setting one
                    // keeps the others.
                    return n -> n.setRange(min, n.getMaxValue(), n.getStepSize());
                })
                .addAttribute("max", v -> {
                    float max = ClassNames.parseNumber(v);
                    return n -> n.setRange(n.getMinValue(), max, n.getStepSize());
                })
                .addAttribute("step", v -> {
                    float step = ClassNames.parseNumber(v);
                    return n -> n.setRange(n.getMinValue(), n.getMaxValue(), step);
                })
                .addAttribute("value", 1, v -> {
                    // value is set on its own, through setValue, rather than through setRange.
                    float value = ClassNames.parseNumber(v);
                    return n -> n.setValue(value);
                })
                .build());

        // Select has no element type argument, and its factory starts with an empty, mutable
        // option list.
        SELECT = register(FlowElementType.create("Select", Select.class)
                .setBase(CONTROL)
                .setFactory(() -> new Select<>(new ArrayList<>(), FlowElementTypes::toHeading))
                .addAttribute("max-popup-height", v -> {
                    float height = ClassNames.parseLength(v);
                    return n -> n.setMaxPopupHeight(height);
                })
                .build());

        // Children added through the FLOW tree go into the scroll content node, not directly under
        // the ScrollView.
        SCROLL_VIEW = register(FlowElementType.create("ScrollView", ScrollView.class)
                .setFactory(() -> new ScrollView("ScrollView"))
                .setAdder((n, child) -> n.getScrollContent().addChild(child))
                .build());

        // Page adds children directly to itself, like Panel.
        PAGE = register(FlowElementType.create("Page", RoutedPanel.class)
                .setFactory(() -> new RoutedPanel("Page"))
                .setAdder(SceneNode::addChild)
                .build());

        // Modal children go into the content node returned by getContent, not onto the modal
        // itself.
        MODAL = register(FlowElementType.create("Modal", ModalPanel.class)
                .setFactory(() -> new ModalPanel("Modal"))
                .setAdder((n, child) -> n.getContent().addChild(child))
                .addAttribute("dismiss-on-backdrop", v -> {
                    boolean dismiss = ClassNames.parseBoolean(v);
                    return n -> n.setDismissOnBackdrop(dismiss);
                })
                .addAttribute("dismiss-on-escape", v -> {
                    boolean dismiss = ClassNames.parseBoolean(v);
                    return n -> n.setDismissOnEscape(dismiss);
                })
                .build());

        IMAGE = register(FlowElementType.create("Image", ImageElement.class)
                .setBase(PANEL)
                .setFactory(ImageElement::new)
                .addAttribute("src", v -> {
                    String source = ClassNames.parseString(v);
                    return n -> n.setSource(source);
                })
                .addAttribute("object-fit", v -> {
                    ImageElement.ObjectFit fit = ClassNames.parseEnum(ImageElement.ObjectFit.class, v);
                    // object-fit and image-smoothing are stored with setValue under a property
                    // key, not through a dedicated setter.
                    return n -> n.setValue(ImageElement.objectFitProperty, fit);
                })
                .addAttribute("image-smoothing", v -> {
                    boolean smooth = ClassNames.parseBoolean(v);
                    return n -> n.setValue(ImageElement.smoothingProperty, smooth);
                })
                .build());

        // Tooltip is registered with only a name and a node class. It has no factory, base, adder
        // or attributes.
        TOOLTIP = register(FlowElementType.create("Tooltip", TooltipWidget.class)
                .build());

    }
}
