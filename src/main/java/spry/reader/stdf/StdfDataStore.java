/*
 * Keeps the records of one STDF file in the inherited record list and rebuilds its closing summary
 * records from the lot insertion's parts and per-test summaries. makeSummaryRecords derives TSRs,
 * bin records, PCRs and an MRR. mergeDataStore calls it after the inherited merge, so the
 * summaries describe the merged parts.
 */
package spry.reader.stdf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Supplier;

import spry.input.DataFile;
import spry.input.DataRecord;
import spry.model.DataStore;
import spry.model.LotInsertion;
import spry.model.RecordBasedDataStore;
import spry.model.bin.Bin;
import spry.model.equipment.TesterHeadSite;
import spry.model.part.PartInsertion;

/**
 * The records of one STDF file and the lot insertion they describe
 */
public class StdfDataStore extends RecordBasedDataStore {
	private final DataFile dataFile;

	public StdfDataStore(DataFile dataFile) {
		this.dataFile = dataFile;
	}

	/**
	 * @return from the lot insertion: TSRs, HBRs, SBRs and PCRs, each type for all sites (head 255)
	 * first and then per head and site, then one MRR
	 */
	public List<DataRecord> makeSummaryRecords() {
		LotInsertion li = getLotInsertion();
		List<DataRecord> summaryRecords = new ArrayList<>();
		// Adds one TSR per test for each head and site key that the summary list holds.
		li.getBasicSummaryList().getSummaries().forEach((headSite, summaries) -> summaries
				.forEach((test, summary) -> summaryRecords.add(new TSR(headSite, test, summary))));
		Map<TesterHeadSite, List<PartInsertion>> partsBySite = new LinkedHashMap<>();
		// This entry is inserted first and the map keeps insertion order, so the all-sites entry
		// (null, written as 255) comes before the per-site ones.
		partsBySite.put(null, li.getParts());
		for (PartInsertion part : li.getParts()) {
			partsBySite.computeIfAbsent(part.getHeadSite(), k -> new ArrayList<>()).add(part);
		}
		List<DataRecord> hbrs = new ArrayList<>();
		List<DataRecord> sbrs = new ArrayList<>();
		List<DataRecord> pcrs = new ArrayList<>();
		partsBySite.forEach((headSite, parts) -> {
			addBinRecords(headSite, parts, PartInsertion::getHardwareBin, HBR::new, hbrs);
			addBinRecords(headSite, parts, PartInsertion::getSoftwareBin, SBR::new, sbrs);
			// The second count is the parts not flagged as failed. With 5 parts of which 2 failed,
			// the PCR records 5 and 3.
			pcrs.add(new PCR(headSite, parts.size(), parts.stream().filter(p -> !p.isPartFailed()).count()));
		});
		summaryRecords.addAll(hbrs);
		summaryRecords.addAll(sbrs);
		summaryRecords.addAll(pcrs);
		summaryRecords.add(new MRR(li.getFinishTime()));
		return summaryRecords;
	}

	private static void addBinRecords(TesterHeadSite headSite, List<PartInsertion> parts,
			Function<PartInsertion, Bin> binOf, Supplier<HBR> maker, List<DataRecord> out) {
		// The TreeMap yields one record per distinct bin, in the bins' natural order. Parts with
		// no bin are left out of the counts.
		Map<Bin, Long> counts = new TreeMap<>();
		for (PartInsertion part : parts) {
			Bin bin = binOf.apply(part);
			if (bin != null) {
				counts.merge(bin, 1L, Long::sum);
			}
		}
		counts.forEach((bin, count) -> out.add(maker.get().set(headSite, bin, count)));
	}

	/** Also replaces the summary records with ones made from the merged parts */
	@Override
	public void mergeDataStore(DataStore other, boolean sameProgramOnly) {
		super.mergeDataStore(other, sameProgramOnly);
		// SBR extends HBR, so this also drops the software bin records before fresh ones are
		// appended.
		records.removeIf(r -> (r instanceof TSR) || (r instanceof HBR) || (r instanceof PCR) || (r instanceof MRR));
		records.addAll(makeSummaryRecords());
	}
}
