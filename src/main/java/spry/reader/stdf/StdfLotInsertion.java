package spry.reader.stdf;

import spry.model.Lot;
import spry.model.LotInsertion;
import spry.model.Program;
import spry.model.equipment.Equipment;
import spry.model.equipment.TesterHeadSite;

/**
 * A lot insertion from STDF; the values that only the MIR holds live in its MIR
 */
public class StdfLotInsertion extends LotInsertion {
	/**
	 * Kept so that MIR fields with no LotInsertion value, such as the sublot or facility, are
	 * written back as they were read.
	 */
	private final MIR mir;

	public StdfLotInsertion() {
		mir = new MIR();
	}

	/** A lot insertion from a MIR that was read */
	public StdfLotInsertion(MIR mir) {
		this.mir = mir;
		Lot lot = new Lot();
		lot.setIdentifier(mir.lot_id);
		setLot(lot);
		setProgram(Program.getProgram(mir.job_nam, mir.job_rev));
		setTesterNode(new Equipment(mir.node_nam));
		getTesterNode().setModel(mir.tstr_typ);
		setOperator(mir.oper_nam);
		// A start_t of 0 becomes a null start time.
		setStartTime(StdfRecord.date(mir.start_t));
	}

	/** @return the MIR with the lot insertion's values */
	public MIR makeMir() {
		// Fills and returns the same MIR each time. The lot and program must be set; the tester
		// node may be null.
		mir.lot_id = getLot().getIdentifier();
		mir.job_nam = getProgram().getName();
		mir.job_rev = getProgram().getRevision();
		mir.node_nam = getTesterNode() == null ? null : getTesterNode().getName();
		mir.tstr_typ = getTesterNode() == null ? null : getTesterNode().getModel();
		mir.oper_nam = getOperator();
		// A null start time is written as 0; setup_t always equals start_t.
		mir.start_t = StdfRecord.seconds(getStartTime());
		mir.setup_t = mir.start_t;
		return mir;
	}

	public void addResult(PTR ptr, TesterHeadSite headSite) {
		// Summaries are kept by test and by head and site.
		getBasicSummaryList().add(ptr.getTest(), headSite, ptr.getResult(), ptr.isTestFailed());
	}

	public void setSubLotLabel(String sublot) {
		mir.sblot_id = sublot;
	}

	public void setFoundry(String foundry) {
		mir.facil_id = foundry;
	}

	public void setPackage(String pkg) {
		mir.pkg_typ = pkg;
	}

	public void setProcess(String process) {
		mir.proc_id = process;
	}

	public void setPartType(String partType) {
		mir.part_typ = partType;
	}

	public void setTestCode(String testCode) {
		mir.test_cod = testCode;
	}

	/** The first character of the code, or a space when there is none */
	public void setRetestCode(String retestCode) {
		// "R1" gives 'R'; null or "" gives ' '.
		mir.rtst_cod = (retestCode == null || retestCode.isEmpty()) ? ' ' : retestCode.charAt(0);
	}

	public void setUserComment(String userComment) {
		mir.user_txt = userComment;
	}
}
