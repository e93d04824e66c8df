/*
 * Shows a PopupWindow anchored to the bottom of the screen, holding privacy text and action
 * buttons, over a black overlay that fades in to 30% opacity on the root view. showPopup inflates
 * the layout, picks the text from policyUpdated, wires the buttons and adds the overlay, all
 * inside a Runnable passed to AppFacade.runInBackground. Each dismissal path fades the overlay
 * out, which removes it from the root when the fade ends, dismisses the popup, then notifies the
 * PrivacyPromptListener on a new thread with both flags. optOutEnabled decides whether the
 * do-not-sell and close buttons are shown and whether consenting also closes the popup.
 */
package app.consent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.core.AppFacade;
import app.privacy.PrivacyManager;
import app.privacy.PrivacyPromptListener;

/**
 * Bottom popup with consent, do-not-sell and close actions over a dimmed overlay. configure must
 * run first, and rootView must be a ViewGroup because the overlay is added to it by casting.
 */
public class ConsentPopup {

    /**
     * Selects the "updated" or the plain policy text, and is passed back to the listener with
     * every call.
     */
    public boolean policyUpdated = false;

    /**
     * When true, the do-not-sell and close buttons are visible and consenting leaves the popup
     * open; when false, both buttons are GONE and consenting dismisses the popup.
     */
    public boolean optOutEnabled = false;

    /**
     * Created anew by each showPopup run; fadeOut removes whichever overlay is current from
     * rootView once its animation ends.
     */
    public RelativeLayout overlay;

    public Activity activity;

    public View rootView;

    public PrivacyPromptListener listener;

