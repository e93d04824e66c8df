/*
 * Hosts a libGDX solitaire game on Android and acts as its platform host. onCreate registers this
 * activity with PlatformBridge and passes the launching intent to the file and dynamic-link
 * handlers. Once the launcher reports its layout ready, the activity adds a native bottom bar of
 * four icon buttons and a full-screen overlay that blocks touches. Game-side requests for the
 * result popup, the new-game menu, the bottom bar and sharing are moved onto the UI thread, and
 * choices made in native dialogs are posted back to the render thread with Gdx.app.postRunnable.
 * The fields game and app refer to the same object once initApp has run, and waitForApp lets a
 * thread block until that happens and the game has started.
 */
package app.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.brivoria.solitaire.android.SettingsActivity;

import app.analytics.CommonRemoteConfig.RemoteConfigKey;
import app.core.AppFacade;
import app.core.EmptyResult;
import app.core.KeyValueBase;
import app.device.DeviceInfo;
import app.launcher.GdxAndroidLauncher;
import app.platform.BaseGameApp;
import app.solitaire.GameEvent;
import app.solitaire.GameEvents;
import app.solitaire.GameScreen;
import app.solitaire.PlatformBridge;
import app.solitaire.SolitaireHost;
import ads.appodeal.AppodealAdManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class SolitaireActivity extends GdxAndroidLauncher implements SolitaireHost {
    /**
     * Concrete game built by createGame. initApp then stores it as the launcher's app, so both
     * names point at one object from then on.
     */
    public GameScreen game;

    /**
     * Request codes passed to the share helpers and matched in isShareRequest and afterSharing to
     * pick which share event is tracked. The file and link codes sit one and two above the picker
     * code.
     */
    public final int pickerRequestCode = 10011337;
	public final int fileRequestCode = pickerRequestCode + 1;
    public final int linkRequestCode = pickerRequestCode + 2;
    public final int statsRequestCode = 10011337;
    public boolean shown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is registered before the intent handlers run, so anything they trigger
        // through PlatformBridge already finds this host.
        PlatformBridge.setPlatform((SolitaireHost) this);

		handleFileIntent(getIntent());
        handleDynamicLinkIntent(getIntent());
    }

	@Override
	public void onResume() {
		super.onResume();

		if(app.isStarted()) {
			// The one-second wait runs on a separate thread so the UI thread is not blocked during
			// it.
			Thread t = new Thread() {
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// Once the app has started, a relayout runs on the render thread about one
					// second after each resume.
					Gdx.app.postRunnable(new Runnable() {
						public void run() {
							game.onRelayout();
						}
					});
				}
			};

			t.start();
		}
	}

	@Override
	public void showOptionsWithExtra(String title, ArrayList<String> options, ArrayList<KeyValueBase> items, Object source) {
		// A source equal to this activity sets the last argument of showOptionDialog to true. Any
		// other source, including null, sets it to false.
		if (source != this) {
			showOptionDialog(title, options, items, source, false);
		} else {
			showOptionDialog(title, options, items, source, true);
		}
	}

	@Override
	public boolean isMyFileExtension(String ext) {
		// ext must include the leading dot to match, which is why importMyFile prefixes one. A
		// null ext throws from equals.
		return ext.equals(game.fileExtension);
	}

	@Override
	public void importMyFile(FileHandle handle) {
    	// Handles whose extension differs from game.fileExtension are ignored silently. For
    	// example, a handle for save.txt is checked as ".txt".
    	if(isMyFileExtension("." + handle.extension())) {
			game.importSavedFile(handle);
		}
	}

	/**
	 * Native bar placed above the game view. It is built in onLayoutReady and faded in and out by
	 * toggleBottomBar.
	 */
	public LinearLayout bottomBar;
	/**
	 * The result popup built most recently. It stays null until the first showResultPopup call.
	 */
	public PopupWindow menuPopup;

	/**
	 * Intended bar state, flipped by toggleBottomBar when an animation starts rather than when it
	 * ends. It starts false to match the bar being made INVISIBLE at the end of onLayoutReady.
	 */
	public boolean barVisible = false;
    /**
     * Bar height as a fraction of the screen's longer side: 75/1000, which is 7.5 percent.
     */
    public final float iconSizeRatio = 75f / 1000f;

	@Override
	public void onLayoutReady(RelativeLayout layout) {
		final LinearLayout buttonLayout = new LinearLayout(this);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setBackgroundResource(DrawableIds.bottomBarBackground);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// On a 1080x2340 screen the longer side is 2340, so the bar is (int)(0.075*2340) = 175 px
		// and each icon is (int)(175*0.9) = 157 px. Basing this on the longer side gives the same
		// size in either orientation.
		int bottomHeight = (int)(iconSizeRatio * Math.max(dm.heightPixels, dm.widthPixels));
		float ratio = 0.9f;
		int iconSize = (int)(bottomHeight * ratio);

		// All four buttons share this one params object. Equal weights with WRAP_CONTENT width
		// split the bar's spare width equally among them.
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, iconSize);
		buttonParams.weight = 1.0f;
		buttonParams.gravity = Gravity.CENTER;

		BitmapFactory.Options scaleOptions = new BitmapFactory.Options();
		// With inScaled off, icons decode at their stored pixel size without density scaling, so
		// createScaledBitmap resizes them once, from the source pixels, to an iconSize square.
		scaleOptions.inScaled = false;

		ImageButton hookButton = new ImageButton(this);
		Bitmap sourceHookBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.hookIcon, scaleOptions);
		// Each icon is forced to a square of iconSize, so a non-square source is stretched.
		Bitmap hookBitmap = Bitmap.createScaledBitmap(sourceHookBitmap, iconSize, iconSize, true);
		hookButton.setImageDrawable(new BitmapDrawable(hookBitmap));
		hookButton.setScaleType(ScaleType.CENTER_INSIDE);
		buttonLayout.addView(hookButton, buttonParams);
		hookButton.setBackgroundResource(DrawableIds.buttonBackground);
		// Button clicks arrive on the UI thread and call into game directly. The new-game dialog
		// actions, by contrast, are posted to the render thread.
		hookButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				game.hookUp();
			}
		});

		ImageButton replayButton = new ImageButton(this);
		Bitmap sourceReplayBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.replayIcon, scaleOptions);
		Bitmap replayBitmap = Bitmap.createScaledBitmap(sourceReplayBitmap, iconSize, iconSize, true);
		replayButton.setImageDrawable(new BitmapDrawable(replayBitmap));
		replayButton.setScaleType(ScaleType.CENTER_INSIDE);
		buttonLayout.addView(replayButton, buttonParams);
		replayButton.setBackgroundResource(DrawableIds.buttonBackground);
		replayButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showNewGameMenu();
			}
		});

		ImageButton hintButton = new ImageButton(this);
		Bitmap sourceHintBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.hintIcon, scaleOptions);
		Bitmap hintBitmap = Bitmap.createScaledBitmap(sourceHintBitmap, iconSize, iconSize, true);
		hintButton.setImageDrawable(new BitmapDrawable(hintBitmap));
		hintButton.setScaleType(ScaleType.CENTER_INSIDE);
		buttonLayout.addView(hintButton, buttonParams);
		hintButton.setBackgroundResource(DrawableIds.buttonBackground);
		hintButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				game.hint();
			}
		});


		ImageButton settingsButton = new ImageButton(this);
		Bitmap sourceSettingsBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.settingsIcon, scaleOptions);
		Bitmap settingsBitmap = Bitmap.createScaledBitmap(sourceSettingsBitmap, iconSize, iconSize, true);
		settingsButton.setImageDrawable(new BitmapDrawable(settingsBitmap));
		settingsButton.setScaleType(ScaleType.CENTER_INSIDE);
		buttonLayout.addView(settingsButton, buttonParams);
		settingsButton.setBackgroundResource(DrawableIds.buttonBackground);
		// Captured so the anonymous listener can use the activity as the Intent context.
		final Activity self = this;
		settingsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, SettingsActivity.class);
				self.startActivity(intent);
			}
		});

		// Logs the icon size relative to the screen once the layout has settled
		new Thread() { public void run() {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			AppFacade.log("Screen height: " + DeviceInfo.getScreenHeight(SolitaireActivity.this));
			AppFacade.log("Icon size: " + settingsButton.getHeight());
			// The ratio is the button height divided by DeviceInfo's screen height. With the
			// example sizes, 157 / 2340 is about 0.067.
			AppFacade.log("Icon screen percent: " + (settingsButton.getHeight() * 1.0d / DeviceInfo.getScreenHeight(SolitaireActivity.this)));
		} }.start();

		// The bar spans the parent's full width at the computed height and is pinned to the
		// parent's bottom edge.
		RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomHeight);
		buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.addView(buttonLayout, buttonLayoutParams);
		bottomBar = buttonLayout;

		// Added after the bar, so it is drawn above it. When visible, it covers the bar as well as
		// whatever sits beneath it in the layout.
		touchBlocker = new RelativeLayout(this);
		RelativeLayout.LayoutParams touchBlockerLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        touchBlocker.setBackgroundResource(DrawableIds.overlayBackground);
		touchBlocker.setVisibility(View.GONE);
		// Swallows all touches while the overlay is visible
		touchBlocker.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		layout.addView(touchBlocker, touchBlockerLayout);

		// Hidden with INVISIBLE rather than GONE. The first toggleBottomBar call fades it in,
		// which matches barVisible starting false.
		bottomBar.setVisibility(View.INVISIBLE);
    }

	@Override
	public Vector2 getOrigin() {
		return new Vector2(0, 0);
	}

	@Override
	public Vector2 getSize() {
		return new Vector2(0, 0);
	}

	@Override
	public Vector2 getCenter() {
		if(bottomBar != null) {
			return new Vector2(0, 0);
		}

		return new Vector2(0, 0);
	}

	@Override
	public Vector2 getPointer() {
		if(bottomBar != null) {
			return new Vector2(0, 0);
		}

		return new Vector2(0, 0);
	}

	@Override
	public void onBackPressed() {
		// Back first closes a showing result popup and consumes the press. The launcher's default
		// back handling runs only when no popup is showing.
		if(menuPopup != null) {
			if(menuPopup.isShowing()) {
				menuPopup.dismiss();
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

    /**
     * Triggered when the device is rotated, from landscape to portrait, or vice
     * versa.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Read before super.onConfigurationChanged sets the app's orientation to the new one.
        boolean wrongAppOrientation = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && app.getOrientation() != BaseGameApp.Orientation.PORTRAIT)
                || (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && app.getOrientation() != BaseGameApp.Orientation.LANDSCAPE);
        super.onConfigurationChanged(newConfig);

        // The popup is rebuilt when the device orientation no longer matches the app's. Dismissing
        // it hides the overlay, and showResultPopup then posts a new popup that shows the overlay
        // again.
        if (wrongAppOrientation) {
            if (menuPopup != null && menuPopup.isShowing()) {
                menuPopup.dismiss();
                showResultPopup();
            }
        }
    }

	@Override
	public void dismissResultPopup() {
		// Posted to the UI thread so the game can call this from its own thread. Dismissing fires
		// the popup's dismiss listener, which hides the overlay.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(menuPopup != null && menuPopup.isShowing()) {
					menuPopup.dismiss();
				}
			}
		});
	}

	/**
	 * Full-screen overlay that swallows touches. It is shown with each result popup and hidden
	 * when that popup is dismissed.
	 */
	public RelativeLayout touchBlocker;
	public void showOverlay() {
		touchBlocker.setVisibility(View.VISIBLE);
	}
	public void hideOverlay() {
		touchBlocker.setVisibility(View.GONE);
	}

	/**
	 * Parses both texts as integers, colors the better value green and the other red, and lets
	 * lowWins decide which is better. For example, 120 against 150 with lowWins true turns
	 * yourScore green. Equal values leave both colors unchanged. Text that does not parse is
	 * caught and printed, and nothing is colored.
	 */
	public void colorScores(TextView yourScore, TextView theirScore, boolean lowWins) {
		try {
			int ourScore = Integer.parseInt(yourScore.getText().toString());
			int toBeat = Integer.parseInt(theirScore.getText().toString());

			if(ourScore < toBeat) {
				if (lowWins) {
					yourScore.setTextColor(Color.GREEN);
					theirScore.setTextColor(Color.RED);
				} else {
					theirScore.setTextColor(Color.GREEN);
					yourScore.setTextColor(Color.RED);
				}
			} else if(ourScore > toBeat) {
				if(lowWins) {
					theirScore.setTextColor(Color.GREEN);
					yourScore.setTextColor(Color.RED);
				} else {
					yourScore.setTextColor(Color.GREEN);
					theirScore.setTextColor(Color.RED);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showResultPopup() {
		final Activity self = this;
		// Everything below creates or changes views, so it runs on the UI thread even when the
		// game calls this from another thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LayoutInflater li = self.getLayoutInflater();
				View popupLayout = li.inflate(Layouts.resultPopup, null);
				final TextView bestMoveTitle = (TextView)popupLayout.findViewById(Ids.bestMoveTitle);
				final TextView bestScoreTitle = (TextView)popupLayout.findViewById(Ids.bestScoreTitle);
				final TextView bestTimeTitle = (TextView)popupLayout.findViewById(Ids.bestTimeTitle);

				final TextView yourMoveValue = (TextView) popupLayout.findViewById(Ids.yourMoveValue);
				final TextView yourScoreValue = (TextView)popupLayout.findViewById(Ids.yourScoreValue);
				final TextView yourTimeValue = (TextView)popupLayout.findViewById(Ids.yourTimeValue);

				final TextView yourMoveLabel = (TextView)popupLayout.findViewById(Ids.yourMoveLabel);
				final TextView yourScoreLabel = (TextView)popupLayout.findViewById(Ids.yourScoreLabel);
				final TextView yourTimeLabel = (TextView)popupLayout.findViewById(Ids.yourTimeLabel);

				final TextView myBestMove = (TextView)popupLayout.findViewById(Ids.myBestMove);
				final TextView myBestScore = (TextView)popupLayout.findViewById(Ids.myBestScore);
				final TextView myBestTime = (TextView)popupLayout.findViewById(Ids.myBestTime);

				final TextView newBestLabel = (TextView)popupLayout.findViewById(Ids.newBestLabel);

				// The player's column always shows the finished game's numbers. The other column
				// shows personal bests or, for an imported challenge, the challenger's numbers.
				yourMoveValue.setText(Integer.toString(game.moves));
				yourScoreValue.setText(Integer.toString(game.score));
				yourTimeValue.setText(PlatformBridge.formatTime(game.elapsedSeconds));

				// Colors for the personal-best branch: colorPrimary for titles and labels,
				// colorPrimaryDark for values, and colorAccent for every part of a row that set a
				// new best.
				int textColor = getResources().getColor(ColorIds.colorPrimary);
				int tiledColor = getResources().getColor(ColorIds.colorPrimaryDark);
				int winColor = getResources().getColor(ColorIds.colorAccent);

				// For a normal game, each row turns fully accent-colored when it set a new best.
				// The flags are read from GameScreen.current.
				if(!game.hasImportedGame) {
					myBestMove.setText(Integer.toString(game.bestMoves));
					myBestScore.setText(Integer.toString(game.bestScore));
					myBestTime.setText(PlatformBridge.formatTime(game.bestTime));

					if(GameScreen.current.isNewBestMoves || GameScreen.current.isNewBestScore || GameScreen.current.isNewBestTime) {
						newBestLabel.setVisibility(View.VISIBLE);
					} else {
						newBestLabel.setVisibility(View.INVISIBLE);
					}

					if (GameScreen.current.isNewBestMoves) {
						bestMoveTitle.setTextColor(winColor);
						yourMoveValue.setTextColor(winColor);
						yourMoveLabel.setTextColor(winColor);
						myBestMove.setTextColor(winColor);
					} else {
						bestMoveTitle.setTextColor(textColor);
						yourMoveValue.setTextColor(tiledColor);
						yourMoveLabel.setTextColor(textColor);
						myBestMove.setTextColor(tiledColor);
					}

					if (GameScreen.current.isNewBestScore) {
						bestScoreTitle.setTextColor(winColor);
						yourScoreValue.setTextColor(winColor);
						yourScoreLabel.setTextColor(winColor);
						myBestScore.setTextColor(winColor);
					} else {
						bestScoreTitle.setTextColor(textColor);
						yourScoreValue.setTextColor(tiledColor);
						yourScoreLabel.setTextColor(textColor);
						myBestScore.setTextColor(tiledColor);
					}

					if (GameScreen.current.isNewBestTime) {
						bestTimeTitle.setTextColor(winColor);
						yourTimeValue.setTextColor(winColor);
						yourTimeLabel.setTextColor(winColor);
						myBestTime.setTextColor(winColor);
					} else {
						bestTimeTitle.setTextColor(textColor);
						yourTimeValue.setTextColor(tiledColor);
						yourTimeLabel.setTextColor(textColor);
						myBestTime.setTextColor(tiledColor);
					}
				} else {
					// For an imported challenge, the second column holds the challenger's name and
					// numbers, and each side is colored by comparison. Fewer moves wins, and a
					// higher score wins.
					TextView othersTitle = (TextView)popupLayout.findViewById(Ids.othersTitle);
					othersTitle.setText(game.challengerName + "'s Score");

					myBestMove.setText(Integer.toString(game.challengeMoves));
					myBestScore.setText(Integer.toString(game.challengeScore));
					myBestTime.setText(PlatformBridge.formatTime(game.challengeTime));

					colorScores(yourMoveValue, myBestMove, true);
					colorScores(yourScoreValue, myBestScore, false);

					// Time is compared on raw seconds here rather than through colorScores, whose
					// parsing expects plain integer text. Lower elapsed time wins, and equal times
					// leave the colors unchanged.
					if(game.elapsedSeconds < game.challengeTime) {
						yourTimeValue.setTextColor(Color.GREEN);
						myBestTime.setTextColor(Color.RED);
					} else if(game.elapsedSeconds > game.challengeTime) {
						yourTimeValue.setTextColor(Color.RED);
						myBestTime.setTextColor(Color.GREEN);
					}

					// These run after the comparison, so a new personal best replaces the green or
					// red on the player's value with the accent color.
					if (GameScreen.current.isNewBestMoves) {
						bestMoveTitle.setTextColor(winColor);
						yourMoveValue.setTextColor(winColor);
					}

					if (GameScreen.current.isNewBestScore) {
						bestScoreTitle.setTextColor(winColor);
						yourScoreValue.setTextColor(winColor);
					}

					if (GameScreen.current.isNewBestTime) {
						bestTimeTitle.setTextColor(winColor);
						yourTimeValue.setTextColor(winColor);
					}

					// The new-best label stays hidden for a challenge game, even when a best was
					// set.
					newBestLabel.setVisibility(View.INVISIBLE);
				}

				Button challengeOthersButton = (Button)popupLayout.findViewById(Ids.challengeOthersButton);
				challengeOthersButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						game.showShareMenu();
					}
				});

				ImageView trophy = (ImageView)popupLayout.findViewById(Ids.trophy);
				// The trophy image and its pulse are set only when the game reports a new best.
				// Otherwise the view keeps whatever the inflated layout gives it.
				if(game.isNewBestMoves || game.isNewBestScore || game.isNewBestTime) {
					Drawable trophyIcon = getResources().getDrawable(DrawableIds.trophy);
					trophyIcon.setFilterBitmap(true);
					trophy.setImageDrawable(trophyIcon);
					// Scales between 100% and 70% around the center, reversing every 700 ms with
					// no end, so one full pulse takes 1.4 s.
					Animation trophyAnimation = new ScaleAnimation(1.0f, 0.7f, 1.0f, 0.7f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					trophyAnimation.setDuration(700);
					trophyAnimation.setRepeatMode(Animation.REVERSE);
					trophyAnimation.setRepeatCount(Animation.INFINITE);
					trophyAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
					trophy.setAnimation(trophyAnimation);
					trophyAnimation.start();
				}
				// A fresh popup is built on every call and replaces menuPopup. The back key,
				// dismissResultPopup and rotation handling act on whichever one is current.
				menuPopup = new PopupWindow(popupLayout);
				// WRAP_CONTENT in both directions lets the popup take the size of the inflated
				// layout.
				menuPopup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				Button closeButton = (Button) popupLayout.findViewById(Ids.closeButton);
				Button playButton = (Button) popupLayout.findViewById(Ids.playButton);
				closeButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closing through this button also fires the dismiss listener set below,
						// so the overlay is hidden.
						menuPopup.dismiss();
					}
				});
				playButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Play dismisses first, so the overlay is gone before the new-game dialog
						// opens.
						menuPopup.dismiss();
						showNewGameMenu();
					}
				});

				// The overlay is shown before the popup so taps outside the popup cannot reach the
				// game or the bar. The dismiss listener reverses this whichever way the popup is
				// closed.
				showOverlay();

				menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						hideOverlay();
					}
				});

				// Centered on rootLayout, the same root view the splash layout is added to and
				// removed from.
				menuPopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
			}
		});
	}

	@Override
	public void initApp() {
		// game is created first and then shared as app. waitForApp spins until app is non-null, so
		// this assignment is what releases it.
		createGame();
		app = game;
	}

	public void createGame() {
		// Subclasses must override this to assign game. The base version throws, so initApp fails
		// without an override.
		throw new UnsupportedOperationException("You need to init the specific Solitaire instance in initSolitaire()");
	}

	@Override
	public EmptyResult getSettings() {
        return null;
    }

	@Override
	public void showNewGameMenu() {
		// While the cards are in the flipped state, the request is dropped rather than queued.
		if(game.isCardsFlipped) {
			return;
		}

		Timer timer = new Timer();

		final Activity self = this;
		// The dialog is built on the main thread, and the chosen action is posted back to the
		// render thread so game state changes happen on the thread that runs the game.
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(self);
				builder.setTitle(StyleIds.menuTitle).setItems(LayoutIds.gameMenuItems, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The 'which' argument contains the index position
						// of the selected item
						Runnable r = null;

						// Item 0 clears both the saved and the imported game, calls newGame(false)
						// and is tracked as a new game. Item 1 clears only the saved game, calls
						// newGame(true) and is tracked as a restart. Any other index does nothing.
						if(which == 0) {
							r = new Runnable() {
								@Override
								public void run() {
									game.clearSavedGame();
									game.clearImportedGame();
									game.newGame(false);
									game.trackNewGame();
								}
							};
						} else if(which == 1) {
							r = new Runnable() {
								@Override
								public void run() {
									game.clearSavedGame();
									game.newGame(true);
									game.trackRestartGame();
								}
							};
						}

						if(r != null) {
							Gdx.app.postRunnable(r);
						}
					}
				});
				Dialog dialog = builder.create();
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.show();
			}
		});
	}

	@Override
	public void hideBottomBar() {
		// This only ever hides the bar, since toggleBottomBar toggles and is reached here only while
		// the bar is showing.
		if(barVisible) {
			toggleBottomBar();
		}
	}

	@Override
	public void toggleBottomBar() {
		// barVisible is read and flipped inside the UI runnable, so the toggles apply in the order
		// they were posted.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(!barVisible) {
					barVisible = true;
					Animation fadeIn = new AlphaAnimation(0f, 1f);
					fadeIn.setInterpolator(new DecelerateInterpolator());
					fadeIn.setDuration(200);
					fadeIn.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationEnd(Animation animation) {
							AppFacade.log("Animation ended");
							// Alpha is set to 1 when the fade-in ends so the bar stays fully
							// opaque afterwards.
							bottomBar.setAlpha(1f);
							bottomBar.requestLayout();
						}
						public void onAnimationRepeat(Animation animation) {}
						public void onAnimationStart(Animation animation) {}
					});
					bottomBar.setAnimation(fadeIn);
					bottomBar.startAnimation(fadeIn);

					bottomBar.setVisibility(View.VISIBLE);
					AppFacade.log("Bottom bar should now be showing");
				} else {
					barVisible = false;
					Animation fadeOut = new AlphaAnimation(1f, 0f);
					fadeOut.setInterpolator(new AccelerateInterpolator());
					fadeOut.setDuration(200);
					fadeOut.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationEnd(Animation animation) {
							AppFacade.log("Animation ended");
							bottomBar.requestLayout();
						}
						public void onAnimationRepeat(Animation animation) {}
						public void onAnimationStart(Animation animation) {}
					});
					bottomBar.setAnimation(fadeOut);
					bottomBar.startAnimation(fadeOut);

					// Visibility is set right after the fade starts. The running animation still
					// draws the fade, and the bar stays hidden once it finishes.
					bottomBar.setVisibility(View.INVISIBLE);
					AppFacade.log("Bottom bar should now be hidden");
				}
			}
		});
	}

	@Override
	public void shareStats(String text) {
		// Stats shares use the picker code, so afterSharing tracks them as stats shares.
		shareText(text, pickerRequestCode);
	}

	@Override
	public void shareChallengeLink(String link) {
		// The link gets the app name plus " Challenge" as its title, no subject and the game's
		// challenge image. It goes out under linkRequestCode so afterSharing tracks it as a link
		// share.
		String shareTitle = game.appName + " Challenge";
		String shareSubject = null;
		String shareImage = game.challengeImageUrl();
		createShortLink(link, shareTitle, shareSubject, shareImage, linkRequestCode, true, 1);
	}

	@Override
	public void hideSplashImage() {
		if(AppFacade.isDebug()) System.out.println("Dismissing native splash screen...");
		// Removes the layout added by showSplashImage, so splashLayout must already have been set.
		rootLayout.removeView(splashLayout);
	}

    @Override
    public void showSplashImage(final int splashResource) {
        splashLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams splashLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		splashLayout.setBackgroundColor(Color.WHITE);

        splashImage = new ImageView(this);
		RelativeLayout.LayoutParams splashImageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		splashImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		// Looks up the platform's status bar height dimension. If the id is not found, the height
		// stays 0.
		int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
		int statusBarHeight = 0;
		if (resourceId > 0) {
			statusBarHeight = this.getResources().getDimensionPixelSize(resourceId);
		}

		int yOffset = statusBarHeight;

		if(AppFacade.isDebug()) System.out.println("Offsetting by status bar height of " + statusBarHeight);

        splashImage.setImageResource(DrawableIds.splash);

		rootLayout.addView(splashLayout, splashLayoutParams);
		splashLayout.addView(splashImage, splashImageParams);

		float screenHeight = DeviceInfo.getScreenHeight(this);
		// The drawable's intrinsic height is used to center the image vertically on the screen.
		float splashHeight = splashImage.getDrawable().getIntrinsicHeight();

		if(AppFacade.isDebug()) {
			System.out.println("Screen height is " + screenHeight);
			System.out.println("Splash image height is " + splashHeight);
		}

		// Only shift up by the status bar when the real and usable heights match
		float heightDifference = DeviceInfo.getRealScreenHeight(this) - DeviceInfo.getScreenHeight(this);
		// With a 63 px status bar, a 2340 px screen and a 400 px splash, equal real and usable
		// heights give y = 1170 - 200 - 63 = 907. Different heights give 970.
		float yOffsetFinal = (heightDifference == 0) ? yOffset : 0;
		splashImage.setY((screenHeight / 2f) - (splashHeight / 2f) - yOffsetFinal);
    }

	@Override
	public boolean isShareRequest(int requestCode) {
		// The three codes are distinct (base, +1, +2), so each one maps to exactly one branch of
		// afterSharing.
		return requestCode == pickerRequestCode || requestCode == fileRequestCode || requestCode == linkRequestCode;
	}

	@Override
	public void afterSharing(int requestCode, String shareType, boolean completed) {
		// Each known share kind is tracked whether or not it completed. Only a completed share
		// queues an interstitial strategy with the ad manager, and file and link shares queue the
		// same event.
		if (requestCode == pickerRequestCode) {
			GameEvents.trackShareStats(shareType);
			if (completed) {
				AppodealAdManager.setPendingStrategy(GameEvent.SHARE_STATS);
			}
		} else if (requestCode == fileRequestCode) {
			GameEvents.trackShareChallenge(GameEvents.ShareType.FILE, shareType);
			if (completed) {
				AppodealAdManager.setPendingStrategy(GameEvent.SHARE_CHALLENGE_GAME);
			}
		} else if (requestCode == linkRequestCode) {
			GameEvents.trackShareChallenge(GameEvents.ShareType.LINK, shareType);
			if (completed) {
				AppodealAdManager.setPendingStrategy(GameEvent.SHARE_CHALLENGE_GAME);
			}
		}
	}

    @Override
    public boolean isTallScreen() {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Longer side over shorter side, so orientation does not matter. 1080x2340 gives about
            // 2.17, which counts as tall, while 1080x1920 gives 1.78.
            double screenRatio = (Math.max(metrics.heightPixels, metrics.widthPixels) * 1.0d) / (Math.min(metrics.heightPixels, metrics.widthPixels));

            AppFacade.log("Screen ratio is " + screenRatio);

            if (screenRatio > 2.1d) return true;
        } catch(Exception e) {
            // Any exception while measuring is printed, and the screen is then reported as not
            // tall.
            e.printStackTrace();
        }

        return false;
    }

	@Override
	public void runInBackground(Runnable runnable) {
		runOnUiThread(runnable);
	}

	/**
	 * Blocks the calling thread in three stages. It first spins until initApp has assigned
	 * app. It then marks the game ready and spins until isStarted reports true. Finally it sleeps
	 * in 500 ms steps for as long as isPaused reports true. Calling it on the UI or render thread
	 * stalls that thread for the whole wait.
	 */
	@Override
	public void waitForApp() {
		while(app == null) {
			Thread.yield();
		}

		game.ready = true;

		while(!app.isStarted()) {
			Thread.yield();
		}

		while(app.isPaused()) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public Map<String, Object> getRemoteDefaults() {
		// Interstitial strategy lists are JSON array strings. The live key and the test key both
		// default to the same three names.
		Map<RemoteConfigKey, Object> rc = new HashMap();
		rc.put(RemoteConfigKey.interstitialStrategies, "[\"new_game\",\"share_challenge_game\",\"share_stats\"]");
		rc.put(RemoteConfigKey.interstitialStrategiesTest, "[\"new_game\",\"share_challenge_game\",\"share_stats\"]");
		Map<String, Object> r = super.getRemoteDefaults();

		// Local entries are written by key name over the launcher's defaults, so they replace any
		// inherited values for those two keys.
		for(RemoteConfigKey k: rc.keySet()) {
			r.put(k.getName(), rc.get(k));
		}

		return r;
	}
}
