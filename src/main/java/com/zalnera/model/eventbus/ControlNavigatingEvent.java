/*
 * Event with one flag that is fixed at construction and tells subscribers whether navigation is
 * enabled.
 */
package com.zalnera.model.eventbus;

public class ControlNavigatingEvent {

    boolean isNavigationEnabled;

    public ControlNavigatingEvent(boolean isNavigationEnabled) {
        this.isNavigationEnabled = isNavigationEnabled;
    }

    public boolean isNavigationEnabled() {
        return isNavigationEnabled;
    }

}
