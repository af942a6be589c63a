/*
 * Builds a coin pack from an already parsed string map, turning id and price into ints and gname
 * into a string that is never null.
 */
package com.zenbedor.mod.user;

import com.zenbedor.base.utils.StringUtils;

import java.util.Map;

/**
 * A coin pack from getcoingoods: {"id":..,"gname":..,"price":<cents>}.
 */
public class CoinGood {
	public int id;
	public String gname;
	public int price; // 分

	/**
	 * A null map returns a default good with id 0, price 0 and gname null; a missing id or price
	 * becomes 0.
	 */
	public static CoinGood parseGood(Map<String, String> map) {
		CoinGood good = new CoinGood();
		if (map == null) {
			return good;
		}
		good.id = StringUtils.String2Int(map.get("id"), 0);
		good.gname = StringUtils.getNotNullString(map.get("gname"));
		good.price = StringUtils.String2Int(map.get("price"), 0);
		return good;
	}
}
