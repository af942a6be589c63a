/*
 * Gives every IEmoMusicObserver callback an empty body, so a listener can subclass it and override
 * only the events it needs.
 */
package com.zenbedor.core.observers.ext;

import com.zenbedor.core.observers.IEmoMusicObserver;

public class EmoMusicObserver implements IEmoMusicObserver {

	@Override
	public void IEmoMusicObserver_PlayStart() {

	}

	@Override
	public void IEmoMusicObserver_PlayRealStart() {

	}

	@Override
	public void IEmoMusicObserver_PlayComplete() {

	}

	@Override
	public void IEmoMusicObserver_PlayPause(boolean bpause) {
		
	}

}
