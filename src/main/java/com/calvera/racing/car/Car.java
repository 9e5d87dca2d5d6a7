/*
 * Runs the player's car: a ModelSprite with wheel, exhaust, shadow and police-light children, plus
 * a pooled physics body. While ready, the per-frame updater moves the sprite forward by speed and
 * sideways by steer, then writes that pose into the rigid body. Steer comes from the steer buttons
 * or from the accelerometer listener. A crash calls launch, which clears ready and gives the body
 * a velocity; after that, the motion-state handler copies the physics pose back onto the sprite.
 * reset and respawn restore a start state and re-place every child for the car type, and respawn
 * also has the updater raise the car up to the camera before normal driving resumes.
 */
package com.calvera.racing.car;

import android.hardware.SensorEvent;
import android.os.Message;

import com.solbelor.bullet.PhyscisObject;
import com.solbelor.bullet.utils.MotionState;
import com.solbelor.bullet.utils.Transform;
import com.calvera.engine.display.ScreenConfig;
import com.calvera.engine.camera.Camera;
import com.calvera.engine.input.SensorListener;
import com.calvera.engine.input.Updatable;
import com.calvera.engine.scene.Scene3D;
import com.calvera.engine.scene.SceneManager;
import com.calvera.engine.scene.sprite.ModelSprite;
import com.calvera.engine.timing.FrameClock;
import com.calvera.racing.RacingCarActivity;
import com.calvera.racing.config.GameManager;
import com.calvera.racing.menu.popup.PoliceLight;
import com.calvera.racing.gamepad.GamepadController.GameHud;
import com.calvera.racing.roadside.RoadsideManager;

import org.gs.bullet.util.Point3;
import org.gs.bullet.util.Quaternion;
import org.gs.bullet.util.Vector3;

import app.billing.ItemType;
import app.billing.PaymentManager;

public class Car extends ModelSprite
{
	/**
	 * Constructor arguments come in a different order from the fields: type, steer, maxSpeed,
	 * lives, drag, boost, price, weight.
	 */
	public static class CarConfig
	{
		/**
		 * carType indexes the shadow and wheel model arrays and selects the per-type offsets in
		 * the place methods, whose cases cover types 0 to 7.
		 */
		public final int carType;
		/**
		 * drag slows throttle charging while drifting, speeds up its decay otherwise, and lowers
		 * the drift speed set by startDrift.
		 */
		public final int drag;
		public final int boostStrength;
		public final int steerSensitivity;
		public final int maxSpeed;
		public final int lives;
		public final int price;
		public final float weight;

		public CarConfig(int carType, int steerSensitivity, int maxSpeed, int lives, int drag, int boostStrength, int price, float weight)
		{
			this.steerSensitivity = steerSensitivity;
			this.maxSpeed = maxSpeed;
			this.lives = lives;
			this.drag = drag;
			this.boostStrength = boostStrength;
			this.price = price;
			this.carType = carType;
			this.weight = weight;
		}
	}

	public final int frameLimit = 30;

	private static boolean loaded = false;
	/**
	 * speed and steer are static, so every Car instance reads and writes the same two values.
	 */
	private static float speed;
	private static float steer;
	/**
	 * Forward acceleration in units per second squared while boosting; it starts at 1.5 times
	 * boostStrength.
	 */
	private float boost;
	/**
	 * Drift charge, kept in the range 0 to 1 by the updater.
	 */
	private float throttle;

	private ModelSprite leftWheel, rightWheel, rearWheel, shadow;

	private RouteAnimator leftGas, rightGas;
	private SignAnimator policeLight;

	/**
	 * vibrating gates the turn sound for button steering only; respawning marks the rise-up phase
	 * after respawn.
	 */
	private boolean vibrating, boosting, drifting, charged, respawning;
	private boolean paused;
	private boolean destroyed;
	private int wheelAngle = 0;

	/**
	 * True while the updater drives the car; launch sets it false, after which the physics handler
	 * moves the sprite.
	 */
	public boolean ready = true;
	public PhyscisObject body;
	public int remainingLives;
	public final CarConfig config;

