/*
 * Holds a stuff value together with a long named organizers.
 */
package com.dalradex.wallpaperhd;

public class successive {
	public stuff imagined;
	public long organizers;
}
