/*
 * Stores flexbox style properties on a UI element and mirrors them onto a StyledYogaNode that
 * computes the layout. The static initializer registers an owner handler for each property key.
 * Each handler converts the property's value and pushes it into layoutNode, but only when
 * canChangeLayout permits a property change. Length and size values are resolved against the
 * cached fontSize, so a font-size change re-dispatches every key recorded in lengthProperties.
 * onAttach re-applies all properties and activates the disposable blocks, onDetach deactivates
 * them, and layout() runs the Yoga calculation unless its inputs and the node state match the
 * previous run.
 */
package net.selvotro.feather;

import io.reactivex.rxjava3.disposables.DisposableContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.appliedenergistics.yoga.YogaAlign;
import org.appliedenergistics.yoga.YogaDimension;
import org.appliedenergistics.yoga.YogaDisplay;
import org.appliedenergistics.yoga.YogaEdge;
import org.appliedenergistics.yoga.YogaFlexDirection;
import org.appliedenergistics.yoga.YogaGutter;
import org.appliedenergistics.yoga.YogaJustify;
import org.appliedenergistics.yoga.YogaNode;
import org.appliedenergistics.yoga.YogaOverflow;
import org.appliedenergistics.yoga.YogaPhysicalEdge;
import org.appliedenergistics.yoga.YogaPositionType;
import org.appliedenergistics.yoga.YogaWrap;
import org.appliedenergistics.yoga.numeric.FloatOptional;
import org.appliedenergistics.yoga.style.StyleLength;
import org.appliedenergistics.yoga.style.StyleSizeLength;

/**
 * A flexbox node that can be styled using properties.
 */
public abstract class Node2 extends ConfigElement implements DisposableRegistrar {

    public static final float DEFAULT_FONT_SIZE = 8;

    /**
     * The coercer clamps negative font sizes to zero, so a value of -3 is stored as 0.
     */
    public static final PropertyKey<Float> FONT_SIZE = OptionFactory.create(Node2.class, "font-size",
            StyledPropertyMetadata.<Float>builder()
                    .withDefault(DEFAULT_FONT_SIZE)
                    .coerce((obj, val) -> Math.max(val, 0))
                    .build(),
            true);

