/*
 * Holds the racing game's settings, lifetime totals, per-run counters and fixed reward tables in
 * one mutable object. loadPreferences reads the settings, totals, car unlocks and recorder through
 * DefaultPreferenceUtil with the given Context. It also pushes the stored music and sound flags
 * into the SoundManager singleton. savePreferences writes the same keys back, taking those two
 * flags from SoundManager instead of from fields. resetRun clears only the per-run fields before a
 * new run. The achievement arrays are parallel by index, as are carNames and carUnlocked, and
 * taskGroups is built from taskNames while the fields are initialized.
 */
package com.calvera.racing.config;

import android.content.Context;

import com.fenvifen.util.preference.DefaultPreferenceUtil;
import com.calvera.engine.log.Logger;
import com.calvera.engine.sound.SoundManager;
import com.calvera.racing.achievement.Milestone;
import com.calvera.racing.achievement.MilestoneSet;
import com.calvera.racing.car.Car;

import java.util.Locale;

/**
 * 游戏数据类 - 管理赛车游戏的核心数据和配置
 *
 * 存储内容：
 * - 游戏基本配置（语言、音乐、难度等）
 * - 玩家统计数据（总距离、总时间、总金币等）
 * - 单局游戏数据（当前速度、等级、距离等）
 * - 成就系统 ID 和里程碑定义
 * - 车辆配置和里程碑奖励
 *
 * 数据持久化：
 * - loadPreferences()：从 SharedPreferences 加载游戏数据
 * - savePreferences()：将游戏数据保存到 SharedPreferences
 *
 * 该类为游戏状态管理核心，记录玩家进度和游戏配置。
 */
public class GameData {

	/**
	 * Three rows of two floats each, with both columns rising together: 0.99f with 80000f, 2.99f
	 * with 270000f, 9.99f with 1000000f.
	 */
	public static final float[][] STORE_PACKS = {
			{ 0.99f, 80000f }, { 2.99f, 270000f }, { 9.99f, 1000000f } };
	
    	/**
    	 * Sizes carUnlocked. loadPreferences and savePreferences index carUnlocked by carNames
    	 * position, so carNames must never hold more than this many names or those loops throw
    	 * ArrayIndexOutOfBoundsException.
    	 */
    	public final int carCount = 8;
    
	/**
	 * isRunOver, runDistance and isFinished are put back by resetRun; isPaused is not touched
	 * there.
	 */
	public boolean isRunOver = false;
	public float runDistance = 0;
	public boolean isFinished = false;
	public boolean isPaused = false;
	/**
	 * Loaded and saved as an encoded boolean under "Racing_isRightHand", defaulting to true when
	 * the key is absent.
	 */
	public boolean isRightHand;
	
	/**
	 * boostDistance, boostTime and timer are all zeroed together in resetRun.
	 */
	public float boostDistance;
	public long timer;
	public long boostTime;
	
	/**
	 * Both start true on a fresh object and are then overwritten by loadPreferences, which also
	 * defaults them to true when their keys are absent.
	 */
	public boolean isFirstUser = true;
	public boolean isFirstPlay = true;
	
	
	/**
	 * Not persisted: loadPreferences takes it from the device default Locale on every call, giving
	 * a language code such as "en".
	 */
	public String language;

	/**
	 * The distance and time totals are floats but are stored as ints, because savePreferences
	 * casts them with (int). Any fraction is dropped on each save, e.g. a distance of 1234.7 is
	 * written and reloaded as 1234.
	 */
	public float wholeDistance;
	public float wholeTime;
	public int wholePassCarCount;
	public int wholeCoinsCollect;
	/**
	 * Final array of length carCount. Entry 0 is true from construction and loads with default
	 * true; every other entry loads with default false.
	 */
	public final boolean[] carUnlocked;
	public boolean isHintVisible=true;
	
	
    	/**
    	 * Saved and loaded as an int under the key "Racing_recoder", so like the totals it loses
    	 * any fraction across a save.
    	 */
    	public float recorder;
	
	/**
	 * Stored with the plain, non-encoded int calls under "free_count", with default 2 on load.
	 */
	public int freeCount = 2;
	
