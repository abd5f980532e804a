/*
 * Declares the single kill call through which an owned resource is released.
 */
package com.jalladex.utils;

/**
 * Something a page owns and releases when the page is killed.
 */
public interface KillableResource {

	void kill();
}
