/*
 * Plain message object holding an event type, page title and payload.
 */
package com.by.smart.appkit.Fragment;

public class ConfigFragmentEvent {
	public int eventType;
	public String pageTitle;
	public Object data;
}
