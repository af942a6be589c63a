/*
 * Immutable record of one media-store sound; all five fields are final and fixed by the
 * constructor, so a RingInfo can be shared without copying.
 */
package com.soldaren.core.ringtone;

/**
 * A sound in the media store as the ringtone handlers report it.
 */
public class RingInfo {
	public final String id;
	public final String title;
	public final String path;
	public final String artist;
	public final long duration;

	public RingInfo(String id, String title, String path, String artist, long duration) {
		this.id = id;
		this.title = title;
		this.path = path;
		this.artist = artist;
		this.duration = duration;
	}
}
