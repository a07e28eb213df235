package common.UI.Chart;

/**
 * Told by CChartView when the user scrolls to the oldest loaded item, so that the host screen can
 * ask the server for the rows older than date (yyyyMMdd of the oldest row; for the monthly chart
 * the end of the month before it).
 */
public interface IChartDataListener {
	void onDataEnd(String date);
}
