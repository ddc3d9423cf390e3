/*
 * Default DeclNodeVisitor in which every visit method returns visitChildren(ctx), so a subclass
 * overrides only the node types it handles and the walk passes through the rest. ANTLR's
 * visitChildren starts from defaultResult(), which is null. It visits the children in order while
 * shouldVisitNextChild allows, and folds each child's result in with aggregateResult, which by
 * default keeps only the newest. A node's result is therefore its last child's result, or null
 * when it has no children.
 */
package net.selvotro.feather;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

/**
 * Overriding aggregateResult or defaultResult changes every method not overridden at once. For
 * example, with the defaults a node whose three children return a, b and c yields c, while an
 * aggregateResult that adds integers would yield a+b+c.
 */
public class VisitorBase<T> extends AbstractParseTreeVisitor<T> implements DeclNodeVisitor<T> {
    /**
     * An override that returns without calling visitChildren stops the walk below that node.
     */
    @Override
    public T visitDocument(DeclParser.Document ctx) { return visitChildren(ctx); }

    @Override
    public T visitEntry(DeclParser.Entry ctx) { return visitChildren(ctx); }

    @Override
    public T visitHeader(DeclParser.Header ctx) { return visitChildren(ctx); }

    @Override
    public T visitSection(DeclParser.Section ctx) { return visitChildren(ctx); }

    @Override
    public T visitSectionBody(DeclParser.SectionBody ctx) { return visitChildren(ctx); }

    @Override
    public T visitStatement(DeclParser.Statement ctx) { return visitChildren(ctx); }

    @Override
    public T visitDeclaration(DeclParser.Declaration ctx) { return visitChildren(ctx); }

    @Override
    public T visitDeclarationList(DeclParser.DeclarationList ctx) { return visitChildren(ctx); }

    @Override
    public T visitIdentifier(DeclParser.Identifier ctx) { return visitChildren(ctx); }

    @Override
    public T visitQualifiedName(DeclParser.QualifiedName ctx) { return visitChildren(ctx); }

    @Override
    public T visitTypeName(DeclParser.TypeName ctx) { return visitChildren(ctx); }

    @Override
    public T visitTypeArguments(DeclParser.TypeArguments ctx) { return visitChildren(ctx); }

    @Override
    public T visitModifier(DeclParser.Modifier ctx) { return visitChildren(ctx); }

    @Override
    public T visitModifierList(DeclParser.ModifierList ctx) { return visitChildren(ctx); }

    @Override
    public T visitAssignment(DeclParser.Assignment ctx) { return visitChildren(ctx); }

    @Override
    public T visitValue(DeclParser.Value ctx) { return visitChildren(ctx); }

    @Override
    public T visitValueList(DeclParser.ValueList ctx) { return visitChildren(ctx); }

    @Override
    public T visitLiteral(DeclParser.Literal ctx) { return visitChildren(ctx); }

    @Override
    public T visitStringLiteral(DeclParser.StringLiteral ctx) { return visitChildren(ctx); }

    @Override
    public T visitNumberLiteral(DeclParser.NumberLiteral ctx) { return visitChildren(ctx); }

    @Override
    public T visitBooleanLiteral(DeclParser.BooleanLiteral ctx) { return visitChildren(ctx); }

    @Override
    public T visitArrayValue(DeclParser.ArrayValue ctx) { return visitChildren(ctx); }

    @Override
    public T visitObjectValue(DeclParser.ObjectValue ctx) { return visitChildren(ctx); }

    @Override
    public T visitMember(DeclParser.Member ctx) { return visitChildren(ctx); }

    @Override
    public T visitMemberList(DeclParser.MemberList ctx) { return visitChildren(ctx); }

    @Override
    public T visitAnnotation(DeclParser.Annotation ctx) { return visitChildren(ctx); }

    @Override
    public T visitAnnotationList(DeclParser.AnnotationList ctx) { return visitChildren(ctx); }

    @Override
    public T visitReference(DeclParser.Reference ctx) { return visitChildren(ctx); }

    @Override
    public T visitExpression(DeclParser.Expression ctx) { return visitChildren(ctx); }

    @Override
    public T visitOperator(DeclParser.Operator ctx) { return visitChildren(ctx); }

    @Override
    public T visitCondition(DeclParser.Condition ctx) { return visitChildren(ctx); }

    @Override
    public T visitBlock(DeclParser.Block ctx) { return visitChildren(ctx); }

    @Override
    public T visitComment(DeclParser.Comment ctx) { return visitChildren(ctx); }

    /**
     * Token leaves go through visitTerminal, which by default returns defaultResult(), so a rule
     * whose children are all tokens yields null unless visitTerminal or this method is overridden.
     */
    @Override
    public T visitTerminator(DeclParser.Terminator ctx) { return visitChildren(ctx); }
}
