package com.handmark.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> {

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        // Building the view through the protected createRecyclerView lets a subclass supply its own RecyclerView.
        return createRecyclerView(context, attrs);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    protected RecyclerView createRecyclerView(Context context, AttributeSet attrs) {
        RecyclerView recyclerView = new RecyclerView(context, attrs);
        // A fixed id lets the platform save and restore this view's state across recreation.
        recyclerView.setId(R.id.recyclerview);
        return recyclerView;
    }

    // Ready when the list is empty or the first item sits flush at the top.
    @Override
    protected boolean isReadyForPullStart() {
        // With no children laid out there is nothing to scroll, so a pull counts as ready.
        if (this.mRefreshableView.getChildCount() <= 0) {
            return true;
        }
        if (this.mRefreshableView.getChildAdapterPosition(this.mRefreshableView.getChildAt(0)) == 0) {
            // Compares with the top padding rather than zero, so a padded list is ready only when
            // the child touches the padding edge.
            if (this.mRefreshableView.getChildAt(0).getTop() != this.mRefreshableView.getPaddingTop()) {
                return false;
            }
            return true;
        }
        return false;
    }

    // Ready when the last item is shown and its bottom is within the view.
    @Override
    protected boolean isReadyForPullEnd() {
        // With no adapter or no children laid out there is nothing to scroll, so a pull counts as ready.
        if (this.mRefreshableView.getChildCount() <= 0 || this.mRefreshableView.getAdapter() == null) {
            return true;
        }
        // itemCount - 1 is the last adapter index; with 10 items that is 9.
        if (this.mRefreshableView.getChildAdapterPosition(this.mRefreshableView.getChildAt(this.mRefreshableView.getChildCount() - 1)) >= this.mRefreshableView
                .getAdapter().getItemCount() - 1) {
            if (this.mRefreshableView.getChildAt(this.mRefreshableView.getChildCount() - 1)
                    .getBottom() <= this.mRefreshableView.getBottom()) {
                return true;
            }
            return false;
        }
        return false;
    }
}
