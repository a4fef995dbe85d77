package spry.model;

/**
 * Summary of the results of one test at one key, such as a head and site
 */
public class BasicSummary<K> {
	private final Test test;
	private long count;
	private long fails;
	private double sum;
	private double sumOfSquares;
	/**
	 * Infinite starting values let the first add set both min and max. With no results they stay
	 * infinite.
	 */
	private double min = Double.POSITIVE_INFINITY;
	private double max = Double.NEGATIVE_INFINITY;

	public BasicSummary(Test test) {
		this.test = test;
	}

	/**
	 * A NaN value makes the sum, min, max, mean and Cpk NaN.
	 */
	public void add(double value, boolean failed) {
		count++;
		if (failed) {
			fails++;
		}
		sum += value;
		sumOfSquares += value * value;
		min = Math.min(min, value);
		max = Math.max(max, value);
	}

	public long getCount() {
		return count;
	}

	public long getFails() {
		return fails;
	}

	public double getSum() {
		return sum;
	}

	public double getSumOfSquares() {
		return sumOfSquares;
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	/**
	 * NaN when no result was added, since 0/0 is NaN.
	 */
	public double getMean() {
		return sum / count;
	}

	/**
	 * @return the process capability from the test's limits and the sample standard deviation,
	 * one-sided when the test has one limit, NaN when it has none
	 */
	public double getCpk() {
		// Sample variance from the running sums, (sumSq - sum²/n)/(n - 1). Example: 1, 2, 3 give
		// (14 - 12)/2 = 1, so threeSigma is 3. One result gives 0/0, which is NaN. Equal values
		// give an infinite Cpk.
		double threeSigma = 3 * Math.sqrt((sumOfSquares - sum * sum / count) / (count - 1));
		double upper = test.getHighLimit() == null ? Double.NaN : (test.getHighLimit() - getMean()) / threeSigma;
		double lower = test.getLowLimit() == null ? Double.NaN : (getMean() - test.getLowLimit()) / threeSigma;
		return Double.isNaN(upper) ? lower : Double.isNaN(lower) ? upper : Math.min(upper, lower);
	}
}
