/*
 * The OpenGL Shading Language, after preprocessing: declarations (qualifiers, layouts, interface
 * blocks, structs, precision statements), functions and statements. The shader interface readers
 * walk the tree from translationUnit: a uniform block is a declaration with a typeQualifier, a
 * name and a structDeclarationList; a plain uniform, in or out variable is an initDeclaratorList.
 */
parser grammar GlslParser;

options { tokenVocab = GlslLexer; }

translationUnit
   : externalDeclaration* EOF
   ;

variableIdentifier
   : identifier
   ;

primaryExpression
   : variableIdentifier
   | INTCONSTANT
   | UINTCONSTANT
   | FLOATCONSTANT
   | DOUBLECONSTANT
   | BOOLCONSTANT
   | LEFT_PAREN expression RIGHT_PAREN
   ;

postfixExpression
   : primaryExpression
   | functionCall
   | postfixExpression LEFT_BRACKET integerExpression RIGHT_BRACKET
   | postfixExpression DOT functionCall
   | postfixExpression DOT fieldSelection
   | postfixExpression ( INC_OP | DEC_OP )
   ;

fieldSelection
   : identifier
   ;

integerExpression
   : expression
   ;

functionCall
   : functionIdentifier LEFT_PAREN functionCallArguments? RIGHT_PAREN
   ;

functionIdentifier
   : typeSpecifier
   ;

functionCallArguments
   : VOID
   | assignmentExpression ( COMMA assignmentExpression )*
   ;

unaryExpression
   : postfixExpression
   | ( INC_OP | DEC_OP ) unaryExpression
   | unaryOperator unaryExpression
   ;

unaryOperator
   : PLUS
   | DASH
   | BANG
   | TILDE
   ;

assignmentExpression
   : unaryExpression assignmentOperator assignmentExpression
   | binaryExpression
   ;

assignmentOperator
   : EQUAL
   | MUL_ASSIGN
   | DIV_ASSIGN
   | MOD_ASSIGN
   | ADD_ASSIGN
   | SUB_ASSIGN
   | LEFT_ASSIGN
   | RIGHT_ASSIGN
   | AND_ASSIGN
   | XOR_ASSIGN
   | OR_ASSIGN
   ;

// operators from the tightest binding to the loosest; the conditional operator comes last
binaryExpression
   : unaryExpression
   | binaryExpression ( STAR | SLASH | PERCENT ) binaryExpression
   | binaryExpression ( PLUS | DASH ) binaryExpression
   | binaryExpression ( LEFT_OP | RIGHT_OP ) binaryExpression
   | binaryExpression ( LEFT_ANGLE | RIGHT_ANGLE | LE_OP | GE_OP ) binaryExpression
   | binaryExpression ( EQ_OP | NE_OP ) binaryExpression
   | binaryExpression AMPERSAND binaryExpression
   | binaryExpression CARET binaryExpression
   | binaryExpression VERTICAL_BAR binaryExpression
   | binaryExpression AND_OP binaryExpression
   | binaryExpression XOR_OP binaryExpression
   | binaryExpression OR_OP binaryExpression
   | binaryExpression QUESTION expression COLON assignmentExpression
   ;

expression
   : assignmentExpression ( COMMA assignmentExpression )*
   ;

constantExpression
   : binaryExpression
   ;

declaration
   : functionPrototype SEMICOLON
   | initDeclaratorList SEMICOLON
   | PRECISION precisionQualifier typeSpecifier SEMICOLON
   | typeQualifier identifier LEFT_BRACE structDeclarationList RIGHT_BRACE ( identifier arraySpecifier? )? SEMICOLON
   | typeQualifier identifierList? SEMICOLON
   ;

identifierList
   : identifier ( COMMA identifier )*
   ;

functionPrototype
   : fullySpecifiedType identifier LEFT_PAREN functionParameters? RIGHT_PAREN
   ;

functionParameters
   : parameterDeclaration ( COMMA parameterDeclaration )*
   ;

parameterDeclarator
   : typeSpecifier identifier arraySpecifier?
   ;

parameterDeclaration
   : typeQualifier? ( parameterDeclarator | parameterTypeSpecifier )
   ;

parameterTypeSpecifier
   : typeSpecifier
   ;

initDeclaratorList
   : singleDeclaration ( COMMA typelessDeclaration )*
   ;

singleDeclaration
   : fullySpecifiedType typelessDeclaration?
   ;

typelessDeclaration
   : identifier arraySpecifier? ( EQUAL initializer )?
   ;

fullySpecifiedType
   : typeQualifier? typeSpecifier
   ;

invariantQualifier
   : INVARIANT
   ;

interpolationQualifier
   : SMOOTH
   | FLAT
   | NOPERSPECTIVE
   ;

