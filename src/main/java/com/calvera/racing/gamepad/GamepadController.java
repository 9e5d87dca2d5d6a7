package com.calvera.racing.gamepad;

import app.billing.PaymentManager;
import cn.cmgame.gamepad.api.Gamepad;
import cn.cmgame.gamepad.api.KeyState;

import com.solbelor.bullet.dynamics.DynamicWorld;
import com.solbelor.bullet.dynamics.RigidBody;
import com.calvera.engine.camera.Camera;
import com.calvera.engine.effects.EffectPool;
import com.calvera.engine.effects.PoolItem;
import com.calvera.engine.input.Updatable;
import com.calvera.engine.input.gesture.Condition;
import com.calvera.engine.input.gesture.PointerListener;
import com.calvera.engine.input.gesture.TouchFilter;
import com.calvera.engine.scene.GameScene;
import com.calvera.engine.scene.Scene3D;
import com.calvera.engine.scene.SceneManager;
import com.calvera.engine.timing.FrameClock;
import com.calvera.engine.touch.PointerInput;
import com.calvera.engine.node.Stage;
import com.calvera.engine.scene.sprite.SingleTextureSprite;
import com.calvera.engine.scene.text.TextLabel;
import com.calvera.racing.config.GameManager;
import com.calvera.racing.achievement.Milestone;
import com.calvera.racing.car.Car;
import com.calvera.racing.car.TrafficCar;
import com.calvera.racing.car.CarManager;
import com.calvera.racing.car.Obstacle;
import com.calvera.racing.car.ObstacleSpawner;
import com.calvera.racing.roadside.RoadsideManager;
import com.calvera.racing.menu.popup.CoinPopup;
import com.calvera.racing.menu.popup.PoliceLight;
import com.calvera.racing.physics.GroundPlane;
import com.calvera.racing.physics.WallPlane;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Pairs the 3D gameplay world ({@link GameWorld}) with its 2D overlay HUD
 * ({@link GameHud}) and maps gamepad keys to driving actions.
 */
public class GamepadController {

    /** Whether the gamepad help overlay is currently shown. */
    private boolean helpShown = false;
    /** The 3D scene: road, cars, obstacles and the physics callbacks. */
    public final GameWorld gameWorld = new GameWorld();
    /** The 2D overlay: bars, labels, buttons, walls, banners and countdown. */
    public final GameHud hud = new GameHud();
    /** The Gamepad API callback used while driving. */
    private Gamepad.GamepadCallback padCallback;

    public GamepadController() {
        // When the countdown finishes, resume the world and re-bind the
        // gamepad callback.
        hud.setOnStart(new Runnable() {
            @Override
            public void run() {
                gameWorld.resume();
                // This reads the field when the countdown ends, so it sees the callback assigned
                // further down in this constructor.
                Gamepad.setGamepadCallback(padCallback);
            }
        });

        // Map Gamepad API key events to game actions (key state 0 = down, 1 = up).
        // 21 = DPAD_LEFT, 22 = DPAD_RIGHT → steer while held
        // 96 = BUTTON_A → boost while held
        // 97 = BUTTON_B → drift while held (boost when a drift is not possible)
        // 99 = BUTTON_X → police mode for one police tool
        // 108 = BUTTON_START, 109 = BUTTON_SELECT → open menu
        // 110 = BUTTON_MODE → show help overlay
        padCallback = new Gamepad.GamepadCallback() {
            @Override
            public void onReceiveData(KeyState[] states) {
                Car car = GameManager.scenes.gameScene.gameWorld.getCar();
                // No driving input while the run is stopped, paused or the car is down.
                if (GameManager.gameData.isRunOver || car.isRespawning() || car.isDestroyed()
                        || GameManager.scenes.gameScene.gameWorld.paused) {
                    return;
                }
                for (KeyState key : states) {
                    // Any released key dismisses the help overlay.
                    if (helpShown && key.getKeyState() == 1) {
                        // The same key event is still handled below after dismissing the help.
                        // Releasing START therefore both hides the help and opens the menu. The
                        // guard above runs first, so a release while the world is paused does not
                        // dismiss the help.
                        hideHelp();
                    }
                    switch (key.getKeyCode()) {
                        case 21: // DPAD_LEFT
                        case 22: // DPAD_RIGHT
                            if (key.getKeyState() == 0) { // DOWN
                                if (key.getKeyCode() == 21) {
                                    car.steer(0);
                                } else if (key.getKeyCode() == 22) {
                                    car.steer(1);
                                }
                            } else if (key.getKeyState() == 1) { // UP
                                // Releasing either direction stops steering. Letting go of left
                                // while right is still held leaves the car straight.
                                car.steer(2);
                            }
                            break;
                        case 96: // BUTTON_A
                        case 97: // BUTTON_B
                            if (key.getKeyState() == 0) { // DOWN
                                // B with a charged car falls through to boost, so the drift
                                // highlight on the brake button only lights when a drift actually
                                // starts.
                                if (key.getKeyCode() == 97 && !car.isCharged()) {
                                    car.startDrift();
                                    hud.brakeButton.setColor(1f, 1f, 1f, 1f);
                                } else {
                                    car.startBoost();
                                }
                            } else if (key.getKeyState() == 1) { // UP
                                if (car.isDrifting()) {
                                    car.stopDrift();
                                    hud.brakeButton.setColor(1f, 1f, 1f, 0.5f);
                                }
                                if (car.isBoosting()) {
                                    car.stopBoost();
                                }
                            }
                            break;
                        case 99: // BUTTON_X → police mode for one police tool
                            // This shares its rule with the boost button's touch listener in
                            // buildBoost. Police mode needs the timer idle and at least one police tool,
                            // and the remaining balance is shown afterwards.
                            if (key.getKeyState() == 1 && !GameManager.gameData.isRunOver
                                    && !hud.boostButton.isActive()
                                    && GameManager.saveData.getPoliceTools() > 0) {
                                hud.boostButton.activate();
                                GameManager.scenes.gameScene.gameWorld.getCar().enablePoliceMode();
                                GameManager.saveData.addPoliceTools(-1);
                                hud.boostButton.setCount(GameManager.saveData.getPoliceTools());
                            }
                            break;
                        case 108: // BUTTON_START
                        case 109: // BUTTON_SELECT → open menu
                            if (key.getKeyState() == 1) {
                                GameManager.scenes.showPause();
                            }
                            break;
                        case 110: // BUTTON_MODE → show help overlay
                            if (key.getKeyState() == 1) {
                                showHelp();
                            }
                            break;
                    }
                }
            }
        };
        // Registered at construction. advanceHelp replaces this callback, and onStart, start() and
        // exitGame put it back.
        Gamepad.setGamepadCallback(padCallback);
    }

    /** Displays the help panel (gamepad controls summary). */
    private void showHelp() {
        hud.helpPlay.setVisible(true);
        helpShown = true;
    }

    /** Hides the help panel. */
    private void hideHelp() {
        hud.helpPlay.setVisible(false);
        helpShown = false;
    }

    /** Shows the HUD with the current button layout and the 3D scene. */
    public void resume() {
        hud.updateLayout();
        gameWorld.applyRenderState();
    }

    /** Hides the 3D world and the overlay HUD. */
    public void pause() {
        hud.scene2d.setVisible(false);
        this.gameWorld.scene.setVisible(false);
    }

    /** Disables touch input and stops update callbacks on all nodes. */
    public void stop() {
        hud.scene2d.stage.pauseTouch();
        this.gameWorld.scene.getRoot().stopUpdate();
    }

