/*
 * Order modes; OrderingData turns DELIVERY into 0, COLLECT into 1, and the rest into 2.
 */
package com.zalnera.model;

public enum OrderType  {
    COLLECT,
    DELIVERY,
    VIEWMENU,
    NONE
}
