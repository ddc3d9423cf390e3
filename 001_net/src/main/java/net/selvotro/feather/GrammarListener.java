/*
 * Declares callbacks for walking a parse tree built by GrammarParser, with one enter method and
 * one exit method for each rule context type, each taking that rule's context object. Because it
 * extends ANTLR's ParseTreeListener, an implementation can be handed to a ParseTreeWalker. The
 * walker calls the enter method when it reaches a node of that rule, then walks the node's
 * children, then calls the matching exit method. The interface holds no state, so anything tracked
 * across callbacks lives in the implementing class.
 */
package net.selvotro.feather;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * None of the methods has a default body, so every pair added here must also be implemented by
 * each concrete class that implements this interface.
 */
public interface GrammarListener extends ParseTreeListener {

	/**
	 * Runs before any callback for the node's children, so state set up here is visible while its
	 * whole subtree is walked.
	 */
	void enterParseRuleHt(GrammarParser.ParseRuleHt ctx);

	/**
	 * Runs after every child of the node has been walked, so work begun in the matching enter call
	 * can be finished or undone here.
	 */
	void exitParseRuleHt(GrammarParser.ParseRuleHt ctx);

	void enterParseRuleKy(GrammarParser.ParseRuleKy ctx);

	void exitParseRuleKy(GrammarParser.ParseRuleKy ctx);

	void enterParseRuleEl(GrammarParser.ParseRuleEl ctx);

	void exitParseRuleEl(GrammarParser.ParseRuleEl ctx);

	void enterParseRuleYp(GrammarParser.ParseRuleYp ctx);

	void exitParseRuleYp(GrammarParser.ParseRuleYp ctx);

	void enterParseRuleLa(GrammarParser.ParseRuleLa ctx);

	void exitParseRuleLa(GrammarParser.ParseRuleLa ctx);

	void enterParseRuleCd(GrammarParser.ParseRuleCd ctx);

	void exitParseRuleCd(GrammarParser.ParseRuleCd ctx);

	void enterParseRuleBs(GrammarParser.ParseRuleBs ctx);

	void exitParseRuleBs(GrammarParser.ParseRuleBs ctx);

	void enterParseRuleQs(GrammarParser.ParseRuleQs ctx);

	void exitParseRuleQs(GrammarParser.ParseRuleQs ctx);

	void enterParseRuleVd(GrammarParser.ParseRuleVd ctx);

	void exitParseRuleVd(GrammarParser.ParseRuleVd ctx);

	void enterParseRuleYb(GrammarParser.ParseRuleYb ctx);

	void exitParseRuleYb(GrammarParser.ParseRuleYb ctx);

	/**
	 * The same order, enter before the children and exit after them, holds for every pair below,
	 * ParseRuleIt2 included.
	 */
	void enterParseRuleIt2(GrammarParser.ParseRuleIt2 ctx);

	void exitParseRuleIt2(GrammarParser.ParseRuleIt2 ctx);

	void enterParseRuleCq(GrammarParser.ParseRuleCq ctx);

	void exitParseRuleCq(GrammarParser.ParseRuleCq ctx);

	void enterParseRuleJj(GrammarParser.ParseRuleJj ctx);

	void exitParseRuleJj(GrammarParser.ParseRuleJj ctx);

	void enterParseRuleEw(GrammarParser.ParseRuleEw ctx);

	void exitParseRuleEw(GrammarParser.ParseRuleEw ctx);

	void enterParseRuleSf(GrammarParser.ParseRuleSf ctx);

	void exitParseRuleSf(GrammarParser.ParseRuleSf ctx);

	void enterParseRuleKv(GrammarParser.ParseRuleKv ctx);

	void exitParseRuleKv(GrammarParser.ParseRuleKv ctx);

	void enterParseRuleEq(GrammarParser.ParseRuleEq ctx);

	void exitParseRuleEq(GrammarParser.ParseRuleEq ctx);

	void enterParseRuleTi(GrammarParser.ParseRuleTi ctx);

	void exitParseRuleTi(GrammarParser.ParseRuleTi ctx);

	void enterParseRuleFc(GrammarParser.ParseRuleFc ctx);

	void exitParseRuleFc(GrammarParser.ParseRuleFc ctx);

	void enterParseRuleYm(GrammarParser.ParseRuleYm ctx);

	void exitParseRuleYm(GrammarParser.ParseRuleYm ctx);

	void enterParseRuleBj(GrammarParser.ParseRuleBj ctx);

	void exitParseRuleBj(GrammarParser.ParseRuleBj ctx);

	void enterParseRuleRl(GrammarParser.ParseRuleRl ctx);

	void exitParseRuleRl(GrammarParser.ParseRuleRl ctx);

	void enterParseRuleTd(GrammarParser.ParseRuleTd ctx);

	void exitParseRuleTd(GrammarParser.ParseRuleTd ctx);

	void enterParseRuleLw(GrammarParser.ParseRuleLw ctx);

	void exitParseRuleLw(GrammarParser.ParseRuleLw ctx);

	void enterParseRuleYl(GrammarParser.ParseRuleYl ctx);

	void exitParseRuleYl(GrammarParser.ParseRuleYl ctx);

	void enterParseRuleZn(GrammarParser.ParseRuleZn ctx);

	void exitParseRuleZn(GrammarParser.ParseRuleZn ctx);

	void enterParseRuleYv(GrammarParser.ParseRuleYv ctx);

	void exitParseRuleYv(GrammarParser.ParseRuleYv ctx);

	void enterParseRuleGe(GrammarParser.ParseRuleGe ctx);

	void exitParseRuleGe(GrammarParser.ParseRuleGe ctx);

	void enterParseRuleNm(GrammarParser.ParseRuleNm ctx);

	void exitParseRuleNm(GrammarParser.ParseRuleNm ctx);

	void enterParseRuleKq(GrammarParser.ParseRuleKq ctx);

	void exitParseRuleKq(GrammarParser.ParseRuleKq ctx);

	void enterParseRuleEi(GrammarParser.ParseRuleEi ctx);

	void exitParseRuleEi(GrammarParser.ParseRuleEi ctx);

	void enterParseRuleSh(GrammarParser.ParseRuleSh ctx);

	void exitParseRuleSh(GrammarParser.ParseRuleSh ctx);

	void enterParseRuleOt(GrammarParser.ParseRuleOt ctx);

	void exitParseRuleOt(GrammarParser.ParseRuleOt ctx);

	void enterParseRuleIg(GrammarParser.ParseRuleIg ctx);

	void exitParseRuleIg(GrammarParser.ParseRuleIg ctx);
}