    public final void showPopup() {

        // All view work below, including adding the overlay, happens inside this Runnable, so
        // showPopup returns before the popup is visible.
        AppFacade.runInBackground(new Runnable() {

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public void run() {

                Activity activity = getActivity();

                LayoutInflater inflater = activity.getLayoutInflater();

                final View view = inflater.inflate(LayoutIds.confirmLayout, null);

                Button consentButton = (Button) view.findViewById(ViewIds.consentButton);

                final Button doNotSellButton = (Button) view.findViewById(ViewIds.doNotSellButton);

                Button closeButton = (Button) view.findViewById(ViewIds.closeButton);

                TextView consentInfo = (TextView) view.findViewById(ViewIds.infoText);

                String info = "We've updated our Privacy Policy! Please review it to learn more about how we and our partners collect and use your data.";

                // The first text is kept only when policyUpdated is true; otherwise it is replaced
                // by the general review message.
                if (isPolicyUpdated()) {
                    consentInfo.setText(info);
                } else {
                    info = "Please review our Privacy Policy to learn more about how we and our partners collect and use your data.";
                    consentInfo.setText(info);
                }
                final ImageButton headerButton = (ImageButton) view.findViewById(ViewIds.headerButton);

                final PopupWindow popupWindow = new PopupWindow(view);
                // Full width and content height, so the popup spans the screen width and is only
                // as tall as its layout.
                popupWindow.setWindowLayoutMode(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                setOverlay(new RelativeLayout(activity));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                //Light Dismiss functionality

                getOverlay().setBackgroundColor(Color.parseColor("#000000"));
                // Starts INVISIBLE so solid black is never drawn before fading; fadeIn makes it
                // VISIBLE when its animation starts.
                getOverlay().setVisibility(View.INVISIBLE);
                // Tapping the overlay dismisses the prompt the same way as the header and close
                // buttons.
                getOverlay().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissOverlay();
                        popupWindow.dismiss();
                        // The listener runs on a fresh thread, off the thread that handled the
                        // click, so listener code must not touch views directly.
                        new Thread() {
                            @Override
                            public void run() {
                                getListener().onPromptDismissed(isPolicyUpdated(), isOptOutEnabled());
                            }
                        }.start();
                    }
                });


                ((android.view.ViewGroup) getRootView()).addView(getOverlay(), params);

                // Dims the header image to alpha 128 of 255 while pressed and restores 255 on
                // release; returning false leaves the event unconsumed, so the click listener
                // below still fires.
                headerButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                            headerButton.setImageAlpha(128);
                        } else if (motionEvent.getAction() == android.view.MotionEvent.ACTION_UP) {
                            headerButton.setImageAlpha(255);
                        }
                        return false;
                    }
                });
                // Same three steps as the overlay tap: fade the overlay out, dismiss the popup,
                // then notify the listener on a new thread.
                headerButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissOverlay();
                        popupWindow.dismiss();
                        new Thread() {
                            @Override
                            public void run() {
                                getListener().onPromptDismissed(isPolicyUpdated(), isOptOutEnabled());
                            }
                        }.start();
                    }
                });

                // The close button is visible only when optOutEnabled is true, so users can reach
                // this listener only in that case.
                closeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissOverlay();
                        popupWindow.dismiss();
                        new Thread() {
                            @Override
                            public void run() {
                                getListener().onPromptDismissed(isPolicyUpdated(), isOptOutEnabled());
                            }
                        }.start();
                    }
                });

                // On a new thread the listener is told of consent and the policy is opened. With
                // optOutEnabled false the prompt then closes; with it true the popup stays open
                // for the do-not-sell or close choice.
                consentButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new Thread() {
                            @Override
                            public void run() {
                                getListener().onConsentGiven(isPolicyUpdated(), isOptOutEnabled());
                                PrivacyManager.openPrivacyPolicy();
                                if (!isOptOutEnabled()) {
                                    // Dismissal is posted through AppFacade.runInBackground
                                    // instead of running on the consent thread, the same way
                                    // showPopup built the views.
                                    AppFacade.runInBackground(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissOverlay();
                                            popupWindow.dismiss();
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    getListener().onPromptDismissed(isPolicyUpdated(), isOptOutEnabled());
                                                }
                                            }.start();
                                        }
                                    });
                                }
                            }
                        }.start();
                    }
                });

                // The do-not-sell handler is attached only here; with optOutEnabled false the
                // button is GONE and gets no listener.
                if (isOptOutEnabled()) {
                    doNotSellButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissOverlay();
                            popupWindow.dismiss();
                            // The toast confirms the choice at once, before onDoNotSellClicked
                            // runs on its own thread.
                            Toast.makeText(getActivity(), "Your opt-out choice has been processed.",
                                    Toast.LENGTH_LONG).show();
                            new Thread() {
                                @Override
                                public void run() {
                                    getListener().onDoNotSellClicked(isPolicyUpdated(), isOptOutEnabled());
                                }
                            }.start();
                        }
                    });
                    doNotSellButton.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.VISIBLE);
                } else {
                    // GONE rather than INVISIBLE, so neither button keeps its space in the layout.
                    doNotSellButton.setVisibility(View.GONE);
                    closeButton.setVisibility(View.GONE);
                }
                popupWindow.setAnimationStyle(WindowStyles.popupAnimationStyle);
                // PopupWindow elevation is given in pixels, so 40 casts a shadow whose apparent
                // depth depends on screen density.
                popupWindow.setElevation(40);
                // The overlay begins fading in just before the popup appears at the bottom of the
                // root view with zero x and y offsets.
                showOverlay();
                popupWindow.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
            }
        });
    }

    /**
     * Stores the arguments, then shows immediately. A non-Activity activity fails here with a
     * ClassCastException; a rootView that is not a ViewGroup fails only when the popup is
     * shown.
     */
    public void configure(boolean policyUpdated, boolean optOutEnabled, Object activity, Object rootView, PrivacyPromptListener listener) {
        // All five fields are overwritten before showing, so calling configure again shows another
        // popup with a new overlay and the new flags.
        this.policyUpdated = policyUpdated;
        this.optOutEnabled = optOutEnabled;
        this.activity = (Activity) activity;
        this.rootView = (View) rootView;
        this.listener = listener;
        showPopup();
    }

    private void showOverlay() {

        fadeIn();

    }

    private void dismissOverlay() {

        fadeOut();

    }

    public final void fadeOut() {

        // Fades from 0.30 alpha to 0 over 500 ms; setFillAfter holds the overlay at 0 until it is
        // removed at the end.
        Animation animation = new AlphaAnimation(0.30f, 0.0f);
        animation.setDuration(500);
        animation.setRepeatCount(0);
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        getOverlay().clearAnimation();
        getOverlay().setAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // do Nothing
            }

            // Removing the overlay here rather than right away lets the fade finish first; the
            // cast requires rootView to be a ViewGroup.
            @Override
            public void onAnimationEnd(Animation animation) {
                ((android.view.ViewGroup) getRootView()).removeView(getOverlay());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // do Nothing
            }
        });
        animation.start();

    }

    public final void fadeIn() {

        // Mirrors fadeOut, going from 0 to 0.30 alpha over 500 ms and held at 0.30 by
        // setFillAfter, so the black overlay ends as a 30% dim.
        Animation animation = new AlphaAnimation(0.0f, 0.30f);
        animation.setDuration(500);
        animation.setRepeatCount(0);
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        getOverlay().clearAnimation();
        getOverlay().setAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Visibility changes only here, so the overlay is drawn only once the fade has
                // begun.
                getOverlay().setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }


            @Override
            public void onAnimationRepeat(Animation animation) {
                // do Nothing
            }
        });
        animation.start();

    }


    private RelativeLayout getOverlay() {
        return overlay;
    }


    /**
     * Returns the layout it stores; showPopup ignores the return value.
     */
    private RelativeLayout setOverlay(RelativeLayout overlay) {
        this.overlay = overlay;
        return overlay;
    }


    private Activity getActivity() {
        return activity;
    }

    private View getRootView() {
        return rootView;
    }

    private PrivacyPromptListener getListener() {
        return listener;
    }

    private boolean isPolicyUpdated() {
        return policyUpdated;
    }

    private boolean isOptOutEnabled() {
        return optOutEnabled;
    }

}