	/**
	 * Field initializers, including motionState and the handlers, run before this body, so
	 * replaceModel can hook the new body to motionState. The children must exist before reset,
	 * which positions them.
	 */
	public Car(com.solbelor.glengine3d.opengl.model.Model model, CarConfig config)
	{
		super(model);

		this.config = config;
		replaceModel(model);
		ready = true;
		// 4: keep the body from being deactivated by the physics world
		body.body.setActivationState(4);

		initWheelModels();
		initGas();
		initShadow();
		initPoliceLight();

		// Start pose for the motion state; reset then overwrites the body's transform with the
		// sprite's pose.
		motionState.worldTransform.originPoint.set(0f, 100f, 10f);
		motionState.worldTransform.setRotation(0f, 0f, 0f, 1f);
		motionState.setSyncGraphicsHandler(graphicsSync);

		addUpdatable(frameUpdater);
		addSensorListener(accelListener);

		reset();
	}

	private void initGas()
	{
		leftGas = new RouteAnimator();
		rightGas = new RouteAnimator();
		addChild(leftGas);
		addChild(rightGas);
		leftGas.translate(-0.943F, -5.537F, 1.197F);
		rightGas.translate(0.943F, -5.537F, 1.197F);
	}

	private void initShadow()
	{
		int g = config.carType;
		shadow = new ModelSprite(GameManager.resources.carShadows[g]);
		addChild(shadow);
		shadow.setTransparent(true);
	}

	private void initPoliceLight()
	{
		policeLight = new SignAnimator();
		addChild(policeLight);
		placePoliceLight();
	}

	/**
	 * Offsets are added to the car's current position, so callers set that position first. Types 3
	 * and 4 use the default offset, and the light always ends hidden.
	 */
	private void placePoliceLight()
	{
		policeLight.setScale(0.8F);

		switch (config.carType)
		{
		case 0:
			policeLight.setPosition(getX() - 0.6F, getY() - 0.165F, getZ() + 4.1063004F);
			break;
		case 2:
			policeLight.setPosition(getX() - 0.5F, getY(), getZ() + 5.5764f);
			break;
		case 1:
			policeLight.setPosition(getX() - 0.5F, getY(), getZ() + 5.62625F);
			break;
		case 5:
			policeLight.setPosition(getX() - 1F, getY() + 0.817F, getZ() + 5.328F);
			break;
		case 7:
			policeLight.setPosition(getX() - 1F, getY() + 0.817F, getZ() + 5.289F);
			break;
		case 6:
			policeLight.setPosition(getX() - 1F, getY() + 0.817F, getZ() + 5.289F);
			break;
		default:
			policeLight.setPosition(getX() - 0.5F, getY(), getZ() + 5.0017F);
			break;
		}

		policeLight.setVisible(false);
	}

	/**
	 * Direction 0 sets steer to 10, which the updater turns into x moving by -10 units per second;
	 * 1 is the mirror, 2 centres, and any other value leaves steer unchanged. The call is ignored
	 * once the run is over, while paused or respawning, and after launch.
	 */
	public void steer(int direction)
	{
		if ((GameManager.gameData.isRunOver) || (this.paused) || (this.respawning) || (!this.ready))
		{
			return;
		}
		switch (direction)
		{
		case 0:
			steer = 10;
			break;
		case 1:
			steer = (-10);
			break;
		case 2:
			steer = 0.0F;
		}

		// Plays the turn sound once when the size of steer rises above 18, and re-arms it when it
		// falls back to 18 or less.
		if ((Math.abs(steer) > 18.0F) && (!vibrating))
		{
			GameManager.resources.carTurnSound.play();
			vibrating = true;
		}

		if (Math.abs(steer) <= 18.0F)
		{
			vibrating = false;
		}
	}

	public boolean isBoosting()
	{
		return boosting;
	}

	/**
	 * Police mode is tied to the light's visibility: isPoliceMode reads it, and traffic evades
	 * while it is on.
	 */
	public void enablePoliceMode()
	{
		policeLight.setVisible(true);
		PoliceLight.flashEnabled = true;
		GameManager.scenes.gameScene.gameWorld.traffic.startAllEvading();
		GameManager.resources.jingcheSound.play();
	}

