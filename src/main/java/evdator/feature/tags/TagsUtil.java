/*
 * Defines a set-of-tags property for any owner type and ties it to the tags it holds. newTagsProp
 * registers the prop with the owner's PropertyDefs and attaches newTagCallback. That callback
 * weakly links each tag in the set and supplies the steps to drop one: record an undo restore,
 * then write back a copy of the set without that tag.
 */
package evdator.feature.tags;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import thunderheadeng.dependencies.DLink;
import thunderheadeng.dependencies.DepCallback;
import thunderheadeng.util.Predicates;
import thunderheadeng.util.TypedProp;

import evdator.data.EvdatorData;
import evdator.data.NamedMerlinObj;
import evdator.feature.props.PropertyDefs;
import evdator.feature.props.TypedProps;

/** Helpers for tag props. */
public final class TagsUtil {
    private TagsUtil() {}

    /** Defines the tags prop of an owner type. */
    public static <O> TypedProp<Set<Tag>> newTagsProp(PropertyDefs<O> defs) {
        // Set.class is raw, hence buildGeneric. The default is an immutable empty set, so values
        // are replaced, not mutated.
        return TypedProps.<Set<Tag>>buildGeneric("Tags.TAGS", Set.class, Collections.emptySet())
                .attrStoreAsPlainOldData(defs)
                .attrDependency(TagsUtil::newTagCallback)
                .attrFinish();
    }

    /** Weak link to each tag of the set: a deleted tag is removed from it. */
    public static DepCallback<EvdatorData, Set<Tag>, Tag> newTagCallback(TypedProp<Set<Tag>> prop) {
        return new DepCallback<>(DLink.WEAK, Tag.class, (vd, src, tags) -> tags.stream(), Predicates.alwaysTrue(),
                new DepCallback.ReplaceDep<>(
                        (vd, src) -> ((NamedMerlinObj) src).get(prop),
                        (vd, src, tag) -> ((NamedMerlinObj) src).insertUndoEntry_propRestore(prop),
                        (vd, src, tags) -> ((NamedMerlinObj) src).set(prop, tags),
                        (vd, src, tags, old, repl) -> {
                            // A fresh insertion-ordered copy without old; the current set object
                            // is left unchanged.
                            Set<Tag> res = new LinkedHashSet<>(tags);
                            res.remove(old);
                            return res;
                        }));
    }
}