    public static final PropertyKey<LayoutValue> WIDTH = createProperty("width", LayoutValue.getAuto());
    public static final PropertyKey<LayoutValue> HEIGHT = createProperty("height", LayoutValue.getAuto());
    public static final PropertyKey<LayoutValue> MIN_WIDTH = createProperty("min-width", LayoutValue.getUndefined());
    public static final PropertyKey<LayoutValue> MIN_HEIGHT = createProperty("min-height", LayoutValue.getUndefined());
    public static final PropertyKey<LayoutValue> MAX_WIDTH = createProperty("max-width", LayoutValue.getUndefined());
    public static final PropertyKey<LayoutValue> MAX_HEIGHT = createProperty("max-height", LayoutValue.getUndefined());
    public static final PropertyKey<YogaFlexDirection> FLEX_DIRECTION = createProperty("flex-direction", YogaFlexDirection.COLUMN);
    /**
     * Defaults to 1, so unless it is set, each node takes a share of the free space along its
     * parent's main axis.
     */
    public static final PropertyKey<Float> FLEX_GROW = createProperty("flex-grow", 1f);
    public static final PropertyKey<Float> FLEX_SHRINK = createProperty("flex-shrink", 0f);
    public static final PropertyKey<LayoutValue> FLEX_BASIS = createProperty("flex-basis", LayoutValue.getAuto());
    public static final PropertyKey<YogaWrap> FLEX_WRAP = createProperty("flex-wrap", YogaWrap.NO_WRAP);
    public static final PropertyKey<YogaAlign> ALIGN_ITEMS = createProperty("align-items", YogaAlign.STRETCH);
    public static final PropertyKey<YogaAlign> ALIGN_SELF = createProperty("align-self", YogaAlign.AUTO);
    public static final PropertyKey<YogaAlign> ALIGN_CONTENT = createProperty("align-content", YogaAlign.FLEX_START);
    public static final PropertyKey<YogaJustify> JUSTIFY_CONTENT = createProperty("justify-content", YogaJustify.FLEX_START);
    public static final PropertyKey<YogaDisplay> DISPLAY = createProperty("display", YogaDisplay.FLEX);
    public static final PropertyKey<YogaPositionType> POSITION = createProperty("position", YogaPositionType.RELATIVE);
    public static final PropertyKey<YogaOverflow> OVERFLOW = createProperty("overflow", YogaOverflow.VISIBLE);
    public static final PropertyKey<LayoutValue> MARGIN_LEFT = createProperty("margin-left", LayoutValue.getUndefined());
    public static final PropertyKey<LayoutValue> MARGIN_TOP = createProperty("margin-top", LayoutValue.getUndefined());
    public static final PropertyKey<LayoutValue> MARGIN_RIGHT = createProperty("margin-right", LayoutValue.getUndefined());
    public static final PropertyKey<LayoutValue> MARGIN_BOTTOM = createProperty("margin-bottom", LayoutValue.getUndefined());
    public static final PropertyKey<LayoutValue> PADDING_LEFT = createProperty("padding-left", LayoutValue.getUndefined());
    public static final PropertyKey<LayoutValue> PADDING_TOP = createProperty("padding-top", LayoutValue.getUndefined());
    public static final PropertyKey<LayoutValue> PADDING_RIGHT = createProperty("padding-right", LayoutValue.getUndefined());
    public static final PropertyKey<LayoutValue> PADDING_BOTTOM = createProperty("padding-bottom", LayoutValue.getUndefined());
    public static final PropertyKey<LayoutValue> LEFT = createProperty("left", LayoutValue.getUndefined());
    public static final PropertyKey<LayoutValue> TOP = createProperty("top", LayoutValue.getUndefined());
    public static final PropertyKey<LayoutValue> RIGHT = createProperty("right", LayoutValue.getUndefined());
    public static final PropertyKey<LayoutValue> BOTTOM = createProperty("bottom", LayoutValue.getUndefined());
    public static final PropertyKey<LayoutValue> ROW_GAP = createProperty("row-gap", LayoutValue.getUndefined());
    public static final PropertyKey<LayoutValue> COLUMN_GAP = createProperty("column-gap", LayoutValue.getUndefined());
    public static final PropertyKey<Float> ASPECT_RATIO = createProperty("aspect-ratio", Float.NaN);

    /**
     * Holds every key bound through bindSizeProperty or bindLengthProperty, i.e. those whose Yoga
     * value depends on fontSize. It must exist before the static block below runs, which holds
     * because static initializers execute in textual order.
     */
    private static final List<PropertyKey<LayoutValue>> lengthProperties = new ArrayList<>();

    private final DisposableBlockList disposables = new DisposableBlockList();

    /**
     * Owned by this element for its whole lifetime; the bound property handlers write into it and
     * the position and size getters read its computed layout.
     */
    private final StyledYogaNode layoutNode;
    /**
     * Together with lastWidth and lastHeight, this records the inputs of the last calculateLayout
     * call so that isLayoutCached can skip an identical recalculation.
     */
    private boolean layoutCalculated;
    private float lastWidth;
    private float lastHeight;
    /**
     * This is the font size that length conversions use; it is updated only by the FONT_SIZE owner
     * handler.
     */
    private float fontSize = DEFAULT_FONT_SIZE;
    /**
     * True while onAttach re-dispatches all properties, which stops a font-size change from
     * re-dispatching the length properties in the middle of that pass.
     */
    private boolean inLayoutPass;

