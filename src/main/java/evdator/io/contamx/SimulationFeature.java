package evdator.io.contamx;

import evdator.feature.Feature;

/** Simulation > Run Simulation and the level/zone and wind profile project writers. */
public class SimulationFeature {
    public static Feature create() {
        return new Feature(new RunSimulationOp(), new LevelsPrjWriter(), new WindProfilePrjWriter());
    }
}
