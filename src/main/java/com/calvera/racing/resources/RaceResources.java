/*
 * Loads and holds the race's shared assets (sounds, 3D models, textures, UI atlas regions and a
 * pool of physics bodies) as public fields for other code to read. loadLoadingScreen builds the
 * loading-screen sprite from a GL texture, and releaseLoading drops it. loadResources fills the
 * rest in a fixed order: sounds, optional help art, scenery, cars and their bodies, road cars and
 * their bodies, then variants, coin, gas, lights and UI atlases. getLayout and getLayouts read
 * uiLayouts and fall back to helpLayouts, so they need loadResources to have run first.
 * acquirePhysics and recyclePhysics borrow and return bodies through the per-model lists in
 * physicsBodies.
 */
package com.calvera.racing.resources;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Vibrator;
import android.util.Log;

import com.solbelor.bullet.Bullet;
import com.solbelor.bullet.PhyscisObject;
import com.solbelor.bullet.collision.collisionshapes.BoxShape;
import com.solbelor.glengine3d.opengl.model.Model;
import com.solbelor.glengine3d.opengl.model.ModelData;
import com.solbelor.glengine3d.opengl.model.ModelManager;
import com.solbelor.racingcarcross.jd.R;
import com.calvera.engine.sound.MusicPlayer;
import com.calvera.engine.sound.SoundEffect;
import com.calvera.engine.sound.SoundManager;
import com.calvera.engine.texture.Texture;
import com.calvera.engine.texture.TextureManager;
import com.calvera.engine.texture.TextureRegion;
import com.calvera.engine.texture.TextureRegionCache;
import com.calvera.engine.log.Logger;
import com.calvera.racing.config.GameManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

public class RaceResources {
    /**
     * Full-screen loading texture, created by loadLoadingScreen with a GL10 handle and passed back
     * to TextureManager in releaseLoading.
     */
    private Texture loadingTexture;
    //loading screen
    public TextureRegion uiSprite;

    //help texture
    private Texture helpTexture;

    //basic resources
    public Model connection;
    public Model connection0;
    /**
     * hengliang0 and hengliang have their own geometry files but borrow the connection0 and
     * connection drawables, so changing either connection texture changes them too.
     */
    public Model hengliang0;
    public Model hengliang;
    public Model carLight;
    public Model dust;
    public Model carShadow;

    /**
     * road1 and road4 are built from the same parsed road1 geometry with different textures; road2
     * and road3 each have their own geometry.
     */
    public Model road1;
    public Model road2;
    public Model tree;
    public Model pillar;
    public Model pillarShadow;
    public Model road3;
    public Model lightShadow;

    public Model light;

    /**
     * Five house models loaded side by side with the five entries of houseShadows.
     */
    public Model[] houses;
    public Model[] houseShadows;
    public Model light3;

    public Model road4;
    /**
     * Five further houses, paired by index with houseVariantShadows, so house_0N goes with
     * house0N_shadow.
     */
    public Model[] houseVariants;
    public Model[] houseVariantShadows;
    public Model light4;
    /**
     * Eight shadows cut from the one showcar_shadow geometry; only the texture differs, and some
     * indexes share a texture.
     */
    public Model[] showCarShadows;
    /**
     * Index i of carBodies, carNearWheels and carFrontWheels all use car texture i+1, while
     * carShadows[i] loads its own shadow drawable.
     */
    public Model[] carBodies;
    public Model[] carShadows;

    /**
     * For each of the eight cars, column 0 is built from the front-right wheel file and column 1
     * from the front-left.
     */
    public Model[][] carFrontWheels;
    public Model[] carNearWheels;
    /**
     * Traffic models. loadResources gives each one a pooled physics body with mass 3000, and
     * roadCar1Blue reuses roadCar1's geometry file with a second texture.
     */
    public Model roadCar1;
    public Model roadCar2;
    public Model roadCar3;
    public Model roadCar1Blue;
    public Model roadCar5;
    public Model roadCar6;
    public Model roadCar7;
    public Model rateLine;
    /**
     * Pool of collision bodies keyed by the Model instances built in loadResources: the eight car
     * bodies, the seven road cars and the coin. Each list starts with one body and then grows or
     * shrinks as acquirePhysics removes bodies and recyclePhysics adds them back.
     */
    public HashMap<Model, ArrayList<PhyscisObject>> physicsBodies = new HashMap<Model, ArrayList<PhyscisObject>>();

    /**
     * Four variants each of the road3, road2, road1 and tree geometry that differ only in texture.
     * In every array, indexes 1 and 2 share a texture, and in connectionRoad3s index 3 shares it
     * as well.
     */
    public Model[] connectionRoad3s;
    public Model[] connectionRoad2s;
    public Model[] connectionRoad1s;
    public Model[] connectionTrees;
    /**
     * Coin model. Its pooled body is created with mass 0, unlike the car bodies.
     */
    public Model coin;
    public Texture[] gasTextures;
    /**
     * gasModels[i][j] holds geometry gas_0(i+1)_0(j+1): the first index runs over eight sets and
     * the second over four models per set.
     */
    public Model[][] gasModels;

    /**
     * Shares one texture with both entries of lights.
     */
    public Model jingdeng;
    /**
     * Regions from the twelve UI atlases, keyed by the names passed to getLayout, which searches
     * this map first.
     */
    public HashMap<String, TextureRegion> uiLayouts;
    /**
     * Help-screen regions. They are non-null only after a first-user loadResources and until
     * releaseHelp, and getLayout reads them only when uiLayouts lacks a key.
     */
    public HashMap<String, TextureRegion> helpLayouts;
    /**
     * Order matters to callers: index 0 is built from lightred geometry and index 1 from
     * lightblue.
     */
    public Model[] lights;//red and blue
    /**
     * Longer tracks come from loadMusic as MusicPlayer and short sounds from loadEffect as
     * SoundEffect; loadSounds fills all of them.
     */
    public MusicPlayer bgMusic;
    public MusicPlayer runSound;
    public MusicPlayer menuBgMusic;
    public MusicPlayer jingcheSound;
    public SoundEffect carTurnSound;

