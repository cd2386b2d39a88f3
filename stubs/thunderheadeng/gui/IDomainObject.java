// Stand-in for the vendor library's IDomainObject: marker of objects of a data model.
package thunderheadeng.gui;

/** An object of a data model. */
public interface IDomainObject {
}
