/*
 * Static hub for shared game state and startup order. initGame loads preferences and creates
 * resources and the loading scene. loadAssets fills those resources. loadResources builds physics,
 * scenes, save data, tasks and achievements, shows the menu, then loads persisted state.
 * dismissLoading releases the loading screen. saveState writes the four stores, and exitGame saves
 * before clearing the context. Everything is static, so state outlives one activity and a fresh
 * game must run the same sequence again.
 */
package com.calvera.racing.config;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import app.billing.PaymentManager;

import cn.cmgame.gamepad.api.Gamepad;
import cn.cmgame.gamepad.api.KeyState;

import com.calvera.engine.log.Logger;
import com.calvera.engine.node.Stage;
import com.calvera.highscore.HighScore;
import com.calvera.racing.RacingCarActivity;
import com.calvera.racing.achievement.Achievement;
import com.calvera.racing.achievement.AchievementManager;
import com.calvera.racing.achievement.TaskScene;
import com.calvera.racing.save.SaveData;
import com.calvera.racing.gamepad.LoadingScene;
import com.calvera.racing.gamepad.SceneDirector;
import com.calvera.racing.menu.popup.SettingPanel;
import com.calvera.racing.physics.PhysicsWorld;
import com.calvera.racing.resources.RaceResources;

import javax.microedition.khronos.opengles.GL10;

// game data & manager
public class GameManager {
    // ---- properties
    public static Context appContext;

    /**
     * These fields stay null until initGame and loadResources run.
     */
    public static RaceResources resources;
    public static SceneDirector scenes;
    public static PhysicsWorld physicsWorld;
    public static SaveData saveData;

    public static AchievementManager achievements;
    public static TaskScene tasks;

    /**
     * Created at class load, so initGame can load preferences into it before anything else exists.
     */
    public static GameData gameData = new GameData();
    
    

    // ---- private variables
    private static SettingPanel settingPanel;
    /**
     * Created in initGame. dismissLoading throws if it runs first.
     */
    private static LoadingScene loadingScene;

    // ---- lifecyle
    public static void loadAssets(Context context) {
        // Requires initGame to have created resources first.
        resources.loadResources(context);
    }

    public static void initGame(Context context, GL10 gl) {
        gameData.loadPreferences(context);

        resources = new RaceResources();
        resources.loadLoadingScreen(context, gl);
        appContext = context;
        loadingScene = new LoadingScene();
    }

    public static void dismissLoading() {
        resources.releaseLoading();
        loadingScene.dismiss();
    }

    public static void loadResources() {
        // Clear colour is black with zero alpha.
        com.calvera.engine.scene.SceneManager.getInstance().setBackgroundColor(0.0f, 0.0f, 0.0f, 0.0f);

        // achievements must exist before addAchievements adds achievements to it.
        physicsWorld = new PhysicsWorld();
        scenes = new SceneDirector();
        saveData = new SaveData();
        achievements = new AchievementManager();
        // Uses car names and task groups from gameData, so initGame's loadPreferences must already
        // have run.
        tasks = new TaskScene(gameData.carNames, gameData.taskGroups);
        addAchievements();
        settingPanel = new SettingPanel();
        // The menu is shown before tasks, save data and achievements are loaded.
        scenes.showMenu();

        Logger.error("load");

        tasks.load(appContext);
        saveData.load(appContext);
        // Achievements load after addAchievements has registered every entry and its listener.
        achievements.load(appContext);
        
        Logger.error("load end");
    }

    /**
     * Needs appContext and the stores from loadResources. After a successful exitGame, appContext
     * is null.
     */
    public static void saveState() {
        gameData.savePreferences(appContext);
        saveData.save(appContext);
        tasks.save(appContext);
        achievements.save(appContext);
    }

    /**
     * Three parallel arrays matched by index: keys[2] pairs with counts[2] and rewards[2]. counts
     * and rewards must be at least as long as keys, or the loop throws
     * ArrayIndexOutOfBoundsException.
     */
    private static void addAchievements() {
        String[] keys = GameManager.gameData.achievementIds;
        int[] counts = GameManager.gameData.achievementTargets;
        int[] rewards = GameManager.gameData.achievementRewards;

        for(int i = 0; i < keys.length; i++) {
            achievements.add(keys[i], counts[i], rewards[i]);
        }

        achievements.setListener(new AchievementManager.AchievementListener() {
            public void onAchievementReached(Achievement achievement) {
                // Reads scenes.gameScene when the achievement fires, not when the listener is
                // registered.
                GameManager.scenes.gameScene.hud.showAchievement(achievement.key);
            }
        });
    }

    public static void setOverlay(Stage scene) {
        // settingPanel is null before loadResources and after a successful exitGame.
        settingPanel.show(scene);
    }

    public static void onTitleShown() {
    }

    /**
     * Opens the high-score screen for this package and registers a gamepad callback. Key state 1
     * injects a Back key and shows the menu.
     */
    public static void openHighScore() {
        Intent in = new Intent(appContext, HighScore.class);
        in.putExtra("package_name", appContext.getPackageName());
        appContext.startActivity(in);
        Gamepad.setGamepadCallback(new Gamepad.GamepadCallback() {
            @Override
            public void onReceiveData(KeyState[] arg0) {
                for (KeyState keyState : arg0) {
                    keyState.getKeyCode();
                    switch (keyState.getKeyState()) {
                        case 1:
                            // sendKey injects on a separate thread, so showMenu can run before the
                            // Back key is delivered.
                            sendKey(KeyEvent.KEYCODE_BACK);
                            scenes.showMenu();
                            break;
                        default:
                            break;
                        }
                }
            }
        });
    }

    public static void onHide() {
    }

    public static void onSuspend() {
    }

    public static void resetRun() {
        gameData.resetRun();
        scenes.resetRace();
    }

    public static void onShow() {
    }

    public static void onRestart() {
    }

    /**
     * appContext must be the RacingCarActivity set by initGame, or the cast throws.
     */
    public static void showScore() {
        ((RacingCarActivity)appContext).showSubmitDialog();
    }

    public static void exitGame() {
        // Captured before the exit call, so onSuccess can still finish the activity after clearing
        // appContext.
        final RacingCarActivity activity = (RacingCarActivity)GameManager.appContext;
        PaymentManager.getInstance().exit(appContext,new PaymentManager.ExitCallback() {
            
            @Override
            public void onSuccess(){
                saveState();
                // Cleared only after saveState, which still needs the context.
                appContext = null;
                settingPanel = null;
                activity.finish();
            }

            @Override
            public void onFailure() {
                
            }

        });
    }

    public static void onBackPressed() {
    }

    /**
     * sendKeyDownUpSync cannot be called on the main thread and blocks until delivery, so it runs
     * on a new thread. Any exception is logged and swallowed.
     */
    public static void sendKey(final int keyCode) {
        new Thread() {
            public void run() {
                try {
                    Instrumentation mInst = new Instrumentation();
                    mInst.sendKeyDownUpSync(keyCode);
                } catch (Exception e) {
                    Log.e("Exception when sendKeyDownUpSync", e.toString());
                }
            }
        }.start();
    }
}