    /**
     * Re-enables touch and update callbacks, vibrates if the car is in police
     * mode and re-registers the gamepad callback.
     */
    public void start() {
        hud.scene2d.stage.resumeTouch();
        this.gameWorld.scene.getRoot().startUpdate();
        if (this.gameWorld.getCar().isPoliceMode()) {
            GameManager.resources.vibrator.vibrate(200);
        }
        // This re-registers the callback because the help panels may have replaced it while the
        // world was stopped.
        Gamepad.setGamepadCallback(padCallback);
    }

    /**
     * Starts the countdown right away when the player is ready; otherwise
     * pauses the world and shows the intro first, then starts the countdown.
     */
    public void enterGame() {
        if (GameManager.tasks.isCurrentFinished()) {
            startGame();
        } else {
            this.gameWorld.pause();
            hud.showGameStart(new Runnable() {
                @Override
                public void run() {
                    startGame();
                }
            });
        }
    }

    /**
     * Pauses the world and steps the help panels; once the help is done the
     * assets are reset and the game is entered again.
     */
    public void restartLevel() {
        // The first advanceHelp call only shows a panel. onFinish is read at the final help step,
        // which happens on a later advance.
        this.gameWorld.pause();
        hud.advanceHelp();
        hud.setOnFinish(new Runnable() {
            @Override
            public void run() {
                GameManager.resources.releaseHelp();
                enterGame();
            }
        });
    }

    /**
     * Pauses the world and plays the "3-2-1" countdown; the HUD's onStart
     * callback resumes the world afterwards.
     */
    public void startGame() {
        // The world stays paused during the countdown. onStart resumes it once the count reaches
        // 0.
        this.gameWorld.pause();
        hud.startCountdown();
    }

    /** Resets the world and the HUD and re-registers the gamepad callback. */
    public void exitGame() {
        this.gameWorld.reset();
        hud.reset();
        Gamepad.setGamepadCallback(padCallback);
    }

    /**
     * Owns the 3D scene, the roadside, car and obstacle managers, moves the
     * camera every frame, tracks run statistics and handles collisions.
     */
    public static class GameWorld {
        protected boolean paused = false;
        public final Scene3D scene;
        public final RoadsideManager roadside;
        public final CarManager traffic;
        private final ObstacleSpawner objectManager;
        private Car car;
        /** Camera scroll speed, capped at 60 and reset to 0 on a crash. */
        private float speed;
        /** Y-position of the camera at the previous frame, used to compute
         * the distance travelled each tick. */
        private float lastDistance;

        public GameWorld() {
            scene = SceneManager.getInstance().addScene("gameScene3D");
            this.scene.setVisible(false);
            this.scene.setPerspective(76.372f, 0.5f, 500.0f);
            // These are the same camera values updateCamera uses for difficulty 1.
            this.scene.getCamera().setPosition(0.0f, -33.416f, 50.428f);
            this.scene.getCamera().setPitch(-58.0f);
            this.roadside = new RoadsideManager(this.scene);
            this.traffic = new CarManager();
            this.objectManager = new ObstacleSpawner();
            new GroundPlane().addToWorld(GameManager.physicsWorld.world);
            // These are side walls at x = -20 and x = 20, added to the shared physics world
            // together with the ground.
            new WallPlane(-20.0f).addToWorld(GameManager.physicsWorld.world);
            new WallPlane(20.0f).addToWorld(GameManager.physicsWorld.world);
            this.scene.addUpdatable(new Updatable() {
                @Override
                public void update() {
                    float cameraSteer = 1.0f;
                    if (!paused) {
                        GameWorld.this.roadside.update();
                        GameWorld.this.traffic.updateCars();
                        GameWorld.this.objectManager.update();
                        // The camera drives itself only when it is not following the car. A crash
                        // calls stopFollow() and zeroes speed, so after a crash the camera scrolls
                        // on by itself and drags the car along, respawning it if it falls behind.
                        if (!GameWorld.this.scene.getCamera().isFollowing() && !GameManager.gameData.isRunOver) {
                            Camera camera = GameWorld.this.scene.getCamera();
                            // speed ramps by 100 units per second. From 0 after a crash it reaches
                            // the 60 cap in 0.6 seconds.
                            GameWorld.this.speed += 100.0f * FrameClock.getFrameSeconds();
                            if (GameWorld.this.speed > 60.0f) {
                                GameWorld.this.speed = 60.0f;
                            }
                            // At difficulty 1 the camera never moves sideways on its own.
                            if (GameManager.gameData.difficulty == 1) {
                                cameraSteer = 0.0f;
                            } else if (!(camera.getPosition().x < -1.0f)) {
                                // Drift the camera back towards the lane centre.
                                if (camera.getPosition().x > 1.0f) {
                                    cameraSteer = -1.0f;
                                } else {
                                    // Inside [-1, 1] the pull is proportional, so x = 0.4 gives
                                    // -0.4. Left of -1 the default of 1.0 pushes right at the full
                                    // rate.
                                    cameraSteer = -camera.getPosition().x;
                                }
                            }
                            // The sideways step uses getFrameTime(), which is in milliseconds,
                            // and the forward step uses seconds. With steer -0.5 and a 16 ms frame
                            // the camera moves -0.8 sideways. At speed 60 it moves 0.96 forward.
                            camera.moveBy((cameraSteer * FrameClock.getFrameTime()) / 10.0f, GameWorld.this.speed * FrameClock.getFrameSeconds(), 0.0f);
                            // Respawn the car once it falls more than 50 units
                            // behind the camera.
                            if (GameWorld.this.getCar().getY() - GameWorld.this.scene.getCamera().getPosition().y < -50.0f && !GameWorld.this.getCar().isRespawning()) {
                                // The isRespawning() check keeps respawn() from being called again
                                // on every frame while a respawn is in progress.
                                GameWorld.this.getCar().respawn();
                            }
                        }
                        if (!GameManager.gameData.isRunOver) {
                            // travelled is the camera's forward movement since lastDistance was
                            // last set. Anything that moves the camera without updating
                            // lastDistance is counted here as travel.
                            float travelled = GameWorld.this.scene.getCamera().getPosition().y - GameWorld.this.lastDistance;
                            GameManager.gameData.runCoins += travelled;
                            // runCoins takes the raw distance, while distance is scaled by the
                            // multiplier level. For example, travelling 2 at level 3 adds 2 to
                            // runCoins and 6 to runDistance and wholeDistance.
                            GameManager.gameData.runDistance += GameManager.gameData.level * travelled;
                            GameManager.gameData.wholeDistance += GameManager.gameData.level * travelled;
                            GameManager.gameData.timer += FrameClock.getFrameTime();
                            // wholeTime accumulates minutes: 60000 ms makes 1.
                            GameManager.gameData.wholeTime += FrameClock.getFrameTime() / 60000.0f;
                            // While boosting, gameData.boostDistance collects boosted distance and
                            // boostTime collects boosted milliseconds. Tasks 1 and 3 in
                            // updateStats read these values.
                            if (GameWorld.this.car.isBoosting()) {
                                GameManager.gameData.boostDistance += travelled;
                                GameManager.gameData.boostTime += FrameClock.getFrameTime();
                            }
                            // lastDistance is only advanced here. Camera movement made while
                            // isRunOver is set is therefore counted in one step once it clears.
                            GameWorld.this.lastDistance = GameWorld.this.scene.getCamera().getPosition().y;
                        }
                        GameWorld.this.updateStats();
                    }
                }
            });
            this.scene.getLayers().addUpdatable(new Updatable() {
                @Override
                public void update() {
                    // Step the 3D physics simulation each frame.
                    if (!paused) {
                        // The physics step shares the paused flag with the scene updatable, so
                        // pausing freezes both the bodies and the camera.
                        GameManager.physicsWorld.stepSimulation();
                    }
                }
            });
            GameManager.physicsWorld.world.setCollisionCallBack(new DynamicWorld.CollisionCallBack() {
                @Override
                public void collisionDetected(RigidBody rigidA, RigidBody rigidB) {
                    Object a = rigidA.getUserPointer();
                    Object b = rigidB.getUserPointer();
                    // The car rests on the ground plane continuously, so those contacts are
                    // dropped before any other test.
                    if (a == null || b == null || (a instanceof GroundPlane) || (b instanceof GroundPlane)) {
                        return;
                    }
                    // Obstacles are checked before cars, and any pair containing an obstacle
                    // returns here. As a result, a car touching an active obstacle collects it
                    // without crashing, and touching an inactive one does nothing.
                    if (a instanceof Obstacle) {
                        // An active obstacle touched by the car is collected.
                        Obstacle obj = (Obstacle)a;
                        if (b instanceof Car && obj.isVisible()) {
                            GameWorld.this.objectManager.reset(obj);
                            GameManager.scenes.gameScene.hud.showFloatingBonus();
                            return;
                        }
                        return;
                    }
                    if (b instanceof Obstacle) {
                        Obstacle obj = (Obstacle)b;
                        if (a instanceof Car && obj.isVisible()) {
                            GameWorld.this.objectManager.reset(obj);
                            GameManager.scenes.gameScene.hud.showFloatingBonus();
                            return;
                        }
                        return;
                    }
                    // Car hit something: crash if not already destroyed/respawning.
                    if (a instanceof Car) {
                        // A crash also stops the camera following the car and zeroes speed. This
                        // hands the camera to the self-scrolling branch of the scene updatable.
                        Car car = (Car)a;
                        if (!car.isDestroyed() && !car.isRespawning()) {
                            car.handleCrash();
                            GameManager.scenes.gameScene.hud.updateLifeIcons();
                            GameWorld.this.scene.getCamera().stopFollow();
                            GameWorld.this.speed = 0.0f;
                        }
                    } else if (a instanceof TrafficCar) {
                        ((TrafficCar)a).launch();
                    }
                    // Same check and crash logic for the second body.
                    if (b instanceof Car) {
                        // Both bodies are handled. When two Car bodies collide, both crash, and a
                        // TrafficCar hit by a Car is launched while the Car crashes.
                        Car car2 = (Car)b;
                        if (!car2.isDestroyed() && !car2.isRespawning()) {
                            car2.handleCrash();
                            GameManager.scenes.gameScene.hud.updateLifeIcons();
                            GameWorld.this.scene.getCamera().stopFollow();
                            GameWorld.this.speed = 0.0f;
                            return;
                        }
                        return;
                    }
                    if (b instanceof TrafficCar) {
                        ((TrafficCar)b).launch();
                    }
                }
            });
        }

