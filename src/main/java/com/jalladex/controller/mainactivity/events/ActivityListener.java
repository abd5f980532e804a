package com.jalladex.controller.mainactivity.events;

/**
 * A listener of the main activity's events; override only the events needed.
 */
public interface ActivityListener extends ActivityEvents {
}
