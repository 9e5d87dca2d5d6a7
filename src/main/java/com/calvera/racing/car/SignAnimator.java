/*
 * Builds a sign from two child sprites that animate themselves: a spinner turned on every update,
 * and lights that alternate between two models on a timer.
 */
package com.calvera.racing.car;

import com.calvera.engine.node.Node3D;
import com.calvera.engine.scene.sprite.ModelSprite;
import com.calvera.engine.input.Updatable;
import com.calvera.engine.timing.FrameClock;
import com.calvera.racing.config.GameManager;

public class SignAnimator extends Node3D {

    // Constructor
    public SignAnimator()
    {
        // Add rotating spinner
        final ModelSprite spinner = new ModelSprite(GameManager.resources.jingdeng);
        addChild(spinner);
        spinner.addUpdatable(new Updatable() {
            @Override
            public void update()
            {
                // The turn is not scaled by frame time, so spin speed follows the update rate.
                spinner.rotate(30.0f, 0.0f, 0.0f, 1.0f);
            }
        });

        // Add flashing lights
        final ModelSprite lights = new ModelSprite(GameManager.resources.lights[0]);
        lights.setAlphaTest(true);
        addChild(lights);
        lights.addUpdatable(new Updatable() {
            private int flashTimer = 0;
            private int frameIndex = 0;

            @Override
            public void update()
            {
                // Resetting to zero drops leftover time, and the first swap sets the model that is
                // already shown.
                if(flashTimer > 80) // Cycle on what frame to display
                {
                    flashTimer = 0;
                    lights.setModel(GameManager.resources.lights[frameIndex]);
                    frameIndex = (frameIndex + 1) % 2;
                }

                flashTimer += FrameClock.getFrameTime(); // Increment timer
            }
        });
    }
}
