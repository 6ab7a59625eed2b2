/*
 * Defines the shared constants for the app: a request code, a sentinel for "no image", key
 * strings, and two parallel tables of drawable resource IDs. It also holds a time interval in
 * milliseconds.
 */
package com.telderex.ladybug;

public class Const {
	public static final boolean TEST = false;
	
	/**
	 * Start preview activity with this request code
	 */
	public static final int PREVIEW_SET_REQUEST_CODE = 1;
	
	/**
	 * Value meaning no image is set
	 */
	public static final int IMAGE_UNDEFINED = -1;
	
	/**
	 * Key name of image of preview 
	 */
	public static final String IMAGE_KEY = "image_key";
	
	/**
	 * Four keys for the edges of the portrait clip rectangle, one key per edge. Each string is
	 * distinct, so the four values can sit side by side under one store.
	 */
	public static final String PORTRAIT_CLIP_RECT_LEFT = "portrait_clip_rect_left";
	public static final String PORTRAIT_CLIP_RECT_TOP = "portrait_clip_rect_top";
	public static final String PORTRAIT_CLIP_RECT_RIGHT = "portrait_clip_rect_right";
	public static final String PORTRAIT_CLIP_RECT_BOTTOM = "portrait_clip_rect_bottom";

	/**
	 * The landscape set mirrors the portrait set with its own prefix, so values stored for one
	 * orientation never overwrite the other.
	 */
	public static final String LANDSCAPE_CLIP_RECT_LEFT = "landscape_clip_rect_left";
	public static final String LANDSCAPE_CLIP_RECT_TOP = "landscape_clip_rect_top";
	public static final String LANDSCAPE_CLIP_RECT_RIGHT = "landscape_clip_rect_right";
	public static final String LANDSCAPE_CLIP_RECT_BOTTOM = "landscape_clip_rect_bottom";
	
	/**
	 * The 33 entries follow the string order of the names, not numeric order. Index 1 is pic_10
	 * and index 11 is pic_2, so an index does not equal the picture number.
	 */
	public static final int IMAGES [] = {
        R.drawable.pic_1,
        R.drawable.pic_10,
        R.drawable.pic_11,
        R.drawable.pic_12,
        R.drawable.pic_13,
        R.drawable.pic_14,
        R.drawable.pic_15,
        R.drawable.pic_16,
        R.drawable.pic_17,
        R.drawable.pic_18,
        R.drawable.pic_19,
        R.drawable.pic_2,
        R.drawable.pic_20,
        R.drawable.pic_21,
        R.drawable.pic_22,
        R.drawable.pic_23,
        R.drawable.pic_24,
        R.drawable.pic_25,
        R.drawable.pic_26,
        R.drawable.pic_27,
        R.drawable.pic_28,
        R.drawable.pic_29,
        R.drawable.pic_3,
        R.drawable.pic_30,
        R.drawable.pic_31,
        R.drawable.pic_32,
        R.drawable.pic_33,
        R.drawable.pic_4,
        R.drawable.pic_5,
        R.drawable.pic_6,
        R.drawable.pic_7,
        R.drawable.pic_8,
        R.drawable.pic_9,
};

	/**
	 * Same length and order as IMAGES, so index i in both tables names the same picture. For
	 * example, index 11 gives pic_2 and small_pic_2.
	 */
	public static final int SMALL_IMAGES [] = {
        R.drawable.small_pic_1,
        R.drawable.small_pic_10,
        R.drawable.small_pic_11,
        R.drawable.small_pic_12,
        R.drawable.small_pic_13,
        R.drawable.small_pic_14,
        R.drawable.small_pic_15,
        R.drawable.small_pic_16,
        R.drawable.small_pic_17,
        R.drawable.small_pic_18,
        R.drawable.small_pic_19,
        R.drawable.small_pic_2,
        R.drawable.small_pic_20,
        R.drawable.small_pic_21,
        R.drawable.small_pic_22,
        R.drawable.small_pic_23,
        R.drawable.small_pic_24,
        R.drawable.small_pic_25,
        R.drawable.small_pic_26,
        R.drawable.small_pic_27,
        R.drawable.small_pic_28,
        R.drawable.small_pic_29,
        R.drawable.small_pic_3,
        R.drawable.small_pic_30,
        R.drawable.small_pic_31,
        R.drawable.small_pic_32,
        R.drawable.small_pic_33,
        R.drawable.small_pic_4,
        R.drawable.small_pic_5,
        R.drawable.small_pic_6,
        R.drawable.small_pic_7,
        R.drawable.small_pic_8,
        R.drawable.small_pic_9,
};

	/**
	 * 1*60*60*1000 is 3,600,000 ms, or one hour. It is computed in int and then widened to long.
	 * The field is not final, so code can reassign it at runtime.
	 */
	public static long InterstitialTime = 1*60*60*1000;
}
