package com.allatia;

/**
 * A game center provider, created by class name when one is present.
 */
public interface GameCenterManager {

	String getStatus();
}
