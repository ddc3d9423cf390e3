/*
 * Turns CSS source into a Stylesheet: cssparser's CSS3Parser drives a CollectingHandler that
 * gathers style rules, stray declarations and unhandled at-rules, and merges any @import as soon
 * as it is parsed. compileSource then stores :root custom properties, handles at-rules (only
 * @keyframes is accepted), and compiles the remaining rules into StyleNodes. This order lets var()
 * see imported and :root properties wherever they appear, and lets animation declarations find
 * keyframes defined anywhere in the file. Problems the compiler catches become "id:line:column:
 * message" strings in diagnostics rather than exceptions.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectArrayMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.htmlunit.cssparser.parser.CSSParseException;
import org.htmlunit.cssparser.parser.HandlerBase;
import org.htmlunit.cssparser.parser.InputSource;
import org.htmlunit.cssparser.parser.LexicalUnit;
import org.htmlunit.cssparser.parser.Locator;
import org.htmlunit.cssparser.parser.condition.Condition;
import org.htmlunit.cssparser.parser.javacc.CSS3Parser;
import org.htmlunit.cssparser.parser.media.MediaQueryList;
import org.htmlunit.cssparser.parser.selector.ChildSelector;
import org.htmlunit.cssparser.parser.selector.DescendantSelector;
import org.htmlunit.cssparser.parser.selector.ElementSelector;
import org.htmlunit.cssparser.parser.selector.Selector;
import org.htmlunit.cssparser.parser.selector.SelectorList;
import org.jetbrains.annotations.Nullable;

/**
 * Compiles CSS through cssparser's CSS3Parser and a DocumentHandler. var() references are expanded
 * per declaration; each declaration is compiled via {@link CssPropertyRegistry}, each selector into a
 * TypeDescriptor chain (".btn:hover" -> classes) or a NamedSelector for #id. transition and animation
 * compile to PropertyValues.
 */
public final class StyleCompiler {
    /** CSS pseudo-class -> the flow pseudo-class that drives it ('hover' -> ':hover'). */
    private static final Map<String, String> flowPseudoClasses = new ConcurrentHashMap<>();

    static {
        // Each built-in CSS name maps to the same name with a leading colon; lookups lowercase the
        // CSS name first, so keys must be lowercase to be found.
        registerPseudoClass("hover", ":hover");
        registerPseudoClass("focus", ":focus");
        registerPseudoClass("focus-within", ":focus-within");
        registerPseudoClass("active", ":active");
        registerPseudoClass("disabled", ":disabled");
        registerPseudoClass("checked", ":checked");
        registerPseudoClass("focus-visible", ":focus-visible");
        registerPseudoClass("open", ":open");
        registerPseudoClass("dragging", ":dragging");
    }

    /** Binds a CSS pseudo-class to a flow pseudo-class. Extends the built-in set. */
    public static void registerPseudoClass(String cssName, String flowPseudoClass) {
        // A second registration of the same name replaces the first, so a built-in binding can be
        // overridden.
        flowPseudoClasses.put(cssName, flowPseudoClass);
    }

    /** Compiles {@code source} under {@code id}; {@code importer} resolves @import URIs; errors land in diagnostics. */
    public static Stylesheet compile(String id, String source, Function<String, Stylesheet> importer) {
        // The global lookup returns null for every name, so var() resolves only against custom
        // properties or its own fallback.
        return compileWithGlobals(id, source, importer, name -> null);
    }

    /** As {@link #compile}, but var() names that aren't defined as custom properties are looked up in {@code globalTokens}. */
    public static Stylesheet compileWithGlobals(String id, String source, Function<String, Stylesheet> importer, Function<String, String> globalTokens) {
        StyleCompiler compiler = new StyleCompiler(id, importer, globalTokens);
        Set<String> keys = new LinkedHashSet<>();
        // The previous set is saved so that an importer callback that compiles another sheet
        // during parsing gets its own set, and the finally restores it even if compilation throws.
        Set<String> outerKeys = CssPropertyRegistry.usedKeys.get();
        CssPropertyRegistry.usedKeys.set(keys); // collects the keys used while compiling this sheet
        try {
            compiler.compileSource(source);
        } finally {
            CssPropertyRegistry.usedKeys.set(outerKeys); // nested @import compiles keep their own list
        }
        return new Stylesheet(id, compiler.importedSheets, compiler.compiledRules,
                compiler.customProperties, compiler.keyframes, compiler.diagnostics, keys);
    }