	/**
	 * Starts at 1 and is neither loaded, saved nor reset in this class.
	 */
	public int difficulty = 1;
	
	/**
	 * Cleared by resetRun at the start of each run.
	 */
	public boolean isTaskDone = false;

	/**
	 * Crashes absorbed before a life is lost. Nothing grants any yet, so it stays 0.
	 */
	public int shields;

	
	/**
	 * carUnlocked is final and must be assigned here. carNames and the other field initializers
	 * have already run by the time this body executes.
	 */
	public GameData(){
	
		carUnlocked = new boolean[carCount];
		carUnlocked[0] = true;
		
	}
	
	/**
	 * Each key is read with the same variant, Decode or plain, that savePreferences writes it
	 * with, so keep the getter and setter of a key in matching variants.
	 */
	public void loadPreferences(Context ctx) {
		isRightHand = DefaultPreferenceUtil.getBooleanDecode(ctx, "Racing_isRightHand"
				, true);
		boolean isMusicOn = DefaultPreferenceUtil.getBooleanDecode(ctx, "Racing_isMusicOn", true);
		boolean isSoundOn = DefaultPreferenceUtil.getBooleanDecode(ctx, "Racing_isSoundOn", true);
		// isFirstUser is stored under the key "Racing_isFirstUser" here and in savePreferences,
		// so rename both or neither.
		isFirstUser = DefaultPreferenceUtil.getBooleanDecode(ctx, "Racing_isFirstUser", true);
		isFirstPlay = DefaultPreferenceUtil.getBoolean(ctx, "Racing_isFirstPlay", true);
		freeCount = DefaultPreferenceUtil.getInt(ctx, "free_count", 2);
		// Sound settings are applied only when off: a stored true leaves SoundManager as it is, so
		// this does not undo an earlier mute.
		if(!isMusicOn){
			SoundManager.getInstance().muteAll();
		}
		if(!isSoundOn){
			SoundManager.getInstance().disableSound();
		}
		// Totals are read back as ints and widened to float.
		wholeDistance = DefaultPreferenceUtil.getIntDecode(ctx, "Racing_wholeDistance", 0);
		wholeTime = DefaultPreferenceUtil.getIntDecode(ctx, "Racing_wholeTime", 0);
		wholePassCarCount = DefaultPreferenceUtil.getIntDecode(
				ctx, "Racing_wholePassCarCount", 0);
		wholeCoinsCollect = DefaultPreferenceUtil.getIntDecode(
				ctx, "Racing_wholeCoinsCollect", 0);
		// Keys are "Racing_unlock_" plus the car name, e.g. "Racing_unlock_car3" for index 2. The
		// loop starts at 1 so that only the first car defaults to unlocked.
		carUnlocked[0] = DefaultPreferenceUtil.getBooleanDecode(ctx, "Racing_unlock_"+carNames[0]
				 , true);
		for(int i=1;i<carNames.length;i++){
			carUnlocked[i]=DefaultPreferenceUtil.getBooleanDecode(ctx, "Racing_unlock_"+carNames[i]
					, false);
		}
		
		recorder= DefaultPreferenceUtil.getIntDecode(ctx, "Racing_recoder", 0);
		
		language= Locale.getDefault().getLanguage();
		
	}
	
	
	/**
	 * Music-on is written as the inverse of SoundManager.isMuted(), and sound-on as
	 * isSoundEnabled(), so these flags round-trip through SoundManager rather than through fields.
	 */
	public void savePreferences(Context ctx) {
		Logger.error("isFirstUser:" + isFirstUser);
		DefaultPreferenceUtil.setBooleanEncode(ctx, "Racing_isFirstUser", isFirstUser);
		DefaultPreferenceUtil.setBoolean(ctx, "Racing_isFirstPlay", isFirstPlay);
		DefaultPreferenceUtil.setInt(ctx, "free_count", freeCount);
		DefaultPreferenceUtil.setBooleanEncode(ctx, "Racing_isRightHand"
				, isRightHand);
		DefaultPreferenceUtil.setBooleanEncode(ctx, "Racing_isMusicOn", !SoundManager.getInstance().isMuted());
		DefaultPreferenceUtil.setBooleanEncode(ctx, "Racing_isSoundOn", SoundManager.getInstance().isSoundEnabled());
		DefaultPreferenceUtil.setIntEncode(ctx, "Racing_wholeDistance", (int)wholeDistance);
		DefaultPreferenceUtil.setIntEncode(ctx, "Racing_wholeTime", (int)wholeTime);
		DefaultPreferenceUtil.setIntEncode(ctx, "Racing_wholePassCarCount", wholePassCarCount);
		DefaultPreferenceUtil.setIntEncode(ctx, "Racing_wholeCoinsCollect", wholeCoinsCollect);
		
		// Writes one key per carNames entry, so renaming a car changes its key and its earlier
		// unlock state is no longer found on load.
		for(int i=0;i<carNames.length;i++){
			DefaultPreferenceUtil.setBooleanEncode(ctx, "Racing_unlock_"+carNames[i]
					, carUnlocked[i]);
		}
		
		

		DefaultPreferenceUtil.setIntEncode(ctx, "Racing_recoder", (int)recorder);
	}

