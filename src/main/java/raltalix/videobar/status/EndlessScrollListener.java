/*
 * Triggers paging for a staggered grid. Each scroll compares the last visible position with the
 * item count and calls onLoadMore when the end comes within the threshold. The loading flag and
 * the last seen total persist across calls, so a load counts as finished only once the item count
 * grows.
 */
package raltalix.videobar.status;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private int visibleThreshold = 5;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    protected EndlessScrollListener(StaggeredGridLayoutManager layoutManager) {
        // Without a layout manager the threshold is 2; otherwise it is getSpanCount() times the default of 5.
        visibleThreshold = layoutManager == null ? 2 : layoutManager.getSpanCount() * visibleThreshold;
    }

    private int findMaxValue(int[] largestPositions) {
        int max = 0;
        if (largestPositions.length == 2) {
            max = largestPositions[largestPositions[0] >= largestPositions[1] ? 0 : 1];
        } else if (largestPositions.length == 3) {
            max = Math.max(Math.max(largestPositions[0], largestPositions[1]), largestPositions[2]);
        }
        return max;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int totalItemCount = layoutManager.getItemCount();
        // A shrinking count, such as after the list is cleared, resets the baseline. At zero,
        // loading is set so that the next batch of items is taken as a finished load.
        if (totalItemCount < previousTotalItemCount) {
            previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                loading = true;
            }
        }
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // With two spans the threshold is 10. At 30 items, a last visible position of 21 gives 31
        // > 30 and starts a load.
        if (!loading && (findMaxValue(layoutManager.findLastVisibleItemPositions(null)) + visibleThreshold > totalItemCount)) {
            onLoadMore(totalItemCount);
            loading = true;
        }
    }

    /**
     * Subclasses must add items here; until the count rises, loading stays true and no further
     * call is made.
     */
    protected abstract void onLoadMore(int totalItemsCount);
}
