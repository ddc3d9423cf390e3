/*
 * Tokens of the OpenGL Shading Language, for GlslParser. The source reaching the lexer has already
 * been through the C preprocessor, except the #version, #extension and #pragma lines, which come
 * back as whole directive lines (HASH, DIRECTIVE_NAME, DIRECTIVE_TEXT, DIRECTIVE_END).
 */
lexer grammar GlslLexer;

// storage, layout and auxiliary qualifiers
ATTRIBUTE : 'attribute' ;
CONST : 'const' ;
UNIFORM : 'uniform' ;
VARYING : 'varying' ;
BUFFER : 'buffer' ;
SHARED : 'shared' ;
COHERENT : 'coherent' ;
VOLATILE : 'volatile' ;
RESTRICT : 'restrict' ;
READONLY : 'readonly' ;
WRITEONLY : 'writeonly' ;
LAYOUT : 'layout' ;
CENTROID : 'centroid' ;
PATCH : 'patch' ;
SAMPLE : 'sample' ;
SUBROUTINE : 'subroutine' ;
IN : 'in' ;
OUT : 'out' ;
INOUT : 'inout' ;

// interpolation, invariance and precision
FLAT : 'flat' ;
SMOOTH : 'smooth' ;
NOPERSPECTIVE : 'noperspective' ;
INVARIANT : 'invariant' ;
PRECISE : 'precise' ;
PRECISION : 'precision' ;
HIGH_PRECISION : 'highp' ;
MEDIUM_PRECISION : 'mediump' ;
LOW_PRECISION : 'lowp' ;

// statements
BREAK : 'break' ;
CONTINUE : 'continue' ;
DO : 'do' ;
FOR : 'for' ;
WHILE : 'while' ;
SWITCH : 'switch' ;
CASE : 'case' ;
DEFAULT : 'default' ;
IF : 'if' ;
ELSE : 'else' ;
DISCARD : 'discard' ;
RETURN : 'return' ;
STRUCT : 'struct' ;

// built-in types
VOID : 'void' ;
BOOL : 'bool' ;
INT : 'int' ;
UINT : 'uint' ;
FLOAT : 'float' ;
DOUBLE : 'double' ;
VECTOR : [bdiu]? 'vec' [234] ;
MATRIX : 'd'? 'mat' [234] ( 'x' [234] )? ;
ATOMIC_UINT : 'atomic_uint' ;
SAMPLER : [iu]? 'sampler' OPAQUE_SHAPE? 'Shadow'? ;
IMAGE : [iu]? 'image' OPAQUE_SHAPE ;
TEXTURE : [iu]? 'texture' OPAQUE_SHAPE ;
SUBPASS_INPUT : [iu]? 'subpassInput' 'MS'? ;

fragment OPAQUE_SHAPE : ( '1D' | '2D' | '3D' | 'Cube' | '2DRect' | 'Buffer' | '2DMS' | 'ExternalOES' ) 'Array'? ;

// literals
BOOLCONSTANT : 'true' | 'false' ;
DOUBLECONSTANT : FLOAT_BODY ( 'lf' | 'LF' ) ;
FLOATCONSTANT : FLOAT_BODY [fF]? ;
UINTCONSTANT : INTEGER_BODY [uU] ;
INTCONSTANT : INTEGER_BODY ;

fragment FLOAT_BODY
   : DIGIT+ '.' DIGIT* EXPONENT?
   | '.' DIGIT+ EXPONENT?
   | DIGIT+ EXPONENT
   ;
fragment EXPONENT : [eE] [+-]? DIGIT+ ;
fragment INTEGER_BODY : '0' [xX] [0-9a-fA-F]+ | DIGIT+ ;
fragment DIGIT : [0-9] ;

// operators and punctuation
LEFT_OP : '<<' ;
RIGHT_OP : '>>' ;
INC_OP : '++' ;
DEC_OP : '--' ;
LE_OP : '<=' ;
GE_OP : '>=' ;
EQ_OP : '==' ;
NE_OP : '!=' ;
AND_OP : '&&' ;
OR_OP : '||' ;
XOR_OP : '^^' ;
MUL_ASSIGN : '*=' ;
DIV_ASSIGN : '/=' ;
ADD_ASSIGN : '+=' ;
MOD_ASSIGN : '%=' ;
LEFT_ASSIGN : '<<=' ;
RIGHT_ASSIGN : '>>=' ;
AND_ASSIGN : '&=' ;
XOR_ASSIGN : '^=' ;
OR_ASSIGN : '|=' ;
SUB_ASSIGN : '-=' ;
LEFT_PAREN : '(' ;
RIGHT_PAREN : ')' ;
LEFT_BRACKET : '[' ;
RIGHT_BRACKET : ']' ;
LEFT_BRACE : '{' ;
RIGHT_BRACE : '}' ;
DOT : '.' ;
COMMA : ',' ;
COLON : ':' ;
EQUAL : '=' ;
SEMICOLON : ';' ;
BANG : '!' ;
DASH : '-' ;
TILDE : '~' ;
PLUS : '+' ;
STAR : '*' ;
SLASH : '/' ;
PERCENT : '%' ;
LEFT_ANGLE : '<' ;
RIGHT_ANGLE : '>' ;
VERTICAL_BAR : '|' ;
CARET : '^' ;
AMPERSAND : '&' ;
QUESTION : '?' ;

IDENTIFIER : [a-zA-Z_] [a-zA-Z_0-9]* ;

BLOCK_COMMENT : '/*' .*? '*/' -> skip ;
LINE_COMMENT : '//' ~[\r\n]* -> skip ;
LINE_CONTINUATION : '\\' '\r'? '\n' -> skip ;
WHITESPACE : [ \t\r\n\f]+ -> skip ;

// a directive line: '#', its name, the rest of the line
HASH : '#' -> pushMode(DIRECTIVE) ;

mode DIRECTIVE;

DIRECTIVE_SPACE : [ \t]+ -> skip ;
DIRECTIVE_NAME : [a-zA-Z_] [a-zA-Z_0-9]* -> mode(DIRECTIVE_BODY) ;
DIRECTIVE_OTHER : ~[ \t\r\na-zA-Z_] ( ~[\\\r\n] | '\\' '\r'? '\n' | '\\' )* -> type(DIRECTIVE_TEXT), mode(DIRECTIVE_BODY) ;
DIRECTIVE_EMPTY_END : '\r'? '\n' -> type(DIRECTIVE_END), popMode ;

mode DIRECTIVE_BODY;

DIRECTIVE_BODY_SPACE : [ \t]+ -> skip ;
DIRECTIVE_TEXT : ~[ \t\r\n] ( ~[\\\r\n] | '\\' '\r'? '\n' | '\\' )* ;
DIRECTIVE_END : '\r'? '\n' -> popMode ;
