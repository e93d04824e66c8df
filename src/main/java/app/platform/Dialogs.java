/*
 * Static wrapper around the gdx-dialogs library that creates button, progress and text-prompt
 * dialogs and shows or dismisses them. install must be called first, because every create method
 * asks the static dialogs field for a new instance. The show methods pass through showDialogAsync,
 * which picks a thread strategy from AppFacade flags. It then reaches showDialog, which calls
 * build and show for the matching dialog type.
 */
package app.platform;

import de.tomgrill.gdxdialogs.core.GDXDialogs;
import de.tomgrill.gdxdialogs.core.GDXDialogsSystem;
import de.tomgrill.gdxdialogs.core.dialogs.GDXButtonDialog;
import de.tomgrill.gdxdialogs.core.dialogs.GDXProgressDialog;
import de.tomgrill.gdxdialogs.core.dialogs.GDXTextPrompt;
import de.tomgrill.gdxdialogs.core.listener.ButtonClickListener;
import de.tomgrill.gdxdialogs.core.listener.TextPromptListener;

import app.core.AppFacade;
import app.core.KeyValueBase;

public class Dialogs {
    /**
     * Stays null until install is called; any create method called before that throws a
     * NullPointerException.
     */
    public static GDXDialogs dialogs;

    /**
     * Dispatches on the runtime type because the three dialog classes share no common build method
     * here; a null dialog falls through to the else branch and fails on getClass.
     */
    public static void showDialog(final Object dialog) {
        if (dialog instanceof GDXTextPrompt) {
            ((GDXTextPrompt)dialog).build().show();
        } else if (dialog instanceof GDXButtonDialog) {
            ((GDXButtonDialog)dialog).build().show();
        } else if (dialog instanceof GDXProgressDialog) {
            ((GDXProgressDialog)dialog).build().show();
        } else {
            throw new IllegalArgumentException("Cannot build and show object of type "+dialog.getClass()+". Expected GDXTextPrompt, GDXButtonDialog, or GDXProgressDialog.");
        }
    }

    public static void showButtonDialog(final GDXButtonDialog dialog) {
        showDialogAsync(dialog);
    }

    public static void showProgressDialog(final GDXProgressDialog dialog) {
        showDialogAsync(dialog);
    }

    public static void showTextPrompt(final GDXTextPrompt prompt) {
        showDialogAsync(prompt);
    }

