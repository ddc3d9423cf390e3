/*
 * Implements every GlslParserListener callback as an empty method, so walking a GLSL parse tree
 * with this listener does nothing. A subclass can override only the callbacks it needs and inherit
 * no-ops for the rest. No method reads or keeps state, so one instance can be reused across walks
 * and shared between threads.
 */
package net.selvotro.feather;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

public class EmptyShaderListener implements GlslParserListener {
    /**
     * With ANTLR's ParseTreeWalker this runs for each rule node just before that node's specific
     * enter method. It is left empty, so no generic per-node work happens.
     */
    public void enterEveryRule(ParserRuleContext ctx) {}

    /**
     * The walker calls this after the rule-specific exit method, so an override here would see
     * each node only once all of its children have been handled.
     */
    public void exitEveryRule(ParserRuleContext ctx) {}

    /**
     * Called for each leaf token, such as identifiers, literals and punctuation. These carry no
     * rule context, so the typed callbacks below never see them.
     */
    public void visitTerminal(TerminalNode node) {}

    /**
     * Receives the nodes the parser inserts while recovering from a syntax error. Because this is
     * empty, malformed input passes through this listener without any report.
     */
    public void visitErrorNode(ErrorNode node) {}

    /**
     * The root pair. The enter callback fires before every other rule callback of a walk, and the
     * exit callback fires after all of them. That makes this pair the place to set up or finish
     * state covering a whole shader.
     */
    @Override
    public void enterTranslationUnit(GlslParser.TranslationUnit ctx) {

    }

    @Override
    public void exitTranslationUnit(GlslParser.TranslationUnit ctx) {

    }

    @Override
    public void enterVariableIdentifier(GlslParser.VariableIdentifier ctx) {

    }

    @Override
    public void exitVariableIdentifier(GlslParser.VariableIdentifier ctx) {

    }

    @Override
    public void enterPrimaryExpression(GlslParser.PrimaryExpression ctx) {

    }

    @Override
    public void exitPrimaryExpression(GlslParser.PrimaryExpression ctx) {

    }

    @Override
    public void enterPostfixExpression(GlslParser.PostfixExpression ctx) {

    }

    @Override
    public void exitPostfixExpression(GlslParser.PostfixExpression ctx) {

    }

    @Override
    public void enterFieldSelection(GlslParser.FieldSelection ctx) {

    }

    @Override
    public void exitFieldSelection(GlslParser.FieldSelection ctx) {

    }

    @Override
    public void enterIntegerExpression(GlslParser.IntegerExpression ctx) {

    }

    @Override
    public void exitIntegerExpression(GlslParser.IntegerExpression ctx) {

    }

    @Override
    public void enterFunctionCall(GlslParser.FunctionCall ctx) {

    }

    @Override
    public void exitFunctionCall(GlslParser.FunctionCall ctx) {

    }

    @Override
    public void enterFunctionIdentifier(GlslParser.FunctionIdentifier ctx) {

    }

    @Override
    public void exitFunctionIdentifier(GlslParser.FunctionIdentifier ctx) {

    }

    @Override
    public void enterFunctionCallParameters(GlslParser.FunctionCallParameters ctx) {

    }

    @Override
    public void exitFunctionCallParameters(GlslParser.FunctionCallParameters ctx) {

    }

    @Override
    public void enterUnaryExpression(GlslParser.UnaryExpression ctx) {

    }

    @Override
    public void exitUnaryExpression(GlslParser.UnaryExpression ctx) {

    }

    @Override
    public void enterUnaryOperator(GlslParser.UnaryOperator ctx) {

    }

    @Override
    public void exitUnaryOperator(GlslParser.UnaryOperator ctx) {

    }

    @Override
    public void enterAssignmentExpression(GlslParser.AssignmentExpression ctx) {

    }

    @Override
    public void exitAssignmentExpression(GlslParser.AssignmentExpression ctx) {

    }

    @Override
    public void enterAssignmentOperator(GlslParser.AssignmentOperator ctx) {

    }

