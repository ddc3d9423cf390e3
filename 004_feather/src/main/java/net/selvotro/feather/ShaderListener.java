/*
 * Declares an enter and an exit callback for each ShaderParser context type, on top of the four
 * generic hooks inherited from ParseTreeListener. A ParseTreeWalker calls a node's enter callback
 * before walking its children and the exit callback afterward, so nested exits come in reverse
 * order of their enters. EmptyShaderListener gives every callback an empty body. A method added
 * here must gain a body there too, or that class stops compiling.
 */
package net.selvotro.feather;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Extending ParseTreeListener is what lets an implementation be passed to ParseTreeWalker.walk
 * together with a parse tree.
 */
public interface ShaderListener extends ParseTreeListener {
    /**
     * Each enter/exit pair brackets one node. Enter runs before the node's children are walked and
     * exit after, so the pairs of two different nodes nest and never interleave.
     */
    void enterAn(ShaderParser.an ctx);

    /**
     * For a node inside another, the inner node's exit runs before the outer node's exit.
     */
    void exitAn(ShaderParser.an ctx);

    void enterUp(ShaderParser.up ctx);

    void exitUp(ShaderParser.up ctx);

    void enterFe(ShaderParser.fe ctx);

    void exitFe(ShaderParser.fe ctx);

    void enterIw(ShaderParser.iw ctx);

    void exitIw(ShaderParser.iw ctx);

    void enterFy(ShaderParser.fy ctx);

    void exitFy(ShaderParser.fy ctx);

    void enterAy(ShaderParser.ay ctx);

    void exitAy(ShaderParser.ay ctx);

    void enterGb(ShaderParser.gb ctx);

    void exitGb(ShaderParser.gb ctx);

    void enterVh(ShaderParser.vh ctx);

    void exitVh(ShaderParser.vh ctx);

    void enterKy(ShaderParser.ky ctx);

    void exitKy(ShaderParser.ky ctx);

    void enterQv(ShaderParser.qv ctx);

    void exitQv(ShaderParser.qv ctx);

    void enterFh(ShaderParser.fh ctx);

    void exitFh(ShaderParser.fh ctx);

    void enterNa(ShaderParser.na ctx);

    void exitNa(ShaderParser.na ctx);

    void enterYd(ShaderParser.yd ctx);

    void exitYd(ShaderParser.yd ctx);

    void enterCb(ShaderParser.cb ctx);

    void exitCb(ShaderParser.cb ctx);

    void enterQf(ShaderParser.qf ctx);

    void exitQf(ShaderParser.qf ctx);

    void enterHk(ShaderParser.hk ctx);

    void exitHk(ShaderParser.hk ctx);

    void enterVe(ShaderParser.ve ctx);

    void exitVe(ShaderParser.ve ctx);

    void enterQa(ShaderParser.qa ctx);

    void exitQa(ShaderParser.qa ctx);

    void enterWp(ShaderParser.wp ctx);

    void exitWp(ShaderParser.wp ctx);

    void enterSf(ShaderParser.sf ctx);

    void exitSf(ShaderParser.sf ctx);

    void enterWr(ShaderParser.wr ctx);

    void exitWr(ShaderParser.wr ctx);

    void enterZe(ShaderParser.ze ctx);

    void exitZe(ShaderParser.ze ctx);

    void enterIn(ShaderParser.in ctx);

    void exitIn(ShaderParser.in ctx);

    void enterNs(ShaderParser.ns ctx);

    void exitNs(ShaderParser.ns ctx);

    void enterOu(ShaderParser.ou ctx);

    void exitOu(ShaderParser.ou ctx);

    void enterFq(ShaderParser.fq ctx);

    void exitFq(ShaderParser.fq ctx);

    void enterUk(ShaderParser.uk ctx);

    void exitUk(ShaderParser.uk ctx);

    void enterGo(ShaderParser.go ctx);

    void exitGo(ShaderParser.go ctx);

    void enterRb(ShaderParser.rb ctx);

    void exitRb(ShaderParser.rb ctx);

    /**
     * Every method here is abstract, so a direct implementation must supply all of them; extending
     * EmptyShaderListener avoids that.
     */
    void enterHn(ShaderParser.hn ctx);

    void exitHn(ShaderParser.hn ctx);

    void enterTa(ShaderParser.ta ctx);

    void exitTa(ShaderParser.ta ctx);

    void enterXw(ShaderParser.xw ctx);

