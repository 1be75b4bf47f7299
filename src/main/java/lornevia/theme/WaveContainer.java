/*
 * A RelativeLayout holding a bottom-aligned row of up to four WaveView bars that animate on ticks.
 * create builds the row from one EndCardLayoutSpec and chains each bar to the right of the
 * previous one with an overlap. Later changes to the container's layout params rescale every bar
 * by the same ratio and keep a running total scale that the bars redraw with. Ticks start new
 * random bar animations at most about every 190 ms and reapply the requested visibility at most
 * every 40 ms.
 */
package lornevia.theme;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class WaveContainer extends RelativeLayout implements TimedAdListener, ScreenSizeAware {

    private final WaveView[] waves = new WaveView[4];

    private ScreenMode mode = ScreenMode.NORMAL;
    private long lastVisibilityCheck = 0, lastWaveTick = 0;
    private boolean visible = true;
    private int lastWidth = 0, lastHeight = 0;
    private double totalScale = 1;

    public WaveContainer(Context context) {
        super(context);
    }

    public WaveContainer(Context context, ScreenMode mode) {
        this(context);
        this.mode = mode;
    }

    private void attachWave(int idx, WaveView wave) {
        waves[idx] = wave;
        addView(wave);
    }

    public synchronized void setIdleFrames() {
        for (int i = 0; i < waves.length; i++) {
            if (waves[i] != null) {
                waves[i].setIdleFrame();
            }
        }
    }

    public synchronized void setActiveFrames() {
        for (int i = 0; i < waves.length; i++) {
            if (waves[i] != null) {
                waves[i].setActiveFrame();
            }
        }
    }

    public static WaveContainer create(Context context, EndCardLayoutSpec config, RelativeLayout.LayoutParams constraints, ScreenMode mode) {
        WaveContainer container = new WaveContainer(context, mode);
        container.setLayoutParams(constraints);
        for (int i = 0; i < 4; i++) {
            try {
                WaveView wave = new WaveView(context);
                wave.bind(config);
                LayoutParams params = new LayoutParams(config.getWidth(), config.getHeight());
                params.addRule(ALIGN_PARENT_BOTTOM);
                wave.setLayoutParams(params);
                // Ids start at 1, so RIGHT_OF i names the previous bar: bar index 2 has id 3 and
                // sits to the right of id 2, which is bar index 1.
                wave.setId(i + 1);
                if (i > 0) {
                    params.addRule(RIGHT_OF, i);
                    // The negative margin pulls each bar left over its neighbor by the configured
                    // overlap.
                    params.leftMargin = -config.getOverlap();
                } else {
                    params.addRule(ALIGN_PARENT_LEFT);
                }
                container.attachWave(i, wave);
            } catch(Exception e) {
                // stop adding waves, keep the ones already attached
                break;
            }
        }
        return container;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // The first call only records the size, since lastWidth is 0 until then. On later calls a
        // height change sets the ratio, and a width change counts only when the height is
        // unchanged or not positive: height 200 to 300 gives 1.5. With no change the ratio stays
        // 1.
        if(lastWidth != 0) {
            double ratio = 1;
            if(params.height > 0 && lastHeight > 0 && params.height != lastHeight) {
                ratio = (double)params.height / (double)lastHeight;
            } else if(params.width > 0 && lastWidth > 0 && params.width != lastWidth) {
                ratio = (double)params.width / (double)lastWidth;
            }
            scaleWaves(ratio);
        }
        // The size is stored as ints, so callers that change and resubmit the same params object,
        // as setDimensions does, are still compared against the old size.
        lastWidth = params.width;
        lastHeight = params.height;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        visible = (visibility == View.VISIBLE);
    }

    @Override
    public void onTick(int current) {
        long ts = System.currentTimeMillis();
        // Bars animate for 150 ms, so a 190 ms gap lets each animation finish before the next
        // target is picked.
        if(ts - lastWaveTick > 190) {
            for (int i = 0; i < waves.length; i++) {
                if (waves[i] != null) {
                    waves[i].animateRandom();
                }
            }
            lastWaveTick = ts;
        }
        if(System.currentTimeMillis() - lastVisibilityCheck >= 40) {
            // Reapplies the last requested state; an INVISIBLE request counts as hidden and
            // becomes GONE here.
            if (visible) {
                if (getVisibility() != View.VISIBLE) {
                    setVisibility(View.VISIBLE);
                }
            } else {
                if (getVisibility() != View.GONE) {
                    setVisibility(View.GONE);
                }
            }
            lastVisibilityCheck = System.currentTimeMillis();
        }
    }

    @Override
    public void onStart() {}

    @Override
    public void onReset() {

    }

    @Override
    public void onStop() {
        for (int i = 0; i < waves.length; i++) {
            if (waves[i] != null) {
                waves[i].resetOffset();
                waves[i].invalidate();
            }
        }
    }

    private void scaleWaves(double ratio) {
        // Bar layout sizes scale by this step's ratio, while applyScale gets the running product
        // because it works from the spec's base values. Ratios of 1.5 then 2 give 3, so a base
        // width of 40 draws at 120.
        totalScale *= ratio;
        for (int i = 0; i < waves.length; i++) {
            WaveView wave = waves[i];
            if (wave != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) wave.getLayoutParams();
                lp.width = (int) Math.floor(lp.width * ratio);
                lp.height = (int) Math.floor(lp.height * ratio);
                // The first bar is aligned to the parent's left edge and has no overlap margin.
                if (i > 0) {
                    lp.leftMargin = (int) Math.floor(lp.leftMargin * ratio);
                }
                wave.applyScale(totalScale);
            }
        }
    }

    @Override
    public void setDimensions(double wf, double hf) {
        // Width is left unchanged; the height change then rescales the bars through
        // setLayoutParams, so hf 1.5 on a height of 200 gives 300 and a ratio of 1.5. Unlike
        // CountdownView, this runs in every screen mode, and layout params must already be set.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        lp.height = (int) Math.floor(lp.height * hf);
        lp.topMargin = (int) Math.floor(lp.topMargin * hf);
        lp.leftMargin = (int) Math.floor(lp.leftMargin * wf);
        setLayoutParams(lp);
    }

    @Override
    public ScreenMode getScreenMode() {
        return mode;
    }
}
