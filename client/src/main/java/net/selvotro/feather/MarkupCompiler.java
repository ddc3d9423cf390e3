/*
 * Compiles an XML markup string into a tree of NodeTemplate objects and reports problems as
 * "id:line:column: message" strings instead of throwing. compile creates a fresh compiler per call
 * and puts a new key set into CssPropertyRegistry.usedKeys while parsing runs. parseSource finds
 * the root element, and parseElement sends each element either to include handling or to
 * parseTypedElement. parseTypedElement compiles attributes into ordered AttributeOperations and
 * recurses through parseChildElement and parsePropertyElement, and buildElement sorts those
 * operations into the template. Names are checked against one usedNames set for the whole file,
 * and this includes the names inside included subtrees.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectArrayMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.xml.stream.Location;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import net.selvotro.feather.MarkupTemplate.NodeTemplate;

import org.jetbrains.annotations.Nullable;

/**
 * Parses and compiles UI markup.
 */
public final class MarkupCompiler {
    private static final String INCLUDE_TAG = "include";

    private final String sourceId;
    private final Function<String, MarkupTemplate> includer;
    /**
     * Passed as-is to the returned MarkupTemplate, and every entry is prefixed by addError with
     * the source id and position.
     */
    private final List<String> errors = new ArrayList<>();
    /** Names seen so far, for includes and duplicate detection. */
    private final Set<String> usedNames = new HashSet<>();

    private MarkupCompiler(String id, Function<String, MarkupTemplate> includer) {
        this.sourceId = id;
        this.includer = includer;
    }

    /** Compiles one file and records every style property it can write. */
    public static MarkupTemplate compile(String id, String source, Function<String, MarkupTemplate> includer) {
        // A new instance per call keeps errors and usedNames from carrying over between files.
        MarkupCompiler compiler = new MarkupCompiler(id, includer);
        // Collect the style property keys this file writes; the outer collector is
        // restored afterwards.
        Set<String> keys = new LinkedHashSet<>();
        // The previous collector is put back in the finally block even when parsing throws, so
        // whatever was active before this call is active again afterwards.
        Set<String> outer = CssPropertyRegistry.usedKeys.get();
        CssPropertyRegistry.usedKeys.set(keys);
        NodeTemplate root;
        try {
            root = compiler.parseSource(source);
        } finally {
            CssPropertyRegistry.usedKeys.set(outer);
        }
        // root is never null here, because parseSource falls back to emptyRoot, so a template is
        // returned even for markup full of errors.
        return new MarkupTemplate(id, root, compiler.errors, keys);
    }

    private NodeTemplate parseSource(String source) {
        XMLStreamReader reader = null;
        try {
            reader = createReaderFactory().createXMLStreamReader(new StringReader(source));
            // Skips prolog events such as comments and whitespace up to the first start tag; for
            // input with no element, hasNext ends the loop and the check below reports it.
            while (reader.hasNext() && reader.next() != XMLStreamConstants.START_ELEMENT) { }
            if (!reader.isStartElement()) {
                addError(1, 1, "No root element");
                return emptyRoot();
            }
            // A null parent lets the root be a type without a factory.
            NodeTemplate root = parseElement(reader, null);
            return root != null ? root : emptyRoot();
        } catch (XMLStreamException exception) {
            // The location can be null, and then the error is reported at 0:0.
            Location location = exception.getLocation();
            addError(location != null ? location.getLineNumber() : 0,
                    location != null ? location.getColumnNumber() : 0,
                    "Malformed XML: " + exception.getMessage());
            return emptyRoot();
        } finally {
            // Runs on every path, including the early returns above.
            closeReader(reader);
        }
    }

    private static XMLInputFactory createReaderFactory() {
        XMLInputFactory factory = XMLInputFactory.newDefaultFactory();
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        // Coalescing joins adjacent character data into one event; the text loops append every
        // text event either way.
        factory.setProperty(XMLInputFactory.IS_COALESCING, true);
        return factory;
    }

    /** An empty Panel — keeps the tree valid when parsing fails. */
    private static NodeTemplate emptyRoot() {
        // A null location makes createDebugInfo return null, so the fallback root carries no
        // StyleOrigin.
        return buildElement(FlowElementTypes.PANEL, new ArrayList<>(), null,
                new ArrayList<>(), new ArrayList<>(), null);
    }

    // ---- Elements -----------------------------------------------------------------

