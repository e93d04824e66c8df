/*
 * Shows a privacy notice in a PopupWindow at the bottom of an anchor view, dims the area behind
 * it, and reports the user's choice to a PromptHandler. show copies its arguments into fields and
 * calls buildAndShow. Its runnable inflates the layout, adds a black dim layer to the anchor view,
 * wires the buttons, fades the layer in and shows the popup. Each path that closes the popup runs
 * fadeOut, dismisses the window and calls the handler on a new thread, and fadeOut removes the dim
 * layer once its animation ends. The fields hold one showing's state, so each display needs its
 * own instance.
 */
package app.consent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.privacy.PrivacyManager;
import app.privacy.PromptHandler;
import app.core.AppFacade;

public class PrivacyNoticePopup {
    public PromptHandler dismissListener;
    public Activity activity;
    public View anchorView;
    public String message;
    public String buttonLabel;
    /**
     * This is true only when buttonLabel is non-null and non-empty. It controls whether the action
     * and cancel buttons appear and whether the policy button also closes the notice.
     */
    public boolean hasButton = false;
    /**
     * This is assigned inside buildAndShow's runnable, so fadeIn and fadeOut work only after that
     * runnable has run.
     */
    public RelativeLayout dimLayer;

    /**
     * Displays a consent dialog
     *
     * @param message       The message to display
     * @param buttonLabel   The label of the optional action button
     * @param activity      The activity to display the dialog in
     * @param anchorView    The nearest parent View to anchor the dialog to
     * @param dismissListener The PromptHandler for dialog actions
     */
    public void show(String message, String buttonLabel, Object activity, Object anchorView, PromptHandler dismissListener) {
        this.message = message;
        this.buttonLabel = buttonLabel;
        // These casts throw ClassCastException if the caller passes anything other than an
        // Activity and a View.
        this.activity = (Activity) activity;
        // anchorView must in fact be a ViewGroup, because the dim layer is later added to it
        // through that cast.
        this.anchorView = (View) anchorView;
        this.dismissListener = dismissListener;

        // For example, a null or "" label hides the action and cancel buttons, while any other
        // text shows both with that text on the action button.
        if (buttonLabel != null && !buttonLabel.equals("")) {
            hasButton = true;
        } else {
            hasButton = false;
        }

        // All view work happens in the runnable that buildAndShow hands to
        // AppFacade.runInBackground.
        buildAndShow();
    }

