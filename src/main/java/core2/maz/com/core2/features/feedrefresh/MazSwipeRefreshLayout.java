/*
 * A pull to refresh layout with no behaviour of its own beyond SwipeRefreshLayout.
 */
package core2.maz.com.core2.features.feedrefresh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The app's pull to refresh layout.
 */
public class MazSwipeRefreshLayout extends SwipeRefreshLayout {
    public MazSwipeRefreshLayout(Context context) {
        // Passing null attributes gives the layout its default look.
        this(context, null);
    }

    public MazSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
