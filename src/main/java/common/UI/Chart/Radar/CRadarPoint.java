/*
 * Parallel label and value arrays, one entry per radar vertex; the chart view zeroes the value
 * array in place.
 */
package common.UI.Chart.Radar;

import common.Data.BaseInfo;

public class CRadarPoint extends BaseInfo implements Comparable<CRadarPoint> {

	private final String[] mLables;
	private final double[] mValues;

	public CRadarPoint(int length) {
		this.mLables = new String[length];
		this.mValues = new double[length];
	}

	/**
	 * Stores the given arrays without copying, so the caller's later changes show here.
	 */
	public CRadarPoint(String[] labels, double[] values) {
		this.mLables = labels;
		this.mValues = values;
	}

	@Override
	public Object clone() {
		return new CRadarPoint(this.mLables.clone(), this.mValues.clone());
	}

	@Override
	public int compareTo(CRadarPoint another) {
		// Null argument sorts after this, null values before non-null, shorter arrays first, then
		// the first differing value by Double.compare; labels are ignored.
		if (another == null) {
			return -1;
		}
		if (mValues == null || another.mValues == null) {
			return mValues == another.mValues ? 0 : (mValues == null ? -1 : 1);
		}

		if (mValues.length != another.mValues.length) {
			return mValues.length < another.mValues.length ? -1 : 1;
		}
		for (int i = 0 , length = mValues.length ; i < length; i++) {
			int cmp = Double.compare(mValues[i], another.mValues[i]);
			if (cmp != 0) {
				return cmp;
			}
		}

		return 0;
	}

	public String getLableAt(int idx) {
		return this.mLables[idx];
	}

	public String[] getLables() {
		return this.mLables;
	}

	public double getValueAt(int idx) {
		return this.mValues[idx];
	}

	public double[] getValues() {
		return this.mValues;
	}


	public void setLableAt(int positon, String newData) {
		this.mLables[positon] = newData;
	}

	/**
	 * Copies into the existing array: longer input throws ArrayIndexOutOfBoundsException, shorter
	 * input leaves the remaining entries.
	 */
	public void setLables(String[] newData) {
		for(int idx = 0; idx < newData.length; idx++) {
			this.mLables[idx] = newData[idx];
		}
	}


	public void setValueAt(int position, double newData) {
		this.mValues[position] = newData;
	}

	public void setValues(double[] newData) {
		for(int idx = 0; idx < newData.length; idx++) {
			this.mValues[idx] = newData[idx];
		}
	}

}
