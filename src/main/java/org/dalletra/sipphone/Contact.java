package org.dalletra.sipphone;

/**
 * One phone contact: id, display name, number and the letter it is filed under.
 */
public class Contact {

	public String id;
	public String name;
	public String num;
	public String sort_key;
}
