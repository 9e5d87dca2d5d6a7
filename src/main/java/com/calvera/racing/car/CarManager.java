/*
 * Keeps a fixed pool of traffic cars and, on each call to updateCars, decides whether to spawn
 * more and which cars to retire. updateCars calls spawnPattern when the most recently spawned car
 * has moved close enough to the camera. spawnPattern picks a lane layout and calls spawnCar once
 * per car. spawnCar takes a car from the pool and sets its model, speed, lane and lane changes
 * from the current run distance. Cars that fall behind the camera are counted as passed, reset and
 * returned to the pool in the same update. lastCar paces spawning, and reset clears it and the
 * pool for a new run.
 */
package com.calvera.racing.car;

import com.calvera.engine.list.RecyclingList;
import com.calvera.engine.camera.Camera;
import com.calvera.engine.util.RandomUtil;
import com.calvera.racing.config.GameManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Spawns traffic from a fixed pool of cars. Model mix, lane changes and spawn patterns shift as the
 * score rises.
 */
public class CarManager {

    // Last car spawned
    private TrafficCar lastCar = null;

    // Spawn count
    private int spawnCount = 0;

    // Recyclables
    final ArrayList<TrafficCar> expiredCars = new ArrayList<TrafficCar>();

    /**
     * Every car comes from this pool. The constructor fills it with seven and no other shown code
     * adds to it, so when all are out spawnCar returns null.
     */
    private RecyclingList<TrafficCar> carPool;

    // Constructor
    public CarManager()
    {
        // Each pooled car starts with the roadCar1 model; spawnCar re-renders it with the model it
        // picks at spawn time.
        carPool = new RecyclingList<TrafficCar>();

        // Preinstantiate cars
        for(int i = 0; i < 7; i++)
            carPool.add(new TrafficCar(GameManager.resources.roadCar1));

        spawnCount = 0; // Reset spawn count
    }

    public void reset()
    {
        // Clearing lastCar makes the first updateCars of the next run spawn at once.
        lastCar = null;

        // Reset recycled cars
        List<TrafficCar> cars = carPool.getInUse();
        // Each handed-out car is reset before the pool itself is reset.
        for(int i = 0; i < cars.size(); i++)
            cars.get(i).resetCar();
        carPool.reset();

        // Reset spawn count
        spawnCount = 0;
    }

