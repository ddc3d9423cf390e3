/*
 * Declares a parse-tree listener for a GLSL grammar in which each parser context type gets its own
 * overloaded enterRule and exitRule method, on top of the methods inherited from ANTLR's
 * ParseTreeListener. Java resolves these overloads at compile time from the static type of the
 * argument, so a caller must hold the concrete GlslParser context class to reach the matching
 * method, and no overload here accepts a plain ParserRuleContext. None of the methods has a
 * default body, so an implementation must supply both the enter and the exit side for every listed
 * context, plus the inherited terminal, error-node and every-rule callbacks.
 */
package net.selvotro.feather;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Extending ParseTreeListener lets an implementation be passed wherever the standard ANTLR
 * listener type is expected, but code typed as ParseTreeListener can only call the inherited
 * callbacks, not these overloads.
 */
public interface GrammarListener2 extends ParseTreeListener {

    /**
     * Pair for the translation-unit context; every pair below has the same shape, one enterRule
     * and one exitRule overload that take the same context class.
     */
    void enterRule(GlslParser.TranslationUnitContext ctx);

    void exitRule(GlslParser.TranslationUnitContext ctx);

    void enterRule(GlslParser.ExternalDeclarationContext ctx);

    void exitRule(GlslParser.ExternalDeclarationContext ctx);

    /**
     * Function-definition pair; prototype, declarator and header contexts have their own pairs
     * further down, so an implementation following a function sees several separate overloads.
     */
    void enterRule(GlslParser.FunctionDefinitionContext ctx);

    void exitRule(GlslParser.FunctionDefinitionContext ctx);

    /**
     * Statement contexts start here: compound statements, statement lists, and the general,
     * simple, declaration and expression statement forms each get their own pair.
     */
    void enterRule(GlslParser.CompoundStatementContext ctx);

    void exitRule(GlslParser.CompoundStatementContext ctx);

    void enterRule(GlslParser.StatementListContext ctx);

    void exitRule(GlslParser.StatementListContext ctx);

    void enterRule(GlslParser.StatementContext ctx);

    void exitRule(GlslParser.StatementContext ctx);

    void enterRule(GlslParser.SimpleStatementContext ctx);

    void exitRule(GlslParser.SimpleStatementContext ctx);

    void enterRule(GlslParser.DeclarationStatementContext ctx);

    void exitRule(GlslParser.DeclarationStatementContext ctx);

    void enterRule(GlslParser.ExpressionStatementContext ctx);

    void exitRule(GlslParser.ExpressionStatementContext ctx);

    /**
     * Selection, condition, switch and case-label contexts, plus the no-new-scope statement; the
     * switch body and the case labels have pairs separate from the switch statement itself.
     */
    void enterRule(GlslParser.SelectionStatementContext ctx);

    void exitRule(GlslParser.SelectionStatementContext ctx);

    void enterRule(GlslParser.SelectionRestStatementContext ctx);

    void exitRule(GlslParser.SelectionRestStatementContext ctx);

    void enterRule(GlslParser.ConditionContext ctx);

    void exitRule(GlslParser.ConditionContext ctx);

    void enterRule(GlslParser.SwitchStatementContext ctx);

    void exitRule(GlslParser.SwitchStatementContext ctx);

    void enterRule(GlslParser.SwitchBodyContext ctx);

    void exitRule(GlslParser.SwitchBodyContext ctx);

    void enterRule(GlslParser.CaseLabelContext ctx);

    void exitRule(GlslParser.CaseLabelContext ctx);

    void enterRule(GlslParser.CaseLabelListContext ctx);

    void exitRule(GlslParser.CaseLabelListContext ctx);

    void enterRule(GlslParser.StatementNoNewScopeContext ctx);

    void exitRule(GlslParser.StatementNoNewScopeContext ctx);

    /**
     * Loop contexts: the iteration statement, its rest part, and the for-loop init and rest parts,
     * followed by the jump statement pair.
     */
    void enterRule(GlslParser.IterationStatementContext ctx);

    void exitRule(GlslParser.IterationStatementContext ctx);

    void enterRule(GlslParser.IterationRestStatementContext ctx);

    void exitRule(GlslParser.IterationRestStatementContext ctx);

