/*
 * Sprite button that scales to 1.05 while a pointer moves over it and back to 1 on release. The
 * two-texture constructor also switches to the pressed texture during the move and back to the
 * normal texture on release.
 */
package com.calvera.racing.config;

import com.calvera.engine.texture.TextureRegion;
import com.calvera.engine.input.gesture.MoveListener;
import com.calvera.engine.input.gesture.ReleaseListener;
import com.calvera.engine.scene.sprite.SingleTextureSprite;

public class ActionButton extends SingleTextureSprite {
    /**
     * Stay null with the single-texture constructor. Only the two-texture constructor's listeners
     * read them.
     */
    private TextureRegion targetA;
    private TextureRegion targetB;

    public ActionButton(TextureRegion up) {
        super(up);

        addMoveListener(new MoveListener() {
            public void onPoint(float x, float y) {
                setScale(1.05f);
            }
        });

        addReleaseListener(new ReleaseListener() {
            public void onPoint(float x, float y) {
                setScale(1);
            }
        });
    }

    public ActionButton(TextureRegion up, TextureRegion down) {
        super(up);
        targetA = up;
        targetB = down;

        addMoveListener(new MoveListener() {
            public void onPoint(float x, float y) {
                setScale(1.05f);
                setTexture(targetB);
            }
        });

        addReleaseListener(new ReleaseListener() {
            public void onPoint(float x, float y) {
                setScale(1);
                setTexture(targetA);
            }
        });
    }
}