	/**
	 * Per-run counters. resetRun returns runCoinsCollect to 0, runCoins to 0 and level to 1, but
	 * keeps selectedCar.
	 */
	public int runCoinsCollect;
	public int selectedCar;

	public float runCoins = 0;

	public short level = 1;

	/**
	 * Parallel to achievementTargets and achievementRewards: all three have 17 entries, and one
	 * index describes one achievement. For example, index 0 pairs "ac_drive_license" with target
	 * 50000 and reward 10000, so insert or remove at the same position in all three.
	 */
	public final String[] achievementIds = {
		"ac_drive_license","ac_car_novice",
		"ac_car_veteran",
		"ac_professional_driver",		
		"ac_champion_driver",
		"ac_god_like",
		"ac_time_killer",
		"ac_super_time_killer",
		"ac_overtaking_maseter",
		"ac_bigspender",		
		"ac_collector_ro",
		"ac_collector_t",		
		"ac_collector_r",
		"ac_collector_w",
		"ac_collector_h",
		"ac_collector_m",
		"ac_collector"
	};
	
	/**
	 * Indices 0 to 5 rise from 50000 to 1000000, while indices 10 to 16 are all 1.
	 */
	public final int[] achievementTargets = {
		50000,
		150000,
		300000,
		500000,
		700000,
		1000000, 
		20,
		60,
		1000,
		100000,
		1,
		1,		
		1,

		1,
		1,
		1,
		1,
	};// 需要达成成就的目标
	public final int[] achievementRewards = {
		10000,
		15000,
		20000,
		25000,
		30000,
		40000,
		10000,
		20000,
		30000,
		50000,
		20000,
		30000,		
		40000,

		50000,
		60000,
		70000,
		80000,
	};
	
	/**
	 * Also used as the key suffix for each car's unlock state in loadPreferences and
	 * savePreferences.
	 */
	public final String[] carNames = new String[] { "car1", "car2", "car3",
			"car4", "car5", "car6",
			"car7", "car8" };

	/**
	 * Must stay above taskGroups, because field initializers run in text order and taskGroups
	 * reads taskNames[0] to taskNames[5] while it is built. Moved below, those reads would hit a
	 * null array. taskNames[6] is not used by taskGroups.
	 */
	public final String[] taskNames = new String[] { "task_distance",
			"task_accelerate_distance", "task_time", "task_accelerate_time",
			"task_coins", "task_overtook", "task_life" };
	
	/**
	 * Fixed at five entries; zeroed at construction and not cleared by resetRun.
	 */
	public final short[] taskProgress = new short[5];

