package common.UI.Trend;

/**
 * Lets a trend view set the empty-list text of the pull-to-refresh list its layer holds: a free
 * text, the "querying" text while a request runs, or the "no data" text after an empty answer.
 */
public interface ITrendLayerPullToRefreshControll {
	void setEmptyViewTitle(String title);

	void setEmptyViewTitleDataQuery();

	void setEmptyViewTitleNoData();
}
