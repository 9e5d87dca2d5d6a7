package com.calvera.racing.gamepad;

import com.calvera.racing.config.GameManager;
import com.calvera.racing.menu.popup.AboutScene;

public class SceneDirector {
	public final ResultScreen resultScreen;
	public final PauseMenu pauseMenu;
	public final GamepadController gameScene;
	public final MenuScene menuScene;
	
	public final ShopScene shopScene;
	public final AchievementScene achievementScene;
	public final ModeScene modeScene;
	public final AboutScene aboutScene;

	public SceneDirector() {
		menuScene = new MenuScene();
		gameScene = new GamepadController();

		pauseMenu = new PauseMenu();
		resultScreen = new ResultScreen();
		shopScene = new ShopScene();
		achievementScene = new AchievementScene();
		modeScene = new ModeScene();
		aboutScene = new AboutScene();
	}

	public void showMenu() {
		menuScene.show();
	}

	public void showPause() {
		pauseMenu.show();
		gameScene.stop();
	}

	public void startRace() {
		// Both the race parameters and the car model come from the saved car index, so
		// carNames needs an entry per car.
		GameManager.tasks.select(GameManager.gameData.carNames[GameManager.saveData.getCarIndex()]);
		gameScene.gameWorld.setCar(GameManager.saveData.getCurrentCar());
		gameScene.resume();
		GameManager.resetRun();
		gameScene.start();
		
		// isFirstUser (the first-run help flag) picks restartLevel over enterGame. Race music
		// starts after either path.
		if(GameManager.gameData.isFirstUser){

			gameScene.restartLevel();
		}else{
			gameScene.enterGame();

		}
		GameManager.resources.bgMusic.play();

	}
	
	public void pauseRace() {
		gameScene.pause();
		// Pausing also stops race music.
		GameManager.resources.bgMusic.stop();
	}

	public void hideShop() {
		shopScene.hide();
	}

	public void resumeRace() {
		pauseMenu.hide();
		gameScene.start();
	}

	public void hideMenu() {
		menuScene.hide();
	}

	public void resetRace() {
		gameScene.exitGame();
	}

	/**
	 * Gives the gamepad back to the screen under the about popup: the menu if it shows, else the
	 * result screen.
	 */
	public void resume() {
		if (menuScene.uiScene.isVisible()) {
			menuScene.show();
		} else {
			resultScreen.show();
		}
	}
}