    void enterRule(GlslParser.ForInitStatementContext ctx);

    void exitRule(GlslParser.ForInitStatementContext ctx);

    void enterRule(GlslParser.ForRestStatementContext ctx);

    void exitRule(GlslParser.ForRestStatementContext ctx);

    void enterRule(GlslParser.JumpStatementContext ctx);

    void exitRule(GlslParser.JumpStatementContext ctx);

    /**
     * Declaration contexts begin here, covering function prototypes, declarators and headers, then
     * parameter declarations, parameter declarators and parameter qualifiers.
     */
    void enterRule(GlslParser.DeclarationContext ctx);

    void exitRule(GlslParser.DeclarationContext ctx);

    void enterRule(GlslParser.FunctionPrototypeContext ctx);

    void exitRule(GlslParser.FunctionPrototypeContext ctx);

    void enterRule(GlslParser.FunctionDeclaratorContext ctx);

    void exitRule(GlslParser.FunctionDeclaratorContext ctx);

    void enterRule(GlslParser.FunctionHeaderContext ctx);

    void exitRule(GlslParser.FunctionHeaderContext ctx);

    void enterRule(GlslParser.ParameterDeclarationContext ctx);

    void exitRule(GlslParser.ParameterDeclarationContext ctx);

    void enterRule(GlslParser.ParameterDeclaratorContext ctx);

    void exitRule(GlslParser.ParameterDeclaratorContext ctx);

    void enterRule(GlslParser.ParameterQualifierContext ctx);

    void exitRule(GlslParser.ParameterQualifierContext ctx);

    /**
     * Declarator lists and single declarations, then the fully specified type and the qualifier
     * kinds: invariant, interpolation, layout with its id list and ids, precise, and the combined
     * type qualifier.
     */
    void enterRule(GlslParser.InitDeclaratorListContext ctx);

    void exitRule(GlslParser.InitDeclaratorListContext ctx);

    void enterRule(GlslParser.SingleDeclarationContext ctx);

    void exitRule(GlslParser.SingleDeclarationContext ctx);

    void enterRule(GlslParser.FullySpecifiedTypeContext ctx);

    void exitRule(GlslParser.FullySpecifiedTypeContext ctx);

    void enterRule(GlslParser.InvariantQualifierContext ctx);

    void exitRule(GlslParser.InvariantQualifierContext ctx);

    void enterRule(GlslParser.InterpolationQualifierContext ctx);

    void exitRule(GlslParser.InterpolationQualifierContext ctx);

    void enterRule(GlslParser.LayoutQualifierContext ctx);

    void exitRule(GlslParser.LayoutQualifierContext ctx);

    void enterRule(GlslParser.LayoutQualifierIdListContext ctx);

    void exitRule(GlslParser.LayoutQualifierIdListContext ctx);

    void enterRule(GlslParser.LayoutQualifierIdContext ctx);

    void exitRule(GlslParser.LayoutQualifierIdContext ctx);

    void enterRule(GlslParser.PreciseQualifierContext ctx);

    void exitRule(GlslParser.PreciseQualifierContext ctx);

    void enterRule(GlslParser.TypeQualifierContext ctx);

    void exitRule(GlslParser.TypeQualifierContext ctx);

    /**
     * Single type qualifiers, storage qualifiers and type-name lists sit between the qualifier
     * group and the type-specifier group.
     */
    void enterRule(GlslParser.SingleTypeQualifierContext ctx);

    void exitRule(GlslParser.SingleTypeQualifierContext ctx);

    void enterRule(GlslParser.StorageQualifierContext ctx);

    void exitRule(GlslParser.StorageQualifierContext ctx);

    void enterRule(GlslParser.TypeNameListContext ctx);

    void exitRule(GlslParser.TypeNameListContext ctx);

    /**
     * Type specifiers with and without the array suffix, the array specifier itself and precision
     * qualifiers.
     */
    void enterRule(GlslParser.TypeSpecifierContext ctx);

    void exitRule(GlslParser.TypeSpecifierContext ctx);

    void enterRule(GlslParser.ArraySpecifierContext ctx);

    void exitRule(GlslParser.ArraySpecifierContext ctx);

    void enterRule(GlslParser.TypeSpecifierNonarrayContext ctx);

