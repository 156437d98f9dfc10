package com.valvira.panqq;

/**
 * One picture of a picker grid: a title and its drawable resource id.
 */
public class PictureItem {
	private String title;
	private int imageId;

	public PictureItem(String title, int imageId) {
		this.title = title;
		this.imageId = imageId;
	}

	public int getImageId() {
		return imageId;
	}
}
