/*
 * Abstract libGDX application base that runs a staged startup, draws a background under a scene2d
 * stage, and keeps the background, sound and first-run state in Prefs. create() builds the batch,
 * background, stage and splash, then posts nested tasks to the render thread: the atlas, then the
 * skin, fonts, regions, input and a click listener, then a worker thread that posts the final
 * step. That final step calls setupGame, removes the splash, waits for AdManager video, starts
 * messages and house ads, and ends with setReady(this, true). Subclasses supply setupInput,
 * setupGame and onAllLoaded.
 */
package app.solitaire;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import app.ads.AdManager;
import app.core.AppFacade;
import app.core.Prefs;
import app.platform.BaseGameApp;
import app.platform.GameFiles;
import app.privacy.PrivacyManager;

public abstract class GameApp extends BaseGameApp implements InputProcessor {

    /**
     * Disposed at the end of startup, after both splash actors are off the stage.
     */
    public static Texture splashTexture;
    public static Image splashImage = null;
    public static Image splashBackground = null;
    /**
     * showSplash sets this true and create() clears it right after; the load thread yields for as
     * long as it is true.
     */
    public static boolean splashReady = false;
    public static Skin skin;
    public static Stage stage;
    public static ScalableTable uiView;
    public static GameApp instance = null;
    /**
     * Read from Prefs in loadPrefs; markNotFirstLoad only updates Prefs, so this stays true for
     * the rest of a first run.
     */
    public static boolean isFirstLoad;
    /**
     * Read from the TutorialDone pref; while it is false, startup schedules onAllLoaded for when
     * ads and analytics have started.
     */
    public static boolean tutorialDone = false;
    /**
     * Handed to MessageFetcher.fetchMessages by startMessages.
     */
    public String messagesUrl;
    public SpriteBatch batch;
    public String backgroundPath;
    public Texture background;
    /**
     * Stays 1 until loadHouseAdChance's thread replaces it with the remote value, or with 0 when
     * that value is negative.
     */
    public float houseAdChance = 1;
    public InputMultiplexer inputMux;
    /**
     * Passed to Fonts.createSolidDrawable when the white splash background is built.
     */
    public static ArrayList<Texture> textures = new ArrayList<>();
    public Hashtable<String, Sound> sounds = new Hashtable<>();
    public boolean soundEnabled = true;
    /**
     * Set by loadBackground from the file name; render stretches a tiled background over the whole
     * window instead of keeping its aspect.
     */
    public boolean tiledBackground = false;
    /**
     * File names, not full paths; loadBackground matches them against the last path segment.
     */
    public ArrayList<String> tiledBackgrounds = new ArrayList<>(Arrays.asList(
            "background_red_felt.png",
            "background_green_felt.png",
            "background_blue_felt.png"
    ));
    public boolean messagesStarted = false;
    public boolean ready = false;
    public boolean relayoutPending = false;

    /**
     * portrait picks the app's orientation. started is separate: create() sets it to false and
     * setReady sets it to true once startup has finished.
     */
    public GameApp (boolean portrait) {
        super(portrait);
    }

    /**
     * Window size captured by showSplash for sizing and placing the splash.
     */
    public static Vector2 screenSize = null;
    /**
     * Fraction of the window's width and height given to the splash image box.
     */
    public static float splashScale = .41f;

