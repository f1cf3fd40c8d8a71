/*
 * Carries one cue notification from a MusicObject: the cue id just reached, the next cue id, and
 * the number of repeats so far.
 */
package com.mirivik.mahakarunadharani;

import java.util.EventObject;

public class MusicTimeEvent extends EventObject {

	private static final long serialVersionUID = 5952487455821279850L;
	public int NowIndex = 0;
	public int NextIndex = 0;
	public int RepeatCount = 0;

	public MusicTimeEvent(MusicObject obj) {
		super(obj);
	}
}
