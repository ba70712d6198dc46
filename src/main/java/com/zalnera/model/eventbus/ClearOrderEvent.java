/*
 * Carries no data, so subscribers react to the event type alone.
 */
package com.zalnera.model.eventbus;

public class ClearOrderEvent {
}
