// Stand-in for the vendor library's ISurrogate: marker of objects compared by their props.
package thunderheadeng.util;

/** Marks objects compared through their props' surrogate equality. */
public interface ISurrogate {
}