	public boolean isPoliceMode()
	{
		return policeLight.isVisible();
	}

	public void disablePoliceMode()
	{
		policeLight.setVisible(false);
		GameManager.scenes.gameScene.gameWorld.traffic.stopAllEvading();
		GameManager.resources.jingcheSound.stop();
	}

	/**
	 * Plays the run sound unless its state is already 1, shows the exhaust, and attaches the
	 * roadside track to the root of the gameScene3D layer; the updater then grows speed by boost.
	 */
	public void startBoost()
	{
		if (GameManager.resources.runSound.getState() != 1)
		{
			GameManager.resources.runSound.play();
		}
		setGasVisible(true);
		RoadsideManager.track.attachTo(((Scene3D) SceneManager.getInstance().findLayer("gameScene3D")).getRoot());
		boosting = true;
		boost = (this.config.boostStrength * 1.5F);
	}

	public void stopBoost()
	{
		boosting = false;
		GameManager.resources.runSound.stop();

		setGasVisible(false);
		RoadsideManager.track.refresh();

		// Ending a boost also zeroes the run's boosted distance and boosted time.
		GameManager.gameData.boostDistance = 0.0F;
		GameManager.gameData.boostTime = 0L;
	}

	private float lastAngle = 0.0F;

	private void initWheelModels()
	{
		int g = config.carType;

		leftWheel = new ModelSprite(GameManager.resources.carFrontWheels[g][0]);
		rightWheel = new ModelSprite(GameManager.resources.carFrontWheels[g][1]);
		rearWheel = new ModelSprite(GameManager.resources.carNearWheels[g]);
		addChild(rearWheel);
		addChild(leftWheel);
		addChild(rightWheel);
	}

	/**
	 * Types 5 to 7 keep the current scale, and an unknown type moves neither the wheels nor the
	 * scale.
	 */
	public void placeModels()
	{
		switch (config.carType)
		{
		case 0:
			setScale(1.1F);
			leftWheel.setPosition(getX() + 2.1835F, getY() + 3.5519001F, getZ() + 0.96580005F);
			rightWheel.setPosition(getX() - 2.1835F, getY() + 3.5519001F, getZ() + 0.96580005F);
			rearWheel.setPosition(getX() + 0.0F, getY() - 2.6069999F, getZ() + 0.96580005F);
			break;
		case 2:
			setScale(1.2F);
			leftWheel.setPosition(getX() + 1.8960001F, getY() + 3.1332002F, getZ() + 1.2264F);
			rightWheel.setPosition(getX() - 1.8960001F, getY() + 3.1332002F, getZ() + 1.2264F);
			rearWheel.setPosition(getX() + 0.0F, getY() - 3.6156F, getZ() + 0.4032F);
			break;
		case 1:
			setScale(1.25F);
			leftWheel.setPosition(getX() + 1.88375F, getY() + 3.20125F, getZ() + 1.225F);
			rightWheel.setPosition(getX() - 1.88375F, getY() + 3.20125F, getZ() + 1.225F);
			rearWheel.setPosition(getX() + 0.0F, getY() - 3.6925F, getZ() + 1.3025F);
			break;
		case 3:
			setScale(1.1F);
			leftWheel.setPosition(getX() + 2.0295F, getY() + 4.0062F, getZ() + 1.0252F);
			rightWheel.setPosition(getX() - 2.0295F, getY() + 3.642F, getZ() + 1.0252F);
			rearWheel.setPosition(getX() + 0.0F, getY() - 2.805F, getZ() + 1.1803F);
			break;
		case 4:
			setScale(1.1F);
			leftWheel.setPosition(getX() + 2.0295F, getY() + 3.8588F, getZ() + 1.1176001F);
			rightWheel.setPosition(getX() - 2.0295F, getY() + 3.8588F, getZ() + 1.1176001F);
			rearWheel.setPosition(getX() + 0.0F, getY() - 2.7489002F, getZ() + 1.1176001F);
			break;
		case 5:
			leftWheel.setPosition(getX() + 2.3F, getY() + 4.221F, getZ() + 1.518F);
			rightWheel.setPosition(getX() - 2.3F, getY() + 4.221F, getZ() + 1.518F);
			rearWheel.setPosition(getX() + 0.0F, getY() - 3.084F, getZ() + 1.518F);
			break;
		case 6:
			leftWheel.setPosition(getX() + 2.056F, getY() + 3.225F, getZ() + 1.172F);
			rightWheel.setPosition(getX() - 2.056F, getY() + 3.225F, getZ() + 1.172F);
			rearWheel.setPosition(getX() + 0.0F, getY() - 2.282F, getZ() + 1.172F);
			break;
		case 7:
			leftWheel.setPosition(getX() + 2.355F, getY() + 4.172F, getZ() + 1.513F);
			rightWheel.setPosition(getX() - 2.355F, getY() + 4.172F, getZ() + 1.513F);
			rearWheel.setPosition(getX() + 0.0F, getY() - 3.087F, getZ() + 1.513F);
		}
	}