    @Override
    public void exitAssignmentOperator(GlslParser.AssignmentOperator ctx) {

    }

    @Override
    public void enterBinaryExpression(GlslParser.BinaryExpression ctx) {

    }

    /**
     * For nested expressions the exits run innermost first. For example, in a + b * c the inner
     * product is exited before the outer sum, so an override that builds values bottom-up can rely
     * on operands being done.
     */
    @Override
    public void exitBinaryExpression(GlslParser.BinaryExpression ctx) {

    }

    @Override
    public void enterExpression(GlslParser.Expression ctx) {

    }

    @Override
    public void exitExpression(GlslParser.Expression ctx) {

    }

    @Override
    public void enterConstantExpression(GlslParser.ConstantExpression ctx) {

    }

    @Override
    public void exitConstantExpression(GlslParser.ConstantExpression ctx) {

    }

    /**
     * ShaderInfoListener collects declarations through a visitor's visitDeclaration instead, so
     * nothing in it depends on this empty hook.
     */
    @Override
    public void enterDeclaration(GlslParser.Declaration ctx) {

    }

    @Override
    public void exitDeclaration(GlslParser.Declaration ctx) {

    }

    @Override
    public void enterIdentifierList(GlslParser.IdentifierList ctx) {

    }

    @Override
    public void exitIdentifierList(GlslParser.IdentifierList ctx) {

    }

    @Override
    public void enterFunctionPrototype(GlslParser.FunctionPrototype ctx) {

    }

    @Override
    public void exitFunctionPrototype(GlslParser.FunctionPrototype ctx) {

    }

    @Override
    public void enterFunctionParameters(GlslParser.FunctionParameters ctx) {

    }

    @Override
    public void exitFunctionParameters(GlslParser.FunctionParameters ctx) {

    }

    @Override
    public void enterParameterDeclarator(GlslParser.ParameterDeclarator ctx) {

    }

    @Override
    public void exitParameterDeclarator(GlslParser.ParameterDeclarator ctx) {

    }

    @Override
    public void enterParameterDeclaration(GlslParser.ParameterDeclaration ctx) {

    }

    @Override
    public void exitParameterDeclaration(GlslParser.ParameterDeclaration ctx) {

    }

    @Override
    public void enterParameterTypeSpecifier(GlslParser.ParameterTypeSpecifier ctx) {

    }

    @Override
    public void exitParameterTypeSpecifier(GlslParser.ParameterTypeSpecifier ctx) {

    }

    @Override
    public void enterInitDeclaratorList(GlslParser.InitDeclaratorList ctx) {

    }

    @Override
    public void exitInitDeclaratorList(GlslParser.InitDeclaratorList ctx) {

    }

    @Override
    public void enterSingleDeclaration(GlslParser.SingleDeclaration ctx) {

    }

    @Override
    public void exitSingleDeclaration(GlslParser.SingleDeclaration ctx) {

    }

    @Override
    public void enterTypelessDeclaration(GlslParser.TypelessDeclaration ctx) {

    }

    @Override
    public void exitTypelessDeclaration(GlslParser.TypelessDeclaration ctx) {

    }

    @Override
    public void enterFullySpecifiedType(GlslParser.FullySpecifiedType ctx) {

    }

    @Override
    public void exitFullySpecifiedType(GlslParser.FullySpecifiedType ctx) {

    }

    @Override
    public void enterInvariantQualifier(GlslParser.InvariantQualifier ctx) {

    }

    @Override
    public void exitInvariantQualifier(GlslParser.InvariantQualifier ctx) {

    }

    @Override
    public void enterInterpolationQualifier(GlslParser.InterpolationQualifier ctx) {

    }

    @Override
    public void exitInterpolationQualifier(GlslParser.InterpolationQualifier ctx) {

    }

    @Override
    public void enterLayoutQualifier(GlslParser.LayoutQualifier ctx) {

    }

    @Override
    public void exitLayoutQualifier(GlslParser.LayoutQualifier ctx) {

    }

    @Override
    public void enterLayoutQualifierIdList(GlslParser.LayoutQualifierIdList ctx) {

    }

