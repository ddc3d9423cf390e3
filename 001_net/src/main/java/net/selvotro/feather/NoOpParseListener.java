/*
 * Gives every listener callback declared here an empty body, so walking a GlslParser tree with
 * this listener does nothing, and a subclass can override only the callbacks it needs while the
 * rest stay silent. The rule-specific callbacks are overloads of enterRule and exitRule that
 * differ only by their GlslParser context type, so Java chooses the overload from the argument's
 * static type at compile time. The last four methods are the generic ANTLR hooks that take a
 * ParserRuleContext, TerminalNode or ErrorNode. No fields are kept, so one instance can be reused
 * across any number of walks.
 */
package net.selvotro.feather;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Because this class is concrete, any abstract method that GrammarListener2 gains must also get an
 * empty override here, or the class no longer compiles.
 */
public class NoOpParseListener implements GrammarListener2 {

    @Override
    public void enterRule(GlslParser.oy ctx) {
    }

    /**
     * When ANTLR's ParseTreeWalker drives the walk, a rule's exit comes after all of that node's
     * children have been visited. A subclass that gathers results from child nodes therefore
     * usually does that work in the exit overload, not in the matching enterRule.
     */
    @Override
    public void exitRule(GlslParser.oy ctx) {
    }

    @Override
    public void enterRule(GlslParser.ag ctx) {
    }

    @Override
    public void exitRule(GlslParser.ag ctx) {
    }

    @Override
    public void enterRule(GlslParser.uc ctx) {
    }

    @Override
    public void exitRule(GlslParser.uc ctx) {
    }

    @Override
    public void enterRule(GlslParser.ap ctx) {
    }

    @Override
    public void exitRule(GlslParser.ap ctx) {
    }

    @Override
    public void enterRule(GlslParser.eq ctx) {
    }

    @Override
    public void exitRule(GlslParser.eq ctx) {
    }

    @Override
    public void enterRule(GlslParser.ei ctx) {
    }

    @Override
    public void exitRule(GlslParser.ei ctx) {
    }

    @Override
    public void enterRule(GlslParser.bj ctx) {
    }

    @Override
    public void exitRule(GlslParser.bj ctx) {
    }

    @Override
    public void enterRule(GlslParser.lw ctx) {
    }

    @Override
    public void exitRule(GlslParser.lw ctx) {
    }

    @Override
    public void enterRule(GlslParser.rl ctx) {
    }

    @Override
    public void exitRule(GlslParser.rl ctx) {
    }

    @Override
    public void enterRule(GlslParser.ro ctx) {
    }

    @Override
    public void exitRule(GlslParser.ro ctx) {
    }

    @Override
    public void enterRule(GlslParser.mg ctx) {
    }

    @Override
    public void exitRule(GlslParser.mg ctx) {
    }

    @Override
    public void enterRule(GlslParser.ky ctx) {
    }

    @Override
    public void exitRule(GlslParser.ky ctx) {
    }

    @Override
    public void enterRule(GlslParser.yp ctx) {
    }

    @Override
    public void exitRule(GlslParser.yp ctx) {
    }

    @Override
    public void enterRule(GlslParser.la ctx) {
    }

    @Override
    public void exitRule(GlslParser.la ctx) {
    }

    @Override
    public void enterRule(GlslParser.ew ctx) {
    }

    @Override
    public void exitRule(GlslParser.ew ctx) {
    }

    @Override
    public void enterRule(GlslParser.yb ctx) {
    }

    @Override
    public void exitRule(GlslParser.yb ctx) {
    }

    @Override
    public void enterRule(GlslParser.it_2 ctx) {
    }

    @Override
    public void exitRule(GlslParser.it_2 ctx) {
    }

    @Override
    public void enterRule(GlslParser.yv ctx) {
    }

    @Override
    public void exitRule(GlslParser.yv ctx) {
    }

    @Override
    public void enterRule(GlslParser.zn ctx) {
    }

    @Override
    public void exitRule(GlslParser.zn ctx) {
    }

    @Override
    public void enterRule(GlslParser.yl ctx) {
    }

    @Override
    public void exitRule(GlslParser.yl ctx) {
    }

    @Override
    public void enterRule(GlslParser.fz ctx) {
    }

    @Override
    public void exitRule(GlslParser.fz ctx) {
    }