    /**
     * substituteVars throws once a value still containing var( is reached at depth 17, so a
     * self-reference such as --a: var(--a) fails after 17 expansions instead of recursing forever.
     */
    private static final int MAX_VAR_DEPTH = 16;

    /**
     * Prefixes every diagnostic this compiler writes.
     */
    private final String sourceId;
    private final Function<String, Stylesheet> importer;
    private final Function<String, String> globalTokens;
    private final List<String> diagnostics = new ArrayList<>();
    private final List<Stylesheet> importedSheets = new ArrayList<>();
    /**
     * Receives one StyleNode per selector of each compiled rule, in source order.
     */
    private final List<StyleNode> compiledRules = new ArrayList<>();
    private final Map<String, String> customProperties = new HashMap<>();
    private final Map<String, List<KeyFrame>> keyframes = new HashMap<>();

    private StyleCompiler(String id, Function<String, Stylesheet> importer, Function<String, String> globalTokens) {
        this.sourceId = id;
        this.importer = importer;
        this.globalTokens = globalTokens;
    }

    /**
     * Declaration.line is the parser's own line, not shifted by lineDelta; parseKeyframeBody adds
     * its offset itself.
     */
    static final class Declaration {
        final String name;
        final String value;
        final boolean important;
        final int line, column;

        Declaration(String name, String value, boolean important, int line, int column) {
            this.name = name;
            this.value = value;
            this.important = important;
            this.line = line;
            this.column = column;
        }
    }

    static final class StyleRule {
        final SelectorList selectors;
        final int startLine;
        final int startColumn;
        final List<Declaration> declarations = new ArrayList<>();

        StyleRule(SelectorList selectors, int line, int column) {
            this.selectors = selectors;
            this.startLine = line;
            this.startColumn = column;
        }
    }

    /**
     * Inner (non-static) so callbacks can record diagnostics and merge imports into the enclosing
     * compiler; lineDelta shifts the lines of diagnostics it reports directly, so a keyframe body
     * parsed on its own reports lines of the whole file.
     */
    final class CollectingHandler extends HandlerBase {
        final List<StyleRule> rules = new ArrayList<>();
        final List<Declaration> strayDeclarations = new ArrayList<>();
        /**
         * The stored line is the raw parser line; compileSource parses it back to an int.
         */
        final List<String[]> atRules = new ArrayList<>(); // {source, line}
        private final int lineDelta;
        private @Nullable StyleRule currentRule;
        private int mediaDepth;

        CollectingHandler(int lineDelta) {
            this.lineDelta = lineDelta;
        }

        @Override
        public void startSelector(SelectorList selectors, Locator locator) {
            // currentRule is set even inside @media so its declarations are not reported as stray,
            // but it only joins rules at depth 0.
            currentRule = new StyleRule(selectors, locator.getLineNumber(), locator.getColumnNumber());
            if (mediaDepth == 0) {
                rules.add(currentRule);
            }
        }

        @Override
        public void endSelector(SelectorList selectors) {
            // Declarations after this point and before the next selector are collected as stray.
            currentRule = null;
        }

        @Override
        public void property(String name, LexicalUnit value, boolean important, Locator locator) {
            Declaration declaration = new Declaration(name, lexicalToText(value), important,
                    locator.getLineNumber(), locator.getColumnNumber());
            if (currentRule != null) {
                currentRule.declarations.add(declaration);
            } else {
                strayDeclarations.add(declaration);
            }
        }

        @Override
        public void importStyle(String uri, MediaQueryList media, String defaultNamespaceURI, Locator locator) {
            // The import is merged at once, during parsing, so its custom properties and keyframes
            // already exist when compileSource starts compiling.
            importSheet(uri, locator.getLineNumber(), locator.getColumnNumber());
        }

        @Override
        public void ignorableAtRule(String atRule, Locator locator) {
            // The whole at-rule text is kept; handleAtRule accepts only @keyframes and reports the
            // rest.
            atRules.add(new String[]{atRule, Integer.toString(locator.getLineNumber())});
        }

