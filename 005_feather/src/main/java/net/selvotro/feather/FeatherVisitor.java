/*
 * Declares one visitRule overload for each FeatherParser rule context, all returning the visitor's
 * result type T, on top of the visit, visitChildren, visitTerminal and visitErrorNode methods
 * inherited from ParseTreeVisitor. Extending FeatherBaseVisitor supplies a default for every
 * overload. Implementing this interface directly requires writing each of them plus the four
 * inherited methods.
 */
package net.selvotro.feather;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public interface FeatherVisitor<T> extends ParseTreeVisitor<T> {
	/**
	 * Adding a method here for a new context type breaks every class that implements the interface
	 * directly until it defines that overload. Subclasses of FeatherBaseVisitor compile again once
	 * the base class gains a matching default.
	 */
	T visitRule(FeatherParser.Rule01Context ctx);
	T visitRule(FeatherParser.Rule02Context ctx);
	T visitRule(FeatherParser.Rule03Context ctx);
	T visitRule(FeatherParser.Rule04Context ctx);
	T visitRule(FeatherParser.Rule05Context ctx);
	T visitRule(FeatherParser.Rule06Context ctx);
	T visitRule(FeatherParser.Rule07Context ctx);
	T visitRule(FeatherParser.Rule08Context ctx);
	T visitRule(FeatherParser.Rule09Context ctx);
	T visitRule(FeatherParser.Rule10Context ctx);
	T visitRule(FeatherParser.Rule11Context ctx);
	T visitRule(FeatherParser.Rule12Context ctx);
	T visitRule(FeatherParser.Rule13Context ctx);
	T visitRule(FeatherParser.Rule14Context ctx);
	T visitRule(FeatherParser.Rule15Context ctx);
	T visitRule(FeatherParser.Rule16Context ctx);
	T visitRule(FeatherParser.Rule17Context ctx);
	T visitRule(FeatherParser.Rule18Context ctx);
	T visitRule(FeatherParser.Rule19Context ctx);
	T visitRule(FeatherParser.Rule20Context ctx);
	T visitRule(FeatherParser.Rule21Context ctx);
	T visitRule(FeatherParser.Rule22Context ctx);
	T visitRule(FeatherParser.Rule23Context ctx);
	T visitRule(FeatherParser.Rule24Context ctx);
	T visitRule(FeatherParser.Rule25Context ctx);
	T visitRule(FeatherParser.Rule26Context ctx);
	T visitRule(FeatherParser.Rule27Context ctx);
	T visitRule(FeatherParser.Rule28Context ctx);
	T visitRule(FeatherParser.Rule29Context ctx);
	T visitRule(FeatherParser.Rule30Context ctx);
	T visitRule(FeatherParser.Rule31Context ctx);
	T visitRule(FeatherParser.Rule32Context ctx);
	T visitRule(FeatherParser.Rule33Context ctx);
	T visitRule(FeatherParser.Rule34Context ctx);
	T visitRule(FeatherParser.Rule35Context ctx);
	T visitRule(FeatherParser.Rule36Context ctx);
	T visitRule(FeatherParser.Rule37Context ctx);
	T visitRule(FeatherParser.Rule38Context ctx);
	T visitRule(FeatherParser.Rule39Context ctx);
	T visitRule(FeatherParser.Rule40Context ctx);
	T visitRule(FeatherParser.Rule41Context ctx);
	T visitRule(FeatherParser.Rule42Context ctx);
	T visitRule(FeatherParser.Rule43Context ctx);
	T visitRule(FeatherParser.Rule44Context ctx);
	T visitRule(FeatherParser.Rule45Context ctx);
	T visitRule(FeatherParser.Rule46Context ctx);
	T visitRule(FeatherParser.Rule47Context ctx);
	T visitRule(FeatherParser.Rule48Context ctx);
	T visitRule(FeatherParser.Rule49Context ctx);
	T visitRule(FeatherParser.Rule50Context ctx);
	T visitRule(FeatherParser.Rule51Context ctx);
	T visitRule(FeatherParser.Rule52Context ctx);
	T visitRule(FeatherParser.Rule53Context ctx);
	T visitRule(FeatherParser.Rule54Context ctx);
	T visitRule(FeatherParser.Rule55Context ctx);
	T visitRule(FeatherParser.Rule56Context ctx);
	T visitRule(FeatherParser.Rule57Context ctx);
	T visitRule(FeatherParser.Rule58Context ctx);
	T visitRule(FeatherParser.Rule59Context ctx);
	T visitRule(FeatherParser.Rule60Context ctx);
	T visitRule(FeatherParser.Rule61Context ctx);
	T visitRule(FeatherParser.Rule62Context ctx);
	T visitRule(FeatherParser.Rule63Context ctx);
	T visitRule(FeatherParser.Rule64Context ctx);
	T visitRule(FeatherParser.Rule65Context ctx);
	T visitRule(FeatherParser.Rule66Context ctx);
	T visitRule(FeatherParser.Rule67Context ctx);
	T visitRule(FeatherParser.Rule68Context ctx);
	/**
	 * Every method shares the name visitRule, so a call whose argument has only the static type
	 * ParserRuleContext matches none of these overloads. Such calls go through the inherited
	 * visit(ParseTree) instead, which dispatches through the node's accept method.
	 */
	T visitRule(FeatherParser.Rule69Context ctx);
}