    @Override
    public void create() {
        // Cleared here so isReady() stays false until the last startup step calls setReady.
        started = false;
        AppFacade.log("create()");
        instance = this;
        // Must come before loadBackground, which needs the backgroundPath read from Prefs.
        loadPrefs();
        // On a first launch messagesStarted starts true, so startMessages does nothing and no
        // message is fetched in that run.
        this.messagesStarted = isFirstLoad;
        batch = new SpriteBatch();
        loadBackground(backgroundPath);
        // The viewport is sized from the window's pixel size at creation.
        stage = new Stage(new StretchViewport(getWindowSize().x, getWindowSize().y));

        showSplash();
        // Clearing this synchronously lets the load thread, which starts later, pass its wait loop
        // at once.
        splashReady = false;

        // Queued for the render thread after create() returns; each nested post runs on a later
        // pass of the queue.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                SharedAssets.loadImagesAtlas();

                // The Thread here serves only as a Runnable: postRunnable runs it on the render
                // thread, and it is never started.
                Gdx.app.postRunnable(new Thread() {
                    public void run() {

                        skin = createSkin();
                        Fonts.initialize(GameApp.instance);

                        AppFacade.log("Screen size: (" + Float.toString(AppFacade.getScreenWidth()) + ","
                                + Float.toString(AppFacade.getScreenHeight()));
                        AppFacade.log("Screen density: " + Gdx.graphics.getDensity());


                        // Runs after loadImagesAtlas, which finished in the enclosing task.
                        SharedAssets.loadRegions();

                        setupInput();

                        // onLayout is final and empty in this class, so this call does nothing
                        // here.
                        refreshLayout(GameApp.this);

                        // GameApp comes first, but each of its InputProcessor methods returns
                        // false, so every event also reaches the stage.
                        inputMux = new InputMultiplexer();
                        inputMux.addProcessor(instance);
                        inputMux.addProcessor(stage);
                        Gdx.input.setInputProcessor(inputMux);

                        // The back key is left to the platform's default handling.
                        Gdx.input.setCatchBackKey(false);

                        // A click on anything other than a TextField clears keyboard focus and
                        // hides the on-screen keyboard; super.clicked keeps ClickListener's own
                        // tracking.
                        stage.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                if (!(event.getTarget() instanceof TextField)) {
                                    stage.setKeyboardFocus(null);
                                    GameFiles.hideKeyboard();
                                }

                                super.clicked(event, x, y);
                            }
                        });

                        // Worker thread whose only job is to wait out splashReady and then post
                        // the final startup step back to the render thread.
                        Thread loadThread = new Thread() {
                            public void run() {
                                while (splashReady) Thread.yield();

                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        PrivacyManager.startWhenReady(AppFacade.getContext(), AppFacade.getRootView());
                                        PlatformBridge.toggleBottomBar();
                                        // The check is repeated inside the posted task, because
                                        // the tutorial may be finished by the time both services
                                        // have started.
                                        if (!tutorialDone) {
                                            Thread thread = new Thread() {
                                                @Override
                                                public void run() {
                                                    // Polls once a second; an interrupt is printed and
                                                    // polling continues.
                                                    while (!(PrivacyManager.isAdsStarted() && PrivacyManager.isAnalyticsStarted())) {
                                                        try {
                                                            Thread.sleep(1000);
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    Gdx.app.postRunnable(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (!tutorialDone) {
                                                                PlatformBridge.toggleBottomBar();
                                                                onAllLoaded();
                                                            }
                                                        }
                                                    });
                                                }
                                            };
                                            thread.start();
                                        }

                                        // The subclass builds the game before the splash actors
                                        // are removed from the stage.
                                        setupGame();

                                        if (splashImage != null) splashImage.remove();
                                        if (splashBackground != null) splashBackground.remove();
                                        // Posted to a later pass and then to the UI thread, which
                                        // removes the native splash image.
                                        Runnable hideSplashTask = new Runnable() {
                                            @Override
                                            public void run() {
                                                AppFacade.runInBackground(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        AppFacade.hideSplashImage();
                                                    }
                                                });
                                            }
                                        };
                                        Gdx.app.postRunnable(hideSplashTask);

                                        // Yields on the render thread until AdManager reports
                                        // video, so nothing below, including setReady, runs before
                                        // then.
                                        while (!AdManager.providerHasVideo()) {
                                            AppFacade.log("Waiting for UIView to load");
                                            Thread.yield();
                                        }

                                        if (isFirstLoad) {
                                            markNotFirstLoad();
                                        }
                                        if (splashTexture != null) splashTexture.dispose();

                                        // Each of the three calls has its own catch, so a failure
                                        // in one still lets the next run and lets setReady be
                                        // reached.
                                        try {
                                            startMessages();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        try {
                                            loadHouseAdChance();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        try {
                                            loadHouseAds();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        setReady(GameApp.this, true);
                                    }
                                });
                            }
                        };
                        loadThread.start();
                    }
                });
            }
        });
    }

    /**
     * Starts at most one fetch per instance, because messagesStarted is set before the thread
     * starts; the download runs off the render thread.
     */
    public void startMessages() {
        if (!messagesStarted) {
            messagesStarted = true;
            Thread messageTask = new Thread() {
                @Override
                public void run() {
                    MessageFetcher.fetchMessages(messagesUrl);
                }
            };
            messageTask.start();
        }
    }

    /**
     * Sets started and returns the same value.
     */
    public static boolean setReady(GameApp gameApp, boolean ready) {
        gameApp.started = ready;
        return ready;
    }

    /** True once setReady(this, true) has run at the end of startup. */
    public boolean isReady() {
        return started;
    }

    /**
     * Order matters: the old path is kept for the event, the old texture is disposed before
     * loadBackground replaces it and recomputes tiledBackground, and only then is the new path
     * stored in Prefs.
     */
    public void changeBackground(String path) {
        String oldPath = backgroundPath;
        background.dispose();
        loadBackground(path);
        this.backgroundPath = path;
        Prefs.putString("Background", path);
        Prefs.commit();

        GameEvents.trackChangeBackground(oldPath, path);
    }

    public void markNotFirstLoad() {
        Prefs.putBoolean("IsFirstLoad", false);
        Prefs.commit();
    }

    /**
     * Called on the render thread during startup, after the skin, fonts and regions are loaded and
     * before input is routed.
     */
    public abstract void setupInput();

    public final void onLayout() {
    }

    public static void refreshLayout(GameApp gameApp) {
        gameApp.onLayout();
    }

    public Skin createSkin() {
        return new Skin(Gdx.files.internal("shared_assets/uiskin.json"));
    }

    /**
     * Returns a new Vector2 in pixels on each call.
     */
    public Vector2 getWindowSize() {
        return new Vector2(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    public Skin getSkin() {
        return skin;
    }

    /**
     * Called on the render thread in the final startup step, before the splash is removed and
     * before isReady() turns true.
     */
    public abstract void setupGame();

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    /**
     * Sets the inherited paused flag and turns off ad debug mode before the base pause runs.
     */
    @Override
    public void pause() {
        AppFacade.log("pause()");
        paused = true;
        AdManager.setDebugMode(false);
        super.pause();
    }


    @Override
    public void setup() {

    }

    @Override
    public String getTitle() {
        return "FreeCellPrefs";
    }

    /**
     * The shared_assets/ prefix is added when it appears nowhere in the path: a stored
     * backgrounds/x.png becomes shared_assets/backgrounds/x.png, while a path already containing
     * it is kept as is.
     */
    public void loadPrefs() {
        isFirstLoad = Prefs.getBoolean("IsFirstLoad", true);
        tutorialDone = Prefs.getBoolean("TutorialDone", false);
        backgroundPath = Prefs.getString("Background", "shared_assets/backgrounds/background_green.png");
        if (!backgroundPath.contains("shared_assets/")) {
            backgroundPath = "shared_assets/" + backgroundPath;
        }
        soundEnabled = Prefs.getBoolean("SoundEnabled", true);
    }

    /**
     * Called at most once per run, on the render thread, after ads and analytics have both started
     * and only if the tutorial is still not done.
     */
    public abstract void onAllLoaded();

    /**
     * Clears to white, then draws the background before the stage so the UI sits on top; any
     * exception is printed and the frame ends.
     */
    @Override
    public void render() {
        try {
            stage.act();
            Gdx.gl.glClearColor(1, 1, 1, 1);

            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            float width;
            float height;
            float imageWidth = background.getWidth();
            float imageHeight = background.getHeight();
            // Non-tiled backgrounds keep their aspect and cover the window. On a 1080x1920 window
            // with a 1024x1024 image, screenAspect 0.5625 is below 1, so the image is drawn at
            // 1920x1920 at x = (1080-1920)/2 = -420, cropping both sides equally.
            float screenAspect = (float) Gdx.graphics.getWidth() / Gdx.graphics.getHeight();
            float imageAspect = imageWidth / imageHeight;
            if (screenAspect < imageAspect) {
                width = imageWidth * Gdx.graphics.getHeight() / imageHeight;
                height = Gdx.graphics.getHeight();
            } else {
                width = Gdx.graphics.getWidth();
                height = imageHeight * Gdx.graphics.getWidth() / imageWidth;
            }
            batch.begin();
            if (tiledBackground) {
                batch.draw(background, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            } else {
                batch.draw(background,
                        (Gdx.graphics.getWidth() - width) / 2,
                        (Gdx.graphics.getHeight() - height) / 2,
                        width, height);
            }
            batch.end();
            stage.draw();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears paused and calls AppFacade.startSession before the base resume runs.
     */
    @Override
    public void resume() {
        AppFacade.log("resume()");
        paused = false;
        AppFacade.startSession();
        super.resume();
    }

    /**
     * Needs the stage from create(). The white full-window image is added first so it sits below
     * the splash, which is fitted into a box of splashScale times each window side. On 1080x1920
     * the box is 442.8 x 787.2 and x = 540 - 221.4 = 318.6; the vertical centre moves by half of
     * PlatformBridge.getOffset().y.
     */
    public void showSplash() {
        splashTexture = new Texture(GameFiles.internalFile("splash.png"));
        splashImage = new Image(GameFiles.applyLinearFilter(splashTexture));
        screenSize = getWindowSize();
        splashImage.setSize(screenSize.x * splashScale, screenSize.y * splashScale);
        splashImage.setScaling(Scaling.fit);
        splashBackground = new Image(Fonts.createSolidDrawable(Color.WHITE, textures));
        splashBackground.setSize(screenSize.x, screenSize.y);
        stage.addActor(splashBackground);
        stage.addActor(splashImage);
        splashImage.setX(screenSize.x / 2 - splashImage.getWidth() / 2);
        splashImage.setY((screenSize.y + PlatformBridge.getOffset().y) / 2 - splashImage.getHeight() / 2);
        splashReady = true;
    }

    /**
     * Opens one of three fixed store pages, chosen by AppFacade.isToastLogs() and then
     * AppFacade.isLoggingEnabled().
     */
    public void openStoreLink() {
        if (AppFacade.isToastLogs()) {
            if (AppFacade.isLoggingEnabled()) {
                Gdx.net.openURI("https://play.google.com/store/apps/developer?id=Example+Studio");
            } else {
                Gdx.net.openURI("https://www.amazon.com/s/ref=bl_sr_mobile-apps?_encoding=UTF8&field-brandtextbin=Example%20Studio&node=2350149011");
            }
        } else {
            Gdx.net.openURI("https://itunes.apple.com/us/developer/example-developer/id0000000000");
        }
    }

    /**
     * tiledBackground depends only on the text after the last slash.
     * shared_assets/backgrounds/background_red_felt.png gives background_red_felt.png, which is
     * listed; a path with no slash is matched whole, because lastIndexOf returns -1.
     */
    public void loadBackground(String path) {
        background = GameFiles.applyLinearFilter(new Texture(Gdx.files.internal(path)));
        if (tiledBackgrounds.contains(path.substring(path.lastIndexOf("/") + 1))) {
            tiledBackground = true;
        } else {
            tiledBackground = false;
        }
    }

    /**
     * Updates the field, persists it and reports the change; isSoundEnabled reads it back.
     */
    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
        Prefs.putBoolean("SoundEnabled", soundEnabled);
        Prefs.commit();
        AppFacade.log("Sound enabled = " + soundEnabled);
        GameEvents.trackChangeSoundMode(soundEnabled);
    }

    /**
     * MoreApps.load runs on its own thread; HouseAdLoader.pick later reads MoreApps.items and the
     * downloaded house ad files.
     */
    public void loadHouseAds() {
        Thread t = new Thread() {
            public void run() {
                MoreApps.load();
            }
        };
        t.start();
    }

    /**
     * HouseAdLoader.load runs on its own thread, which also sets houseAdChance.
     * HouseAdSettings.chance defaults to -1, so a config without house_ad_chance ends as 0 here,
     * while a value of 0.5 is kept as it is.
     */
    public void loadHouseAdChance() {
        Thread t = new Thread() {
            public void run() {
                HouseAdLoader.load();
                float chance = HouseAdLoader.config.chance;
                if (chance >= 0.0f) {
                    houseAdChance = chance;
                } else {
                    AppFacade.log("Invalid house_ad_chance: " + chance);
                    AppFacade.log("Setting house_ad_chance to 0");
                    houseAdChance = 0;
                }
            }
        };
        t.start();
    }

    /**
     * Each InputProcessor method returns false, so events always pass on to the stage in the
     * multiplexer.
     */
    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }

}
