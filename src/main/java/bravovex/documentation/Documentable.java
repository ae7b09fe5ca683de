package bravovex.documentation;

import java.io.IOException;
import java.util.ArrayList;

/** This interface has to be implemented by classes that define items,
    for which documentation should be generated.

    The method |getDocumentationDescription| must provide the all
    required information about the documentation items, for which the
    documentation has to be produced.

    The method |createDocumentation| must do the actual generation of
    the documentation for the documentation items defined by
    |getDocumentationDescription|.

    The documentation is placed in the directory |build/classes/doc|
    relative to the directory, where the generator is executed.

    Beside the documentation items for which documentation has
    automatically be created, you may add some files with "prefaces",
    \ie some \HTML\text\nospaces-code that explains some key items
    briefly. The files must have the extension "|.preface|" and they
    must reside in a a directory called |source/html-preface| relativ
    to the directory, where |bravovex.documentation.DocumentationManager| is
    executed. */

public interface Documentable {


    /** Creates the documentation for this class. */

    void createDocumentation () throws IOException;


    /** Provides the annotated documentation structure. */

    public Description getDocumentationDescription ();


    /** Provides the basic documentation structure used to build the
        tree of documentation items. */

    public class Description {


        /** Constructs an empty description. */

        public Description () {
            // Index i of all four lists describes one item. parentNames and menuNames are created
            // by their field initializers, which run before this body, so only the other two lists
            // are created here.
            baseNames = new ArrayList<String>();
            fileDescriptions = new ArrayList<String>();
        }


        /** Constructs a description, which contains exactly one
            item. This constructor can be called, if the description
            is a leaf. */

        public Description (String parentName,
                            String menuName,
                            String baseName,
                            String fileDescription) {
            // this() must run first so that all four lists exist before add appends to them.
            this();
            add(parentName,menuName,baseName,fileDescription);
        }


        /** Adds another item to the description. The parameter
            |parentName| specifies the menu entry of the parent item,
            which is |null| for top-level items. The parameter
            |menuName| specifies the title of the menu entry,
            |baseName| the name of the file containing the
            documentation without its extension and |fileDescription|
            the description of the file used for the index page. Some
            of these parameters may be |null| for some calls. */

        public void add (String parentName,
                         String menuName,
                         String baseName,
                         String fileDescription) {
            // All four lists are appended together on every call so that one index keeps pointing
            // at the same item in each list. null values are stored as given and come back
            // unchanged from the getters.
            this.parentNames.add(parentName);
            this.menuNames.add(menuName);
            this.baseNames.add(baseName);
            this.fileDescriptions.add(fileDescription);
        }


        /** Returns the number of items inserted  into this description. */

        public int getNumberOfItems () {
            // Any of the four lists would give the same count, because add always grows all of
            // them by one.
            return parentNames.size();
        }


        /** Returns the menu name of the parent item of the item whose
            |number| is specified as parameter. The top level items
            may have |null| as parent. The method does not check that
            |number| is inside the range.*/

        public String getParentName (int number) {
            // An index outside 0 to getNumberOfItems()-1 makes ArrayList throw
            // IndexOutOfBoundsException.
            return parentNames.get(number);
        }


        /** Returns the name used in the menu frame for the item
            specified by its |number|. The method does not check that
            |number| is inside the range.*/

        public String getMenuName (int number) {
            return menuNames.get(number);
        }


        /** Returns the base name of the file used to store the
            documentation of the item specified by its |number|,
            excluding the extension. The method does not check that
            |number| is inside the range.*/

        public String getBaseName (int number) {
            return baseNames.get(number);
        }


        /** Returns the description of the file in which the docu of this
            item is stored. It used for the index page and other
            frames of this type. The method does not check that
            |number| is inside the range.*/

        public String getFileDescription (int number) {
            return fileDescriptions.get(number);
        }


        /** The menu names of the parent items, |null| for top-level
            items. */

        private ArrayList<String> parentNames = new ArrayList<String>();


        /** The names of the menu entries of the items. */

        private ArrayList<String> menuNames = new ArrayList<String>();


        /** The base names of the files to be used to store the
            documentation for the items, excluding the extension. */

        private ArrayList<String> baseNames;


        /** Describes in which file the documentation of the item can
            be found in an appropriate way. */

        private ArrayList<String> fileDescriptions;

    }



}
