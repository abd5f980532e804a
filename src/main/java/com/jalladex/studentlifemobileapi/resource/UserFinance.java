/*
 * Holds one account item as the web service sends it, with its title, amount and due date.
 */
package com.jalladex.studentlifemobileapi.resource;

/** An item of the user's school account (a charge or payment); due_date is epoch seconds, 0 when none. */
public class UserFinance extends AbstractResource {

	public int id;
	public String title;
	public double amount;
	public long due_date;
}
