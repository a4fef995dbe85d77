/*
 * Gathers one lot insertion: its lot, program, wafers, equipment, times, tests, parts and per-site
 * test summaries. addPartResult appends parts without touching the summaries, so rebuildSummaries
 * must be called afterwards to bring the summaries in line with the parts, as DataStore's merge
 * does. The wafer and part lists are fixed objects handed out live. The test list and the summary
 * list can be replaced, so a reference kept from an earlier getter may go stale.
 */
package spry.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import spry.model.equipment.Equipment;
import spry.model.part.PartInsertion;
import spry.model.test.TestList;

/**
 * One lot tested once with one program: its tests, parts and test summaries
 */
public class LotInsertion implements TestHolder, PartResultHolder {
	private Lot lot;
	private Program program;
	private final List<Wafer> wafers = new ArrayList<>();
	private Equipment testerNode;
	private String operator;
	private Date startTime;
	private Date finishTime;
	/**
	 * Replaced through setTestList; the STDF creators hand in their own list in makeHeader.
	 */
	private TestList testList = new TestList();
	private final List<PartInsertion> parts = new ArrayList<>();
	private BasicSummaryList basicSummaryList = new BasicSummaryList();

	public Lot getLot() {
		return lot;
	}

	public void setLot(Lot lot) {
		this.lot = lot;
	}

	public Program getProgram() {
		return program;
	}

	public void setProgram(Program program) {
		this.program = program;
	}

	public List<Wafer> getWafers() {
		return wafers;
	}

	public Equipment getTesterNode() {
		return testerNode;
	}

	public void setTesterNode(Equipment testerNode) {
		this.testerNode = testerNode;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(Date finishTime) {
		this.finishTime = finishTime;
	}

	@Override
	public TestList getTestList() {
		return testList;
	}

	public void setTestList(TestList testList) {
		this.testList = testList;
	}

	@Override
	public List<PartInsertion> getParts() {
		return parts;
	}

	@Override
	public int getPartResultCount() {
		return parts.size();
	}

	/**
	 * The summaries are not updated here; call rebuildSummaries after a batch of additions.
	 */
	public void addPartResult(PartInsertion part) {
		parts.add(part);
	}

	public PartResultHolder getPartResultHolder() {
		return this;
	}

	/** @return the number of parts tested */
	public int getTestCount() {
		return parts.size();
	}

	public int getFailedPartCount() {
		return (int) parts.stream().filter(PartInsertion::isPartFailed).count();
	}

	public BasicSummaryList getBasicSummaryList() {
		return basicSummaryList;
	}

	/** Makes the summaries anew from the results that the parts hold */
	public void rebuildSummaries() {
		// A fresh list rather than a cleared one, so any BasicSummaryList fetched earlier keeps
		// the old numbers.
		basicSummaryList = new BasicSummaryList();
		for (PartInsertion part : parts) {
			// Each result counts both in the combined summaries under the null key and under its
			// part's head site; two parts on sites (1,1) and (1,2) measuring one test give a
			// combined count of 2 and a count of 1 per site.
			part.getResults().forEach((test, result) -> basicSummaryList.add(test, part.getHeadSite(),
					result.getResult(), result.isTestFailed()));
		}
	}
}
