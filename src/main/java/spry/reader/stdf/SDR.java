package spry.reader.stdf;

import java.util.List;
import java.util.Map;

import spry.model.equipment.TesterHeadSite;

/** Site Description Record */
public class SDR extends StdfRecord {
	private static final String[] EQUIPMENT = { "hand", "card", "load", "dib", "cabl", "cont", "lasr", "extr" };
	/**
	 * head_num 255 stands for all heads, as in StdfRecord.head.
	 */
	short head_num = 255, site_grp = 1, site_cnt;
	short[] site_num = {};
	/** hand_typ, hand_id, card_typ, card_id and so on, in the order of EQUIPMENT */
	String[] typesAndIds = new String[2 * EQUIPMENT.length];

	public SDR() {
		super(12, 1, 80);
	}

	/**
	 * @param equipment ids by field name, such as "hand_id"
	 */
	public SDR(List<TesterHeadSite> headSites, Map<String, String> equipment) {
		this();
		site_cnt = (short) headSites.size();
		site_num = new short[site_cnt];
		for (int i = 0; i < site_cnt; i++) {
			site_num[i] = headSites.get(i).getSiteNumber();
		}
		// Only the ids, at odd indexes, are filled: i 0 puts "hand_id" at 1. The types stay null
		// and cn writes them empty.
		for (int i = 0; i < EQUIPMENT.length; i++) {
			typesAndIds[2 * i + 1] = equipment.get(EQUIPMENT[i] + "_id");
		}
	}

	@Override
	protected void fields(StdfCodec c) {
		head_num = c.u1(head_num);
		site_grp = c.u1(site_grp);
		site_cnt = c.u1(site_cnt);
		// site_cnt is read first because it gives how many site numbers follow.
		site_num = c.u1Array(site_num, site_cnt);
		for (int i = 0; i < typesAndIds.length; i++) {
			typesAndIds[i] = c.cn(typesAndIds[i]);
		}
	}
}
