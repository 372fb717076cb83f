/*
 * Holds the game's fixed catalog of characters, food for three levels, drinks and daily tips,
 * built in memory and served by getters. getInstance creates the single instance on first use and
 * fills every list before returning it, so callers going through it never see an unloaded list.
 * The food lists are cumulative: each higher level starts as a copy of the level below and then
 * adds its own items. Getters hand back the stored lists themselves, so a change made by one
 * caller is seen by every later caller.
 */
package com.lorberex.dtt.manager;

import android.util.Log;

import com.lorberex.dtt.model.DailyTip;
import com.lorberex.dtt.model.DttCharacter;
import com.lorberex.dtt.model.NourishmentItem;

import java.util.ArrayList;
import java.util.List;

public class DataManager {

	/**
	 * Log tag used when getCharacter is given an index past the end of the list.
	 */
	private static final String CLASSNAME = "DataManager";

	/**
	 * Set once by getInstance and kept for the life of the process.
	 */
	private static DataManager	instance;

	private List<NourishmentItem> foodItemsForLevel1;

	private List<NourishmentItem> foodItemsForLevel2;

	private List<NourishmentItem> foodItemsForLevel3;

	private List<NourishmentItem> drinkItems;

	private List<DttCharacter> characters;

	private List<DailyTip> dailyTips;

	/**
	 * Type strings passed to each NourishmentItem to mark it as food or drink; they are
	 * package-visible and not final.
	 */
	static String FOOD = "food";
	static String DRINK = "drink";

	/**
	 * Synchronized so two threads calling at once cannot each build and load their own instance.
	 */
	public synchronized static DataManager getInstance() {
		if (null == instance) {
			instance = new DataManager();
			// Each loader writes only its own lists, so the three load calls can run in any order.
			instance.loadCharacters();
			instance.loadNourishmentItems();
			instance.loadDailyTips();
		}
		return instance;
	}

	private void loadCharacters() {
		characters = new ArrayList<>();
		// The id given to each character matches its position in the list, which getCharacter
		// relies on; getCharacter(2) returns the "hrs" character.
		characters.add(new DttCharacter(0, "gtr"));
		characters.add(new DttCharacter(1, "lion"));
		characters.add(new DttCharacter(2, "hrs"));
	}

	
	private void loadNourishmentItems() {
		foodItemsForLevel1 = new ArrayList<>();
		foodItemsForLevel1.add(new NourishmentItem(FOOD, "an", "Apple", 6, 3));
		foodItemsForLevel1.add(new NourishmentItem(FOOD, "a", "Banana", 6, 3));
		foodItemsForLevel1.add(new NourishmentItem(FOOD, "a", "Candy", 4, 1));
		foodItemsForLevel1.add(new NourishmentItem(FOOD, "a", "Carrot", 6, 3));
		foodItemsForLevel1.add(new NourishmentItem(FOOD, "a", "Cupcake", 4, 1));
		foodItemsForLevel1.add(new NourishmentItem(FOOD, "a", "Hotdog", 4, 1));
		foodItemsForLevel1.add(new NourishmentItem(FOOD, "", "Chicken", 5, 2));
		foodItemsForLevel1.add(new NourishmentItem(FOOD, "a", "Pretzel", 4, 1));

		// The copy holds the same eight item objects as level 1, not duplicates, then adds four
		// more, giving twelve items.
		foodItemsForLevel2 = new ArrayList<>(foodItemsForLevel1);
		foodItemsForLevel2.add(new NourishmentItem(FOOD, "", "Chocolate", 4, 1));
		foodItemsForLevel2.add(new NourishmentItem(FOOD, "", "Corn", 6, 3));
		foodItemsForLevel2.add(new NourishmentItem(FOOD, "an", "Orange", 6, 3));
		foodItemsForLevel2.add(new NourishmentItem(FOOD, "a", "Steak", 5, 2));

		// Starts from the twelve level 2 items and adds three, giving fifteen; items shared with
		// lower levels are the same objects.
		foodItemsForLevel3 = new ArrayList<>(foodItemsForLevel2);
		foodItemsForLevel3.add(new NourishmentItem(FOOD, "", "Broccoli", 6, 3));
		foodItemsForLevel3.add(new NourishmentItem(FOOD, "", "Ice Cream", 4, 1));
		foodItemsForLevel3.add(new NourishmentItem(FOOD, "a", "Pineapple", 6, 3));

		// Drinks are one list of seven items shared by all levels.
		drinkItems = new ArrayList<>();
		drinkItems.add(new NourishmentItem(DRINK, "a", "Juice", 6, 3));
		drinkItems.add(new NourishmentItem(DRINK, "a", "Lemonade", 4, 1));
		drinkItems.add(new NourishmentItem(DRINK, "a", "Milk", 6, 3));
		drinkItems.add(new NourishmentItem(DRINK, "a", "Milkshake", 4, 1));
		drinkItems.add(new NourishmentItem(DRINK, "a", "Soda", 4, 1));
		drinkItems.add(new NourishmentItem(DRINK, "a", "Strawberry Shake", 4, 1));
		drinkItems.add(new NourishmentItem(DRINK, "a", "Water", 6, 3));
	}

