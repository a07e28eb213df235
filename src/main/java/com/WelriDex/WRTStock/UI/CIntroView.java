package com.WelriDex.WRTStock.UI;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.WelriDex.WRTStock.R;

import common.UI.Component.Content.CBaseView;

public class CIntroView extends CBaseView
{

    private final Context context;
    private ProgressViews progressViews;
    private LinearLayout topLayer;
    private int frameIndex;
    private int[] resourceIds;
    private IntroAnimListener introAnimListener;
    /**
     * Keeps about 100 ms between frames by subtracting the draw time. For example, if showFrame
     * takes 30 ms, the next frame is posted after 70 ms; past 100 ms the delay is clamped to 0.
     * The runnable stops reposting after the last id and then tells the listener.
     */
    private Runnable frameRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            long startMs = System.currentTimeMillis();
            showFrame(resourceIds[frameIndex]);
            long endMs = System.currentTimeMillis();
            long delay = 50 + 50 - (endMs - startMs);
            if (delay < 0)
                delay = 0;
            frameIndex++;
            if (frameIndex < resourceIds.length) {
                postDelayed(frameRunnable, delay);
            } else if (introAnimListener != null) {
                introAnimListener.onIntroAnimEnd();
            }

        }
    };

    public CIntroView(Context context)
    {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Resets the frame position and reloads the ids, so the sequence starts from the first frame.
     */
    @Override
    protected void onFirstAttachedToWindow()
    {
        super.onFirstAttachedToWindow();
        frameIndex = 0;
        resourceIds = getResourcesIds();
        progressViews.show();
        post(frameRunnable);
    }

    /**
     * Shows one frame as this view's background. An id of 0 (drawable not found) is skipped.
     */
    private void showFrame(int resource_id)
    {
        if (resource_id != 0)
            setBackgroundResource(resource_id);
    }

    private void initViews()
    {
        LayoutInflater.from(context).inflate(R.layout.ui_master_intro, this);
        progressViews = new ProgressViews();
        progressViews.progressLayout = findViewById(R.id.progress_bar_layout);
        progressViews.progressBar = findViewById(R.id.progress_bar);
        progressViews.progressText = (TextView)findViewById(R.id.progress_txt);
        
        topLayer = (LinearLayout)findViewById(R.id.top_layer_view);
    }

    /**
     * Builds 19 ids for drawables h_intro_grp2_2 through h_intro_grp2_20 (i + 2 for i = 0..18).
     * getIdentifier returns 0 for a name that does not exist, so a missing drawable leaves a 0 in
     * the array.
     */
    public int[] getResourcesIds()
    {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        int firstIndex = 2;
        int lastIndex = 20;
        int[] imgs = new int[lastIndex - 1];
        int count = imgs.length;
        for (int i = 0; i < count; i++)
        {
            int index = i + firstIndex;
            String id = (new StringBuilder()).append("h_intro_grp2_").append(index).toString();
            imgs[i] = resources.getIdentifier(id, "drawable", packageName);
        }

        return imgs;
    }

    public void setIntroAnimListener(IntroAnimListener listener)
    {
        introAnimListener = listener;
    }

    /**
     * Adds the view at match-parent size without removing earlier ones. clearTopView
     * empties the layer and hides it.
     */
    public void setTopView(View view)
    {
    	topLayer.setVisibility(View.VISIBLE);
        topLayer.addView(view, new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }
    
    public void clearTopView()
    {
    	topLayer.removeAllViews();
    	topLayer.setVisibility(View.INVISIBLE);
    }

    public interface IntroAnimListener
    {
        /** The last frame has been shown. */
        void onIntroAnimEnd();
    }

    private class ProgressViews
    {
        public View progressLayout;
        public View progressBar;
        public TextView progressText;

        private ProgressViews() {}

        private void show()
        {
            progressLayout.setVisibility(View.VISIBLE);
        }
    }
}
