package stubs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.appodeal.ads.Appodeal;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.brivoria.solitaire.pyramid.AndroidLauncher;
import com.brivoria.solitaire.pyramid.SplashActivity;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.core.Prefs;
import app.solitaire.GameApp;
import app.solitaire.GameScreen;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host stand-in: does what Android and the GL thread do for the app under Robolectric. It
 * launches SplashActivity with the launcher intent, follows the intent it starts to
 * AndroidLauncher, then drives frames of the libGDX view.
 */
public final class GameHost {
	public static final GL10 GL = (GL10) Proxy.newProxyInstance(GameHost.class.getClassLoader(),
			new Class<?>[]{GL10.class}, new InvocationHandler() {
				@Override
				public Object invoke(Object proxy, Method method, Object[] args) {
					if (method.getName().equals("glGetString")) return "OpenGL ES 2.0";
					return method.getReturnType() == int.class ? 0 : null;
				}
			});

	private GameHost() {
	}

	/** Launches the app as the launcher does, with optional intent data, until the game is ready. */
	public static AndroidLauncher start(Uri data) {
		// A screen, preference store or initialized ad SDK left by an earlier launch in this JVM is
		// not this launch's (a new process starts without them)
		GameScreen earlier = GameScreen.current;
		Prefs.store = null;
		Appodeal.appKey = null;
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		if (data != null) {
			launch = new Intent(Intent.ACTION_VIEW, data);
		}
		launch.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
		Robolectric.buildActivity(SplashActivity.class, launch).setup();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class, next).setup().get();
		AndroidGraphics graphics = (AndroidGraphics) launcher.getGraphics();
		graphics.onSurfaceCreated(GL, null);
		graphics.onSurfaceChanged(GL, 720, 1280);
		for (int i = 0; i < 3000 && (GameScreen.current == earlier || !isReady()); i++) {
			frames(launcher, 1);
		}
		return launcher;
	}

	/** Marks the tutorial done, as a returning player has it, so no first-run offer comes during a run. */
	public static void markTutorialDone() {
		RuntimeEnvironment.getApplication().getSharedPreferences("PyramidPrefs", 0).edit().putBoolean("TutorialDone", true).commit();
	}

	public static boolean isReady() {
		return GameScreen.current != null && GameScreen.current.isReady();
	}

	/** A finger's tap on an actor of the game's stage (down and up at its centre), then two frames. */
	public static void tap(AndroidLauncher launcher, Actor actor) {
		Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		for (InputEvent.Type type : new InputEvent.Type[]{InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
			InputEvent event = new InputEvent();
			event.setStage(GameApp.stage);
			event.setType(type);
			event.setStageX(p.x);
			event.setStageY(p.y);
			event.setTouchFocus(false); // The stage's own touchUp would drop the focus
			actor.fire(event);
		}
		frames(launcher, 2);
	}

	/**
	 * Draws frames until a dialog with this title (or first list item) shows; some dialogs come
	 * from threads that sleep first.
	 */
	public static AlertDialog dialog(AndroidLauncher launcher, String title) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				AlertDialog a = (AlertDialog) d;
				Object first = a.getListView() == null ? null : a.getListView().getAdapter().getItem(0);
				if (a.isShowing() && (title.equals(String.valueOf(shadowOf(a).getTitle())) || title.equals(first))) {
					return a;
				}
			}
			Thread.sleep(5);
			frames(launcher, 1);
		}
		throw new AssertionError("No dialog " + title);
	}

	/** Draws n frames, running the UI thread's posted work and letting time pass between them. */
	public static void frames(AndroidLauncher launcher, int n) {
		AndroidGraphics graphics = (AndroidGraphics) launcher.getGraphics();
		for (int i = 0; i < n; i++) {
			graphics.onDrawFrame(GL);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}
}