    static {
        // Font-size needs special handling as it affects all properties that are based on font-size
        FONT_SIZE.onOwnerHandler(Node2.class, (element, value) -> {
            // An empty value falls back to the default size. Comparing with the cached size avoids
            // re-running every length handler when nothing changed, e.g. setting 8 again on a node
            // already at 8.
            float fontSize = value.orElse(DEFAULT_FONT_SIZE);
            if (fontSize != element.fontSize) {
                element.fontSize = fontSize;
                // Handle size based properties
                // But only if we're not in a layout pass
                if (!element.inLayoutPass) {
                    for (var length : lengthProperties) {
                        // Re-running each length handler recomputes its Yoga value with the new
                        // fontSize.
                        PropertyHandlers.dispatch(length, element);
                    }
                }
            }
        });
        // Bind properties to layout node
        bindSizeProperty(WIDTH, YogaNode::setWidth);
        bindSizeProperty(HEIGHT, YogaNode::setHeight);
        bindSizeProperty(MIN_WIDTH, YogaNode::setMinWidth);
        bindSizeProperty(MIN_HEIGHT, YogaNode::setMinHeight);
        bindSizeProperty(MAX_WIDTH, YogaNode::setMaxWidth);
        bindSizeProperty(MAX_HEIGHT, YogaNode::setMaxHeight);
        // Flex basis goes through StyledYogaNode's own change-checking setter instead of a plain
        // YogaNode method.
        bindSizeProperty(FLEX_BASIS, StyledYogaNode::setFlexBasisIfChanged);

        // These values are not font-relative, so they reach Yoga unchanged and are not added to
        // lengthProperties.
        bindLayoutProperty(FLEX_DIRECTION, YogaNode::setFlexDirection);
        bindLayoutProperty(FLEX_WRAP, YogaNode::setWrap);
        bindLayoutProperty(ALIGN_ITEMS, YogaNode::setAlignItems);
        bindLayoutProperty(ALIGN_SELF, YogaNode::setAlignSelf);
        bindLayoutProperty(ALIGN_CONTENT, YogaNode::setAlignContent);
        bindLayoutProperty(JUSTIFY_CONTENT, YogaNode::setJustifyContent);
        bindLayoutProperty(DISPLAY, YogaNode::setDisplay);
        bindLayoutProperty(POSITION, YogaNode::setPositionType);
        bindLayoutProperty(OVERFLOW, YogaNode::setOverflow);
        bindLayoutProperty(FLEX_GROW, YogaNode::setFlexGrow);
        bindLayoutProperty(FLEX_SHRINK, YogaNode::setFlexShrink);
        // Aspect ratio has its own handler because an empty value must become an undefined
        // FloatOptional instead of being rejected, as bindLayoutProperty would do.
        ASPECT_RATIO.onOwnerHandler(Node2.class, (element, value) -> {
            if (element.isLayoutAllowed(ASPECT_RATIO)) {
                element.layoutNode.setAspectRatioIfChanged(value.map(FloatOptional::of).orElse(FloatOptional.of()));
            }
        });

        // Each edge and gutter is a separate property key, so each can be set and re-resolved
        // against the font size on its own.
        bindLengthProperty(MARGIN_LEFT, (node, v) -> node.setMargin(YogaEdge.LEFT, v));
        bindLengthProperty(MARGIN_TOP, (node, v) -> node.setMargin(YogaEdge.TOP, v));
        bindLengthProperty(MARGIN_RIGHT, (node, v) -> node.setMargin(YogaEdge.RIGHT, v));
        bindLengthProperty(MARGIN_BOTTOM, (node, v) -> node.setMargin(YogaEdge.BOTTOM, v));

        bindLengthProperty(PADDING_LEFT, (node, v) -> node.setPadding(YogaEdge.LEFT, v));
        bindLengthProperty(PADDING_TOP, (node, v) -> node.setPadding(YogaEdge.TOP, v));
        bindLengthProperty(PADDING_RIGHT, (node, v) -> node.setPadding(YogaEdge.RIGHT, v));
        bindLengthProperty(PADDING_BOTTOM, (node, v) -> node.setPadding(YogaEdge.BOTTOM, v));

        bindLengthProperty(LEFT, (node, v) -> node.setPosition(YogaEdge.LEFT, v));
        bindLengthProperty(TOP, (node, v) -> node.setPosition(YogaEdge.TOP, v));
        bindLengthProperty(RIGHT, (node, v) -> node.setPosition(YogaEdge.RIGHT, v));
        bindLengthProperty(BOTTOM, (node, v) -> node.setPosition(YogaEdge.BOTTOM, v));

        bindLengthProperty(ROW_GAP, (node, v) -> node.setGap(YogaGutter.ROW, v));
        bindLengthProperty(COLUMN_GAP, (node, v) -> node.setGap(YogaGutter.COLUMN, v));
    }

    /**
     * Each instance gets a fresh layout node; properties reach it only when their handlers run,
     * which onAttach triggers for all of them.
     */
    protected Node2() {
        this.layoutNode = new StyledYogaNode();
    }

