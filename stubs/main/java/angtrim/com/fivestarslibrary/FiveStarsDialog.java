// Stand-in for the FiveStarsDialog rating library (a fork). showAfter(n) counts launches in
// SharedPreferences and, from the n-th on, shows a dialog with five stars until the user rates
// or chooses "Never". The stars go to the ReviewListener; fewer than four open a feedback e-mail
// to the support address, four or five the app's store page.
package angtrim.com.fivestarslibrary;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.widget.RatingBar;

public class FiveStarsDialog {
	private static final String PREFS = "stub_five_stars", LAUNCHES = "launches", DISABLED = "disabled";

	private final Context context;
	private final String supportEmail;
	private final SharedPreferences prefs;
	private ReviewListener reviewListener;
	private Integer starColor;
	private String appName = "", emailBody = "";

	public FiveStarsDialog(Context context, String supportEmail) {
		this.context = context;
		this.supportEmail = supportEmail;
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void setReviewListener(ReviewListener listener) {
		reviewListener = listener;
	}

	/** Undoes an earlier "Never" or rating, so the dialog may show again. */
	public void enable() {
		prefs.edit().putBoolean(DISABLED, false).commit();
	}

	public FiveStarsDialog setStarColor(int color) {
		starColor = color;
		return this;
	}

	public FiveStarsDialog setAppName(String name) {
		appName = name;
		return this;
	}

	public FiveStarsDialog setEmailBody(String body) {
		emailBody = body;
		return this;
	}

	/** Counts this launch; shows the dialog once at least numberOfAccess launches were counted. */
	public void showAfter(int numberOfAccess) {
		int launches = prefs.getInt(LAUNCHES, 0) + 1;
		prefs.edit().putInt(LAUNCHES, launches).commit();
		if (!prefs.getBoolean(DISABLED, false) && launches >= numberOfAccess) {
			show();
		}
	}

	private void show() {
		final RatingBar stars = new RatingBar(context);
		stars.setNumStars(5);
		stars.setStepSize(1);
		if (starColor != null) stars.setProgressTintList(ColorStateList.valueOf(starColor));
		new AlertDialog.Builder(context)
				.setTitle("Rate " + appName)
				.setMessage("How many stars would you give " + appName + "?")
				.setView(stars)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						rated((int) stars.getRating());
					}
				})
				.setNeutralButton("Not now", null)
				.setNegativeButton("Never", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(DISABLED, true).commit();
					}
				})
				.show();
	}

	private void rated(int count) {
		if (count < 1) return;
		prefs.edit().putBoolean(DISABLED, true).commit();
		if (reviewListener != null) reviewListener.onReview(count);
		Intent intent;
		if (count < 4) {
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + supportEmail));
			intent.putExtra(Intent.EXTRA_SUBJECT, appName + " feedback");
			intent.putExtra(Intent.EXTRA_TEXT, emailBody);
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