    /**
     * When isToastLogs holds, a new thread shows the dialog; otherwise, when isToastOff holds, it
     * is posted with runInBackground; when neither flag holds, the dialog is not shown.
     */
    public static void showDialogAsync(final Object dialog) {
        if (AppFacade.isToastLogs()) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    showDialogNow(dialog);
                }
            };
            thread.start();
        } else if (AppFacade.isToastOff()) {
            AppFacade.runInBackground(new Runnable() {
                @Override
                public void run() {
                    showDialogNow(dialog);
                }
            });
        }
    }

    public static void showDialogNow(Object dialog) {
        showDialog(dialog);
    }

    /**
     * Posted with runInBackground and dispatched by type just like showDialog; an unsupported type
     * throws inside that posted runnable rather than in the caller.
     */
    public static void dismissDialog(final Object dialog) {
        AppFacade.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (dialog instanceof GDXTextPrompt) {
                    ((GDXTextPrompt)dialog).dismiss();
                } else if (dialog instanceof GDXButtonDialog) {
                    ((GDXButtonDialog)dialog).dismiss();
                } else if (dialog instanceof GDXProgressDialog) {
                    ((GDXProgressDialog)dialog).dismiss();
                } else {
                    throw new IllegalArgumentException("Cannot build and show object of type "+dialog.getClass()+". Expected GDXTextPrompt, GDXButtonDialog, or GDXProgressDialog.");
                }
            }
        });
    }

    /**
     * Must run before any create method, because it sets the shared dialogs field.
     */
    public static void install() {
        dialogs = GDXDialogsSystem.install();
    }

    /**
     * A message dialog is a one-button dialog labelled "Ok" with no click action.
     */
    public static GDXButtonDialog createMessageDialog(String title, String message) {
        return createButtonDialog(title, message, "Ok", null);
    }

    /**
     * The dialog has exactly one button, so only index 0 can run onClick; a null label falls back
     * to "Ok".
     */
    public static GDXButtonDialog createButtonDialog(String title, String message, String button, final Runnable onClick) {
        GDXButtonDialog dialog = dialogs.newDialog(GDXButtonDialog.class);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setClickListener(new ButtonClickListener() {
            @Override
            public void click(int button) {
                // The null check lets callers pass no action and still get a dialog that simply
                // closes.
                if(button == 0 && onClick != null) {
                    onClick.run();
                }
            }
        });

        if(button == null) {
            dialog.addButton("Ok");
        } else {
            dialog.addButton(button);
        }
        return dialog;
    }

    public static GDXProgressDialog createProgressDialog(String title, String message) {
        GDXProgressDialog dialog = dialogs.newDialog(GDXProgressDialog.class);
        dialog.setTitle(title);
        dialog.setMessage(message);
        return dialog;
    }

    /**
     * A null confirm or cancel label falls back to "Confirm" or "Cancel". On confirm, the typed
     * text is stored under the key "Text" in onConfirm.values before onPromptAccepted runs, so the
     * callback reads it from there.
     */
    public static GDXTextPrompt createTextPrompt(String title, String message, String value, String confirm, final KeyValueBase onConfirm, String cancel, final KeyValueBase onCancel) {
        GDXTextPrompt prompt = dialogs.newDialog(GDXTextPrompt.class);
        prompt.setTitle(title);
        prompt.setMessage(message);
        prompt.setValue(value);
        if(confirm == null) {
            prompt.setConfirmButtonLabel("Confirm");
        } else {
            prompt.setConfirmButtonLabel(confirm);
        }
        if(cancel == null) {
            prompt.setCancelButtonLabel("Cancel");
        } else {
            prompt.setCancelButtonLabel(cancel);
        }
        prompt.setTextPromptListener(new TextPromptListener() {
            @Override
            public void confirm(String text) {
                if(onConfirm != null){
                    onConfirm.values.put("Text", text);
                    onConfirm.onPromptAccepted();
                }
            }

            @Override
            public void cancel() {
                if(onCancel != null){
                    onCancel.onPromptAccepted();
                }
            }
        });
        return prompt;
    }

    /**
     * "No" is added first, so it is button 0 and "Yes" is button 1; the click listener relies on
     * this order.
     */
    public static GDXButtonDialog createYesNoDialog(String title, String message, final Runnable onYes, final Runnable onNo) {
        GDXButtonDialog dialog = dialogs.newDialog(GDXButtonDialog.class);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setClickListener(new ButtonClickListener() {
            @Override
            public void click(int button) {
                if(button == 1 && onYes != null) {
                    onYes.run();
                } else if(button == 0 && onNo != null) {
                    onNo.run();
                }
            }
        });
        dialog.addButton("No");
        dialog.addButton("Yes");
        return dialog;
    }

    /**
     * Same index contract as createYesNoDialog: the no label is added first as button 0 and the
     * yes label second as button 1. A null label falls back to "No" or "Yes".
     */
    public static GDXButtonDialog createYesNoDialogWithLabels(String title, String message, String yes, final Runnable onYes, String no, final Runnable onNo) {
        GDXButtonDialog dialog = dialogs.newDialog(GDXButtonDialog.class);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setClickListener(new ButtonClickListener() {
            @Override
            public void click(int button) {
                if(button == 1 && onYes != null) {
                    onYes.run();
                } else if(button == 0 && onNo != null) {
                    onNo.run();
                }
            }
        });
        if(no == null) {
            dialog.addButton("No");
        } else {
            dialog.addButton(no);
        }
        if(yes == null) {
            dialog.addButton("Yes");
        } else {
            dialog.addButton(yes);
        }
        return dialog;
    }
}
