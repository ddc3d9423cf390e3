/*
 * Answers each rule-specific visit method by returning visitChildren(ctx), so a subclass overrides
 * only the rules whose result it computes. visit(tree) hands the node to its accept method.
 * visitChildren calls accept on each child in order and folds the results into a running
 * aggregate. With AbstractParseTreeVisitor's defaults the aggregate starts at null and each
 * child's result replaces it. A node therefore returns whatever its last child returned, or null
 * when it has no children.
 */
package net.selvotro.feather;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

/**
 * Default visitor: every rule just visits its children.
 */
public class ShaderVisitor<T> extends AbstractParseTreeVisitor<T> implements ShaderSyntaxVisitor<T> {
    /**
     * For a node with three children whose visits return a, b and c, visitChildren returns c. The
     * aggregate goes null, a, b, c, because aggregateResult keeps the newer value by default.
     */
    @Override
    public T visitAn(ShaderParser.an ctx) {
        return visitChildren(ctx);
    }

    /**
     * An override that does not call visitChildren stops the descent at this node; none of its
     * children is visited unless the override visits them itself.
     */
    @Override
    public T visitUp(ShaderParser.up ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitFe(ShaderParser.fe ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitIw(ShaderParser.iw ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitFy(ShaderParser.fy ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitAy(ShaderParser.ay ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitGb(ShaderParser.gb ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitVh(ShaderParser.vh ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitKy(ShaderParser.ky ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitQv(ShaderParser.qv ctx) {
        return visitChildren(ctx);
    }

    /**
     * visitChildren asks shouldVisitNextChild before each child. It returns true by default, so
     * every child is visited; a subclass that overrides it can stop early and get the aggregate so
     * far.
     */
    @Override
    public T visitFh(ShaderParser.fh ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitNa(ShaderParser.na ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitYd(ShaderParser.yd ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitCb(ShaderParser.cb ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitQf(ShaderParser.qf ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitHk(ShaderParser.hk ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitVe(ShaderParser.ve ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitQa(ShaderParser.qa ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitWp(ShaderParser.wp ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitSf(ShaderParser.sf ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitWr(ShaderParser.wr ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitZe(ShaderParser.ze ctx) {
        return visitChildren(ctx);
    }

    /**
     * T is whatever the caller chooses. With Void, every method returns null and the visitor is
     * used only for the side effects of its overrides.
     */
    @Override
    public T visitIn(ShaderParser.in ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitNs(ShaderParser.ns ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitOu(ShaderParser.ou ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitFq(ShaderParser.fq ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitUk(ShaderParser.uk ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitGo(ShaderParser.go ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitRb(ShaderParser.rb ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitHn(ShaderParser.hn ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitTa(ShaderParser.ta ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitXw(ShaderParser.xw ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitAm(ShaderParser.am ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitZw(ShaderParser.zw ctx) {
        return visitChildren(ctx);
    }

    /**
     * A token child yields defaultResult(), which is null here. When the last child is a token,
     * that null becomes the node's result even if earlier rule children returned values.
     */
    @Override
    public T visitFv(ShaderParser.fv ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitFz(ShaderParser.fz ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitFg(ShaderParser.fg ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitUg(ShaderParser.ug ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitZs(ShaderParser.zs ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitFb(ShaderParser.fb ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitXn(ShaderParser.xn ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitPc(ShaderParser.pc ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitYl(ShaderParser.yl ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitXu(ShaderParser.xu ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitRx(ShaderParser.rx ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitDh(ShaderParser.dh ctx) {
        return visitChildren(ctx);
    }

    /**
     * To combine the results of all children rather than keep the last, override aggregateResult.
     * Every method here picks up the change, since they all go through visitChildren.
     */
    @Override
    public T visitPx(ShaderParser.px ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitWf(ShaderParser.wf ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitBq(ShaderParser.bq ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitWl(ShaderParser.wl ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitLp(ShaderParser.lp ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitYg(ShaderParser.yg ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitQr(ShaderParser.qr ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitIk(ShaderParser.ik ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitZj(ShaderParser.zj ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitXj(ShaderParser.xj ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitMx(ShaderParser.mx ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitGx(ShaderParser.gx ctx) {
        return visitChildren(ctx);
    }

    /**
     * The visits recurse through accept and visitChildren, so the Java call depth grows with the
     * depth of the tree.
     */
    @Override
    public T visitLa(ShaderParser.la ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitEa(ShaderParser.ea ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitLv(ShaderParser.lv ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitDt(ShaderParser.dt ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitEh(ShaderParser.eh ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitSt(ShaderParser.st ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitVu(ShaderParser.vu ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitRc(ShaderParser.rc ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitUa(ShaderParser.ua ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitKj(ShaderParser.kj ctx) {
        return visitChildren(ctx);
    }

    /**
     * Last rule method. Like the others it adds nothing of its own, so its result comes entirely
     * from its children.
     */
    @Override
    public T visitNy(ShaderParser.ny ctx) {
        return visitChildren(ctx);
    }


}
