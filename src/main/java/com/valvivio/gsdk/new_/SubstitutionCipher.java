/*
 * Character-for-character mapping between two alphabets given as strings; apply walks the text
 * once and replaces each character by looking up its position.
 */
package com.valvivio.gsdk.new_;

/**
 * Re-letters a text: each character found in from becomes the character at the same index of to.
 * Characters not in from, such as the '=' padding, stay as they are.
 */
public class SubstitutionCipher {
    private final String from;
    private final String to;

    public SubstitutionCipher(String from, String to) {
        this.from = from;
        this.to = to;
    }

    public String apply(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // indexOf takes the first match, so a character repeated in from always maps by its
            // first position; to must be at least as long as from, or charAt throws.
            int index = from.indexOf(c);
            // With from "ab" and to "ba", the text "abc=" becomes "bac=".
            sb.append(index < 0 ? c : to.charAt(index));
        }
        return sb.toString();
    }
}
