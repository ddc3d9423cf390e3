/*
 * Turns SVG bytes into an in-memory scene tree of groups, shapes, text and images, with resolved
 * styles, paints, clip paths and masks, or returns null when the input cannot be represented.
 * parse builds a DOM with a restricted parser, checks the root and size, then hands the tree to a
 * SceneBuilder. The SceneBuilder first indexes every id and then walks the elements, passing each
 * child the style resolved from its parent. Any unsupported feature throws SvgException, which
 * parse catches and turns into null. Static helpers turn attribute text into lengths, ARGB colours
 * and six-element affine matrices.
 */
package net.selvotro.feather;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import lombok.Value;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class SvgScene {

    /**
     * Namespace of the xlink:href attribute; getHref reads it before falling back to a plain href.
     */
    private static final String xlinkNamespace = "http://www.w3.org/1999/xlink";

    /**
     * Size in user units, taken from the root width/height or, when absent or a percentage, from
     * the viewBox size; parse only builds a scene when both are positive.
     */
    final float width;
    final float height;
    /**
     * Either exactly four numbers (min-x, min-y, width, height) or null; parse drops any other
     * count.
     */
    final float[] viewBox;
    final GroupNode root;

    private SvgScene(float width, float height, float[] viewBox, GroupNode root) {
        this.width = width;
        this.height = height;
        this.viewBox = viewBox;
        this.root = root;
    }

    /**
     * Returns true when the SVG appears to embed a data-URI image.
     */
    static boolean hasEmbeddedImage(byte[] svg) {
        // A substring test on the decoded text, not a parse: both markers may appear anywhere,
        // even in different elements or in comments, and still give true.
        String text = new String(svg, StandardCharsets.UTF_8);

        return text.contains("<image") && text.contains("data:image/");
    }

    static boolean hasText(byte[] svg) {
        // Substring test only, so any tag name starting with "text" also matches.
        return new String(svg, StandardCharsets.UTF_8).contains("<text");
    }

    /**
     * Immutable resolved presentation state; resolveStyle derives a new one per element from its
     * parent's, so siblings never share changes.
     */
    static final class ShapeStyle {

        final Paint fill;
        final Paint stroke;
        final float strokeWidth;
        final boolean evenOdd;
        final TextFont font;

        ShapeStyle(Paint fill, Paint stroke, float strokeWidth, boolean evenOdd) {
            // Callers that don't care about text get TextFont.DEFAULT.
            this(fill, stroke, strokeWidth, evenOdd, TextFont.DEFAULT);
        }

        ShapeStyle(Paint fill, Paint stroke, float strokeWidth, boolean evenOdd, TextFont font) {
            this.fill = fill;
            this.stroke = stroke;
            this.strokeWidth = strokeWidth;
            this.evenOdd = evenOdd;
            this.font = font;
        }
    }

    /**
     * Lombok makes the fields private and final and adds getters, an all-args constructor, equals
     * and hashCode. DEFAULT means empty family, size 16, not bold, start anchor.
     */
    @Value
    static class TextFont {

        static final TextFont DEFAULT = new TextFont("", 16f, false, 0);

        static final int ANCHOR_START = 0;
        static final int ANCHOR_MIDDLE = 1;
        static final int ANCHOR_END = 2;

        String family;
        float size;
        boolean bold;
        int anchor;

        @Override
        public String toString() {
            // Replaces the generated toString with a fixed label, keeping the same four fields.
            return "FlowSvgScene.TextFont(family=" + getFamily() + ", size=" + getSize() + ", bold=" + isBold()
                    + ", anchor=" + getAnchor() + ")";
        }
    }

    /**
     * A solid ARGB colour (alpha in the top byte), a gradient or a pattern; parsePaint fills at
     * most one of the last two. opacity is a separate multiplier, kept apart from the colour's own
     * alpha.
     */
    static final class Paint {

        static final Paint NONE = new Paint(0, null, null, 1f);
        static final Paint BLACK = new Paint(0xFF000000, null, null, 1f);

        final int color;
        @Nullable
        final Gradient gradient;
        @Nullable
        final Pattern pattern;
        final float opacity;

        Paint(int color, @Nullable Gradient gradient, @Nullable Pattern pattern, float opacity) {
            this.color = color;
            this.gradient = gradient;
            this.pattern = pattern;
            this.opacity = opacity;
        }

        boolean isNone() {
            // True for the NONE singleton or a solid colour with zero alpha, e.g. 0x00FF0000; a
            // paint with a gradient or pattern is never none, whatever its colour field holds.
            return this == NONE || gradient == null && pattern == null && (color >>> 24) == 0;
        }

        Paint withOpacity(float opacity) {
            // Replaces the opacity rather than multiplying it. NONE stays the shared singleton, so
            // the identity check in isNone keeps matching.
            return this == NONE ? NONE : new Paint(color, gradient, pattern, opacity);
        }
    }

    /**
     * transform is an affine matrix in the [a, b, c, d, e, f] layout used by multiplyMatrix,
     * identity by default; clipPath and mask stay null unless applyCommonAttributes finds a url()
     * reference.
     */
    static abstract class SceneNode {

        float[] transform = identityMatrix();
        @Nullable
        ClipPath clipPath;
        @Nullable
        Mask mask;
        float opacity = 1f;
    }

    static final class GroupNode extends SceneNode {

        final List<SceneNode> children = new ArrayList<>();
    }

    /**
     * values layout: rect uses x, y, width, height, rx, ry; circle and ellipse use cx, cy, rx, ry,
     * 0, 0; paths ignore values and keep the raw d string in pathData.
     */
    static final class ShapeNode extends SceneNode {

        static final int KIND_RECT = 0;
        static final int KIND_PATH = 1;
        static final int KIND_CIRCLE = 2;

        int kind;
        float[] values = new float[6];
        @Nullable
        String pathData;
        ShapeStyle style;
    }

    static final class TextNode extends SceneNode {

        /**
         * First entries of the x and y lists only; later positions are dropped by buildText.
         */
        float x;
        float y;
        //0 when absent
        float textLength;
        String text = "";
        ShapeStyle style;
    }

    /**
     * data holds the decoded bytes of a base64 data URI; width and height are 0 when their
     * attributes are missing.
     */
    static final class ImageNode extends SceneNode {

        float x;
        float y;
        float width;
        float height;
        byte[] data = new byte[0];
    }

    /**
     * Endpoints are fractions of the object's bounding box unless userSpaceUnits is set. offsets
     * run parallel to colors and never decrease, because buildGradient carries the running maximum
     * forward.
     */
    static final class Gradient {

        float x1;
        float y1;
        float x2;
        float y2;
        boolean userSpaceUnits;
        //colours are already multiplied by the stop opacities
        int[] colors = new int[0];
        float[] offsets = new float[0];
    }

    /**
     * A non-tiled pattern made of data-URI images.
     */
    static final class Pattern {

        /**
         * contentUsesBoundingBox is true only for an explicit patternContentUnits of
         * objectBoundingBox; each image carries the composed transform of its use wrapper and its
         * own.
         */
        boolean contentUsesBoundingBox;
        final List<ImageNode> images = new ArrayList<>();
    }

    /**
     * Each shape carries its own transform and an evenOdd flag taken from clip-rule; fill and
     * stroke play no part.
     */
    static final class ClipPath {

        final List<ShapeNode> shapes = new ArrayList<>();
    }

    static final class Mask {

        /**
         * False for any mask-type other than alpha, including an absent one.
         */
        boolean alphaMask;
        //x, y, width and height when maskUnits is userSpaceOnUse; null otherwise
        float[] bounds;
        final GroupNode content = new GroupNode();
    }

    /**
     * The message names the feature that stopped the parse. Suppression and stack traces are
     * turned off, so throwing is cheap; parse catches it and returns null.
     */
    static final class SvgException extends RuntimeException {

        SvgException(String what) {
            super(what, null, false, false);
        }
    }

    @Nullable
    static SvgScene parse(byte[] svg) {
        try {
            Document document = createDocumentBuilder()
                    .parse(new ByteArrayInputStream(svg));
            Element root = document.getDocumentElement();

            if (!"svg".equals(getLocalTagName(root))) {
                return null;
            }

            float[] viewBox = parseNumberList(root.getAttribute("viewBox"));
            // Percent sizes fall back to the viewBox: width="100%" with viewBox="0 0 200 100"
            // gives 200. Without a usable viewBox the fallback is 0, and the size check below
            // rejects it.
            float width = parseLengthNoPercent(root.getAttribute("width"), viewBox == null || viewBox.length != 4 ? 0 : viewBox[2]);
            float height = parseLengthNoPercent(root.getAttribute("height"), viewBox == null || viewBox.length != 4 ? 0 : viewBox[3]);

            if (width <= 0 || height <= 0) {
                return null;
            }

            SceneBuilder builder = new SceneBuilder();
            builder.indexIds(root);
            // Starts from SVG initial values: black fill, no stroke, stroke width 1, nonzero fill
            // rule, default font.
            ShapeStyle style = builder.resolveStyle(root, new ShapeStyle(Paint.BLACK, Paint.NONE, 1f, false));
            GroupNode group = new GroupNode();
            // Must come after indexIds, because use, url() paints, clip-path and mask look targets
            // up in idMap, including elements that appear later in the document.
            builder.addChildren(root, group, style);

            return new SvgScene(width, height, viewBox == null || viewBox.length != 4 ? null : viewBox, group);
        } catch (Exception exception) {
            return null;
        }
    }

    private static DocumentBuilder createDocumentBuilder() throws Exception {
        // Namespace awareness lets getLocalName drop prefixes, so svg:rect is handled as rect.
        // With disallow-doctype-decl set, any document that declares a DOCTYPE fails to parse, and
        // parse returns null.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setExpandEntityReferences(false);
        factory.setXIncludeAware(false);
        factory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder();
    }

    /**
     * One instance per parse. idMap, the two caches and the expanding set live only for that
     * parse, so two references to the same gradient or pattern id share one object.
     */
    static final class SceneBuilder {

        private final Map<String, Element> idMap = new HashMap<>();
        private final Map<String, Pattern> patternCache = new HashMap<>();
        private final Map<String, Gradient> gradientCache = new HashMap<>();
        //use and mask elements whose content is currently being built
        private final Set<Element> expanding = new HashSet<>();

        /**
         * Walks the tree depth first in document order; with duplicate ids the later element
         * overwrites the earlier one, so the last one wins.
         */
        void indexIds(Element element) {
            String id = element.getAttribute("id");
            if (!id.isEmpty()) {
                idMap.put(id, element);
            }

            for (Element child : getChildElements(element)) {
                indexIds(child);
            }
        }

        /**
         * Keeps document order and drops the null results of skipped elements.
         */
        void addChildren(Element parent, GroupNode group, ShapeStyle inherited) {
            for (Element child : getChildElements(parent)) {
                SceneNode item = buildNode(child, inherited);
                if (item != null) {
                    group.children.add(item);
                }
            }
        }

        @Nullable
        SceneNode buildNode(Element element, ShapeStyle inherited) {
            switch (getLocalTagName(element)) {
                case "defs":
                case "title":
                case "desc":
                case "metadata":
                //mask nodes draw nothing on their own; mask content is built
                // on demand from buildMask()
                case "mask":
                //clip shapes are built on demand from buildClipPath()
                case "clipPath":
                //built on demand by buildPattern() when referenced
                case "pattern":
                //built on demand by buildGradient() when referenced
                case "linearGradient":
                //CSS style blocks are not supported
                case "style":
                    return null;
                // A filter element is skipped here, but a filter property on a drawn element
                // throws in applyCommonAttributes.
                case "filter":
                    return null;
                case "g": {
                    // Children inherit the group's resolved style; the group's own transform,
                    // opacity, clip and mask apply to them all.
                    GroupNode group = new GroupNode();
                    applyCommonAttributes(element, group);
                    addChildren(element, group, resolveStyle(element, inherited));
                    return group;
                }
                case "rect":
                case "path":
                case "circle":
                case "ellipse": {
                    // ellipse reaches the default branch of buildShape.
                    ShapeNode shape = buildShape(element, resolveStyle(element, inherited));
                    applyCommonAttributes(element, shape);
                    return shape;
                }
                case "text": {
                    // Text with a filter is dropped quietly, because applyCommonAttributes would
                    // otherwise throw and abort the parse.
                    if (!getStyleProperty(element, "filter").isEmpty()) {
                        return null;
                    }
                    TextNode text = buildText(element, resolveStyle(element, inherited));
                    applyCommonAttributes(element, text);
                    return text;
                }
                case "image": {
                    // Images get no ShapeStyle, so fill and stroke settings have no effect on
                    // them.
                    ImageNode image = buildImage(element);
                    applyCommonAttributes(element, image);
                    return image;
                }
                case "use": {
                    Element target = findElementById(getHref(element));
                    if (target == null) {
                        throw new SvgException("use without target");
                    }

                    // Keyed on the use element itself: if building the target reaches the same use
                    // again, e.g. a use inside the group it points at, this throws instead of
                    // recursing forever.
                    if (!expanding.add(element)) {
                        throw new SvgException("use cycle");
                    }

                    try {
                        GroupNode group = new GroupNode();
                        applyCommonAttributes(element, group);
                        float x = parseLength(element.getAttribute("x"), 0);
                        float y = parseLength(element.getAttribute("y"), 0);
                        // Must follow applyCommonAttributes, which overwrites transform.
                        // Multiplying on the right shifts inside the use's own space:
                        // transform="scale(2)" with x="5" moves the content by 10.
                        group.transform = multiplyMatrix(group.transform, translationMatrix(x, y));
                        // The target's own attributes override the use's, and the use's override
                        // the inherited ones.
                        SceneNode item = buildNode(target, resolveStyle(element, inherited));
                        if (item != null) {
                            group.children.add(item);
                        }
                        return group;
                    } finally {
                        // Removing in finally lets a later sibling use of the same target build
                        // normally instead of being reported as a cycle.
                        expanding.remove(element);
                    }
                }
                default:
                    throw new SvgException("<" + getLocalTagName(element) + ">");
            }
        }

        /**
         * Sets transform, opacity, clip and mask for any node. opacity goes through parseLength,
         * so a percentage value throws.
         */
        private void applyCommonAttributes(Element element, SceneNode item) {
            //filters are not supported
            if (!getStyleProperty(element, "filter").isEmpty()) {
                throw new SvgException("filter");
            }

            item.transform = parseTransform(element.getAttribute("transform"));
            item.opacity = parseLength(getStyleProperty(element, "opacity"), 1f);

            // Only url(...) values give an id; "none" or an empty value leaves the field null.
            String clip = extractUrlId(getStyleProperty(element, "clip-path"));
            if (clip != null) {
                item.clipPath = buildClipPath(clip);
            }
            String mask = extractUrlId(getStyleProperty(element, "mask"));
            if (mask != null) {
                item.mask = buildMask(mask);
            }
        }

        ShapeNode buildShape(Element element, ShapeStyle style) {
            ShapeNode shape = new ShapeNode();
            shape.style = style;

            switch (getLocalTagName(element)) {
                case "rect":
                    shape.kind = ShapeNode.KIND_RECT;
                    // -1 marks a missing radius, and a negative one is treated the same. One given
                    // radius is copied to the other: rx="4" alone gives 4 and 4, and ry="3" alone
                    // gives 3 and 3. Neither gives 0 and 0.
                    float rx = parseLength(element.getAttribute("rx"), -1);
                    float ry = parseLength(element.getAttribute("ry"), -1);
                    if (rx < 0) rx = Math.max(ry, 0);
                    if (ry < 0) ry = rx;
                    shape.values = new float[]{
                            parseLength(element.getAttribute("x"), 0),
                            parseLength(element.getAttribute("y"), 0),
                            parseLength(element.getAttribute("width"), 0),
                            parseLength(element.getAttribute("height"), 0),
                            rx, ry
                    };
                    break;
                case "path":
                    shape.kind = ShapeNode.KIND_PATH;
                    shape.pathData = element.getAttribute("d");
                    break;
                case "circle":
                    shape.kind = ShapeNode.KIND_CIRCLE;
                    // r is stored twice so circles share the ellipse radius layout and the same
                    // kind.
                    float r = parseLength(element.getAttribute("r"), 0);
                    shape.values = new float[]{
                            parseLength(element.getAttribute("cx"), 0),
                            parseLength(element.getAttribute("cy"), 0),
                            r, r, 0, 0
                    };
                    break;
                default:
                    // Reached only by ellipse, since both callers accept only rect, path, circle
                    // and ellipse.
                    shape.kind = ShapeNode.KIND_CIRCLE;
                    shape.values = new float[]{
                            parseLength(element.getAttribute("cx"), 0),
                            parseLength(element.getAttribute("cy"), 0),
                            parseLength(element.getAttribute("rx"), 0),
                            parseLength(element.getAttribute("ry"), 0),
                            0, 0
                    };
                    break;
            }

            return shape;
        }

        TextNode buildText(Element element, ShapeStyle style) {
            TextNode text = new TextNode();
            text.style = style;
            text.x = parseFirstValue(element.getAttribute("x"));
            text.y = parseFirstValue(element.getAttribute("y"));
            text.textLength = parseLength(element.getAttribute("textLength"), 0);
            // getTextContent joins all descendant text, so tspans are flattened. Whitespace runs
            // collapse, e.g. "  Hello\n   world " becomes "Hello world".
            text.text = element.getTextContent().replaceAll("\\s+", " ").trim();
            return text;
        }

        ImageNode buildImage(Element element) {
            String href = getHref(element);
            int comma = href.indexOf(',');
            // Only base64 data URIs pass: for "data:image/png;base64,..." the part before the
            // first comma ends with ";base64". External files and non-base64 data URIs throw.
            if (!href.startsWith("data:image/") || comma < 0 || !href.substring(0, comma).endsWith(";base64")) {
                throw new SvgException("image source");
            }

            ImageNode image = new ImageNode();
            image.x = parseLength(element.getAttribute("x"), 0);
            image.y = parseLength(element.getAttribute("y"), 0);
            image.width = parseLength(element.getAttribute("width"), 0);
            image.height = parseLength(element.getAttribute("height"), 0);
            // The MIME decoder skips line breaks and other characters outside the base64 alphabet
            // inside the payload.
            image.data = Base64.getMimeDecoder().decode(href.substring(comma + 1));
            return image;
        }

        ShapeStyle resolveStyle(Element element, ShapeStyle inherited) {
            Paint fill = inherited.fill;
            String fillValue = getStyleProperty(element, "fill");
            if (!fillValue.isEmpty()) {
                // A new fill keeps the inherited opacity unless fill-opacity is also given.
                // fill-opacity replaces, not multiplies: a parent at 0.5 with a child fill-opacity
                // of 0.8 gives 0.8, not 0.4.
                fill = parsePaint(fillValue).withOpacity(inherited.fill.opacity);
            }
            String fillOpacity = getStyleProperty(element, "fill-opacity");
            if (!fillOpacity.isEmpty()) {
                fill = fill.withOpacity(parseLength(fillOpacity, 1));
            }

            Paint stroke = inherited.stroke;
            String strokeValue = getStyleProperty(element, "stroke");
            if (!strokeValue.isEmpty()) {
                stroke = parsePaint(strokeValue).withOpacity(inherited.stroke.opacity);
            }
            String strokeOpacity = getStyleProperty(element, "stroke-opacity");
            if (!strokeOpacity.isEmpty()) {
                stroke = stroke.withOpacity(parseLength(strokeOpacity, 1));
            }

            // Unitless or px values only; a missing value inherits the parent's width.
            float strokeWidth = parseLength(getStyleProperty(element, "stroke-width"), inherited.strokeWidth);
            String rule = getStyleProperty(element, "fill-rule");
            // Any value other than evenodd, e.g. nonzero, gives false.
            boolean evenOdd = rule.isEmpty() ? inherited.evenOdd : rule.equals("evenodd");

            return new ShapeStyle(fill, stroke, strokeWidth, evenOdd, resolveFont(element, inherited.font));
        }

        private static TextFont resolveFont(Element element, TextFont inherited) {
            // Returns the very same inherited instance when none of the four properties is set, so
            // unchanged fonts are shared along the tree.
            String family = getStyleProperty(element, "font-family");
            String size = getStyleProperty(element, "font-size");
            String weight = getStyleProperty(element, "font-weight");
            String anchor = getStyleProperty(element, "text-anchor");
            if (family.isEmpty() && size.isEmpty() && weight.isEmpty() && anchor.isEmpty()) {
                return inherited;
            }

            boolean bold = inherited.isBold();
            if (!weight.isEmpty()) {
                // An explicit weight overrides inherited boldness: "bold", "bolder" or a number of
                // 600 or more gives bold, so "700" is bold while "500", "normal" or "lighter" are
                // not.
                bold = weight.equals("bold") || weight.equals("bolder") || (Character.isDigit(weight.charAt(0)) && parseLength(weight, 400) >= 600);
            }
            int anchorValue = inherited.getAnchor();
            if (!anchor.isEmpty()) {
                // Unrecognised anchor values fall back to start.
                anchorValue = anchor.equals("middle") ? TextFont.ANCHOR_MIDDLE
                        : anchor.equals("end") ? TextFont.ANCHOR_END : TextFont.ANCHOR_START;
            }

            return new TextFont(family.isEmpty() ? inherited.getFamily() : family, size.isEmpty() ? inherited.getSize() : parseLength(size, inherited.getSize()), bold, anchorValue);
        }

        /**
         * Keywords are checked first, then url() references, then colours. Only pattern and
         * linearGradient are accepted as paint servers. Opacity starts at 1, and resolveStyle
         * replaces it.
         */
        Paint parsePaint(String value) {
            String v = value.trim();
            if (v.equals("none") || v.equals("transparent")) {
                return Paint.NONE;
            }

            String id = extractUrlId(v);
            if (id != null) {
                //dangling references render nothing
                Element target = findElementById(id);
                if (target == null) {
                    return Paint.NONE;
                }

                switch (getLocalTagName(target)) {
                    case "pattern":
                        return new Paint(0, null, buildPattern(id, target), 1f);
                    case "linearGradient":
                        return new Paint(0, buildGradient(id, target), null, 1f);
                    default:
                        throw new SvgException("paint server <" + getLocalTagName(target) + ">");
                }
            }

            // Anything else must be a colour parseColor knows, or the parse aborts.
            return new Paint(parseColor(v), null, null, 1f);
        }

        Pattern buildPattern(String id, Element element) {
            // The cache is checked before validation, so a second reference to the same id returns
            // the same object at once.
            Pattern cached = patternCache.get(id);
            if (cached != null) {
                return cached;
            }

            //only untransformed image patterns covering the whole
            // objectBoundingBox are supported
            String units = element.getAttribute("patternUnits");
            // The tile must be exactly the bounding box: x and y 0, width and height 1 in
            // objectBoundingBox units. A missing width or height counts as 0 and fails, and a
            // percentage makes parseLength throw.
            if ((!units.isEmpty() && !units.equals("objectBoundingBox"))
                    || parseLength(element.getAttribute("x"), 0) != 0
                    || parseLength(element.getAttribute("y"), 0) != 0
                    || parseLength(element.getAttribute("width"), 0) != 1
                    || parseLength(element.getAttribute("height"), 0) != 1
                    || !element.getAttribute("patternTransform").isEmpty()
                    || !element.getAttribute("viewBox").isEmpty()) {
                throw new SvgException("tiled pattern");
            }

            Pattern pattern = new Pattern();
            pattern.contentUsesBoundingBox = element.getAttribute("patternContentUnits").equals("objectBoundingBox");

            for (Element child : getChildElements(element)) {
                Element target = child;
                float[] transform = parseTransform(child.getAttribute("transform"));
                // A use child may point only directly at an image. Its transform, then its x/y
                // offset, then the image's own transform are composed, so the innermost applies to
                // points first.
                if (getLocalTagName(child).equals("use")) {
                    target = findElementById(getHref(child));
                    transform = multiplyMatrix(transform, translationMatrix(parseLength(child.getAttribute("x"), 0), parseLength(child.getAttribute("y"), 0)));
                }
                if (target == null || !getLocalTagName(target).equals("image")) {
                    throw new SvgException("pattern content");
                }
                ImageNode image = buildImage(target);
                image.transform = multiplyMatrix(transform, parseTransform(target.getAttribute("transform")));
                pattern.images.add(image);
            }

            // Cached only after every child has been checked; a failing pattern throws before
            // reaching the cache.
            patternCache.put(id, pattern);
            return pattern;
        }

        Gradient buildGradient(String id, Element element) {
            Gradient cached = gradientCache.get(id);
            if (cached != null) {
                return cached;
            }

            //gradientTransform is not supported
            if (!element.getAttribute("gradientTransform").isEmpty()) {
                throw new SvgException("gradientTransform");
            }

            Gradient gradient = new Gradient();
            gradient.userSpaceUnits = element.getAttribute("gradientUnits").equals("userSpaceOnUse");
            // These defaults run left to right across the box: (0,0) to (1,0). A percentage
            // becomes a fraction, so "50%" gives 0.5.
            gradient.x1 = parseLengthOrPercent(element.getAttribute("x1"), 0);
            gradient.y1 = parseLengthOrPercent(element.getAttribute("y1"), 0);
            gradient.x2 = parseLengthOrPercent(element.getAttribute("x2"), 1);
            gradient.y2 = parseLengthOrPercent(element.getAttribute("y2"), 0);

            List<Element> stops = new ArrayList<>();
            // Only stop children count; any other child is ignored.
            for (Element child : getChildElements(element)) {
                if (getLocalTagName(child).equals("stop")) {
                    stops.add(child);
                }
            }

            gradient.colors = new int[stops.size()];
            gradient.offsets = new float[stops.size()];
            float last = 0;
            for (int ind = 0; ind < stops.size(); ind++) {
                Element stop = stops.get(ind);
                String colorValue = getStyleProperty(stop, "stop-color");
                // A stop without stop-color is opaque black.
                int color = colorValue.isEmpty() ? 0xFF000000 : parseColor(colorValue);
                // stop-opacity multiplies the colour's own alpha. For stop-color="#ff000080" with
                // stop-opacity 0.5: 128/255 × 0.5 ≈ 0.251, and round(0.251 × 255) = 64, so the
                // stop becomes 0x40FF0000.
                float alpha = parseLength(getStyleProperty(stop, "stop-opacity"), 1) * ((color >>> 24) / 255f);
                gradient.colors[ind] = Math.round(Math.max(0, Math.min(1, alpha)) * 255) << 24 | (color & 0xFFFFFF);
                // The running maximum keeps offsets in order: stops written as 0, 0.6, 0.4 are
                // stored as 0, 0.6, 0.6.
                last = Math.max(last, parseLengthOrPercent(stop.getAttribute("offset"), 0));
                gradient.offsets[ind] = last;
            }

            gradientCache.put(id, gradient);
            return gradient;
        }

        /**
         * Not cached, so every referencing element gets its own ClipPath. Only user-space clip
         * paths made of basic shapes are accepted; use, text or groups inside throw.
         */
        ClipPath buildClipPath(String id) {
            Element element = findElementById(id);
            if (element == null || !getLocalTagName(element).equals("clipPath")) {
                throw new SvgException("clip-path");
            }
            if (element.getAttribute("clipPathUnits").equals("objectBoundingBox")) {
                throw new SvgException("clipPathUnits");
            }

            ClipPath clip = new ClipPath();
            ShapeStyle style = new ShapeStyle(Paint.BLACK, Paint.NONE, 1f, false);
            for (Element child : getChildElements(element)) {
                String tag = getLocalTagName(child);
                if (!tag.equals("rect") && !tag.equals("path") && !tag.equals("circle") && !tag.equals("ellipse")) {
                    throw new SvgException("clip content <" + tag + ">");
                }

                ShapeNode shape = buildShape(child, style);
                // Only the child's transform is read; its opacity, clip-path or mask are not
                // applied to clip shapes.
                shape.transform = parseTransform(child.getAttribute("transform"));
                //only clip-rule marks a clip path child - a fill-rule would be
                // silently ignored
                String rule = getStyleProperty(child, "clip-rule");
                shape.style = new ShapeStyle(Paint.BLACK, Paint.NONE, 1f, rule.equals("evenodd"));
                clip.shapes.add(shape);
            }

            return clip;
        }

        Mask buildMask(String id) {
            // Not cached; each reference builds the mask content again.
            Element element = findElementById(id);
            if (element == null || !getLocalTagName(element).equals("mask")) {
                throw new SvgException("mask");
            }

            Mask mask = new Mask();
            //an alpha mask only when mask-type says so
            String type = getStyleProperty(element, "mask-type");
            mask.alphaMask = type.equals("alpha");

            // bounds are filled only for user-space masks and stay null for the default
            // objectBoundingBox units.
            if (element.getAttribute("maskUnits").equals("userSpaceOnUse")) {
                mask.bounds = new float[]{
                        parseLength(element.getAttribute("x"), 0),
                        parseLength(element.getAttribute("y"), 0),
                        parseLength(element.getAttribute("width"), 0),
                        parseLength(element.getAttribute("height"), 0)
                };
            }
            if (element.getAttribute("maskContentUnits").equals("objectBoundingBox")) {
                throw new SvgException("maskContentUnits");
            }

            // Guards against a mask whose content refers back to the same mask, which would
            // otherwise recurse forever.
            if (!expanding.add(element)) {
                throw new SvgException("mask cycle");
            }
            try {
                // The content starts from fresh defaults and does not inherit the style of the
                // element that uses the mask.
                addChildren(element, mask.content, new ShapeStyle(Paint.BLACK, Paint.NONE, 1f, false));
            } finally {
                expanding.remove(element);
            }
            return mask;
        }

        @Nullable
        Element findElementById(String id) {
            // Accepts the id with or without a leading '#', so href "#a" and the bare "a" from
            // extractUrlId resolve alike.
            String key = id.startsWith("#") ? id.substring(1) : id;
            return idMap.get(key);
        }
    }

    static String getLocalTagName(Element element) {
        // getLocalName is null for nodes created without namespace support, so the qualified tag
        // name is used then.
        String name = element.getLocalName();
        return name != null ? name : element.getTagName();
    }

    static List<Element> getChildElements(Element parent) {
        // Returns a snapshot holding only element children; text and comment nodes are skipped.
        List<Element> out = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int ind = 0; ind < nodes.getLength(); ind++) {
            Node node = nodes.item(ind);
            if (node instanceof Element) {
                out.add((Element) node);
            }
        }
        return out;
    }

    static String getHref(Element element) {
        // xlink:href wins over a plain href. The result is trimmed and never null; it is empty
        // when both are missing.
        String value = element.getAttributeNS(xlinkNamespace, "href");
        if (value == null || value.isEmpty()) {
            value = element.getAttribute("href");
        }
        return value == null ? "" : value.trim();
    }

    static String getStyleProperty(Element element, String name) {
        // An inline style declaration wins over the same-named attribute: style="fill: red" with
        // fill="green" gives "red". The first matching declaration wins, names match
        // case-sensitively after trimming, and "" means neither is set.
        String style = element.getAttribute("style");
        if (!style.isEmpty()) {
            for (String declaration : style.split(";")) {
                int colon = declaration.indexOf(':');
                if (colon > 0 && declaration.substring(0, colon).trim().equals(name)) {
                    return declaration.substring(colon + 1).trim();
                }
            }
        }

        return element.getAttribute(name).trim();
    }

    @Nullable
    static String extractUrlId(String value) {
        // "url(#grad)" and "url('#grad')" both give "grad", and a missing ')' reads to the end.
        // Non-url values such as "none" give null. A leading quote is removed together with the
        // last character.
        String v = value.trim();
        if (!v.startsWith("url(")) {
            return null;
        }

        int close = v.indexOf(')');
        String inner = v.substring(4, close < 0 ? v.length() : close).trim();
        if (inner.startsWith("'") || inner.startsWith("\"")) {
            inner = inner.substring(1, inner.length() - 1);
        }
        return inner.startsWith("#") ? inner.substring(1) : inner;
    }

    static float parseLength(String value, float fallback) {
        // Only a px suffix is stripped: "12px" gives 12. em, % or other units make
        // Float.parseFloat fail, which becomes an SvgException. Blank or null input returns the
        // fallback.
        String v = value == null ? "" : value.trim();
        if (v.isEmpty()) {
            return fallback;
        }

        if (v.endsWith("px")) {
            v = v.substring(0, v.length() - 2);
        }

        try {
            return Float.parseFloat(v);
        } catch (NumberFormatException exception) {
            throw new SvgException("number " + value);
        }
    }

    static float parseFirstValue(String value) {
        // "10 20 30" gives 10; blank input gives 0.
        float[] values = parseNumberList(value);
        return values == null || values.length == 0 ? 0 : values[0];
    }

    private static float parseLengthNoPercent(String value, float fallback) {
        String v = value == null ? "" : value.trim();
        // The root size ignores percentages and uses the viewBox fallback instead.
        return v.isEmpty() || v.endsWith("%") ? fallback : parseLength(v, fallback);
    }

    static float parseLengthOrPercent(String value, float fallback) {
        // "25%" gives 0.25. The fallback is scaled by 100 before the division, so blank input
        // after the '%' still returns it unchanged.
        String v = value == null ? "" : value.trim();
        if (v.endsWith("%")) {
            return parseLength(v.substring(0, v.length() - 1), fallback * 100) / 100;
        }

        return parseLength(v, fallback);
    }

    @Nullable
    static float[] parseNumberList(String value) {
        // Blank input gives null, not an empty array. Otherwise it splits on runs of spaces and
        // commas, so "0,0 100 50" gives [0, 0, 100, 50], with each item read by parseLength.
        if (value == null || value.trim().isEmpty()) {
            return null;
        }

        String[] parts = value.trim().split("[\\s,]+");
        float[] out = new float[parts.length];
        for (int ind = 0; ind < parts.length; ind++) {
            out[ind] = parseLength(parts[ind], 0);
        }
        return out;
    }

    static int parseColor(String value) {
        // Returns ARGB. It supports #rgb, #rrggbb, #rrggbbaa, rgb()/rgba() and four keywords; case
        // is ignored.
        String v = value.trim().toLowerCase(Locale.ROOT);
        if (v.startsWith("#")) {
            String hex = v.substring(1);
            if (hex.length() == 3) {
                // Each short digit is doubled: "#f80" becomes "ff8800", giving 0xFFFF8800.
                hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
            }

            if (hex.length() == 6) {
                return 0xFF000000 | Integer.parseInt(hex, 16);
            } else if (hex.length() == 8) {
                // Eight digits are RRGGBBAA, so the last byte moves to the top: "#11223344" gives
                // 0x44112233.
                long rgba = Long.parseLong(hex, 16);
                return (int) ((rgba & 0xFF) << 24 | (rgba >>> 8));
            } else {
                throw new SvgException("colour " + value);
            }
        }

        if (v.startsWith("rgb")) {
            int open = v.indexOf('(');
            int close = v.indexOf(')');
            // Splits on spaces, commas and '/', so "rgb(255, 0, 0)" and "rgb(255 0 0 / 0.5)" both
            // work. rgba(255,128,0,0.5) gives alpha round(127.5) = 128, i.e. 0x80FF8000.
            String[] parts = v.substring(open + 1, close).trim().split("[\\s,/]+");
            int r = Math.max(0, Math.min(255, Math.round(parseLength(parts[0], 0))));
            int g = Math.max(0, Math.min(255, Math.round(parseLength(parts[1], 0))));
            int b = Math.max(0, Math.min(255, Math.round(parseLength(parts[2], 0))));
            float a = Math.max(0, Math.min(1, parts.length > 3 ? parseLength(parts[3], 1) : 1));
            return Math.round(a * 255) << 24 | r << 16 | g << 8 | b;
        }

        switch (v) {
            case "white":
                return 0xFFFFFFFF;
            case "black":
            // No color property is tracked, so currentColor is always opaque black.
            case "currentcolor":
                return 0xFF000000;
            case "red":
                return 0xFFFF0000;
            default:
                throw new SvgException("colour " + value);
        }
    }

    static float[] identityMatrix() {
        // Layout [a, b, c, d, e, f] maps (x, y) to (a·x + c·y + e, b·x + d·y + f).
        return new float[]{1, 0, 0, 1, 0, 0};
    }

    static float[] translationMatrix(float x, float y) {
        return new float[]{1, 0, 0, 1, x, y};
    }

    /**
     * Returns m·n: applying the result equals applying n first, then m. With m = translate(10, 0)
     * and n = scale(2), the point (1, 0) goes to (2, 0), then (12, 0), and the result is [2, 0, 0,
     * 2, 10, 0].
     */
    static float[] multiplyMatrix(float[] m, float[] n) {
        //affine matrices have an implied [0, 0, 1] row
        return new float[]{
                m[0] * n[0] + m[2] * n[1],
                m[1] * n[0] + m[3] * n[1],
                m[0] * n[2] + m[2] * n[3],
                m[1] * n[2] + m[3] * n[3],
                m[0] * n[4] + m[2] * n[5] + m[4],
                m[1] * n[4] + m[3] * n[5] + m[5]
        };
    }

    static float[] parseTransform(String value) {
        // Blank input gives identity, so elements without a transform attribute are unchanged.
        float[] result = identityMatrix();
        if (value == null || value.trim().isEmpty()) {
            return result;
        }

        String v = value.trim();
        // Functions are read left to right, each multiplied on the right, so the rightmost one
        // applies to points first: "translate(10) scale(2)" gives [2, 0, 0, 2, 10, 0]. Text after
        // the last ')' that has no '(' is ignored.
        for (int at = 0; at < v.length(); ) {
            int open = v.indexOf('(', at);
            if (open < 0) {
                break;
            }

            int close = v.indexOf(')', open);
            if (close < 0) {
                throw new SvgException("transform " + value);
            }

            // Removing commas lets functions be separated by commas as well as spaces.
            String name = v.substring(at, open).replace(",", " ").trim();
            float[] args = parseNumberList(v.substring(open + 1, close));
            if (args == null) {
                args = new float[0];
            }

            float[] step;
            switch (name) {
                case "translate":
                    // A missing ty defaults to 0.
                    step = translationMatrix(args.length > 0 ? args[0] : 0, args.length > 1 ? args[1] : 0);
                    break;
                case "scale":
                    float sx = args.length > 0 ? args[0] : 1;
                    // One argument scales both axes equally.
                    float sy = args.length > 1 ? args[1] : sx;
                    step = new float[]{sx, 0, 0, sy, 0, 0};
                    break;
                case "rotate":
                    double rad = Math.toRadians(args.length > 0 ? args[0] : 0);
                    float cos = (float) Math.cos(rad);
                    float sin = (float) Math.sin(rad);
                    step = new float[]{cos, sin, -sin, cos, 0, 0};
                    if (args.length == 3) {
                        // Rotation about (cx, cy) is T(c)·R·T(−c), so the centre point stays where
                        // it is.
                        step = multiplyMatrix(multiplyMatrix(translationMatrix(args[1], args[2]), step), translationMatrix(-args[1], -args[2]));
                    }
                    break;
                case "matrix":
                    if (args.length != 6) {
                        throw new SvgException("matrix");
                    }
                    // The six arguments are already in the [a … f] layout and are used directly.
                    step = args;
                    break;
                default:
                    // Unknown functions such as skewX abort the parse.
                    throw new SvgException("transform " + name);
            }
            result = multiplyMatrix(result, step);

            // The next function's name starts right after this one's closing parenthesis.
            at = close + 1;
        }

        return result;
    }
}
