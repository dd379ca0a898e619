/*
 * Declares the Listener contract for a form that either confirms a name and ID card number or is
 * cancelled.
 */
package com.mitanor.authentication.dialog;

public class Dialog {

    public interface Listener {
        /**
         * 确认回调
         */
        void onConfirm(String name, String idCard);

        /**
         * 关闭
         */
        void cancel();
    }

}