	/**
	 * Eight MilestoneSets, each holding six Milestones for taskNames 0 to 5 in that order. In
	 * every Milestone the second array has one entry per entry of the first, e.g. in the first set
	 * task_distance pairs 2000 with 1000 and 20000 with 3000.
	 */
	public final MilestoneSet[] taskGroups = {
			new MilestoneSet(new Milestone[] {
					new Milestone(taskNames[0], new int[] {2000,5000,10000,15000,20000}
					,	new int[] {1000,1500,2000,2500,3000}),
					new Milestone(taskNames[1], new int[] {2000,5000,10000}
					,	new int[] {1000,2000,5000}),
					new Milestone(taskNames[2], new int[] {5000,6000,7000,8000}
					,	new int[] {1000,2000,3000,4000}),
					new Milestone(taskNames[3], new int[] {30000,50000,70000}
					,	new int[] {2000,4000,6000}),
					new Milestone(taskNames[4], new int[] {500,1000,2000,3000}
					,	new int[] {1000,2000,4000,6000}),
					new Milestone(taskNames[5], new int[] {20,50,100,200}
					,	new int[] {1000,2000,3000,4000})
			}),
			new MilestoneSet(new Milestone[] {
					new Milestone(taskNames[0], new int[] {4000,8000,15000,20000,25000}
					,	new int[] {2000,3000,4000,5000,6000}),
					new Milestone(taskNames[1], new int[] {4000,6000,10000}
					,	new int[] {2000,4000,10000}),
					new Milestone(taskNames[2], new int[] {6000,7000,8000, 9000}
					,	new int[] {2000,3000,6000, 8000}),
					new Milestone(taskNames[3], new int[] {30000,50000,70000}
					,	new int[] {4000,8000,10000}),
					new Milestone(taskNames[4], new int[] {500,1000,2000, 3000}
					,	new int[] {2000,4000,8000, 12000}),
					new Milestone(taskNames[5], new int[] {30,60,110,210}
					,	new int[] {2000,4000,6000,8000})
			}),
			new MilestoneSet(new Milestone[] {
					new Milestone(taskNames[0], new int[] {5000,9000,18000,22000,28000}
					,	new int[] {3000,4500,6000,7500,10000}),
					new Milestone(taskNames[1], new int[] {4000,6000,10000}
					,	new int[] {3000,6000,15000}),
					new Milestone(taskNames[2], new int[] {6000,7500,8500, 9500}
					,	new int[] {3000,6000,9000, 12000}),
					new Milestone(taskNames[3], new int[] {30000,50000,70000}
					,	new int[] {6000,12000,30000}),
					new Milestone(taskNames[4], new int[] {500,1000,2000, 3000}
					,	new int[] {3000,6000,12000, 18000}),
					new Milestone(taskNames[5], new int[] {30,60,110,220}
					,	new int[] {3000,6000,9000,12000})
			}),
			new MilestoneSet(new Milestone[] {
					new Milestone(taskNames[0], new int[] {6000,10000,20000,24000,30000}
					,	new int[] {4000,6000,8000,10000,12000}),
					new Milestone(taskNames[1], new int[] {5000,7500,10000}
					,	new int[] {4000,8000,20000}),
					new Milestone(taskNames[2], new int[] {7000,8000,8500, 9500}
					,	new int[] {4000,8000,12000, 16000}),
					new Milestone(taskNames[3], new int[] {30000,50000,70000}
					,	new int[] {8000,16000,40000}),
					new Milestone(taskNames[4], new int[] {500,1000,2000, 3000}
					,	new int[] {4000,8000,16000, 24000}),
					new Milestone(taskNames[5], new int[] {40,70,120,230}
					,	new int[] {4000,8000,12000,16000})
			}),
			new MilestoneSet(new Milestone[] {
					new Milestone(taskNames[0], new int[] {8000,15000,24000,28000,35000}
					,	new int[] {5000,7500,10000,12000,15000}),
					new Milestone(taskNames[1], new int[] {5000,7500,10000}
					,	new int[] {5000,10000,25000}),
					new Milestone(taskNames[2], new int[] {7000,8000,9000,10000}
					,	new int[] {5000,10000,15000,20000}),
					new Milestone(taskNames[3], new int[] {30000,45000,60000}
					,	new int[] {10000,20000,50000}),
					new Milestone(taskNames[4], new int[] {500,1000,2000, 3000}
					,	new int[] {5000,10000,20000, 30000}),
					new Milestone(taskNames[5], new int[] {50,80,130,240}
					,	new int[] {5000,10000,15000,20000})
			}),
			new MilestoneSet(new Milestone[] {
					new Milestone(taskNames[0], new int[] {10000,18000,26000,30000,38000}
					,	new int[] {6000,9000,12000,15000,18000}),
					new Milestone(taskNames[1], new int[] {5000,7000,9000}
					,	new int[] {6000,12000,30000}),
					new Milestone(taskNames[2], new int[] {7500,8500,9500,10500}
					,	new int[] {6000,12000,18000,24000}),
					new Milestone(taskNames[3], new int[] {25000,35000,45000}
					,	new int[] {12000,24000,60000}),
					new Milestone(taskNames[4], new int[] {500,1000,2000, 3000}
					,	new int[] {6000,12000,24000, 36000}),
					new Milestone(taskNames[5], new int[] {60,90,150,250}
					,	new int[] {6000,12000,18000,24000})
			}),
			new MilestoneSet(new Milestone[] {
					new Milestone(taskNames[0], new int[] {12000,20000,28000,32000,40000}
					,	new int[] {7000,10500,15000,18000,20000}),
					new Milestone(taskNames[1], new int[] {4000,5500,8000}
					,	new int[] {7000,14000,35000}),
					new Milestone(taskNames[2], new int[] {8000,8500,9500,10500}
					,	new int[] {7000,14000,21000,28000}),
					new Milestone(taskNames[3], new int[] {20000,30000,40000}
					,	new int[] {14000,28000,70000}),
					new Milestone(taskNames[4], new int[] {500,1000,2000, 3000}
					,	new int[] {7000,14000,28000, 42000}),
					new Milestone(taskNames[5], new int[] {60,100,150,250}
					,	new int[] {7000,14000,21000,28000})
			}),
			new MilestoneSet(new Milestone[] {
					new Milestone(taskNames[0], new int[] {15000,22000,30000,35000,45000}
					,	new int[] {8000,12000,18000,20000,22000}),
					new Milestone(taskNames[1], new int[] {3000,5000,7000}
					,	new int[] {8000,16000,40000}),
					new Milestone(taskNames[2], new int[] {8500,9500,10000,10500}
					,	new int[] {8000,16000,24000,32000}),
					new Milestone(taskNames[3], new int[] {15000,25000,35000}
					,	new int[] {16000,32000,80000}),
					new Milestone(taskNames[4], new int[] {500,1000,2000, 3000}
					,	new int[] {8000,16000,32000, 48000}),
					new Milestone(taskNames[5], new int[] {60,100,150,250}
					,	new int[] {8000,16000,24000,32000})
			})
	};