        @Override
        public void startMedia(MediaQueryList media, Locator locator) {
            // Rules inside @media are still parsed, but mediaDepth above zero keeps them out of
            // rules.
            mediaDepth++;
            addDiagnostic(locator.getLineNumber() + lineDelta, locator.getColumnNumber(),
                    "@media is not supported");
        }

        @Override
        public void endMedia(MediaQueryList media) {
            mediaDepth--;
        }

        @Override
        public void startPage(String name, String pseudoPage, Locator locator) {
            addDiagnostic(locator.getLineNumber() + lineDelta, locator.getColumnNumber(),
                    "@page is not supported");
        }

        @Override
        public void startFontFace(Locator locator) {
            addDiagnostic(locator.getLineNumber() + lineDelta, locator.getColumnNumber(),
                    "@font-face is not supported");
        }

        @Override
        public void warning(CSSParseException exception) {
            // Warnings, errors and fatal errors all end up as the same kind of diagnostic.
            error(exception);
        }

        @Override
        public void error(CSSParseException exception) {
            addDiagnostic(exception.getLineNumber() + lineDelta, exception.getColumnNumber(), exception.getMessage());
        }

        @Override
        public void fatalError(CSSParseException exception) {
            error(exception);
        }
    }

    private CollectingHandler parse(String source, int lineOffset) {
        CollectingHandler collector = new CollectingHandler(lineOffset - 1);
        CSS3Parser parser = new CSS3Parser();
        parser.setDocumentHandler(collector);
        parser.setErrorHandler(collector);
        // Closing the InputSource is handled by try-with-resources; an IO or runtime failure
        // becomes one diagnostic at column 0, and whatever the handler collected before it is
        // still returned.
        try (InputSource input = new InputSource(new StringReader(source))) {
            parser.parseStyleSheet(input);
        } catch (IOException | RuntimeException e) {
            addDiagnostic(lineOffset, 0, "Parse failed: " + e);
        }
        return collector;
    }

    // Renders a value as text: units separated by spaces, commas written without surrounding spaces.
    static String lexicalToText(LexicalUnit value) {
        StringBuilder text = new StringBuilder();
        for (LexicalUnit unit = value; unit != null; unit = unit.getNextLexicalUnit()) {
            if (unit.getLexicalUnitType() == LexicalUnit.LexicalUnitType.OPERATOR_COMMA) {
                text.append(',');
            } else {
                // A space goes before every non-comma unit except the first, including the unit
                // right after a comma, so units 1s , 2s give "1s, 2s".
                if (text.length() > 0) {
                    text.append(' ');
                }
                text.append(unit);
            }
        }
        return text.toString();
    }

    private void compileSource(String source) {
        // Offset 1 means parser lines are used as they stand.
        CollectingHandler collector = parse(source, 1);
        for (Declaration stray : collector.strayDeclarations) {
            addDiagnostic(stray.line, stray.column, "Declaration outside a rule");
        }
        List<StyleRule> rules = new ArrayList<>();
        for (StyleRule rule : collector.rules) {
            // :root rules are set aside and applied before any rule is compiled, so var() in any
            // rule sees custom properties defined later in the file.
            if (isRootSelector(rule.selectors)) {
                applyRootDeclarations(rule);
            } else {
                rules.add(rule);
            }
        }
        // At-rules run after :root so keyframe bodies can use var(), and before rules so animation
        // declarations can resolve keyframe names.
        for (String[] atRule : collector.atRules) {
            handleAtRule(atRule[0], Integer.parseInt(atRule[1]));
        }
        for (StyleRule rule : rules) {
            compileRule(rule);
        }
    }

    /** Merges an imported sheet into this one (its custom properties, keyframes and errors); skipped if a sheet with the same id is already imported. */
    void importSheet(String uri, int line, int column) {
        try {
            // The importer runs before the duplicate check, so a repeated import still calls it
            // and only the merge is skipped; a null result fails at getId and is reported like a
            // thrown exception.
            Stylesheet imported = importer.apply(uri);
            for (Stylesheet previous : importedSheets) {
                if (previous.getId().equals(imported.getId())) return; // already imported
            }
            importedSheets.add(imported);
            // putAll lets a later import overwrite same-named tokens and keyframes from an earlier
            // one.
            customProperties.putAll(imported.getTokens());
            keyframes.putAll(imported.getKeyframes());
            // Imported messages already carry their own sheet id, so they are added unchanged.
            for (String error : imported.getErrors()) {
                diagnostics.add(error); // keep the imported file's failures visible here
            }
        } catch (RuntimeException e) {
            addDiagnostic(line, column, "Can't import '" + uri + "': " + e.getMessage());
        }
    }

