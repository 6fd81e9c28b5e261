package app.text;

abstract class CharUtils extends CharBase {

    /**
     * Returns true if <code>c1</code> is equal to <code>c2</code>, optionally
     * ignoring case.
     * 
     * @param c1
     *            the first character
     * @param c2
     *            the second character
     * @param ignoreCase
     *            whether or not to be case insensitive
     * @return true if the characters are equal
     */
    public static final boolean charsEqual(char c1, char c2, boolean ignoreCase) {
        if (c1 == c2) {
            return true;
        }
        if (ignoreCase == false) {
            return false;
        }
        // Compare the upper-case forms first.
        char uc1 = Character.toUpperCase(c1);
        char uc2 = Character.toUpperCase(c2);
        if (uc1 != uc2) {
            // Fall back to comparing the lower-case forms of the upper-case
            // values.
            char lc1 = Character.toLowerCase(uc1);
            char lc2 = Character.toLowerCase(uc2);
            if (lc1 != lc2) {
                return false;
            }
        }
        return true;
    }  
}
