/*
 * Walks a GLSL parse tree and records the shader's interface into the ShaderInterface passed in:
 * uniform blocks with their binding and typed members, standalone uniforms, and in/out variables
 * with their layout location. The three overrides at the end route grammar callbacks: a
 * declaration goes to visitInterfaceBlock, an init-declarator list goes to the visitDeclaration
 * overload for that context, and a struct declaration goes to visitBlockMember. While a uniform
 * block is walked, the block fields hold its name, binding and member map. Members are collected
 * only while that map is set.
 */
package net.selvotro.feather;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Visitor that walks the GLSL parse tree to extract shader interface information.
 */
public class GlslInterfaceVisitor extends GlslParserBaseVisitor<Void> {

    /**
     * Collects every uniform, block, input and output found; this visitor only adds to it.
     */
    private final ShaderInterface tracker;
    /**
     * Per-block state, set only for the span of visitInterfaceBlock. A non-null blockMembers is
     * what tells visitBlockMember it is inside a uniform block.
     */
    private String blockName = null;
    private int blockBinding = -1;
    private Map<String, BlockMember> blockMembers = null;

    public GlslInterfaceVisitor(ShaderInterface tracker) {
        this.tracker = tracker;
    }

    /**
     * Records a block only when the declaration has the full shape: qualifier, braces, at least
     * one member and a closing semicolon. Any other declaration, or a block without a uniform
     * qualifier, is just traversed, so nested declarations are still reached.
     */
    public Void visitInterfaceBlock(GlslParser.DeclarationContext ctx) {
        if (ctx.typeQualifier() == null || ctx.structDeclarationList() == null ||
                ctx.structDeclarationList().structDeclaration().size() < 1 ||
                ctx.LEFT_BRACE() == null || ctx.RIGHT_BRACE() == null || ctx.SEMICOLON() == null) {
            return visitChildren(ctx);
        }

        GlslParser.TypeQualifierContext qualifier = ctx.typeQualifier();
        if (!isUniformQualifier(qualifier)) {
            return visitChildren(ctx);
        }

        // The first identifier is taken as the block name. Binding is -1 when the layout has no
        // parsable binding.
        String interfaceName = ctx.identifier(0).getText();
        int binding = parseBindingIndex(qualifier);

        // The state is set before the children are visited so that visitBlockMember fills this
        // map. The LinkedHashMap keeps declaration order, and a repeated member name overwrites
        // the earlier entry in its original position.
        this.blockName = interfaceName;
        this.blockBinding = binding;
        this.blockMembers = new LinkedHashMap<>();

        visitChildren(ctx);

        tracker.addUniformBlock(interfaceName, binding, blockMembers);

        // Clearing the state stops struct declarations met later, outside any uniform block, from
        // landing in a stale map.
        this.blockName = null;
        this.blockBinding = -1;
        this.blockMembers = null;

        return null;
    }

    /**
     * Adds one entry per declarator name, all sharing the member's type; for example, vec4 a, b;
     * inside a block adds a and b as FLOAT_VEC4. Nothing is recorded outside a uniform block, or
     * for a type that toUniformType does not map.
     */
    public Void visitBlockMember(GlslParser.StructDeclarationContext ctx) {
        if (this.blockMembers == null || ctx.typeSpecifier() == null) {
            return visitChildren(ctx);
        }

        String typeSpec = ctx.typeSpecifier().getText();
        GlslType uniformType = toUniformType(typeSpec);
        if (uniformType == null) {
            return visitChildren(ctx);
        }

        if (ctx.structDeclaratorList() != null) {
            List<GlslParser.StructDeclaratorContext> declarators = ctx.structDeclaratorList().structDeclarator();
            for (GlslParser.StructDeclaratorContext declarator : declarators) {
                if (declarator.identifier() != null) {
                    String memberName = declarator.identifier().getText();
                    this.blockMembers.put(memberName, new BlockMember(memberName, uniformType));
                }
            }
        }

        return visitChildren(ctx);
    }