    void exitRule(GlslParser.TypeSpecifierNonarrayContext ctx);

    void enterRule(GlslParser.PrecisionQualifierContext ctx);

    void exitRule(GlslParser.PrecisionQualifierContext ctx);

    /**
     * Struct contexts: the specifier, declaration list, declaration, declarator list and
     * declarator each have a separate pair.
     */
    void enterRule(GlslParser.StructSpecifierContext ctx);

    void exitRule(GlslParser.StructSpecifierContext ctx);

    void enterRule(GlslParser.StructDeclarationListContext ctx);

    void exitRule(GlslParser.StructDeclarationListContext ctx);

    void enterRule(GlslParser.StructDeclarationContext ctx);

    void exitRule(GlslParser.StructDeclarationContext ctx);

    void enterRule(GlslParser.StructDeclaratorListContext ctx);

    void exitRule(GlslParser.StructDeclaratorListContext ctx);

    void enterRule(GlslParser.StructDeclaratorContext ctx);

    void exitRule(GlslParser.StructDeclaratorContext ctx);

    /**
     * Initializer and initializer-list contexts, ahead of the expression group.
     */
    void enterRule(GlslParser.InitializerContext ctx);

    void exitRule(GlslParser.InitializerContext ctx);

    void enterRule(GlslParser.InitializerListContext ctx);

    void exitRule(GlslParser.InitializerListContext ctx);

    /**
     * Expression contexts begin here, from the top-level expression through assignment and its
     * operator.
     */
    void enterRule(GlslParser.ExpressionContext ctx);

    void exitRule(GlslParser.ExpressionContext ctx);

    void enterRule(GlslParser.AssignmentExpressionContext ctx);

    void exitRule(GlslParser.AssignmentExpressionContext ctx);

    void enterRule(GlslParser.AssignmentOperatorContext ctx);

    void exitRule(GlslParser.AssignmentOperatorContext ctx);

    /**
     * Conditional and binary expression contexts; there is a single binary-expression pair rather
     * than one pair per operator.
     */
    void enterRule(GlslParser.ConditionalExpressionContext ctx);

    void exitRule(GlslParser.ConditionalExpressionContext ctx);

    void enterRule(GlslParser.BinaryExpressionContext ctx);

    void exitRule(GlslParser.BinaryExpressionContext ctx);

    /**
     * Unary expressions and their operator, followed by postfix and primary expressions.
     */
    void enterRule(GlslParser.UnaryExpressionContext ctx);

    void exitRule(GlslParser.UnaryExpressionContext ctx);

    void enterRule(GlslParser.UnaryOperatorContext ctx);

    void exitRule(GlslParser.UnaryOperatorContext ctx);

    void enterRule(GlslParser.PostfixExpressionContext ctx);

    void exitRule(GlslParser.PostfixExpressionContext ctx);

    void enterRule(GlslParser.PrimaryExpressionContext ctx);

    void exitRule(GlslParser.PrimaryExpressionContext ctx);

    /**
     * Function-call contexts: the call, its argument list and the called identifier each have a
     * pair.
     */
    void enterRule(GlslParser.FunctionCallContext ctx);

    void exitRule(GlslParser.FunctionCallContext ctx);

    void enterRule(GlslParser.FunctionCallArgumentsContext ctx);

    void exitRule(GlslParser.FunctionCallArgumentsContext ctx);

    void enterRule(GlslParser.FunctionIdentifierContext ctx);

    void exitRule(GlslParser.FunctionIdentifierContext ctx);

    /**
     * Field selection, constant expression and variable identifier contexts.
     */
    void enterRule(GlslParser.FieldSelectionContext ctx);

    void exitRule(GlslParser.FieldSelectionContext ctx);

    void enterRule(GlslParser.ConstantExpressionContext ctx);

    void exitRule(GlslParser.ConstantExpressionContext ctx);

    void enterRule(GlslParser.VariableIdentifierContext ctx);

    void exitRule(GlslParser.VariableIdentifierContext ctx);

    /**
     * Literal context, the last pair the interface declares.
     */
    void enterRule(GlslParser.LiteralContext ctx);

    void exitRule(GlslParser.LiteralContext ctx);
}