	/**
	 * Swaps the model together with its pooled physics body. If the car is in a scene (parent
	 * non-null), the old body leaves the world before it is recycled and the new body is added
	 * back. The new body takes the shared motionState and points back at this car.
	 */
	public void replaceModel(com.solbelor.glengine3d.opengl.model.Model model)
	{
		boolean wasActive = false;
		if (this.body != null)
		{
			if (getParent() != null)
			{
				wasActive = true;
				GameManager.physicsWorld.world.removeRigidBody(this.body.body);
			}
			GameManager.resources.recyclePhysics(getModel(), this.body);
		}
		setModel(model);
		this.body = GameManager.resources.acquirePhysics(model);
		this.body.body.setMotionState(motionState);
		this.body.body.setUserPointer(this);

		if (wasActive)
		{
			GameManager.physicsWorld.world.addRigidBody(this.body.body);
		}
	}

	private Updatable frameUpdater = new Updatable()
	{
		final Transform transform = new Transform();

		@Override
		public void update()
		{
			// Runs only while the car is ready and not paused; after launch the physics handler
			// owns the pose.
			if ((!ready) || (paused))
				return;
			GameHud hud = GameManager.scenes.gameScene.hud;
			float dt = FrameClock.getFrameSeconds();

			if (respawning)
			{
				// Rise until the car is 15 units ahead of the camera, then hand it back to the camera
				translate(0.0F, dt * 100.0F, 0.0F);
				float deltaY = getY() - GameManager.scenes.gameScene.gameWorld.scene.getCamera().getPosition().y;
				if (deltaY > 15F)
				{
					// Pulls the car back so it sits exactly 15 ahead: a deltaY of 16.2 moves it by
					// -1.2.
					translate(0.0F, 15.0F - deltaY, 0.0F);
					respawning = false;
					// Difficulty 2 centres the camera on x and follows rigidly, and 1 follows
					// smoothly; any other difficulty calls neither follow method.
					switch (GameManager.gameData.difficulty)
					{
					case 2:
						Camera camera = GameManager.scenes.gameScene.gameWorld.scene.getCamera();
						camera.setPosition(0.0F, camera.getPosition().y, camera.getPosition().z);
						camera.follow(Car.this);
						break;
					case 1:
						GameManager.scenes.gameScene.gameWorld.scene.getCamera().followSmooth(Car.this);
					}
				}
			}
			else
			{
				if (isDrifting())
				{
					// Charge rate per second is 0.5 / (2.25 + 0.25 * drag). With drag 3 that is
					// 0.5 / 3, about 0.167, so a full charge takes 6 seconds and then marks the
					// car charged.
					throttle += FrameClock.getFrameSeconds() * 0.5F / (2.25F + 0.25F * config.drag);
					if (throttle > 1.0F)
					{
						markCharged();
						throttle = 1.0F;
					}
				}
				else
				{
					// With drag 3, the charge drains at 1.5 per second.
					throttle -= FrameClock.getFrameSeconds() * 0.5F * config.drag;
					if (throttle < 0.0F)
					{
						throttle = 0.0F;
					}

					if (boosting)
					{
						// (maxSpeed - 120) / 2 is integer division. With maxSpeed 200 the boundary
						// is 40, so below speed 160 boost is held at full strength; above it,
						// boost decays by boostStrength per second down to a floor of 1.
						if (speed - 120f < (config.maxSpeed - 120) / 2)
						{
							boost = (config.boostStrength * 1.5F);
						}
						else
						{
							boost -= config.boostStrength * dt;
							if (boost < 1.0F)
							{
								boost = 1.0F;
							}
						}
						// Speed grows only while below maxSpeed, so the last step can overshoot by
						// one frame's boost * dt.
						if (speed < config.maxSpeed)
						{
							speed += boost * dt;
						}

						hud.updateSpeed(FrameClock.getFrameSeconds() * 0.5F / GameManager.gameData.level);
					}
					else
					{
						// Speed above 90 falls by 50 per second; once at or below 90 it is set to
						// 90, so it may dip just under 90 for one frame. While drifting this
						// branch is skipped, so the drift speed holds.
						speed = (speed > 90.0F ? speed - dt * 50.0F : 90.0F);
					}

					// Police mode is dropped once the flash flag has been cleared while the light
					// is active.
					if ((isPoliceMode()) && (!PoliceLight.flashEnabled))
					{
						disablePoliceMode();
					}

				}

				// steer is subtracted, so positive steer moves the car toward negative x; forward
				// is +y at speed units per second.
				translate(-steer * FrameClock.getFrameSeconds(), speed * FrameClock.getFrameSeconds(), 0.0F);

				// Walls show when x leaves the range -13.5 to 12.5, which is the band centred on
				// -0.5 with half-width 13.
				if ((Math.abs(getX() + 0.5F) > 13F) && (!hud.isWallVisible()))
				{
					hud.showWalls();
				}
				else if ((Math.abs(getX() + 0.5F) <= 13F) && (hud.isWallVisible()))
				{
					hud.hideWalls();
				}

				if ((GameManager.gameData.level > 0) && (!boosting))
				{
					hud.updateSpeed(-1.0F * FrameClock.getFrameSeconds());
				}

				// A steer of 0 gives atan2(120, 0) = pi/2 and a target of 0 degrees; a steer of
				// 120 gives 3pi/4 and 45 degrees. rotateAbout applies only the change from
				// lastAngle, so lastAngle must be updated every frame.
				float turnAngle = (float) Math.atan2(120f, -steer);
				float targetAngle = 180F * turnAngle / 3.1415927F - 90F;
				rotateAbout(targetAngle - lastAngle, getX(), getY(), getZ(), 0.0F, 0.0F, 1.0F);
				// Front wheels yaw at twice the body's turn angle; the rear wheel yaws at the same angle.
				leftWheel.setRotation(targetAngle * 2F, 0.0F, 0.0F, 1.0F);
				rightWheel.setRotation(targetAngle * 2F, 0.0F, 0.0F, 1.0F);
				rearWheel.setRotation(targetAngle, 0.0F, 0.0F, 1.0F);
				// The wheels spin 40 degrees per frame, not per second, so their spin rate
				// depends on frame rate.
				wheelAngle += 40;
				leftWheel.rotate(-wheelAngle, 1.0F, 0.0F, 0.0F);
				rightWheel.rotate(-wheelAngle, 1.0F, 0.0F, 0.0F);
				rearWheel.rotate(-wheelAngle, 1.0F, 0.0F, 0.0F);
				lastAngle = targetAngle;

				// Writes the sprite's world pose into the body, so collisions follow the scripted
				// motion.
				transform.originPoint.set(getWorldX(), getWorldY(), getWorldZ());
				transform.setRotation(turnAngle - 1.5707964F, 0.0F, 0.0F, 1.0F);
				body.body.setWorldTransform(transform);
			}
		}
	};

