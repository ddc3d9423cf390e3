/*
 * Supplies an empty enter and exit callback for every FeatherParser rule context, plus the four
 * generic ParseTreeListener hooks, so a listener can extend this class and override only the
 * events it reacts to. ANTLR's ParseTreeWalker makes the calls. For each rule node it calls
 * enterEveryRule before the node's own enter event. It then walks the children, sending tokens to
 * visitTerminal and error nodes to visitErrorNode. Finally it calls exitEveryRule after the node's
 * own exit event. The class declares no fields, so any state a walk needs belongs in the subclass.
 */
package net.selvotro.feather;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

// Does nothing on every callback; subclasses override only the ones they need.
public class FeatherBaseListener implements FeatherListener {
	@Override public void enterRule(FeatherParser.Rule01Context ctx) { }
	/**
	 * The exit callback for a node fires only after all of its children have been walked. By the
	 * time it runs, anything a subclass collected in the child callbacks is complete for this
	 * subtree.
	 */
	@Override public void exitRule(FeatherParser.Rule01Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule02Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule02Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule03Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule03Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule04Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule04Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule05Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule05Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule06Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule06Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule07Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule07Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule08Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule08Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule09Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule09Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule10Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule10Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule11Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule11Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule12Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule12Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule13Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule13Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule14Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule14Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule15Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule15Context ctx) { }
	/**
	 * Both bodies of each pair are empty, so a subclass may override just the enter or just the
	 * exit. The other one still satisfies the interface and does nothing when the walker calls it.
	 */
	@Override public void enterRule(FeatherParser.Rule16Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule16Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule17Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule17Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule18Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule18Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule19Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule19Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule20Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule20Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule21Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule21Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule22Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule22Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule23Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule23Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule24Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule24Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule25Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule25Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule26Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule26Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule27Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule27Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule28Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule28Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule29Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule29Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule30Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule30Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule31Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule31Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule32Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule32Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule33Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule33Context ctx) { }
	/**
	 * Exit is declared before enter for this context. Declaration order has no effect in Java, and
	 * the walker still calls the enter callback first.
	 */
	@Override public void exitRule(FeatherParser.Rule34Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule34Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule35Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule35Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule36Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule36Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule37Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule37Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule38Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule38Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule39Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule39Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule40Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule40Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule41Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule41Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule42Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule42Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule43Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule43Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule44Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule44Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule45Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule45Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule46Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule46Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule47Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule47Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule48Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule48Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule49Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule49Context ctx) { }
	/**
	 * Empty bodies leave the walk itself untouched. The walker visits every node whether or not a
	 * callback here does any work, so overriding a callback adds behaviour but never changes which
	 * nodes are reached.
	 */
	@Override public void enterRule(FeatherParser.Rule50Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule50Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule51Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule51Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule52Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule52Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule53Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule53Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule54Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule54Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule55Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule55Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule56Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule56Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule57Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule57Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule58Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule58Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule59Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule59Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule60Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule60Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule61Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule61Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule62Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule62Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule63Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule63Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule64Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule64Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule65Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule65Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule66Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule66Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule67Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule67Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule68Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule68Context ctx) { }
	@Override public void enterRule(FeatherParser.Rule69Context ctx) { }
	@Override public void exitRule(FeatherParser.Rule69Context ctx) { }

	/**
	 * Runs for every rule node before that node's own enter callback, and exitEveryRule runs after
	 * the node's own exit callback. Both receive the same context object as the specific callback,
	 * so bookkeeping common to all rules, such as a nesting depth counter, can live in these two
	 * hooks.
	 */
	@Override public void enterEveryRule(ParserRuleContext ctx) { }
	@Override public void exitEveryRule(ParserRuleContext ctx) { }
	/**
	 * Called once for each token leaf the walk reaches. ParseTreeWalker tests for ErrorNode before
	 * TerminalNode, so error leaves arrive at visitErrorNode instead, never here.
	 */
	@Override public void visitTerminal(TerminalNode node) { }
	/**
	 * Error nodes are leaves placed in the tree while the parser recovers from a syntax error.
	 * With this body empty, a walk over such a tree passes them by, so a subclass that must react
	 * to bad input has to override this method.
	 */
	@Override public void visitErrorNode(ErrorNode node) { }
}
