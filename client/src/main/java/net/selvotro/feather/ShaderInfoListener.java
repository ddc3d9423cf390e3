/*
 * Walks a GLSL parse tree and records uniforms, uniform blocks, inputs and outputs into a
 * ShaderInfoRegistry. visitDeclaration spots uniform interface blocks and opens a per-block member
 * map. While that map is open, visitStructDeclaration fills it, and the finished map is then
 * handed to the registry. visitInitDeclaratorList handles loose uniform, in and out declarations.
 * Every override still calls the matching super visit method, so nested nodes are reached.
 */
package net.selvotro.feather;

import java.util.HashMap;
import java.util.Map;

/**
 * ANTLR visitor that extracts shader information
 */
public class ShaderInfoListener extends GlslParserBaseVisitor<Void> {
    private final ShaderInfoRegistry registry;
    private String currentBlockName = null;
    private int currentBinding = -1;
    /**
     * A non-null value marks that the walk is inside a uniform block. Only then does
     * visitStructDeclaration record members.
     */
    private Map<String, UniformInfo> currentUniforms = null;

    public ShaderInfoListener(ShaderInfoRegistry registry) {
        super();
        this.registry = registry;
    }

    @Override
    public Void visitDeclaration(GlslParser.DeclarationContext ctx) {
        // interface block: qualifier name { members } instance
        if(ctx.typeQualifier() != null && ctx.identifier() != null && ctx.identifier().size() >= 1 && ctx.LEFT_BRACE() != null && ctx.RIGHT_BRACE() != null && ctx.structDeclarationList() != null) {
            GlslParser.TypeQualifierContext quals = ctx.typeQualifier();
            // Only blocks with a uniform storage qualifier are captured. Other blocks fall through
            // to the plain visit at the end.
            if (hasUniformBlockQualifier(quals)) {
                // The first identifier is the block name that comes before the brace, not the
                // instance name that may follow the closing brace.
                String name = ctx.identifier(0).getText();
                int binding = parseBinding(quals);

                // The state must be set before children are visited, so that
                // visitStructDeclaration, which runs during the super call below, adds the members
                // to this block.
                currentBlockName = name;
                currentBinding = binding;
                currentUniforms = new HashMap<>();

                super.visitDeclaration(ctx);

                // Registered only after the children are visited, so the map holds every member by
                // then. UniformBlockInfo copies the map, so resetting the field below does not
                // empty the registered block.
                registry.addUniformBlock(name, binding, currentUniforms);

                // Resetting the fields stops struct declarations that appear later outside the
                // block from being recorded as block members. Returning here avoids visiting the
                // children a second time through the super call below.
                currentBlockName = null;
                currentBinding = -1;
                currentUniforms = null;
                return null;
            }
        }

        return super.visitDeclaration(ctx);
    }

    /**
     * Every declarator in one member line gets that line's type. For example, vec3 a, b; inside a
     * block records both a and b as FLOAT_VEC3. Types that toGlslType does not know are skipped,
     * and a repeated member name replaces the earlier entry.
     */
    @Override
    public Void visitStructDeclaration(GlslParser.StructDeclarationContext ctx) {
        if (currentUniforms != null && ctx.typeSpecifier() != null) {
            GlslType type = toGlslType(ctx.typeSpecifier().getText());
            if (type == null || ctx.structDeclaratorList() == null)
                return super.visitStructDeclaration(ctx);

            for(GlslParser.StructDeclaratorContext decl : ctx.structDeclaratorList().structDeclarator()) {
                if(decl.identifier() != null) {
                    String name = decl.identifier().getText();
                    currentUniforms.put(name, new UniformInfo(name, type));
                }
            }
        }

        return super.visitStructDeclaration(ctx);
    }

    /**
     * Dispatches on the storage qualifier. Uniforms are kept only if their type text maps to a
     * GlslType, while in and out variables keep the raw type text whatever it is. Other
     * qualifiers, and declarations with none, register nothing, but the children are still
     * visited.
     */
    @Override
    public Void visitInitDeclaratorList(GlslParser.InitDeclaratorListContext ctx) {
        GlslParser.SingleDeclarationContext singleDeclCtx = ctx.singleDeclaration();

        if (singleDeclCtx != null && singleDeclCtx.fullySpecifiedType() != null) {
            GlslParser.FullySpecifiedTypeContext typeStruct = singleDeclCtx.fullySpecifiedType();

            String storageQualifier = getStorageQualifier(typeStruct);
            if (storageQualifier == null) return super.visitInitDeclaratorList(ctx);

            String type = getTypeName(typeStruct);

            switch (storageQualifier) {
                case "uniform":
                    GlslType uniformType = toGlslType(type);
                    if(uniformType == null)
                        break;

                    registerUniform(singleDeclCtx, ctx, uniformType);
                    break;
                case "in":
                    registerVariable(singleDeclCtx, ctx, type, true);
                    break;
                case "out":
                    registerVariable(singleDeclCtx, ctx, type, false);
                    break;
            }
        }

        return super.visitInitDeclaratorList(ctx);
    }

    /**
     * Registers the name in the single declaration, then each typeless declaration listed directly
     * under the declarator list, all with the same type. The registry keys by name, so a repeated
     * name overwrites the earlier entry.
     */
    private void registerUniform(GlslParser.SingleDeclarationContext singleDeclCtx, GlslParser.InitDeclaratorListContext ctx, GlslType type) {
        if (singleDeclCtx.typelessDeclaration() != null && singleDeclCtx.typelessDeclaration().identifier() != null) {
            String name = singleDeclCtx.typelessDeclaration().identifier().getText();
            registry.addUniform(name, type);
        }

        for (GlslParser.TypelessDeclarationContext declCtx : ctx.typelessDeclaration()) {
            if (declCtx.identifier() != null) {
                String name = declCtx.identifier().getText();
                registry.addUniform(name, type);
            }
        }
    }

