/*
 * Provides a base visitor over the GrammarParser rule contexts in which every handler descends
 * into the node's children and returns whatever ANTLR's visitChildren produces. It extends
 * AbstractParseTreeVisitor for the traversal machinery and implements AstVisitor, so a subclass
 * only overrides the rules it cares about. Because each handler delegates to visitChildren, a walk
 * started at any node recurses through its whole subtree by calling accept on each child. The
 * value passed up is the aggregate of the children's results. No state is held, so one instance
 * can be reused across trees.
 */
package net.selvotro.feather;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

/**
 * ReturnBean is the result type carried up the tree. With the inherited defaults, defaultResult()
 * yields null and aggregateResult keeps only the most recent child's result, so unless a subclass
 * overrides those, a node's value is that of its last visited child.
 */
public class NodeVisitor2<ReturnBean> extends AbstractParseTreeVisitor<ReturnBean> implements AstVisitor<ReturnBean> {


    /**
     * Worked case for the inherited aggregation: for a Rule01 node with three children whose
     * visits return x, y and z, visitChildren starts from null, replaces it with x, then y, then
     * z, and returns z. A node with no children returns null.
     */
    @Override
    public ReturnBean visit(GrammarParser.Rule01Context ctx) {
        // The cast applies to a value that visitChildren already types as ReturnBean, so it adds
        // no runtime check and cannot throw here.
        return (ReturnBean)this.visitChildren(ctx);
    }

    /**
     * These overloads are picked by the static type of the context argument. A caller holding only
     * a ParseTree reaches the inherited visit(ParseTree) instead, which hands control to the
     * node's accept method.
     */
    @Override
    public ReturnBean visit(GrammarParser.Rule02Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule03Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule04Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule05Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule06Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule07Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule08Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule09Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule10Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule11Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule12Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule13Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule14Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule15Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }



    /**
     * A subclass that replaces a handler like this one and still wants nested rules processed must
     * call visitChildren itself. Returning early stops the descent at this node.
     */
    @Override
    public ReturnBean visit(GrammarParser.Rule16Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    /**
     * Unlike most handlers, this one carries the rule name in its method name, so callers and
     * subclasses must use visitRule17 rather than an overload of visit to reach it.
     */
    @Override
    public ReturnBean visitRule17(GrammarParser.Rule17Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule18Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule19Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule20Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }



    @Override
    public ReturnBean visit(GrammarParser.Rule21Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }


    @Override
    public ReturnBean visit(GrammarParser.Rule22Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule23Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }


    /**
     * This handler is named after its rule like visitRule17, so a subclass changes how Rule24
     * nodes are handled by overriding visitRule24 specifically.
     */
    @Override
    public ReturnBean visitRule24(GrammarParser.Rule24Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule25Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }


    @Override
    public ReturnBean visit(GrammarParser.Rule26Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visitRule27(GrammarParser.Rule27Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }


    /**
     * visitChildren consults shouldVisitNextChild before every child, and by default that always
     * continues, so all children of a Rule28 node are visited in order from first to last.
     */
    @Override
    public ReturnBean visit(GrammarParser.Rule28Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }


    @Override
    public ReturnBean visit(GrammarParser.Rule29Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }



    /**
     * Terminal tokens among the children go to visitTerminal, which by default returns
     * defaultResult(). Under the inherited rules, a trailing token child therefore makes the
     * aggregate null even when earlier rule children produced values.
     */
    @Override
    public ReturnBean visit(GrammarParser.Rule30Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }


    @Override
    public ReturnBean visit(GrammarParser.Rule31Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule32Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule33Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visitRule34(GrammarParser.Rule34Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule35Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule36Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule37Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule38Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule39Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule40Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }



    /**
     * Error nodes among the children go to visitErrorNode, which also returns defaultResult() by
     * default, so a malformed subtree contributes null instead of raising.
     */
    @Override
    public ReturnBean visit(GrammarParser.Rule41Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule42Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }


    @Override
    public ReturnBean visit(GrammarParser.Rule43Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule44Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }


    @Override
    public ReturnBean visit(GrammarParser.Rule45Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visitRule46(GrammarParser.Rule46Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule47Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }


    @Override
    public ReturnBean visit(GrammarParser.Rule48Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }


    @Override
    public ReturnBean visit(GrammarParser.Rule49Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule50Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }





    @Override
    public ReturnBean visit(GrammarParser.Rule51Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }






    /**
     * Replacing aggregateResult in a subclass, for example to collect every child's value into a
     * list, changes the result of this handler and every other one here at once, since all of them
     * route through visitChildren.
     */
    @Override
    public ReturnBean visit(GrammarParser.Rule52Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }


    @Override
    public ReturnBean visit(GrammarParser.Rule53Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule54Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule55Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule56Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule57Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule58Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule59Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule60Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule61Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule62Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule63Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule64Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule65Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule66Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule67Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    @Override
    public ReturnBean visit(GrammarParser.Rule68Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }

    /**
     * A subclass that overrides defaultResult changes what Rule69 and every other childless node
     * yields, for example an empty collection instead of null.
     */
    @Override
    public ReturnBean visit(GrammarParser.Rule69Context ctx) {
        return (ReturnBean)this.visitChildren(ctx);
    }
}