    // Car spawning
    public TrafficCar spawnCar(int state, float yPos, float speedOverride, int requestedChanges)
    {
        // Both early returns give null, so a requested car may not appear; with seven cars in the
        // pool, a three-car pattern can be cut short when the pool runs dry.
        if(GameManager.gameData.isRunOver) // Do not spawn if game over
            return null;

        // Check if cars available
        TrafficCar car = null;
        if(carPool.isEmpty())
            return null;

        // Acquire a new car
        car = carPool.acquire();

        // requestedChanges is the lane change count, except -1, which derives it from score. Integer
        // division by 3 gives 1 only for rolls of 3 or more, and 2 for rolls of 6 or more.
        int laneChanges = requestedChanges;
        float score = GameManager.gameData.runDistance;

        // Lane changes based on score
        if(requestedChanges == -1)
        {
            if(score < 10000)
                laneChanges = 0; // No lane change below 10000
            else if(score < 20000)
                laneChanges = RandomUtil.randomInt(0, 4) / 3;
            else
                laneChanges = RandomUtil.randomInt(0, 7) / 3;
        }

        // Set attributes
        car.setLateralSpeed(0.0f);
        // Lateral speed and lane changes are set on every spawn because the car object is reused
        // from an earlier run on the road.
        car.setLaneChanges(laneChanges);

        // Create car based on score
        int random = RandomUtil.randomInt(0, 100);
        // r1 to r6 are cumulative upper bounds on the roll: a model is chosen when the roll lies
        // between the previous bound and its own. Each bound drops with score up to its own cap,
        // which moves weight toward later models. At score 0 they are 30, 60, 80, 90, 95, 100:
        // roadCar1 and roadCar2 get 30 values each, roadCar3 20, roadCar1Blue 10, roadCar5 and
        // roadCar6 5 each, and roadCar7 none. From 30000 on they are 10, 20, 41, 60, 80, 85, which
        // gives roadCar7 every roll from 85 up.
        int r1 = (int) (30 - ((score > 20000 ? 20000 : score) / 1000));
        int r2 = (int) (60 - ((score > 20000 ? 20000 : score) / 500));
        int r3 = (int) (80 - ((score > 25000 ? 25000 : score) / 650));
        int r4 = (int) (90 - ((score > 30000 ? 30000 : score) / 1000));
        int r5 = (int) (95 - ((score > 30000 ? 30000 : score) / 2000));
        int r6 = (int) (100 - ((score > 30000 ? 30000 : score) / 2000));

        // Every branch sets the same forward speed, 80 plus speedOverride; only the model differs.
        if(random >= 0 && random < r1)
        {
            car.render(GameManager.resources.roadCar1);
            car.setForwardSpeed(80.0f + speedOverride);
        }
        else if(random >= r1 && random < r2)
        {
            car.render(GameManager.resources.roadCar2);
            car.setForwardSpeed(80.0f + speedOverride);
        }
        else if(random >= r2 && random < r3)
        {
            car.render(GameManager.resources.roadCar3);
            car.setForwardSpeed(80.0f + speedOverride);
        }
        else if(random >= r3 && random < r4)
        {
            car.render(GameManager.resources.roadCar1Blue);
            car.setForwardSpeed(80.0f + speedOverride);
        }
        else if(random >= r4 && random < r5)
        {
            car.render(GameManager.resources.roadCar5);
            car.setForwardSpeed(80.0f + speedOverride);
        }
        else if(random >= r5 && random < r6)
        {
            car.render(GameManager.resources.roadCar6);
            car.setForwardSpeed(80.0f + speedOverride);
        }
        else if(random >= r6)
        {
            car.render(GameManager.resources.roadCar7);
            car.setForwardSpeed(80.0f + speedOverride);
        }

        car.addToWorld();

        // States 1, 2 and 3 put the car at x of -10, 0 and 10 and store that state. Any other
        // value leaves both position and state untouched by this method.
        switch(state)
        {
            case 1:
                car.resetPosition(-10, yPos, 0);
                car.setState(1);
                break;
            case 2:
                car.resetPosition(0, yPos, 0);
                car.setState(2);
                break;
            case 3:
                car.resetPosition(10, yPos, 0);
                car.setState(3);
                break;
        }

        // spawnCount goes up here and down in updateCars when a car is released.
        spawnCount++;

        // After a multi-car pattern, lastCar is the car spawned last, not always the one furthest
        // ahead. In pattern 9 it is the lane-1 car at +200, while the middle car is 30 to 40
        // further on. A null spawn returns earlier and leaves lastCar unchanged.
        lastCar = car;

        // Cars spawned while the police mode is on start out evading.
        if(GameManager.scenes.gameScene.gameWorld.getCar().isPoliceMode())
            car.beginEvading();

        return car;
    }

    // Spawn pattern
    private void spawnPattern()
    {
        int pattern = 0;
        float score = GameManager.gameData.runDistance;

        // Below 5000 the pattern comes from randomInt(0, 4), which keeps to the low single- and
        // two-car layouts. From 5000 to 20000, a first roll of 0 switches to the three-car layouts
        // drawn from randomInt(6, 10). That roll is one value of randomInt(0, 10) below 10000 and
        // one of randomInt(0, 5) above it, so three-car layouts come up more often past 10000.
        if(score < 5000)
            pattern = RandomUtil.randomInt(0, 4);
        else if(score < 10000)
            pattern = RandomUtil.randomInt(0, 10) == 0 ? RandomUtil.randomInt(6, 10) : RandomUtil.randomInt(0, 6);
        else if(score < 20000)
            pattern = RandomUtil.randomInt(0, 5) == 0 ? RandomUtil.randomInt(6, 10) : RandomUtil.randomInt(0, 6);
        else
            pattern = RandomUtil.randomInt(0, 10);

        // Each car is placed 200 ahead of the camera's y, plus its own gap within the pattern.
        Camera camera = GameManager.scenes.gameScene.gameWorld.scene.getCamera();

        // Patterns 0 to 2 spawn one car in lane 1, 2 or 3 with a random speed boost. Patterns 3 to
        // 5 spawn two cars with the second 25 to 35 further ahead. Patterns 6 and 7 stagger three
        // cars. None of patterns 3 to 9 adds speed.
        switch(pattern)
        {
            case 0:
                spawnCar(1, camera.getPosition().y + 200, RandomUtil.randomInt(0, 10), -1);
                break;
            case 1:
                spawnCar(2, camera.getPosition().y + 200, RandomUtil.randomInt(0, 10), -1);
                break;
            case 2:
                spawnCar(3, camera.getPosition().y + 200, RandomUtil.randomInt(0, 10), -1);
                break;
            case 3:
                spawnCar(3, camera.getPosition().y + 200, 0, -1);
                spawnCar(1, camera.getPosition().y + 200 + RandomUtil.randomInt(25, 35), 0, -1);
                break;
            case 4:
                spawnCar(2, camera.getPosition().y + 200, 0, -1);
                spawnCar(1, camera.getPosition().y + 200 + RandomUtil.randomInt(25, 35), 0, -1);
                break;
            case 5:
                spawnCar(2, camera.getPosition().y + 200, 0, -1);
                spawnCar(3, camera.getPosition().y + 200 + RandomUtil.randomInt(25, 35), 0, -1);
                break;
            case 6:
                spawnCar(1, camera.getPosition().y + 200, 0, -1);
                spawnCar(2, camera.getPosition().y + 200 + RandomUtil.randomInt(25, 35), 0, -1);
                spawnCar(3, camera.getPosition().y + 200 + RandomUtil.randomInt(55, 70), 0, -1);
                break;
            case 7:
                spawnCar(1, camera.getPosition().y + 200, 0, -1);
                spawnCar(3, camera.getPosition().y + 200 + RandomUtil.randomInt(25, 35), 0, -1);
                spawnCar(1, camera.getPosition().y + 200 + RandomUtil.randomInt(55, 70), 0, -1);
                break;
            case 8:
                spawnCar(2, camera.getPosition().y + 200, 0, -1);
                // Patterns 8 and 9 pass 0 for the two side cars, so they change no lane.
                spawnCar(3, camera.getPosition().y + 200 + RandomUtil.randomInt(30, 40), 0, 0);
                spawnCar(1, camera.getPosition().y + 200 + RandomUtil.randomInt(30, 40), 0, 0);
                break;
            case 9:
                // Pattern 9 mirrors 8: the side cars sit at +200 and the middle car is 30 to 40
                // further on.
                spawnCar(2, camera.getPosition().y + 200 + RandomUtil.randomInt(30, 40), 0, -1);
                spawnCar(3, camera.getPosition().y + 200, 0, 0);
                spawnCar(1, camera.getPosition().y + 200, 0, 0);
                break;
        }
    }