	private final MotionState motionState = new MotionState();

	private SensorListener accelListener = new SensorListener()
	{
		// Kept separate from vibrating, so sensor steering and button steering re-arm the turn
		// sound independently.
		private boolean skidActive = false;

		@Override
		public void onSensorEvent(SensorEvent event)
		{
			if ((GameManager.gameData.isRunOver) || (paused) || (respawning) || (!ready) || (PaymentManager.getInstance().paying))
			{
				return;
			}
			float[] values = event.values;
			// Each orientation reads a different axis and sign. With values[0] = 2, sensitivity 10
			// and orientation 0, steer is 20, which is above the sound threshold of 18. Any other
			// orientation value leaves steer unchanged.
			switch (ScreenConfig.orientation)
			{
				case 0:
					steer = (values[0] * config.steerSensitivity);
					break;
				case 1:
					steer = (-values[1] * config.steerSensitivity);
					break;
				case 2:
					steer = (-values[0] * config.steerSensitivity);
					break;
				case 3:
					steer = (values[1] * config.steerSensitivity);
					break;
			}

			if ((Math.abs(steer) > 18.0F) && (!this.skidActive))
			{
				GameManager.resources.carTurnSound.play();
				this.skidActive = true;
			}
			if (Math.abs(steer) <= 18.0F)
			{
				this.skidActive = false;
			}
		}
	};

