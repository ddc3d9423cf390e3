package net.selvotro.feather;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Visitor that walks the GLSL parse tree to extract shader interface information.
 */
public class GlslInterfaceVisitor extends NodeVisitor2 {

    /**
     * One uniform block is tracked at a time. The three fields below are set on entering a block
     * and reset after it, and a non-null blockMembers means "inside a block".
     */
    private final ShaderInterface tracker;
    private String blockName = null;
    private int blockBinding = -1;
    private Map<String, ShaderUniform> blockMembers = null;

    public GlslInterfaceVisitor(ShaderInterface tracker) {
        this.tracker = tracker;
    }

    public Void visitInterfaceBlock(GrammarTree.InterfaceBlockContext ctx) {
        // Blocks with no qualifier or members, or missing a brace or semicolon, are walked
        // normally but never registered.
        if (ctx.qualifier() == null || ctx.members() == null || ctx.members().size() < 1 ||
                ctx.leftBrace() == null || ctx.rightBrace() == null || ctx.semicolon() == null) {
            return (Void) super.visitNode(ctx);
        }

        GrammarTree.QualifierContext qualifier = ctx.qualifier();
        // Non-uniform blocks are still traversed. Because blockMembers stays null, their members
        // are not collected.
        if (!isUniformQualifier(qualifier)) {
            return (Void) super.visitNode(ctx);
        }

        String interfaceName = ctx.identifier(0).getText();
        // Gives -1 when there is no binding layout or its value is not a plain integer.
        int binding = parseBindingIndex(qualifier);

        this.blockName = interfaceName;
        this.blockBinding = binding;
        // LinkedHashMap keeps members in declaration order. A repeated name replaces the value but
        // keeps its first position.
        this.blockMembers = new LinkedHashMap<>();

        // Children must be visited before addUniformBlock so that the map handed over is already
        // filled.
        super.visitNode(ctx);

        tracker.addUniformBlock(interfaceName, binding, blockMembers);

        // Reset so that later declarations outside this block are not taken as its members.
        this.blockName = null;
        this.blockBinding = -1;
        this.blockMembers = null;

        return null;
    }

    public Void visitBlockMember(GrammarTree.BlockMemberContext ctx) {
        // Outside a uniform block, members are ignored.
        if (this.blockMembers == null || ctx.typeSpecifier() == null) {
            return (Void) super.visitNode(ctx);
        }

        String typeSpec = ctx.typeSpecifier().getText();
        GlslType uniformType = toUniformType(typeSpec);
        // Member types with no GlslType mapping are skipped rather than recorded.
        if (uniformType == null) {
            return (Void) super.visitNode(ctx);
        }

        if (ctx.declaratorList() != null) {
            List<GrammarTree.DeclaratorContext> declarators = ctx.declaratorList().declarators();
            for (GrammarTree.DeclaratorContext declarator : declarators) {
                if (declarator.identifier() != null) {
                    String memberName = declarator.identifier().getText();
                    // One type can declare several names; for example, "vec4 a, b;" adds a and b,
                    // both FLOAT_VEC4.
                    this.blockMembers.put(memberName, new ShaderUniform(memberName, uniformType));
                }
            }
        }

        return (Void) super.visitNode(ctx);
    }

    public Void visitDeclaration(GrammarTree.DeclarationContext ctx) {
        GrammarTree.SingleDeclContext singleDecl = ctx.singleDecl();

        if (singleDecl == null || singleDecl.typeSpecifier() == null) {
            return (Void) super.visitNode(ctx);
        }

        GrammarTree.TypeSpecifierContext typeCtx = singleDecl.typeSpecifier();
        // Declarations without uniform, in or out pass through untouched.
        String storageQualifier = getStorageQualifier(typeCtx);

        if (storageQualifier == null) {
            return (Void) super.visitNode(ctx);
        }

        // Gives "" when there is no type name. For uniforms this maps to null and is skipped;
        // in/out store it as is.
        String typeSpec = getTypeSpecifier(typeCtx);

        // getStorageQualifier only returns these three values, so no default is needed.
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

        // Children are still visited after registering.
        return (Void) super.visitNode(ctx);
    }

    /**
     * The first declarator and every comma-separated name share one type; for example, "uniform
     * float a, b;" registers a and b as FLOAT.
     */
    private void registerUniformDecl(GrammarTree.SingleDeclContext singleDecl,
                                     GrammarTree.DeclarationContext ctx,
                                     GlslType uniformType) {
        if (singleDecl.declarator() != null && singleDecl.declarator().identifier() != null) {
            String name = singleDecl.declarator().identifier().getText();
            tracker.addUniform(name, uniformType);
        }

        List<GrammarTree.TypelessDeclContext> typelessDecls = ctx.typelessDecls();
        for (GrammarTree.TypelessDeclContext typeless : typelessDecls) {
            if (typeless.identifier() != null) {
                String additionalName = typeless.identifier().getText();
                tracker.addUniform(additionalName, uniformType);
            }
        }
    }

