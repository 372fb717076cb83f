/*
 * Maps a character's image-name prefix to bitmaps for its health, teeth, holding, mouth and
 * background states. Each getter formats a resource name from the prefix and asks an ImageManager
 * for it on every call; nothing is cached here. A manager injected through setImageManager is used
 * in place of the shared ImageManager, so set it before calling the getters.
 */
package com.lorberex.dtt.model;

import android.graphics.Bitmap;

import com.lorberex.dtt.util.ImageManager;

public class DttCharacter {
	
	private static final String CLASSNAME = DttCharacter.class.getSimpleName();
	
	/**
	 * Boxed id; the constructor sets it from an int, so it is never null after construction.
	 */
	private Integer cid;
	private String imageNamePrefix;
	private ImageManager imageManager;
	
	public DttCharacter (int id, String imageName) {
		cid = id;
		imageNamePrefix = imageName;
	}

	public Integer getCid() {
		return cid;
	}

	public String getImageNamePrefix() {
		return imageNamePrefix;
	}
	
	/**
	 * Falls back to ImageManager.getInstance() while no manager has been set; passing null to
	 * setImageManager restores that fallback.
	 */
	public ImageManager getImageManager () {
		return imageManager == null ? ImageManager.getInstance() : imageManager;
	}
	
	public void setImageManager (ImageManager imageMgr) {
		imageManager = imageMgr;
	}
	
	/**
	 * With prefix "abc" this looks up "abc_home_healthy"; the blink variant adds "_blnk", and the
	 * other health states use "ok" or "sick" in place of "healthy".
	 */
	public Bitmap getGoodHealthImage () {
		String imagePath = String.format("%s_home_healthy", imageNamePrefix);
		return getImageManager().getImageByName(imagePath);
	}
	
	public Bitmap getGoodHealthBlinkImage () {
		String imagePath = String.format("%s_home_healthy_blnk", imageNamePrefix);
		return getImageManager().getImageByName(imagePath);
	}
	
	public Bitmap getAverageHealthImage () {
		String imagePath = String.format("%s_home_ok", imageNamePrefix);
		return getImageManager().getImageByName(imagePath);
	}
	
	public Bitmap getAverageHealthBlinkImage () {
		String imagePath = String.format("%s_home_ok_blnk", imageNamePrefix);
		return getImageManager().getImageByName(imagePath);
	}
	
	public Bitmap getPoorHealthImage () {
		String imagePath = String.format("%s_home_sick", imageNamePrefix);
		return getImageManager().getImageByName(imagePath);
	}
	
	public Bitmap getPoorHealthBlinkImage () {
		String imagePath = String.format("%s_home_sick_blnk", imageNamePrefix);
		return getImageManager().getImageByName(imagePath);
	}
	
	public Bitmap getHoldingFlossImage () {
		String imagePath = String.format("%s_holding_floss", imageNamePrefix);
		return getImageManager().getImageByName(imagePath);
	}
	
	public Bitmap getHoldingBrushImage () {
		String imagePath = String.format("%s_holding_brush", imageNamePrefix);
		return getImageManager().getImageByName(imagePath);
	}
	
	public Bitmap getHoldingFullCupImage () {
		String imagePath = String.format("%s_holding_full_cup", imageNamePrefix);
		return getImageManager().getImageByName(imagePath);
	}
	
	public Bitmap getMouthImage () {
		String imagePath = String.format("%s_mouth", imageNamePrefix);
		return getImageManager().getImageByName(imagePath);
	}
	
	/**
	 * Here the prefix goes in the middle or at the end: prefix "abc" gives "floss_abc_bg_1" here
	 * and "bg_abc" for the background.
	 */
	public Bitmap getMouthFirstFlossImage () {
		String imagePath = String.format("floss_%s_bg_1", imageNamePrefix);
		return getImageManager().getImageByName(imagePath);
	}
	
	public Bitmap getBackgroundImage () {
		String imagePath = String.format("bg_%s", imageNamePrefix);
		return getImageManager().getImageByName(imagePath);
	}
	
	public Bitmap getGoodTeethStatusImage () {
		String imagePath = String.format("%s_teeth_clean", imageNamePrefix);
		return getImageManager().getImageByName(imagePath);
	}
	
	public Bitmap getOkTeethStatusImage () {
		String imagePath = String.format("%s_teeth_ok", imageNamePrefix);
		return getImageManager().getImageByName(imagePath);	
	}
	
	public Bitmap getDirtyTeethStatusImage () {
		String imagePath = String.format("%s_teeth_dirty", imageNamePrefix);
		return getImageManager().getImageByName(imagePath);
	}
	
	/**
	 * The selected look reuses the healthy home image name with a "_glow" suffix.
	 */
	public Bitmap getSelectedImage () {
		String imagePath = String.format("%s_home_healthy_glow", imageNamePrefix);
		return getImageManager().getImageByName(imagePath);
	}
	
	/**
	 * The type goes between prefix and suffix with no case change: prefix "abc" and type "drink"
	 * give "abc_drink_start".
	 */
	public Bitmap getEatDrinkStartImage (String type) {
		String imagePath = String.format("%s_%s_start", imageNamePrefix, type);
		return getImageManager().getImageByName(imagePath);
	}
	
}