	private MotionState.SyncGraphicsHandler graphicsSync = new MotionState.SyncGraphicsHandler()
	{
		@Override
		public void syncGraphics(Transform transform)
		{
			// The physics pose is applied only after launch has cleared ready; while ready, the
			// updater owns the pose.
			if (ready)
				return;
			Point3 pos = transform.originPoint;
			Quaternion quat = transform.rotation;
			setPosition(pos.x, pos.y, pos.z);

			// Turn the physics quaternion into an angle and axis for the model
			double angle = Math.acos(quat.w) * 2.0D;
			double norm = quat.x * quat.x + quat.y * quat.y + quat.z * quat.z;

			double x, y, z;
			// A zero vector part means no rotation, so a z axis is used instead of dividing by
			// zero.
			if (norm == 0.0D)
			{
				x = 0.0D;
				y = 0.0D;
				z = 1.0D;
			}
			else
			{
				x = quat.x / norm;
				y = quat.y / norm;
				z = quat.z / norm;
			}

			rotateAbout((float) (180.0D * angle / Math.PI) / 100f, getX(), getY(), getZ(),
					(float) x, (float) y, (float) z);
		}
	};

	public final int stateIdle = 0;
	public final int stateRunning = 1;
	public final int stateCrashed = 2;

	private final float defaultSpeed = 10f;

	private void markCharged()
	{
		charged = true;
	}

	public boolean isCharged()
	{
		return charged;
	}

	public float getThrottle()
	{
		return throttle;
	}

	/**
	 * drag / 2 is integer division, so drag 3 gives speed 79. The updater makes no speed changes
	 * while drifting, so this value holds until stopDrift sets 90.
	 */
	public void startDrift()
	{
		drifting = true;
		speed = (80 - config.drag / 2);
	}

	public void stopDrift()
	{
		drifting = false;
		speed = 90.0F;
	}

	public boolean isDrifting()
	{
		return drifting;
	}

	public boolean isRespawning()
	{
		return respawning;
	}

	/**
	 * Puts the car 50 below the camera with respawning set, so the updater raises it. Unlike
	 * reset, it keeps lives, speed and steer. The car's position is set before the place calls
	 * because they add their offsets to it.
	 */
	public void respawn()
	{
		respawning = true;
		ready = true;
		setRotation(0.0F, 0.0F, 0.0F, 1.0F);
		setPosition(0.0F, GameManager.scenes.gameScene.gameWorld.scene.getCamera().getPosition().y - 50.0F, 1.0F);
		boosting = false;
		drifting = false;
		lastAngle = 0.0F;
		placeGas();
		placeModels();
		placeShadow();
		placePoliceLight();
		destroyed = false;
	}

	public void pauseInput()
	{
		this.paused = true;
	}

	public void resumeInput()
	{
		this.paused = false;
	}

	public int getLives()
	{
		return remainingLives;
	}

