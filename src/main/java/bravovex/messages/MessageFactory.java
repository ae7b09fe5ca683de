package bravovex.messages;

import bravovex.information.Preferences;

/**
 * Factory class for generating error messages
 */

public final class MessageFactory {

    /**
     * The static initialiser normally sets the container already. This check only matters if
     * messageFor runs before that initialiser has finished.
     */
    public static String messageFor(String identifier) {
        if (theContainer == null)
            setLanguage(Preferences.DEFAULT_LANGUAGE_NAME);
        return theContainer.messageFor(identifier);
    }

    /**
     * The language name becomes a class in this package, e.g. "English" gives
     * bravovex.messages.English. That class needs a public no-argument constructor.
     */
    public static void setLanguage(String languageName) {
        try {
            String containerClassName = "bravovex.messages."+languageName;
            theContainer = (MessageContainer)Class.forName(containerClassName).newInstance();
        } catch (Exception e) {
            // Literal text is used here, not messageFor, because no container is installed yet at
            // this point.
            Warnings.warn("Warning - unable to load messages due to "+e);
            // The fallback echoes each identifier unchanged, so callers still get a non-null
            // string.
            theContainer = new MessageContainer() {
                public String messageFor(String message) {
                    return message;
                }
                public String[] getDebuggerHelp() {
                    return null;
                }
            };
        }
    }

    /**
     * interface implemented by all containers for messages in a particular language
     */

    interface MessageContainer {

        /**
         * Return the message for a given identifier.
         * @param identifier the identifier
         * @return the message string
         */
        String messageFor(String identifier);
    }

    private MessageFactory() { }

    static {
        setLanguage(Preferences.DEFAULT_LANGUAGE_NAME);
    }
    /**
     * No initialiser here. Static initialisers run in textual order, so "= null" would wipe out
     * the container set by the static block above.
     */
    private static MessageContainer theContainer;
}