    /**
     * Checks whether changing the layout is allowed given the current state of the node and the parameters.
     */
    protected abstract boolean canChangeLayout(ChangeKind kind);

    /**
     * Returns true when Yoga recalculated the layout and false when the previous result was
     * reused; the given size is recorded only after a real calculation.
     */
    public boolean layout(float width, float height) {
        if (isLayoutCached(width, height)) {
            return false;
        }

        layoutNode.calculateLayout(width, height);
        layoutCalculated = true;
        lastWidth = width;
        lastHeight = height;
        return true;
    }

    /**
     * The cache is valid only if a layout has run, the node is not dirty, the available size is
     * identical, and the config version and owner direction match those stored with the last
     * layout.
     */
    private boolean isLayoutCached(float width, float height) {
        if (!layoutCalculated || layoutNode.isDirty()) {
            return false;
        }

        // Float.compare treats NaN as equal to itself, so calling layout(NaN, NaN) twice hits the
        // cache where == would always recompute; it also tells 0.0 from -0.0.
        if (Float.compare(width, lastWidth) != 0 || Float.compare(height, lastHeight) != 0) {
            return false;
        }

        // Compares the version and direction stored with the last layout against the node's
        // current config and style, so a change to either forces a recalculation.
        var layout = layoutNode.getLayout();
        return layout.configVersion == layoutNode.getConfig().getVersion()
                && layout.lastOwnerDirection == layoutNode.getStyle().getDirection();
    }

    /**
     * Explicitly marks the layout of this node as dirty, so that the next layout call recalculates it.
     */
    public void markLayoutDirty() {
        // When layout changes are not allowed, the call is ignored without the assertion that the
        // property handlers raise.
        if (!canChangeLayout(ChangeKind.PROPERTY)) {
            return;
        }

        layoutNode.markDirtyAndPropagate();
    }

    public void setMeasureFunction(MeasureFunction measureFunction) {
        // The adapter drops Yoga's node argument and passes this element instead, so the measure
        // function receives the Node2 it was set on.
        layoutNode.setMeasureFunction((node, width, widthMode, height, heightMode) -> measureFunction.measure(this, width, widthMode, height, heightMode));
    }

    public float getFontSize() {
        // Reads the stored property value, not the fontSize field that length conversions use.
        return getFloat(FONT_SIZE, DEFAULT_FONT_SIZE);
    }

    public void setWidth(LayoutValue value) {
        setValue(WIDTH, value);
    }

    public void setHeight(LayoutValue value) {
        setValue(HEIGHT, value);
    }

    public void setMinWidth(LayoutValue value) {
        setValue(MIN_WIDTH, value);
    }

    public void setMinHeight(LayoutValue value) {
        setValue(MIN_HEIGHT, value);
    }

    public void setMaxWidth(LayoutValue value) {
        setValue(MAX_WIDTH, value);
    }

    public void setMaxHeight(LayoutValue value) {
        setValue(MAX_HEIGHT, value);
    }

    public void setFlexDirection(YogaFlexDirection value) {
        setValue(FLEX_DIRECTION, value);
    }

    public void setFlexGrow(float value) {
        setValue(FLEX_GROW, value);
    }

    public void setFlexShrink(float value) {
        setValue(FLEX_SHRINK, value);
    }

    public void setFlexBasis(LayoutValue value) {
        setValue(FLEX_BASIS, value);
    }

    public void setFlexWrap(YogaWrap value) {
        setValue(FLEX_WRAP, value);
    }

    public void setAlignItems(YogaAlign value) {
        setValue(ALIGN_ITEMS, value);
    }

    public void setAlignSelf(YogaAlign value) {
        setValue(ALIGN_SELF, value);
    }

    public void setAlignContent(YogaAlign value) {
        setValue(ALIGN_CONTENT, value);
    }

    public void setJustifyContent(YogaJustify value) {
        setValue(JUSTIFY_CONTENT, value);
    }

    public void setDisplay(YogaDisplay value) {
        setValue(DISPLAY, value);
    }

    public void setShown(boolean value) {
        // Hiding maps to display NONE; showing always restores FLEX, replacing any other display
        // value set before.
        setDisplay(value ? YogaDisplay.FLEX : YogaDisplay.NONE);
    }

