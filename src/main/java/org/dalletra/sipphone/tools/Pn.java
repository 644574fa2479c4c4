package org.dalletra.sipphone.tools;

/**
 * One ad picture: its file name (n) and the link it opens (to).
 */
public class Pn {

	private String n;
	private String to;

	public String getN() {
		return n;
	}

	public void setN(String n) {
		this.n = n;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}
}
