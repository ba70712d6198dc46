/*
 * Declares no fields or methods, so it holds no data.
 */
package com.zalnera.network.response.settings;

public class UACPointsDisplay {

}
