package evdator.data;

import thunderheadeng.gui.IDomainObject;

/** Base type of all model objects. */
public interface IMerlinObj extends IDomainObject {}
