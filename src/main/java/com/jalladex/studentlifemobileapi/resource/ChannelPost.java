package com.jalladex.studentlifemobileapi.resource;

/** A post of a community channel as its feed lists it. */
public class ChannelPost extends AbstractChannelPost {

	/** The post this one answers, when it is a reply. */
	public int parent_id;

}
