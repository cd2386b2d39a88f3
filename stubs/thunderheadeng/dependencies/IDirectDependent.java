// Stand-in for the vendor library's IDirectDependent: marker of objects whose props carry dependencies.
package thunderheadeng.dependencies;

/** An object of domain D whose props carry dependency callbacks. */
public interface IDirectDependent<D> {
}
