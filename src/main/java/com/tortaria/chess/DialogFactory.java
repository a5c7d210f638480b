/*
 * Builds the app's dialogs and short messages: each dialog method takes its texts and a callback
 * that receives the user's answer, typed as Boolean, String or a dedicated callback type depending
 * on the dialog.
 */
package com.tortaria.chess;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import game.Game;

import user.User;

public interface DialogFactory {
    public Dialog getResultDialog(final Game game, final ChessGameResult result, final BooleanDialogCallback callback);

    /**
     * The white flag tells which side is promoting; the choice comes back through
     * PromotionDialogCallback.
     */
    public Dialog getPromotionDialog(final boolean white, final PromotionDialogCallback callback);

    public Dialog getOptionsDialog(final OptionsDialogCallback callback);

    public Dialog getProgressDialog(final String title, final String yes, final String no, final BooleanDialogCallback callback);

    public Dialog getRatingDialog(final BooleanDialogCallback callback);

    public Dialog getNewsDialog(final String title, final String message, final String positive,
                                final String negative, final BooleanDialogCallback callback);

    public Dialog getInvitationDialog(final User user, final String title, final String yes,
                                      final String no, final BooleanDialogCallback callback);

    public Dialog getInputDialog(final String title, final InputDialogCallback callback);

    public Dialog getConfirmationDialog(final String title, final String yes, final String no,
                                                final BooleanDialogCallback callback);

    /**
     * A Snackbar is tied to the given view, while a Toast needs only the message.
     */
    public Snackbar getSnackBar(final View view, final String message);

    public Toast getToast(final String message);
}
