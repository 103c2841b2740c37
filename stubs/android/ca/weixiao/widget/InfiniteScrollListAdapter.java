package ca.weixiao.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Stand-in for the infinite-scroll list adapter (not served by the registries here), with the
 * members the app's adapter uses: when the last row is shown and more may come, it asks for the
 * next page once through onScrollNext, until notifyHasMore or notifyEndOfList answers.
 */
public abstract class InfiniteScrollListAdapter extends BaseAdapter {

	protected InfiniteScrollListView.LoadingMode loadingMode = InfiniteScrollListView.LoadingMode.SCROLL_TO_BOTTOM;
	protected InfiniteScrollListView.StopPosition stopPosition = InfiniteScrollListView.StopPosition.REMAIN_UNCHANGED;
	private boolean hayMas = true;
	private boolean cargando = false;

	public abstract void onScrollNext();

	public abstract View getInfiniteScrollListView(int position, View convertView, ViewGroup parent);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = getInfiniteScrollListView(position, convertView, parent);
		boolean enElBorde = loadingMode == InfiniteScrollListView.LoadingMode.SCROLL_TO_BOTTOM
				? position == getCount() - 1 : position == 0;
		if (enElBorde && hayMas && !cargando) {
			cargando = true;
			onScrollNext();
		}
		return v;
	}

	public void notifyHasMore() {
		hayMas = true;
		cargando = false;
	}

	public void notifyEndOfList() {
		hayMas = false;
		cargando = false;
	}
}
