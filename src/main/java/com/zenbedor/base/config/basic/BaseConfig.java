/*
 * Reads and writes an ini-style file into an in-memory map of sections, each holding keyed items
 * with optional comments. load replaces the map from disk, getValue and setValue work on the map,
 * and nothing reaches disk until save rewrites the whole file. Values are escaped on set and
 * unescaped on get, so the map holds the escaped form.
 */
package com.zenbedor.base.config.basic;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ini格式的配置文件：
 * <pre>
 * [section]
 * #注释
 * key  =  value
 * </pre>
 * 节名和键名不区分大小写。值里的换行和反斜杠转义后保存，读出时还原。
 */
public class BaseConfig {
	private final String m_path;
	/**
	 * Keyed by lowercased name; insertion order decides the order of sections in the saved file.
	 */
	private final Map<String, SettingSection> m_sections = new LinkedHashMap<String, SettingSection>();

	public BaseConfig(String path) {
		m_path = path;
	}

	// 读入文件，文件不存在时为空配置
	public synchronized boolean load() {
		// Cleared first, so a missing or unreadable file leaves an empty config.
		m_sections.clear();
		File f = new File(m_path);
		if (!f.exists()) {
			return false;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
			SettingSection section = null;
			StringBuilder comment = null;
			String line;
			while ((line = reader.readLine()) != null) {
				String t = line.trim();
				if (t.length() == 0) {
					continue;
				}
				// Comment lines are gathered, joined with line breaks and attached to the next
				// key; a section header drops a pending comment.
				if (t.startsWith("#")) {
					if (comment == null) {
						comment = new StringBuilder();
					} else {
						comment.append('\n');
					}
					comment.append(t.substring(1));
				} else if (t.startsWith("[") && t.endsWith("]")) {
					section = addSection(t.substring(1, t.length() - 1).trim());
					comment = null;
				} else {
					int eq = t.indexOf('=');
					// Lines without '=' or starting with it, and keys before any section, are
					// skipped. Only the first '=' splits: "a = b=c" gives key a and value "b=c";
					// surrounding spaces of the value are lost.
					if (eq <= 0 || section == null) {
						continue;
					}
					SettingSection.SettingItem item = section.add(t.substring(0, eq).trim());
					item.setValue(t.substring(eq + 1).trim());
					if (comment != null) {
						item.setComment(comment.toString());
						comment = null;
					}
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	// 写回文件（先写临时文件再改名）
	public synchronized boolean save() {
		File f = new File(m_path);
		File parent = f.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// Writing to a .tmp file and renaming keeps the old file whole if writing fails; the
		// result is that of the rename.
		File tmp = new File(m_path + ".tmp");
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(tmp), "UTF-8");
			for (SettingSection section : m_sections.values()) {
				writer.write("[" + section.getName() + "]\r\n");
				if (section.items() != null) {
					for (SettingSection.SettingItem item : section.items().values()) {
						writer.write(item.toString());
						writer.write("\r\n");
					}
				}
				writer.write("\r\n");
			}
			writer.close();
			writer = null;
			return tmp.renameTo(f);
		} catch (IOException e) {
			return false;
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	public synchronized SettingSection getSection(String name) {
		return m_sections.get(name.toLowerCase());
	}

	/**
	 * The first spelling of a name is kept for saving; later lookups match it in any case.
	 */
	public synchronized SettingSection addSection(String name) {
		SettingSection section = m_sections.get(name.toLowerCase());
		if (section == null) {
			section = new SettingSection(this, name);
			section.setName(name);
			m_sections.put(name.toLowerCase(), section);
		}
		return section;
	}

	// 没有该项时返回null
	public synchronized String getValue(String section, String key) {
		SettingSection sec = getSection(section);
		if (sec == null) {
			return null;
		}
		SettingSection.SettingItem item = sec.get(key);
		return item == null ? null : unescape(item.getValue());
	}

	public synchronized void setValue(String section, String key, String value) {
		addSection(section).add(key).setValue(escape(value));
	}

	private static String escape(String v) {
		if (v == null) {
			return null;
		}
		// Backslashes are doubled first so the ones added next are not doubled again: a, line
		// break, b becomes the four characters a, backslash, n, b.
		return v.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n");
	}

	private static String unescape(String v) {
		if (v == null || v.indexOf('\\') < 0) {
			return v;
		}
		// An escaped n or r becomes a line break, any other escaped character stands for itself,
		// so a doubled backslash gives one, and a lone final backslash is kept.
		StringBuilder sb = new StringBuilder(v.length());
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			if (c == '\\' && i + 1 < v.length()) {
				char n = v.charAt(++i);
				sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