    public final void buildAndShow() {
        // Build the UI
        AppFacade.runInBackground(new Runnable() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void run() {
                final Activity context = activity;
                // The layout is inflated with no parent. Its window size comes from
                // setWindowLayoutMode below: full width and wrapped height.
                View popupView = context.getLayoutInflater().inflate(LayoutIds.popupLayout, null);
                final Button policyButton = (Button) popupView.findViewById(ViewIds.policyButton);
                final Button actionButton = (Button) popupView.findViewById(ViewIds.actionButton);
                final Button cancelButton = (Button) popupView.findViewById(ViewIds.cancelButton);
                TextView labelView = (TextView) popupView.findViewById(ViewIds.messageText);
                labelView.setText(message);
                final ImageButton closeImage = (ImageButton) popupView.findViewById(ViewIds.closeButton);

                final PopupWindow popup = new PopupWindow(popupView);
                popup.setWindowLayoutMode(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                // Setup dim layer to cover the background and disable user interaction
                dimLayer = new RelativeLayout(context);
                RelativeLayout.LayoutParams dimParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // The layer is added INVISIBLE and fadeIn's start callback makes it visible, so it
                // never shows as solid black.
                dimLayer.setBackgroundColor(Color.parseColor("#000000"));
                dimLayer.setVisibility(View.INVISIBLE);
                // Tapping the dimmed area counts as a dismissal, the same as the close icon and
                // the cancel button.
                dimLayer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fadeOut();
                        popup.dismiss();
                        // onDismiss runs on a new thread, so the handler is called off the thread
                        // that handled the click.
                        final Thread t = new Thread() {
                            @Override
                            public void run() {
                                dismissListener.onDismiss();
                            }
                        };
                        t.start();
                    }
                });
                ((android.view.ViewGroup) anchorView).addView(dimLayer, dimParams);

                closeImage.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Dim the close icon while it is pressed
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            closeImage.setImageAlpha(128);
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            closeImage.setImageAlpha(255);
                        }
                        // Returning false leaves the event unconsumed, so the click listener below
                        // still fires after the alpha change.
                        return false;
                    }
                });

                closeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fadeOut();
                        popup.dismiss();
                        final Thread t = new Thread() {
                            @Override
                            public void run() {
                                dismissListener.onDismiss();
                            }
                        };
                        t.start();
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fadeOut();
                        popup.dismiss();
                        final Thread t = new Thread() {
                            @Override
                            public void run() {
                                dismissListener.onDismiss();
                            }
                        };
                        t.start();
                    }
                });

                policyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // onPromptAccepted and then openPrivacyPolicy run on a new thread, in that
                        // order, and the popup stays open at first.
                        Thread t = new Thread() {
                            @Override
                            public void run() {
                                dismissListener.onPromptAccepted();
                                PrivacyManager.openPrivacyPolicy();

                                // With no action button, following the policy link also closes the
                                // notice. The closing steps go back through runInBackground
                                // because this code runs on a plain thread.
                                if (!hasButton) {
                                    AppFacade.runInBackground(new Runnable() {
                                        @Override
                                        public void run() {
                                            fadeOut();
                                            popup.dismiss();
                                            final Thread t = new Thread() {
                                                @Override
                                                public void run() {
                                                    dismissListener.onDismiss();
                                                }
                                            };
                                            t.start();
                                        }
                                    });
                                }
                            }
                        };
                        t.start();
                    }
                });

                if (hasButton) {
                    actionButton.setText(buttonLabel);
                    // The action button reports onPromptDeclined instead of onDismiss, after the
                    // same fade and dismiss steps.
                    actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fadeOut();
                            popup.dismiss();
                            final Thread t = new Thread() {
                                @Override
                                public void run() {
                                    dismissListener.onPromptDeclined();
                                }
                            };
                            t.start();
                        }
                    });
                    actionButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                } else {
                    // With no label, both the action and cancel buttons are removed from the
                    // layout. The close icon, the dim layer and the policy button remain as ways
                    // to close the notice.
                    actionButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                }

                popup.setAnimationStyle(WindowStyles.popupAnimationStyle);
                // An elevation of 40 draws the popup's shadow above the dim layer.
                popup.setElevation(40.0f);
                // fadeIn runs just before showAtLocation, so the dimming starts together with the
                // popup.
                fadeIn();
                popup.showAtLocation(anchorView, Gravity.BOTTOM, 0,0);
            }
        });
    }

    public final void fadeIn() {
        // Show dim layer
        Animation anim = new AlphaAnimation(0.0f, 0.3f);
        // Alpha goes from 0 to 0.3 over 500 ms. setFillAfter keeps the layer at 30 percent black
        // after the animation ends.
        anim.setDuration(500);
        anim.setRepeatCount(0);
        anim.setFillAfter(true);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        dimLayer.clearAnimation();
        dimLayer.setAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Visibility switches here and not before, so the layer first appears at alpha 0.
                dimLayer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        anim.start();
    }

    public final void fadeOut() {
        // Hide dim layer
        Animation anim = new AlphaAnimation(0.3f, 0.0f);
        // This mirrors fadeIn, going from 0.3 back to 0 over 500 ms, and clearAnimation stops any
        // fade-in still running.
        anim.setDuration(500);
        anim.setRepeatCount(0);
        anim.setFillAfter(true);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        dimLayer.clearAnimation();
        dimLayer.setAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            // The layer is removed only when the fade ends, so it keeps covering the anchor view
            // while it fades, and afterwards the anchor view has no dim child.
            @Override
            public void onAnimationEnd(Animation animation) {
                ((android.view.ViewGroup) anchorView).removeView(dimLayer);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        anim.start();
    }
}
