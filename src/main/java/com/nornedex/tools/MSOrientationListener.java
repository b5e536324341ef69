/*
 * Callbacks that ask the receiver to switch to landscape or reverse landscape.
 */
package com.nornedex.tools;

public interface MSOrientationListener {
	void requestLandscape();

	void requestReverseLandscape();
}
