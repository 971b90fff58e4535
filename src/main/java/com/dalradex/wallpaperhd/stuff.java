/*
 * Plain holder that Gson fills from the "through" JSON; any field absent from the JSON keeps its
 * Java default of null or 0.
 */
package com.dalradex.wallpaperhd;

public class stuff {
	public long clin;
	public String film11;
	public String film12;
	public String film21;
	public String film22;
	public String film31;
	public String film32;
	public String film41;
	public String film42;
	public long florists;
	public String freaks;
	public String manavendra;
	public long mitsubishi;
	public long neal;
	public String team;
	public long tenor;
	public String wolf;
}
