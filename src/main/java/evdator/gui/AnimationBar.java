/*
 * Drives every feature animator from one slider whose 0..1000 steps span the union of their time
 * ranges. The range is rebuilt from every IFeatureAnimator in refresh, which runs at construction
 * and whenever update sees ANIMATION_CHANGED on the app data. Each slider move maps its step to
 * seconds and pushes that time to all animators through setTime, which also updates the label.
 */
package evdator.gui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

import thunderheadeng.animate.IAnimSession;
import thunderheadeng.util.Events;
import thunderheadeng.util.Pair;

import evdator.EvdatorApp;
import evdator.Intl;
import evdator.feature.comps.IFeatureAnimator;

/** Slider over the union of the animators' time ranges; moving it animates every animator. */
public class AnimationBar extends JPanel {
    /**
     * Resolution of the slider; a step is (end - start) / 1000 seconds.
     */
    private static final int STEPS = 1000;
    private final EvdatorApp d_app;
    public final JSlider slider = new JSlider(0, STEPS, 0);
    private final JLabel d_label = new JLabel();
    /**
     * Union of the animators' ranges, set by refresh and read by showSliderTime; start > end when
     * there are no animators.
     */
    private double d_start;
    private double d_end;

    public AnimationBar(EvdatorApp app) {
        super(new BorderLayout());
        d_app = app;
        add(slider);
        add(d_label, BorderLayout.EAST);
        slider.addChangeListener(e -> showSliderTime());
        refresh();
    }

    public void update(Events events) {
        if (events.isChanged(d_app.getData(), IFeatureAnimator.ANIMATION_CHANGED)) {
            refresh();
        }
    }

    private void showSliderTime() {
        if (slider.isEnabled()) {
            // Linear map from step to seconds: range 0..600 s at step 250 gives 0 + 600 * 250 /
            // 1000 = 150 s.
            setTime(d_start + (d_end - d_start) * slider.getValue() / STEPS);
        }
    }

    /** Disabled when the union of the ranges is empty; else shows the slider's time at once. */
    public void refresh() {
        // Start from an empty range so the min/max fold below widens it; with no animators it
        // stays inverted and the slider is disabled.
        d_start = Double.POSITIVE_INFINITY;
        d_end = Double.NEGATIVE_INFINITY;
        for (IFeatureAnimator a : d_app.getComps(IFeatureAnimator.class)) {
            Pair<Double, Double> r = a.getTimeRange();
            d_start = Math.min(d_start, r.v1);
            d_end = Math.max(d_end, r.v2);
        }
        // A zero-length range (start == end) also disables the slider, so the division in
        // showSliderTime never spans nothing.
        slider.setEnabled(d_start < d_end);
        // Cleared first because showSliderTime leaves the label alone when the slider is disabled.
        d_label.setText("");
        showSliderTime();
    }

    /** Shows time t (seconds) through every animator. */
    public void setTime(double t) {
        // The session answers only TIME; every other key gives null.
        IAnimSession session = key -> key == IAnimSession.TIME ? t : null;
        d_label.setText(String.format(Intl.intl("Time: %.0f s"), t));
        for (IFeatureAnimator a : d_app.getComps(IFeatureAnimator.class)) {
            a.update(session);
        }
    }
}
