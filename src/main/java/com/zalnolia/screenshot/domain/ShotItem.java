/*
 * Pairs an image path with an int value; ShotGroup stores TYPE_ codes in it.
 */
package com.zalnolia.screenshot.domain;

public class ShotItem {
	public String path;
	public int value;
	
	public static int TYPE_NORMAL = 1, TYPE_SELECTABLE = 2, TYPE_SELECTED = 3;

	public ShotItem(String path, int value){
		this.path = path;
		this.value = value;
	}
	
	public void setValue(int value){
		this.value = value;
	}
}