    /**
     * Applies to cars already on the road; cars spawned later check police mode themselves in
     * spawnCar.
     */
    public void startAllEvading()
    {
        ArrayList<TrafficCar> cars = carPool.getInUse();
        for(int i = 0; i < cars.size(); i++)
            cars.get(i).beginEvading();
    }

    public void stopAllEvading()
    {
        ArrayList<TrafficCar> cars = carPool.getInUse();
        for(int i = 0; i < cars.size(); i++)
            cars.get(i).endEvading();
    }

    // Update
    public void updateCars()
    {
        float score = GameManager.gameData.runDistance;
        float modScore = 30000;

        // Cap the score used for the spawn distance at 30000
        if(!(score > 30000))
            modScore = score;

        // Car spawning
        Camera camera = GameManager.scenes.gameScene.gameWorld.scene.getCamera();
        boolean spawn = false;

        // Determine whether should add car
        if(lastCar == null)
            spawn = true;
        else
        {
            float forwardPos = lastCar.getYPos();
            // A pattern starts once the last car is closer to the camera than a random distance
            // between 100 and 100 + modScore/600. At score 12000 that is 100 to 120, and from
            // 30000 on it is 100 to 150. Higher scores therefore spawn sooner, which thickens the
            // traffic.
            if(forwardPos < RandomUtil.randomFloat(100, 100 + (modScore / 600)) + camera.getPosition().y) // Spawn if car behind this position
                spawn = true;
        }

        if(spawn)
            spawnPattern();

        // Recyclable cars
        List<TrafficCar> cars = carPool.getInUse();
        // Passed cars are only collected here and released in the second loop, so the pool is not
        // changed while its in-use list is walked.
        for(int i = 0; i < cars.size(); i++)
        {
            TrafficCar car = cars.get(i);
            // If behind the camera, mark for removal
            if(car.getYPos() < GameManager.scenes.gameScene.gameWorld.scene.getCamera().getPosition().y - 50)
            {
                expiredCars.add(car); // Add to removal list

                // Update game data
                GameManager.gameData.wholePassCarCount++;
                GameManager.gameData.runPassCarCount++;
            }
        }

        // Process removal list
        for(int i = 0; i < expiredCars.size(); i++)
        {
            TrafficCar car = expiredCars.get(i);
            car.resetCar();
            carPool.release(car);

            spawnCount--;
            // Clearing lastCar when it is released makes the next update spawn at once instead of
            // reading a pooled car's position.
            if(car == lastCar)
                lastCar = null;
        }

        // The list is a field only so it can be reused across calls; it is emptied each time.
        expiredCars.clear();
    }
}