    private static boolean isRootSelector(SelectorList selectors) {
        // Only a lone ":root" or "*:root" with exactly one condition counts; ":root.x" or ":root,
        // .x" go to compileRule, where root is an unknown pseudo-class.
        if (selectors.size() != 1 || !(selectors.get(0) instanceof ElementSelector element)) {
            return false;
        }
        List<Condition> conditions = element.getConditions();
        return isUniversalType(element.getLocalName())
                && conditions != null && conditions.size() == 1
                && conditions.get(0).getConditionType() == Condition.ConditionType.PSEUDO_CLASS_CONDITION
                && "root".equals(conditions.get(0).getValue());
    }

    private void applyRootDeclarations(StyleRule rule) {
        for (Declaration declaration : rule.declarations) {
            if (declaration.name.startsWith("--")) {
                // A repeated custom property name keeps the last value.
                customProperties.put(declaration.name, declaration.value);
            } else {
                addDiagnostic(declaration.line, declaration.column,
                        ":root only holds custom properties (--name), got '" + declaration.name + "'");
            }
        }
    }

    private void compileRule(StyleRule rule) {
        List<TypeDescriptor> selectors = new ArrayList<>(rule.selectors.size());
        // One bad selector drops the whole rule with a single diagnostic at the rule's start,
        // before any declaration is compiled.
        try {
            for (Selector selector : rule.selectors) {
                selectors.add(compileSelector(selector));
            }
        } catch (AttributeException e) {
            addDiagnostic(rule.startLine, rule.startColumn, e.getMessage());
            return;
        }

        // Declarations are compiled once and then applied to every selector's builder.
        List<PropertyValue<?>> declarations = new ArrayList<>();
        // only when Markup is enabled: which declaration set each property value,
        // keyed by the property's id
        Int2ObjectMap<String> written = StyleOrigin.enabled ? new Int2ObjectArrayMap<>() : null;
        for (Declaration declaration : rule.declarations) {
            // Remembers the list size so the values this declaration added (a shorthand can add
            // several) can be found afterwards.
            int compiled = declarations.size();
            try {
                // A failing declaration is reported and skipped; the remaining ones still compile.
                compileDeclaration(declaration, declarations);
            } catch (AttributeException e) {
                addDiagnostic(declaration.line, declaration.column,
                        declaration.name + ": " + e.getMessage());
            }
            if (written != null) {
                for (int ind = compiled; ind < declarations.size(); ind++) {
                    // Keyed by property id, so a later declaration of the same property replaces
                    // the earlier text.
                    written.put(declarations.get(ind).getProperty().getId(),
                            declaration.line + ": " + declaration.name + ": " + declaration.value);
                }
            }
        }
        // one StyleNode per selector
        for (int ind = 0; ind < selectors.size(); ind++) {
            PropertyBuilder builder = StyleNode.forSelector(selectors.get(ind));
            if (written != null) {
                // Every selector of the rule gets an origin at the rule's start position, all
                // sharing the same written map.
                builder.origin(new StyleOrigin(sourceId + ":" + rule.startLine + ":" + rule.startColumn,
                        rule.selectors.get(ind).toString(), written));
            }
            for (PropertyValue<?> declaration : declarations) {
                // Values are applied in declaration order.
                declaration.applyTo(builder);
            }
            compiledRules.add(builder.build());
        }
    }

    private void compileDeclaration(Declaration declaration, List<PropertyValue<?>> out) {
        // !important and custom properties are rejected before var() substitution, so their values
        // are never parsed.
        if (declaration.important) {
            throw new AttributeException("!important is not supported");
        }
        if (declaration.name.startsWith("--")) {
            throw new AttributeException("custom properties are only allowed in :root");
        }
        // Substitution runs before dispatch, so transition, animation and registry parsers only
        // see resolved text.
        String value = substituteVars(declaration.value, 0);
        switch (declaration.name) {
            // transition and animation bypass the registry and each compile to a single value.
            case "transition" -> out.add(net.selvotro.feather.PropertyValue.of(
                    SceneNode.TRANSITION, CssTimingParser.parseTransitions(value)));
            case "animation" -> out.add(net.selvotro.feather.PropertyValue.of(
                    SceneNode.ANIMATION, CssTimingParser.parseAnimations(value, keyframes)));
            default -> out.addAll(CssPropertyRegistry.compileValue(declaration.name, value));
        }
    }

