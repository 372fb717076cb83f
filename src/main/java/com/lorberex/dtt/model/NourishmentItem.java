/*
 * Describes one purchasable food or drink item: its display name with an optional prefix, its coin
 * cost, its heart value, and a normal and a highlighted bitmap. The bitmaps come from the shared
 * ImageManager under a lowercase name built from the image prefix and the item name.
 */
package com.lorberex.dtt.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lorberex.dtt.util.ImageManager;

public class NourishmentItem {

	private static final String CLASSNAME = NourishmentItem.class.getSimpleName();
	
	private String name;
	private String imageNameSuffix;
	private String nameWithPrefix;
	private String namePrefix;
	private String imageNamePrefix;
	private Integer coinCost;
	private Integer heartValue;
	
	public NourishmentItem (String imgNamePrefix, String namePrefix, String name, Integer cost, Integer heart) {
		this.namePrefix = namePrefix;
		this.name = name;
		this.setImageNamePrefix(imgNamePrefix);
		this.coinCost = cost;
		this.heartValue = heart;
		// The suffix is fixed here from the constructor name, so setName does not change the image
		// names; "Apple Juice" with image prefix "Fd" gives "fd_apple_juice" and
		// "fd_apple_juice_dwn".
		this.imageNameSuffix = name.replace(' ', '_');
	}
	
	public String getName () {
		return name;
	}
	
	public void setName (String name) {
		this.name = name;
	}
	
	public Integer getCoinCost () {
		return coinCost;
	}
	
	public void setCoinCost (Integer cost) {
		this.coinCost = cost;
	}
	
	public Integer getHeartValue () {
		return heartValue;
	}
	
	public void setHeartValue (Integer healthValue) {
		heartValue = healthValue;
	}
	
	public Bitmap getImage () {
		String imageName = String.format("%s_%s", imageNamePrefix, imageNameSuffix).toLowerCase();
		return ImageManager.getInstance().getImageByName(imageName, true);
	}
	
	public Bitmap getHighlightedImage () {
		String highlightImageName = String.format("%s_%s_dwn", imageNamePrefix, imageNameSuffix).toLowerCase();
		return ImageManager.getInstance().getImageByName(highlightImageName, true);
	}
	
	public String getImageNamePrefix() {
		return imageNamePrefix;
	}

	public void setImageNamePrefix(String imageNamePrefix) {
		this.imageNamePrefix = imageNamePrefix;
	}
	
	public String getNamePrefix() {
		return namePrefix;
	}
	
	public void setNamePrefix(String namePrefix) {
		this.namePrefix = namePrefix;
	}
	
	/**
	 * Built on the first call and then cached; a null or empty prefix gives the bare name, and
	 * later setName or setNamePrefix calls do not change the cached value.
	 */
	public String getNameWithPrefix () {
		if (nameWithPrefix == null) {
			if (TextUtils.isEmpty(getNamePrefix())) {
				nameWithPrefix = getName();
			} else {
				nameWithPrefix = getNamePrefix() + " " + getName();
			}
		}
		return nameWithPrefix;
	}
}
