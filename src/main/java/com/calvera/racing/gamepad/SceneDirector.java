package com.calvera.racing.gamepad;

import com.calvera.racing.config.GameManager;
import com.calvera.racing.menu.popup.AboutScene;

public class SceneDirector {
	public final ResultScreen raceScene;
	public final PauseMenu rankScene;
	public final GamepadController gameScene;
	public final MenuScene menuScene;
	
	public final ShopScene tutorialScene;
	public final AchievementScene achievementScene;
	public final ModeScene modeScene;
	public final AboutScene statsScene;

	public SceneDirector() {
		menuScene = new MenuScene();
		gameScene = new GamepadController();

		rankScene = new PauseMenu();
		raceScene = new ResultScreen();
		tutorialScene = new ShopScene();
		achievementScene = new AchievementScene();
		modeScene = new ModeScene();
		statsScene = new AboutScene();
	}

	public void showMenu() {
		menuScene.show();
	}

	public void showRaceSetup() {
		rankScene.show();
		gameScene.stop();
	}

	public void startRace() {
		// Both the race parameters and the car model come from the saved car index, so
		// carNames needs an entry per car.
		GameManager.tasks.select(GameManager.gameData.carNames[GameManager.saveData.getCarIndex()]);
		gameScene.gameWorld.setCar(GameManager.saveData.getCurrentCar());
		gameScene.resume();
		GameManager.releaseResources();
		gameScene.start();
		
		// isMusicEnabled (the first-run help flag) picks restartLevel over enterGame. Race music
		// starts after either path.
		if(GameManager.gameData.isFirstUser){

			gameScene.restartLevel();
		}else{
			gameScene.enterGame();

		}
		GameManager.gameView.bgMusic.play();

	}
	
	public void pauseRace() {
		gameScene.pause();
		// Pausing also stops race music.
		GameManager.gameView.bgMusic.stop();
	}

	public void showRank() {
		tutorialScene.hide();
	}

	public void restartRace() {
		rankScene.hide();
		gameScene.start();
	}

	public void hideMenu() {
		menuScene.hide();
	}

	public void showStats() {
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
			raceScene.show();
		}
	}
}
