/*
 * Declares a visitor over DeclParser trees with one visit method for each rule context type, each
 * returning a result of the caller's chosen type T. Unlike the listener, the visitor itself
 * decides whether to descend into children and in what order. VisitorBase gives each method a
 * default that visits all children in order.
 */
package net.selvotro.feather;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * T is the result type for every method alike; a visitor that acts only by side effect can use
 * Void and return null.
 */
public interface DeclNodeVisitor<T> extends ParseTreeVisitor<T> {
    T visitDocument(DeclParser.Document ctx);
    T visitEntry(DeclParser.Entry ctx);
    T visitHeader(DeclParser.Header ctx);
    T visitSection(DeclParser.Section ctx);
    T visitSectionBody(DeclParser.SectionBody ctx);
    T visitStatement(DeclParser.Statement ctx);
    T visitDeclaration(DeclParser.Declaration ctx);
    T visitDeclarationList(DeclParser.DeclarationList ctx);
    T visitIdentifier(DeclParser.Identifier ctx);
    T visitQualifiedName(DeclParser.QualifiedName ctx);
    T visitTypeName(DeclParser.TypeName ctx);
    T visitTypeArguments(DeclParser.TypeArguments ctx);
    T visitModifier(DeclParser.Modifier ctx);
    T visitModifierList(DeclParser.ModifierList ctx);
    T visitAssignment(DeclParser.Assignment ctx);
    T visitValue(DeclParser.Value ctx);
    T visitValueList(DeclParser.ValueList ctx);
    T visitLiteral(DeclParser.Literal ctx);
    T visitStringLiteral(DeclParser.StringLiteral ctx);
    T visitNumberLiteral(DeclParser.NumberLiteral ctx);
    T visitBooleanLiteral(DeclParser.BooleanLiteral ctx);
    T visitArrayValue(DeclParser.ArrayValue ctx);
    T visitObjectValue(DeclParser.ObjectValue ctx);
    T visitMember(DeclParser.Member ctx);
    T visitMemberList(DeclParser.MemberList ctx);
    T visitAnnotation(DeclParser.Annotation ctx);
    T visitAnnotationList(DeclParser.AnnotationList ctx);
    T visitReference(DeclParser.Reference ctx);
    T visitExpression(DeclParser.Expression ctx);
    T visitOperator(DeclParser.Operator ctx);
    T visitCondition(DeclParser.Condition ctx);
    T visitBlock(DeclParser.Block ctx);
    T visitComment(DeclParser.Comment ctx);
    T visitTerminator(DeclParser.Terminator ctx);
}