        private void updateStats() {
            // Check the current milestone against this run's stats until it is met.
            if (!GameManager.gameData.isTaskDone) {
                // isTaskDone latches. Once a target is met, no task is checked again until
                // something outside this method clears it.
                String[] taskNames = GameManager.gameData.taskNames;
                Milestone achievements = GameManager.tasks.getCurrent();
                String name = achievements.getName();
                // This needs at least seven task names. Casts to int truncate, so 99.9 run coins
                // count as 99.
                if (name.equalsIgnoreCase(taskNames[0])) {
                    GameManager.gameData.isTaskDone = achievements.isTargetMet((int)GameManager.gameData.runCoins);
                } else if (name.equalsIgnoreCase(taskNames[1])) {
                    GameManager.gameData.isTaskDone = achievements.isTargetMet((int)GameManager.gameData.boostDistance);
                } else if (name.equalsIgnoreCase(taskNames[2])) {
                    // Only counts within the first 60 seconds of the run.
                    if (GameManager.gameData.timer < 60000L) {
                        GameManager.gameData.isTaskDone = achievements.isTargetMet((int)GameManager.gameData.runCoins);
                    }
                } else if (name.equalsIgnoreCase(taskNames[3])) {
                    GameManager.gameData.isTaskDone = achievements.isTargetMet((int)GameManager.gameData.boostTime);
                } else if (name.equalsIgnoreCase(taskNames[4])) {
                    GameManager.gameData.isTaskDone = achievements.isTargetMet(GameManager.gameData.runCoinsCollect);
                } else if (name.equalsIgnoreCase(taskNames[5])) {
                    GameManager.gameData.isTaskDone = achievements.isTargetMet(GameManager.gameData.runPassCarCount);
                } else if (name.equalsIgnoreCase(taskNames[6])) {
                    if (!GameManager.gameData.isFinished) {
                        GameManager.gameData.isTaskDone = achievements.isTargetMet((int)GameManager.gameData.runCoins);
                    }
                }
            }
            // This is called every frame once the task is met. The taskShown guard in GameHud
            // shows the banner only once per run.
            if (GameManager.gameData.isTaskDone) {
                GameManager.scenes.gameScene.hud.showTaskFinished();
            }
            // Push the whole-game stats to the score board.
            String[] achievementTypes = GameManager.gameData.achievementIds;
            // This needs at least ten achievement ids. Ids 0-5 get the whole distance, 6-7 the
            // whole time in minutes, and 8 and 9 the pass and coin counts, all truncated to int
            // and pushed every frame.
            for (int i = 0; i < 6; i++) {
                GameManager.achievements.reportProgress(achievementTypes[i], (int)GameManager.gameData.wholeDistance);
            }
            for (int j = 6; j < 8; j++) {
                GameManager.achievements.reportProgress(achievementTypes[j], (int)GameManager.gameData.wholeTime);
            }
            GameManager.achievements.reportProgress(achievementTypes[8], GameManager.gameData.wholePassCarCount);
            GameManager.achievements.reportProgress(achievementTypes[9], GameManager.gameData.wholeCoinsCollect);
            GameManager.scenes.gameScene.hud.checkNewRecord();
        }

        /**
         * Makes the scene visible and configures fog for the current
         * difficulty: 1 disables fog, 2 uses linear fog (9729 = GL_LINEAR)
         * between 30 and 150 world units.
         */
        public void applyRenderState() {
            this.scene.setVisible(true);
            // Any other difficulty value leaves the fog settings unchanged.
            switch (GameManager.gameData.difficulty) {
                case 1:
                    this.scene.disableFog();
                    break;
                case 2:
                    this.scene.setFog(GL10.GL_LINEAR, 0.35f, GL10.GL_DONT_CARE, 30.0f, 150.0f, new float[] { 0.0f, 0.0f, 0.0f, 0.0f });
                    break;
            }
        }

        /**
         * newCar must not be null. The previous car is removed from the scene before the new one
         * is added.
         */
        public void setCar(Car newCar) {
            if (this.car != null) {
                this.car.detach();
            }
            this.car = newCar;
            this.car.addToScene(this.scene);
            this.car.setPosition(0.0f, -15.0f, 0.0f);
            updateCamera();
            // updateCamera moves the camera, so lastDistance must be set after it. Otherwise the
            // jump would be counted as travel.
            this.lastDistance = this.scene.getCamera().getPosition().y;
        }

        /**
         * Resets the car, roadside and obstacle managers and the car, puts the
         * camera back behind the car and leaves the world paused.
         */
        public void reset() {
            this.traffic.reset();
            this.roadside.reset();
            this.objectManager.resetAll();
            if (this.car != null) {
                this.car.reset();
                updateCamera();
                // This follows the same order as setCar, so the camera jump is not counted as
                // distance.
                this.lastDistance = this.scene.getCamera().getPosition().y;
            }
            // The world stays paused after a reset. Only resume() clears the flag.
            this.paused = true;
        }

        /**
         * setCar must have been called first, because pause() and resume() use the car without a
         * null check.
         */
        public void pause() {
            paused = true;
            this.car.pauseInput();
        }

