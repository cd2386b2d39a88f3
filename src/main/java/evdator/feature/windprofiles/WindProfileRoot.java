package evdator.feature.windprofiles;

import evdator.Intl;
import evdator.data.Composite;

/** Root of the model's wind profiles ("WindProfile.data"). */
public class WindProfileRoot extends Composite<WindProfile> {
    private static final long serialVersionUID = 1L;

    public WindProfileRoot() {
        super(Intl.intl("Wind Profiles"));
    }
}