    public SoundEffect hurtSound;
    public SoundEffect combineSound;
    public SoundEffect chainSound;
    public SoundEffect clickSound;
    public SoundEffect sound321;
    public SoundEffect eatCoinsSound;
    public SoundEffect getCoinsSound;
    public SoundEffect roadRunSound;
    /**
     * Obtained from the system service in loadSounds, so it stays null until loadResources has
     * run.
     */
    public Vibrator vibrator;

    /**
     * Called first in loadResources, so the sounds and vibrator exist before any model is loaded.
     * The only volumes set here are bgMusic at 1.0, runSound at 0.5, and carTurnSound and
     * clickSound at 0.5; every other sound keeps the default of its sound class.
     */
    private void loadSounds(Context context) {
        // getSystemService returns Object, hence the cast to Vibrator.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        bgMusic = SoundManager.getInstance().loadMusic(context, R.raw.bg2);
        // Both arguments at 1.0 give full volume; runSound below uses 0.5 for both, half of this
        // level.
        bgMusic.setVolume(1.0f, 1.0f);
        runSound = SoundManager.getInstance().loadMusic(context, R.raw.run);
        runSound.setVolume(0.5f, 0.5f);
        menuBgMusic = SoundManager.getInstance().loadMusic(context, R.raw.menu_bg);

        // menuBgMusic and jingcheSound get no setVolume call here.
        jingcheSound = SoundManager.getInstance().loadMusic(context, R.raw.jingche);

        carTurnSound = SoundManager.getInstance().loadEffect(context, R.raw.car_turn);
        carTurnSound.setVolume(0.5f);

        hurtSound = SoundManager.getInstance().loadEffect(context, R.raw.hurt);
        combineSound = SoundManager.getInstance().loadEffect(context, R.raw.combine);
        chainSound = SoundManager.getInstance().loadEffect(context, R.raw.chain);
        clickSound = SoundManager.getInstance().loadEffect(context, R.raw.click);
        clickSound.setVolume(0.5f);
        sound321 = SoundManager.getInstance().loadEffect(context, R.raw.sound321);
        eatCoinsSound = SoundManager.getInstance().loadEffect(context, R.raw.eat_coins);
        getCoinsSound = SoundManager.getInstance().loadEffect(context, R.raw.get_coins);
        roadRunSound = SoundManager.getInstance().loadEffect(context, R.raw.road_run);
    }

    /**
     * Returns the first pooled body for the model if its list is non-empty, otherwise a new box
     * body. The model must be a key of physicsBodies; for any other model, get returns null and
     * the size call throws NullPointerException. Pair each acquire with recyclePhysics so the body
     * can be handed out again.
     */
    public PhyscisObject acquirePhysics(Model model) {
        ArrayList<PhyscisObject> bodies = physicsBodies.get(model);
        // Empty pool: a new box is built whose half-extents are half the model's bounds. For
        // example, bounds of 2.0 x 1.2 x 4.0 give 1.0, 0.6, 2.0. The mass here is 1000 for every
        // model, and the full half-extents are used.
        if (bodies.size() == 0) {
            return Bullet.createPhysicsObject
                    (new BoxShape(model.getBounds().getSizeX() / 2, model.getBounds().getSizeY() / 2, model.getBounds().getSizeZ() / 2),
                            1000, null);
        }

        // Removing the body takes it out of the pool, so no other caller can receive it until it
        // is recycled.
        return bodies.remove(0);
    }

    /**
     * Appends the body to its model's list, so a later acquirePhysics can hand it out again. Same
     * precondition as acquirePhysics: an unregistered model makes get return null and the add
     * throw. Adding the same body twice puts it in the list twice.
     */
    public void recyclePhysics(Model model, PhyscisObject body) {

        physicsBodies.get(model).add(body);
    }


    /**
     * Frees the help texture and drops helpLayouts. Afterwards getLayout no longer finds help-only
     * keys and throws IllegalArgumentException for them.
     */
    public void releaseHelp() {
        TextureManager.getInstance().releaseTexture(helpTexture);
        helpTexture = null;
        // Error-level log line that writes "2" followed by whether helpLayouts is already null.
        Log.e("=======>", "2" + (helpLayouts == null));
        // The check covers players who are not first users, for whom loadResources never built the
        // help atlas, and also a second call to this method.
        if (helpLayouts != null) {
            helpLayouts.clear();
            helpLayouts = null;
        }

    }

    /**
     * Releases the loading texture and sets uiSprite to null, so this should follow the last frame
     * that draws the loading sprite.
     */
    public void releaseLoading() {
        TextureManager.getInstance().releaseTexture(loadingTexture);
        uiSprite = null;
    }

    /**
     * Takes a GL10 and passes it to createTexture, unlike the loads in loadResources, which only
     * take resources.
     */
    public void loadLoadingScreen(Context context, GL10 gl) {
        Texture.TextureOptions options = new Texture.TextureOptions();
        // RGB_565 uses 16 bits per pixel and has no alpha channel, so any transparency in the
        // drawable is not kept.
        options.config = Bitmap.Config.RGB_565;
        loadingTexture = TextureManager.getInstance().createTexture(gl, context.getResources(), R.drawable.loading, options);
        // The region starts at 0,0 and spans 480 by 854 of the loading texture.
        uiSprite = TextureRegionCache.getInstance().obtain(loadingTexture, 0, 0, 480, 854);
    }