        public void resume() {
            paused = false;
            this.car.resumeInput();
        }

        public Car getCar() {
            return this.car;
        }

        /**
         * Places the camera and sets how it follows the car, depending on the
         * difficulty setting.
         */
        private void updateCamera() {
            // Any other difficulty value leaves the camera where it is and keeps the previous
            // follow mode.
            switch (GameManager.gameData.difficulty) {
                case 1:
                    this.scene.getCamera().setPosition(0.0f, -33.416f, 50.428f);
                    this.scene.getCamera().setPitch(-58.0f);
                    this.scene.getCamera().followSmooth(this.car);
                    break;
                case 2:
                    this.scene.getCamera().setPosition(0.0f, -30.0f, 10.428f);
                    this.scene.getCamera().setPitch(-28.0f);
                    this.scene.getCamera().follow(this.car);
                    break;
            }
        }
    }

    /**
     * Builds and manages the 2D overlay: clock and speed display, multiplier,
     * score and time labels, brake and boost buttons, life icons, floating
     * bonuses, walls, banners, countdown and help panels.
     */
    public static class GameHud {
        private final SingleTextureSprite clockPointer;
        /** The root 2D stage group. */
        public final Stage hudRoot;
        public final GameScene scene2d;

        private SingleTextureSprite lifeBar;
        private SingleTextureSprite distanceBar;
        private SingleTextureSprite[] lifeIcons;
        private TextLabel scoreLabel;
        private TextLabel coinsLabel;
        private TextLabel timeLabel;
        // Speed bar
        private SingleTextureSprite speedBar;
        private SingleTextureSprite speedFill;
        private TextLabel multiplierLabel;
        private float multiplierProgress;
        private TextLabel comboLabel;

        public SingleTextureSprite brakeButton;

        private boolean recordShown = false;
        PoliceLight boostButton;
        private SingleTextureSprite wallLeft;
        private SingleTextureSprite wallRight;
        private SingleTextureSprite wallTop;
        private SingleTextureSprite wallBottom;
        private SingleTextureSprite achievementBanner;
        private SingleTextureSprite newRecordBanner;
        private SingleTextureSprite taskBanner;
        private boolean taskShown = false;
        private ArrayList<CoinPopup> floatingTexts;
        private SingleTextureSprite helpStepOne;
        private SingleTextureSprite helpBrake;
        private SingleTextureSprite helpLife;
        private SingleTextureSprite helpSpeed;
        private SingleTextureSprite helpBoost;
        private SingleTextureSprite helpPlay;
        private short helpStep;
        public GameHud() {
            this.scene2d = SceneManager.getInstance().addOverlay("gameScene2D");
            this.scene2d.setVisible(false);
            this.hudRoot = this.scene2d.getStage();
            // Clock face; the speed bars, gamepad hint and speed number are its children.
            SingleTextureSprite clockSprite = new SingleTextureSprite(GameManager.resources.getLayout("game_clock"));
            this.hudRoot.addChild(clockSprite);
            clockSprite.setLeftBottom(0f, 0f);
            if (PaymentManager.getInstance().gamepadSupported) {
                SingleTextureSprite gamepadA = new SingleTextureSprite(GameManager.resources.getLayout("gc_gamepad_a"));
                clockSprite.addChild(gamepadA);
                gamepadA.setOffset(0, clockSprite.getHeight() * 0.3f);
            }
            this.speedBar = new SingleTextureSprite(GameManager.resources.getLayout("speed_progress"));
            this.speedFill = new SingleTextureSprite(GameManager.resources.getLayout("speed_progress"));
            clockSprite.addChild(this.speedBar);
            clockSprite.addChild(this.speedFill);
            this.speedBar.setVisible(false);
            this.speedBar.setOffset(0, 10);
            this.speedFill.setColor(237 / 255f, 218 / 255f, 1 / 255f, 1);
            this.speedFill.setOffset(0, 10);
            this.speedFill.setBounds(0, 0, 0, 1);
            // Textures and the character string pair up by position: six textures for "12345x".
            // Any text set on this label must use only these characters.
            this.multiplierLabel = new TextLabel(GameManager.resources.getLayouts("num1", "num2", "num3", "num4", "num5", "x"), "12345x");
            this.multiplierLabel.setText("x1");
            this.multiplierLabel.setColor(1f, 206 / 255f, 9 / 255f, 1f);
            this.multiplierLabel.setVisible(true);
            this.multiplierLabel.setAlignment(2);
            this.hudRoot.addChild(this.multiplierLabel);
            this.multiplierLabel.setCenter(452f, 835f);
            this.multiplierProgress = 0f;
            // Current speed number, child of the clock face.
            this.comboLabel = new TextLabel(GameManager.resources.getLayouts("num0", "num1", "num2", "num3", "num4", "num5", "num6", "num7", "num8", "num9"), "0123456789");
            clockSprite.addChild(this.comboLabel);
            this.comboLabel.setText("0");
            this.comboLabel.setAlignment(2);
            this.comboLabel.setUpdatable(new Updatable() {
                @Override
                public void update() {
                    // This label only has digit glyphs, so it shows the integer part of the car
                    // speed.
                    comboLabel.setText(String.valueOf((int)GameManager.scenes.gameScene.gameWorld.getCar().getSpeed()));
                }
            });
            // Life / time bar
            this.lifeBar = new SingleTextureSprite(GameManager.resources.getLayout("game_life_time"));
            this.hudRoot.addChild(this.lifeBar);
            this.lifeBar.setLocation(0f, 852f);
            // Distance / score bar
            this.distanceBar = new SingleTextureSprite(GameManager.resources.getLayout("game_score_distance"));
            this.hudRoot.addChild(this.distanceBar);
            this.distanceBar.setLeftTop(480f - this.distanceBar.getWidth(), 854f);
            // Clock pointer, turned by the car's speed
            this.clockPointer = new SingleTextureSprite(GameManager.resources.getLayout("game_clock_pointer"));
            this.hudRoot.addChild(this.clockPointer);
            this.clockPointer.setUpdatable(new Updatable() {
                @Override
                public void update() {
                    // This runs every frame. The centre and angle are set again and the needle is
                    // turned by 120 minus the car speed degrees about (240, 0). For
                    // example, a speed of 45 turns it by 75.
                    clockPointer.setCenter(240f - (clockPointer.getWidth() / 2f), 62.5f);
                    clockPointer.setAngle(0f);
                    float speed = GameManager.scenes.gameScene.gameWorld.getCar().getSpeed();
                    clockPointer.rotateAround(120f - speed, 240f, clockPointer.getRotation());
                }
            });
            this.hudRoot.setCondition(new Condition() {
                @Override
                public boolean check() {
                    GameManager.scenes.showPause();
                    return true;
                }
            });
            // Touch input: pressing inside the brake button drifts, elsewhere boosts.
            this.hudRoot.setTouchFilter(new TouchFilter() {
                @Override
                public boolean accept(PointerInput input) {
                    // A touch down steps through the help panels while they are active.
                    if (GameManager.gameData.isFirstUser && input.getAction() == 0) {
                        // While isFirstUser is set, every touch-down also advances the help
                        // panels. The last help step clears the flag.
                        advanceHelp();
                    }
                    final Car car = GameManager.scenes.gameScene.gameWorld.getCar();
                    // No driving input while the run is stopped, paused or the car is down.
                    if (GameManager.gameData.isRunOver
                            || car.isRespawning()
                            || car.isDestroyed()
                            || GameManager.scenes.gameScene.gameWorld.paused) {
                        return true;
                    }
                    boolean consumed = false;
                    float px = input.getX();
                    float py = input.getY();
                    switch (input.getAction()) {
                        case 0: { // down
                            // A touch-down on the brake starts a drift without touching the
                            // multiplier. Only sliding into the brake resets it, as below.
                            if (brakeButton.contains(px, py) && !car.isCharged()) {
                                car.startDrift();
                                brakeButton.setColor(1f, 1f, 1f, 1f);
                            } else {
                                car.startBoost();
                            }
                            consumed = false;
                            break;
                        }
                        case 1: { // up
                            if (car.isDrifting()) {
                                car.stopDrift();
                                brakeButton.setColor(1f, 1f, 1f, 0.5f);
                            }
                            if (car.isBoosting()) {
                                car.stopBoost();
                            }
                            consumed = false;
                            break;
                        }
                        case 2: { // move
                            // The isDrifting() check keeps repeated move events inside the button
                            // from restarting the drift. Entering a drift this way drops the
                            // multiplier back to level 1.
                            if (brakeButton.contains(px, py) && !car.isDrifting() && !car.isCharged()) {
                                // Finger slid into the brake button → drift.
                                car.stopBoost();
                                car.startDrift();
                                resetSpeed();
                                brakeButton.setColor(1f, 1f, 1f, 1f);
                            } else if (!brakeButton.contains(px, py) && !car.isBoosting()) {
                                // Finger slid out of the brake button → boost.
                                car.stopDrift();
                                car.startBoost();
                                brakeButton.setColor(1f, 1f, 1f, 0.5f);
                            }
                            consumed = false;
                            break;
                        }
                    }
                    return consumed;
                }
            });
            buildLabels();
            buildCountdown();
            buildBrake();
            buildBoost();
            buildLifeIcons();
            buildFloatingTexts();
            buildWalls();
            buildBanners();
            buildHelp();
            this.multiplierLabel.refresh();
        }

