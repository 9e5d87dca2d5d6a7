package com.calvera.racing.save;

import android.content.Context;

import com.fenvifen.util.preference.DefaultPreferenceUtil;
import com.calvera.racing.car.Car;
import com.calvera.racing.config.GameManager;

public class SaveData {

	public static int currentSlot;
	private Car cars[];
	private int carIndex;
	
	private long coins;
	private int policeTools;
	
	/**
	 * Builds the 8 cars from model and settings index i, so carBodies and levelConfigs need at
	 * least 8 entries. currentSlot is left at 7 when the loop ends.
	 */
	public SaveData() {
		cars = new Car[8];
		for (int i = 0; i < cars.length; i++) {
			currentSlot = i;
			cars[i] = new Car(GameManager.resources.carBodies[i], GameManager.gameData.levelConfigs[i]);
		}
		
		coins = 0;
		policeTools = 0;
		setCarIndex(0);
	}
	
	/**
	 * Only the car index, coins and police tools are stored. The keys must match those read in
	 * load.
	 */
	public void save(Context context) {
		DefaultPreferenceUtil.setIntEncode(context, "Racing_CarIndex", carIndex);
		DefaultPreferenceUtil.setLongEncode(context, "Racing_Coins", coins);
		DefaultPreferenceUtil.setIntEncode(context, "Racing_Tools_Police", policeTools);
	}
	
	public void load(Context context) {
		carIndex = DefaultPreferenceUtil.getIntDecode(context, "Racing_CarIndex", 0);
		coins = DefaultPreferenceUtil.getLongDecode(context, "Racing_Coins", 0L);
		// With no saved value the player starts with 5 police tools, 0 coins and car 0.
		policeTools = DefaultPreferenceUtil.getIntDecode(context, "Racing_Tools_Police", 5);
		// Re-applies the index so the current car's gas mode follows the loaded value. A stored
		// index outside 0..7 throws here.
		setCarIndex(carIndex);
	}
	
	public void addCoins(long coins) {
		this.coins += coins;
	}
	
	public long getCoins() {
		return coins;
	}

	public int getPoliceTools() {
		return policeTools;
	}
	
	public void addPoliceTools(int addedNumber) {
		this.policeTools += addedNumber;
	}

	public int getCarIndex() {
		return carIndex;
	}

	/**
	 * The field is set first because getCurrentCar reads it. carIndex must be in 0..7.
	 */
	public void setCarIndex(int carIndex) {
		this.carIndex = carIndex;
		getCurrentCar().setGasMode(carIndex);
	}
	
	public Car getCurrentCar() {
		return this.cars[ carIndex ];
	}
}