    private void registerInOutDecl(GrammarTree.SingleDeclContext singleDecl,
                                   GrammarTree.DeclarationContext ctx,
                                   String typeSpec,
                                   boolean isInput) {
        // The location is parsed once and shared by every name in the declaration; for example,
        // "layout(location = 2) in vec3 a, b;" gives both location 2. It is -1 when absent.
        int location = -1;
        if (singleDecl.typeSpecifier() != null && singleDecl.typeSpecifier().qualifier() != null) {
            location = parseLocationIndex(singleDecl.typeSpecifier().qualifier());
        }

        if (singleDecl.declarator() != null && singleDecl.declarator().identifier() != null) {
            String name = singleDecl.declarator().identifier().getText();
            if (isInput) {
                tracker.addInput(name, typeSpec, location);
            } else {
                tracker.addOutput(name, typeSpec, location);
            }
        }

        List<GrammarTree.TypelessDeclContext> typelessDecls = ctx.typelessDecls();
        for (GrammarTree.TypelessDeclContext typeless : typelessDecls) {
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
     * Returns the first of uniform/in/out found across the qualifiers, or null if none is present.
     */
    private String getStorageQualifier(GrammarTree.TypeSpecifierContext typeCtx) {
        if (typeCtx.qualifier() == null) {
            return null;
        }

        GrammarTree.QualifierContext qualifier = typeCtx.qualifier();
        List<GrammarTree.SingleQualifierContext> singleQualifiers = qualifier.singleQualifiers();

        for (GrammarTree.SingleQualifierContext singleQual : singleQualifiers) {
            if (singleQual.storageQualifier() != null) {
                GrammarTree.StorageQualifierContext storageQual = singleQual.storageQualifier();

                if (storageQual.uniform() != null) {
                    return "uniform";
                } else if (storageQual.in() != null) {
                    return "in";
                } else if (storageQual.out() != null) {
                    return "out";
                }
            }
        }

        return null;
    }

    private boolean isUniformQualifier(GrammarTree.QualifierContext qualifier) {
        List<GrammarTree.SingleQualifierContext> singleQualifiers = qualifier.singleQualifiers();

        for (GrammarTree.SingleQualifierContext singleQual : singleQualifiers) {
            if (singleQual.storageQualifier() != null) {
                if (singleQual.storageQualifier().uniform() != null) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The first "binding" entry with a value wins. The value must parse as a decimal int, so forms
     * like "0x2" or "1+1" give -1.
     */
    private int parseBindingIndex(GrammarTree.QualifierContext qualifier) {
        if (qualifier == null) {
            return -1;
        }

        List<GrammarTree.SingleQualifierContext> singleQualifiers = qualifier.singleQualifiers();

        for (GrammarTree.SingleQualifierContext singleQual : singleQualifiers) {
            if (singleQual.layoutQualifier() != null) {
                GrammarTree.LayoutQualifierContext layout = singleQual.layoutQualifier();
                List<GrammarTree.LayoutIdContext> ids = layout.idList().ids();

                for (GrammarTree.LayoutIdContext id : ids) {
                    if (id.identifier() != null && id.identifier().getText().equals("binding")) {
                        if (id.value() != null) {
                            try {
                                String expr = id.value().getText();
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
     * Same rules as parseBindingIndex, but for the "location" key.
     */
    private int parseLocationIndex(GrammarTree.QualifierContext qualifier) {
        if (qualifier == null) {
            return -1;
        }

        List<GrammarTree.SingleQualifierContext> singleQualifiers = qualifier.singleQualifiers();

        for (GrammarTree.SingleQualifierContext singleQual : singleQualifiers) {
            if (singleQual.layoutQualifier() != null) {
                GrammarTree.LayoutQualifierContext layout = singleQual.layoutQualifier();
                List<GrammarTree.LayoutIdContext> ids = layout.idList().ids();

                for (GrammarTree.LayoutIdContext id : ids) {
                    if (id.identifier() != null && id.identifier().getText().equals("location")) {
                        if (id.value() != null) {
                            try {
                                String expr = id.value().getText();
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

    private String getTypeSpecifier(GrammarTree.TypeSpecifierContext typeCtx) {
        if (typeCtx.typeName() != null) {
            return typeCtx.typeName().getText();
        }
        return "";
    }

    /**
     * Names are matched exactly. Null means "not tracked", and callers skip such declarations.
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
     * The visit methods call super.visitNode, which bypasses these overrides, so the default
     * traversal runs without looping back here.
     */
    @Override
    public Object visitNode(GrammarTree.BlockMemberContext blockMember) {
        return visitBlockMember(blockMember);
    }

    @Override
    public Object visitNode(GrammarTree.DeclarationContext declaration) {
        return visitDeclaration(declaration);
    }

    @Override
    public Object visitNode(GrammarTree.InterfaceBlockContext interfaceBlock) {
        return visitInterfaceBlock(interfaceBlock);
    }
}