        private void buildBrake() {
            this.brakeButton = new SingleTextureSprite(GameManager.resources.getLayout("brake"));
            this.hudRoot.addChild(this.brakeButton);
            this.brakeButton.setOffset(400, 350);
            this.brakeButton.refresh();
            final SingleTextureSprite brakeBar = new SingleTextureSprite(GameManager.resources.getLayout("brake_empty"));
            this.brakeButton.addChild(brakeBar);
            brakeBar.setOffset(0, 80);
            final SingleTextureSprite brakeBarFilled = new SingleTextureSprite(GameManager.resources.getLayout("brake_full"));
            brakeBar.addChild(brakeBarFilled);
            // This is the starting value only. The brake updatable replaces it every frame with
            // the car's throttle.
            brakeBarFilled.setBounds(0.5f, 0f, 0.5f, 1f);
            this.brakeButton.setColor(1f, 1f, 1f, 0.5f);
            this.brakeButton.setUpdatable(new Updatable() {
                @Override
                public void update() {
                    Car car = GameManager.scenes.gameScene.gameWorld.getCar();
                    brakeBarFilled.setBounds(0, 0, car.getThrottle(), 1);
                    // Fade the button out once the car is charged, unless already fading.
                    if (car.isCharged() && brakeButton.isVisible() && brakeButton.getAnimation() == null) {
                        // The guard stops this from firing every frame. While the fade runs,
                        // getAnimation() is non-null, and once it ends the button is hidden. Only
                        // reset() shows the button again and re-arms this path.
                        onBrakeReady();
                    }
                }
            });
            if (PaymentManager.getInstance().gamepadSupported) {
                SingleTextureSprite gamepadB = new SingleTextureSprite(GameManager.resources.getLayout("gc_gamepad_b"));
                this.brakeButton.addChild(gamepadB);
                gamepadB.setOffset(this.brakeButton.getWidth() * 0.5f, this.brakeButton.getHeight() * 0.3f);
            }
        }

        /**
         * Fades the brake button out over 20 steps, hides it when the fade
         * ends and stops the car's drift.
         */
        private void onBrakeReady() {
            EffectPool.getInstance().quadSequence(this.brakeButton, new int[] { 20 }, new float[][] { { 1f, 1f, 1f, 1f }, { 1f, 1f, 1f, 0f } });
            // The button stays hidden after the fade until reset() makes it visible again at half
            // alpha.
            this.brakeButton.setOnFinished(new PoolItem() {
                @Override
                public void recycle() {
                    brakeButton.setVisible(false);
                }
            });
            GameManager.scenes.gameScene.gameWorld.getCar().stopDrift();
        }

        private void buildBoost() {
            boostButton = new PoliceLight();
            this.hudRoot.addChild(boostButton);
            boostButton.setPointerListener(new PointerListener() {
                @Override
                public void onPoint(float x, float y) {
                    // This is the same police-mode rule as the BUTTON_X gamepad path. One police tool is
                    // spent per activation, and none while the timer runs.
                    if (!GameManager.gameData.isRunOver && !boostButton.isActive() && GameManager.saveData.getPoliceTools() > 0) {
                        boostButton.activate();
                        GameManager.scenes.gameScene.gameWorld.getCar().enablePoliceMode();
                        GameManager.saveData.addPoliceTools(-1);
                        boostButton.setCount(GameManager.saveData.getPoliceTools());
                    }
                }
            });
            boostButton.setOffset(-80, 350);
            if (PaymentManager.getInstance().gamepadSupported) {
                SingleTextureSprite gamepadX = new SingleTextureSprite(GameManager.resources.getLayout("gc_gamepad_x"));
                this.boostButton.addChild(gamepadX);
                gamepadX.setOffset(this.boostButton.getWidth() * 0.5f, this.boostButton.getHeight() * 0.3f);
            }
        }

        public void setOnStart(Runnable l) {
            this.onStart = l;
        }

        /**
         * Restores the HUD to its pre-run state: multiplier back to "x1",
         * life icons refreshed, walls hidden, brake button shown at half
         * alpha, banners armed again and the boost button reset.
         */
        public void reset() {
            // refreshSpeedLabel runs after resetSpeed so the label reads "x1" with an empty fill.
            this.resetSpeed();
            this.refreshSpeedLabel();
            updateLifeIcons();
            hideWalls();
            brakeButton.setColor(1f, 1f, 1f, 0.5f);
            brakeButton.setVisible(true);
            this.taskShown = false;
            this.recordShown = false;
            this.boostButton.reset();
        }

        /**
         * Pre-allocates a {@link CoinPopup} for {@link #showFloatingBonus()};
         * popups go back into the pool when their animation finishes.
         */
        private void buildFloatingTexts() {
            this.floatingTexts = new ArrayList<CoinPopup>();
            final CoinPopup coinPopup = new CoinPopup();
            coinPopup.setOnFinished(new PoolItem() {
                @Override
                public void recycle() {
                    floatingTexts.add(coinPopup);
                    coinPopup.returnToPool();
                }
            });
            this.floatingTexts.add(coinPopup);
        }

        /**
         * Shows a "+20" popup in the middle of the screen, taken from the
         * pool or newly created when the pool is empty, adds 20 to the run
         * and whole-game counters and plays the coin sound.
         */
        public void showFloatingBonus() {
            // Popups are reused when one is free. When three bonuses are on screen at once, two
            // new popups are created, and all three return to the list afterwards, so the pool
            // grows to the peak number shown together.
            if (this.floatingTexts.size() == 0) {
                final CoinPopup floatingText = new CoinPopup();
                this.hudRoot.addChild(floatingText);
                floatingText.showAmount(240, 427, "+20");
                // Every bonus adds 20 to runCoinsCollect. Task 4 in updateStats checks against this
                // value.
                GameManager.gameData.runCoinsCollect += 20;
                floatingText.setOnFinished(new PoolItem() {
                    @Override
                    public void recycle() {
                        floatingTexts.add(floatingText);
                        floatingText.returnToPool();
                    }
                });
            } else {
                final CoinPopup floatingText2 = this.floatingTexts.remove(0);
                this.hudRoot.addChild(floatingText2);
                floatingText2.showAmount(240, 427, "+20");
                GameManager.gameData.runCoinsCollect += 20;
                floatingText2.setOnFinished(new PoolItem() {
                    @Override
                    public void recycle() {
                        floatingTexts.add(floatingText2);
                        floatingText2.returnToPool();
                    }
                });
            }
            GameManager.gameData.wholeCoinsCollect += 20;
            GameManager.resources.eatCoinsSound.play();
        }