	public float getSpeed()
	{
		return speed;
	}

	private void placeShadow()
	{
		switch (config.carType)
		{
		case 0:
			shadow.setPosition(getX() + 1.2F, getY() - 0.5F, getZ() + 0.1F);
			break;
		case 2:
			shadow.setPosition(getX() + 0.8F, getY() - 1.5F, getZ() + 0.1F);
			break;
		case 1:
			shadow.setPosition(getX() + 0.8F, getY() - 1.5F, getZ() + 0.1F);
			break;
		case 5:
			shadow.setPosition(getX() + 1.0F, getY() - 0.8F, getZ() + 0.1F);
			break;
		case 7:
			shadow.setPosition(getX() + 1.0F, getY() - 0.8F, getZ() + 0.1F);
			break;
		case 3:
			shadow.setPosition(getX() + 0.8F, getY() - 0.5F, getZ() + 0.1F);
			break;
		case 4:
			shadow.setPosition(getX() + 1.0F, getY() - 0.5F, getZ() + 0.1F);
			break;
		case 6:
			shadow.setPosition(getX() + 0.8F, getY() + 0.5F, getZ() + 0.1F);
			break;
		// An unknown type leaves the shadow where it was.
		default:
			return;
		}
	}

	/**
	 * The exhaust is always hidden afterwards, and startBoost shows it again; an unknown type
	 * leaves its position unchanged.
	 */
	private void placeGas()
	{
		switch (config.carType)
		{
		case 0:
			leftGas.setPosition(getX() - 1.0373F, getY() - 6.5306997F, getZ() + 1.3167001F);
			rightGas.setPosition(getX() + 1.0373F, getY() - 6.5306997F, getZ() + 1.3167001F);
			break;
		case 2:
			leftGas.setPosition(getX() - 1.0944F, getY() - 10.220401F, getZ() + 3.3732002F);
			rightGas.setPosition(getX() + 1.0944F, getY() - 10.220401F, getZ() + 3.3732002F);
			break;
		case 1:
			leftGas.setPosition(getX() - 1.10375F, getY() - 10.438749F, getZ() + 1.49625F);
			rightGas.setPosition(getX() + 1.10375F, getY() - 10.438749F, getZ() + 1.49625F);
			break;
		case 5:
			leftGas.setPosition(getX() - 1.458F, getY() - 7.863F, getZ() + 1.875F);
			rightGas.setPosition(getX() + 1.458F, getY() - 7.863F, getZ() + 1.875F);
			break;
		case 7:
			leftGas.setPosition(getX() - 1.301F, getY() - 7.408F, getZ() + 1.804F);
			rightGas.setPosition(getX() + 1.301F, getY() - 7.408F, getZ() + 1.804F);
			break;
		case 6:
			leftGas.setPosition(getX() - 1.009F, getY() - 7.068F, getZ() + 2.265F);
			rightGas.setPosition(getX() + 1.009F, getY() - 7.068F, getZ() + 2.265F);
			break;
		case 3:
			leftGas.setPosition(getX() - 1.4806F, getY() - 6.6000004F, getZ() + 1.6687F);
			rightGas.setPosition(getX() + 1.4806F, getY() - 6.6000004F, getZ() + 1.6687F);
			break;
		case 4:
			leftGas.setPosition(getX() - 1.3937F, getY() - 6.9685F, getZ() + 2.1362002F);
			rightGas.setPosition(getX() + 1.3937F, getY() - 6.9685F, getZ() + 2.1362002F);
		}

		leftGas.setVisible(false);
		rightGas.setVisible(false);
	}

	/**
	 * Both exhaust animators always use the same route index.
	 */
	public void setGasMode(int mode)
	{
		this.leftGas.setRouteIndex(mode);
		this.rightGas.setRouteIndex(mode);
	}

	public void setGasVisible(boolean visible)
	{
		leftGas.setVisible(visible);
		rightGas.setVisible(visible);
	}

