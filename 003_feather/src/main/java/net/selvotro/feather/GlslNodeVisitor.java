package net.selvotro.feather;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * This interface defines a complete generic visitor for a parse tree produced
 * by {@link GlslParser}.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for
 *            operations with no return type.
 */
public interface GlslNodeVisitor<T> extends ParseTreeVisitor<T> {
	/**
	 * Visit a {@link GlslParser.TranslationUnit} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitTranslationUnit(GlslParser.TranslationUnit ctx);

	/**
	 * Visit a {@link GlslParser.VersionDecl} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitVersionDecl(GlslParser.VersionDecl ctx);

	/**
	 * Visit a {@link GlslParser.Declaration} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitDeclaration(GlslParser.Declaration ctx);

	/**
	 * Visit a {@link GlslParser.UniformBufferDeclaration} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitUniformBufferDeclaration(GlslParser.UniformBufferDeclaration ctx);

	/**
	 * Visit a {@link GlslParser.Property} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitProperty(GlslParser.Property ctx);

	/**
	 * Visit a {@link GlslParser.FunctionDeclaration} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitFunctionDeclaration(GlslParser.FunctionDeclaration ctx);

	/**
	 * Visit a {@link GlslParser.VoidDeclaration} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitVoidDeclaration(GlslParser.VoidDeclaration ctx);

	/**
	 * Visit a {@link GlslParser.FunctionPrototype} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitFunctionPrototype(GlslParser.FunctionPrototype ctx);

	/**
	 * Visit a {@link GlslParser.VoidPrototype} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitVoidPrototype(GlslParser.VoidPrototype ctx);

	/**
	 * Visit a {@link GlslParser.FunctionParameter} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitFunctionParameter(GlslParser.FunctionParameter ctx);

	/**
	 * Visit a {@link GlslParser.ScalarType} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitScalarType(GlslParser.ScalarType ctx);

	/**
	 * Visit a {@link GlslParser.ScalarRank} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitScalarRank(GlslParser.ScalarRank ctx);

	/**
	 * Visit a {@link GlslParser.SamplerType} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSamplerType(GlslParser.SamplerType ctx);

	/**
	 * Visit a {@link GlslParser.BlockDeclaration} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitBlockDeclaration(GlslParser.BlockDeclaration ctx);

	/**
	 * Visit a {@link GlslParser.BlockMember} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitBlockMember(GlslParser.BlockMember ctx);

	/**
	 * Visit a {@link GlslParser.ScalarMember} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitScalarMember(GlslParser.ScalarMember ctx);

	/**
	 * Visit a {@link GlslParser.MemberName} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitMemberName(GlslParser.MemberName ctx);

	/**
	 * Visit a {@link GlslParser.ProgramTag} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitProgramTag(GlslParser.ProgramTag ctx);

	/**
	 * Visit a {@link GlslParser.FloatLiteral} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitFloatLiteral(GlslParser.FloatLiteral ctx);

	/**
	 * Visit a {@link GlslParser.IntLiteral} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitIntLiteral(GlslParser.IntLiteral ctx);

	/**
	 * Visit a {@link GlslParser.DeclarationsBlock} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitDeclarationsBlock(GlslParser.DeclarationsBlock ctx);

	/**
	 * Visit a {@link GlslParser.DeclarationMember} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitDeclarationMember(GlslParser.DeclarationMember ctx);

	/**
	 * Visit a {@link GlslParser.FunctionStatementList} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitFunctionStatementList(GlslParser.FunctionStatementList ctx);

	/**
	 * Visit a {@link GlslParser.FunctionIdentifier} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitFunctionIdentifier(GlslParser.FunctionIdentifier ctx);

	/**
	 * Visit a {@link GlslParser.ConditionDeclaration} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitConditionDeclaration(GlslParser.ConditionDeclaration ctx);

	/**
	 * Visit a {@link GlslParser.Condition} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitCondition(GlslParser.Condition ctx);

	/**
	 * Visit a {@link GlslParser.LiteralArray} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitLiteralArray(GlslParser.LiteralArray ctx);

	/**
	 * Visit a {@link GlslParser.Expr} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitExpr(GlslParser.Expr ctx);

	/**
	 * Visit a {@link GlslParser.ArraylessExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitArraylessExpr(GlslParser.ArraylessExpr ctx);

	/**
	 * Visit a {@link GlslParser.CanonicalExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitCanonicalExpr(GlslParser.CanonicalExpr ctx);

	/**
	 * Visit a {@link GlslParser.AssignmentExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitAssignmentExpr(GlslParser.AssignmentExpr ctx);

	/**
	 * Visit a {@link GlslParser.TernaryExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitTernaryExpr(GlslParser.TernaryExpr ctx);

	/**
	 * Visit a {@link GlslParser.TermExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitTermExpr(GlslParser.TermExpr ctx);

	/**
	 * Visit a {@link GlslParser.ConstructorCall} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitConstructorCall(GlslParser.ConstructorCall ctx);

	/**
	 * Visit a {@link GlslParser.FunctionCall} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitFunctionCall(GlslParser.FunctionCall ctx);

	/**
	 * Visit a {@link GlslParser.FunctionName} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitFunctionName(GlslParser.FunctionName ctx);

	/**
	 * Visit a {@link GlslParser.LogicalOrExorExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitLogicalOrExorExpr(GlslParser.LogicalOrExorExpr ctx);

	/**
	 * Visit a {@link GlslParser.LogicalAndExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitLogicalAndExpr(GlslParser.LogicalAndExpr ctx);

	/**
	 * Visit a {@link GlslParser.LogicalNotExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitLogicalNotExpr(GlslParser.LogicalNotExpr ctx);

	/**
	 * Visit a {@link GlslParser.MemberAccessExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitMemberAccessExpr(GlslParser.MemberAccessExpr ctx);

	/**
	 * Visit a {@link GlslParser.PostIncDecExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitPostIncDecExpr(GlslParser.PostIncDecExpr ctx);

	/**
	 * Visit a {@link GlslParser.PreIncDecExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitPreIncDecExpr(GlslParser.PreIncDecExpr ctx);

	/**
	 * Visit a {@link GlslParser.ParenthesesExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitParenthesesExpr(GlslParser.ParenthesesExpr ctx);

	/**
	 * Visit a {@link GlslParser.IndexingExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitIndexingExpr(GlslParser.IndexingExpr ctx);

	/**
	 * Visit a {@link GlslParser.TypecastExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitTypecastExpr(GlslParser.TypecastExpr ctx);

	/**
	 * Visit a {@link GlslParser.ValueExpr} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitValueExpr(GlslParser.ValueExpr ctx);

	/**
	 * Visit a {@link GlslParser.SelectionStatement} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSelectionStatement(GlslParser.SelectionStatement ctx);

	/**
	 * Visit a {@link GlslParser.IterationStatement} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitIterationStatement(GlslParser.IterationStatement ctx);

	/**
	 * Visit a {@link GlslParser.JumpStatement} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitJumpStatement(GlslParser.JumpStatement ctx);

	/**
	 * Visit a {@link GlslParser.FunctionStatement} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitFunctionStatement(GlslParser.FunctionStatement ctx);

	/**
	 * Visit a {@link GlslParser.FunctionBody} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitFunctionBody(GlslParser.FunctionBody ctx);

	/**
	 * Visit a {@link GlslParser.AssignmentOperator} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitAssignmentOperator(GlslParser.AssignmentOperator ctx);

	/**
	 * Visit a {@link GlslParser.MulSumOperator} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitMulSumOperator(GlslParser.MulSumOperator ctx);

	/**
	 * Visit a {@link GlslParser.ComparisonOperator} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitComparisonOperator(GlslParser.ComparisonOperator ctx);

	/**
	 * Visit a {@link GlslParser.EqualityOperator} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitEqualityOperator(GlslParser.EqualityOperator ctx);

	/**
	 * Visit a {@link GlslParser.PostfixOperator} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitPostfixOperator(GlslParser.PostfixOperator ctx);

	/**
	 * Visit a {@link GlslParser.UnaryOperator} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitUnaryOperator(GlslParser.UnaryOperator ctx);

	/**
	 * Visit a {@link GlslParser.NegationOperator} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNegationOperator(GlslParser.NegationOperator ctx);

	/**
	 * Visit a {@link GlslParser.BitwiseOperator} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitBitwiseOperator(GlslParser.BitwiseOperator ctx);

	/**
	 * Visit a {@link GlslParser.SwizzleSeq} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSwizzleSeq(GlslParser.SwizzleSeq ctx);

	/**
	 * Visit a {@link GlslParser.SwizzleVec4} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSwizzleVec4(GlslParser.SwizzleVec4 ctx);

	/**
	 * Visit a {@link GlslParser.SwizzleVec3} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSwizzleVec3(GlslParser.SwizzleVec3 ctx);

	/**
	 * Visit a {@link GlslParser.SwizzleVec2} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSwizzleVec2(GlslParser.SwizzleVec2 ctx);

	/**
	 * Visit a {@link GlslParser.SwizzleVec1} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSwizzleVec1(GlslParser.SwizzleVec1 ctx);

	/**
	 * Visit a {@link GlslParser.SwizzleScalar} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSwizzleScalar(GlslParser.SwizzleScalar ctx);

	/**
	 * Visit a {@link GlslParser.SwizzleCharSet} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSwizzleCharSet(GlslParser.SwizzleCharSet ctx);

	/**
	 * Visit a {@link GlslParser.StorageType} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitStorageType(GlslParser.StorageType ctx);

	/**
	 * Visit a {@link GlslParser.Comment} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitComment(GlslParser.Comment ctx);

	/**
	 * Visit a {@link GlslParser.UniformType} parse tree.
	 *
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitUniformType(GlslParser.UniformType ctx);
}
