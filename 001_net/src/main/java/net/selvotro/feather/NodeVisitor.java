package net.selvotro.feather;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * ANTLR visitor over GrammarParser rule contexts, with one visitNode overload per context type.
 * Java picks an overload from the static type of ctx at compile time. A caller holding a plain
 * ParseTree therefore goes through visit and accept, not visitNode directly.
 */
public interface NodeVisitor<T> extends ParseTreeVisitor<T> {
    T visitNode(GrammarParser.ParseRuleHt ctx);
    T visitNode(GrammarParser.ParseRuleKy ctx);
    T visitNode(GrammarParser.ParseRuleEl ctx);
    T visitNode(GrammarParser.ParseRuleYp ctx);
    T visitNode(GrammarParser.ParseRuleLa ctx);
    T visitNode(GrammarParser.ParseRuleCd ctx);
    T visitNode(GrammarParser.ParseRuleBs ctx);
    T visitNode(GrammarParser.ParseRuleQs ctx);
    T visitNode(GrammarParser.ParseRuleVd ctx);
    T visitNode(GrammarParser.ParseRuleYb ctx);
    T visitNode(GrammarParser.ParseRuleIt2 ctx);
    T visitNode(GrammarParser.ParseRuleCq ctx);
    T visitNode(GrammarParser.ParseRuleJj ctx);
    T visitNode(GrammarParser.ParseRuleEw ctx);
    T visitNode(GrammarParser.ParseRuleSf ctx);
    T visitNode(GrammarParser.ParseRuleKv ctx);
    T visitNode(GrammarParser.ParseRuleEq ctx);
    T visitNode(GrammarParser.ParseRuleTi ctx);
    T visitNode(GrammarParser.ParseRuleFc ctx);
    T visitNode(GrammarParser.ParseRuleYm ctx);
    T visitNode(GrammarParser.ParseRuleBj ctx);
    T visitNode(GrammarParser.ParseRuleRl ctx);
    T visitNode(GrammarParser.ParseRuleTd ctx);
    T visitNode(GrammarParser.ParseRuleLw ctx);
    T visitNode(GrammarParser.ParseRuleYl ctx);
    T visitNode(GrammarParser.ParseRuleZn ctx);
    T visitNode(GrammarParser.ParseRuleYv ctx);
    T visitNode(GrammarParser.ParseRuleGe ctx);
    T visitNode(GrammarParser.ParseRuleNm ctx);
    T visitNode(GrammarParser.ParseRuleKq ctx);
    T visitNode(GrammarParser.ParseRuleEi ctx);
    T visitNode(GrammarParser.ParseRuleSh ctx);
    T visitNode(GrammarParser.ParseRuleOt ctx);
    T visitNode(GrammarParser.ParseRuleIg ctx);
}
