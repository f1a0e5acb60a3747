package com.elnorix.WolfHDBackgroundsAG;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the given number of dp between grid cells: half of it on each side of every cell.
 */
public class SpacingItemDecoration
extends RecyclerView.ItemDecoration
{
    private final int halfSpacing;
    
    public SpacingItemDecoration(final Context context, final float dp)
    {
        this.halfSpacing = Math.round(dp * context.getResources().getDisplayMetrics().density / 2.0F);
    }
    
    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state)
    {
        outRect.set(this.halfSpacing, this.halfSpacing, this.halfSpacing, this.halfSpacing);
    }
}
