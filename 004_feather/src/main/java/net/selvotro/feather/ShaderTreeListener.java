package net.selvotro.feather;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * This interface defines a complete listener for a parse tree produced by
 * {@link ShaderTreeParser}.
 */
public interface ShaderTreeListener extends ParseTreeListener {
	/**
	 * Enter a {@link ShaderTreeParser.Rule01Context} parse tree.
	 * @param ctx the parse tree
	 */
	void enterRule01(ShaderTreeParser.Rule01Context ctx);
	/**
	 * Exit a {@link ShaderTreeParser.Rule01Context} parse tree.
	 * @param ctx the parse tree
	 */
	void exitRule01(ShaderTreeParser.Rule01Context ctx);
	/**
	 * Enter a {@link ShaderTreeParser.Rule02Context} parse tree.
	 * @param ctx the parse tree
	 */
	void enterRule02(ShaderTreeParser.Rule02Context ctx);
	/**
	 * Exit a {@link ShaderTreeParser.Rule02Context} parse tree.
	 * @param ctx the parse tree
	 */
	void exitRule02(ShaderTreeParser.Rule02Context ctx);
	/**
	 * Enter a {@link ShaderTreeParser.Rule03Context} parse tree.
	 * @param ctx the parse tree
	 */
	void enterRule03(ShaderTreeParser.Rule03Context ctx);
	/**
	 * Exit a {@link ShaderTreeParser.Rule03Context} parse tree.
	 * @param ctx the parse tree
	 */
	void exitRule03(ShaderTreeParser.Rule03Context ctx);
	/**
	 * Enter a {@link ShaderTreeParser.Rule04Context} parse tree.
	 * @param ctx the parse tree
	 */
	void enterRule04(ShaderTreeParser.Rule04Context ctx);
	/**
	 * Exit a {@link ShaderTreeParser.Rule04Context} parse tree.
	 * @param ctx the parse tree
	 */
	void exitRule04(ShaderTreeParser.Rule04Context ctx);
	/**
	 * Enter a {@link ShaderTreeParser.Rule05Context} parse tree.
	 * @param ctx the parse tree
	 */
	void enterRule05(ShaderTreeParser.Rule05Context ctx);
	/**
	 * Exit a {@link ShaderTreeParser.Rule05Context} parse tree.
	 * @param ctx the parse tree
	 */
	void exitRule05(ShaderTreeParser.Rule05Context ctx);
	/**
	 * Enter a {@link ShaderTreeParser.Rule06Context} parse tree.
	 * @param ctx the parse tree
	 */
	void enterRule06(ShaderTreeParser.Rule06Context ctx);
	/**
	 * Exit a {@link ShaderTreeParser.Rule06Context} parse tree.
	 * @param ctx the parse tree
	 */
	void exitRule06(ShaderTreeParser.Rule06Context ctx);
	/**
	 * Enter a {@link ShaderTreeParser.Rule07Context} parse tree.
	 * @param ctx the parse tree
	 */
	void enterRule07(ShaderTreeParser.Rule07Context ctx);
	/**
	 * Exit a {@link ShaderTreeParser.Rule07Context} parse tree.
	 * @param ctx the parse tree
	 */
	void exitRule07(ShaderTreeParser.Rule07Context ctx);
	/**
	 * Enter a {@link ShaderTreeParser.Rule08Context} parse tree.
	 * @param ctx the parse tree
	 */
	void enterRule08(ShaderTreeParser.Rule08Context ctx);
	/**
	 * Exit a {@link ShaderTreeParser.Rule08Context} parse tree.
	 * @param ctx the parse tree
	 */
	void exitRule08(ShaderTreeParser.Rule08Context ctx);
	/**
	 * Enter a {@link ShaderTreeParser.Rule09Context} parse tree.
	 * @param ctx the parse tree
	 */
	void enterRule09(ShaderTreeParser.Rule09Context ctx);
	/**
	 * Exit a {@link ShaderTreeParser.Rule09Context} parse tree.
	 * @param ctx the parse tree
	 */
	void exitRule09(ShaderTreeParser.Rule09Context ctx);
	/**
	 * Enter a {@link ShaderTreeParser.Rule10Context} parse tree.
	 * @param ctx the parse tree
	 */
	void enterRule10(ShaderTreeParser.Rule10Context ctx);
	/**
	 * Exit a {@link ShaderTreeParser.Rule10Context} parse tree.
	 * @param ctx the parse tree
	 */
	void exitRule10(ShaderTreeParser.Rule10Context ctx);
	/**
	 * Enter a {@link ShaderTreeParser.Rule11Context} parse tree.
	 * @param ctx the parse tree
	 */
	void enterRule11(ShaderTreeParser.Rule11Context ctx);
	/**
	 * Exit a {@link ShaderTreeParser.Rule11Context} parse tree.
	 * @param ctx the parse tree
	 */
	void exitRule11(ShaderTreeParser.Rule11Context ctx);
	/**
	 * Enter a {@link ShaderTreeParser.Rule12Context} parse tree.
	 * @param ctx the parse tree
	 */
	void enterRule12(ShaderTreeParser.Rule12Context ctx);
	/**
	 * Exit a {@link ShaderTreeParser.Rule12Context} parse tree.
	 * @param ctx the parse tree
	 */
	void exitRule12(ShaderTreeParser.Rule12Context ctx);
	/**
	 * Enter a {@link ShaderTreeParser.Rule13Context} parse tree.
	 * @param ctx the parse tree
	 */
	void enterRule13(ShaderTreeParser.Rule13Context ctx);
	/**
	 * Exit a {@link ShaderTreeParser.Rule13Context} parse tree.
	 * @param ctx the parse tree
	 */
	void exitRule13(ShaderTreeParser.Rule13Context ctx);
	/**
	 * Enter a {@link ShaderTreeParser.Rule14Context} parse tree.
	 * @param ctx the parse tree
	 */
	void enterRule14(ShaderTreeParser.Rule14Context ctx);
	/**
	 * Exit a {@link ShaderTreeParser.Rule14Context} parse tree.
	 * @param ctx the parse tree
	 */
	void exitRule14(ShaderTreeParser.Rule14Context ctx);
	/**
	 * Enter a {@link ShaderTreeParser.Rule15Context} parse tree.
	 * @param ctx the parse tree
	 */
	void enterRule15(ShaderTreeParser.Rule15Context ctx);
	/**
	 * Exit a {@link ShaderTreeParser.Rule15Context} parse tree.
	 * @param ctx the parse tree
	 */
	void exitRule15(ShaderTreeParser.Rule15Context ctx);
	/**
	 * Enter a {@link ShaderTreeParser.Rule16Context} parse tree.
	 * @param ctx the parse tree
	 */
	void enterRule16(ShaderTreeParser.Rule16Context ctx);
	/**
	 * Exit a {@link ShaderTreeParser.Rule16Context} parse tree.
	 * @param ctx the parse tree
	 */
	void exitRule16(ShaderTreeParser.Rule16Context ctx);
	/**
	 * Enter a {@link ShaderTreeParser.Rule17Context} parse tree.
	 * @param ctx the parse tree
	 */
	void enterRule17(ShaderTreeParser.Rule17Context ctx);
	/**
	 * Exit a {@link ShaderTreeParser.Rule17Context} parse tree.
	 * @param ctx the parse tree
	 */
	void exitRule17(ShaderTreeParser.Rule17Context ctx);
	/**
	 * Enter a {@link ShaderTreeParser.Rule18Context} parse tree.
	 * @param ctx the parse tree
	 */
	void enterRule18(ShaderTreeParser.Rule18Context ctx);
	/**
	 * Exit a {@link ShaderTreeParser.Rule18Context} parse tree.
	 * @param ctx the parse tree
	 */
	void exitRule18(ShaderTreeParser.Rule18Context ctx);
	/**
	 * Enter a {@link ShaderTreeParser.Rule19Context} parse tree.
	 * @param ctx the parse tree
	 */
	void enterRule19(ShaderTreeParser.Rule19Context ctx);
	/**
	 * Exit a {@link ShaderTreeParser.Rule19Context} parse tree.
	 * @param ctx the parse tree
	 */
	void exitRule19(ShaderTreeParser.Rule19Context ctx);
	/**
	 * Enter a {@link ShaderTreeParser.Rule20Context} parse tree.
	 * @param ctx the parse tree
	 */
	void enterRule20(ShaderTreeParser.Rule20Context ctx);
	/**
	 * Exit a {@link ShaderTreeParser.Rule20Context} parse tree.
	 * @param ctx the parse tree
	 */
	void exitRule20(ShaderTreeParser.Rule20Context ctx);
	/**
	 * Enter a {@link ShaderTreeParser.Rule21Context} parse tree.
	 * @param ctx the parse tree
	 */
	void enterRule21(ShaderTreeParser.Rule21Context ctx);
	/**
	 * Exit a {@link ShaderTreeParser.Rule21Context} parse tree.
	 * @param ctx the parse tree
	 */
	void exitRule21(ShaderTreeParser.Rule21Context ctx);
	/**
	 * Enter a {@link ShaderTreeParser.Rule22Context} parse tree.
	 * @param ctx the parse tree
	 */
	void enterRule22(ShaderTreeParser.Rule22Context ctx);
	/**
	 * Exit a {@link ShaderTreeParser.Rule22Context} parse tree.
	 * @param ctx the parse tree
	 */
	void exitRule22(ShaderTreeParser.Rule22Context ctx);
	/**
	 * Enter a {@link ShaderTreeParser.Rule23Context} parse tree.
	 * @param ctx the parse tree
	 */
	void enterRule23(ShaderTreeParser.Rule23Context ctx);
	/**
	 * Exit a {@link ShaderTreeParser.Rule23Context} parse tree.
	 * @param ctx the parse tree
	 */
	void exitRule23(ShaderTreeParser.Rule23Context ctx);
	/**
	 * Enter a {@link ShaderTreeParser.Rule24Context} parse tree.
	 * @param ctx the parse tree
	 */
	void enterRule24(ShaderTreeParser.Rule24Context ctx);
	/**
	 * Exit a {@link ShaderTreeParser.Rule24Context} parse tree.
	 * @param ctx the parse tree
	 */
	void exitRule24(ShaderTreeParser.Rule24Context ctx);
	/**
	 * Enter a {@link ShaderTreeParser.Rule25Context} parse tree.
	 * @param ctx the parse tree
	 */
	void enterRule25(ShaderTreeParser.Rule25Context ctx);
	/**
	 * Exit a {@link ShaderTreeParser.Rule25Context} parse tree.
	 * @param ctx the parse tree
	 */
	void exitRule25(ShaderTreeParser.Rule25Context ctx);
	/**
	 * Enter a {@link ShaderTreeParser.Rule26Context} parse tree.
	 * @param ctx the parse tree
	 */
	void enterRule26(ShaderTreeParser.Rule26Context ctx);
	/**
	 * Exit a {@link ShaderTreeParser.Rule26Context} parse tree.
	 * @param ctx the parse tree
	 */
	void exitRule26(ShaderTreeParser.Rule26Context ctx);
	/**
	 * Enter a {@link ShaderTreeParser.Rule27Context} parse tree.
	 * @param ctx the parse tree
	 */
	void enterRule27(ShaderTreeParser.Rule27Context ctx);
	/**
	 * Exit a {@link ShaderTreeParser.Rule27Context} parse tree.
	 * @param ctx the parse tree
	 */
	void exitRule27(ShaderTreeParser.Rule27Context ctx);
	/**
	 * Enter a {@link ShaderTreeParser.Rule28Context} parse tree.
	 * @param ctx the parse tree
	 */
	void enterRule28(ShaderTreeParser.Rule28Context ctx);
	/**
	 * Exit a {@link ShaderTreeParser.Rule28Context} parse tree.
	 * @param ctx the parse tree
	 */
	void exitRule28(ShaderTreeParser.Rule28Context ctx);
	/**
	 * Enter a {@link ShaderTreeParser.Rule29Context} parse tree.
	 * @param ctx the parse tree
	 */
	void enterRule29(ShaderTreeParser.Rule29Context ctx);
	/**
	 * Exit a {@link ShaderTreeParser.Rule29Context} parse tree.
	 * @param ctx the parse tree
	 */
	void exitRule29(ShaderTreeParser.Rule29Context ctx);
	/**
	 * Enter a {@link ShaderTreeParser.Rule30Context} parse tree.
	 * @param ctx the parse tree
	 */
	void enterRule30(ShaderTreeParser.Rule30Context ctx);
	/**
	 * Exit a {@link ShaderTreeParser.Rule30Context} parse tree.
	 * @param ctx the parse tree
	 */
	void exitRule30(ShaderTreeParser.Rule30Context ctx);
	/**
	 * Enter a {@link ShaderTreeParser.Rule31Context} parse tree.
	 * @param ctx the parse tree
	 */
	void enterRule31(ShaderTreeParser.Rule31Context ctx);
	/**
	 * Exit a {@link ShaderTreeParser.Rule31Context} parse tree.
	 * @param ctx the parse tree
	 */
	void exitRule31(ShaderTreeParser.Rule31Context ctx);
	/**
	 * Enter a {@link ShaderTreeParser.Rule32Context} parse tree.
	 * @param ctx the parse tree
	 */
	void enterRule32(ShaderTreeParser.Rule32Context ctx);
	/**
	 * Exit a {@link ShaderTreeParser.Rule32Context} parse tree.
	 * @param ctx the parse tree
	 */
	void exitRule32(ShaderTreeParser.Rule32Context ctx);
	/**
	 * Enter a {@link ShaderTreeParser.Rule33Context} parse tree.
	 * @param ctx the parse tree
	 */
	void enterRule33(ShaderTreeParser.Rule33Context ctx);
	/**
	 * Exit a {@link ShaderTreeParser.Rule33Context} parse tree.
	 * @param ctx the parse tree
	 */
	void exitRule33(ShaderTreeParser.Rule33Context ctx);
	/**
	 * Enter a {@link ShaderTreeParser.Rule34Context} parse tree.
	 * @param ctx the parse tree
	 */
	void enterRule34(ShaderTreeParser.Rule34Context ctx);
	/**
	 * Exit a {@link ShaderTreeParser.Rule34Context} parse tree.
	 * @param ctx the parse tree
	 */
	void exitRule34(ShaderTreeParser.Rule34Context ctx);
}
