package com.jalladex.studentlifemobileapi.resource;

/** An image uploaded to the server (or an existing one given by its address). */
public class UploadedImage extends AbstractResource {

	public int id;
	public String image_url;
	public String thumb_url;

	public UploadedImage() {
	}

	public UploadedImage(String image_url, String thumb_url) {
		this.image_url = image_url;
		this.thumb_url = thumb_url;
	}
}
