package spry.stdf;

import java.util.List;
import java.util.Set;

import spry.model.RecordBasedDataStore;
import spry.model.bin.HardBin;

public class StdfDataStoreMerger {
	/**
	 * Merges a first run with its retests: before each later run is merged in, the parts of what
	 * came before whose hard bin is a retest bin are dropped
	 * 
	 * @return the first run, merged
	 */
	public static RecordBasedDataStore mergeRetest(List<RecordBasedDataStore> runs, Set<HardBin> retestBins,
			boolean sameProgramOnly) {
		// runs must not be empty; the first run is changed in place.
		RecordBasedDataStore merged = runs.get(0);
		for (RecordBasedDataStore retest : runs.subList(1, runs.size())) {
			// Dropping comes before each merge, so retest-bin parts of the last run are kept while
			// earlier runs lose theirs.
			merged.getLotInsertion().getParts()
					.removeIf(part -> (part.getHardwareBin() != null) && retestBins.contains(part.getHardwareBin()));
			merged.mergeDataStore(retest, sameProgramOnly);
		}
		return merged;
	}
}
