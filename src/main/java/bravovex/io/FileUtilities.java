/*
 * Resolves file references against a context directory or a settable default directory, and adds,
 * tests or strips file-name extensions. fileReferenceFor combines both steps: a relative reference
 * is resolved first, and then the extension is appended unless the name already ends with it.
 */
package bravovex.io;

import java.io.File;

/**
 * FileUtilities provides static functions needed in connection with processing file references
 */
public class FileUtilities {

    private FileUtilities() {}
    public static final char EXTENSION_MARKER = '.';
    public static final String SOURCE_EXTENSION = ".pro";
    public static final String COMPILED_EXTENSION = ".prc";
    public static final String SAVED_DATABASE_EXTENSION = ".prs";

    /**
     * Example: reference 'lib/a' with a null context and extension '.pro' becomes lib/a.pro under
     * the default directory, 'a.pro' keeps its name, and a null extension skips the check.
     */
    public static File fileReferenceFor(String reference, File context, String extension) {
        File file = new File(reference);
        if (!(file.isAbsolute())) {
            if (context != null)
                file = new File(context, reference);
            else
                file = new File(getDefaultDirectory(), reference);
        }
        if (extension == null)
            return file;

        String name = file.getName();
        if (name.endsWith(extension))
            return file;

        return new File(file.getParent(), name + extension);
    }

    public static File appendExtension(File file, String extension) {
        String name = file.getName();
        if (name.endsWith(extension))
            return file;
        return new File(file.getParent(), name + extension);
    }

    public static File removeExtension(File file) {
        String name = file.getName();
        // Only the last dot counts, so 'a.b.pro' becomes 'a.b'.
        int dotIndex = name.lastIndexOf((int) '.');
        if (dotIndex >= 0) {
            return new File(file.getParent(), name.substring(0, dotIndex));
        } else {
            return file;
        }
    }

    public static boolean hasExtension(String string) {
        // Only the last path component is checked, so a dot in a directory name does not count,
        // while any dot in the file name does, including a leading one.
        int lastPathSeparatorPosition = string.lastIndexOf(System.getProperty("file.separator"));
        if (lastPathSeparatorPosition >= 0)
            string = string.substring(lastPathSeparatorPosition + 1);
        return string.indexOf('.') >= 0;
    }

    public static String removeExtension(String string) {
        // The whole string is searched, path included, so 'dir.x/file' becomes 'dir'.
        int dotIndex = string.lastIndexOf((int) '.');
        if (dotIndex >= 0) {
            return string.substring(0, dotIndex);
        } else {
            return string;
        }
    }

    /**
     * Changing this affects every later fileReferenceFor call that has a null context.
     */
    public static void setDefaultDirectory(File defaultDirectory) {
        FileUtilities.defaultDirectory = defaultDirectory;
    }

    public static File getDefaultDirectory() {
        return defaultDirectory;
    }
    private static File defaultDirectory = new File(System.getProperty("user.dir", "user.home"));
    public static final String JAVA_EXTENSION = ".java";
    public static final String CLASS_EXTENSION = ".class";
    public static final String JAR_EXTENSION = ".jar";
    public static final String JAR_FILE_PROTOCOL = "jar:file:";
    public static final String JAR_FILE_SEPARATOR = "!/";
}