    public void setPositionType(YogaPositionType value) {
        setValue(POSITION, value);
    }

    public void setOverflow(YogaOverflow value) {
        setValue(OVERFLOW, value);
    }

    /**
     * Utility for updating edge based setting in the style.
     *
     * @param edge  The edge
     * @param value The value
     */
    public void setMargin(YogaEdge edge, LayoutValue value) {
        // Compound edges expand into several property writes, each of which triggers its own
        // handler; any edge without a case throws.
        switch (edge) {
            case LEFT -> setValue(MARGIN_LEFT, value);
            case TOP -> setValue(MARGIN_TOP, value);
            case RIGHT -> setValue(MARGIN_RIGHT, value);
            case BOTTOM -> setValue(MARGIN_BOTTOM, value);
            case ALL -> {
                setValue(MARGIN_LEFT, value);
                setValue(MARGIN_TOP, value);
                setValue(MARGIN_RIGHT, value);
                setValue(MARGIN_BOTTOM, value);
            }
            case HORIZONTAL -> {
                setValue(MARGIN_LEFT, value);
                setValue(MARGIN_RIGHT, value);
            }
            case VERTICAL -> {
                setValue(MARGIN_TOP, value);
                setValue(MARGIN_BOTTOM, value);
            }
            default -> throw new UnsupportedOperationException("Edge " + edge + " not supported for margin");
        }
    }

    /**
     * Utility for updating edge based setting in the style.
     *
     * @param edge  The edge
     * @param value The value
     */
    public void setPadding(YogaEdge edge, LayoutValue value) {
        // Uses the same edge expansion as setMargin, but writes the padding keys.
        switch (edge) {
            case LEFT -> setValue(PADDING_LEFT, value);
            case TOP -> setValue(PADDING_TOP, value);
            case RIGHT -> setValue(PADDING_RIGHT, value);
            case BOTTOM -> setValue(PADDING_BOTTOM, value);
            case ALL -> {
                setValue(PADDING_LEFT, value);
                setValue(PADDING_TOP, value);
                setValue(PADDING_RIGHT, value);
                setValue(PADDING_BOTTOM, value);
            }
            case HORIZONTAL -> {
                setValue(PADDING_LEFT, value);
                setValue(PADDING_RIGHT, value);
            }
            case VERTICAL -> {
                setValue(PADDING_TOP, value);
                setValue(PADDING_BOTTOM, value);
            }
            default -> throw new UnsupportedOperationException("Edge " + edge + " not supported for padding");
        }
    }

    public void setPosition(YogaEdge edge, LayoutValue value) {
        // Uses the same edge expansion as setMargin, but writes the LEFT, TOP, RIGHT and BOTTOM
        // offset keys.
        switch (edge) {
            case LEFT -> setValue(LEFT, value);
            case TOP -> setValue(TOP, value);
            case RIGHT -> setValue(RIGHT, value);
            case BOTTOM -> setValue(BOTTOM, value);
            case ALL -> {
                setValue(LEFT, value);
                setValue(TOP, value);
                setValue(RIGHT, value);
                setValue(BOTTOM, value);
            }
            case HORIZONTAL -> {
                setValue(LEFT, value);
                setValue(RIGHT, value);
            }
            case VERTICAL -> {
                setValue(TOP, value);
                setValue(BOTTOM, value);
            }
            default -> throw new UnsupportedOperationException("Edge " + edge + " not supported for position");
        }
    }

    public void setGap(YogaGutter gutter, LayoutValue value) {
        // Unlike the edge setters, a gutter without a case is ignored instead of throwing.
        switch (gutter) {
            case ROW -> setValue(ROW_GAP, value);
            case COLUMN -> setValue(COLUMN_GAP, value);
            case ALL -> {
                setValue(ROW_GAP, value);
                setValue(COLUMN_GAP, value);
            }
            default -> {
            }
        }
    }

    @Override
    protected boolean usesAnimationFrames() {
        // Follows the disposable list, which onAttach activates and onDetach deactivates.
        return disposables.isActive();
    }

