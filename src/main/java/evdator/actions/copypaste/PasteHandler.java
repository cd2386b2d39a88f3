package evdator.actions.copypaste;

import java.util.Collection;

import evdator.data.EvdatorData;
import evdator.data.IMerlinObj;

/** Adds the copied clones it serves to the model. */
public interface PasteHandler {
    void paste(EvdatorData md, Collection<? extends IMerlinObj> clones);
}
