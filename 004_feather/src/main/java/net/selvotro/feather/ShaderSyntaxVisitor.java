package net.selvotro.feather;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * This interface defines a complete generic visitor for a parse tree produced
 * by {@link ShaderSyntaxParser}.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for
 * operations with no return type.
 */
public interface ShaderSyntaxVisitor<T> extends ParseTreeVisitor<T> {
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule01Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule01(ShaderSyntaxParser.Rule01Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule02Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule02(ShaderSyntaxParser.Rule02Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule03Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule03(ShaderSyntaxParser.Rule03Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule04Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule04(ShaderSyntaxParser.Rule04Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule05Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule05(ShaderSyntaxParser.Rule05Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule06Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule06(ShaderSyntaxParser.Rule06Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule07Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule07(ShaderSyntaxParser.Rule07Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule08Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule08(ShaderSyntaxParser.Rule08Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule09Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule09(ShaderSyntaxParser.Rule09Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule10Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule10(ShaderSyntaxParser.Rule10Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule11Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule11(ShaderSyntaxParser.Rule11Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule12Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule12(ShaderSyntaxParser.Rule12Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule13Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule13(ShaderSyntaxParser.Rule13Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule14Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule14(ShaderSyntaxParser.Rule14Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule15Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule15(ShaderSyntaxParser.Rule15Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule16Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule16(ShaderSyntaxParser.Rule16Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule17Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule17(ShaderSyntaxParser.Rule17Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule18Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule18(ShaderSyntaxParser.Rule18Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule19Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule19(ShaderSyntaxParser.Rule19Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule20Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule20(ShaderSyntaxParser.Rule20Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule21Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule21(ShaderSyntaxParser.Rule21Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule22Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule22(ShaderSyntaxParser.Rule22Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule23Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule23(ShaderSyntaxParser.Rule23Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule24Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule24(ShaderSyntaxParser.Rule24Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule25Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule25(ShaderSyntaxParser.Rule25Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule26Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule26(ShaderSyntaxParser.Rule26Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule27Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule27(ShaderSyntaxParser.Rule27Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule28Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule28(ShaderSyntaxParser.Rule28Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule29Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule29(ShaderSyntaxParser.Rule29Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule30Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule30(ShaderSyntaxParser.Rule30Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule31Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule31(ShaderSyntaxParser.Rule31Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule32Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule32(ShaderSyntaxParser.Rule32Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule33Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule33(ShaderSyntaxParser.Rule33Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule34Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule34(ShaderSyntaxParser.Rule34Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule35Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule35(ShaderSyntaxParser.Rule35Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule36Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule36(ShaderSyntaxParser.Rule36Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule37Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule37(ShaderSyntaxParser.Rule37Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule38Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule38(ShaderSyntaxParser.Rule38Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule39Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule39(ShaderSyntaxParser.Rule39Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule40Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule40(ShaderSyntaxParser.Rule40Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule41Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule41(ShaderSyntaxParser.Rule41Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule42Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule42(ShaderSyntaxParser.Rule42Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule43Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule43(ShaderSyntaxParser.Rule43Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule44Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule44(ShaderSyntaxParser.Rule44Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule45Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule45(ShaderSyntaxParser.Rule45Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule46Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule46(ShaderSyntaxParser.Rule46Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule47Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule47(ShaderSyntaxParser.Rule47Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule48Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule48(ShaderSyntaxParser.Rule48Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule49Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule49(ShaderSyntaxParser.Rule49Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule50Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule50(ShaderSyntaxParser.Rule50Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule51Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule51(ShaderSyntaxParser.Rule51Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule52Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule52(ShaderSyntaxParser.Rule52Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule53Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule53(ShaderSyntaxParser.Rule53Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule54Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule54(ShaderSyntaxParser.Rule54Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule55Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule55(ShaderSyntaxParser.Rule55Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule56Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule56(ShaderSyntaxParser.Rule56Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule57Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule57(ShaderSyntaxParser.Rule57Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule58Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule58(ShaderSyntaxParser.Rule58Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule59Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule59(ShaderSyntaxParser.Rule59Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule60Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule60(ShaderSyntaxParser.Rule60Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule61Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule61(ShaderSyntaxParser.Rule61Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule62Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule62(ShaderSyntaxParser.Rule62Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule63Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule63(ShaderSyntaxParser.Rule63Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule64Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule64(ShaderSyntaxParser.Rule64Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule65Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule65(ShaderSyntaxParser.Rule65Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule66Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule66(ShaderSyntaxParser.Rule66Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule67Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule67(ShaderSyntaxParser.Rule67Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule68Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule68(ShaderSyntaxParser.Rule68Context ctx);
	/**
	 * Visit a {@link ShaderSyntaxParser.Rule69Context} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRule69(ShaderSyntaxParser.Rule69Context ctx);
}
