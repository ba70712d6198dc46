package com.zalnera.controls.material.validation;

import androidx.annotation.NonNull;

/**
 * Base of the text validators: an error message and a check of the text.
 */
public abstract class METValidator {

    /**
     * The message to show when isValid returns false; subclasses may read or change it.
     */
    protected String errorMessage;

    public METValidator(@NonNull String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * @param text the text to check
     * @param isEmpty whether text is empty
     * @return whether text passes this validator
     */
    public abstract boolean isValid(@NonNull CharSequence text, boolean isEmpty);
}
