/*
 * Builds a VIP plan from an already parsed string map, with the same fields as CoinGood: id and
 * price as ints, gname never null after a parse.
 */
package com.zenbedor.mod.user;

import com.zenbedor.base.utils.StringUtils;

import java.util.Map;

/**
 * A VIP plan from getvipgoods: {"id":..,"gname":..,"price":<cents>}.
 */
public class VipGood {
	public int id;
	public String gname;
	public int price; // 分

	/**
	 * A null map returns a default good with id 0, price 0 and gname null; a missing id or price
	 * becomes 0.
	 */
	public static VipGood parseGood(Map<String, String> map) {
		VipGood good = new VipGood();
		if (map == null) {
			return good;
		}
		good.id = StringUtils.String2Int(map.get("id"), 0);
		good.gname = StringUtils.getNotNullString(map.get("gname"));
		good.price = StringUtils.String2Int(map.get("price"), 0);
		return good;
	}
}
