/*
 * Keeps the given map itself rather than a copy, so sender and receivers share one map instance.
 */
package com.zalnera.model.eventbus;

import java.util.HashMap;

public class WebValueMapChanged {

    HashMap<String, String> mValueMap;

    public WebValueMapChanged(HashMap<String, String> valueMap) {
        this.mValueMap = valueMap;
    }

    public HashMap<String, String> getValueMap() {
        return mValueMap;
    }
}
