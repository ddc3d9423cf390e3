package net.selvotro.feather;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * This interface defines a complete listener for a parse tree produced by
 * {@link GlslParser}.
 */
public interface GlslNodeListener extends ParseTreeListener {
	/**
	 * Enter a {@link GlslParser.TranslationUnit} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterTranslationUnit(GlslParser.TranslationUnit ctx);

	/**
	 * Exit a {@link GlslParser.TranslationUnit} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitTranslationUnit(GlslParser.TranslationUnit ctx);

	/**
	 * Enter a {@link GlslParser.VersionDecl} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterVersionDecl(GlslParser.VersionDecl ctx);

	/**
	 * Exit a {@link GlslParser.VersionDecl} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitVersionDecl(GlslParser.VersionDecl ctx);

	/**
	 * Enter a {@link GlslParser.Declaration} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterDeclaration(GlslParser.Declaration ctx);

	/**
	 * Exit a {@link GlslParser.Declaration} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitDeclaration(GlslParser.Declaration ctx);

	/**
	 * Enter a {@link GlslParser.UniformBufferDeclaration} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterUniformBufferDeclaration(GlslParser.UniformBufferDeclaration ctx);

	/**
	 * Exit a {@link GlslParser.UniformBufferDeclaration} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitUniformBufferDeclaration(GlslParser.UniformBufferDeclaration ctx);

	/**
	 * Enter a {@link GlslParser.Property} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterProperty(GlslParser.Property ctx);

	/**
	 * Exit a {@link GlslParser.Property} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitProperty(GlslParser.Property ctx);

	/**
	 * Enter a {@link GlslParser.FunctionDeclaration} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterFunctionDeclaration(GlslParser.FunctionDeclaration ctx);

	/**
	 * Exit a {@link GlslParser.FunctionDeclaration} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitFunctionDeclaration(GlslParser.FunctionDeclaration ctx);

	/**
	 * Enter a {@link GlslParser.VoidDeclaration} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterVoidDeclaration(GlslParser.VoidDeclaration ctx);

	/**
	 * Exit a {@link GlslParser.VoidDeclaration} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitVoidDeclaration(GlslParser.VoidDeclaration ctx);

	/**
	 * Enter a {@link GlslParser.FunctionPrototype} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterFunctionPrototype(GlslParser.FunctionPrototype ctx);

	/**
	 * Exit a {@link GlslParser.FunctionPrototype} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitFunctionPrototype(GlslParser.FunctionPrototype ctx);

	/**
	 * Enter a {@link GlslParser.VoidPrototype} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterVoidPrototype(GlslParser.VoidPrototype ctx);

	/**
	 * Exit a {@link GlslParser.VoidPrototype} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitVoidPrototype(GlslParser.VoidPrototype ctx);

	/**
	 * Enter a {@link GlslParser.FunctionParameter} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterFunctionParameter(GlslParser.FunctionParameter ctx);

	/**
	 * Exit a {@link GlslParser.FunctionParameter} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitFunctionParameter(GlslParser.FunctionParameter ctx);

	/**
	 * Enter a {@link GlslParser.ScalarType} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterScalarType(GlslParser.ScalarType ctx);

	/**
	 * Exit a {@link GlslParser.ScalarType} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitScalarType(GlslParser.ScalarType ctx);

	/**
	 * Enter a {@link GlslParser.ScalarRank} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterScalarRank(GlslParser.ScalarRank ctx);

	/**
	 * Exit a {@link GlslParser.ScalarRank} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitScalarRank(GlslParser.ScalarRank ctx);

	/**
	 * Enter a {@link GlslParser.SamplerType} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterSamplerType(GlslParser.SamplerType ctx);

	/**
	 * Exit a {@link GlslParser.SamplerType} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitSamplerType(GlslParser.SamplerType ctx);

	/**
	 * Enter a {@link GlslParser.BlockDeclaration} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterBlockDeclaration(GlslParser.BlockDeclaration ctx);

	/**
	 * Exit a {@link GlslParser.BlockDeclaration} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitBlockDeclaration(GlslParser.BlockDeclaration ctx);

	/**
	 * Enter a {@link GlslParser.BlockMember} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterBlockMember(GlslParser.BlockMember ctx);

	/**
	 * Exit a {@link GlslParser.BlockMember} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitBlockMember(GlslParser.BlockMember ctx);

	/**
	 * Enter a {@link GlslParser.ScalarMember} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterScalarMember(GlslParser.ScalarMember ctx);

	/**
	 * Exit a {@link GlslParser.ScalarMember} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitScalarMember(GlslParser.ScalarMember ctx);

	/**
	 * Enter a {@link GlslParser.MemberName} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterMemberName(GlslParser.MemberName ctx);

	/**
	 * Exit a {@link GlslParser.MemberName} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitMemberName(GlslParser.MemberName ctx);

	/**
	 * Enter a {@link GlslParser.ProgramTag} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterProgramTag(GlslParser.ProgramTag ctx);

	/**
	 * Exit a {@link GlslParser.ProgramTag} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitProgramTag(GlslParser.ProgramTag ctx);

	/**
	 * Enter a {@link GlslParser.FloatLiteral} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterFloatLiteral(GlslParser.FloatLiteral ctx);

	/**
	 * Exit a {@link GlslParser.FloatLiteral} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitFloatLiteral(GlslParser.FloatLiteral ctx);

	/**
	 * Enter a {@link GlslParser.IntLiteral} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterIntLiteral(GlslParser.IntLiteral ctx);

	/**
	 * Exit a {@link GlslParser.IntLiteral} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitIntLiteral(GlslParser.IntLiteral ctx);

	/**
	 * Enter a {@link GlslParser.DeclarationsBlock} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterDeclarationsBlock(GlslParser.DeclarationsBlock ctx);

	/**
	 * Exit a {@link GlslParser.DeclarationsBlock} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitDeclarationsBlock(GlslParser.DeclarationsBlock ctx);

	/**
	 * Enter a {@link GlslParser.DeclarationMember} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterDeclarationMember(GlslParser.DeclarationMember ctx);

	/**
	 * Exit a {@link GlslParser.DeclarationMember} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitDeclarationMember(GlslParser.DeclarationMember ctx);

	/**
	 * Enter a {@link GlslParser.FunctionStatementList} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterFunctionStatementList(GlslParser.FunctionStatementList ctx);

	/**
	 * Exit a {@link GlslParser.FunctionStatementList} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitFunctionStatementList(GlslParser.FunctionStatementList ctx);

	/**
	 * Enter a {@link GlslParser.FunctionIdentifier} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterFunctionIdentifier(GlslParser.FunctionIdentifier ctx);

	/**
	 * Exit a {@link GlslParser.FunctionIdentifier} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitFunctionIdentifier(GlslParser.FunctionIdentifier ctx);

	/**
	 * Enter a {@link GlslParser.ConditionDeclaration} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterConditionDeclaration(GlslParser.ConditionDeclaration ctx);

	/**
	 * Exit a {@link GlslParser.ConditionDeclaration} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitConditionDeclaration(GlslParser.ConditionDeclaration ctx);

	/**
	 * Enter a {@link GlslParser.Condition} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterCondition(GlslParser.Condition ctx);

	/**
	 * Exit a {@link GlslParser.Condition} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitCondition(GlslParser.Condition ctx);

	/**
	 * Enter a {@link GlslParser.LiteralArray} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterLiteralArray(GlslParser.LiteralArray ctx);

	/**
	 * Exit a {@link GlslParser.LiteralArray} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitLiteralArray(GlslParser.LiteralArray ctx);

	/**
	 * Enter a {@link GlslParser.Expr} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterExpr(GlslParser.Expr ctx);

	/**
	 * Exit a {@link GlslParser.Expr} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitExpr(GlslParser.Expr ctx);

	/**
	 * Enter a {@link GlslParser.ArraylessExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterArraylessExpr(GlslParser.ArraylessExpr ctx);

	/**
	 * Exit a {@link GlslParser.ArraylessExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitArraylessExpr(GlslParser.ArraylessExpr ctx);

	/**
	 * Enter a {@link GlslParser.CanonicalExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterCanonicalExpr(GlslParser.CanonicalExpr ctx);

	/**
	 * Exit a {@link GlslParser.CanonicalExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitCanonicalExpr(GlslParser.CanonicalExpr ctx);

	/**
	 * Enter a {@link GlslParser.AssignmentExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterAssignmentExpr(GlslParser.AssignmentExpr ctx);

	/**
	 * Exit a {@link GlslParser.AssignmentExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitAssignmentExpr(GlslParser.AssignmentExpr ctx);

	/**
	 * Enter a {@link GlslParser.TernaryExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterTernaryExpr(GlslParser.TernaryExpr ctx);

	/**
	 * Exit a {@link GlslParser.TernaryExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitTernaryExpr(GlslParser.TernaryExpr ctx);

	/**
	 * Enter a {@link GlslParser.TermExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterTermExpr(GlslParser.TermExpr ctx);

	/**
	 * Exit a {@link GlslParser.TermExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitTermExpr(GlslParser.TermExpr ctx);

	/**
	 * Enter a {@link GlslParser.ConstructorCall} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterConstructorCall(GlslParser.ConstructorCall ctx);

	/**
	 * Exit a {@link GlslParser.ConstructorCall} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitConstructorCall(GlslParser.ConstructorCall ctx);

	/**
	 * Enter a {@link GlslParser.FunctionCall} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterFunctionCall(GlslParser.FunctionCall ctx);

	/**
	 * Exit a {@link GlslParser.FunctionCall} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitFunctionCall(GlslParser.FunctionCall ctx);

	/**
	 * Enter a {@link GlslParser.FunctionName} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterFunctionName(GlslParser.FunctionName ctx);

	/**
	 * Exit a {@link GlslParser.FunctionName} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitFunctionName(GlslParser.FunctionName ctx);

	/**
	 * Enter a {@link GlslParser.LogicalOrExorExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterLogicalOrExorExpr(GlslParser.LogicalOrExorExpr ctx);

	/**
	 * Exit a {@link GlslParser.LogicalOrExorExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitLogicalOrExorExpr(GlslParser.LogicalOrExorExpr ctx);

	/**
	 * Enter a {@link GlslParser.LogicalAndExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterLogicalAndExpr(GlslParser.LogicalAndExpr ctx);

	/**
	 * Exit a {@link GlslParser.LogicalAndExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitLogicalAndExpr(GlslParser.LogicalAndExpr ctx);

	/**
	 * Enter a {@link GlslParser.LogicalNotExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterLogicalNotExpr(GlslParser.LogicalNotExpr ctx);

	/**
	 * Exit a {@link GlslParser.LogicalNotExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitLogicalNotExpr(GlslParser.LogicalNotExpr ctx);

	/**
	 * Enter a {@link GlslParser.MemberAccessExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterMemberAccessExpr(GlslParser.MemberAccessExpr ctx);

	/**
	 * Exit a {@link GlslParser.MemberAccessExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitMemberAccessExpr(GlslParser.MemberAccessExpr ctx);

	/**
	 * Enter a {@link GlslParser.PostIncDecExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterPostIncDecExpr(GlslParser.PostIncDecExpr ctx);

	/**
	 * Exit a {@link GlslParser.PostIncDecExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitPostIncDecExpr(GlslParser.PostIncDecExpr ctx);

	/**
	 * Enter a {@link GlslParser.PreIncDecExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterPreIncDecExpr(GlslParser.PreIncDecExpr ctx);

	/**
	 * Exit a {@link GlslParser.PreIncDecExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitPreIncDecExpr(GlslParser.PreIncDecExpr ctx);

	/**
	 * Enter a {@link GlslParser.ParenthesesExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterParenthesesExpr(GlslParser.ParenthesesExpr ctx);

	/**
	 * Exit a {@link GlslParser.ParenthesesExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitParenthesesExpr(GlslParser.ParenthesesExpr ctx);

	/**
	 * Enter a {@link GlslParser.IndexingExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterIndexingExpr(GlslParser.IndexingExpr ctx);

	/**
	 * Exit a {@link GlslParser.IndexingExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitIndexingExpr(GlslParser.IndexingExpr ctx);

	/**
	 * Enter a {@link GlslParser.TypecastExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterTypecastExpr(GlslParser.TypecastExpr ctx);

	/**
	 * Exit a {@link GlslParser.TypecastExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitTypecastExpr(GlslParser.TypecastExpr ctx);

	/**
	 * Enter a {@link GlslParser.ValueExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterValueExpr(GlslParser.ValueExpr ctx);

	/**
	 * Exit a {@link GlslParser.ValueExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitValueExpr(GlslParser.ValueExpr ctx);

	/**
	 * Enter a {@link GlslParser.SelectionStatement} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterSelectionStatement(GlslParser.SelectionStatement ctx);

	/**
	 * Exit a {@link GlslParser.SelectionStatement} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitSelectionStatement(GlslParser.SelectionStatement ctx);

	/**
	 * Enter a {@link GlslParser.IterationStatement} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterIterationStatement(GlslParser.IterationStatement ctx);

	/**
	 * Exit a {@link GlslParser.IterationStatement} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitIterationStatement(GlslParser.IterationStatement ctx);

	/**
	 * Enter a {@link GlslParser.JumpStatement} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterJumpStatement(GlslParser.JumpStatement ctx);

	/**
	 * Exit a {@link GlslParser.JumpStatement} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitJumpStatement(GlslParser.JumpStatement ctx);

	/**
	 * Enter a {@link GlslParser.FunctionStatement} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterFunctionStatement(GlslParser.FunctionStatement ctx);

	/**
	 * Exit a {@link GlslParser.FunctionStatement} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitFunctionStatement(GlslParser.FunctionStatement ctx);

	/**
	 * Enter a {@link GlslParser.FunctionBody} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterFunctionBody(GlslParser.FunctionBody ctx);

	/**
	 * Exit a {@link GlslParser.FunctionBody} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitFunctionBody(GlslParser.FunctionBody ctx);

	/**
	 * Enter a {@link GlslParser.AssignmentOperator} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterAssignmentOperator(GlslParser.AssignmentOperator ctx);

	/**
	 * Exit a {@link GlslParser.AssignmentOperator} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitAssignmentOperator(GlslParser.AssignmentOperator ctx);

	/**
	 * Enter a {@link GlslParser.MulSumOperator} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterMulSumOperator(GlslParser.MulSumOperator ctx);

	/**
	 * Exit a {@link GlslParser.MulSumOperator} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitMulSumOperator(GlslParser.MulSumOperator ctx);

	/**
	 * Enter a {@link GlslParser.ComparisonOperator} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterComparisonOperator(GlslParser.ComparisonOperator ctx);

	/**
	 * Exit a {@link GlslParser.ComparisonOperator} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitComparisonOperator(GlslParser.ComparisonOperator ctx);

	/**
	 * Enter a {@link GlslParser.EqualityOperator} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterEqualityOperator(GlslParser.EqualityOperator ctx);

	/**
	 * Exit a {@link GlslParser.EqualityOperator} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitEqualityOperator(GlslParser.EqualityOperator ctx);

	/**
	 * Enter a {@link GlslParser.PostfixOperator} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterPostfixOperator(GlslParser.PostfixOperator ctx);

	/**
	 * Exit a {@link GlslParser.PostfixOperator} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitPostfixOperator(GlslParser.PostfixOperator ctx);

	/**
	 * Enter a {@link GlslParser.UnaryOperator} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterUnaryOperator(GlslParser.UnaryOperator ctx);

	/**
	 * Exit a {@link GlslParser.UnaryOperator} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitUnaryOperator(GlslParser.UnaryOperator ctx);

	/**
	 * Enter a {@link GlslParser.NegationOperator} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterNegationOperator(GlslParser.NegationOperator ctx);

	/**
	 * Exit a {@link GlslParser.NegationOperator} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitNegationOperator(GlslParser.NegationOperator ctx);

	/**
	 * Enter a {@link GlslParser.BitwiseOperator} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterBitwiseOperator(GlslParser.BitwiseOperator ctx);

	/**
	 * Exit a {@link GlslParser.BitwiseOperator} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitBitwiseOperator(GlslParser.BitwiseOperator ctx);

	/**
	 * Enter a {@link GlslParser.SwizzleSeq} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterSwizzleSeq(GlslParser.SwizzleSeq ctx);

	/**
	 * Exit a {@link GlslParser.SwizzleSeq} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitSwizzleSeq(GlslParser.SwizzleSeq ctx);

	/**
	 * Enter a {@link GlslParser.SwizzleVec4} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterSwizzleVec4(GlslParser.SwizzleVec4 ctx);

	/**
	 * Exit a {@link GlslParser.SwizzleVec4} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitSwizzleVec4(GlslParser.SwizzleVec4 ctx);

	/**
	 * Enter a {@link GlslParser.SwizzleVec3} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterSwizzleVec3(GlslParser.SwizzleVec3 ctx);

	/**
	 * Exit a {@link GlslParser.SwizzleVec3} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitSwizzleVec3(GlslParser.SwizzleVec3 ctx);

	/**
	 * Enter a {@link GlslParser.SwizzleVec2} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterSwizzleVec2(GlslParser.SwizzleVec2 ctx);

	/**
	 * Exit a {@link GlslParser.SwizzleVec2} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitSwizzleVec2(GlslParser.SwizzleVec2 ctx);

	/**
	 * Enter a {@link GlslParser.SwizzleVec1} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterSwizzleVec1(GlslParser.SwizzleVec1 ctx);

	/**
	 * Exit a {@link GlslParser.SwizzleVec1} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitSwizzleVec1(GlslParser.SwizzleVec1 ctx);

	/**
	 * Enter a {@link GlslParser.SwizzleScalar} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterSwizzleScalar(GlslParser.SwizzleScalar ctx);

	/**
	 * Exit a {@link GlslParser.SwizzleScalar} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitSwizzleScalar(GlslParser.SwizzleScalar ctx);

	/**
	 * Enter a {@link GlslParser.SwizzleCharSet} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterSwizzleCharSet(GlslParser.SwizzleCharSet ctx);

	/**
	 * Exit a {@link GlslParser.SwizzleCharSet} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitSwizzleCharSet(GlslParser.SwizzleCharSet ctx);

	/**
	 * Enter a {@link GlslParser.StorageType} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterStorageType(GlslParser.StorageType ctx);

	/**
	 * Exit a {@link GlslParser.StorageType} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitStorageType(GlslParser.StorageType ctx);

	/**
	 * Enter a {@link GlslParser.Comment} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterComment(GlslParser.Comment ctx);

	/**
	 * Exit a {@link GlslParser.Comment} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitComment(GlslParser.Comment ctx);

	/**
	 * Enter a {@link GlslParser.UniformType} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void enterUniformType(GlslParser.UniformType ctx);

	/**
	 * Exit a {@link GlslParser.UniformType} parse tree.
	 *
	 * @param ctx the parse tree
	 */
	void exitUniformType(GlslParser.UniformType ctx);
}