	/**
	 * The first constructor argument equals the array index, 0 through 7. The seventh argument is
	 * 0 for the first entry and rises to 2200000 for the last.
	 */
	public final Car.CarConfig[] levelConfigs = new Car.CarConfig[] {
			new Car.CarConfig(0, 4, 150, 1, 1, 5, 0,0.2f), 
			new Car.CarConfig(1, 4, 160, 2, 3, 8,   40000,0.3f),
			new Car.CarConfig(2, 5, 170, 2, 5, 11,  100000,0.4f), 
			new Car.CarConfig(3, 5, 180, 3, 8, 14,  400000,0.5f),
			new Car.CarConfig(4, 6, 190, 3, 12, 17, 800000,0.9f), 
			new Car.CarConfig(5, 6, 210, 4, 16, 20, 1200000,0.9f),
			new Car.CarConfig(6, 7, 230, 4, 20, 23, 1700000,0.9f), 
			new Car.CarConfig(7, 7, 260, 5, 24, 26, 2200000,0.9f) };


	/**
	 * Returns per-run state to its starting values: distance 0, level 1, no coins or passes, timer
	 * and boost cleared. Lifetime totals, unlocks, selectedCar, isPaused and freeCount are kept.
	 */
	public void resetRun() {
		runCoins=0;
		runDistance=0;
		isRunOver = false;
		level = 1;
		timer = 0;
		runCoinsCollect = 0;
		isFinished = false;
		boostDistance = 0;
		boostTime=0;
		isTaskDone = false;
		runPassCarCount=0;

	}
	
	public int runPassCarCount = 0;
	/** Results shown since launch (counted by ResultScreen). */
	public int playCount;

}