    @Override
    public void enterRule(GlslParser.aq ctx) {
    }

    @Override
    public void exitRule(GlslParser.aq ctx) {
    }

    @Override
    public void enterRule(GlslParser.ic ctx) {
    }

    @Override
    public void exitRule(GlslParser.ic ctx) {
    }

    @Override
    public void enterRule(GlslParser.ge ctx) {
    }

    @Override
    public void exitRule(GlslParser.ge ctx) {
    }

    @Override
    public void enterRule(GlslParser.yq ctx) {
    }

    @Override
    public void exitRule(GlslParser.yq ctx) {
    }

    @Override
    public void enterRule(GlslParser.lp ctx) {
    }

    @Override
    public void exitRule(GlslParser.lp ctx) {
    }

    @Override
    public void enterRule(GlslParser.ym ctx) {
    }

    @Override
    public void exitRule(GlslParser.ym ctx) {
    }

    @Override
    public void enterRule(GlslParser.ht ctx) {
    }

    @Override
    public void exitRule(GlslParser.ht ctx) {
    }

    @Override
    public void enterRule(GlslParser.sh ctx) {
    }

    @Override
    public void exitRule(GlslParser.sh ctx) {
    }

    @Override
    public void enterRule(GlslParser.pu ctx) {
    }

    @Override
    public void exitRule(GlslParser.pu ctx) {
    }

    @Override
    public void enterRule(GlslParser.hp ctx) {
    }

    @Override
    public void exitRule(GlslParser.hp ctx) {
    }

    @Override
    public void enterRule(GlslParser.ao ctx) {
    }

    @Override
    public void exitRule(GlslParser.ao ctx) {
    }

    @Override
    public void enterRule(GlslParser.qc ctx) {
    }

    @Override
    public void exitRule(GlslParser.qc ctx) {
    }

    /**
     * For po the overrides are exitRule and visitTerminal2 rather than an enterRule/exitRule pair,
     * so a subclass that reacts to po must override one of these two.
     */
    @Override
    public void exitRule(GlslParser.po ctx) {
    }

    /**
     * visitTerminal2 takes a po context, not a TerminalNode, so it is a separate method from
     * visitTerminal below; overriding one of them leaves the other empty.
     */
    @Override
    public void visitTerminal2(GlslParser.po ctx) {
    }

    @Override
    public void enterRule(GlslParser.ty ctx) {
    }

    @Override
    public void exitRule(GlslParser.ty ctx) {
    }

    @Override
    public void enterRule(GlslParser.dq ctx) {
    }

    @Override
    public void exitRule(GlslParser.dq ctx) {
    }

    @Override
    public void enterRule(GlslParser.ql ctx) {
    }

    @Override
    public void exitRule(GlslParser.ql ctx) {
    }

    @Override
    public void enterRule(GlslParser.qj ctx) {
    }

    @Override
    public void exitRule(GlslParser.qj ctx) {
    }

    @Override
    public void enterRule(GlslParser.qh ctx) {
    }

    @Override
    public void exitRule(GlslParser.qh ctx) {
    }

    @Override
    public void enterRule(GlslParser.el ctx) {
    }

    @Override
    public void exitRule(GlslParser.el ctx) {
    }

    @Override
    public void enterRule(GlslParser.jj ctx) {
    }

    @Override
    public void exitRule(GlslParser.jj ctx) {
    }

    @Override
    public void enterRule(GlslParser.je ctx) {
    }

    @Override
    public void exitRule(GlslParser.je ctx) {
    }

    @Override
    public void enterRule(GlslParser.db ctx) {
    }

    @Override
    public void exitRule(GlslParser.db ctx) {
    }

    @Override
    public void enterRule(GlslParser.qv ctx) {
    }

    @Override
    public void exitRule(GlslParser.qv ctx) {
    }

    @Override
    public void enterRule(GlslParser.oz ctx) {
    }

    @Override
    public void exitRule(GlslParser.oz ctx) {
    }

    @Override
    public void enterRule(GlslParser.uh ctx) {
    }

    @Override
    public void exitRule(GlslParser.uh ctx) {
    }

    @Override
    public void enterRule(GlslParser.lu ctx) {
    }

    @Override
    public void exitRule(GlslParser.lu ctx) {
    }

