/*
 * Drives one reusable traffic car through two phases. While active, an updatable moves the sprite
 * forward and sideways each frame, runs a lane-change state machine and writes the resulting pose
 * into the physics body. After launch, the shared MotionState's handler copies the body's pose
 * back onto the sprite. render swaps the model and its pooled physics object, resetCar readies the
 * car for reuse, and addToWorld and detach keep the scene node and the rigid body together.
 */
package com.calvera.racing.car;

import com.solbelor.bullet.PhyscisObject;
import com.solbelor.bullet.utils.MotionState;
import com.solbelor.bullet.utils.Transform;
import com.solbelor.glengine3d.opengl.model.Model;
import com.calvera.engine.scene.sprite.ModelSprite;
import com.calvera.engine.input.Updatable;
import com.calvera.engine.timing.FrameClock;
import com.calvera.engine.util.RandomUtil;
import com.calvera.racing.config.GameManager;

import org.gs.bullet.util.Point3;
import org.gs.bullet.util.Quaternion;
import org.gs.bullet.util.Vector3;

/**
 * Traffic car. While active, it is moved by the updatable and its pose is pushed into the physics
 * body. After launch, the body drives the sprite. States 1, 2 and 3 hold x at -10, 0 and 10.
 * States 4 and 5 drift toward +x and states 6 and 7 toward -x.
 */
public class TrafficCar extends ModelSprite {
    /**
     * Replaced on every render call; the updatable, launch, detach and resetPosition all reach the
     * body through it, so it is never null once the constructor is done.
     */
    public PhyscisObject physicsObject;

    // State
    private int state;
    /**
     * Switches which side owns the pose: the updatable while true, the motion state callback once
     * false.
     */
    public boolean active = true; // False once launched

    // Components
    private ModelSprite turnSignal;
    private ModelSprite shadow;

    // Motion state
    private MotionState motionState = new MotionState();

    // Heading
    private float heading = 0.0f;
    /**
     * Set by beginEvading. In states 2, 4 and 6 it forces a lane change on every update, and in
     * states 1 and 3 it blocks the normal change.
     */
    private boolean evading = false;

    // Transform
    private Transform transform = new Transform();

    // Lane changes left
    private int laneChanges = 1;
    /**
     * Units per second, positive toward +x; it also sets the heading, and 0 keeps the car pointing
     * straight along +y.
     */
    private float lateralSpeed = 0.0f;
    /**
     * Units per second along +y; with a frame of 1/60 s the default 80 moves the car about 1.33
     * units.
     */
    private float forwardSpeed = 80.0f;

