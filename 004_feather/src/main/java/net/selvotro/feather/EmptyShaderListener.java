/*
 * Gives every callback of ShaderListener an empty body, so a subclass can extend it and override
 * only the callbacks it needs. That covers each rule-specific enter and exit pair and the four
 * generic ParseTreeListener hooks. An ANTLR ParseTreeWalker drives it. For each rule node the
 * walker calls enterEveryRule, then the context's own enterRule dispatch, then walks the children,
 * then calls the context's exitRule dispatch and exitEveryRule. Tokens go to visitTerminal and
 * error nodes to visitErrorNode. The class holds no state, so walking a tree with an unmodified
 * instance has no effect at all.
 */
package net.selvotro.feather;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Listener whose callbacks all do nothing; subclasses override only what they need.
 */
public class EmptyShaderListener implements ShaderListener {
    /**
     * Empty, like every rule hook below. A subclass that overrides only this one still has the
     * whole tree walked, because ParseTreeWalker descends into the children itself, whatever the
     * listener does.
     */
    @Override
    public void enterAn(ShaderParser.an ctx) {

    }

    /**
     * Exit hooks run after every child of the node has been entered and exited, so an override
     * here can read anything the children's hooks stored in the subclass's fields.
     */
    @Override
    public void exitAn(ShaderParser.an ctx) {

    }

    @Override
    public void enterUp(ShaderParser.up ctx) {

    }

    @Override
    public void exitUp(ShaderParser.up ctx) {

    }

    @Override
    public void enterFe(ShaderParser.fe ctx) {

    }

    @Override
    public void exitFe(ShaderParser.fe ctx) {

    }

    @Override
    public void enterIw(ShaderParser.iw ctx) {

    }

    @Override
    public void exitIw(ShaderParser.iw ctx) {

    }

    @Override
    public void enterFy(ShaderParser.fy ctx) {

    }

    @Override
    public void exitFy(ShaderParser.fy ctx) {

    }

    @Override
    public void enterAy(ShaderParser.ay ctx) {

    }

    @Override
    public void exitAy(ShaderParser.ay ctx) {

    }

    @Override
    public void enterGb(ShaderParser.gb ctx) {

    }

    @Override
    public void exitGb(ShaderParser.gb ctx) {

    }

    @Override
    public void enterVh(ShaderParser.vh ctx) {

    }

    @Override
    public void exitVh(ShaderParser.vh ctx) {

    }

    /**
     * A subclass may override just one hook of an enter/exit pair; the other stays the no-op
     * inherited from here.
     */
    @Override
    public void enterKy(ShaderParser.ky ctx) {

    }

    @Override
    public void exitKy(ShaderParser.ky ctx) {

    }

    @Override
    public void enterQv(ShaderParser.qv ctx) {

    }

    @Override
    public void exitQv(ShaderParser.qv ctx) {

    }

    @Override
    public void enterFh(ShaderParser.fh ctx) {

    }

    @Override
    public void exitFh(ShaderParser.fh ctx) {

    }

    /**
     * Enter hooks run in pre-order and exit hooks in post-order, so across the whole walk each
     * node's enter comes before anything under it and its exit after.
     */
    @Override
    public void enterNa(ShaderParser.na ctx) {

    }

    @Override
    public void exitNa(ShaderParser.na ctx) {

    }

    @Override
    public void enterYd(ShaderParser.yd ctx) {

    }

    @Override
    public void exitYd(ShaderParser.yd ctx) {

    }

    @Override
    public void enterCb(ShaderParser.cb ctx) {

    }

    @Override
    public void exitCb(ShaderParser.cb ctx) {

    }

    @Override
    public void enterQf(ShaderParser.qf ctx) {

    }

    @Override
    public void exitQf(ShaderParser.qf ctx) {

    }

    @Override
    public void enterHk(ShaderParser.hk ctx) {

    }

    @Override
    public void exitHk(ShaderParser.hk ctx) {

    }

    @Override
    public void enterVe(ShaderParser.ve ctx) {

    }

    @Override
    public void exitVe(ShaderParser.ve ctx) {

    }

    @Override
    public void enterQa(ShaderParser.qa ctx) {

    }

    @Override
    public void exitQa(ShaderParser.qa ctx) {

    }

    @Override
    public void enterWp(ShaderParser.wp ctx) {

    }

    @Override
    public void exitWp(ShaderParser.wp ctx) {

    }

    /**
     * The class has no fields, so one instance can be passed to any number of walks without
     * carrying anything from one walk to the next.
     */
    @Override
    public void enterSf(ShaderParser.sf ctx) {

    }

    @Override
    public void exitSf(ShaderParser.sf ctx) {

    }

    @Override
    public void enterWr(ShaderParser.wr ctx) {

    }

