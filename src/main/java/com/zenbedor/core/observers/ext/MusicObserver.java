/*
 * No-op adapter for IMusicObserver, so a listener can override only the playback or video events
 * it handles.
 */
package com.zenbedor.core.observers.ext;

import com.zenbedor.core.observers.IMusicObserver;

/**
 * The class is concrete with empty bodies, so an anonymous subclass can override a single callback
 * such as IMusicObserver_PlayProgress.
 */
public class MusicObserver implements IMusicObserver {

	@Override
	public void IMusicObserver_PlayStart() {

	}

	@Override
	public void IMusicObserver_PlayRealStart() {

	}

	@Override
	public void IMusicObserver_ChangeMusic() {

	}

	@Override
	public void IMusicObserver_PlayComplete() {

	}

	@Override
	public void IMusicObserver_PlayProgress(int msec) {

	}

	@Override
	public void IMusicObserver_PlayPause(boolean bpause) {
		
	}

	@Override
	public void IMusicObserver_SeekComplete() {
		
	}

	@Override
	public void IMusicObserver_VideoComplete() {
		
	}

	@Override
	public void IMusicObserver_VideoMute(boolean bmute) {
		
	}
	
}
