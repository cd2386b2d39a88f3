package evdator.feature.results;

import evdator.feature.Feature;

/** The results tree, its file views, the simulation event handling and the results animation. */
public class ResultsFeature {
    public static Feature create() {
        ResultsDataComp dataComp = new ResultsDataComp();
        return new Feature(dataComp, new OpenFileAction(), new EventHandler(dataComp), new DataNodeAnimator());
    }
}
