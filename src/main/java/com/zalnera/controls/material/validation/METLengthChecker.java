package com.zalnera.controls.material.validation;

/**
 * Provides a mechanism for modifying the calculated length of a CharSequence,
 * often to remove characters we don't want to include in our length
 * calculations, like Spans.
 */
public abstract class METLengthChecker {
    /**
     * Returns the length of the CharSequence
     * @param s the input CharSequence
     * @return the length of s, without any extraneous characters
     */
    public abstract int getLength(CharSequence s);
}
