package com.zalnera.controls.material.validation;

import androidx.annotation.NonNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexpValidator extends METValidator {

    private Pattern pattern;

    /**
     * Creates a new RegexpValidator with the specified error message and pattern
     * to test against
     * @param message the error message to use when text does not match
     * @param regex the regular expression that should be used to validate text
     *              input to this RegexpValidator
     */
    public RegexpValidator(@NonNull String message, @NonNull String regex) {
        super(message);
        // The pattern is compiled once, here. An invalid regex throws PatternSyntaxException from
        // this constructor.
        pattern = Pattern.compile(regex);
    }

    /**
     * Creates a new RegexpValidator with the specified error message and pattern
     * to test against
     * @param message the error message to use when text does not match
     * @param pattern the regular expression Pattern that should be used to
     *                validate text input to this RegexpValidator
     */
    public RegexpValidator(@NonNull String message, @NonNull Pattern pattern) {
        super(message);
        this.pattern = pattern;
    }

    /**
     * Verifies that the CharSequence passed in matches the pattern set for this
     * RegexpValidator
     * @param text the CharSequence to be matched with the regex
     * @param isEmpty whether text is empty
     * @return whether text matches the regex
     */
    @Override
    public boolean isValid(@NonNull CharSequence text, boolean isEmpty) {
        // matches() needs the whole text to fit the pattern, not just a substring. isEmpty is
        // never consulted, so empty text passes only if the pattern accepts an empty string.
        Matcher matcher = pattern.matcher(text);
        return matcher.matches();
    }

}