    private TypeDescriptor compileSelector(Selector selector) {
        // Recurses through combinators, so "a > b" becomes a ChildCombinator of the compiled a and
        // b; any other selector type throws and drops the whole rule.
        switch (selector.getSelectorType()) {
            case ELEMENT_NODE_SELECTOR -> {
                return compileElementSelector((ElementSelector) selector);
            }
            case CHILD_SELECTOR -> {
                ChildSelector child = (ChildSelector) selector;
                return new ChildCombinator(compileSelector(child.getAncestorSelector()), compileSelector(child.getSimpleSelector()));
            }
            case DESCENDANT_SELECTOR -> {
                DescendantSelector descendant = (DescendantSelector) selector;
                return new DescendantSelector2(
                        compileSelector(descendant.getAncestorSelector()), compileSelector(descendant.getSimpleSelector()));
            }
            default -> throw new AttributeException("Unsupported selector '" + selector + "'");
        }
    }

    private TypeDescriptor compileElementSelector(ElementSelector element) {
        String typeName = element.getLocalName();
        TypeDescriptor result;
        // A null or "*" local name matches any element type.
        if (isUniversalType(typeName)) {
            result = TypeDescriptor.getDefault();
        } else {
            // Unknown type names throw, which drops the rule.
            FlowElementType<?> type = FlowElementTypes.findType(typeName);
            if (type == null) {
                throw new AttributeException("Unknown element type '" + typeName + "'");
            }
            result = TypeDescriptor.of(type.getType());
        }
        List<String> classes = new ArrayList<>();
        List<String> negated = new ArrayList<>();
        List<Condition> conditions = element.getConditions();
        if (conditions != null) {
            for (Condition condition : conditions) {
                // Id conditions wrap the result as they are met, while classes are applied after
                // the loop: ".btn:hover#ok" gives a ClassNameSelector over NamedSelector(base,
                // "ok") with classes btn and :hover.
                switch (condition.getConditionType()) {
                    case CLASS_CONDITION -> classes.add(condition.getValue());
                    case PSEUDO_CLASS_CONDITION -> classes.add(pseudoClassFlow(condition.getValue()));
                    case ID_CONDITION -> result = new NamedSelector(result, condition.getValue());
                    case NOT_PSEUDO_CLASS_CONDITION -> negated.add(negatedCondition(condition.getValue()));
                    default -> throw new AttributeException(
                            "Unsupported selector condition '" + condition + "'");
                }
            }
        }
        if (!classes.isEmpty()) {
            // All plain classes and pseudo-classes go into one ClassNameSelector.
            result = new ClassNameSelector(result, List.copyOf(classes));
        }
        for (String name : negated) {
            // Each negation wraps on its own, so ":not(.a):not(.b)" gives two nested negated
            // selectors.
            result = new ClassNameSelector(result, name, true);
        }
        return result;
    }

    private static boolean isUniversalType(@Nullable String typeName) {
        return typeName == null || typeName.equals("*");
    }

    private static String pseudoClassFlow(String name) {
        // Lowercased first, so ":HOVER" matches hover.
        String flowClass = flowPseudoClasses.get(name.toLowerCase(Locale.ROOT));
        if (flowClass == null) {
            throw new AttributeException("Unknown pseudo-class ':" + name + "'");
        }
        return flowClass;
    }

    /** A one-token :not() body -> the class (or, as a flow class, pseudo-class) it negates; anything else is rejected. */
    private static String negatedCondition(String text) {
        // A leading "*" is dropped; ".a" yields a, ":hover" yields its flow class, and ".a.b" or
        // ".a:hover" is rejected.
        String inner = text.startsWith("*") ? text.substring(1) : text;
        if (inner.startsWith(".") && inner.indexOf('.', 1) < 0 && inner.indexOf(':') < 0) {
            return inner.substring(1);
        }
        if (inner.startsWith(":") && inner.indexOf(':', 1) < 0 && inner.indexOf('.') < 0) {
            return pseudoClassFlow(inner.substring(1));
        }
        throw new AttributeException(":not() takes one class or pseudo-class, got '" + text + "'");
    }

