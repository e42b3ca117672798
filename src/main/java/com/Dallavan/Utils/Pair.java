package com.Dallavan.Utils;

/** Two values the callee fills in, e.g. an IP and its port. */
public class Pair<F, S> {
	public F first;
	public S second;

	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}
}
