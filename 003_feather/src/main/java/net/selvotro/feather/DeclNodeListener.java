/*
 * Declares the callbacks for a tree walk over a DeclParser result: one enter method and one exit
 * method for each rule context type, each taking that node. With ANTLR's ParseTreeWalker, a node's
 * enter call comes before any call for its descendants, and its exit call comes after all of them.
 * Calls therefore nest like brackets, so a stack pushed on enter and popped on exit tracks the
 * current path. ListenerAdapter gives every one of them an empty body.
 */
package net.selvotro.feather;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Implementers must also provide the four ParseTreeListener methods: enterEveryRule,
 * exitEveryRule, visitTerminal and visitErrorNode. The walker calls enterEveryRule just before the
 * rule-specific enter method and exitEveryRule just after the rule-specific exit method.
 */
public interface DeclNodeListener extends ParseTreeListener {
	/**
	 * A walk started at some other node never calls these two, so setup placed in enterDocument
	 * does not run for partial walks.
	 */
	void enterDocument(DeclParser.Document ctx);
	void exitDocument(DeclParser.Document ctx);

	void enterEntry(DeclParser.Entry ctx);
	void exitEntry(DeclParser.Entry ctx);

	void enterHeader(DeclParser.Header ctx);
	void exitHeader(DeclParser.Header ctx);

	void enterSection(DeclParser.Section ctx);
	void exitSection(DeclParser.Section ctx);

	void enterSectionBody(DeclParser.SectionBody ctx);
	void exitSectionBody(DeclParser.SectionBody ctx);

	/**
	 * Adding a rule context means adding a matching enter/exit pair here and in ListenerAdapter;
	 * otherwise ListenerAdapter, being concrete, no longer compiles.
	 */
	void enterStatement(DeclParser.Statement ctx);
	void exitStatement(DeclParser.Statement ctx);

	void enterDeclaration(DeclParser.Declaration ctx);
	void exitDeclaration(DeclParser.Declaration ctx);

	void enterDeclarationList(DeclParser.DeclarationList ctx);
	void exitDeclarationList(DeclParser.DeclarationList ctx);

	void enterIdentifier(DeclParser.Identifier ctx);
	void exitIdentifier(DeclParser.Identifier ctx);

	void enterQualifiedName(DeclParser.QualifiedName ctx);
	void exitQualifiedName(DeclParser.QualifiedName ctx);

	void enterTypeName(DeclParser.TypeName ctx);
	void exitTypeName(DeclParser.TypeName ctx);

	void enterTypeArguments(DeclParser.TypeArguments ctx);
	void exitTypeArguments(DeclParser.TypeArguments ctx);

	void enterModifier(DeclParser.Modifier ctx);
	void exitModifier(DeclParser.Modifier ctx);

	void enterModifierList(DeclParser.ModifierList ctx);
	void exitModifierList(DeclParser.ModifierList ctx);

	void enterAssignment(DeclParser.Assignment ctx);
	void exitAssignment(DeclParser.Assignment ctx);

	void enterValue(DeclParser.Value ctx);
	void exitValue(DeclParser.Value ctx);

	void enterValueList(DeclParser.ValueList ctx);
	void exitValueList(DeclParser.ValueList ctx);

	void enterLiteral(DeclParser.Literal ctx);
	void exitLiteral(DeclParser.Literal ctx);

	void enterStringLiteral(DeclParser.StringLiteral ctx);
	void exitStringLiteral(DeclParser.StringLiteral ctx);

	void enterNumberLiteral(DeclParser.NumberLiteral ctx);
	void exitNumberLiteral(DeclParser.NumberLiteral ctx);

	void enterBooleanLiteral(DeclParser.BooleanLiteral ctx);
	void exitBooleanLiteral(DeclParser.BooleanLiteral ctx);

	void enterArrayValue(DeclParser.ArrayValue ctx);
	void exitArrayValue(DeclParser.ArrayValue ctx);

	void enterObjectValue(DeclParser.ObjectValue ctx);
	void exitObjectValue(DeclParser.ObjectValue ctx);

	void enterMember(DeclParser.Member ctx);
	void exitMember(DeclParser.Member ctx);

	void enterMemberList(DeclParser.MemberList ctx);
	void exitMemberList(DeclParser.MemberList ctx);

	void enterAnnotation(DeclParser.Annotation ctx);
	void exitAnnotation(DeclParser.Annotation ctx);

	void enterAnnotationList(DeclParser.AnnotationList ctx);
	void exitAnnotationList(DeclParser.AnnotationList ctx);

	void enterReference(DeclParser.Reference ctx);
	void exitReference(DeclParser.Reference ctx);

	void enterExpression(DeclParser.Expression ctx);
	void exitExpression(DeclParser.Expression ctx);

	void enterOperator(DeclParser.Operator ctx);
	void exitOperator(DeclParser.Operator ctx);

	void enterCondition(DeclParser.Condition ctx);
	void exitCondition(DeclParser.Condition ctx);

	void enterBlock(DeclParser.Block ctx);
	void exitBlock(DeclParser.Block ctx);

	void enterComment(DeclParser.Comment ctx);
	void exitComment(DeclParser.Comment ctx);

	void enterTerminator(DeclParser.Terminator ctx);
	void exitTerminator(DeclParser.Terminator ctx);
}