    /** Replaces var(--name[, fallback]) with custom property or global token values; the fallback covers undefined ones. */
    String substituteVars(String value, int depth) {
        // Example: "1px solid var(--c, red)" with --c undefined and no global: start is 10, args
        // are "--c, red", the name is --c, the replacement becomes "red", and the result is "1px
        // solid red".
        int start = findVarStart(value);
        if (start < 0) {
            return value;
        }
        // The depth check is reached only when the value holds var(, so plain replacements pass at
        // any depth.
        if (depth > MAX_VAR_DEPTH) {
            throw new AttributeException("var() nesting too deep (cycle?) in '" + value + "'");
        }
        StringBuilder out = new StringBuilder();
        int pos = 0;
        while (start >= 0) {
            // start + 3 is the "(" of "var(", so the count reaches 1 there and the matching ")"
            // ends the call, nested parens included.
            int end = findClosingParen(value, start + 3);
            String args = value.substring(start + 4, end); // inside the parens, right after "var("
            List<String> parts = splitArgs(args);
            String name = parts.get(0).trim();
            // Custom properties win over global tokens, and both win over the fallback.
            String replacement = customProperties.get(name);
            if (replacement == null) {
                replacement = globalTokens.apply(name); // unknown -> null
            }
            if (replacement == null) {
                if (parts.size() >= 2) {
                    // The fallback is expanded like any replacement, so it may contain var()
                    // itself.
                    replacement = parts.get(1).trim();
                } else {
                    throw new AttributeException("Unknown custom property '" + name + "'");
                }
            }
            // Text before the call is copied as is; the replacement is expanded one level deeper.
            out.append(value, pos, start).append(substituteVars(replacement, depth + 1));
            pos = end + 1;
            // The search continues after the closing paren; findVarStart ran on a substring, so
            // pos is added back.
            start = findVarStart(value.substring(pos));
            if (start >= 0) {
                start += pos;
            }
        }
        out.append(value.substring(pos));
        return out.toString();
    }

    private static int findVarStart(String value) {
        // Case-insensitive, so "VAR(" is found too.
        return value.toLowerCase(Locale.ROOT).indexOf("var(");
    }

