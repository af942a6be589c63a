/*
 * Checks JsonUtils' flat, string-only view of JSON. Objects become maps and arrays become lists of
 * strings: numbers and booleans become their text and JSON null becomes "". Nested objects and
 * arrays stay as JSON text, which is parsed again with another call. Invalid text, null and an
 * object passed where an array is expected all give null, and the writer escapes quotes.
 */
package com.zenbedor.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

	@Test
	public void mapsAreFlatAndNestedValuesStayJsonText() {
		Map<String, String> map = JsonUtils.jsonToMap(
				"{\"success\":\"ok\",\"id\":12,\"vip\":true,\"none\":null,\"result\":{\"uname\":\"小明\",\"pic\":\"p\"},\"list\":[{\"id\":1},{\"id\":2}]}");
		assertEquals("ok", map.get("success"));
		assertEquals("12", map.get("id"));
		assertEquals("true", map.get("vip"));
		assertEquals("", map.get("none"));
		assertEquals("小明", JsonUtils.jsonToMap(map.get("result")).get("uname"));
		List<String> list = JsonUtils.jsonToList(map.get("list"));
		assertEquals(2, list.size());
		assertEquals("2", JsonUtils.jsonToMap(list.get(1)).get("id"));

		assertNull(JsonUtils.jsonToMap("not json"));
		assertNull(JsonUtils.jsonToMap(null));
		assertNull(JsonUtils.jsonToList("{\"a\":1}"));
	}

	@Test
	public void writtenJsonReadsBack() {
		HashMap<String, String> user = new HashMap<String, String>();
		user.put("i", "5");
		user.put("n", "a\"b");
		ArrayList<String> users = new ArrayList<String>();
		users.add(JsonUtils.mapToJson(user));
		users.add("plain");
		String json = JsonUtils.listToJson(users);
		// The first element was itself produced by mapToJson and appears as a nested object, not
		// as a quoted string, while "plain" stays a JSON string.
		assertEquals("[{\"i\":\"5\",\"n\":\"a\\\"b\"},\"plain\"]", json);

		List<String> back = JsonUtils.jsonToList(json);
		assertEquals("a\"b", JsonUtils.jsonToMap(back.get(0)).get("n"));
		assertEquals("plain", back.get(1));
	}
}
