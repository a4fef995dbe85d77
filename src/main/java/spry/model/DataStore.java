package spry.model;

import java.util.Collections;
import java.util.List;

/**
 * Holds the data of one lot insertion
 */
public abstract class DataStore {
	private LotInsertion lotInsertion;

	public LotInsertion getLotInsertion() {
		return lotInsertion;
	}

	public void setLotInsertion(LotInsertion lotInsertion) {
		this.lotInsertion = lotInsertion;
	}

	public List<LotInsertion> getLotInsertions() {
		// Always a list of one element, which is null when no lot insertion was set.
		return Collections.singletonList(lotInsertion);
	}

	public TestHolder getTestHolder() {
		return lotInsertion;
	}

	public PartResultHolder getPartResultHolder() {
		return lotInsertion;
	}

	/**
	 * Adds the other store's parts, and the tests and wafers that this one lacks, and makes the summaries
	 * anew from the parts' results
	 * 
	 * @throws IllegalArgumentException if sameProgramOnly and the programs differ
	 */
	public void mergeDataStore(DataStore other, boolean sameProgramOnly) {
		LotInsertion li = getLotInsertion();
		LotInsertion otherLi = other.getLotInsertion();
		// Programs are shared per name and revision, so identity compares both.
		if (sameProgramOnly && (li.getProgram() != otherLi.getProgram())) {
			throw new IllegalArgumentException("Program " + otherLi.getProgram() + " is not " + li.getProgram());
		}
		for (Test test : otherLi.getTestList().getTests()) {
			// contains uses Test.equals: same number, and name equal ignoring case.
			if (!li.getTestList().getTests().contains(test)) {
				li.getTestList().add(test);
			}
		}
		for (Wafer wafer : otherLi.getWafers()) {
			// Wafer defines no equals, so only the same instance counts as already present.
			if (!li.getWafers().contains(wafer)) {
				li.getWafers().add(wafer);
			}
		}
		// The other store's summaries are not kept. Rebuilding afterwards sums every part's
		// results, both stores' together.
		otherLi.getParts().forEach(li::addPartResult);
		li.rebuildSummaries();
	}
}
