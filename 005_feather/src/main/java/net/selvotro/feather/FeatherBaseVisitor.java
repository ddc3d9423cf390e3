/*
 * Gives every FeatherParser rule context a default visit that only descends into its children. A
 * visitor can extend this class, fix its result type T and override just the rules that compute
 * something. The descent is AbstractParseTreeVisitor.visitChildren. It starts from
 * defaultResult(), which is null unless overridden, and visits each child in order. It stops early
 * if shouldVisitNextChild returns false, and folds the results with aggregateResult, which by
 * default keeps only the latest child result. A rule left alone therefore passes its last child's
 * value up the tree.
 */
package net.selvotro.feather;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

// Every rule just visits its children; subclasses override only the ones they need.
public class FeatherBaseVisitor<T> extends AbstractParseTreeVisitor<T> implements FeatherVisitor<T> {
	/**
	 * With the default aggregation, children returning 1, 7 and null yield null, because each
	 * result replaces the one before it. A node with no children yields defaultResult(). Override
	 * aggregateResult if the results should be combined, for example summed or collected.
	 */
	@Override public T visitRule(FeatherParser.Rule01Context ctx) { return visitChildren(ctx); }
	/**
	 * An override that calls visitChildren(ctx) keeps the descent going below this node. One that
	 * returns without calling it stops there, and none of that node's descendants are visited.
	 */
	@Override public T visitRule(FeatherParser.Rule02Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule03Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule04Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule05Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule06Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule07Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule08Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule09Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule10Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule11Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule12Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule13Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule14Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule15Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule16Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule17Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule18Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule19Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule20Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule21Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule22Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule23Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule24Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule25Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule26Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule27Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule28Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule29Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule30Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule31Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule32Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule33Context ctx) { return visitChildren(ctx); }
	/**
	 * Token children are visited too, and AbstractParseTreeVisitor returns defaultResult() for
	 * them. A rule whose last child is a token therefore yields null by default, even when an
	 * earlier sub-rule produced a value.
	 */
	@Override public T visitRule(FeatherParser.Rule34Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule35Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule36Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule37Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule38Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule39Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule40Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule41Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule42Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule43Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule44Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule45Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule46Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule47Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule48Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule49Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule50Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule51Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule52Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule53Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule54Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule55Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule56Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule57Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule58Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule59Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule60Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule61Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule62Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule63Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule64Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule65Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule66Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule67Context ctx) { return visitChildren(ctx); }
	@Override public T visitRule(FeatherParser.Rule68Context ctx) { return visitChildren(ctx); }
	/**
	 * All overloads share the result type T. A visitor producing different kinds of values needs a
	 * common supertype for T, or it can use Void and return null when it walks only for side
	 * effects.
	 */
	@Override public T visitRule(FeatherParser.Rule69Context ctx) { return visitChildren(ctx); }
}
