/*
 * Builds and shows platform alert dialogs and forwards button clicks to a listener supplied by the
 * caller. Each builder method sets the title, message and cancelability, adds a positive button
 * and optionally a negative one, and then passes the created dialog to showDialogWithCheck, which
 * guards against a missing or finishing activity. The listener's interface decides which callbacks
 * fire: the base interface gets only positive clicks, DialogListenerWithNegative also gets Cancel,
 * and DialogListenerThreeButtons is used only by the three-button method.
 */
package com.torvifen.base.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.torvifen.pumpscanner.R;

public class DialogHelper {

    private static final String TAG = DialogHelper.class.getSimpleName();

    /**
     * Through this base type only onClickPositive is ever reached, so a Cancel button wired to a
     * plain DialogListener just closes the dialog.
     */
    public interface DialogListener {
        void onClickPositive();
    }

    public interface DialogListenerWithNegative extends DialogListener {
        void onClickNegative();
    }

    /**
     * Declares its own onClickNegative instead of extending DialogListenerWithNegative. An
     * instance passed to showDialog therefore fails the instanceof check there, and its negative
     * callback is only called by showDialogWithThreeButtons.
     */
    public interface DialogListenerThreeButtons extends DialogListener {
        void onClickNegative();

        void onClickNeutral();
    }

    /**
     * Uses the app's OK and Cancel string resources as labels. Passing cancelable as false stops
     * the back key and outside touches from closing the dialog, which leaves only the buttons.
     */
    public static void showDialog(Activity activity, String title, String message, boolean hasNegativeButton, boolean cancelable, final DialogListener dialogListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(cancelable);

        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // A null listener is allowed; the button then only closes the dialog, which
                // AlertDialog does after any button click.
                if (dialogListener != null) {
                    dialogListener.onClickPositive();
                }
            }
        });

        if (hasNegativeButton) {
            builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The cast is guarded because the parameter type only promises
                    // onClickPositive, so listeners without a negative callback are skipped
                    // silently.
                    if (dialogListener instanceof DialogListenerWithNegative) {
                        DialogListenerWithNegative dialogListenerWithNegative = (DialogListenerWithNegative) dialogListener;
                        dialogListenerWithNegative.onClickNegative();
                    }
                }
            });
        }
        AlertDialog dialog = builder.create();
        showDialogWithCheck(activity, dialog);
    }

    /**
     * Same flow as the first overload, but the labels are passed as strings; btnCancelText is only
     * used when hasNegativeButton is true.
     */
    public static void showDialog(Activity activity, String title, String message, String btnOkText, String btnCancelText, boolean hasNegativeButton, boolean cancelable, final DialogListener dialogListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(cancelable);

        builder.setPositiveButton(btnOkText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (dialogListener != null) {
                    dialogListener.onClickPositive();
                }
            }
        });

        if (hasNegativeButton) {
            builder.setNegativeButton(btnCancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialogListener instanceof DialogListenerWithNegative) {
                        DialogListenerWithNegative dialogListenerWithNegative = (DialogListenerWithNegative) dialogListener;
                        dialogListenerWithNegative.onClickNegative();
                    }
                }
            });
        }
        AlertDialog dialog = builder.create();
        showDialogWithCheck(activity, dialog);
    }

    /**
     * Same flow as the first overload, with a drawable resource id shown as an icon beside the
     * title.
     */
    public static void showDialog(Activity activity, int icon, String title, String message, boolean hasNegativeButton, boolean cancelable, final DialogListener dialogListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(icon);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(cancelable);

        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (dialogListener != null) {
                    dialogListener.onClickPositive();
                }
            }
        });

        if (hasNegativeButton) {
            builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialogListener instanceof DialogListenerWithNegative) {
                        DialogListenerWithNegative dialogListenerWithNegative = (DialogListenerWithNegative) dialogListener;
                        dialogListenerWithNegative.onClickNegative();
                    }
                }
            });
        }
        AlertDialog dialog = builder.create();
        showDialogWithCheck(activity, dialog);
    }

    /**
     * The neutral button is always added, while the negative one depends on hasNegativeButton, so
     * btnTextNegative is unused when that flag is false.
     */
    public static void showDialogWithThreeButtons(Activity activity,
                                                  String title,
                                                  String message,
                                                  String btnTextPositive,
                                                  String btnTextNeutral,
                                                  String btnTextNegative,
                                                  boolean hasNegativeButton,
                                                  boolean cancelable,
                                                  final DialogListenerThreeButtons dialogListenerThreeButtons) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(cancelable);

        builder.setPositiveButton(btnTextPositive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (dialogListenerThreeButtons != null) {
                    dialogListenerThreeButtons.onClickPositive();
                }
            }
        });

        builder.setNeutralButton(btnTextNeutral, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (dialogListenerThreeButtons != null) {
                    dialogListenerThreeButtons.onClickNeutral();
                }
            }
        });

        if (hasNegativeButton) {
            builder.setNegativeButton(btnTextNegative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // No instanceof check is needed here because the parameter type already
                    // declares onClickNegative.
                    if (dialogListenerThreeButtons != null) {
                        dialogListenerThreeButtons.onClickNegative();
                    }
                }
            });
        }


        AlertDialog dialog = builder.create();
        showDialogWithCheck(activity, dialog);
    }

    /**
     * Showing a dialog whose activity is finishing or has lost its window can throw. The call is
     * therefore skipped when the activity is null or finishing, and any remaining exception,
     * including one from a null dialog, is logged as a warning instead of propagating.
     */
    public static void showDialogWithCheck(Activity activity, AlertDialog dialog) {
        if (activity != null && !activity.isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                Log.w(TAG, "showDialog: error on show dialog >> ", e);
            }
        }
    }

    /**
     * Dismisses only when the activity is still alive and the dialog is non-null; otherwise it
     * does nothing, so late callbacks can call it.
     */
    public static void dismissDialogInterface(Activity activity, DialogInterface dialogInterface) {
        if (activity != null && !activity.isFinishing() && dialogInterface != null) {
            dialogInterface.dismiss();
        }
    }
}