    // Constructor
    public TrafficCar(Model model)
    {
        super(model);
        // Must come before the end of the constructor, which reads physicsObject; the parent is
        // still null here, so no body is added to the world.
        render(model);

        // Movement update
        addUpdatable(new Updatable() {
            // One Transform reused on every update; its origin and rotation are both overwritten
            // before each setWorldTransform.
            final Transform bodyTransform = new Transform();

            @Override
            public void update() {
            if(active) // If car still in play, run normal update
            {
                boolean withinRange = false;

                // Determine if in range
                if((getYPos() - GameManager.scenes.gameScene.gameWorld.getCar().getYPos()) < 100)
                {
                    if(laneChanges > 0)
                        withinRange = true;
                }

                // Moves first, so the state checks below see this frame's position while using
                // last frame's lateral speed.
                moveBy(
                        lateralSpeed * FrameClock.getFrameSeconds(),
                        forwardSpeed * FrameClock.getFrameSeconds(),
                        0);

                // Frame seconds; lateralSpeed is ramped by 8 per second in states 4 to 7.
                float time = FrameClock.getFrameSeconds();

                // Switch based on state
                switch (state) {
                    case 1:
                        // From x -10 the only move is changeLaneLeft, which enters state 4 and
                        // drifts toward +x.
                        if (withinRange && !evading)
                            tryChangeLaneLeft();
                        break;
                    case 2:
                        if(evading)
                        {
                            // While evading, this changes lane on every update and ignores laneChanges.
                            if(RandomUtil.randomInt(0, 2) == 0)
                                changeLaneLeft();
                            else
                                changeLaneRight();
                        }

                        // Picks a side at random; from x 0 either side is open, left leading to
                        // state 5 and right to state 7.
                        if (withinRange) {
                            if (RandomUtil.randomInt(0, 2) == 0)
                                tryChangeLaneLeft();
                            else
                                tryChangeLaneRight();
                        }
                        break;
                    case 3:
                        // From x 10 only changeLaneRight applies, which enters state 6 and drifts
                        // back toward 0.
                        if (withinRange && !evading)
                            tryChangeLaneRight();
                        break;
                    case 4:
                        if(evading)
                        {
                            // Evading in state 4 turns the drift around into state 7, heading back
                            // toward -10, and skips the drift for this update.
                            changeLaneRight();
                            break;
                        }

                        // Speed builds while x is below -7 and eases off past -3. The floor of 1
                        // keeps the car moving toward +x until it passes 0.
                        if (getX() < -7)
                            lateralSpeed += time * 8;
                        else if (getX() > -3) {
                            lateralSpeed -= time * 8;

                            if (lateralSpeed < 1)
                                lateralSpeed = 1;
                        }

                        // Once past 0 the car snaps to exactly x 0, settles in the middle lane and
                        // stops drifting.
                        if (getX() > 0) {
                            moveBy(-getX(), 0, 0);
                            setState(2);
                            lateralSpeed = 0;
                        }
                        break;
                    case 5:
                        // Drifts from 0 to 10: the speed builds below 3 and eases past 7, never
                        // falling under 1.
                        if (getX() < 3)
                            lateralSpeed += time * 8;
                        else if (getX() > 7) {
                            lateralSpeed -= time * 8;
                            if (lateralSpeed < 1)
                                lateralSpeed = 1;
                        }

                        // Past 10, the overshoot is taken back so x is exactly 10, and the car
                        // settles in state 3.
                        if (getX() > 10) {
                            moveBy(10 - getX(), 0, 0);
                            setState(3);
                            lateralSpeed = 0;
                        }
                        break;
                    case 6:
                        if(evading)
                        {
                            // Evading in state 6 reverses into state 5, back toward 10.
                            changeLaneLeft();
                            break;
                        }

                        // This mirrors state 4 toward -x; the ceiling of -1 keeps it moving until
                        // x drops below 0.
                        if (getX() > 7)
                            lateralSpeed -= time * 8;
                        else if (getX() < 3) {
                            lateralSpeed += time * 8;
                            if (lateralSpeed > -1)
                                lateralSpeed = -1;
                        }

                        if (getX() < 0) {
                            moveBy(-getX(), 0, 0);
                            setState(2);
                            lateralSpeed = 0;
                        }
                        break;
                    case 7:
                        // Mirror of state 5 toward -10: the speed grows more negative above -3 and
                        // eases below -7, keeping at least 1 unit per second toward -x.
                        if (getX() > -3) {
                            lateralSpeed -= time * 8;
                        } else if (getX() < -7) {
                            lateralSpeed += time * 8;
                            if (lateralSpeed > -1)
                                lateralSpeed = -1;
                        }

                        // Snaps to exactly -10 and settles in state 1.
                        if (getX() < -10) {
                            moveBy(-10 - getX(), 0, 0);
                            setState(1);
                            lateralSpeed = 0;
                        }
                        break;
                }

                // Rotate the car
                float angle = (float) Math.atan2(40, lateralSpeed / 2);
                float angleDegrees = (angle * 180.0f) / 3.14159265f;
                float heading = angleDegrees - 90;

                // Applies only the change since the last heading, turning about the car's own
                // position.
                rotateAbout(heading - TrafficCar.this.heading, getX(), getYPos(), getZ(), 0.0f, 0.0f, 1.0f);
                TrafficCar.this.heading = heading; // Update heading

                bodyTransform.originPoint.set(getOriginX(), getOriginY(), getOriginZ());
                // The body gets the same angle in radians, offset by π/2 to match the sprite's
                // zero heading.
                bodyTransform.setRotation(angle - (3.14159265f / 2), 0, 0, 1);
                // Written on every update while active, so the body always follows the sprite's
                // latest pose.
                physicsObject.body.setWorldTransform(bodyTransform);
            }
            }
        });

        // Passively sync the car's graphical position
        motionState.setSyncGraphicsHandler(new MotionState.SyncGraphicsHandler() {
            @Override
            public void syncGraphics(Transform transform) {
            // Ignored while active, because the updatable is then writing the body's transform
            // from the sprite.
            if(!active)
            {
                Point3 point = transform.originPoint;
                Quaternion q = transform.rotation;
                setPosition(point.x, point.y, point.z);

                // Axis-angle from the quaternion: angle is 2·acos(w). A zero vector part means no
                // rotation, so the z axis is used.
                double angle = 2.0 * Math.acos(q.w);
                double n = q.x * q.x + q.y * q.y + q.z * q.z;
                double x, y, z;

                if (n == 0)
                {
                    x = 0;
                    y = 0;
                    z = 1;
                }
                else
                {
                    x = q.x / n;
                    y = q.y / n;
                    z = q.z / n;
                }

                setRotation((float) (angle * 180.0 / Math.PI), (float) x, (float) y, (float) z);
            }
            }
        });

        // Create turn signal
        createTurnSignal();

        // A sleeping body would stop being simulated, so this keeps it awake for the car's whole
        // life, including after launch.
        physicsObject.body.setActivationState(4); // Disable deactivation

        // Create shadow
        createShadow();
    }