    @Override
    public void exitLayoutQualifierIdList(GlslParser.LayoutQualifierIdList ctx) {

    }

    @Override
    public void enterLayoutQualifierId(GlslParser.LayoutQualifierId ctx) {

    }

    @Override
    public void exitLayoutQualifierId(GlslParser.LayoutQualifierId ctx) {

    }

    @Override
    public void enterPreciseQualifier(GlslParser.PreciseQualifier ctx) {

    }

    @Override
    public void exitPreciseQualifier(GlslParser.PreciseQualifier ctx) {

    }

    @Override
    public void enterTypeQualifier(GlslParser.TypeQualifier ctx) {

    }

    @Override
    public void exitTypeQualifier(GlslParser.TypeQualifier ctx) {

    }

    @Override
    public void enterSingleTypeQualifier(GlslParser.SingleTypeQualifier ctx) {

    }

    @Override
    public void exitSingleTypeQualifier(GlslParser.SingleTypeQualifier ctx) {

    }

    @Override
    public void enterStorageQualifier(GlslParser.StorageQualifier ctx) {

    }

    @Override
    public void exitStorageQualifier(GlslParser.StorageQualifier ctx) {

    }

    @Override
    public void enterTypeNameList(GlslParser.TypeNameList ctx) {

    }

    @Override
    public void exitTypeNameList(GlslParser.TypeNameList ctx) {

    }

    @Override
    public void enterTypeName(GlslParser.TypeName ctx) {

    }

    @Override
    public void exitTypeName(GlslParser.TypeName ctx) {

    }

    @Override
    public void enterTypeSpecifier(GlslParser.TypeSpecifier ctx) {

    }

    @Override
    public void exitTypeSpecifier(GlslParser.TypeSpecifier ctx) {

    }

    @Override
    public void enterArraySpecifier(GlslParser.ArraySpecifier ctx) {

    }

    @Override
    public void exitArraySpecifier(GlslParser.ArraySpecifier ctx) {

    }

    @Override
    public void enterDimension(GlslParser.Dimension ctx) {

    }

    @Override
    public void exitDimension(GlslParser.Dimension ctx) {

    }

    @Override
    public void enterTypeSpecifierNonarray(GlslParser.TypeSpecifierNonarray ctx) {

    }

    @Override
    public void exitTypeSpecifierNonarray(GlslParser.TypeSpecifierNonarray ctx) {

    }

    @Override
    public void enterPrecisionQualifier(GlslParser.PrecisionQualifier ctx) {

    }

    @Override
    public void exitPrecisionQualifier(GlslParser.PrecisionQualifier ctx) {

    }

    @Override
    public void enterStructSpecifier(GlslParser.StructSpecifier ctx) {

    }

    @Override
    public void exitStructSpecifier(GlslParser.StructSpecifier ctx) {

    }

    @Override
    public void enterStructDeclarationList(GlslParser.StructDeclarationList ctx) {

    }

    @Override
    public void exitStructDeclarationList(GlslParser.StructDeclarationList ctx) {

    }

    @Override
    public void enterStructDeclaration(GlslParser.StructDeclaration ctx) {

    }

    @Override
    public void exitStructDeclaration(GlslParser.StructDeclaration ctx) {

    }

    @Override
    public void enterStructDeclaratorList(GlslParser.StructDeclaratorList ctx) {

    }

    @Override
    public void exitStructDeclaratorList(GlslParser.StructDeclaratorList ctx) {

    }

    @Override
    public void enterStructDeclarator(GlslParser.StructDeclarator ctx) {

    }

    @Override
    public void exitStructDeclarator(GlslParser.StructDeclarator ctx) {

    }

    @Override
    public void enterInitializer(GlslParser.Initializer ctx) {

    }

    @Override
    public void exitInitializer(GlslParser.Initializer ctx) {

    }

    @Override
    public void enterInitializerList(GlslParser.InitializerList ctx) {

    }

    @Override
    public void exitInitializerList(GlslParser.InitializerList ctx) {

    }

