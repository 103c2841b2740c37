package ca.weixiao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Stand-in for the infinite-scroll list widget (not served by the registries here): a ListView
 * with the two enums the app's adapter names. The loading itself is driven by
 * InfiniteScrollListAdapter.
 */
public class InfiniteScrollListView extends ListView {

	public enum LoadingMode { SCROLL_TO_TOP, SCROLL_TO_BOTTOM }

	public enum StopPosition { START_OF_LIST, END_OF_LIST, REMAIN_UNCHANGED }

	public InfiniteScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
