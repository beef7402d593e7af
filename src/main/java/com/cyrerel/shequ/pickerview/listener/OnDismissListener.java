/*
 * Callback receiving a single Object argument when onDismiss is invoked.
 */
package com.cyrerel.shequ.pickerview.listener;

public interface OnDismissListener {

    void onDismiss(Object o);

}