    /**
     * Routes a declaration by its first uniform, in or out storage qualifier. A declaration with
     * none of these is only traversed.
     */
    public Void visitDeclaration(GlslParser.InitDeclaratorListContext ctx) {
        GlslParser.SingleDeclarationContext singleDecl = ctx.singleDeclaration();

        if (singleDecl == null || singleDecl.fullySpecifiedType() == null) {
            return visitChildren(ctx);
        }

        GlslParser.FullySpecifiedTypeContext typeCtx = singleDecl.fullySpecifiedType();
        String storageQualifier = getStorageQualifier(typeCtx);

        if (storageQualifier == null) {
            return visitChildren(ctx);
        }

        // Uniforms need a mapped type and are dropped otherwise. Inputs and outputs keep the raw
        // type text, which is an empty string when there is no type specifier.
        String typeSpec = getTypeSpecifier(typeCtx);

        switch (storageQualifier) {
            case "uniform":
                GlslType uniformType = toUniformType(typeSpec);
                if (uniformType != null) {
                    registerUniformDecl(singleDecl, ctx, uniformType);
                }
                break;

            case "in":
                registerInOutDecl(singleDecl, ctx, typeSpec, true);
                break;

            case "out":
                registerInOutDecl(singleDecl, ctx, typeSpec, false);
                break;
        }

        return visitChildren(ctx);
    }

    /**
     * The first name comes from the single declaration and any further comma-separated names from
     * the extra list entries, all with one type; for example, uniform float a, b; adds a and b as
     * FLOAT.
     */
    private void registerUniformDecl(GlslParser.SingleDeclarationContext singleDecl,
                                     GlslParser.InitDeclaratorListContext ctx,
                                     GlslType uniformType) {
        if (singleDecl.typelessDeclaration() != null && singleDecl.typelessDeclaration().identifier() != null) {
            String name = singleDecl.typelessDeclaration().identifier().getText();
            tracker.addUniform(name, uniformType);
        }

        List<GlslParser.TypelessDeclarationContext> typelessDecls = ctx.typelessDeclaration();
        for (GlslParser.TypelessDeclarationContext typeless : typelessDecls) {
            if (typeless.identifier() != null) {
                String additionalName = typeless.identifier().getText();
                tracker.addUniform(additionalName, uniformType);
            }
        }
    }

    /**
     * Reads the location once and applies it to every name, so layout(location = 2) out vec4 a, b;
     * records both a and b at location 2. A location of -1 means none was usable.
     */
    private void registerInOutDecl(GlslParser.SingleDeclarationContext singleDecl,
                                   GlslParser.InitDeclaratorListContext ctx,
                                   String typeSpec,
                                   boolean isInput) {
        int location = -1;
        if (singleDecl.fullySpecifiedType() != null && singleDecl.fullySpecifiedType().typeQualifier() != null) {
            location = parseLocationIndex(singleDecl.fullySpecifiedType().typeQualifier());
        }

        if (singleDecl.typelessDeclaration() != null && singleDecl.typelessDeclaration().identifier() != null) {
            String name = singleDecl.typelessDeclaration().identifier().getText();
            if (isInput) {
                tracker.addInput(name, typeSpec, location);
            } else {
                tracker.addOutput(name, typeSpec, location);
            }
        }

        List<GlslParser.TypelessDeclarationContext> typelessDecls = ctx.typelessDeclaration();
        for (GlslParser.TypelessDeclarationContext typeless : typelessDecls) {
            if (typeless.identifier() != null) {
                String additionalName = typeless.identifier().getText();
                if (isInput) {
                    tracker.addInput(additionalName, typeSpec, location);
                } else {
                    tracker.addOutput(additionalName, typeSpec, location);
                }
            }
        }
    }

    /**
     * Scans the qualifiers in order and returns the first storage qualifier that is uniform, in or
     * out. For example, layout(location = 0) in vec3 p yields in, because the layout entry has no
     * storage qualifier. Returns null when no such qualifier exists.
     */
    private String getStorageQualifier(GlslParser.FullySpecifiedTypeContext typeCtx) {
        if (typeCtx.typeQualifier() == null) {
            return null;
        }

        GlslParser.TypeQualifierContext qualifier = typeCtx.typeQualifier();
        List<GlslParser.SingleTypeQualifierContext> singleQualifiers = qualifier.singleTypeQualifier();

        for (GlslParser.SingleTypeQualifierContext singleQual : singleQualifiers) {
            if (singleQual.storageQualifier() != null) {
                GlslParser.StorageQualifierContext storageQual = singleQual.storageQualifier();

                if (storageQual.UNIFORM() != null) {
                    return "uniform";
                } else if (storageQual.IN() != null) {
                    return "in";
                } else if (storageQual.OUT() != null) {
                    return "out";
                }
            }
        }

        return null;
    }

