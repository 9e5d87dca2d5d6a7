/*
 * Scatters ten roadside sprites along the road and, once the player's car is fast enough, moves
 * the ones left behind the camera back ahead of it. init builds the group, sizes and spreads the
 * sprites, then registers the handler that recycles them. attachTo hangs the group under a parent
 * node. Speed sets how many sprites are recycled, through a static count that every instance
 * shares.
 */
package com.calvera.racing.car;

import com.calvera.engine.camera.Camera;
import com.calvera.engine.node.NodeGroup;
import com.calvera.engine.scene.sprite.ModelSprite;
import com.calvera.engine.input.Updatable;
import com.calvera.racing.config.GameManager;

import java.util.Random;

public class RoadsideObjects {

    /**
     * Only objects from index 0 up to this count are recycled; the rest stay where positionObjects
     * put them.
     */
    private static int visibleCount = 4;
    private static float[] sideOffsets = { 1.1f, 0.9f, 1.0f };

    // Scene
    private NodeGroup scene;

    // Objects
    private ModelSprite[] objects;

    private Random random;
    private float spacing;

    // Constructor
    public RoadsideObjects()
    {
        init();
    }

    public void init()
    {
        // Create scene
        scene = new NodeGroup();

        // Number generator
        random = new Random();

        objects = new ModelSprite[10];  // Create objects
        createObjects();                // Instantiate objects
        positionObjects();              // Position objects
        addRecycleHandler();            // Setup recycling
    }

    public void createObjects()
    {
        for(int i = 0; i < 10; i++)
        {
            objects[i] = new ModelSprite(GameManager.resources.rateLine);
            // Width is one of the three sideOffsets values and height is 3, 4 or 5.
            objects[i].setSize(sideOffsets[random.nextInt(3)], random.nextInt(3) + 3, 1.0f);
            scene.add(objects[i]);
            objects[i].setAlphaTest(true);

            spacing = objects[0].getLength();
        }
    }

    public void refresh()
    {
        clearObjects();
        positionObjects();
    }

    public void clearObjects()
    {
        scene.clear();
    }

    public void attachTo(NodeGroup group)
    {
        group.add(scene);
    }

    public void positionObjects()
    {
        for(int i = 0; i < 10; i++)
        {
            ModelSprite object = objects[i];
            float offset = random.nextFloat();
            // x lies between -7 and 7, and y is i times spacing times a random 0 to 39, so object
            // 0 always sits at y 0.
            object.setPosition((random.nextInt(2) == 0) ? (-7*offset) : (7*offset), (random.nextInt(40) * spacing) * i, 40.428f);
        }
    }

    public static void setDifficulty(float speed)
    {
        // Speeds from 110 to under 130 give 4, other speeds under 160 give 7, and the rest give
        // 10.
        if(speed >= 110 && speed < 130)
            visibleCount = 4;
        else if(speed < 160)
            visibleCount = 7;
        else
            visibleCount = 10;
    }

    // Update handlers
    public void addRecycleHandler()
    {
        scene.addUpdatable(new Updatable() {
            @Override
            public void update()
            {
                Camera camera = GameManager.scenes.gameScene.gameWorld.scene.getCamera();
                float speed = GameManager.scenes.gameScene.gameWorld.getCar().getSpeed();

                // At a speed of 110 or less the handler returns before recycling anything.
                if(speed > 110)
                    setDifficulty(speed);
                else
                    return;

                for(int i = 0; i < visibleCount; i++)
                {
                    // If past camera view, recycle
                    if(objects[i].getY() < (camera.getPosition().y - 20))
                    {
                        ModelSprite object = objects[i];
                        float offset = random.nextFloat();
                        // The sprite jumps 100 ahead of its own position, with z set 10 below the
                        // camera.
                        object.setPosition((random.nextInt(2) == 0) ? (-7*offset) : (7*offset), objects[i].getYPos() + 100, camera.getPosition().z - 10);
                    }
                }
            }
        });
    }
}
