/*
 * A single callback that a search page calls with the chosen keyword.
 */
package com.zenbedor.ui.search;

/**
 * Receives the word picked on a search page (history, hot word or tip) to search for it.
 */
public interface SearchDelegate {
	void search(String key);
}