    void exitXw(ShaderParser.xw ctx);

    void enterAm(ShaderParser.am ctx);

    void exitAm(ShaderParser.am ctx);

    void enterZw(ShaderParser.zw ctx);

    void exitZw(ShaderParser.zw ctx);

    void enterFv(ShaderParser.fv ctx);

    void exitFv(ShaderParser.fv ctx);

    void enterFz(ShaderParser.fz ctx);

    void exitFz(ShaderParser.fz ctx);

    void enterFg(ShaderParser.fg ctx);

    void exitFg(ShaderParser.fg ctx);

    void enterUg(ShaderParser.ug ctx);

    void exitUg(ShaderParser.ug ctx);

    void enterZs(ShaderParser.zs ctx);

    void exitZs(ShaderParser.zs ctx);

    void enterFb(ShaderParser.fb ctx);

    void exitFb(ShaderParser.fb ctx);

    void enterXn(ShaderParser.xn ctx);

    void exitXn(ShaderParser.xn ctx);

    void enterPc(ShaderParser.pc ctx);

    void exitPc(ShaderParser.pc ctx);

    void enterYl(ShaderParser.yl ctx);

    void exitYl(ShaderParser.yl ctx);

    void enterXu(ShaderParser.xu ctx);

    void exitXu(ShaderParser.xu ctx);

    /**
     * Each parameter has its specific context subtype, so an implementation can use that subtype's
     * accessors without casting, unlike the plain ParserRuleContext handed to enterEveryRule.
     */
    void enterRx(ShaderParser.rx ctx);

    void exitRx(ShaderParser.rx ctx);

    void enterDh(ShaderParser.dh ctx);

    void exitDh(ShaderParser.dh ctx);

    void enterPx(ShaderParser.px ctx);

    void exitPx(ShaderParser.px ctx);

    void enterWf(ShaderParser.wf ctx);

    void exitWf(ShaderParser.wf ctx);

    void enterBq(ShaderParser.bq ctx);

    void exitBq(ShaderParser.bq ctx);

    void enterWl(ShaderParser.wl ctx);

    void exitWl(ShaderParser.wl ctx);

    void enterLp(ShaderParser.lp ctx);

    void exitLp(ShaderParser.lp ctx);

    void enterYg(ShaderParser.yg ctx);

    void exitYg(ShaderParser.yg ctx);

    void enterQr(ShaderParser.qr ctx);

    void exitQr(ShaderParser.qr ctx);

    void enterIk(ShaderParser.ik ctx);

    void exitIk(ShaderParser.ik ctx);

    void enterZj(ShaderParser.zj ctx);

    void exitZj(ShaderParser.zj ctx);

    void enterXj(ShaderParser.xj ctx);

    void exitXj(ShaderParser.xj ctx);

    void enterMx(ShaderParser.mx ctx);

    void exitMx(ShaderParser.mx ctx);

    void enterGx(ShaderParser.gx ctx);

    void exitGx(ShaderParser.gx ctx);

    void enterLa(ShaderParser.la ctx);

    void exitLa(ShaderParser.la ctx);

    /**
     * The pairs are declared in the same order as the bodies in EmptyShaderListener and the visit
     * methods in ShaderVisitor, which makes a missing or extra pair easy to spot when comparing
     * the files.
     */
    void enterEa(ShaderParser.ea ctx);

    void exitEa(ShaderParser.ea ctx);

    void enterLv(ShaderParser.lv ctx);

    void exitLv(ShaderParser.lv ctx);

    void enterDt(ShaderParser.dt ctx);

    void exitDt(ShaderParser.dt ctx);

    void enterEh(ShaderParser.eh ctx);

    void exitEh(ShaderParser.eh ctx);

    void enterSt(ShaderParser.st ctx);

    void exitSt(ShaderParser.st ctx);

    void enterVu(ShaderParser.vu ctx);

    void exitVu(ShaderParser.vu ctx);

    void enterRc(ShaderParser.rc ctx);

    void exitRc(ShaderParser.rc ctx);

    void enterUa(ShaderParser.ua ctx);

    void exitUa(ShaderParser.ua ctx);

    void enterKj(ShaderParser.kj ctx);

    void exitKj(ShaderParser.kj ctx);

    void enterNy(ShaderParser.ny ctx);

    /**
     * Last rule-specific callback. Adding another after it breaks compilation of
     * EmptyShaderListener until a matching body is added there.
     */
    void exitNy(ShaderParser.ny ctx);



}
