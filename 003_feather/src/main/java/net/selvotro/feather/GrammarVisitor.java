package net.selvotro.feather;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

/**
 * Visits every node type by descending into its children. Subclasses override only the nodes they
 * handle, and everything else is walked through unchanged.
 */
public class GrammarVisitor<T> extends AbstractParseTreeVisitor<T> implements GlslParserVisitor<T> {

    /**
     * Root of a parsed shader. Overriding this without calling visitChildren stops the whole walk.
     */
    @Override
    public T visit(GlslParser.TranslationUnit node) {
        // Under ANTLR's default aggregation, the result of the last child visited is returned, or
        // null if there are no children.
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.VariableIdentifier node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.PrimaryExpression node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.PostfixExpression node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.FieldSelection node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.IntegerExpression node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.FunctionCall node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.FunctionIdentifier node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.FunctionCallArguments node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.UnaryExpression node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.UnaryOperator node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.AssignmentExpression node) {
        // An override returning without visiting children leaves nested expressions unvisited.
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.AssignmentOperator node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.BinaryExpression node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.Expression node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.ConstantExpression node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.Declaration node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.IdentifierList node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.FunctionPrototype node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.FunctionParameters node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.ParameterDeclarator node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.ParameterDeclaration node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.ParameterTypeSpecifier node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.InitDeclaratorList node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.SingleDeclaration node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.TypelessDeclaration node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.FullySpecifiedType node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.InvariantQualifier node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.InterpolationQualifier node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.LayoutQualifier node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.LayoutQualifierIdList node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.LayoutQualifierId node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.PreciseQualifier node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.TypeQualifier node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.SingleTypeQualifier node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.StorageQualifier node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.TypeNameList node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.TypeName node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.TypeSpecifier node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.ArraySpecifier node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.Dimension node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.TypeSpecifierNonarray node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.PrecisionQualifier node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.StructSpecifier node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.StructDeclarationList node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.StructDeclaration node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.StructDeclaratorList node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.StructDeclarator node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.Initializer node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.InitializerList node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.DeclarationStatement node) {
        // Declarations inside function bodies arrive here, separate from top-level external
        // declarations.
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.Statement node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.SimpleStatement node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.CompoundStatement node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.StatementList node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.ExpressionStatement node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.SelectionStatement node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.SelectionRestStatement node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.Condition node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.SwitchStatement node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.CaseLabel node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.IterationStatement node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.ForInitStatement node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.ForRestStatement node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.JumpStatement node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.ExternalDeclaration node) {
        // Each top-level declaration or function definition passes through here.
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.FunctionDefinition node) {
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.PreprocessorDirective node) {
        // Directives are visited like any other node, so overriding this is how a subclass sees
        // them.
        return this.visitChildren(node);
    }

    @Override
    public T visit(GlslParser.Identifier node) {
        // Names reach this leaf-level visit, so collecting identifiers only needs this override.
        return this.visitChildren(node);
    }
}