    /**
     * True when any storage qualifier is uniform, whatever its position among layout or other
     * qualifiers.
     */
    private boolean isUniformQualifier(GlslParser.TypeQualifierContext qualifier) {
        List<GlslParser.SingleTypeQualifierContext> singleQualifiers = qualifier.singleTypeQualifier();

        for (GlslParser.SingleTypeQualifierContext singleQual : singleQualifiers) {
            if (singleQual.storageQualifier() != null) {
                if (singleQual.storageQualifier().UNIFORM() != null) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Finds the first layout entry named exactly binding that has a value and parses its text as a
     * decimal int; an entry without a value is skipped. A value such as 1+1 or 0x2 fails
     * Integer.parseInt, and the method then returns -1 at once without scanning further.
     */
    private int parseBindingIndex(GlslParser.TypeQualifierContext qualifier) {
        if (qualifier == null) {
            return -1;
        }

        List<GlslParser.SingleTypeQualifierContext> singleQualifiers = qualifier.singleTypeQualifier();

        for (GlslParser.SingleTypeQualifierContext singleQual : singleQualifiers) {
            if (singleQual.layoutQualifier() != null) {
                GlslParser.LayoutQualifierContext layout = singleQual.layoutQualifier();
                List<GlslParser.LayoutQualifierIdContext> ids = layout.layoutQualifierIdList().layoutQualifierId();

                for (GlslParser.LayoutQualifierIdContext id : ids) {
                    if (id.identifier() != null && id.identifier().getText().equals("binding")) {
                        if (id.constantExpression() != null) {
                            try {
                                String expr = id.constantExpression().getText();
                                return Integer.parseInt(expr);
                            } catch (NumberFormatException e) {
                                return -1;
                            }
                        }
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Same search and -1 results as parseBindingIndex, but for the location key.
     */
    private int parseLocationIndex(GlslParser.TypeQualifierContext qualifier) {
        if (qualifier == null) {
            return -1;
        }

        List<GlslParser.SingleTypeQualifierContext> singleQualifiers = qualifier.singleTypeQualifier();

        for (GlslParser.SingleTypeQualifierContext singleQual : singleQualifiers) {
            if (singleQual.layoutQualifier() != null) {
                GlslParser.LayoutQualifierContext layout = singleQual.layoutQualifier();
                List<GlslParser.LayoutQualifierIdContext> ids = layout.layoutQualifierIdList().layoutQualifierId();

                for (GlslParser.LayoutQualifierIdContext id : ids) {
                    if (id.identifier() != null && id.identifier().getText().equals("location")) {
                        if (id.constantExpression() != null) {
                            try {
                                String expr = id.constantExpression().getText();
                                return Integer.parseInt(expr);
                            } catch (NumberFormatException e) {
                                return -1;
                            }
                        }
                    }
                }
            }
        }

        return -1;
    }

    private String getTypeSpecifier(GlslParser.FullySpecifiedTypeContext typeCtx) {
        if (typeCtx.typeSpecifier() != null) {
            return typeCtx.typeSpecifier().getText();
        }
        return "";
    }

    /**
     * Exact, case-sensitive mapping from type text to tracked types. Null, returned for types such
     * as bool or mat2, makes callers skip the declaration or member.
     */
    private GlslType toUniformType(String glslType) {
        switch (glslType) {
            case "sampler2D":
                return GlslType.SAMPLER2D;
            case "sampler2DRect":
                return GlslType.SAMPLER2D_RECT;
            case "samplerCube":
                return GlslType.SAMPLER_CUBE;
            case "int":
                return GlslType.INT;
            case "ivec2":
                return GlslType.INT_VEC2;
            case "float":
                return GlslType.FLOAT;
            case "vec2":
                return GlslType.FLOAT_VEC2;
            case "vec3":
                return GlslType.FLOAT_VEC3;
            case "vec4":
                return GlslType.FLOAT_VEC4;
            case "mat3":
                return GlslType.MATRIX3X3;
            case "mat4":
                return GlslType.MATRIX4X4;
            default:
                return null;
        }
    }

    /**
     * The visit methods call visitChildren, which bypasses these overrides, so the default
     * traversal runs without looping back here.
     */
    @Override
    public Void visitStructDeclaration(GlslParser.StructDeclarationContext blockMember) {
        // visitBlockMember itself ignores struct declarations met outside a uniform block.
        return visitBlockMember(blockMember);
    }

    @Override
    public Void visitInitDeclaratorList(GlslParser.InitDeclaratorListContext declaration) {
        // The method names overlap: this forwards to the visitDeclaration overload that takes an
        // init-declarator list, not to the grammar's declaration callback.
        return visitDeclaration(declaration);
    }

    @Override
    public Void visitDeclaration(GlslParser.DeclarationContext interfaceBlock) {
        // Every grammar declaration first goes through the interface-block check, which falls back
        // to plain traversal.
        return visitInterfaceBlock(interfaceBlock);
    }
}