	private void loadDailyTips() {
		// Ten tips, kept in this fixed order.
		dailyTips = new ArrayList<>();
		dailyTips.add(new DailyTip("Play a sport? Before you hit the field, make sure you wear a mouthguard to protect your teeth!"));
		dailyTips.add(new DailyTip("Eat up! Enjoying 5 servings of fruits and vegetables a day will not only keep your body healthy, but your mouth, too."));
		dailyTips.add(new DailyTip("The best ways to care for your teeth? Brush, floss and visit your dentist regularly!"));
		dailyTips.add(new DailyTip("Did you know you have 12 permanent molars in the back of your mouth? Make sure you get your toothbrush way back there when you brush!"));
		dailyTips.add(new DailyTip("Keep your smile bright! Just a pea size amount of toothpaste is all you need to help keep your mouth clean."));
		dailyTips.add(new DailyTip("Your gums are the pink tissue that surrounds and seals in your teeth. Make sure you gently brush them to help your mouth stay healthy!"));
		dailyTips.add(new DailyTip("Don't forget to floss in between your teeth after you're done brushing to keep a healthy smile!"));
		dailyTips.add(new DailyTip("Drink your milk! It contains calcium which helps build strong bones and healthy teeth, and it helps you meet your daily calcium requirements."));
		dailyTips.add(new DailyTip("Did you know soft drinks can be bad for your smile? Many soft drinks contain chemicals that can damage your teeth. Choose milk or water instead to keep your smile bright!"));
		dailyTips.add(new DailyTip("By the time you are 13, you'll have 28 permanent teeth. They will be the only set you'll have for the rest of your life, so make sure you brush and floss twice a day, every day, to take care of them!"));
	}

	public List<NourishmentItem> getFoodItemsForLevel1() {
		return foodItemsForLevel1;
	}

	public List<NourishmentItem> getFoodItemsForLevel2() {
		return foodItemsForLevel2;
	}

	public List<NourishmentItem> getFoodItemsForLevel3() {
		return foodItemsForLevel3;
	}

	public List<NourishmentItem> getDrinkItems() {
		return drinkItems;
	}

	public List<DttCharacter> getCharacters() {
		return characters;
	}

	/**
	 * The id is used directly as a list index; with three characters, id 3 logs an error and
	 * returns null.
	 */
	public DttCharacter getCharacter(final int characterId) {
		if (characterId < characters.size()){
			return characters.get(characterId);
		}
		Log.e(CLASSNAME, "Charater not found for index");
		return null;
	}

	public List<DailyTip> getDailyTips() {
		return dailyTips;
	}
}
