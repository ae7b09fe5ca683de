package bravovex.documentation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import bravovex.BravoVex;
import bravovex.application.Application;
import bravovex.application.window.CompilerMenu;
import bravovex.application.window.FileMenu;
import bravovex.application.window.FlagsMenu;
import bravovex.application.window.InterpreterMenu;
import bravovex.builtins.BuiltinBinaryFunction;
import bravovex.builtins.BuiltinDirective;
import bravovex.builtins.BuiltinOperator;
import bravovex.builtins.BuiltinPredicate;
import bravovex.builtins.BuiltinPredicateSet;
import bravovex.builtins.BuiltinUnaryFunction;
import bravovex.builtins.BuiltinZeroaryFunction;
import bravovex.database.Flags;
import bravovex.debugger.DebuggingCommand;
import bravovex.io.options.CloseOption;
import bravovex.io.options.Mode;
import bravovex.io.options.OpenOption;
import bravovex.io.options.ReadTermOption;
import bravovex.io.options.WriteTermOption;
import bravovex.throwable.InternalPrologError;
import bravovex.usercode.foreign.ScalarMapping;

/**
 * This class builds the navigation tree from DOCUMENTATION_ITEMS and runs every generator in it.
 * Entries in that list must appear after the entries they name as parent.
 */
public class DocumentationManager {


    /** Generates all the documentation items maintained by the
        classes mentioned in |DOCUMENTATION_ITEMS|. */

    public static void main (String[] args) throws IOException {
        Class c;
        c = BravoVex.class;
        // Each Class entry must be an enum whose constants implement Documentable. The first
        // constant stands in for the whole type. For a class that is not an enum, getEnumConstants
        // returns null and this throws NullPointerException. For an enum without constants it
        // throws ArrayIndexOutOfBoundsException.
        for (Object o: DOCUMENTATION_ITEMS) {
            // String array entries only add menu nodes to the tree and produce no file, so they
            // are skipped here.
            if (o instanceof Class) {
                ((Documentable)((Class)o).getEnumConstants()[0])
                    .createDocumentation();
            }
        }
    }


    /** A node of the documentation tree. */

    public static class TreeNode {


        /* Creates a new node of the tree, including the given parent
           (or |null|), |menuName|, |baseName|, and
           |fileDescription|. */

        TreeNode (TreeNode parent,
                  String menuName,
                  String baseName,
                  String fileDescription) {
            this.parent = parent;
            this.menuName = menuName;
            this.baseName = baseName;
            this.fileDescription = fileDescription;
            // A new node starts without children. The caller links it into its parent with
            // addChild, so this constructor does not.
            this.children = new ArrayList<TreeNode>();
        }


        /* Inserts a new |child| into this tree. */

        void addChild (TreeNode child) {
            this.children.add(child);
        }


        /** Returns the name of the menu entry of this node. */

        public String getMenuName () {
            return menuName;
        }


        /** Returns the name of the file, in which the doc is stored
            including its extension |html|. The result is |null|,
            if this node has no file of its own. */

        public String getBaseName () {
            return baseName;
        }


        /** Returns a textual description of the file, in which the
            text of this node ends. */

        public String getFileDescription () {
            return fileDescription;
        }


        /** Returns an iteration of all children of this node. */

        public Iterator<TreeNode> getChildren () {
            return children.iterator();
        }


        /* The parent of this node or |null| for top level nodes */

        private TreeNode parent;


        /* The menu name of this node */

        private String menuName;


        /* The name of the file including its extension, |null| for
           menu entries without a file of their own. */

        private String baseName;


        /* The description of the file. */

        private String fileDescription;


        /* All children of this node (sub trees) */

        private ArrayList<TreeNode> children;

    }



    /** Creates the tree describing all documents to be created and
        returns its top level nodes. A node whose parent cannot be
        found among the previously created nodes becomes a top level
        node. An error is raised for items that are neither classes
        nor string arrays. */

