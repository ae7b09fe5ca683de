/*
 * Holds global defaults for the flag value set and the language name.
 */
package bravovex.information;

import bravovex.database.Flags;

public final class Preferences {

    private Preferences() {}
    public static final Flags.DefaultValuesSet DEFAULT_BEHAVIOR = Flags.DefaultValuesSet.FULL;
    public static String DEFAULT_LANGUAGE_NAME = "English";
}