    /**
     * Statement callbacks fire only for code inside function bodies. Top-level declarations arrive
     * through the external declaration pair further down.
     */
    @Override
    public void enterDeclarationStatement(GlslParser.DeclarationStatement ctx) {

    }

    @Override
    public void exitDeclarationStatement(GlslParser.DeclarationStatement ctx) {

    }

    @Override
    public void enterStatement(GlslParser.Statement ctx) {

    }

    @Override
    public void exitStatement(GlslParser.Statement ctx) {

    }

    @Override
    public void enterSimpleStatement(GlslParser.SimpleStatement ctx) {

    }

    @Override
    public void exitSimpleStatement(GlslParser.SimpleStatement ctx) {

    }

    @Override
    public void enterCompoundStatement(GlslParser.CompoundStatement ctx) {

    }

    @Override
    public void exitCompoundStatement(GlslParser.CompoundStatement ctx) {

    }

    @Override
    public void enterStatementNoNewScope(GlslParser.StatementNoNewScope ctx) {

    }

    @Override
    public void exitStatementNoNewScope(GlslParser.StatementNoNewScope ctx) {

    }

    @Override
    public void enterCompoundStatementNoNewScope(GlslParser.CompoundStatementNoNewScope ctx) {

    }

    @Override
    public void exitCompoundStatementNoNewScope(GlslParser.CompoundStatementNoNewScope ctx) {

    }

    @Override
    public void enterStatementList(GlslParser.StatementList ctx) {

    }

    @Override
    public void exitStatementList(GlslParser.StatementList ctx) {

    }

    @Override
    public void enterExpressionStatement(GlslParser.ExpressionStatement ctx) {

    }

    @Override
    public void exitExpressionStatement(GlslParser.ExpressionStatement ctx) {

    }

    @Override
    public void enterSelectionStatement(GlslParser.SelectionStatement ctx) {

    }

    @Override
    public void exitSelectionStatement(GlslParser.SelectionStatement ctx) {

    }

    @Override
    public void enterSelectionRestStatement(GlslParser.SelectionRestStatement ctx) {

    }

    @Override
    public void exitSelectionRestStatement(GlslParser.SelectionRestStatement ctx) {

    }

    @Override
    public void enterCondition(GlslParser.Condition ctx) {

    }

    @Override
    public void exitCondition(GlslParser.Condition ctx) {

    }

    @Override
    public void enterSwitchStatement(GlslParser.SwitchStatement ctx) {

    }

    @Override
    public void exitSwitchStatement(GlslParser.SwitchStatement ctx) {

    }

    @Override
    public void enterCaseLabel(GlslParser.CaseLabel ctx) {

    }

    @Override
    public void exitCaseLabel(GlslParser.CaseLabel ctx) {

    }

    @Override
    public void enterIterationStatement(GlslParser.IterationStatement ctx) {

    }

    @Override
    public void exitIterationStatement(GlslParser.IterationStatement ctx) {

    }

    @Override
    public void enterForInitStatement(GlslParser.ForInitStatement ctx) {

    }

    @Override
    public void exitForInitStatement(GlslParser.ForInitStatement ctx) {

    }

    @Override
    public void enterForRestStatement(GlslParser.ForRestStatement ctx) {

    }

    @Override
    public void exitForRestStatement(GlslParser.ForRestStatement ctx) {

    }

    @Override
    public void enterJumpStatement(GlslParser.JumpStatement ctx) {

    }

    @Override
    public void exitJumpStatement(GlslParser.JumpStatement ctx) {

    }

    /**
     * Each top-level item of the translation unit, whether a declaration or a function definition,
     * is entered here before its more specific callback.
     */
    @Override
    public void enterExternalDeclaration(GlslParser.ExternalDeclaration ctx) {

    }

    @Override
    public void exitExternalDeclaration(GlslParser.ExternalDeclaration ctx) {

    }

    @Override
    public void enterFunctionDefinition(GlslParser.FunctionDefinition ctx) {

    }

    @Override
    public void exitFunctionDefinition(GlslParser.FunctionDefinition ctx) {

    }
}