    private static int findClosingParen(String value, int open) {
        // Returns the ")" that closes the paren at open; running off the end throws.
        int depth = 0;
        for (int i = open; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
                if (depth == 0) {
                    return i;
                }
            }
        }
        throw new AttributeException("Unbalanced parentheses in '" + value + "'");
    }

    /**
     * Splits only at the first top-level comma: "--a, rgb(1,2,3)" gives "--a" and " rgb(1,2,3)",
     * and "--a, 1px, 2px" keeps "1px, 2px" whole as the fallback.
     */
    private static List<String> splitArgs(String args) {
        int depth = 0;
        for (int i = 0; i < args.length(); i++) {
            char c = args.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (c == ',' && depth == 0) {
                return List.of(args.substring(0, i), args.substring(i + 1));
            }
        }
        return List.of(args);
    }

    private void handleAtRule(String source, int line) {
        String trimmed = source.trim();
        String lower = trimmed.toLowerCase(Locale.ROOT);
        if (!lower.startsWith("@keyframes")) {
            // Reports only the at-keyword: "@supports (x) {...}" is reported as @supports.
            int space = trimmed.indexOf(' ');
            addDiagnostic(line, 1, "Unsupported at-rule "
                    + (space > 0 ? trimmed.substring(0, space) : trimmed));
            return;
        }
        // The first "{" and the last "}" bound the body, so the inner keyframe blocks stay inside
        // it.
        int open = trimmed.indexOf('{');
        int close = trimmed.lastIndexOf('}');
        if (open < 0 || close < open) {
            addDiagnostic(line, 1, "Malformed @keyframes");
            return;
        }
        // The name is the text between "@keyframes" and "{", normalized so it matches how
        // animation declarations look it up.
        String name = ClassNames.normalizeName(trimmed.substring("@keyframes".length(), open).trim());
        try {
            // A failing offset or unclosed block drops the whole @keyframes with one diagnostic;
            // failures inside a block body are reported per declaration instead.
            keyframes.put(name, parseKeyframes(trimmed.substring(open + 1, close), line));
        } catch (AttributeException e) {
            addDiagnostic(line, 1, "@keyframes " + name + ": " + e.getMessage());
        }
    }

    private List<KeyFrame> parseKeyframes(String body, int line) {
        List<KeyFrame> frames = new ArrayList<>();
        int pos = 0;
        while (true) {
            // Each block's selector text runs from the previous "}" to the next "{", and the block
            // ends at its first "}".
            int open = body.indexOf('{', pos);
            if (open < 0) {
                break;
            }
            int close = body.indexOf('}', open);
            if (close < 0) {
                throw new AttributeException("Unclosed keyframe block");
            }
            String selectorText = body.substring(pos, open).trim();
            // The block's line is the at-rule's line plus the newlines before its "{".
            int blockLine = line + countNewlines(body, open);
            KeyframeBody parsed = parseKeyframeBody(body.substring(open + 1, close), blockLine);
            // "0%, 50%" gives two KeyFrames sharing the same values and timing.
            for (String offsetText : ClassNames.splitCommaList(selectorText)) {
                frames.add(new KeyFrame(parseOffset(offsetText), parsed.values, parsed.timing));
            }
            pos = close + 1;
        }
        // Sorted by offset, so block order in the source does not matter; the sort is stable, so
        // equal offsets keep source order.
        frames.sort(Comparator.comparingDouble(KeyFrame::getOffset));
        return List.copyOf(frames);
    }

    /** One keyframe's parsed body: its animatable property values and timing function. */
    static final class KeyframeBody {
        /**
         * Insertion order follows the declarations; a property set twice keeps the later value.
         */
        final Map<net.selvotro.feather.PropertyKey<?>, Object> values = new LinkedHashMap<>();
        @Nullable Easing2 timing; // per-keyframe timing function, null if none is set
    }

    /** Compiles one keyframe body's declarations into typed values; unsupported ones get diagnostics. */
    private KeyframeBody parseKeyframeBody(String declarations, int line) {
        KeyframeBody body = new KeyframeBody();
        // The declarations are wrapped in a throwaway rule so the parser reads them as properties;
        // the rule is never compiled, so its selector need not be a real type.
        CollectingHandler collector = parse("x {" + declarations + "}", line);
        List<Declaration> parsed = collector.rules.isEmpty() ? List.of() : collector.rules.get(0).declarations;
        for (Declaration declaration : parsed) {
            int declarationLine = line + declaration.line - 1;
            try {
                String value = substituteVars(declaration.value, 0);
                if (declaration.name.equals("animation-timing-function")) {
                    // Sets the keyframe's timing instead of adding a value; if repeated, the last
                    // one wins.
                    body.timing = CssTimingParser.requireEasing(value);
                    continue;
                }
                for (PropertyValue<?> compiled : CssPropertyRegistry.compileValue(declaration.name, value)) {
                    // Values with deferred text cannot be stored as animatable values, so they are
                    // rejected.
                    if (compiled.getDeferred() != null) {
                        throw new AttributeException("text values can't be animated");
                    }
                    body.values.put(compiled.getProperty(), compiled.getValue());
                }
            } catch (AttributeException e) {
                addDiagnostic(declarationLine, declaration.column,
                        declaration.name + ": " + e.getMessage());
            }
        }
        return body;
    }

    private static float parseOffset(String text) {
        // Case-insensitive: from gives 0, to gives 1, and "50%" gives 0.5.
        String t = text.trim().toLowerCase(Locale.ROOT);
        if (t.equals("from")) {
            return 0F;
        }
        if (t.equals("to")) {
            return 1F;
        }
        if (t.endsWith("%")) {
            return ClassNames.parseNumber(t.substring(0, t.length() - 1)) / 100F;
        }
        throw new AttributeException("Keyframe selector is from, to or a percentage, got '" + text + "'");
    }

    /**
     * Counts "\n" characters before index end.
     */
    private static int countNewlines(String text, int end) {
        int lines = 0;
        for (int i = 0; i < end; i++) {
            if (text.charAt(i) == '\n') {
                lines++;
            }
        }
        return lines;
    }

    void addDiagnostic(int line, int column, String message) {
        // Messages read "id:line:column: message".
        diagnostics.add(sourceId + ":" + line + ":" + column + ": " + message);
    }
}
