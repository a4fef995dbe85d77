/*
 * Converts the CSV file named by the first argument to an STDF file in the current folder, then
 * loads that file back. It prints the lot and program, then one line per test with its limits,
 * unit, mean and Cpk over all sites combined, then one line per part with its place and bins.
 */
import java.io.File;

import spry.model.BasicSummary;
import spry.model.DataStoreFactory;
import spry.model.LotInsertion;
import spry.model.Test;
import spry.model.part.PartInsertion;
import spry.reader.CsvToStdfReader;

/** Converts the CSV file given on the command line to STDF, loads the result and prints it */
public class CsvToStdf {
	public static void main(String[] args) throws Exception {
		// The first element of the generator's result gives the file it wrote; with no argument,
		// main ends with an exception.
		File stdf = CsvToStdfReader.generateFromCsv(new File(args[0]), new File(".")).first.getSourceFile();
		LotInsertion li = DataStoreFactory.getInstance().loadDataFile(stdf).getLotInsertion();
		System.out.format("%s: lot %s, program %s%n", stdf, li.getLot(), li.getProgram());
		for (Test test : li.getTestList().getTests()) {
			BasicSummary<?> summary = li.getBasicSummaryList().getCombinedSummaries().get(test);
			// The limits are printed with %s because either may be null; a test with no limits
			// prints NaN for Cpk.
			System.out.format("test %s [%s, %s] %s mean %.3f cpk %.3f%n", test, test.getLowLimit(),
					test.getHighLimit(), test.getUnit(), summary.getMean(), summary.getCpk());
		}
		for (PartInsertion part : li.getParts()) {
			System.out.format("part %s at (%d, %d): hard bin %d %s, soft bin %d%n", part.getId(), part.getXLocation(),
					part.getYLocation(), part.getHardwareBin().getNumber(), part.getHardwareBin().getName(),
					part.getSoftwareBin().getNumber());
		}
	}
}
