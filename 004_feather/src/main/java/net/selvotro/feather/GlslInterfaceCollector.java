/*
 * Walks a parsed GLSL tree and reports its uniforms, uniform blocks, inputs and outputs to the
 * ShaderInfoRegistry given at construction. visitDeclaration spots a braced uniform block, opens a
 * fresh member map, lets the child visit run so visitStructDeclaration fills it, then registers
 * the block and clears that state. visitInitDeclaratorList handles ordinary declarations by their
 * storage qualifier. Uniform and block-member types must map through toType or are dropped, while
 * inputs and outputs keep their raw type text plus any layout location.
 */
package net.selvotro.feather;

import java.util.HashMap;
import java.util.Map;

public class GlslInterfaceCollector extends ShaderVisitor<Void> {
    private final ShaderInfoRegistry collector;
    /**
     * Per-block state, set only while a uniform block's body is being visited and reset to null
     * and -1 afterwards; visitStructDeclaration collects members only while blockMembers is
     * non-null.
     */
    private String blockName = null;
    private int blockBinding = -1;
    private Map<String, Uniform> blockMembers = null;

    public GlslInterfaceCollector(ShaderInfoRegistry collector) {
        this.collector = collector;
    }

    @Override
    public Void visitDeclaration(GlslParser.DeclarationContext ctx) {
        // Matches the shape of an interface block such as layout(binding = 0) uniform Camera {
        // mat4 view; }; any declaration without a qualifier, an identifier, both braces and a
        // member list falls through to the default visit.
        if (ctx.typeQualifier() != null && ctx.identifiers() != null && ctx.identifiers().size() >= 1
                && ctx.leftBrace() != null && ctx.rightBrace() != null && ctx.structDeclarationList() != null) {
            GlslParser.TypeQualifierContext layoutQual = ctx.typeQualifier();
            if (isUniformBlock(layoutQual)) {
                // The first identifier is taken as the block name.
                String bName = ctx.identifier(0).getText();
                int binding = parseBinding(layoutQual);
                this.blockName = bName;
                this.blockBinding = binding;
                this.blockMembers = new HashMap<>();
                // Visiting the children before registering is what fills blockMembers through
                // visitStructDeclaration; registering first would hand over an empty map.
                super.visitDeclaration(ctx);
                collector.addUniformBlock(bName, binding, blockMembers);
                // Clearing the state stops later struct declarations outside any uniform block
                // from being collected as members.
                this.blockName = null;
                this.blockBinding = -1;
                this.blockMembers = null;
                // Returning here keeps the block's children from being visited a second time by
                // the fall-through call below.
                return null;
            }
        }
        return super.visitDeclaration(ctx);
    }

    @Override
    public Void visitStructDeclaration(GlslParser.StructDeclarationContext ctx) {
        if (blockMembers != null && ctx.typeSpecifier() != null) {
            String typeName = ctx.typeSpecifier().getText();
            UniformType utype = toType(typeName);
            // A member whose type text toType doesn't know, such as mat2, is skipped along with
            // every name declared with it.
            if (utype != null && ctx.structDeclaratorList() != null) {
                for (GlslParser.StructDeclaratorContext member : ctx.structDeclaratorList().structDeclarators()) {
                    if (member.identifier() != null) {
                        String memberName = member.identifier().getText();
                        // A repeated member name replaces the earlier entry in the map.
                        blockMembers.put(memberName, new Uniform(memberName, utype));
                    }
                }
            }
        }
        return super.visitStructDeclaration(ctx);
    }

    @Override
    public Void visitInitDeclaratorList(GlslParser.InitDeclaratorListContext ctx) {
        GlslParser.SingleDeclarationContext declInfo = ctx.singleDeclaration();
        if (declInfo != null && declInfo.fullySpecifiedType() != null) {
            GlslParser.FullySpecifiedTypeContext typeInfo = declInfo.fullySpecifiedType();
            String qualifier = storageQualifier(typeInfo);
            if (qualifier != null) {
                String typeName = typeName(typeInfo);
                switch (qualifier) {
                    case "uniform":
                        // For example uniform vec3 tint; maps to FLOAT_VEC3 and is recorded, while
                        // uniform sampler3D vol; yields null and nothing is recorded.
                        UniformType utype = toType(typeName);
                        if (utype != null) collectUniform(declInfo, ctx, utype);
                        break;
                    case "in":
                        collectStorage(declInfo, ctx, typeName, true);
                        break;
                    case "out":
                        collectStorage(declInfo, ctx, typeName, false);
                        break;
                }
            }
        }
        return super.visitInitDeclaratorList(ctx);
    }

    private void collectUniform(GlslParser.SingleDeclarationContext declInfo, GlslParser.InitDeclaratorListContext ctx, UniformType utype) {
        // The first declarator sits in the single declaration and the rest come from
        // typelessDeclarations, so uniform float a, b; reports a and then b.
        if (declInfo.typelessDeclaration() != null && declInfo.typelessDeclaration().identifier() != null) {
            String name = declInfo.typelessDeclaration().identifier().getText();
            collector.addUniform(name, utype);
        }
        for (GlslParser.TypelessDeclarationContext init : ctx.typelessDeclarations()) {
            if (init.identifier() != null) {
                String name = init.identifier().getText();
                collector.addUniform(name, utype);
            }
        }
    }

