/*
 * Master information record: lot, program, equipment and operator details plus the setup and start
 * times. Its fields are package-private, so code in this package fills them. fields hands them to
 * the codec in the STDF order, so reordering its calls changes the record's layout.
 */
package spry.reader.stdf;

/** Master Information Record */
public class MIR extends StdfRecord {
	/**
	 * These are held in long because the codec treats them as four-byte unsigned values, which a
	 * Java int cannot hold past its signed range.
	 */
	long setup_t, start_t;
	short stat_num = 1;
	char mode_cod = 'P', rtst_cod = ' ', prot_cod = ' ';
	int burn_tim = 65535;
	char cmod_cod = ' ';
	String lot_id, part_typ, node_nam, tstr_typ, job_nam, job_rev, sblot_id, oper_nam, exec_typ, exec_ver,
			test_cod, tst_temp, user_txt, aux_file, pkg_typ, famly_id, date_cod, facil_id, floor_id, proc_id;

	public MIR() {
		super(3, 1, 10);
	}

	@Override
	protected void fields(StdfCodec c) {
		setup_t = c.u4(setup_t);
		start_t = c.u4(start_t);
		stat_num = c.u1(stat_num);
		mode_cod = c.c1(mode_cod);
		rtst_cod = c.c1(rtst_cod);
		prot_cod = c.c1(prot_cod);
		burn_tim = c.u2(burn_tim);
		cmod_cod = c.c1(cmod_cod);
		lot_id = c.cn(lot_id);
		part_typ = c.cn(part_typ);
		node_nam = c.cn(node_nam);
		tstr_typ = c.cn(tstr_typ);
		job_nam = c.cn(job_nam);
		job_rev = c.cn(job_rev);
		sblot_id = c.cn(sblot_id);
		oper_nam = c.cn(oper_nam);
		exec_typ = c.cn(exec_typ);
		exec_ver = c.cn(exec_ver);
		test_cod = c.cn(test_cod);
		tst_temp = c.cn(tst_temp);
		user_txt = c.cn(user_txt);
		aux_file = c.cn(aux_file);
		pkg_typ = c.cn(pkg_typ);
		famly_id = c.cn(famly_id);
		date_cod = c.cn(date_cod);
		facil_id = c.cn(facil_id);
		floor_id = c.cn(floor_id);
		proc_id = c.cn(proc_id);
	}
}