    @Override
    protected void onAttach() {
        super.onAttach();

        // Re-apply all properties to the layout node; font-size changes during this pass do not re-dispatch the length properties
        inLayoutPass = true;
        // The finally block clears the flag even if a handler throws; otherwise later font-size
        // changes would never re-dispatch the length properties.
        try {
            PropertyHandlers.dispatchAll(this);
        } finally {
            inLayoutPass = false;
        }

        // Activation comes after the dispatch, so registered blocks start only once the layout
        // node matches the current properties.
        disposables.activate();
    }

    @Override
    protected void onDetach() {
        super.onDetach();

        disposables.deactivate();
    }

    public StyledYogaNode getLayoutNode() {
        return layoutNode;
    }

    public YogaDisplay getDisplay() {
        // Falls back to FLEX when the property has no value.
        return getOptional(DISPLAY).orElse(YogaDisplay.FLEX);
    }

    public float getLeft() {
        // The edge and size getters read the result of the last calculateLayout, so property
        // changes show up here only after layout runs again.
        return layoutNode.getLayout().position(YogaPhysicalEdge.LEFT);
    }

    public float getTop() {
        return layoutNode.getLayout().position(YogaPhysicalEdge.TOP);
    }

    public float getRight() {
        return layoutNode.getLayout().position(YogaPhysicalEdge.RIGHT);
    }

    public float getBottom() {
        return layoutNode.getLayout().position(YogaPhysicalEdge.BOTTOM);
    }

    public float getLayoutWidth() {
        return layoutNode.getLayout().dimension(YogaDimension.WIDTH);
    }

    public float getLayoutHeight() {
        return layoutNode.getLayout().dimension(YogaDimension.HEIGHT);
    }

    // region Static property utilities
    private static <T> void bindLayoutProperty(PropertyKey<T> property, BiConsumer<StyledYogaNode, T> setter) {
        property.onOwnerHandler(Node2.class, (element, value) -> {
            // An empty value counts as a programming error for these keys. The repeated isPresent
            // check still skips it if the assertion does not stop execution, which leaves Yoga's
            // previous value in place.
            Assertions.that(value.isPresent(), "Optional is not supported");
            if (value.isPresent() && element.isLayoutAllowed(property)) {
                setter.accept(element.layoutNode, value.get());
            }
        });
    }

    private static void bindSizeProperty(PropertyKey<LayoutValue> property, BiConsumer<StyledYogaNode, StyleSizeLength> setter) {
        // Registering the key here makes a font-size change re-dispatch it.
        lengthProperties.add(property);
        property.onOwnerHandler(Node2.class, (node, v) -> {
            if (node.isLayoutAllowed(property)) {
                // An empty value maps to undefined, and the conversion uses the cached fontSize at
                // the moment the handler runs.
                setter.accept(node.layoutNode, v.orElse(LayoutValue.getUndefined()).toStyleSizeLength(node.fontSize));
            }
        });
    }

    private static void bindLengthProperty(PropertyKey<LayoutValue> property, BiConsumer<StyledYogaNode, StyleLength> setter) {
        lengthProperties.add(property);
        property.onOwnerHandler(Node2.class, (node, v) -> {
            if (node.isLayoutAllowed(property)) {
                // Edges and gaps take a StyleLength rather than the StyleSizeLength used by the
                // size setters.
                setter.accept(node.layoutNode, v.orElse(LayoutValue.getUndefined()).toStyleLength(node.fontSize));
            }
        });
    }

    private boolean isLayoutAllowed(Object what) {
        // Every handler passes through this gate; a blocked change is reported through the
        // assertion and then dropped, so the layout node keeps its old value.
        var isAllowed = canChangeLayout(ChangeKind.PROPERTY);
        Assertions.that(isAllowed, "Layout change of {} was blocked", what);
        return isAllowed;
    }

    private static <T> PropertyKey<T> createProperty(String name, T defValue) {
        return OptionFactory.create(Node2.class, name, defValue);
    }

    private static <T> PropertyKey<T> createOptionalProperty(String name, Optional<T> defValue) {
        return OptionFactory.create(Node2.class, name, defValue);
    }
    // endregion

    @Override
    public void register(Consumer<DisposableContainer> block) {
        // Delegates to the list that onAttach activates and onDetach deactivates.
        disposables.register(block);
    }
}