    /** Parses one element. A null parent marks the root, which needs no factory. */
    @Nullable
    private NodeTemplate parseElement(XMLStreamReader reader, @Nullable FlowElementType<?> parent)
            throws XMLStreamException {
        // The position is captured before the reader moves into attributes and children, so errors
        // and the debug location point at the start tag.
        int line = reader.getLocation().getLineNumber();
        int column = reader.getLocation().getColumnNumber();
        String elementName = reader.getLocalName();

        // Checked before the type lookup, so "include" is never treated as an element type.
        if (elementName.equals(INCLUDE_TAG)) {
            return parseInclude(reader, line, column);
        }

        FlowElementType<?> type = FlowElementTypes.findType(elementName);
        if (type == null) {
            addError(line, column, "Unknown element <" + elementName + ">");
            // skipElement consumes everything up to the matching end tag, so the caller's loop
            // resumes after this element, and null means the caller adds nothing.
            skipElement(reader);
            return null;
        }
        // Only nested elements need a factory; the root is exempt because its parent is null.
        if (parent != null && type.getFactory() == null) {
            addError(line, column, "<" + elementName + "> can't be created from markup");
            skipElement(reader);
            return null;
        }
        return parseTypedElement(reader, type, line, column);
    }

    private <N extends SceneNode> NodeTemplate parseTypedElement(
            XMLStreamReader reader, FlowElementType<N> type, int line, int column) throws XMLStreamException {
        List<AttributeOperation> ops = new ArrayList<>();
        String name = null;

        for (int i = 0; i < reader.getAttributeCount(); i++) {
            String prefix = reader.getAttributePrefix(i);
            if (prefix != null && !prefix.isEmpty()) {
                // Any attribute with a namespace prefix is skipped before the name and attribute
                // checks.
                continue; // prefixed attributes are ignored
            }
            String attribute = reader.getAttributeLocalName(i);
            String value = reader.getAttributeValue(i);
            if (attribute.equals("name")) {
                // On a duplicate, registerName returns null and the element stays unnamed.
                name = registerName(value, line, column);
            } else {
                applyAttribute(type, attribute, value, ops, line, column);
            }
        }

        List<NodeTemplate> children = new ArrayList<>();
        List<BiConsumer<SceneNode, SceneNode>> adders = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        // The first END_ELEMENT seen here belongs to this element, because nested start tags are
        // fully consumed by parseChildElement or skipElement before the loop continues.
        while (reader.hasNext()) {
            int event = reader.next();
            if (event == XMLStreamConstants.END_ELEMENT) {
                break;
            } else if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA) {
                text.append(reader.getText());
            } else if (event == XMLStreamConstants.START_ELEMENT) {
                parseChildElement(reader, type, ops, children, adders);
            }
        }

        // Text from all text events is joined, including text on both sides of child elements, and
        // then trimmed; for example, " a " then " b " gives "a  b".
        String content = text.toString().trim();
        if (!content.isEmpty()) {
            String textAttribute = type.findListAttribute();
            if (textAttribute == null) {
                addError(line, column, "<" + type.getName() + "> takes no text content");
            } else {
                // Body text is compiled as if it were written as the attribute that
                // findListAttribute names.
                applyAttribute(type, textAttribute, content, ops, line, column);
            }
        }