        /**
         * Creates and positions the four blood-splatter wall overlays and
         * leaves them hidden — see {@code showWalls} and {@code hideWalls}.
         */
        public void buildWalls() {
            this.wallTop = new SingleTextureSprite(GameManager.resources.getLayout("bloodside"));
            this.wallBottom = new SingleTextureSprite(GameManager.resources.getLayout("bloodside"));
            this.wallLeft = new SingleTextureSprite(GameManager.resources.getLayout("bloodside"));
            this.wallRight = new SingleTextureSprite(GameManager.resources.getLayout("bloodside"));
            this.hudRoot.addChild(this.wallLeft);
            this.hudRoot.addChild(this.wallRight);
            this.hudRoot.addChild(this.wallTop);
            this.hudRoot.addChild(this.wallBottom);
            this.wallLeft.setOffset(20, 427);
            this.wallRight.setOffset(460, 427);
            this.wallRight.hide();
            // The top and bottom walls reuse the side texture, cropped by these bounds and turned
            // by 90 degrees.
            this.wallTop.setBounds(0, 0.2f, 1f, 0.8f);
            this.wallTop.setRotation(-90f);
            this.wallTop.setOffset(240, 834);
            this.wallBottom.setBounds(0, 0.2f, 1f, 0.8f);
            this.wallBottom.setRotation(90f);
            this.wallBottom.setOffset(240, 20);
            hideWalls();
        }

        /** Un-hides all four blood-splatter walls simultaneously. */
        public void showWalls() {
            this.wallLeft.setVisible(true);
            this.wallRight.setVisible(true);
            this.wallTop.setVisible(true);
            this.wallBottom.setVisible(true);
        }

        /** Hides all four walls simultaneously. */
        public void hideWalls() {
            this.wallLeft.setVisible(false);
            this.wallRight.setVisible(false);
            this.wallTop.setVisible(false);
            this.wallBottom.setVisible(false);
        }

        /** Returns {@code true} if the walls are currently visible. */
        public boolean isWallVisible() {
            // Checking one wall is enough because showWalls and hideWalls always switch all four
            // together.
            return this.wallBottom.isVisible();
        }

        /**
         * Builds the achievement, task-complete and new-record banners and
         * leaves all three hidden.
         */
        private void buildBanners() {
            this.achievementBanner = new SingleTextureSprite(GameManager.resources.getLayout("game_achivcomplete"));
            SingleTextureSprite star = new SingleTextureSprite();
            this.achievementBanner.addChild(star);
            star.setOffset(0, -20);
            this.hudRoot.addChild(this.achievementBanner);
            this.achievementBanner.setCenter(240f, 427f);
            this.achievementBanner.setVisible(false);
            this.taskBanner = new SingleTextureSprite(GameManager.resources.getLayout("game_taskfinished"));
            this.hudRoot.addChild(this.taskBanner);
            this.taskBanner.setCenter(240f, 427f);
            this.taskBanner.setVisible(false);
            this.newRecordBanner = new SingleTextureSprite(GameManager.resources.getLayout("game_newrecord"));
            this.hudRoot.addChild(this.newRecordBanner);
            this.newRecordBanner.setCenter(240f, 427f);
            this.newRecordBanner.setVisible(false);
        }

        /**
         * Shows the new-record banner once per run when this run's distance
         * exceeds a saved, non-zero record.
         */
        public void checkNewRecord() {
            if (!this.recordShown
                    && GameManager.gameData.recorder != 0f
                    && GameManager.gameData.runDistance > GameManager.gameData.recorder) {
                // A recorder of 0 means no saved record, so the banner only appears once a
                // non-zero record exists and this run's distance passes it.
                this.newRecordBanner.setVisible(true);
                EffectPool.getInstance().quadSequence(this.newRecordBanner, new int[] { 100 },
                        new float[][] { { 1f, 1f, 1f, 0f }, { 1f, 1f, 1f, 1f } });
                this.newRecordBanner.setOnFinished(new PoolItem() {
                    @Override
                    public void recycle() {
                        newRecordBanner.setVisible(false);
                    }
                });
                this.recordShown = true;
            }
        }

        /** Whether this run has passed the saved record (the new-record banner was shown). */
        public boolean isNewRecord() {
            return this.recordShown;
        }

        /** Shows the task-complete banner, at most once per run. */
        public void showTaskFinished() {
            if (!this.taskShown) {
                this.taskBanner.setVisible(true);
                EffectPool.getInstance().quadSequence(this.taskBanner, new int[] { 100 }, new float[][] { { 1f, 1f, 1f, 0f }, { 1f, 1f, 1f, 1f } });
                this.taskBanner.setOnFinished(new PoolItem() {
                    @Override
                    public void recycle() {
                        // Hide the banner again after its fade-in completes.
                        taskBanner.setVisible(false);
                    }
                });
                this.taskShown = true;
            }
        }

        /**
         * Shows the achievement banner with the given texture as its icon and
         * starts the fade-in only if no animation is running.
         */
        public void showAchievement(String name) {
            this.achievementBanner.setVisible(true);
            // This relies on the star added in buildBanners staying the banner's first child.
            SingleTextureSprite image = (SingleTextureSprite) this.achievementBanner.getChild(0);
            image.setTexture(GameManager.resources.getLayout(name));
            // The icon texture is swapped even while a fade is running. The fade is only restarted
            // when none is active.
            if (this.achievementBanner.getAnimation() == null) {
                EffectPool.getInstance().quadSequence(this.achievementBanner, new int[] { 100 }, new float[][] { { 1f, 1f, 1f, 0f }, { 1f, 1f, 1f, 1f } });
                this.achievementBanner.setOnFinished(new PoolItem() {
                    @Override
                    public void recycle() {
                        // Hide the banner after it finishes its fade-in animation.
                        achievementBanner.setVisible(false);
                    }
                });
            }
        }

