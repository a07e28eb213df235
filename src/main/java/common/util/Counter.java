/*
 * Produces a repeating integer sequence: each next() adds the step until the limit is reached,
 * then restarts at start, so new Counter(0, 3) yields 1, 2, 3, 0, 1.
 */
package common.util;

public class Counter {
	private int start;
	private int limit;
	private int step;
	private int current;
	private boolean wrap = true;

	public Counter() {
		this.start = 0;
		this.limit = 2147483647;
		this.step = 1;
		this.current = this.start;
	}
	public Counter(int start, int limit) {
		this.start = start;
		this.limit = limit;
		this.step = 1;
		this.current = this.start;
	}
	public int next() {
		this.current = (this.current >= this.limit ? this.wrap ? this.start : this.limit
				: this.current + this.step);
		return this.current;
	}
	
}
