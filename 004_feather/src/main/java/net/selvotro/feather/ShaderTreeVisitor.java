package net.selvotro.feather;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * This interface defines a complete generic visitor for a parse tree produced
 * by {@link ShaderTreeParser}.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for
 * operations with no return type.
 */
public interface ShaderTreeVisitor<T> extends ParseTreeVisitor<T> {
	/**
	 * Visit a {@link ShaderTreeParser.Rule01Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule01(ShaderTreeParser.Rule01Context ctx);
	/**
	 * Visit a {@link ShaderTreeParser.Rule02Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule02(ShaderTreeParser.Rule02Context ctx);
	/**
	 * Visit a {@link ShaderTreeParser.Rule03Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule03(ShaderTreeParser.Rule03Context ctx);
	/**
	 * Visit a {@link ShaderTreeParser.Rule04Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule04(ShaderTreeParser.Rule04Context ctx);
	/**
	 * Visit a {@link ShaderTreeParser.Rule05Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule05(ShaderTreeParser.Rule05Context ctx);
	/**
	 * Visit a {@link ShaderTreeParser.Rule06Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule06(ShaderTreeParser.Rule06Context ctx);
	/**
	 * Visit a {@link ShaderTreeParser.Rule07Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule07(ShaderTreeParser.Rule07Context ctx);
	/**
	 * Visit a {@link ShaderTreeParser.Rule08Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule08(ShaderTreeParser.Rule08Context ctx);
	/**
	 * Visit a {@link ShaderTreeParser.Rule09Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule09(ShaderTreeParser.Rule09Context ctx);
	/**
	 * Visit a {@link ShaderTreeParser.Rule10Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule10(ShaderTreeParser.Rule10Context ctx);
	/**
	 * Visit a {@link ShaderTreeParser.Rule11Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule11(ShaderTreeParser.Rule11Context ctx);
	/**
	 * Visit a {@link ShaderTreeParser.Rule12Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule12(ShaderTreeParser.Rule12Context ctx);
	/**
	 * Visit a {@link ShaderTreeParser.Rule13Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule13(ShaderTreeParser.Rule13Context ctx);
	/**
	 * Visit a {@link ShaderTreeParser.Rule14Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule14(ShaderTreeParser.Rule14Context ctx);
	/**
	 * Visit a {@link ShaderTreeParser.Rule15Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule15(ShaderTreeParser.Rule15Context ctx);
	/**
	 * Visit a {@link ShaderTreeParser.Rule16Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule16(ShaderTreeParser.Rule16Context ctx);
	/**
	 * Visit a {@link ShaderTreeParser.Rule17Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule17(ShaderTreeParser.Rule17Context ctx);
	/**
	 * Visit a {@link ShaderTreeParser.Rule18Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule18(ShaderTreeParser.Rule18Context ctx);
	/**
	 * Visit a {@link ShaderTreeParser.Rule19Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule19(ShaderTreeParser.Rule19Context ctx);
	/**
	 * Visit a {@link ShaderTreeParser.Rule20Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule20(ShaderTreeParser.Rule20Context ctx);
	/**
	 * Visit a {@link ShaderTreeParser.Rule21Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule21(ShaderTreeParser.Rule21Context ctx);
	/**
	 * Visit a {@link ShaderTreeParser.Rule22Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule22(ShaderTreeParser.Rule22Context ctx);
	/**
	 * Visit a {@link ShaderTreeParser.Rule23Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule23(ShaderTreeParser.Rule23Context ctx);
	/**
	 * Visit a {@link ShaderTreeParser.Rule24Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule24(ShaderTreeParser.Rule24Context ctx);
	/**
	 * Visit a {@link ShaderTreeParser.Rule25Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule25(ShaderTreeParser.Rule25Context ctx);
	/**
	 * Visit a {@link ShaderTreeParser.Rule26Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule26(ShaderTreeParser.Rule26Context ctx);
	/**
	 * Visit a {@link ShaderTreeParser.Rule27Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule27(ShaderTreeParser.Rule27Context ctx);
	/**
	 * Visit a {@link ShaderTreeParser.Rule28Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule28(ShaderTreeParser.Rule28Context ctx);
	/**
	 * Visit a {@link ShaderTreeParser.Rule29Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule29(ShaderTreeParser.Rule29Context ctx);
	/**
	 * Visit a {@link ShaderTreeParser.Rule30Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule30(ShaderTreeParser.Rule30Context ctx);
	/**
	 * Visit a {@link ShaderTreeParser.Rule31Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule31(ShaderTreeParser.Rule31Context ctx);
	/**
	 * Visit a {@link ShaderTreeParser.Rule32Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule32(ShaderTreeParser.Rule32Context ctx);
	/**
	 * Visit a {@link ShaderTreeParser.Rule33Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule33(ShaderTreeParser.Rule33Context ctx);
	/**
	 * Visit a {@link ShaderTreeParser.Rule34Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule34(ShaderTreeParser.Rule34Context ctx);
}