    /**
     * The location is parsed once from the shared qualifiers and applied to every name in the
     * list. When there is no layout location, it stays -1.
     */
    private void registerVariable(GlslParser.SingleDeclarationContext singleDeclCtx, GlslParser.InitDeclaratorListContext ctx, String type, boolean isInput) {
        int location = -1;
        if(singleDeclCtx.fullySpecifiedType() != null && singleDeclCtx.fullySpecifiedType().typeQualifier() != null) {
            location = parseLocation(singleDeclCtx.fullySpecifiedType().typeQualifier());
        }

        if(singleDeclCtx.typelessDeclaration() != null && singleDeclCtx.typelessDeclaration().identifier() != null) {
            String name = singleDeclCtx.typelessDeclaration().identifier().getText();

            if(isInput) {
                registry.addInput(name, type, location);
            } else {
                registry.addOutput(name, type, location);
            }
        }

        for(GlslParser.TypelessDeclarationContext declCtx : ctx.typelessDeclaration()) {
            if(declCtx.identifier() != null) {
                String name = declCtx.identifier().getText();

                if(isInput) {
                    registry.addInput(name, type, location);
                } else {
                    registry.addOutput(name, type, location);
                }
            }
        }
    }

    /**
     * Returns the first storage qualifier that is uniform, in or out, checking in that order
     * within each qualifier. A storage qualifier matching none of the three does not stop the
     * loop; the search moves on to the next qualifier. The result is null when nothing matches.
     */
    private String getStorageQualifier(GlslParser.FullySpecifiedTypeContext typeStruct) {
        if(typeStruct.typeQualifier() == null)
            return null;

        for(GlslParser.SingleTypeQualifierContext qualifier : typeStruct.typeQualifier().singleTypeQualifier()) {
            if(qualifier.storageQualifier() != null) {
                GlslParser.StorageQualifierContext storage = qualifier.storageQualifier();

                if(storage.UNIFORM() != null)
                    return "uniform";
                if(storage.IN() != null)
                    return "in";
                if(storage.OUT() != null)
                    return "out";
            }
        }
        return null;
    }

    private boolean hasUniformBlockQualifier(GlslParser.TypeQualifierContext quals) {
        for (GlslParser.SingleTypeQualifierContext qual : quals.singleTypeQualifier()) {
            if (qual.storageQualifier() != null && qual.storageQualifier().UNIFORM() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the first layout id named binding that has a value and parses that value's token text
     * as an int. For example, binding = 2 gives 2, while an expression such as 1+2 fails to parse
     * and yields -1. Having no such id also gives -1.
     */
    private int parseBinding(GlslParser.TypeQualifierContext quals) {
        if (quals == null)
            return -1;

        for (GlslParser.SingleTypeQualifierContext qual : quals.singleTypeQualifier()) {
            if (qual.layoutQualifier() != null) {
                GlslParser.LayoutQualifierIdListContext layoutList = qual.layoutQualifier().layoutQualifierIdList();
                for (GlslParser.LayoutQualifierIdContext item : layoutList.layoutQualifierId()) {
                    if (item.identifier() != null && item.identifier().getText().equals("binding") && item.constantExpression() != null) {
                        try {
                            return Integer.parseInt(item.constantExpression().getText());
                        } catch (NumberFormatException e) {
                            return -1;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Follows the same steps as parseBinding but for the location key. For example,
     * layout(location = 0) gives 0.
     */
    private int parseLocation(GlslParser.TypeQualifierContext quals) {
        if (quals == null)
            return -1;

        for (GlslParser.SingleTypeQualifierContext qual : quals.singleTypeQualifier()) {
            if (qual.layoutQualifier() != null) {
                GlslParser.LayoutQualifierIdListContext layoutList = qual.layoutQualifier().layoutQualifierIdList();
                for (GlslParser.LayoutQualifierIdContext item : layoutList.layoutQualifierId()) {
                    if (item.identifier() != null && item.identifier().getText().equals("location") && item.constantExpression() != null) {
                        try {
                            return Integer.parseInt(item.constantExpression().getText());
                        } catch (NumberFormatException e) {
                            return -1;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * ANTLR's getText joins token texts without whitespace. The result is an empty string when
     * there is no type specifier, which toGlslType then maps to null.
     */
    private String getTypeName(GlslParser.FullySpecifiedTypeContext fullType) {
        if (fullType.typeSpecifier() != null) {
            return fullType.typeSpecifier().getText();
        }
        return "";
    }

    /**
     * Only these exact spellings map to a GlslType. Anything else, such as mat2 or an empty
     * string, returns null, so that uniform or block member is left out.
     */
    private GlslType toGlslType(String glslType) {
        switch (glslType) {
            case "float":
                return GlslType.FLOAT;
            case "vec2":
                return GlslType.FLOAT_VEC2;
            case "vec3":
                return GlslType.FLOAT_VEC3;
            case "vec4":
                return GlslType.FLOAT_VEC4;
            case "int":
                return GlslType.INT;
            case "ivec2":
                return GlslType.INT_VEC2;
            case "mat3":
                return GlslType.MATRIX3X3;
            case "mat4":
                return GlslType.MATRIX4X4;
            case "sampler2D":
                return GlslType.SAMPLER2D;
            case "sampler2DRect":
                return GlslType.SAMPLER2D_RECT;
            default:
                return null;
        }
    }
}
