package net.selvotro.feather;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Most rules share the overloaded name visit, and the call is chosen by the static type of the
 * context argument. An argument typed only as ParseTree goes to the visit(ParseTree) inherited
 * from ParseTreeVisitor, not to these overloads. The rules item, group, propertyDefine, ws and
 * rightBracket use their own method names instead, so callers and implementers must use those
 * names for them.
 */
public interface AstVisitor<T> extends ParseTreeVisitor<T> {
	/**
	 * Visit a parse tree produced by {@link GlslParser#leftBracket}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.LeftBracketContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#operatorClass}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.OperatorClassContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#concatOp}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.ConcatOpContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#booleanExpression}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.BooleanExpressionContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#singleHashSign}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.SingleHashSignContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#half4}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.Half4Context ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#file}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.FileContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#expressionIdent}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.ExpressionIdentContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#fragment}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.FragmentContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#vertex}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.VertexContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#bitInverse}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.BitInverseContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#leftParen}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.LeftParenContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#char_}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.CharContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#singleDoubleQuote}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.SingleDoubleQuoteContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#cat}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.CatContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#statementList}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.StatementListContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#item}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitItem(GlslParser.ItemContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#define}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.DefineContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#singleEquals}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.SingleEqualsContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#comment}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.CommentContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#num_real}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.NumRealContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#elseBlockStatement}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.ElseBlockStatementContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#input}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.InputContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#group}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitGroup(GlslParser.GroupContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#singleDigit}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.SingleDigitContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#vec}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.VecContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#propertyDefine}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitPropertyDefine(GlslParser.PropertyDefineContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#float3}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.Float3Context ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#extend}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.ExtendContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#int3}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.Int3Context ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#condition}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.ConditionContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#alphaOp}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.AlphaOpContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#classStart}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.ClassStartContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#ws}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitWs(GlslParser.WsContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#literal}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.LiteralContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#evalOp}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.EvalOpContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#num_all}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.NumAllContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#multilineComment}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.MultilineCommentContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#slash}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.SlashContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#digit}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.DigitContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#statement}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.StatementContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#nl}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.NlContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#letter}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.LetterContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#genericType}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.GenericTypeContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#propertyDefaultValue}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.PropertyDefaultValueContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#rightBracket}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRightBracket(GlslParser.RightBracketContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#identOrLiteral}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.IdentOrLiteralContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#tab}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.TabContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#operatorEquals}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.OperatorEqualsContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#slashOpEquals}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.SlashOpEqualsContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#booleanParens}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.BooleanParensContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#vector}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.VectorContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#singleSemicolon}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.SingleSemicolonContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#endif}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.EndifContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#int2}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.Int2Context ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#equalityOp}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.EqualityOpContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#expression}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.ExpressionContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#float4}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.Float4Context ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#property}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.PropertyContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#endProgram}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.EndProgramContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#blockStatement}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.BlockStatementContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#comma}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.CommaContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#booleanOp}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.BooleanOpContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#orStatement}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.OrStatementContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#identifier}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.IdentifierContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#literalValue}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.LiteralValueContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#rightParen}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.RightParenContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#alphaEquals}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.AlphaEqualsContext ctx);
	/**
	 * Visit a parse tree produced by {@link GlslParser#undef}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visit(GlslParser.UndefContext ctx);
}
