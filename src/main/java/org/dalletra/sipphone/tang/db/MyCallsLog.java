/*
 * A serializable record of one call log entry: id, number, name and an int type, with date and
 * duraction held as strings.
 */
package org.dalletra.sipphone.tang.db;

import java.io.Serializable;

public class MyCallsLog implements Serializable {

	/**
	 * Fixed so serialized instances stay readable while fields keep their names and types.
	 */
	private static final long serialVersionUID = 8338952706417457410L;

	public MyCallsLog() {
	}

	public MyCallsLog(final int id, final String number, final String date,
			final String duraction, final String name, final int type) {
		this.id = id;
		this.number = number;
		this.date = date;
		this.duraction = duraction;
		this.name = name;
		this.type = type;
	}

	public int id;

	public String number;

	public String date;

	public String duraction;

	public String name;

	public int type;
}