    /**
     * Loads everything except the loading screen. Callers must wait for it before using getLayout,
     * acquirePhysics or any asset field, since all of these are null until it has run. Where
     * several models share geometry, the file is parsed once with loadModelData and bound to
     * different textures with createModel or createTexturedModel.
     */
    public void loadResources(Context context) {
        Locale.getDefault().getLanguage();
        loadSounds(context);

        // Help art is loaded only for first-time users; otherwise helpTexture and helpLayouts stay
        // null and getLayout searches uiLayouts alone.
        if (GameManager.gameData.isFirstUser) {
            Texture.TextureOptions options = new Texture.TextureOptions();
            // ARGB_4444 keeps an alpha channel at 16 bits per pixel, half the size of ARGB_8888.
            options.config = Bitmap.Config.ARGB_4444;
            helpTexture = TextureManager.getInstance().loadTextureWithOptions(context.getResources(),
                    R.drawable.ui_help, options);
            helpLayouts = TextureManager.getInstance().loadAtlas(context, "ui_helpzh.json", helpTexture);
        }

        // loadModel pairs a geometry file with a drawable in one call; the blocks below use it
        // wherever no geometry or texture is shared.
        connection = ModelManager.getInstance().loadModel(context, "connection.data", R.drawable.connection);
        connection0 = ModelManager.getInstance().loadModel(context, "connection0.data", R.drawable.connection0);
        hengliang0 = ModelManager.getInstance().loadModel(context, "hengliang0.data", R.drawable.connection0);
        hengliang = ModelManager.getInstance().loadModel(context, "hengliang.data", R.drawable.connection);
        carLight = ModelManager.getInstance().loadModel(context, "carlight.data", R.drawable.carlight);
        dust = ModelManager.getInstance().loadModel(context, "dust.data", R.drawable.dust);
        carShadow = ModelManager.getInstance().loadModel(context, "car_shadow.data", R.drawable.car_shadow);

        // The tree texture is loaded first and passed to loadTexturedModel below instead of naming
        // a drawable.
        Texture treeTexture = TextureManager.getInstance().loadTextureNow(context.getResources(), R.drawable.tree1);
        // Road geometry is parsed once into ModelData so road1 and road4 can share data1.
        ModelData data1 = ModelManager.getInstance().loadModelData(context, "road1.data");
        ModelData data2 = ModelManager.getInstance().loadModelData(context, "road2.data");
        ModelData data3 = ModelManager.getInstance().loadModelData(context, "road3.data");

        road1 = ModelManager.getInstance().createModel(context, data1, R.drawable.road1);
        road2 = ModelManager.getInstance().createModel(context, data2, R.drawable.road2);
        road3 = ModelManager.getInstance().createModel(context, data3, R.drawable.road3);
        // road4 is road1's geometry with the road4 texture.
        road4 = ModelManager.getInstance().createModel(context, data1, R.drawable.road4);


        tree = ModelManager.getInstance().loadTexturedModel(context, "tree1.data", treeTexture);
        pillar = ModelManager.getInstance().loadModel(context, "pillar.data", R.drawable.pillar);
        pillarShadow = ModelManager.getInstance().loadModel(context, "pillarshadow.data", R.drawable.pillarshadow);

        light = ModelManager.getInstance().loadModel(context, "light.data", R.drawable.light);
        lightShadow = ModelManager.getInstance().loadModel(context, "light_shadow.data", R.drawable.light_shadow);

        // Indexes 0 to 4 map to house1 to house5.
        houses = new Model[5];
        houses[0] = ModelManager.getInstance().loadModel(context, "house1.data", R.drawable.house1);
        houses[1] = ModelManager.getInstance().loadModel(context, "house2.data", R.drawable.house2);
        houses[2] = ModelManager.getInstance().loadModel(context, "house3.data", R.drawable.house3);
        houses[3] = ModelManager.getInstance().loadModel(context, "house4.data", R.drawable.house4);
        houses[4] = ModelManager.getInstance().loadModel(context, "house5.data", R.drawable.house5);

        houseShadows = new Model[5];
        houseShadows[0] = ModelManager.getInstance().loadModel(context, "house1_shadow.data", R.drawable.house1_shadow);
        houseShadows[1] = ModelManager.getInstance().loadModel(context, "house2_shadow.data", R.drawable.house2_shadow);
        houseShadows[2] = ModelManager.getInstance().loadModel(context, "house3_shadow.data", R.drawable.house3_shadow);
        houseShadows[3] = ModelManager.getInstance().loadModel(context, "house4_shadow.data", R.drawable.house4_shadow);
        houseShadows[4] = ModelManager.getInstance().loadModel(context, "house4_shadow.data", R.drawable.house4_shadow);


        houseVariants = new Model[5];
        houseVariants[0] = ModelManager.getInstance().loadModel(context, "house_01.data", R.drawable.house_01);
        houseVariants[1] = ModelManager.getInstance().loadModel(context, "house_02.data", R.drawable.house_02);
        houseVariants[2] = ModelManager.getInstance().loadModel(context, "house_03.data", R.drawable.house_03);
        houseVariants[3] = ModelManager.getInstance().loadModel(context, "house_04.data", R.drawable.house_04);
        houseVariants[4] = ModelManager.getInstance().loadModel(context, "house_05.data", R.drawable.house_05);

        // houseVariantShadows[i] pairs geometry house0(i+1)_shadow with drawable shadow_0(i+1).
        houseVariantShadows = new Model[5];
        houseVariantShadows[0] = ModelManager.getInstance().loadModel(context, "house01_shadow.data", R.drawable.shadow_01);
        houseVariantShadows[1] = ModelManager.getInstance().loadModel(context, "house02_shadow.data", R.drawable.shadow_02);
        houseVariantShadows[2] = ModelManager.getInstance().loadModel(context, "house03_shadow.data", R.drawable.shadow_03);
        houseVariantShadows[3] = ModelManager.getInstance().loadModel(context, "house04_shadow.data", R.drawable.shadow_04);
        houseVariantShadows[4] = ModelManager.getInstance().loadModel(context, "house05_shadow.data", R.drawable.shadow_05);

        light4 = ModelManager.getInstance().loadModel(context, "light4.data", R.drawable.light4);
        light3 = ModelManager.getInstance().loadModel(context, "light3.data", R.drawable.light3);

        rateLine = ModelManager.getInstance().loadModel(context, "rateline.data", R.drawable.rateline);

        // One texture per car. The body, near wheel and both front wheels of car N all use
        // textureN, so these eight must load before the createTexturedModel calls below.
        Texture texture1 = TextureManager.getInstance().loadTextureNow(context.getResources(), R.drawable.car_01);
        Texture texture2 = TextureManager.getInstance().loadTextureNow(context.getResources(), R.drawable.car_02);
        Texture texture3 = TextureManager.getInstance().loadTextureNow(context.getResources(), R.drawable.car_03);
        Texture texture4 = TextureManager.getInstance().loadTextureNow(context.getResources(), R.drawable.car_04);
        Texture texture5 = TextureManager.getInstance().loadTextureNow(context.getResources(), R.drawable.car_05);
        Texture texture6 = TextureManager.getInstance().loadTextureNow(context.getResources(), R.drawable.car_06);
        Texture texture7 = TextureManager.getInstance().loadTextureNow(context.getResources(), R.drawable.car_07);
        Texture texture8 = TextureManager.getInstance().loadTextureNow(context.getResources(), R.drawable.car_08);

        //car fronts
        ModelData carFrontRightData1 = ModelManager.getInstance().loadModelData(context, "car_01_frontrightwheel.data");
        ModelData carFrontLeftData1 = ModelManager.getInstance().loadModelData(context, "car_01_frontleftwheel.data");
        ModelData carFrontRightData2 = ModelManager.getInstance().loadModelData(context, "car_02_frontrightwheel.data");
        ModelData carFrontLeftData2 = ModelManager.getInstance().loadModelData(context, "car_02_frontleftwheel.data");
        ModelData carFrontRightData3 = ModelManager.getInstance().loadModelData(context, "car_03_frontrightwheel.data");
        ModelData carFrontLeftData3 = ModelManager.getInstance().loadModelData(context, "car_03_frontleftwheel.data");
        ModelData carFrontRightData4 = ModelManager.getInstance().loadModelData(context, "car_04_frontrightwheel.data");
        ModelData carFrontLeftData4 = ModelManager.getInstance().loadModelData(context, "car_04_frontleftwheel.data");
        ModelData carFrontRightData5 = ModelManager.getInstance().loadModelData(context, "car_05_frontrightwheel.data");
        ModelData carFrontLeftData5 = ModelManager.getInstance().loadModelData(context, "car_05_frontleftwheel.data");
        ModelData carFrontRightData6 = ModelManager.getInstance().loadModelData(context, "car_06_frontrightwheel.data");
        ModelData carFrontLeftData6 = ModelManager.getInstance().loadModelData(context, "car_06_frontleftwheel.data");
        ModelData carFrontRightData7 = ModelManager.getInstance().loadModelData(context, "car_07_frontrightwheel.data");
        ModelData carFrontLeftData7 = ModelManager.getInstance().loadModelData(context, "car_07_frontleftwheel.data");
        ModelData carFrontRightData8 = ModelManager.getInstance().loadModelData(context, "car_08_frontrightwheel.data");
        ModelData carFrontLeftData8 = ModelManager.getInstance().loadModelData(context, "car_08_frontleftwheel.data");

        //car nears
        ModelData carNearData1 = ModelManager.getInstance().loadModelData(context, "car_01_nearwheel.data");
        ModelData carNearData2 = ModelManager.getInstance().loadModelData(context, "car_02_nearwheel.data");
        ModelData carNearData3 = ModelManager.getInstance().loadModelData(context, "car_03_nearwheel.data");
        ModelData carNearData4 = ModelManager.getInstance().loadModelData(context, "car_04_nearwheel.data");
        ModelData carNearData5 = ModelManager.getInstance().loadModelData(context, "car_05_nearwheel.data");
        ModelData carNearData6 = ModelManager.getInstance().loadModelData(context, "car_06_nearwheel.data");
        ModelData carNearData7 = ModelManager.getInstance().loadModelData(context, "car_07_nearwheel.data");
        ModelData carNearData8 = ModelManager.getInstance().loadModelData(context, "car_08_nearwheel.data");

        //car bodies
        ModelData carBodyData1 = ModelManager.getInstance().loadModelData(context, "car_01_body.data");
        ModelData carBodyData2 = ModelManager.getInstance().loadModelData(context, "car_02_body.data");
        ModelData carBodyData3 = ModelManager.getInstance().loadModelData(context, "car_03_body.data");
        ModelData carBodyData4 = ModelManager.getInstance().loadModelData(context, "car_04_body.data");
        ModelData carBodyData5 = ModelManager.getInstance().loadModelData(context, "car_05_body.data");
        ModelData carBodyData6 = ModelManager.getInstance().loadModelData(context, "car_06_body.data");
        ModelData carBodyData7 = ModelManager.getInstance().loadModelData(context, "car_07_body.data");
        ModelData carBodyData8 = ModelManager.getInstance().loadModelData(context, "car_08_body.data");
        // Eight cars by two front wheels: column 0 holds the frontright file and column 1 the
        // frontleft.
        carFrontWheels = new Model[8][2];

        carFrontWheels[0][0] = ModelManager.getInstance().createTexturedModel(carFrontRightData1, texture1);
        carFrontWheels[0][1] = ModelManager.getInstance().createTexturedModel(carFrontLeftData1, texture1);

        carFrontWheels[1][0] = ModelManager.getInstance().createTexturedModel(carFrontRightData2, texture2);
        carFrontWheels[1][1] = ModelManager.getInstance().createTexturedModel(carFrontLeftData2, texture2);

        carFrontWheels[2][0] = ModelManager.getInstance().createTexturedModel(carFrontRightData3, texture3);
        carFrontWheels[2][1] = ModelManager.getInstance().createTexturedModel(carFrontLeftData3, texture3);

        carFrontWheels[3][0] = ModelManager.getInstance().createTexturedModel(carFrontRightData4, texture4);
        carFrontWheels[3][1] = ModelManager.getInstance().createTexturedModel(carFrontLeftData4, texture4);

        carFrontWheels[4][0] = ModelManager.getInstance().createTexturedModel(carFrontRightData5, texture5);
        carFrontWheels[4][1] = ModelManager.getInstance().createTexturedModel(carFrontLeftData5, texture5);

        carFrontWheels[5][0] = ModelManager.getInstance().createTexturedModel(carFrontRightData6, texture6);
        carFrontWheels[5][1] = ModelManager.getInstance().createTexturedModel(carFrontLeftData6, texture6);

        carFrontWheels[6][0] = ModelManager.getInstance().createTexturedModel(carFrontRightData7, texture7);
        carFrontWheels[6][1] = ModelManager.getInstance().createTexturedModel(carFrontLeftData7, texture7);


        carFrontWheels[7][0] = ModelManager.getInstance().createTexturedModel(carFrontRightData8, texture8);
        carFrontWheels[7][1] = ModelManager.getInstance().createTexturedModel(carFrontLeftData8, texture8);

        carNearWheels = new Model[8];
        carNearWheels[0] = ModelManager.getInstance().createTexturedModel(carNearData1, texture1);
        carNearWheels[1] = ModelManager.getInstance().createTexturedModel(carNearData2, texture2);
        carNearWheels[2] = ModelManager.getInstance().createTexturedModel(carNearData3, texture3);
        carNearWheels[3] = ModelManager.getInstance().createTexturedModel(carNearData4, texture4);
        carNearWheels[4] = ModelManager.getInstance().createTexturedModel(carNearData5, texture5);
        carNearWheels[5] = ModelManager.getInstance().createTexturedModel(carNearData6, texture6);
        carNearWheels[6] = ModelManager.getInstance().createTexturedModel(carNearData7, texture7);
        carNearWheels[7] = ModelManager.getInstance().createTexturedModel(carNearData8, texture8);

        carBodies = new Model[8];
        carBodies[0] = ModelManager.getInstance().createTexturedModel(carBodyData1, texture1);
        carBodies[1] = ModelManager.getInstance().createTexturedModel(carBodyData2, texture2);
        carBodies[2] = ModelManager.getInstance().createTexturedModel(carBodyData3, texture3);
        carBodies[3] = ModelManager.getInstance().createTexturedModel(carBodyData4, texture4);
        carBodies[4] = ModelManager.getInstance().createTexturedModel(carBodyData5, texture5);
        carBodies[5] = ModelManager.getInstance().createTexturedModel(carBodyData6, texture6);
        carBodies[6] = ModelManager.getInstance().createTexturedModel(carBodyData7, texture7);
        carBodies[7] = ModelManager.getInstance().createTexturedModel(carBodyData8, texture8);


        //car shadows
        carShadows = new Model[8];
        carShadows[0] = ModelManager.getInstance().loadModel(context, "car_01_shadow.data", R.drawable.car_01_shadow);
        carShadows[1] = ModelManager.getInstance().loadModel(context, "car_02_shadow.data", R.drawable.car_02_shadow);
        carShadows[2] = ModelManager.getInstance().loadModel(context, "car_03_shadow.data", R.drawable.car_03_shadow);
        carShadows[3] = ModelManager.getInstance().loadModel(context, "car_04_shadow.data", R.drawable.car_04_shadow);
        carShadows[4] = ModelManager.getInstance().loadModel(context, "car_05_shadow.data", R.drawable.car_05_shadow);
        carShadows[5] = ModelManager.getInstance().loadModel(context, "car_06_shadow.data", R.drawable.car_06_shadow);
        carShadows[6] = ModelManager.getInstance().loadModel(context, "car_07_shadow.data", R.drawable.car_07_shadow);
        carShadows[7] = ModelManager.getInstance().loadModel(context, "car_08_shadow.data", R.drawable.car_08_shadow);

        // Cars 0 to 3 get a box with the full half-extents of their body bounds; a body 1.8 wide,
        // 1.0 tall and 4.2 long gives 0.9, 0.5, 2.1. Each list starts with exactly one body of
        // mass 1000.
        for (int i = 0; i < 4; i++) {
            ArrayList<PhyscisObject> body = new ArrayList<PhyscisObject>();

            body.add(Bullet.createPhysicsObject
                    (new BoxShape(carBodies[i].getBounds().getSizeX() / 2, carBodies[i].getBounds().getSizeY() / 2, carBodies[i].getBounds().getSizeZ() / 2),
                            1000f, null));
            physicsBodies.put(carBodies[i], body);
        }
        // Cars 4 to 7 trim 0.1 from the X and Y half-extents but keep Z, so the same 1.8 x 1.0 x
        // 4.2 body gives 0.8, 0.4, 2.1.
        for (int i = 4; i < 8; i++) {
            ArrayList<PhyscisObject> body = new ArrayList<PhyscisObject>();

            body.add(Bullet.createPhysicsObject
                    (new BoxShape(carBodies[i].getBounds().getSizeX() / 2 - 0.1f, carBodies[i].getBounds().getSizeY() / 2 - 0.1f, carBodies[i].getBounds().getSizeZ() / 2),
                            1000f, null));
            physicsBodies.put(carBodies[i], body);
        }

        // These locals share names with the roadCar fields. The assignments below use this., so
        // the fields receive Models while the locals stay Textures.
        Texture roadCar1 = TextureManager.getInstance().loadTextureNow(context.getResources(), R.drawable.roadcar1);
        Texture roadCar2 = TextureManager.getInstance().loadTextureNow(context.getResources(), R.drawable.roadcar2);
        Texture roadCar3 = TextureManager.getInstance().loadTextureNow(context.getResources(), R.drawable.roadcar3);
        Texture roadCar1Blue = TextureManager.getInstance().loadTextureNow(context.getResources(), R.drawable.roadcar1_blue);
        Texture roadCar5 = TextureManager.getInstance().loadTextureNow(context.getResources(), R.drawable.roadcar5);

        Texture roadCar6 = TextureManager.getInstance().loadTextureNow(context.getResources(), R.drawable.roadcar6);
        Texture roadCar7 = TextureManager.getInstance().loadTextureNow(context.getResources(), R.drawable.roadcar7);


        ModelData data_roadcar1 = ModelManager.getInstance().loadModelData(context, "roadcar1.data");
        ModelData data_roadcar2 = ModelManager.getInstance().loadModelData(context, "roadcar2.data");
        ModelData data_roadcar3 = ModelManager.getInstance().loadModelData(context, "roadcar3.data");
        // roadCar1Blue parses roadcar1.data again into its own ModelData instead of reusing
        // data_roadcar1.
        ModelData data_roadcar1B = ModelManager.getInstance().loadModelData(context, "roadcar1.data");
        ModelData data_roadcar5 = ModelManager.getInstance().loadModelData(context, "roadcar5.data");
        ModelData data_roadcar6 = ModelManager.getInstance().loadModelData(context, "roadcar6.data");
        ModelData data_roadcar7 = ModelManager.getInstance().loadModelData(context, "roadcar7.data");

        this.roadCar1 = ModelManager.getInstance().createTexturedModel(data_roadcar1, roadCar1);
        this.roadCar2 = ModelManager.getInstance().createTexturedModel(data_roadcar2, roadCar2);
        this.roadCar3 = ModelManager.getInstance().createTexturedModel(data_roadcar3, roadCar3);
        this.roadCar1Blue = ModelManager.getInstance().createTexturedModel(data_roadcar1B, roadCar1Blue);
        this.roadCar5 = ModelManager.getInstance().createTexturedModel(data_roadcar5, roadCar5);
        this.roadCar6 = ModelManager.getInstance().createTexturedModel(data_roadcar6, roadCar6);
        this.roadCar7 = ModelManager.getInstance().createTexturedModel(data_roadcar7, roadCar7);

        // Each road car gets one pooled body with full half-extents and mass 3000, three times the
        // 1000 given to a player car body.
        ArrayList<PhyscisObject> body_roadcar1 = new ArrayList<PhyscisObject>();
        body_roadcar1.add(Bullet.createPhysicsObject
                (new BoxShape(this.roadCar1.getBounds().getSizeX() / 2,
                        this.roadCar1.getBounds().getSizeY() / 2, this.roadCar1.getBounds().getSizeZ() / 2), 3000, null));
        physicsBodies.put(this.roadCar1, body_roadcar1);

        ArrayList<PhyscisObject> body_roadcar2 = new ArrayList<PhyscisObject>();
        body_roadcar2.add(Bullet.createPhysicsObject
                (new BoxShape(this.roadCar2.getBounds().getSizeX() / 2,
                        this.roadCar2.getBounds().getSizeY() / 2, this.roadCar2.getBounds().getSizeZ() / 2), 3000, null));
        physicsBodies.put(this.roadCar2, body_roadcar2);

        ArrayList<PhyscisObject> body_roadcar3 = new ArrayList<PhyscisObject>();
        body_roadcar3.add(Bullet.createPhysicsObject
                (new BoxShape(this.roadCar3.getBounds().getSizeX() / 2,
                        this.roadCar3.getBounds().getSizeY() / 2, this.roadCar3.getBounds().getSizeZ() / 2), 3000, null));
        physicsBodies.put(this.roadCar3, body_roadcar3);


        ArrayList<PhyscisObject> body_roadcar1b = new ArrayList<PhyscisObject>();
        body_roadcar1b.add(Bullet.createPhysicsObject
                (new BoxShape(this.roadCar1Blue.getBounds().getSizeX() / 2,
                        this.roadCar1Blue.getBounds().getSizeY() / 2, this.roadCar1Blue.getBounds().getSizeZ() / 2), 3000, null));
        physicsBodies.put(this.roadCar1Blue, body_roadcar1b);


        ArrayList<PhyscisObject> body_roadcar5 = new ArrayList<PhyscisObject>();
        body_roadcar5.add(Bullet.createPhysicsObject
                (new BoxShape(this.roadCar5.getBounds().getSizeX() / 2,
                        this.roadCar5.getBounds().getSizeY() / 2, this.roadCar5.getBounds().getSizeZ() / 2), 3000, null));
        physicsBodies.put(this.roadCar5, body_roadcar5);


        ArrayList<PhyscisObject> body_roadcar6 = new ArrayList<PhyscisObject>();
        body_roadcar6.add(Bullet.createPhysicsObject
                (new BoxShape(this.roadCar6.getBounds().getSizeX() / 2,
                        this.roadCar6.getBounds().getSizeY() / 2, this.roadCar6.getBounds().getSizeZ() / 2), 3000, null));
        physicsBodies.put(this.roadCar6, body_roadcar6);


        ArrayList<PhyscisObject> body_roadcar7 = new ArrayList<PhyscisObject>();
        body_roadcar7.add(Bullet.createPhysicsObject
                (new BoxShape(this.roadCar7.getBounds().getSizeX() / 2,
                        this.roadCar7.getBounds().getSizeY() / 2, this.roadCar7.getBounds().getSizeZ() / 2), 3000, null));
        physicsBodies.put(this.roadCar7, body_roadcar7);


        // Each array reuses one geometry file four times and varies only the drawable.
        connectionRoad3s = new Model[4];
        connectionRoad3s[0] = ModelManager.getInstance().loadModel(context, "road3.data", R.drawable.connectionroad4);
        connectionRoad3s[1] = ModelManager.getInstance().loadModel(context, "road3.data", R.drawable.connectionroad5);
        connectionRoad3s[2] = ModelManager.getInstance().loadModel(context, "road3.data", R.drawable.connectionroad5);
        connectionRoad3s[3] = ModelManager.getInstance().loadModel(context, "road3.data", R.drawable.connectionroad5);

        connectionRoad2s = new Model[4];
        connectionRoad2s[0] = ModelManager.getInstance().loadModel(context, "road2.data", R.drawable.connectionroad6);
        connectionRoad2s[1] = ModelManager.getInstance().loadModel(context, "road2.data", R.drawable.connectionroad7);
        connectionRoad2s[2] = ModelManager.getInstance().loadModel(context, "road2.data", R.drawable.connectionroad7);
        connectionRoad2s[3] = ModelManager.getInstance().loadModel(context, "road2.data", R.drawable.connectionroad8);

        connectionRoad1s = new Model[4];
        connectionRoad1s[0] = ModelManager.getInstance().loadModel(context, "road1.data", R.drawable.connectionroad1);
        connectionRoad1s[1] = ModelManager.getInstance().loadModel(context, "road1.data", R.drawable.connectionroad2);
        connectionRoad1s[2] = ModelManager.getInstance().loadModel(context, "road1.data", R.drawable.connectionroad2);
        connectionRoad1s[3] = ModelManager.getInstance().loadModel(context, "road1.data", R.drawable.connectionroad3);

        connectionTrees = new Model[4];
        connectionTrees[0] = ModelManager.getInstance().loadModel(context, "tree1.data", R.drawable.connectiontree1);
        connectionTrees[1] = ModelManager.getInstance().loadModel(context, "tree1.data", R.drawable.connectiontree2);
        connectionTrees[2] = ModelManager.getInstance().loadModel(context, "tree1.data", R.drawable.connectiontree2);
        connectionTrees[3] = ModelManager.getInstance().loadModel(context, "tree1.data", R.drawable.connectiontree3);

        // The coin's collision box, like the others, is half its bounds on each axis.
        coin = ModelManager.getInstance().loadModel(context, "coin.data", R.drawable.coin);

        ArrayList<PhyscisObject> body_coin = new ArrayList<PhyscisObject>();
        // Mass 0 is passed here, where every car body gets 1000 or 3000.
        body_coin.add(Bullet.createPhysicsObject
                (new BoxShape(coin.getBounds().getSizeX() / 2,
                        coin.getBounds().getSizeY() / 2, coin.getBounds().getSizeZ() / 2), 0, null));
        physicsBodies.put(coin, body_coin);

        // gasModels is eight sets of four models, which matches the eight-by-four block of loads
        // below.
        gasTextures = new Texture[8];
        gasModels = new Model[8][4];

        // These go through loadTexture, while the car textures above use loadTextureNow.
        gasTextures[0] = TextureManager.getInstance().loadTexture(context.getResources(), R.drawable.gas_01);
        gasTextures[1] = TextureManager.getInstance().loadTexture(context.getResources(), R.drawable.gas_02);
        gasTextures[2] = TextureManager.getInstance().loadTexture(context.getResources(), R.drawable.gas_03);
        gasTextures[3] = TextureManager.getInstance().loadTexture(context.getResources(), R.drawable.gas_04);
        gasTextures[4] = TextureManager.getInstance().loadTexture(context.getResources(), R.drawable.gas_05);
        gasTextures[5] = TextureManager.getInstance().loadTexture(context.getResources(), R.drawable.gas_06);
        gasTextures[6] = TextureManager.getInstance().loadTexture(context.getResources(), R.drawable.gas_07);
        gasTextures[7] = TextureManager.getInstance().loadTexture(context.getResources(), R.drawable.gas_08);
        gasModels[0][0] = ModelManager.getInstance().loadTexturedModel(context, "gas_01_01.data", gasTextures[0]);
        gasModels[0][1] = ModelManager.getInstance().loadTexturedModel(context, "gas_01_02.data", gasTextures[0]);
        gasModels[0][2] = ModelManager.getInstance().loadTexturedModel(context, "gas_01_03.data", gasTextures[0]);
        gasModels[0][3] = ModelManager.getInstance().loadTexturedModel(context, "gas_01_04.data", gasTextures[0]);

        gasModels[1][0] = ModelManager.getInstance().loadTexturedModel(context, "gas_02_01.data", gasTextures[0]);
        gasModels[1][1] = ModelManager.getInstance().loadTexturedModel(context, "gas_02_02.data", gasTextures[0]);
        gasModels[1][2] = ModelManager.getInstance().loadTexturedModel(context, "gas_02_03.data", gasTextures[0]);
        gasModels[1][3] = ModelManager.getInstance().loadTexturedModel(context, "gas_02_04.data", gasTextures[0]);

        gasModels[2][0] = ModelManager.getInstance().loadTexturedModel(context, "gas_03_01.data", gasTextures[0]);
        gasModels[2][1] = ModelManager.getInstance().loadTexturedModel(context, "gas_03_02.data", gasTextures[0]);
        gasModels[2][2] = ModelManager.getInstance().loadTexturedModel(context, "gas_03_03.data", gasTextures[0]);
        gasModels[2][3] = ModelManager.getInstance().loadTexturedModel(context, "gas_03_04.data", gasTextures[0]);

        gasModels[3][0] = ModelManager.getInstance().loadTexturedModel(context, "gas_04_01.data", gasTextures[0]);
        gasModels[3][1] = ModelManager.getInstance().loadTexturedModel(context, "gas_04_02.data", gasTextures[0]);
        gasModels[3][2] = ModelManager.getInstance().loadTexturedModel(context, "gas_04_03.data", gasTextures[0]);
        gasModels[3][3] = ModelManager.getInstance().loadTexturedModel(context, "gas_04_04.data", gasTextures[0]);

        gasModels[4][0] = ModelManager.getInstance().loadTexturedModel(context, "gas_05_01.data", gasTextures[0]);
        gasModels[4][1] = ModelManager.getInstance().loadTexturedModel(context, "gas_05_02.data", gasTextures[0]);
        gasModels[4][2] = ModelManager.getInstance().loadTexturedModel(context, "gas_05_03.data", gasTextures[0]);
        gasModels[4][3] = ModelManager.getInstance().loadTexturedModel(context, "gas_05_04.data", gasTextures[0]);

        gasModels[5][0] = ModelManager.getInstance().loadTexturedModel(context, "gas_06_01.data", gasTextures[0]);
        gasModels[5][1] = ModelManager.getInstance().loadTexturedModel(context, "gas_06_02.data", gasTextures[0]);
        gasModels[5][2] = ModelManager.getInstance().loadTexturedModel(context, "gas_06_03.data", gasTextures[0]);
        gasModels[5][3] = ModelManager.getInstance().loadTexturedModel(context, "gas_06_04.data", gasTextures[0]);

        gasModels[6][0] = ModelManager.getInstance().loadTexturedModel(context, "gas_07_01.data", gasTextures[0]);
        gasModels[6][1] = ModelManager.getInstance().loadTexturedModel(context, "gas_07_02.data", gasTextures[0]);
        gasModels[6][2] = ModelManager.getInstance().loadTexturedModel(context, "gas_07_03.data", gasTextures[0]);
        gasModels[6][3] = ModelManager.getInstance().loadTexturedModel(context, "gas_07_04.data", gasTextures[0]);

        gasModels[7][0] = ModelManager.getInstance().loadTexturedModel(context, "gas_08_01.data", gasTextures[0]);
        gasModels[7][1] = ModelManager.getInstance().loadTexturedModel(context, "gas_08_02.data", gasTextures[0]);
        gasModels[7][2] = ModelManager.getInstance().loadTexturedModel(context, "gas_08_03.data", gasTextures[0]);
        gasModels[7][3] = ModelManager.getInstance().loadTexturedModel(context, "gas_08_04.data", gasTextures[0]);

        // Indexes 1 and 2 share showcarshadow23, and 5 and 7 share showcarshadow68; the rest each
        // have their own drawable.
        showCarShadows = new Model[8];
        showCarShadows[0] = ModelManager.getInstance().loadModel(context, "showcar_shadow.data", R.drawable.showcarshadow1);
        showCarShadows[1] = ModelManager.getInstance().loadModel(context, "showcar_shadow.data", R.drawable.showcarshadow23);
        showCarShadows[2] = ModelManager.getInstance().loadModel(context, "showcar_shadow.data", R.drawable.showcarshadow23);
        showCarShadows[3] = ModelManager.getInstance().loadModel(context, "showcar_shadow.data", R.drawable.showcarshadow4);
        showCarShadows[4] = ModelManager.getInstance().loadModel(context, "showcar_shadow.data", R.drawable.showcarshadow5);
        showCarShadows[5] = ModelManager.getInstance().loadModel(context, "showcar_shadow.data", R.drawable.showcarshadow68);
        showCarShadows[6] = ModelManager.getInstance().loadModel(context, "showcar_shadow.data", R.drawable.showcarshadow7);
        showCarShadows[7] = ModelManager.getInstance().loadModel(context, "showcar_shadow.data", R.drawable.showcarshadow68);

        lights = new Model[2];
        // One texture serves both light models and jingdeng.
        Texture texture = TextureManager.getInstance().loadTexture(context.getResources(), R.drawable.jingdenglight);
        lights[0] = ModelManager.getInstance().loadTexturedModel(context, "lightred.data", texture);
        lights[1] = ModelManager.getInstance().loadTexturedModel(context, "lightblue.data", texture);

        jingdeng = ModelManager.getInstance().loadTexturedModel(context, "jingdeng.data", texture);

        // Twelve textures matched by position with the twelve json names below, so atlas i is read
        // against texture i.
        Texture[] uiHelpTextures = {TextureManager.getInstance().loadTexture(context.getResources(), R.drawable.ui_help_en),
                TextureManager.getInstance().loadTexture(context.getResources(), R.drawable.ui1_en),
                TextureManager.getInstance().loadTexture(context.getResources(), R.drawable.ui2_en),
                TextureManager.getInstance().loadTexture(context.getResources(), R.drawable.ui3_en),
                TextureManager.getInstance().loadTexture(context.getResources(), R.drawable.ui_bg),
                TextureManager.getInstance().loadTexture(context.getResources(), R.drawable.ui4),
                TextureManager.getInstance().loadTexture(context.getResources(), R.drawable.ui5),
                TextureManager.getInstance().loadTexture(context.getResources(), R.drawable.ui6),
                TextureManager.getInstance().loadTexture(context.getResources(), R.drawable.ui7),
                TextureManager.getInstance().loadTexture(context.getResources(), R.drawable.ui8),
                TextureManager.getInstance().loadTexture(context.getResources(), R.drawable.adn_1),
                TextureManager.getInstance().loadTexture(context.getResources(), R.drawable.gamepadfooter)};

        // Keep both arrays the same length and in the same order; inserting a name in one array
        // alone shifts every later pairing.
        String[] uiHelpJsons = {"ui_help_zh.json", "ui1_zh.json", "ui2_zh.json", "ui3_zh.json", "ui_bg_zh.json",
                "ui4.json", "ui5.json", "ui6.json", "ui7.json", "ui8.json", "adn_1.json", "gamepadfooter.json"};

        // The twelve atlases feed the single uiLayouts map that getLayout searches.
        uiLayouts = TextureManager.getInstance().loadAtlases(context, uiHelpJsons, uiHelpTextures);

        // Logged at error level as a marker that loading reached its end.
        Logger.error("load end");
    }

    /**
     * Looks a region up in uiLayouts first, then in helpLayouts when that map exists, so a key
     * present in both returns the uiLayouts region. uiLayouts must already be set by
     * loadResources, or the first get throws NullPointerException.
     */
    public TextureRegion getLayout(String key) {
        TextureRegion r = uiLayouts.get(key);
        // helpLayouts is null for players who are not first users and after releaseHelp, and then
        // only uiLayouts is searched.
        if (r == null && helpLayouts != null) {
            r = helpLayouts.get(key);
        }
        // A name found in neither map throws instead of returning null, so a bad key fails where
        // it is requested, not later at draw time.
        if (r == null) {
            throw new IllegalArgumentException("unexisted key:" + key);
        }

        return r;
    }

    /**
     * Resolves each name through getLayout and returns the regions in the order given. No names
     * gives an empty array, and the first unknown name throws before any array is returned.
     */
    public TextureRegion[] getLayouts(String... key) {
        TextureRegion[] regions = new TextureRegion[key.length];
        // regions[i] always corresponds to key[i], so callers can rely on positions.
        for (int i = 0; i < key.length; i++)
            regions[i] = getLayout(key[i]);
        return regions;
    }
}