    @Override
    public void exitWr(ShaderParser.wr ctx) {

    }

    @Override
    public void enterZe(ShaderParser.ze ctx) {

    }

    @Override
    public void exitZe(ShaderParser.ze ctx) {

    }

    @Override
    public void enterIn(ShaderParser.in ctx) {

    }

    @Override
    public void exitIn(ShaderParser.in ctx) {

    }

    @Override
    public void enterNs(ShaderParser.ns ctx) {

    }

    @Override
    public void exitNs(ShaderParser.ns ctx) {

    }

    @Override
    public void enterOu(ShaderParser.ou ctx) {

    }

    @Override
    public void exitOu(ShaderParser.ou ctx) {

    }

    @Override
    public void enterFq(ShaderParser.fq ctx) {

    }

    @Override
    public void exitFq(ShaderParser.fq ctx) {

    }

    @Override
    public void enterUk(ShaderParser.uk ctx) {

    }

    @Override
    public void exitUk(ShaderParser.uk ctx) {

    }

    @Override
    public void enterGo(ShaderParser.go ctx) {

    }

    @Override
    public void exitGo(ShaderParser.go ctx) {

    }

    @Override
    public void enterRb(ShaderParser.rb ctx) {

    }

    @Override
    public void exitRb(ShaderParser.rb ctx) {

    }

    /**
     * An exception thrown from an override propagates out of ParseTreeWalker.walk and ends the
     * walk; these empty bodies never throw.
     */
    @Override
    public void enterHn(ShaderParser.hn ctx) {

    }

    @Override
    public void exitHn(ShaderParser.hn ctx) {

    }

    @Override
    public void enterTa(ShaderParser.ta ctx) {

    }

    @Override
    public void exitTa(ShaderParser.ta ctx) {

    }

    @Override
    public void enterXw(ShaderParser.xw ctx) {

    }

    @Override
    public void exitXw(ShaderParser.xw ctx) {

    }

    @Override
    public void enterAm(ShaderParser.am ctx) {

    }

    @Override
    public void exitAm(ShaderParser.am ctx) {

    }

    @Override
    public void enterZw(ShaderParser.zw ctx) {

    }

    @Override
    public void exitZw(ShaderParser.zw ctx) {

    }

    /**
     * A subclass can call super.enterFv(ctx) or leave it out; while this body is empty it makes no
     * difference.
     */
    @Override
    public void enterFv(ShaderParser.fv ctx) {

    }

    @Override
    public void exitFv(ShaderParser.fv ctx) {

    }

    @Override
    public void enterFz(ShaderParser.fz ctx) {

    }

    @Override
    public void exitFz(ShaderParser.fz ctx) {

    }

    @Override
    public void enterFg(ShaderParser.fg ctx) {

    }

    @Override
    public void exitFg(ShaderParser.fg ctx) {

    }

    @Override
    public void enterUg(ShaderParser.ug ctx) {

    }

    @Override
    public void exitUg(ShaderParser.ug ctx) {

    }

    @Override
    public void enterZs(ShaderParser.zs ctx) {

    }

    @Override
    public void exitZs(ShaderParser.zs ctx) {

    }

    /**
     * ctx is the node being walked. A subclass that keeps a reference to it also keeps the node's
     * parent and children reachable, since contexts link to both.
     */
    @Override
    public void enterFb(ShaderParser.fb ctx) {

    }

    @Override
    public void exitFb(ShaderParser.fb ctx) {

    }

    @Override
    public void enterXn(ShaderParser.xn ctx) {

    }

    @Override
    public void exitXn(ShaderParser.xn ctx) {

    }

    @Override
    public void enterPc(ShaderParser.pc ctx) {

    }

    @Override
    public void exitPc(ShaderParser.pc ctx) {

    }

    @Override
    public void enterYl(ShaderParser.yl ctx) {

    }

    @Override
    public void exitYl(ShaderParser.yl ctx) {

    }

    @Override
    public void enterXu(ShaderParser.xu ctx) {

    }

    @Override
    public void exitXu(ShaderParser.xu ctx) {

    }

    /**
     * When this runs, no child of the node has produced a callback yet.
     */
    @Override
    public void enterRx(ShaderParser.rx ctx) {

    }

    @Override
    public void exitRx(ShaderParser.rx ctx) {

    }

    @Override
    public void enterDh(ShaderParser.dh ctx) {

    }

    @Override
    public void exitDh(ShaderParser.dh ctx) {

    }

    @Override
    public void enterPx(ShaderParser.px ctx) {

    }

    @Override
    public void exitPx(ShaderParser.px ctx) {

    }

    @Override
    public void enterWf(ShaderParser.wf ctx) {

    }