	/**
	 * Repeat calls are ignored until reset or respawn clears destroyed. A shield is used up before
	 * a life is. launch runs before stopBoost to hand the body to physics, and reaching zero lives
	 * requests a revive.
	 */
	public void handleCrash()
	{
		if (destroyed)
			return;
		GameManager.resources.hurtSound.play();
		GameManager.gameData.isFinished = true;
		if (GameManager.gameData.shields > 0)
		{
			GameManager.gameData.shields -= 1;
		}
		else
		{
			remainingLives -= 1;
		}
		destroyed = true;
		launch();
		stopBoost();
		GameManager.scenes.gameScene.hud.resetSpeed();
		disablePoliceMode();
		if (remainingLives == 0)
		{
			requestRevive();
		}
	}

	/**
	 * For one operator value, a purchase is started: success respawns the car and adds a life
	 * back, while failure or cancel ends the run and shows the results. For other operators,
	 * message 100100 is posted to the activity's handler with this car attached.
	 */
	public void requestRevive()
	{
		PaymentManager.getInstance();
		if (PaymentManager.getOperator() == PaymentManager.Operator.kMOBILE_OPERATOR_CMCC_GC)
		{
			PaymentManager.getInstance().purchase(RacingCarActivity.instance, ItemType.Resurgence, new PaymentManager.PaymentCallback()
				{
					@Override
					public void onSuccess()
					{
						respawn();
						remainingLives += 1;
					}

					@Override
					public void onFailure(String message)
					{
						GameManager.gameData.isRunOver = true;
						GameManager.scenes.resultScreen.showResult((int) GameManager.gameData.runDistance, GameManager.gameData.timer, GameManager.gameData.runCoinsCollect);
					}

					@Override
					public void onCancel()
					{
						GameManager.gameData.isRunOver = true;
						GameManager.scenes.resultScreen.showResult((int) GameManager.gameData.runDistance, GameManager.gameData.timer, GameManager.gameData.runCoinsCollect);
					}
				}, true);
		}
		else
		{
			Message msg = new Message();
			msg.what = 100100;
			msg.obj = this;
			RacingCarActivity.instance.messageHandler.sendMessage(msg);
		}
	}

	public boolean isDestroyed()
	{
		return destroyed;
	}

	/**
	 * Acts only once while ready. The velocity is half the scripted motion: speed 160 and steer 10
	 * give (-5, 80, 0).
	 */
	public void launch()
	{
		if (!ready)
			return;
		ready = false;
		body.body.setLinearVelocity(new Vector3(-steer / 2.0F, speed / 2.0F, 0.0F));
		GameManager.resources.runSound.stop();
		setGasVisible(false);
	}

	/**
	 * Pairs with detach, which removes both the node and the rigid body.
	 */
	public void addToScene(Scene3D scene3D)
	{
		scene3D.addNode(this);
		GameManager.physicsWorld.world.addRigidBody(body.body);
	}

	@Override
	public void detach()
	{
		super.detach();
		GameManager.physicsWorld.world.removeRigidBody(body.body);
	}

	private Transform resetTransform = new Transform();

	/**
	 * Full restart: unlike respawn, it restores lives from config, sets speed to 90, zeroes steer
	 * and boost, clears charged and paused, and re-enables the flash flag. It then rewrites the
	 * body transform so physics matches the sprite at (0, -15, 1).
	 */
	public void reset()
	{
		ready = true;
		setRotation(0.0F, 0.0F, 0.0F, 1.0F);
		setPosition(0.0F, -15.0F, 1.0F);
		boosting = false;
		drifting = false;
		lastAngle = 0.0F;
		placeGas();
		placeModels();
		placeShadow();
		placePoliceLight();
		remainingLives = config.lives;
		destroyed = false;
		respawning = false;
		speed = 90.0F;
		steer = 0.0F;
		boost = 0.0F;
		charged = false;
		paused = false;
		policeLight.setVisible(false);
		PoliceLight.flashEnabled = true;

		resetTransform.originPoint.set(getWorldX(), getWorldY(), getWorldZ());
		resetTransform.setRotation(0.0F, 0.0F, 0.0F, 1.0F);
		body.body.setWorldTransform(resetTransform);
	}
}
