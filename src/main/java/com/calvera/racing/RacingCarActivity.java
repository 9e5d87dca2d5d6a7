/*
 * Hosts the GL race game. initGame sets engine options and registers a GameCallback whose hooks
 * call GameManager in order: initGame on surface ready, then loadAssets, then loadResources and
 * dismissLoading on start. setupView binds the views and publishes the static instance.
 * messageHandler runs UI work sent from other code: message 0 hides the spinner, and message
 * 100100 carries a Car and offers a paid revive. onPause and onResume pause and resume the two
 * music tracks, and showSubmitDialog submits the run distance with toast replies.
 */
package com.calvera.racing;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import app.billing.ItemType;
import app.billing.PaymentManager;

import com.solbelor.racingcarcross.jd.R;
import com.fenvifen.util.AndroidUtil;
import com.fenvifen.util.ToastUtil;
import com.calvera.engine.GameSettings;
import com.calvera.engine.framework.GLGameActivity;
import com.calvera.engine.framework.GameCallback;
import com.calvera.engine.framework.view.ReplicaView;
import com.calvera.engine.texture.Texture;
import com.calvera.engine.log.Logger;
import com.calvera.highscore.HandlerProvider;
import com.calvera.highscore.ScoreSubmitter;
import com.calvera.racing.config.GameManager;
import com.calvera.racing.car.Car;

import javax.microedition.khronos.opengles.GL10;

public class RacingCarActivity extends GLGameActivity {
    /**
     * Created with the no-argument Handler constructor while the activity is built, so messages
     * sent from any thread are handled on the thread that created the activity.
     */
    public final Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what){
            case 0:
                progressBar.setVisibility(View.INVISIBLE);
                break;
            case 100100:
                final Car car = (Car) msg.obj;
                // The purchase offers a revive. On failure or cancel the race restarts from the
                // saved distance, timer and car index. On revive the car respawns with 2 lives,
                // and isRunOver is left unchanged.
                PaymentManager.getInstance().purchase(instance, ItemType.Resurgence, new PaymentManager.PaymentCallback() {
                    public void onFailure(String error) {
                        // Ends the run and shows the result screen. The distance is cast to int,
                        // so 123.9 becomes 123.
                        GameManager.gameData.isRunOver = true;
                        GameManager.scenes.resultScreen.showResult((int) GameManager.gameData.runDistance, GameManager.gameData.timer, GameManager.gameData.runCoinsCollect);
                    }
                    
                    public void onSuccess() {
                        // Respawn happens before the lives are set, so the car always ends with
                        // exactly 2 lives, whatever respawn leaves.
                        car.respawn();
                        car.remainingLives = 2;
                    }
                    
                    @Override
                    public void onCancel() {
                        GameManager.gameData.isRunOver = true;
                        GameManager.scenes.resultScreen.showResult((int) GameManager.gameData.runDistance, GameManager.gameData.timer, GameManager.gameData.runCoinsCollect);
                    }
                }, true);
                break;
            }
        }
    };
    
    /**
     * Null until setupView runs. PaymentManager receives this reference for its init and purchase
     * calls.
     */
    public static RacingCarActivity instance = null;
    private ProgressBar progressBar;
      
    /**
     * Record only the tracks this activity paused, so onResume restarts those and not a track that
     * was already stopped. Static, so they outlive one activity instance.
     */
    private static boolean pausedFirstTrack = false;
    private static boolean pausedSecondTrack = false;

    @Override
    protected void initGame() {
        GameSettings.useFrameRate = true;
        Logger.traceEnabled = false;
        Logger.enabled = true;

        GameSettings.frameRate = 60;

        // GameManager fields are static and can survive a previous run in the same process, so the
        // old scene director is dropped before the callback rebuilds it.
        GameManager.scenes = null;
        Texture.doublePadding = true;

        // The order of onSurfaceReady, then loadAssets, then onStart is what GameManager depends
        // on: resources are created, then filled, then the scenes are built.
        setCallback(new GameCallback() {
            // Must run before loadAssets, because loadAssets uses the resources created by
            // initGame.
            public void onSurfaceReady(GL10 gl) {
                GameManager.initGame(RacingCarActivity.this, gl);
            }

            public void onLayoutReady() {
            }

            public void loadAssets() {
                GameManager.loadAssets(RacingCarActivity.this);
            }

            public void onStart() {
                messageHandler.sendEmptyMessage(1);
                // Resources load before dismissLoading releases the loading screen. Message 0 then
                // hides the spinner. Message 1 has no case in messageHandler and is ignored.
                GameManager.loadResources();
                GameManager.dismissLoading();
                messageHandler.sendEmptyMessage(0);
            }

            public void dispose() {
                // Closing the game goes through AndroidUtil.delayedExit rather than finishing
                // here.
                AndroidUtil.delayedExit();
            }
        });
    }

    @Override
    protected void setupView() {
        setContentView(R.layout.game_view);
        glView = (ReplicaView) findViewById(R.id.replica_view);
        instance = this;
        progressBar = (ProgressBar)findViewById(R.id.widget43);
        // Runs after instance is assigned, so PaymentManager gets the live activity.
        PaymentManager.init(instance);
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        
        // resources is null until the GL surface is ready, so a pause before then must skip the
        // music.
        if (GameManager.resources != null && GameManager.resources.bgMusic != null) {
            if (GameManager.resources.bgMusic.isPlaying()) {
                GameManager.resources.bgMusic.pause();
                pausedFirstTrack = true;
            }
        }
        
        // Checked separately from the first track, so both tracks can be paused and flagged in one
        // pause.
        if (GameManager.resources != null && GameManager.resources.menuBgMusic != null) {
            if (GameManager.resources.menuBgMusic.isPlaying()) {
                GameManager.resources.menuBgMusic.pause();
                pausedSecondTrack = true;
            }
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Each flag is cleared before its resume, so a second onResume without a pause in between
        // does not resume again.
        if (GameManager.resources != null) {
            if (GameManager.resources.bgMusic != null) {
                if (pausedFirstTrack) {
                    pausedFirstTrack = false;
                    GameManager.resources.bgMusic.resume();
                }
            }
     
            if (GameManager.resources.menuBgMusic != null) {
                if (pausedSecondTrack) {
                    pausedSecondTrack = false;
                    GameManager.resources.menuBgMusic.resume();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    public void showSubmitDialog(){
        // The distance is truncated to int before submission, as on the result screen.
        ScoreSubmitter scoreSubmitter = new ScoreSubmitter(highScoreCallback);
        scoreSubmitter.showSubmitDialog(this, (int)GameManager.gameData.runDistance);
    }
    
    private HandlerProvider highScoreCallback = new HandlerProvider() {
        private Handler handler = new Handler() {
            public void handleMessage(android.os.Message m) {
                super.handleMessage(m);
                // Once the submission is cancelled, late replies are ignored and no toast appears.
                if(ScoreSubmitter.cancelled)
                    return;
                if(m.what == 999){
                    // Code 999 carries the rank as an Integer in obj. Any other object type fails
                    // the cast.
                    String message = "你的全球排名: " + ((Integer)m.obj).intValue();
                    ToastUtil.alertShort(RacingCarActivity.this, message);
                }
                else if(m.what == 998){
                    // Code 998 reports a network failure.
                    ToastUtil.alertShort(RacingCarActivity.this, "网络异常");
                }
            };
        };

        @Override
        public Handler getHandler() {
            return handler;
        }
    };
}