        /**
         * Adds {@code amount} to the multiplier progress; when it leaves
         * {@code [0, 1]} the multiplier level steps up or down by one,
         * clamped to 1..5. A level change updates the "xN" label and the
         * bar colours.
         */
        public void updateSpeed(float amount) {
            // Progress only moves while level is at most 5. The clamps below keep level within
            // 1..5.
            if (GameManager.gameData.level <= 5) {
                this.multiplierProgress += amount;
            }
            boolean needsRefresh = false;
            // Any overshoot past 1 is discarded, not carried over. For example, at level 2 with
            // progress 0.9, adding 0.3 gives level 3 with progress 0. At level 5 the level is
            // pinned and progress stays at 1, but needsRefresh is still set, so the label pulses
            // again.
            if (this.multiplierProgress > 1f) {
                this.multiplierProgress = 0f;
                GameManager.gameData.level++;
                if (GameManager.gameData.level > 5) {
                    GameManager.gameData.level = 5;
                    this.multiplierProgress = 1f;
                }
                needsRefresh = true;
            } else if (this.multiplierProgress < 0f) {
                this.multiplierProgress = 1f;
                GameManager.gameData.level--;
                if (GameManager.gameData.level < 1) {
                    GameManager.gameData.level = 1;
                    this.multiplierProgress = 0f;
                    needsRefresh = false;
                } else {
                    needsRefresh = true;
                }
            }
            if (needsRefresh) {
                // The (int) cast drops any fraction of level. The label only has glyphs for 1-5
                // and x.
                this.multiplierLabel.setText("x" + (int) GameManager.gameData.level);
                // The 1, 1.5, 1 pulse starts only when no animation is running, so quick
                // successive level changes do not stack pulses.
                if (this.multiplierLabel.getAnimation() == null) {
                    EffectPool.getInstance().valueSequenceRelative(this.multiplierLabel,
                            new int[] { 200, 200 }, new float[] { 1f, 1.5f, 1f });
                }
                // Each level's fill colour becomes the next level's bar colour, so the bar
                // underneath always shows the previous tier. Level 1 hides the bar entirely.
                switch (GameManager.gameData.level) {
                    case 1:
                        this.speedBar.setVisible(false);
                        this.speedFill.setColor(237 / 255f, 218 / 255f, 1 / 255f, 1);
                        break;
                    case 2:
                        this.speedBar.setVisible(true);
                        this.speedBar.setColor(237 / 255f, 218 / 255f, 1 / 255f, 1);
                        this.speedFill.setColor(45 / 255f, 227 / 255f, 124 / 255f, 1);
                        break;
                    case 3:
                        this.speedBar.setColor(45 / 255f, 227 / 255f, 124 / 255f, 1);
                        this.speedFill.setColor(0 / 255f, 194 / 255f, 248 / 255f, 1);
                        break;
                    case 4:
                        this.speedBar.setColor(0 / 255f, 194 / 255f, 248 / 255f, 1);
                        this.speedFill.setColor(186 / 255f, 0 / 255f, 248 / 255f, 1);
                        break;
                    case 5:
                        this.speedBar.setColor(186 / 255f, 0 / 255f, 248 / 255f, 1);
                        this.speedFill.setColor(223 / 255f, 14 / 255f, 51 / 255f, 1);
                        break;
                }
            }
            // The first argument runs from 0.4 to 0 and the third from 0.6 to 1, so the two always
            // sum to 1. With progress 0 this gives (0.4, 0, 0.6, 1), with 0.5 it gives (0.2, 0,
            // 0.8, 1), and with 1 it gives (0, 0, 1, 1).
            this.speedFill.setBounds(0.4f - (this.multiplierProgress * 0.4f), 0, 0.6f + (this.multiplierProgress * 0.4f), 1);
        }

        /** Resets the multiplier to level 1 with no progress. */
        public void resetSpeed() {
            // Unlike updateSpeed, this redraws the label without the pulse animation.
            GameManager.gameData.level = 1;
            this.multiplierProgress = 0f;
            this.speedBar.setVisible(false);
            this.speedFill.setColor(237 / 255f, 218 / 255f, 1 / 255f, 1);
            this.refreshSpeedLabel();
        }

        /** Refreshes the "xN" label and the fill bar from the current state. */
        public void refreshSpeedLabel() {
            this.multiplierLabel.setText("x" + (int) GameManager.gameData.level);
            this.speedFill.setBounds(0.4f - (this.multiplierProgress * 0.4f), 0, 0.6f + (this.multiplierProgress * 0.4f), 1);
        }

        /**
         * Shows the countdown sprite, sets the counter to 3 and plays the
         * countdown sound; the updatable from {@link #buildCountdown()} does
         * the rest.
         */
        public void startCountdown() {
            this.countdownLabel.setVisible(true);
            // The updatable built in buildCountdown picks the num3 texture on its next frame. It
            // then counts down from here, so setting the counter and the 0.1 scale is all that is
            // needed to restart.
            this.countdown = 3;
            // Each number grows from 0.1 up to 2.0.
            this.countdownLabel.setScale(0.1f);
            GameManager.resources.sound321.play();
        }

        public void setOnFinish(Runnable runnable) {
            this.onFinish = runnable;
        }

        private SingleTextureSprite countdownLabel;
        private short countdown;
        private Runnable onStart;
        private Runnable onFinish;

        /**
         * Constructs the countdown sprite. Each frame it shows num3/num2/num1
         * for the current count and grows the scale by
         * {@code 2 * deltaSeconds} up to 2.0; at 2.0 the scale drops back to
         * 0.1 and the count goes down. At 0 the sprite is hidden and
         * {@code onStart} runs.
         */
        private void buildCountdown() {
            this.countdownLabel = new SingleTextureSprite();
            this.countdownLabel.setVisible(false);
            this.hudRoot.addChild(this.countdownLabel);
            this.countdownLabel.setCenter(240f, 427f);
            this.countdownLabel.setUpdatable(new Updatable() {
                @Override
                public void update() {
                    // This is reached on the frame after the count drops from 1 to 0. onStart must
                    // be set by then. GamepadController sets it in its constructor to resume the
                    // world and re-bind the driving callback.
                    if (countdown == 0) {
                        countdownLabel.setVisible(false);
                        onStart.run();
                        return;
                    }
                    switch (countdown) {
                        case 1:
                            countdownLabel.setTexture(GameManager.resources.getLayout("num1"));
                            break;
                        case 2:
                            countdownLabel.setTexture(GameManager.resources.getLayout("num2"));
                            break;
                        case 3:
                            countdownLabel.setTexture(GameManager.resources.getLayout("num3"));
                            break;
                    }
                    float scale = countdownLabel.getScale();
                    // The exact float comparison works only because the branch below snaps any
                    // scale above 1.9 to exactly 2.0. Without the snap, the count would never
                    // advance. The frame that lands on 2.0 still shows the number, and the next
                    // frame resets it.
                    if (scale == 2.0f) {
                        // Number finished growing — move to the next count.
                        countdownLabel.setScale(0.1f);
                        countdown = (short)(countdown - 1);
                        return;
                    }
                    if (scale > 1.9) {
                        scale = 2.0f;
                    } else {
                        // The scale grows by 2 per second. At 60 frames per second that is about
                        // 0.033 a frame, so going from 0.1 to past 1.9 takes roughly 0.9 seconds
                        // per number. A long frame can overshoot 2.0, and the next frame snaps it
                        // back to exactly 2.0.
                        scale += 2.0f * FrameClock.getFrameSeconds();
                    }
                    countdownLabel.setScale(scale);
                }
            });
        }

        private void buildHelp() {
            // The gamepad panel is built for every player, since pad MODE shows it in any race.
            this.helpPlay = new SingleTextureSprite(GameManager.resources.getLayout("gc_gamepad_play_help"));
            this.hudRoot.addChild(this.helpPlay);
            this.helpPlay.setCenter(240f, 427f);
            this.helpPlay.setVisible(false);
            // When the flag is clear, no other help sprites are built. advanceHelp returns early on
            // the same flag.
            if (!GameManager.gameData.isFirstUser) {
                return;
            }
            this.helpStep = 1;
            this.helpStepOne = new SingleTextureSprite(GameManager.resources.getLayout("help1"));
            this.hudRoot.addChild(this.helpStepOne);
            this.helpStepOne.setCenter(240f, 427f);
            this.helpStepOne.setVisible(false);
            this.helpBrake = new SingleTextureSprite(GameManager.resources.getLayout("help_brake"));
            this.hudRoot.addChild(this.helpBrake);
            this.helpBrake.setCenter(240f, 327f);
            this.helpBrake.setVisible(false);
            this.helpLife = new SingleTextureSprite(GameManager.resources.getLayout("help_life"));
            this.hudRoot.addChild(this.helpLife);
            this.helpLife.setCenter(200f, 750f);
            this.helpLife.setVisible(false);
            this.helpSpeed = new SingleTextureSprite(GameManager.resources.getLayout("help_speed"));
            this.hudRoot.addChild(this.helpSpeed);
            this.helpSpeed.setCenter(130f, 80f);
            this.helpSpeed.setVisible(false);
            this.helpBoost = new SingleTextureSprite(GameManager.resources.getLayout("help_boost"));
            this.hudRoot.addChild(this.helpBoost);
            this.helpBoost.setCenter(400f, 780f);
            this.helpBoost.setVisible(false);
        }