        // The location string has the form "id:line:column" and is used only for debug info.
        return buildElement(type, ops, name, children, adders, sourceId + ":" + line + ":" + column);
    }

    private <N extends SceneNode> void parseChildElement(
            XMLStreamReader reader, FlowElementType<N> type,
            List<AttributeOperation> ops, List<NodeTemplate> children, List<BiConsumer<SceneNode, SceneNode>> adders)
            throws XMLStreamException {
        int line = reader.getLocation().getLineNumber();
        int column = reader.getLocation().getColumnNumber();
        String childName = reader.getLocalName();

        if (childName.startsWith(type.getName() + ".")) {
            // For a type named Button, the child "Button.icon" yields the property "icon", which
            // is the part after the type name plus its dot.
            parsePropertyElement(reader, type, childName.substring(type.getName().length() + 1),
                    ops, children, adders, line, column);
            return;
        }

        BiConsumer<? super N, SceneNode> adder = type.findAdder();
        if (adder == null) {
            addError(line, column, "<" + type.getName() + "> takes no child elements");
            skipElement(reader);
            return;
        }

        // The child's parent argument is this type, so the child must have a factory.
        NodeTemplate child = parseElement(reader, type);
        if (child != null) {
            children.add(child);
            // children and adders grow together, so index i of each refers to the same child.
            adders.add(castAdder(adder));
        }
    }

    /** A {@code <Parent.slot>}: a child element, or a property value given as text. */
    private <N extends SceneNode> void parsePropertyElement(
            XMLStreamReader reader, FlowElementType<N> type, String property,
            List<AttributeOperation> ops, List<NodeTemplate> children, List<BiConsumer<SceneNode, SceneNode>> adders,
            int line, int column) throws XMLStreamException {
        // slot may be null; the element is then valid only when it holds text.
        BiConsumer<? super N, SceneNode> slot = type.findSlot(property);
        StringBuilder text = new StringBuilder();
        int elementCount = 0;
        while (reader.hasNext()) {
            int event = reader.next();
            if (event == XMLStreamConstants.END_ELEMENT) {
                break;
            } else if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA) {
                text.append(reader.getText());
            } else if (event == XMLStreamConstants.START_ELEMENT) {
                // Rejected elements are counted as well, so text is never applied once any element
                // appeared, and every element after the first is reported.
                elementCount++;
                if (slot == null || elementCount > 1) {
                    addError(line, column, slot == null
                            ? "<" + type.getName() + "." + property + "> is not a slot"
                            : "<" + type.getName() + "." + property + "> takes one element");
                    skipElement(reader);
                } else {
                    NodeTemplate child = parseElement(reader, type);
                    if (child != null) {
                        children.add(child);
                        adders.add(castAdder(slot));
                    }
                }
            }
        }

        String content = text.toString().trim();
        if (elementCount == 0) {
            // With no elements, the trimmed text, even an empty one, is compiled like an
            // attribute, so <Button.width>20</Button.width> compiles the same as width="20".
            applyAttribute(type, property, content, ops, line, column);
        } else if (!content.isEmpty()) {
            addError(line, column, "Property element mixes text and elements");
        }
    }

    @Nullable
    private NodeTemplate parseInclude(XMLStreamReader reader, int line, int column) throws XMLStreamException {
        // src has to be read before skipElement moves the reader past the start tag.
        String src = reader.getAttributeValue(null, "src");
        // Anything inside the include tag is discarded.
        skipElement(reader);
        if (src == null) {
            addError(line, column, "<include> needs src");
            return null;
        }
        try {
            MarkupTemplate included = includer.apply(src);
            // The included file's errors keep their own source ids.
            errors.addAll(included.getErrors());
            NodeTemplate root = included.getRoot();
            // Names in the included subtree count against this file, and any duplicates are
            // reported at the include tag's position.
            registerNames(root, line, column);
            return root;
        } catch (RuntimeException exception) {
            // A RuntimeException from the includer becomes an error, and the include then
            // contributes no node.
            addError(line, column, "Can't include '" + src + "': " + exception.getMessage());
            return null;
        }
    }

    // ---- Attributes ---------------------------------------------------------------

    /**
     * Compiles one attribute into the element's operation list: {@code class}, a
     * registered attribute, then a style property.
     */
    private <N extends SceneNode> void applyAttribute(
            FlowElementType<N> type, String attribute, String value,
            List<AttributeOperation> ops, int line, int column) {
        // Resolution is tried in a fixed sequence: class, then the element's own attribute, then a
        // registered style property, and only if none matches is it reported as unknown.
        try {
            if (attribute.equals("class")) {
                // The class list is split once at compile time, and the operation adds those names
                // to the node's style set when applied.
                List<String> classes = ClassNames.splitSpaceList(value);
                ops.add(new AttributeOperation(node -> {
                    for (String cls : classes) {
                        node.getStyleSet().addName(cls);
                    }
                }, 0));
                return;
            }

            FlowElementType.Attribute<? super N> elementAttribute = type.findAttribute(attribute);
            if (elementAttribute != null) {
                // The value is compiled now, and the order comes from the attribute definition,
                // which decides where it runs after sorting.
                ops.add(new AttributeOperation(castOperation(elementAttribute.getCompiler().compile(value)),
                        elementAttribute.getOrder()));
                return;
            }

            if (CssPropertyRegistry.isRegistered(attribute)) {
                List<PropertyValue<?>> declarations = resolveAttribute(type, attribute, value);
                ops.add(new AttributeOperation(node -> {
                    for (PropertyValue<?> declaration : declarations) {
                        declaration.applyTo(node);
                    }
                }, 0, declarations, attribute + "=\"" + value + "\""));
                return;
            }

            addError(line, column, "Unknown attribute '" + attribute + "' on <" + type.getName() + ">");
        } catch (AttributeException exception) {
            // An AttributeException from any branch, including resolveAttribute, drops the
            // attribute and records its message.
            addError(line, column, attribute + ": " + exception.getMessage());
        }
    }

    /** Like {@link CssPropertyRegistry#compileValue}, but checks that the property applies to the element. */
    private List<PropertyValue<?>> resolveAttribute(FlowElementType<?> type, String attribute, String value) {
        // One attribute can compile into several declarations, and each one is checked.
        List<PropertyValue<?>> declarations = CssPropertyRegistry.compileValue(attribute, value);
        for (PropertyValue<?> declaration : declarations) {
            PropertyKey<?> property = declaration.getProperty();
            // Inherited properties are accepted on any element, while the others need an owner
            // type assignable from this element's type; one failing declaration rejects the whole
            // attribute.
            if (!property.isInherited() && !property.getOwnerType().isAssignableFrom(type.getType())) {
                throw new AttributeException("doesn't apply to <" + type.getName() + ">");
            }
        }
        return declarations;
    }

    // ---- Names --------------------------------------------------------------------

    @Nullable
    private String registerName(String name, int line, int column) {
        // The first use keeps the name, and any later use is reported and dropped.
        if (!usedNames.add(name)) {
            addError(line, column, "Duplicate name '" + name + "'");
            return null;
        }
        return name;
    }

    /** Records the names of an included subtree against the current file. */
    private void registerNames(NodeTemplate node, int line, int column) {
        // Walks the subtree depth-first and registers every named node in it.
        if (node.getName() != null) {
            registerName(node.getName(), line, column);
        }
        for (NodeTemplate child : node.getChildren()) {
            registerNames(child, line, column);
        }
    }

    // ---- Assembly -----------------------------------------------------------------

    /** One attribute's operation: the work and its place in the attribute order. */
    static final class AttributeOperation {
        /**
         * The operation applied to each created node.
         */
        final FlowElementType.Applier<SceneNode> applier;
        /**
         * Sort key used in buildElement; class and style-property operations use 0.
         */
        final int order;
        /** What this writes — empty for appliers that aren't from a style property. */
        final List<PropertyValue<?>> declarations;
        /** The markup text, for {@link StyleOrigin}. */
        @Nullable final String written;

        AttributeOperation(FlowElementType.Applier<SceneNode> op, int order) {
            this(op, order, List.of(), null);
        }

        AttributeOperation(FlowElementType.Applier<SceneNode> op, int order,
                   List<PropertyValue<?>> declarations, @Nullable String written) {
            this.applier = op;
            this.order = order;
            this.declarations = declarations;
            this.written = written;
        }
    }

    /** Sorts attribute operations by order and builds the element's template. */
    private static NodeTemplate buildElement(
            FlowElementType<?> type, List<AttributeOperation> ops, @Nullable String name,
            List<NodeTemplate> children, List<BiConsumer<SceneNode, SceneNode>> adders,
            @Nullable String location) {
        // List.sort is stable, so operations with equal order, such as class and style attributes,
        // keep their document order.
        ops.sort(Comparator.comparingInt(op -> op.order));
        // The array is created without a type argument, because Java cannot create arrays of a
        // parameterized type.
        FlowElementType.Applier<SceneNode>[] opArray = new FlowElementType.Applier[ops.size()];
        for (int i = 0; i < opArray.length; i++) {
            opArray[i] = ops.get(i).applier;
        }
        return new NodeTemplate(type, opArray, name,
                children.toArray(new NodeTemplate[0]),
                adders.toArray(new BiConsumer[0]),
                createDebugInfo(ops, location));
    }

    /** Debug info for {@link StyleOrigin}, or null when the debug switch is off. */
    @Nullable
    private static StyleOrigin createDebugInfo(List<AttributeOperation> ops, @Nullable String location) {
        // The map is built only when the debug switch is on and there is a location to report.
        if (!StyleOrigin.enabled || location == null) {
            return null;
        }
        Int2ObjectMap<String> written = new Int2ObjectArrayMap<>();
        for (AttributeOperation op : ops) {
            for (PropertyValue<?> declaration : op.declarations) {
                // A later operation that writes the same property id replaces the earlier entry,
                // so the last one in sorted order is the one recorded.
                written.put(declaration.getProperty().getId(), op.written);
            }
        }
        return new StyleOrigin(location, null, written);
    }

    // ---- Unchecked casts bridging the wildcard generics ----------------------------

    private static FlowElementType.Applier<SceneNode> castOperation(FlowElementType.Applier<?> op) {
        return (FlowElementType.Applier<SceneNode>) op;
    }

    private static BiConsumer<SceneNode, SceneNode> castAdder(BiConsumer<?, SceneNode> adder) {
        return (BiConsumer<SceneNode, SceneNode>) adder;
    }

    // ---- XML helpers --------------------------------------------------------------

    private static void skipElement(XMLStreamReader reader) throws XMLStreamException {
        // Called with the reader on a start tag, and depth counts open tags; for <A><B/></A>, B's
        // start gives 2, B's end gives 1 and A's end gives 0, which stops the loop.
        int depth = 1;
        while (depth > 0 && reader.hasNext()) {
            int event = reader.next();
            if (event == XMLStreamConstants.START_ELEMENT) {
                depth++;
            } else if (event == XMLStreamConstants.END_ELEMENT) {
                depth--;
            }
        }
    }

    private static void closeReader(@Nullable XMLStreamReader reader) {
        if (reader == null) {
            return;
        }
        try {
            // Close failures are ignored, so they never replace the result or error already
            // produced.
            reader.close();
        } catch (XMLStreamException ignored) {
        }
    }

    private void addError(int line, int column, String message) {
        errors.add(sourceId + ":" + line + ":" + column + ": " + message);
    }

}