    public static TreeNode[] createDocumentationTree () {
        ArrayList<TreeNode> topLevelNodes = new ArrayList<TreeNode>();
        // This map finds parent nodes by menu name only. put replaces an earlier node that had the
        // same name, so a later item naming that parent is attached to the most recently created
        // node.
        HashMap<String,TreeNode> parents = new HashMap<String,TreeNode>();
        Documentable.Description description;
        // Items are processed in list order, and the order of top-level nodes follows it. A parent
        // name is resolved only against nodes created earlier, so an unknown or later parent makes
        // the item top level instead of failing.
        for (Object o: DOCUMENTATION_ITEMS) {
            if (o instanceof Class) {
                description
                    = ((Documentable)
                                ((Class)o).getEnumConstants()[0])
                    .getDocumentationDescription();
                for (int i = 0; i < description.getNumberOfItems(); i++) {
                    String parentName = description.getParentName(i);
                    // A null parent name means top level and is never looked up. A name that is
                    // not found also yields null.
                    TreeNode parentNode
                        = parentName != null
                                ? parents.get(parentName)
                                : null;
                    // The extension is added here, so a description holds bare names. For example,
                    // "Java" becomes "Java.html". A null base name stays null and marks a menu
                    // entry without a file.
                    String baseName
                        = description.getBaseName(i) != null
                                ? description.getBaseName(i)
                                    +DocumentationUtilities.DOCUMENTATION_EXTENSION
                                : null;
                    TreeNode node
                        = new TreeNode(parentNode,
                                       description.getMenuName(i),
                                       baseName,
                                       description
                                        .getFileDescription(i));
                    if (parentNode==null) {
                        topLevelNodes.add(node);
                    } else {
                        parentNode.addChild(node);
                    }
                    // The node is registered right away, so a later item of the same description
                    // can use it as its parent.
                    parents.put(node.menuName,node);
                }
            } else if (o instanceof String[]) {
                // The array layout is [0] parent menu name or null, [1] menu name, [2] base name
                // without extension or null, and [3] file description. Any array with fewer than
                // four elements throws ArrayIndexOutOfBoundsException.
                TreeNode parentNode
                    = parents.get(((String[])o)[0]);
                String baseName
                    = ((String[])o)[2] != null
                            ? ((String[])o)[2]
                                +DocumentationUtilities.DOCUMENTATION_EXTENSION
                            : null;
                TreeNode node
                    = new TreeNode(parentNode,
                                   ((String[])o)[1],
                                   baseName,
                                   ((String[])o)[3]);
                if (parentNode==null) {
                    topLevelNodes.add(node);
                } else {
                    parentNode.addChild(node);
                }
                parents.put(((String[])o)[1],node);
            } else {
                // An entry that is neither a Class nor a String[] is rejected, and no tree is
                // returned.
                throw new InternalPrologError
                    (DocumentationManager.class, "createDocumentationTree");
            }
        }
        return topLevelNodes.toArray(new TreeNode[0]);
    }


    /**
     * This class holds only static members and is not meant to be instantiated.
     */
    private DocumentationManager () {

    }



/*** Description of the documentation hierarchy *******************************/


    /** Fake documentation item for the builtin functions */

    private static final String[] BUILTIN_FUNCTIONS
        = new String[] {null, "Builtin Functions", null, null};


    /** Fake documentation item for the extensions */

    private static final String[] EXTENSIONS
        = new String[] {null, "Extensions", null, null};


    /** Documentation description for the extension for calling Java
        from Prolog and Prolog from Java. */

    private static final String[] JAVA_EXTENSION
        = new String[] {"Extensions", "Interface to Java", "Java",
                        "Extension that allows calling Java code from Prolog and Prolog code from Java "};


    /** Documentation description for the extension for accessing a
        relational database from within Prolog. */

    private static final String[] RELATIONAL_EXTENSION
        = new String[] {"Extensions", "Interface to Relational Database", "Relational",
                        "Extension that allows accessing a relational database from within Prolog"};


    /** Fake documentation item for the console window */

    private static final String[] CONSOLE_WINDOW
        = new String[] {null, "Console Window", null, null};


    /** Documentation description for the description of the console window. */

    private static final String[] CONSOLE_DESCRIPTION
        = new String[] {"Console Window", "Description", "ConsoleDescription",
                        "Description of the Console Window"};


    /** Fake documentation item for the menus */

    private static final String[] CONSOLE_MENUS
        = new String[] {"Console Window", "Menus", null, null};

    /** Fake documentation item for the debugging facilities. */

    private static final String[] DEBUGGING
        = new String[] {null, "Debugging", null, null};


    /** Another description for debugging facilities stored in
        |DebuggingOverview.html| with menu entry "Overview". */

    private static final String[] DEBUGGING_OVERVIEW
        = new String[] {"Debugging", "Overview", "DebuggingOverview",
                        "Oveview of Debugging Facilities of BravoVex"};


    /** Documentation items to be inserted into the tree for
        navigational purposes. Each item is either a class providing
        a documentation description or a string array holding the
        parent menu name, the menu name, the base name of the file and
        the file description. Parents must be declared before their
        children, otherwise the children become top level nodes. */

    private static Object[] DOCUMENTATION_ITEMS
        = new Object[] {BuiltinPredicateSet.class,
                        BuiltinPredicate.class,
                        Mode.class,
                        OpenOption.class,
                        CloseOption.class,
                        ReadTermOption.class,
                        WriteTermOption.class,
                        BuiltinOperator.class,
                        BUILTIN_FUNCTIONS,
                        BuiltinBinaryFunction.class,
                        BuiltinUnaryFunction.class,
                        BuiltinZeroaryFunction.class,
                        Flags.FlagName.class,
                        BuiltinDirective.class,
                        Application.CommandLineOption.class,
                        EXTENSIONS,
                        JAVA_EXTENSION,
                        RELATIONAL_EXTENSION,
                        ScalarMapping.class,
                        CONSOLE_WINDOW,
                        CONSOLE_DESCRIPTION,
                        CONSOLE_MENUS,
                        FileMenu.FileMenuItem.class,
                        InterpreterMenu.InterpreterMenuItem.class,
                        CompilerMenu.CompilerMenuItem.class,
                        FlagsMenu.FlagsMenuItem.class,
                        DEBUGGING,
                        DEBUGGING_OVERVIEW,
                        DebuggingCommand.class

        };


}
