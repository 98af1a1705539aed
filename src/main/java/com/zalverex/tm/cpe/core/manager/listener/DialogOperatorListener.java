/*
 * Listener that adds dialog click and dismiss callbacks to OperatorListner.
 */
package com.zalverex.tm.cpe.core.manager.listener;

public interface DialogOperatorListener extends OperatorListner {
    void onClick();

    void onDismiss();
}
