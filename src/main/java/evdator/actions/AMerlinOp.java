package evdator.actions;

import evdator.EvdatorApp;
import evdator.data.EvdatorData;

/** A user operation on the application and its data model, run through {@link UIHook}. */
public abstract class AMerlinOp {
    public abstract void run(EvdatorApp app, EvdatorData md);
}
