// Stand-in for the vendor library's DLink: strength of a dependency.
package thunderheadeng.dependencies;

/** STRONG: deleting the target deletes the dependent; WEAK: the reference is replaced. */
public enum DLink {
    STRONG, WEAK
}