layoutQualifier
   : LAYOUT LEFT_PAREN layoutQualifierIdList RIGHT_PAREN
   ;

layoutQualifierIdList
   : layoutQualifierId ( COMMA layoutQualifierId )*
   ;

layoutQualifierId
   : identifier ( EQUAL constantExpression )?
   | SHARED
   ;

preciseQualifier
   : PRECISE
   ;

typeQualifier
   : singleTypeQualifier+
   ;

singleTypeQualifier
   : storageQualifier
   | layoutQualifier
   | precisionQualifier
   | interpolationQualifier
   | invariantQualifier
   | preciseQualifier
   ;

storageQualifier
   : CONST
   | IN
   | OUT
   | INOUT
   | CENTROID
   | PATCH
   | SAMPLE
   | UNIFORM
   | BUFFER
   | SHARED
   | COHERENT
   | VOLATILE
   | RESTRICT
   | READONLY
   | WRITEONLY
   | SUBROUTINE ( LEFT_PAREN typeNameList RIGHT_PAREN )?
   | ATTRIBUTE
   | VARYING
   ;

typeNameList
   : typeName ( COMMA typeName )*
   ;

typeName
   : IDENTIFIER
   ;

typeSpecifier
   : typeSpecifierNonarray arraySpecifier?
   ;

arraySpecifier
   : dimension+
   ;

dimension
   : LEFT_BRACKET constantExpression? RIGHT_BRACKET
   ;

typeSpecifierNonarray
   : VOID
   | BOOL
   | INT
   | UINT
   | FLOAT
   | DOUBLE
   | VECTOR
   | MATRIX
   | ATOMIC_UINT
   | SAMPLER
   | IMAGE
   | TEXTURE
   | SUBPASS_INPUT
   | structSpecifier
   | typeName
   ;

precisionQualifier
   : HIGH_PRECISION
   | MEDIUM_PRECISION
   | LOW_PRECISION
   ;

structSpecifier
   : STRUCT identifier? LEFT_BRACE structDeclarationList RIGHT_BRACE
   ;

structDeclarationList
   : structDeclaration+
   ;

structDeclaration
   : typeQualifier? typeSpecifier structDeclaratorList SEMICOLON
   ;

structDeclaratorList
   : structDeclarator ( COMMA structDeclarator )*
   ;

structDeclarator
   : identifier arraySpecifier?
   ;

initializer
   : assignmentExpression
   | LEFT_BRACE initializerList COMMA? RIGHT_BRACE
   ;

initializerList
   : initializer ( COMMA initializer )*
   ;

declarationStatement
   : declaration
   ;

statement
   : compoundStatement
   | simpleStatement
   ;

simpleStatement
   : declarationStatement
   | expressionStatement
   | selectionStatement
   | switchStatement
   | caseLabel
   | iterationStatement
   | jumpStatement
   | preprocessorDirective
   ;

compoundStatement
   : LEFT_BRACE statementList? RIGHT_BRACE
   ;

statementList
   : statement+
   ;

expressionStatement
   : expression? SEMICOLON
   ;

selectionStatement
   : IF LEFT_PAREN expression RIGHT_PAREN selectionRestStatement
   ;

selectionRestStatement
   : statement ( ELSE statement )?
   ;

condition
   : fullySpecifiedType identifier EQUAL initializer
   | expression
   ;

switchStatement
   : SWITCH LEFT_PAREN expression RIGHT_PAREN LEFT_BRACE statementList? RIGHT_BRACE
   ;

caseLabel
   : CASE expression COLON
   | DEFAULT COLON
   ;

iterationStatement
   : WHILE LEFT_PAREN condition RIGHT_PAREN statement
   | DO statement WHILE LEFT_PAREN expression RIGHT_PAREN SEMICOLON
   | FOR LEFT_PAREN forInitStatement forRestStatement RIGHT_PAREN statement
   ;

forInitStatement
   : declarationStatement
   | expressionStatement
   ;

forRestStatement
   : condition? SEMICOLON expression?
   ;

jumpStatement
   : CONTINUE SEMICOLON
   | BREAK SEMICOLON
   | RETURN expression? SEMICOLON
   | DISCARD SEMICOLON
   ;

externalDeclaration
   : functionDefinition
   | declaration
   | preprocessorDirective
   | SEMICOLON
   ;

functionDefinition
   : functionPrototype compoundStatement
   ;

// a #version, #extension or #pragma line (or any other directive left in the source)
preprocessorDirective
   : HASH DIRECTIVE_NAME? DIRECTIVE_TEXT? ( DIRECTIVE_END | EOF )
   ;

identifier
   : IDENTIFIER
   ;