    private void collectStorage(GlslParser.SingleDeclarationContext declInfo, GlslParser.InitDeclaratorListContext ctx, String typeName, boolean isInput) {
        // -1 means no usable location; it is parsed once and shared by every name in the list, so
        // layout(location = 2) in vec3 a, b; reports both names with 2.
        int loc = -1;
        if (declInfo.fullySpecifiedType() != null && declInfo.fullySpecifiedType().typeQualifier() != null) {
            loc = parseLocation(declInfo.fullySpecifiedType().typeQualifier());
        }
        if (declInfo.typelessDeclaration() != null && declInfo.typelessDeclaration().identifier() != null) {
            String name = declInfo.typelessDeclaration().identifier().getText();
            if (isInput) {
                collector.addInput(name, typeName, loc);
            } else {
                collector.addOutput(name, typeName, loc);
            }
        }
        for (GlslParser.TypelessDeclarationContext init : ctx.typelessDeclarations()) {
            if (init.identifier() != null) {
                String name = init.identifier().getText();
                if (isInput) {
                    collector.addInput(name, typeName, loc);
                } else {
                    collector.addOutput(name, typeName, loc);
                }
            }
        }
    }

    // ========== Helpers ==========

    private String storageQualifier(GlslParser.FullySpecifiedTypeContext typeInfo) {
        if (typeInfo.typeQualifier() == null) return null;
        // The first uniform, in or out qualifier found wins; any other storage qualifier is passed
        // over and the search continues, and null means none of the three was present.
        for (GlslParser.SingleTypeQualifierContext layout : typeInfo.typeQualifier().singleTypeQualifiers()) {
            if (layout.storageQualifier() != null) {
                GlslParser.StorageQualifierContext sq = layout.storageQualifier();
                if (sq.uniform() != null) return "uniform";
                if (sq.in() != null) return "in";
                if (sq.out() != null) return "out";
            }
        }
        return null;
    }

    private boolean isUniformBlock(GlslParser.TypeQualifierContext ctx) {
        // True if any qualifier is uniform, so in and out blocks fall back to the default visit.
        for (GlslParser.SingleTypeQualifierContext layout : ctx.singleTypeQualifiers()) {
            if (layout.storageQualifier() != null && layout.storageQualifier().uniform() != null) return true;
        }
        return false;
    }

    private int parseBinding(GlslParser.TypeQualifierContext ctx) {
        if (ctx == null) return -1;
        for (GlslParser.SingleTypeQualifierContext layout : ctx.singleTypeQualifiers()) {
            if (layout.layoutQualifier() != null) {
                // Only the first binding entry counts: its constant expression text goes through
                // Integer.parseInt, so binding = 3 gives 3, while text such as 1+2 throws and
                // yields -1 without checking later entries.
                for (GlslParser.LayoutQualifierIdContext part : layout.layoutQualifier().layoutQualifierIdList().layoutQualifierIds()) {
                    if (part.identifier() != null && part.identifier().getText().equals("binding")
                            && part.constantExpression() != null) {
                        try {
                            return Integer.parseInt(part.constantExpression().getText());
                        } catch (NumberFormatException e) {
                            return -1;
                        }
                    }
                }
            }
        }
        return -1;
    }

    private int parseLocation(GlslParser.TypeQualifierContext ctx) {
        if (ctx == null) return -1;
        for (GlslParser.SingleTypeQualifierContext layout : ctx.singleTypeQualifiers()) {
            if (layout.layoutQualifier() != null) {
                // Same search as parseBinding, but for the location key.
                for (GlslParser.LayoutQualifierIdContext part : layout.layoutQualifier().layoutQualifierIdList().layoutQualifierIds()) {
                    if (part.identifier() != null && part.identifier().getText().equals("location")
                            && part.constantExpression() != null) {
                        try {
                            return Integer.parseInt(part.constantExpression().getText());
                        } catch (NumberFormatException e) {
                            return -1;
                        }
                    }
                }
            }
        }
        return -1;
    }

    private String typeName(GlslParser.FullySpecifiedTypeContext typeInfo) {
        // Empty text when there is no type specifier; toType then returns null, and inputs or
        // outputs are reported with an empty type.
        return typeInfo.typeSpecifier() != null ? typeInfo.typeSpecifier().getText() : "";
    }

    private UniformType toType(String txt) {
        // Exact text match only; every type name not listed here returns null.
        switch (txt) {
            case "sampler2D":
                return UniformType.SAMPLER2D;
            case "sampler2DRect":
                return UniformType.SAMPLER2D_RECT;
            case "samplerCube":
                return UniformType.SAMPLER_CUBE;
            case "int":
                return UniformType.INT;
            case "ivec2":
                return UniformType.INT_VEC2;
            case "float":
                return UniformType.FLOAT;
            case "vec2":
                return UniformType.FLOAT_VEC2;
            case "vec3":
                return UniformType.FLOAT_VEC3;
            case "vec4":
                return UniformType.FLOAT_VEC4;
            case "mat3":
                return UniformType.MATRIX3X3;
            case "mat4":
                return UniformType.MATRIX4X4;
            default:
                return null;
        }
    }
}
