/*
 * Converts one chat line between its two string fields and a two-key JSON object through
 * JsonUtils; both methods use the same keys, so a message survives a round trip.
 */
package com.zenbedor.mod.role;

import com.zenbedor.base.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * One line of a role chat. strrole is "user" for what the user wrote, "assistant" for the
 * role's answer. Kept and sent as {"role":..,"content":..}.
 */
public class RoleMessage {
	public String strrole;
	public String strmsg;

	/**
	 * JSON that does not parse gives a null map and leaves both fields unchanged; a missing key
	 * sets its field to null.
	 */
	public void initFromJson(String json) {
		Map<String, String> map = JsonUtils.jsonToMap(json);
		if (map == null) {
			return;
		}
		strrole = map.get("role");
		strmsg = map.get("content");
	}

	public String toJsonString() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("role", strrole);
		map.put("content", strmsg);
		return JsonUtils.mapToJson(map);
	}
}
