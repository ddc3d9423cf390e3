package net.selvotro.feather;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * This class provides an empty implementation of {@link ShaderTreeListener},
 * which can be extended to create a listener which only needs to handle a subset
 * of the available methods.
 */
public class ShaderTreeListenerAdapter implements ShaderTreeListener {
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void enterRule01(ShaderTreeParser.Rule01Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void exitRule01(ShaderTreeParser.Rule01Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void enterRule02(ShaderTreeParser.Rule02Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void exitRule02(ShaderTreeParser.Rule02Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void enterRule03(ShaderTreeParser.Rule03Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void exitRule03(ShaderTreeParser.Rule03Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void enterRule04(ShaderTreeParser.Rule04Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void exitRule04(ShaderTreeParser.Rule04Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void enterRule05(ShaderTreeParser.Rule05Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void exitRule05(ShaderTreeParser.Rule05Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void enterRule06(ShaderTreeParser.Rule06Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void exitRule06(ShaderTreeParser.Rule06Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void enterRule07(ShaderTreeParser.Rule07Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void exitRule07(ShaderTreeParser.Rule07Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void enterRule08(ShaderTreeParser.Rule08Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void exitRule08(ShaderTreeParser.Rule08Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void enterRule09(ShaderTreeParser.Rule09Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void exitRule09(ShaderTreeParser.Rule09Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void enterRule10(ShaderTreeParser.Rule10Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void exitRule10(ShaderTreeParser.Rule10Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void enterRule11(ShaderTreeParser.Rule11Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void exitRule11(ShaderTreeParser.Rule11Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void enterRule12(ShaderTreeParser.Rule12Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void exitRule12(ShaderTreeParser.Rule12Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void enterRule13(ShaderTreeParser.Rule13Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void exitRule13(ShaderTreeParser.Rule13Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void enterRule14(ShaderTreeParser.Rule14Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void exitRule14(ShaderTreeParser.Rule14Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void enterRule15(ShaderTreeParser.Rule15Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void exitRule15(ShaderTreeParser.Rule15Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void enterRule16(ShaderTreeParser.Rule16Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void exitRule16(ShaderTreeParser.Rule16Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void enterRule17(ShaderTreeParser.Rule17Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void exitRule17(ShaderTreeParser.Rule17Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void enterRule18(ShaderTreeParser.Rule18Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void exitRule18(ShaderTreeParser.Rule18Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void enterRule19(ShaderTreeParser.Rule19Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void exitRule19(ShaderTreeParser.Rule19Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void enterRule20(ShaderTreeParser.Rule20Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void exitRule20(ShaderTreeParser.Rule20Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void enterRule21(ShaderTreeParser.Rule21Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void exitRule21(ShaderTreeParser.Rule21Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void enterRule22(ShaderTreeParser.Rule22Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void exitRule22(ShaderTreeParser.Rule22Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void enterRule23(ShaderTreeParser.Rule23Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void exitRule23(ShaderTreeParser.Rule23Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void enterRule24(ShaderTreeParser.Rule24Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void exitRule24(ShaderTreeParser.Rule24Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void enterRule25(ShaderTreeParser.Rule25Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void exitRule25(ShaderTreeParser.Rule25Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void enterRule26(ShaderTreeParser.Rule26Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void exitRule26(ShaderTreeParser.Rule26Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void enterRule27(ShaderTreeParser.Rule27Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void exitRule27(ShaderTreeParser.Rule27Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void enterRule28(ShaderTreeParser.Rule28Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void exitRule28(ShaderTreeParser.Rule28Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void enterRule29(ShaderTreeParser.Rule29Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void exitRule29(ShaderTreeParser.Rule29Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void enterRule30(ShaderTreeParser.Rule30Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void exitRule30(ShaderTreeParser.Rule30Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void enterRule31(ShaderTreeParser.Rule31Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void exitRule31(ShaderTreeParser.Rule31Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void enterRule32(ShaderTreeParser.Rule32Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void exitRule32(ShaderTreeParser.Rule32Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void enterRule33(ShaderTreeParser.Rule33Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void exitRule33(ShaderTreeParser.Rule33Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void enterRule34(ShaderTreeParser.Rule34Context ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void exitRule34(ShaderTreeParser.Rule34Context ctx) { }

	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void enterEveryRule(ParserRuleContext ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void exitEveryRule(ParserRuleContext ctx) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void visitTerminal(TerminalNode node) { }
	/**
	 * {@inheritDoc}
	 *
	 * The default implementation does nothing.
	 */
	@Override public void visitErrorNode(ErrorNode node) { }
}
