package spry.model;

import java.util.LinkedHashMap;
import java.util.Map;

import spry.model.equipment.TesterHeadSite;

/**
 * Test summaries per head and site; the null key holds the summaries of all sites combined
 */
public class BasicSummaryList {
	private final Map<TesterHeadSite, Map<Test, BasicSummary<TesterHeadSite>>> summaries = new LinkedHashMap<>();

	public void add(Test test, TesterHeadSite headSite, double value, boolean failed) {
		// The combined summary is made first, so the null key leads the map order.
		summary(test, null).add(value, failed);
		summary(test, headSite).add(value, failed);
	}

	private BasicSummary<TesterHeadSite> summary(Test test, TesterHeadSite headSite) {
		return summaries.computeIfAbsent(headSite, k -> new LinkedHashMap<>()).computeIfAbsent(test, BasicSummary::new);
	}

	public Map<Test, BasicSummary<TesterHeadSite>> getCombinedSummaries() {
		// Never returns null. It makes the empty combined map when nothing was added yet.
		return summaries.computeIfAbsent(null, k -> new LinkedHashMap<>());
	}

	/** @return the summaries by head and site, the combined ones first under the null key */
	public Map<TesterHeadSite, Map<Test, BasicSummary<TesterHeadSite>>> getSummaries() {
		return summaries;
	}
}