    @Override
    public void enterRule(GlslParser.xv ctx) {
    }

    @Override
    public void exitRule(GlslParser.xv ctx) {
    }

    @Override
    public void enterRule(GlslParser.nm ctx) {
    }

    @Override
    public void exitRule(GlslParser.nm ctx) {
    }

    @Override
    public void enterRule(GlslParser.kq ctx) {
    }

    @Override
    public void exitRule(GlslParser.kq ctx) {
    }

    @Override
    public void enterRule(GlslParser.cq ctx) {
    }

    @Override
    public void exitRule(GlslParser.cq ctx) {
    }

    @Override
    public void enterRule(GlslParser.qx ctx) {
    }

    @Override
    public void exitRule(GlslParser.qx ctx) {
    }

    @Override
    public void enterRule(GlslParser.fj ctx) {
    }

    @Override
    public void exitRule(GlslParser.fj ctx) {
    }

    @Override
    public void enterRule(GlslParser.bs ctx) {
    }

    @Override
    public void exitRule(GlslParser.bs ctx) {
    }

    @Override
    public void enterRule(GlslParser.mz ctx) {
    }

    @Override
    public void exitRule(GlslParser.mz ctx) {
    }

    @Override
    public void enterRule(GlslParser.qs ctx) {
    }

    @Override
    public void exitRule(GlslParser.qs ctx) {
    }

    @Override
    public void enterRule(GlslParser.gw ctx) {
    }

    @Override
    public void exitRule(GlslParser.gw ctx) {
    }

    @Override
    public void enterRule(GlslParser.sf ctx) {
    }

    @Override
    public void exitRule(GlslParser.sf ctx) {
    }

    @Override
    public void enterRule(GlslParser.iq ctx) {
    }

    @Override
    public void exitRule(GlslParser.iq ctx) {
    }

    @Override
    public void enterRule(GlslParser.qg ctx) {
    }

    @Override
    public void exitRule(GlslParser.qg ctx) {
    }

    @Override
    public void enterRule(GlslParser.vd ctx) {
    }

    @Override
    public void exitRule(GlslParser.vd ctx) {
    }

    @Override
    public void enterRule(GlslParser.ed ctx) {
    }

    @Override
    public void exitRule(GlslParser.ed ctx) {
    }

    @Override
    public void enterRule(GlslParser.cd ctx) {
    }

    @Override
    public void exitRule(GlslParser.cd ctx) {
    }

    @Override
    public void enterRule(GlslParser.ot ctx) {
    }

    @Override
    public void exitRule(GlslParser.ot ctx) {
    }

    @Override
    public void enterRule(GlslParser.ti ctx) {
    }

    @Override
    public void exitRule(GlslParser.ti ctx) {
    }

    @Override
    public void enterRule(GlslParser.fc ctx) {
    }

    @Override
    public void exitRule(GlslParser.fc ctx) {
    }

    @Override
    public void enterRule(GlslParser.ig ctx) {
    }

    @Override
    public void exitRule(GlslParser.ig ctx) {
    }

    @Override
    public void enterRule(GlslParser.kv ctx) {
    }

    @Override
    public void exitRule(GlslParser.kv ctx) {
    }

    @Override
    public void enterRule(GlslParser.td ctx) {
    }

    @Override
    public void exitRule(GlslParser.td ctx) {
    }

    /**
     * ANTLR's ParseTreeWalker calls this for each rule node before that node's own enter callback,
     * so behaviour placed here applies to every context type at once.
     */
    @Override
    public void enterEveryRule(ParserRuleContext ctx) {
    }

    /**
     * Mirrors enterEveryRule: ParseTreeWalker calls it after the node's own exit callback, so the
     * two together bracket each rule node.
     */
    @Override
    public void exitEveryRule(ParserRuleContext ctx) {
    }

    /**
     * Called for each token leaf of the tree; with an empty body, tokens are skipped during the
     * walk.
     */
    @Override
    public void visitTerminal(TerminalNode node) {
    }

    /**
     * Called for error nodes that the parser inserts during error recovery. With an empty body, a
     * walk over a tree that has syntax errors continues without any signal from this listener, so
     * a subclass that must detect bad input needs to override it.
     */
    @Override
    public void visitErrorNode(ErrorNode node) {
    }
}
