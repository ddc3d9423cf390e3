/*
 * Provides a GrammarListener whose callbacks all have empty bodies: an enter and an exit overload
 * for each GrammarParser context type listed, plus the four generic ParseTreeListener hooks. A
 * subclass overrides only the callbacks it needs and gets silent no-ops for the rest. When ANTLR's
 * ParseTreeWalker drives the walk, it calls enterEveryRule before handing the listener to the
 * node's own enterRule. It calls exitEveryRule after the node's exitRule. Children are walked
 * between the two.
 */
package net.selvotro.feather;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

public class NoOpParseListener2 implements GrammarListener {

    @Override
    public void enter(GrammarParser.ParseRuleHt ctx) {
    }

    @Override
    public void exit(GrammarParser.ParseRuleHt ctx) {
    }

    @Override
    public void enter(GrammarParser.ParseRuleKy ctx) {
    }

    @Override
    public void exit(GrammarParser.ParseRuleKy ctx) {
    }

    @Override
    public void enter(GrammarParser.ParseRuleEl ctx) {
    }

    @Override
    public void exit(GrammarParser.ParseRuleEl ctx) {
    }

    @Override
    public void enter(GrammarParser.ParseRuleYp ctx) {
    }

    @Override
    public void exit(GrammarParser.ParseRuleYp ctx) {
    }

    @Override
    public void enter(GrammarParser.ParseRuleLa ctx) {
    }

    @Override
    public void exit(GrammarParser.ParseRuleLa ctx) {
    }

    @Override
    public void enter(GrammarParser.ParseRuleCd ctx) {
    }

    @Override
    public void exit(GrammarParser.ParseRuleCd ctx) {
    }

    @Override
    public void enter(GrammarParser.ParseRuleBs ctx) {
    }

    @Override
    public void exit(GrammarParser.ParseRuleBs ctx) {
    }

    @Override
    public void enter(GrammarParser.ParseRuleQs ctx) {
    }

    @Override
    public void exit(GrammarParser.ParseRuleQs ctx) {
    }

    @Override
    public void enter(GrammarParser.ParseRuleVd ctx) {
    }

    @Override
    public void exit(GrammarParser.ParseRuleVd ctx) {
    }

    @Override
    public void enter(GrammarParser.ParseRuleYb ctx) {
    }

    @Override
    public void exit(GrammarParser.ParseRuleYb ctx) {
    }

    @Override
    public void enter(GrammarParser.ParseRuleIt2 ctx) {
    }

    @Override
    public void exit(GrammarParser.ParseRuleIt2 ctx) {
    }

    @Override
    public void enter(GrammarParser.ParseRuleCq ctx) {
    }

    @Override
    public void exit(GrammarParser.ParseRuleCq ctx) {
    }

    @Override
    public void enter(GrammarParser.ParseRuleJj ctx) {
    }

    @Override
    public void exit(GrammarParser.ParseRuleJj ctx) {
    }

    @Override
    public void enter(GrammarParser.ParseRuleEw ctx) {
    }

    @Override
    public void exit(GrammarParser.ParseRuleEw ctx) {
    }

    @Override
    public void enter(GrammarParser.ParseRuleSf ctx) {
    }

    @Override
    public void exit(GrammarParser.ParseRuleSf ctx) {
    }

    @Override
    public void enter(GrammarParser.ParseRuleKv ctx) {
    }

    @Override
    public void exit(GrammarParser.ParseRuleKv ctx) {
    }

    @Override
    public void enter(GrammarParser.ParseRuleEq ctx) {
    }

    @Override
    public void exit(GrammarParser.ParseRuleEq ctx) {
    }

    @Override
    public void enter(GrammarParser.ParseRuleTi ctx) {
    }

    @Override
    public void exit(GrammarParser.ParseRuleTi ctx) {
    }

    @Override
    public void enter(GrammarParser.ParseRuleFc ctx) {
    }

    @Override
    public void exit(GrammarParser.ParseRuleFc ctx) {
    }

    @Override
    public void enter(GrammarParser.ParseRuleYm ctx) {
    }

    @Override
    public void exit(GrammarParser.ParseRuleYm ctx) {
    }

    @Override
    public void enter(GrammarParser.ParseRuleBj ctx) {
    }

    @Override
    public void exit(GrammarParser.ParseRuleBj ctx) {
    }

    @Override
    public void enter(GrammarParser.ParseRuleRl ctx) {
    }

    @Override
    public void exit(GrammarParser.ParseRuleRl ctx) {
    }

    @Override
    public void enter(GrammarParser.ParseRuleTd ctx) {
    }

    @Override
    public void exit(GrammarParser.ParseRuleTd ctx) {
    }

    @Override
    public void enter(GrammarParser.ParseRuleLw ctx) {
    }

    @Override
    public void exit(GrammarParser.ParseRuleLw ctx) {
    }

    @Override
    public void enter(GrammarParser.ParseRuleYl ctx) {
    }

    @Override
    public void exit(GrammarParser.ParseRuleYl ctx) {
    }

    @Override
    public void enter(GrammarParser.ParseRuleZn ctx) {
    }

    @Override
    public void exit(GrammarParser.ParseRuleZn ctx) {
    }

    @Override
    public void enter(GrammarParser.ParseRuleYv ctx) {
    }

    @Override
    public void exit(GrammarParser.ParseRuleYv ctx) {
    }

    @Override
    public void enter(GrammarParser.ParseRuleGe ctx) {
    }

    @Override
    public void exit(GrammarParser.ParseRuleGe ctx) {
    }

    @Override
    public void enter(GrammarParser.ParseRuleNm ctx) {
    }

    @Override
    public void exit(GrammarParser.ParseRuleNm ctx) {
    }

    @Override
    public void enter(GrammarParser.ParseRuleKq ctx) {
    }

    @Override
    public void exit(GrammarParser.ParseRuleKq ctx) {
    }

    @Override
    public void enter(GrammarParser.ParseRuleEi ctx) {
    }

    @Override
    public void exit(GrammarParser.ParseRuleEi ctx) {
    }

    @Override
    public void enter(GrammarParser.ParseRuleSh ctx) {
    }

    @Override
    public void exit(GrammarParser.ParseRuleSh ctx) {
    }

    @Override
    public void enter(GrammarParser.ParseRuleOt ctx) {
    }

    @Override
    public void exit(GrammarParser.ParseRuleOt ctx) {
    }

    @Override
    public void enter(GrammarParser.ParseRuleIg ctx) {
    }

    @Override
    public void exit(GrammarParser.ParseRuleIg ctx) {
    }

    /**
     * Runs for every rule node whatever its context type, ahead of the type-specific enter under
     * ParseTreeWalker. An override here sees all rules through the common ParserRuleContext type.
     */
    @Override
    public void enterEveryRule(ParserRuleContext ctx) {
    }

    /**
     * Counterpart of enterEveryRule: under ParseTreeWalker it runs after the type-specific exit,
     * once all of the node's children have been walked.
     */
    @Override
    public void exitEveryRule(ParserRuleContext ctx) {
    }

    /**
     * Called for each token leaf; with the empty body, tokens cause no side effect unless a
     * subclass overrides this.
     */
    @Override
    public void visitTerminal(TerminalNode node) {
    }

    /**
     * Called for the error nodes ANTLR inserts during error recovery. Left empty, such nodes pass
     * without notice, so a subclass that must react to malformed input has to override this.
     */
    @Override
    public void visitErrorNode(ErrorNode node) {
    }

}