    @Override
    public void exitWf(ShaderParser.wf ctx) {

    }

    @Override
    public void enterBq(ShaderParser.bq ctx) {

    }

    @Override
    public void exitBq(ShaderParser.bq ctx) {

    }

    /**
     * For a node with no rule children, the walker calls its enter and exit hooks back to back,
     * with only visitTerminal calls for its tokens in between.
     */
    @Override
    public void enterWl(ShaderParser.wl ctx) {

    }

    @Override
    public void exitWl(ShaderParser.wl ctx) {

    }

    @Override
    public void enterLp(ShaderParser.lp ctx) {

    }

    @Override
    public void exitLp(ShaderParser.lp ctx) {

    }

    @Override
    public void enterYg(ShaderParser.yg ctx) {

    }

    @Override
    public void exitYg(ShaderParser.yg ctx) {

    }

    @Override
    public void enterQr(ShaderParser.qr ctx) {

    }

    @Override
    public void exitQr(ShaderParser.qr ctx) {

    }

    @Override
    public void enterIk(ShaderParser.ik ctx) {

    }

    @Override
    public void exitIk(ShaderParser.ik ctx) {

    }

    /**
     * Every hook is void and the walker uses no result from it, so an override can pass data on
     * only through the subclass's own state or through the context objects.
     */
    @Override
    public void enterZj(ShaderParser.zj ctx) {

    }

    @Override
    public void exitZj(ShaderParser.zj ctx) {

    }

    @Override
    public void enterXj(ShaderParser.xj ctx) {

    }

    @Override
    public void exitXj(ShaderParser.xj ctx) {

    }

    @Override
    public void enterMx(ShaderParser.mx ctx) {

    }

    @Override
    public void exitMx(ShaderParser.mx ctx) {

    }

    @Override
    public void enterGx(ShaderParser.gx ctx) {

    }

    @Override
    public void exitGx(ShaderParser.gx ctx) {

    }

    @Override
    public void enterLa(ShaderParser.la ctx) {

    }

    @Override
    public void exitLa(ShaderParser.la ctx) {

    }

    @Override
    public void enterEa(ShaderParser.ea ctx) {

    }

    @Override
    public void exitEa(ShaderParser.ea ctx) {

    }

    @Override
    public void enterLv(ShaderParser.lv ctx) {

    }

    @Override
    public void exitLv(ShaderParser.lv ctx) {

    }

    @Override
    public void enterDt(ShaderParser.dt ctx) {

    }

    @Override
    public void exitDt(ShaderParser.dt ctx) {

    }

    @Override
    public void enterEh(ShaderParser.eh ctx) {

    }

    @Override
    public void exitEh(ShaderParser.eh ctx) {

    }

    @Override
    public void enterSt(ShaderParser.st ctx) {

    }

    @Override
    public void exitSt(ShaderParser.st ctx) {

    }

    @Override
    public void enterVu(ShaderParser.vu ctx) {

    }

    @Override
    public void exitVu(ShaderParser.vu ctx) {

    }

    @Override
    public void enterRc(ShaderParser.rc ctx) {

    }

    @Override
    public void exitRc(ShaderParser.rc ctx) {

    }

    @Override
    public void enterUa(ShaderParser.ua ctx) {

    }

    @Override
    public void exitUa(ShaderParser.ua ctx) {

    }

    @Override
    public void enterKj(ShaderParser.kj ctx) {

    }

    @Override
    public void exitKj(ShaderParser.kj ctx) {

    }

    @Override
    public void enterNy(ShaderParser.ny ctx) {

    }

    /**
     * Last of the rule-specific pairs; after it come the four generic hooks declared by
     * ParseTreeListener.
     */
    @Override
    public void exitNy(ShaderParser.ny ctx) {

    }

    /**
     * ParseTreeWalker calls this for every rule node before the context's enterRule dispatch, so
     * an override sees each node once on the way down, whatever its rule.
     */
    @Override
    public void enterEveryRule(ParserRuleContext ctx) {

    }

    /**
     * Called after the context's exitRule dispatch. Per node the full order is therefore
     * enterEveryRule, rule enter, children, rule exit, exitEveryRule.
     */
    @Override
    public void exitEveryRule(ParserRuleContext ctx) {

    }

    /**
     * Receives each token leaf as the walk reaches it, interleaved left to right with the rule
     * hooks of the surrounding nodes.
     */
    @Override
    public void visitTerminal(TerminalNode node) {

    }

    /**
     * The walker checks for error nodes before plain tokens, so nodes the parser added during
     * error recovery arrive here and not at visitTerminal. With this body empty, a syntactically
     * broken input is walked without any report from this listener.
     */
    @Override
    public void visitErrorNode(ErrorNode node) {

    }
}
