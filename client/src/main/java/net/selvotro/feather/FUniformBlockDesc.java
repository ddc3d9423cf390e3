/*
 * Describes a named uniform block with its binding and members, fixing the member order and
 * deriving a std140 layout from it once at construction. The one-argument constructor gives
 * binding -1 and no members.
 */
package net.selvotro.feather;

import lombok.Value;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

@Value
public class FUniformBlockDesc {

    public String name;

    public int binding;

    public Map<String, BlockMember> members;

    private Std140Layout std140Layout;

    public FUniformBlockDesc(String name) {
        this(name, -1, Collections.emptyMap());
    }

    public FUniformBlockDesc(BlockInfo info) {
        this(info.name, info.binding, info.members);
    }

    public FUniformBlockDesc(String name, int binding, Map<String, BlockMember> members) {
        this.name = name;
        this.binding = binding;
        // Preserve order.
        Map<String, BlockMember> ordered = new LinkedHashMap<>(members);

        // The members are copied into a LinkedHashMap before wrapping, so later changes to the
        // caller's map do not reach this object, and the layout is computed from the same order
        // that is stored here.
        this.members = Collections.unmodifiableMap(ordered);
        this.std140Layout = Std140Layout.forMembers(ordered);
    }
}
