/*
 * Gives every DeclNodeListener callback, plus the four ParseTreeListener callbacks, an empty body,
 * so a listener can extend this class and override only the callbacks it needs. Each body does
 * nothing and holds no state, so skipping an override leaves the walk unchanged: the walker still
 * descends into that node's children and calls their callbacks. Overrides need not call super.
 */
package net.selvotro.feather;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Concrete rather than abstract, so an instance can be walked as is; such a walk visits the whole
 * tree with no effect.
 */
public class ListenerAdapter implements DeclNodeListener {
	@Override
    public void enterDocument(DeclParser.Document ctx) {}

	@Override
    public void exitDocument(DeclParser.Document ctx) {}

	@Override
    public void enterEntry(DeclParser.Entry ctx) {}

	@Override
    public void exitEntry(DeclParser.Entry ctx) {}

	@Override
    public void enterHeader(DeclParser.Header ctx) {}

	@Override
    public void exitHeader(DeclParser.Header ctx) {}

	/**
	 * When an override pushes state on enter, pair it with an override of the matching exit that
	 * pops it. The walker calls exitSection only after all of the section's descendants, so a
	 * stack pushed here and popped there holds the enclosing sections at every point in between.
	 */
	@Override
    public void enterSection(DeclParser.Section ctx) {}

	@Override
    public void exitSection(DeclParser.Section ctx) {}

	@Override
    public void enterSectionBody(DeclParser.SectionBody ctx) {}

	@Override
    public void exitSectionBody(DeclParser.SectionBody ctx) {}

	@Override
    public void enterStatement(DeclParser.Statement ctx) {}

	@Override
    public void exitStatement(DeclParser.Statement ctx) {}

	@Override
    public void enterDeclaration(DeclParser.Declaration ctx) {}

	@Override
    public void exitDeclaration(DeclParser.Declaration ctx) {}

	@Override
    public void enterDeclarationList(DeclParser.DeclarationList ctx) {}

	@Override
    public void exitDeclarationList(DeclParser.DeclarationList ctx) {}

	@Override
    public void enterIdentifier(DeclParser.Identifier ctx) {}

	@Override
    public void exitIdentifier(DeclParser.Identifier ctx) {}

	@Override
    public void enterQualifiedName(DeclParser.QualifiedName ctx) {}

	@Override
    public void exitQualifiedName(DeclParser.QualifiedName ctx) {}

	@Override
    public void enterTypeName(DeclParser.TypeName ctx) {}

	@Override
    public void exitTypeName(DeclParser.TypeName ctx) {}

	@Override
    public void enterTypeArguments(DeclParser.TypeArguments ctx) {}

	@Override
    public void exitTypeArguments(DeclParser.TypeArguments ctx) {}

	@Override
    public void enterModifier(DeclParser.Modifier ctx) {}

	@Override
    public void exitModifier(DeclParser.Modifier ctx) {}

	@Override
    public void enterModifierList(DeclParser.ModifierList ctx) {}

	@Override
    public void exitModifierList(DeclParser.ModifierList ctx) {}

	@Override
    public void enterAssignment(DeclParser.Assignment ctx) {}

	@Override
    public void exitAssignment(DeclParser.Assignment ctx) {}

	@Override
    public void enterValue(DeclParser.Value ctx) {}

	@Override
    public void exitValue(DeclParser.Value ctx) {}

	@Override
    public void enterValueList(DeclParser.ValueList ctx) {}

	@Override
    public void exitValueList(DeclParser.ValueList ctx) {}

	@Override
    public void enterLiteral(DeclParser.Literal ctx) {}

	@Override
    public void exitLiteral(DeclParser.Literal ctx) {}

	@Override
    public void enterStringLiteral(DeclParser.StringLiteral ctx) {}

	@Override
    public void exitStringLiteral(DeclParser.StringLiteral ctx) {}

	@Override
    public void enterNumberLiteral(DeclParser.NumberLiteral ctx) {}

	@Override
    public void exitNumberLiteral(DeclParser.NumberLiteral ctx) {}

	@Override
    public void enterBooleanLiteral(DeclParser.BooleanLiteral ctx) {}

	@Override
    public void exitBooleanLiteral(DeclParser.BooleanLiteral ctx) {}

	@Override
    public void enterArrayValue(DeclParser.ArrayValue ctx) {}

	@Override
    public void exitArrayValue(DeclParser.ArrayValue ctx) {}

	@Override
    public void enterObjectValue(DeclParser.ObjectValue ctx) {}

	@Override
    public void exitObjectValue(DeclParser.ObjectValue ctx) {}

	@Override
    public void enterMember(DeclParser.Member ctx) {}

	@Override
    public void exitMember(DeclParser.Member ctx) {}

	@Override
    public void enterMemberList(DeclParser.MemberList ctx) {}

	@Override
    public void exitMemberList(DeclParser.MemberList ctx) {}

	@Override
    public void enterAnnotation(DeclParser.Annotation ctx) {}

	@Override
    public void exitAnnotation(DeclParser.Annotation ctx) {}

	@Override
    public void enterAnnotationList(DeclParser.AnnotationList ctx) {}

	@Override
    public void exitAnnotationList(DeclParser.AnnotationList ctx) {}

	@Override
    public void enterReference(DeclParser.Reference ctx) {}

	@Override
    public void exitReference(DeclParser.Reference ctx) {}

	@Override
    public void enterExpression(DeclParser.Expression ctx) {}

	@Override
    public void exitExpression(DeclParser.Expression ctx) {}

	@Override
    public void enterOperator(DeclParser.Operator ctx) {}

	@Override
    public void exitOperator(DeclParser.Operator ctx) {}

	@Override
    public void enterCondition(DeclParser.Condition ctx) {}

	@Override
    public void exitCondition(DeclParser.Condition ctx) {}

	@Override
    public void enterBlock(DeclParser.Block ctx) {}

	@Override
    public void exitBlock(DeclParser.Block ctx) {}

	@Override
    public void enterComment(DeclParser.Comment ctx) {}

	@Override
    public void exitComment(DeclParser.Comment ctx) {}

	@Override
    public void enterTerminator(DeclParser.Terminator ctx) {}

	@Override
    public void exitTerminator(DeclParser.Terminator ctx) {}

	/**
	 * Called for every rule node just before its rule-specific enter method, so it is the single
	 * hook for logic that applies to all rule types.
	 */
	@Override
	public void enterEveryRule(ParserRuleContext context) {}

	/**
	 * Called for every rule node just after its rule-specific exit method, so it runs after that
	 * node's whole subtree.
	 */
	@Override
	public void exitEveryRule(ParserRuleContext context) {}

	/**
	 * Receives each token leaf in tree order; the rule callbacks above never see tokens, so
	 * token-level handling belongs here.
	 */
	@Override
	public void visitTerminal(TerminalNode node) {}

	/**
	 * Receives the nodes the parser inserted while recovering from a syntax error. With this empty
	 * body those nodes pass silently during a walk, so overriding this method is the way to report
	 * them.
	 */
	@Override
	public void visitErrorNode(ErrorNode node) {}
}
