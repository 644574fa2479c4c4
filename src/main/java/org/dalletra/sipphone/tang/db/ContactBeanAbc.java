/*
 * Pairs an index string with a list of contacts; bean starts empty, never null.
 */
package org.dalletra.sipphone.tang.db;

import java.util.ArrayList;
import java.util.List;

import org.dalletra.sipphone.Contact;

public class ContactBeanAbc {

	public String abc;
	public List<Contact> bean = new ArrayList<Contact>();
}
