package com.calvera.racing.car;

import com.calvera.engine.scene.sprite.ModelSprite;
import com.calvera.engine.input.Updatable;
import com.calvera.engine.timing.FrameClock;
import com.calvera.racing.config.GameManager;

/**
 * Animates a four-frame model cycle for the route chosen by setRouteIndex, advancing about once
 * every 40 time units.
 */
public class RouteAnimator extends ModelSprite {

    private int frameTimer = 0;
    private int routeIndex = 0;
    private int frameIndex = 0;

    // Constructor
    public RouteAnimator() {
        super(GameManager.resources.gasModels[0][0]);
        setAlphaTest(true);

        addUpdatable(new Updatable() {
            @Override
            public void update()
            {
                // Subtracting 40 rather than zeroing keeps the remainder, so a reading of 45
                // leaves 5 toward the next frame.
                frameTimer += FrameClock.getFrameTime();
                if(frameTimer > 40) // Advance to the next frame
                {
                    frameTimer -= 40;
                    frameIndex = (frameIndex + 1) % 4; // Update frame index
                    setModel(GameManager.resources.gasModels[routeIndex][frameIndex]); // Set model
                    getModel().setTexture(GameManager.resources.gasTextures[routeIndex]);
                }
            }
        });
    }

    /**
     * index must be a valid row of both gasModels and gasTextures; the shown model only
     * changes at the next frame advance.
     */
    public void setRouteIndex(int index)
    {
        this.routeIndex = index;
    }
}