        /**
         * Steps through the first-run help. This replaces the gamepad callback with one that only
         * advances help, so driving keys are ignored until padCallback is registered again.
         */
        protected void advanceHelp() {
            if (!GameManager.gameData.isFirstUser) {
                return;
            }
            // While the help is shown, any released gamepad key moves to the
            // next help step.
            Gamepad.setGamepadCallback(new Gamepad.GamepadCallback() {
                @Override
                public void onReceiveData(KeyState[] gamepadState) {
                    for (KeyState key : gamepadState) {
                        if (key.getKeyState() == 1) { // UP only
                            advanceHelp();
                            break;
                        }
                    }
                }
            });
            switch (this.helpStep) {
                case 1:
                    this.helpStepOne.setVisible(true);
                    this.helpStep++;
                    break;
                case 2:
                    this.helpStepOne.setVisible(false);
                    this.helpStep++;
                    this.helpBrake.setVisible(true);
                    this.helpLife.setVisible(true);
                    this.helpSpeed.setVisible(true);
                    this.helpBoost.setVisible(true);
                    break;
                case 3:
                    this.helpBrake.setVisible(false);
                    this.helpLife.setVisible(false);
                    this.helpSpeed.setVisible(false);
                    this.helpBoost.setVisible(false);
                    // The gamepad help panel is an extra step only when a
                    // gamepad is enabled.
                    if (PaymentManager.getInstance().gamepadSupported) {
                        // Step 4, the gamepad panel, exists only when the gamepad is enabled.
                        // Otherwise the sequence ends at step 3.
                        this.helpStep++;
                        this.helpPlay.setVisible(true);
                    } else {
                        // onFinish runs before the flag is cleared. Clearing the flag makes later
                        // advanceHelp calls and touches return early.
                        this.onFinish.run();
                        GameManager.gameData.isFirstUser = false;
                    }
                    break;
                case 4:
                    this.helpPlay.setVisible(false);
                    this.onFinish.run();
                    GameManager.gameData.isFirstUser = false;
                    break;
            }
        }

        protected void showGameStart(Runnable onFinish) {
            GameManager.tasks.show(this.hudRoot, onFinish);
            // The intro replaces the countdown here. The countdown is shown again only by
            // startCountdown.
            this.countdownLabel.setVisible(false);
        }

        private void buildLifeIcons() {
            // Five life icons; updateLifeIcons() shows and colours them.
            this.lifeIcons = new SingleTextureSprite[5];
            for (int i = 0; i < this.lifeIcons.length; i++) {
                this.lifeIcons[i] = new SingleTextureSprite(GameManager.resources.getLayout("game_life_grey"));
                this.lifeBar.addChild(this.lifeIcons[i]);
                // Offsets are -50, -28, -6, 16 and 38, 22 units apart along the life bar.
                this.lifeIcons[i].setOffset((i * 22) - 50, 12f);
                this.lifeIcons[i].setVisible(false);
            }
        }

        /**
         * Shows one icon per life slot of the car's config, red for lives
         * still held and grey for lost ones, and hides the rest.
         *
         * <p>Called from the crash callback in {@link GameWorld}.
         */
        public void updateLifeIcons() {
            final Car car = GameManager.scenes.gameScene.gameWorld.getCar();
            for (int i = 0; i < this.lifeIcons.length; i++) {
                // With three lives in config and one left, icon 0 is red, icons 1-2 are grey, and
                // icons 3-4 are hidden. At most five icons exist, whatever config.lives holds.
                if (i < car.config.lives) {
                    this.lifeIcons[i].setVisible(true);
                    if (i < car.getLives()) {
                        // Life is held — colour it red.
                        this.lifeIcons[i].setTexture(GameManager.resources.getLayout("game_life_red"));
                    } else {
                        // Life has been lost this run — colour it grey.
                        this.lifeIcons[i].setTexture(GameManager.resources.getLayout("game_life_grey"));
                    }
                } else {
                    // Slot is above the car's lives and stays hidden.
                    this.lifeIcons[i].setVisible(false);
                }
            }
        }

        /**
         * Builds the score and second counter labels on the distance bar and
         * the run timer on the life bar, each refreshed every frame from the
         * game data.
         */
        private void buildLabels() {

            this.scoreLabel = new TextLabel(GameManager.resources.getLayouts("num0", "num1", "num2", "num3", "num4", "num5",
                    "num6", "num7", "num8", "num9"), "0123456789");
            this.distanceBar.addChild(this.scoreLabel);
            this.scoreLabel.setText("0000");
            this.scoreLabel.setOffset(-60f, 8f);
            this.scoreLabel.setScale(0.8f);
            this.scoreLabel.setColor(249f / 255f, 147f / 255f, 5f / 255f, 1f);
            this.scoreLabel.setUpdatable(new Updatable() {
                @Override
                public void update() {
                    int distance = (int)GameManager.gameData.runDistance;
                    scoreLabel.setText(String.valueOf(distance));
                }
            });
            this.coinsLabel = new TextLabel(GameManager.resources.getLayouts("num0", "num1", "num2", "num3", "num4", "num5",
                    "num6", "num7", "num8", "num9"), "0123456789");
            this.distanceBar.addChild(this.coinsLabel);
            this.coinsLabel.setText("0000");
            this.coinsLabel.setOffset(-60f, -40f);
            this.coinsLabel.setScale(0.8f);
            this.coinsLabel.setColor(249f / 255f, 147f / 255f, 5f / 255f, 1f);
            this.coinsLabel.setUpdatable(new Updatable() {
                @Override
                public void update() {
                    int coins = (int)GameManager.gameData.runCoins;
                    coinsLabel.setText(String.valueOf(coins));
                }
            });
            // The eleven textures match the eleven characters of "0123456789'" by position, with
            // the apostrophe drawn by the maohao texture.
            this.timeLabel = new TextLabel(GameManager.resources.getLayouts("num0", "num1", "num2", "num3", "num4", "num5",
                    "num6", "num7", "num8", "num9", "maohao"), "0123456789'");
            this.lifeBar.addChild(this.timeLabel);
            this.timeLabel.setText("00''00'");
            this.timeLabel.setOffset(-60f, -35f);
            this.timeLabel.setUpdatable(new Updatable() {
                @Override
                public void update() {
                    long timer = GameManager.gameData.timer;
                    // timer counts milliseconds. For example, 75430 gives ms 430, 75 seconds, 1
                    // minute and 15 seconds, and is shown as "1'15'43". Fields are not
                    // zero-padded, so 65005 shows as "1'5'0".
                    int ms = (int)(timer % 1000L);
                    int totalSec = (int)(timer / 1000L);
                    int m = totalSec / 60;
                    int s = totalSec % 60;
                    timeLabel.setText(m + "'" + s + "'" + (ms / 10));
                }
            });
            this.timeLabel.setScale(0.67f);
        }

        public void updateLayout() {
            this.scene2d.setVisible(true);
            if (GameManager.gameData.isRightHand) {
                // The layout depends on the hand setting: right-handed puts brake at 400 and boost
                // at 70, and left-handed mirrors it. This overrides the offsets set in buildBrake
                // and buildBoost.
                brakeButton.setCenter(400f, 350f);
                boostButton.setCenter(70f, 350f);
            } else {
                brakeButton.setCenter(80f, 350f);
                boostButton.setCenter(400f, 350f);
            }
        }

    }
}