    /**
     * Stays on until endEvading or resetCar, and it changes behaviour only in states 1, 2, 3, 4
     * and 6.
     */
    public void beginEvading()
    {
        evading = true;
    }

    public void endEvading()
    {
        evading = false;
    }

    /**
     * Built once per car; its offset and scale are never changed afterwards, and unlike the turn
     * signal it is never hidden.
     */
    private void createShadow()
    {
        shadow = new ModelSprite(GameManager.resources.carShadow);
        addChild(shadow);
        shadow.setAlphaTest(true);
        shadow.moveBy(0.7f, 0.2f, 0.1f);
        shadow.setScale(1.1f);
    }

    /**
     * Starts hidden. changeLaneLeft and changeLaneRight show it, and setState with 1 to 3, launch
     * and resetCar hide it again.
     */
    private void createTurnSignal()
    {
        turnSignal = new ModelSprite(GameManager.resources.carLight);
        addChild(turnSignal);

        turnSignal.setScale(1.6f);
        turnSignal.moveBy(-1.4f, -4.6f, 1.95f);

        turnSignal.setAlphaTest(true);
        turnSignal.setVisible(false);
    }

    /**
     * Called with getModel() each time before the lights are shown, so they are placed where the
     * car is when the lane change starts.
     */
    public void updateTurnSignal(Model model, boolean left)
    {
        // Offsets are per model and relative to the car's current position; left picks the
        // negative x offset. Other models leave the lights where they are.
        if(model == GameManager.resources.roadCar1 || model == GameManager.resources.roadCar1Blue)
            turnSignal.setPosition((left ? -1.979f : 1.979f) + getX(), getYPos() - 4.721f, getZ() + 1.418f);
        else if(model == GameManager.resources.roadCar2)
            turnSignal.setPosition((left ? -1.701f : 1.701f) + getX(), getYPos() -  4.588f, getZ() + 2.026f);
        else if(model == GameManager.resources.roadCar3)
            turnSignal.setPosition((left ? -1.371f : 1.371f) + getX(), getYPos() - 5.229f, getZ() + 1.721f);
        else if(model == GameManager.resources.roadCar5)
            turnSignal.setPosition((left ? -1.888f : 1.888f) + getX(), getYPos() -  5.531f, getZ() + 1.649f);
        else if(model == GameManager.resources.roadCar6)
            turnSignal.setPosition((left ? -2.017f : 2.017f) + getX(), getYPos() - 4.384f, getZ() + 2.937f);
        else if(model == GameManager.resources.roadCar7)
            turnSignal.setPosition((left ? -2.107f : 2.107f) + getX(), getYPos() - 5.219f, getZ() + 2.506f);
    }

    // Reset position to specified coordinates
    public void resetPosition(float x, float y, float z)
    {
        // Angle 0 about z, in the same angle-and-axis form that syncGraphics passes.
        setPosition(x, y, z);
        setRotation(0, 0, 0, 1.0f);

        // The body is reset too, or it would keep its previous pose and velocity source.
        transform.originPoint.set(getOriginX(), getOriginY(), getOriginZ());
        transform.setRotation(0, 0, 0, 1.0f);
        physicsObject.body.setWorldTransform(transform);
    }

    // Render
    public void render(Model model)
    {
        // If physics object not null, free
        boolean wasAdded = false;
        // The old body leaves the physics world only if the sprite has a parent. It is re-added
        // after the swap, so world membership is kept. The old object is released under the old
        // model before setModel replaces it.
        if(physicsObject != null)
        {
            if(getParent() != null)
            {
                wasAdded = true;
                GameManager.physicsWorld.world.removeRigidBody(physicsObject.body);
            }

            GameManager.resources.recyclePhysics(getModel(), physicsObject);
        }

        // On the first call, from the constructor, physicsObject is still null, so nothing was
        // removed or released before this model and body are set.
        super.setModel(model);
        physicsObject = GameManager.resources.acquirePhysics(model);
        // The same motionState is reused across re-renders, so the sync handler keeps working
        // after a model change.
        physicsObject.body.setMotionState(motionState);

        // Set user pointer
        physicsObject.body.setUserPointer(this);

        // wasAdded is true only if the car had a parent, so a detached car's new body stays out of
        // the world until addToWorld.
        if(wasAdded)
            GameManager.physicsWorld.world.addRigidBody(physicsObject.body);
    }

