/*
 * A base listener that does nothing; subclasses override eventActivated to receive cue events from
 * MusicObject.
 */
package com.mirivik.mahakarunadharani;

import java.util.EventListener;

public class MusicListener implements EventListener {

	public void eventActivated(MusicTimeEvent me) {
	}
}
