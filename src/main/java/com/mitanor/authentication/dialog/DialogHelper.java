/*
 * Static entry point that takes a Dialog.Listener for confirm and cancel events.
 */
package com.mitanor.authentication.dialog;

public final class DialogHelper {
    public static void show(Dialog.Listener listener) {

    }
}