    public void setState(int state)
    {
        // Sets the state with no transition rules, unlike the lane-change methods; the updatable
        // also uses it to settle after a drift.
        this.state = state;
        // Lane states 1 to 3 hide the turn signal; states 4 to 7 leave them as they are.
        switch(this.state)
        {
            case 1:
            case 2:
            case 3:
                turnSignal.setVisible(false);
                break;
        }
    }

    public void setLateralSpeed(float speed)
    {
        this.lateralSpeed = speed;
    }

    public void setLaneChanges(int laneChanges)
    {
        this.laneChanges = laneChanges;
    }

    // Handling state
    public void tryChangeLaneLeft()
    {
        // Only the try variants spend a lane change; changeLaneLeft and changeLaneRight can be called without one.
        if(laneChanges > 0)
        {
            // The count drops even when the current state has no transition, for example
            // changeLaneLeft in state 3.
            changeLaneLeft();
            laneChanges--;
        }
    }

    /**
     * Named left, but every move it starts heads toward +x: state 4 from -10 to 0, and state 5
     * from 0 to 10.
     */
    public void changeLaneLeft()
    {
        // Transitions are 1→4, 2→5 and 6→5. Any other state is unchanged, but the lights are still
        // shown.
        switch(state)
        {
            case 1:
                state = 4;
                break;
            case 2:
                state = 5;
                break;
            case 6:
                state = 5;
                break;
        }

        // false picks the positive x offset in updateTurnSignal, so for a move toward +x the
        // lights sit on the +x side.
        updateTurnSignal(getModel(), false);
        turnSignal.setVisible(true);
    }

    public void tryChangeLaneRight()
    {
        if(laneChanges > 0)
        {
            changeLaneRight();
            laneChanges--;
        }
    }

    /**
     * Mirror of changeLaneLeft toward -x: 2→7, 3→6 and 4→7; any other state is unchanged, but the
     * lights are still shown.
     */
    public void changeLaneRight()
    {
        // Change state
        switch(state)
        {
            case 2:
                state = 7;
                break;
            case 3:
                state = 6;
                break;
            case 4:
                state = 7;
                break;
        }

        updateTurnSignal(getModel(), true);
        turnSignal.setVisible(true);
    }

    // Reset all attributes to allow reuse
    public void resetCar()
    {
        // Also removes the body from the physics world. Position, state, lateralSpeed and
        // forwardSpeed are not reset; spawnCar sets them.
        detach(); // Remove from world

        // Reset transformations
        setRotation(0, 0, 0, 1.0f);

        // Back in the active phase, the next update moves the sprite and writes the body again,
        // with one lane change allowed.
        active = true;
        laneChanges = 1;

        turnSignal.setVisible(false);
        // Zeroed to match the reset rotation, so the next rotateAbout turns by the full new
        // heading.
        heading = 0.0f;
        evading = false;
    }

    public void addToWorld()
    {
        // The scene node and the rigid body are added together; detach removes both, so the two
        // calls stay paired.
        GameManager.scenes.gameScene.gameWorld.scene.addNode(this);
        GameManager.physicsWorld.world.addRigidBody(physicsObject.body);
    }

    // Removal from physics world
    @Override
    public void detach()
    {
        // The body leaves the physics world before the sprite leaves the scene; resetCar relies on
        // this override.
        GameManager.physicsWorld.world.removeRigidBody(physicsObject.body);
        super.detach();
    }

    public void setForwardSpeed(float speed)
    {
        this.forwardSpeed = speed;
    }

    public void launch()
    {
        // A second launch does nothing, so the velocity is set once per activation.
        if(active)
        {
            turnSignal.setVisible(false);
            // Clearing active hands the pose to the body. For example, lateralSpeed 4 and
            // forwardSpeed 80 give a body velocity of (-2, 40, 0).
            active = false;
            // Hands the current speeds to the body at half strength, with the lateral sign
            // flipped.
            physicsObject.body.setLinearVelocity(new Vector3(-lateralSpeed / 2, forwardSpeed / 2, 0.0f));
        }
    }
}
