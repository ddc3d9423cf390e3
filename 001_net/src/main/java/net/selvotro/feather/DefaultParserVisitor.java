/*
 * Gives every parse-rule context a default visit that just descends into its children, so a
 * subclass overrides only the rules it needs and still reaches nodes nested under the others. Each
 * overload hands off to ANTLR's visitChildren, which visits the children in order and combines
 * their results. By default the combined value is simply the last child's result.
 */
package net.selvotro.feather;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

/**
 * T is the result type. With nothing overridden, every visit ends in defaultResult(), which is
 * null unless a subclass changes it.
 */
public class DefaultParserVisitor<T> extends AbstractParseTreeVisitor<T> implements NodeVisitor<T> {

    /**
     * The overloads differ only by context class, so an override takes effect only when it
     * declares exactly the same context type.
     */
    @Override
    public T visitNode(GrammarParser.ParseRuleHt ctx) {
        // A context with no children returns defaultResult() at once, and shouldVisitNextChild can
        // cut the walk short after any child.
        return visitChildren(ctx);
    }

    @Override
    public T visitNode(GrammarParser.ParseRuleKy ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitNode(GrammarParser.ParseRuleEl ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitNode(GrammarParser.ParseRuleYp ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitNode(GrammarParser.ParseRuleLa ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitNode(GrammarParser.ParseRuleCd ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitNode(GrammarParser.ParseRuleBs ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitNode(GrammarParser.ParseRuleQs ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitNode(GrammarParser.ParseRuleVd ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitNode(GrammarParser.ParseRuleYb ctx) {
        return visitChildren(ctx);
    }

    /**
     * ParseRuleIt2 is handled exactly like its siblings; any meaning it carries must come from a
     * subclass override.
     */
    @Override
    public T visitNode(GrammarParser.ParseRuleIt2 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitNode(GrammarParser.ParseRuleCq ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitNode(GrammarParser.ParseRuleJj ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitNode(GrammarParser.ParseRuleEw ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitNode(GrammarParser.ParseRuleSf ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitNode(GrammarParser.ParseRuleKv ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitNode(GrammarParser.ParseRuleEq ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitNode(GrammarParser.ParseRuleTi ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitNode(GrammarParser.ParseRuleFc ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitNode(GrammarParser.ParseRuleYm ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitNode(GrammarParser.ParseRuleBj ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitNode(GrammarParser.ParseRuleRl ctx) {
        return visitChildren(ctx);
    }

    /**
     * The child results of a ParseRuleTd node are merged through aggregateResult, which a subclass
     * can override to collect every value rather than keep only the last one.
     */
    @Override
    public T visitNode(GrammarParser.ParseRuleTd ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitNode(GrammarParser.ParseRuleLw ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitNode(GrammarParser.ParseRuleYl ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitNode(GrammarParser.ParseRuleZn ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitNode(GrammarParser.ParseRuleYv ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitNode(GrammarParser.ParseRuleGe ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitNode(GrammarParser.ParseRuleNm ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitNode(GrammarParser.ParseRuleKq ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitNode(GrammarParser.ParseRuleEi ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitNode(GrammarParser.ParseRuleSh ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitNode(GrammarParser.ParseRuleOt ctx) {
        return visitChildren(ctx);
    }

    /**
     * Overriding this overload alone changes only ParseRuleIg nodes, and their children are then
     * visited only if the override calls visitChildren itself.
     */
    @Override
    public T visitNode(GrammarParser.ParseRuleIg ctx) {
        return visitChildren(ctx);
    }

}
