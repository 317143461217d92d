/*
 * Stand-in for the outside pull-to-refresh library's staggered grid (package pulltorefresh.library),
 * which no registry serves: a two-column GridView inside PullToRefreshAdapterViewBase.
 */
package pulltorefresh.library;

import android.content.Context;
import android.widget.GridView;

public class PullToRefreshStaggeredGridView extends PullToRefreshAdapterViewBase<GridView> {

	public PullToRefreshStaggeredGridView(Context context) {
		super(context);
	}

	@Override
	protected GridView createRefreshableView(Context context) {
		GridView grid = new GridView(context);
		grid.setNumColumns(2);
		return grid;
	}
}
