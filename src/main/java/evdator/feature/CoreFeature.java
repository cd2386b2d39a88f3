/*
 * Assembles the core feature from an open-model operation and two data models. Wind profiles use
 * the generic composite model under "WindProfile.data" at tree position 50. Weather settings are a
 * single WeatherProps object handled by an inline model that neither adds tree roots nor registers
 * entry points.
 */
package evdator.feature;

import thunderheadeng.util.GroupedSequence;

import evdator.EntryPointHelper;
import evdator.Intl;
import evdator.data.EvdatorData;
import evdator.feature.comps.DefaultCompositeDataModel;
import evdator.feature.comps.IDataModel;
import evdator.feature.weather.WeatherProps;
import evdator.feature.windprofiles.WindProfile;
import evdator.feature.windprofiles.WindProfileRoot;
import evdator.io.OpenModelOp;

/** Core pieces: File > Open..., the wind profiles ("WindProfile.data") and the weather ("Weather.data"). */
public final class CoreFeature {
    private CoreFeature() {}

    public static Feature create() {
        // The data model and the object entry point below share this GUID string, so changing one
        // without the other separates them.
        DefaultCompositeDataModel<WindProfileRoot, WindProfile> windData = new DefaultCompositeDataModel<>(WindProfileRoot::new, "WindProfile.data", 50);
        windData.addEntryPoint(EntryPointHelper.rootEP(WindProfileRoot.class, null));
        windData.addEntryPoint(EntryPointHelper.objectEP("WindProfile.data", WindProfile.class, null, Intl.intl("Wind Profile")));
        IDataModel weatherData = new IDataModel() {
            @Override
            public void init(EvdatorData md) {
                // Each init or reset replaces any existing weather settings with a new default
                // object.
                md.setComponentData("Weather.data", new WeatherProps());
            }

            @Override
            public void reset(EvdatorData md) {
                init(md);
            }

            @Override
            public void loadFrom(EvdatorData src, EvdatorData dest) {
                // Unlike the composite model's loadFrom, there is no fallback here; whatever the
                // source holds under this key, even null, is set on the destination.
                dest.setComponentData("Weather.data", src.getComponentData("Weather.data"));
            }

            @Override
            public void addTreeRoots(EvdatorData md, GroupedSequence roots) {}

            @Override
            public void registerEntryPointData() {}
        };
        return new Feature(new OpenModelOp(), windData, weatherData);
    }
}
