/*
 * A LinearLayoutManager that turns off predictive item animations. It logs an
 * IndexOutOfBoundsException thrown during child layout instead of letting it propagate, so such a
 * layout pass ends without crashing.
 */
package com.brilanex.mobile.myport.presentation.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LinearLayoutManagerWrapper extends LinearLayoutManager {
    public LinearLayoutManagerWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning false keeps RecyclerView from running the pre-layout pass that predictive
        // animations rely on.
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The exception is logged and swallowed here, and the layout pass ends at this point.
            Log.e("LinearLayoutManagerWrapper", "Inconsistency detected: " + e.getLocalizedMessage());
        }
    }

    public LinearLayoutManagerWrapper(Context context) {
        super(context);
    }
}
