/*
 * Carries the id of the item whose link was clicked; the id is fixed once the object is built.
 */
package com.jalladex.utils.analytics.click.action.params;

/**
 * Extra data sent with the analytics action of a link click: the id of the item holding the link.
 */
public class AnalyticsParams {

	public final int itemId;

	public AnalyticsParams(int itemId) {
		this.itemId = itemId;
	}
}
