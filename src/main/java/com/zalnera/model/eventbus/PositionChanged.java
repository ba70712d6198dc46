/*
 * Has no fields, so the event type alone is the signal.
 */
package com.zalnera.model.eventbus;

public class PositionChanged {

    public PositionChanged() {
    }
}
