package evdator.actions.copypaste;

import java.util.Collection;
import java.util.List;

import evdator.data.EvdatorData;
import evdator.data.IMerlinObj;

/** Adds the copied clones it serves to the model and returns them. */
public interface PasteHandler {
    List<IMerlinObj> paste(EvdatorData md, Collection<? extends IMerlinObj> clones);
}
