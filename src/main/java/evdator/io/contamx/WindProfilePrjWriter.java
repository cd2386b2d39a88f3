/*
 * Adds one project wind profile record to the shared PrjData for each WindProfile found under the
 * model's wind profile root, copying the profile's name and its coefficient list onto the record.
 */
package evdator.io.contamx;

import java.util.Map;

import thunderheadeng.util.TypedProp;

import evdator.EvdatorApp;
import evdator.data.EvdatorData;
import evdator.feature.comps.IPrjDataWriter;
import evdator.feature.windprofiles.WindProfile;
import evdator.feature.windprofiles.WindProfileRoot;

/** Writes a wind profile record per wind profile of the model. */
public class WindProfilePrjWriter implements IPrjDataWriter {
    @Override
    public Order getOrder() {
        return Order.NORMAL;
    }

    @Override
    public void addPrjData(EvdatorApp app, EvdatorData md, Map<TypedProp, Object> scenario, PrjData prjData) {
        // The root is fetched by its component-data key, and flatten then gathers the WindProfile
        // objects beneath it.
        WindProfileRoot root = md.getComponentData("WindProfile.data");
        for (WindProfile profile : root.flatten(WindProfile.class)) {
            // The record is built from the profile, added to windProfileList, and then filled
            // through the reference that add returns.
            PrjData.WindProfile rec = prjData.add(prjData.windProfileList, new PrjData.WindProfile(profile));
            rec.name = profile.getName();
            rec.coeffs.addAll(profile.get(WindProfile.COEFFICIENTS));
        }
    }
}
