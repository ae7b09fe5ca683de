/*
 * Checks that the documentation pages are present as class-path resources under
 * DocumentationMenu.DOCUMENTATION_BASE. One test walks the tree from
 * DocumentationManager.createDocumentationTree and requires every named node to resolve. The other
 * loads Directives.html and requires every link target to load, with each anchor found as a name
 * attribute in its target page. Both read resources through this class's class loader.
 */
package bravovex.documentation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import bravovex.application.window.DocumentationMenu;
import bravovex.documentation.DocumentationManager.TreeNode;

/**
 * The pages the Documentation menu reads back from the class path, as the build leaves them.
 */
class DocumentationTest {

    @Test
    void everyMenuLeafNamesAPageOnTheClassPath() {
        // Collecting every absent name and comparing with an empty list makes a failure report all
        // missing pages at once, not just the first.
        List<String> missing = new ArrayList<String>();
        for (TreeNode node : DocumentationManager.createDocumentationTree()) {
            collectMissingPages(node, missing);
        }
        assertEquals(new ArrayList<String>(), missing);
    }

    @Test
    void theLinksOfTheDirectivesPageResolve() throws IOException {
        // Directives.html links to the hand-written Java and Relational pages, to Flags.html and,
        // with anchors, to the iso and core predicate pages.
        Matcher link = Pattern.compile("href=\"([^\"#]*)(#([^\"]*))?\"")
            .matcher(page("Directives.html"));
        int links = 0;
        // Group 1 is the path before any '#' and group 3 the anchor without it;
        // href="core.html#atom" gives "core.html" and "atom".
        while (link.find()) {
            // page fails the test if the target cannot be loaded, so a link without an anchor is
            // still checked.
            String target = page(link.group(1));
            if (link.group(3) != null) {
                assertTrue(target.contains("name=\"" + link.group(3) + "\""), link.group());
            }
            links++;
        }
        // Without this a pattern that matched nothing would let the test pass without checking any
        // link.
        assertTrue(links > 0);
    }

    private static void collectMissingPages(TreeNode node, List<String> missing) {
        // A node without a base name counts as a branch and only its children are checked; a named
        // node counts as a leaf, and its children are not visited.
        if (node.getBaseName() == null) {
            node.getChildren().forEachRemaining(child -> collectMissingPages(child, missing));
        } else if (DocumentationTest.class.getClassLoader()
                   .getResource(DocumentationMenu.DOCUMENTATION_BASE + node.getBaseName()) == null) {
            missing.add(node.getBaseName());
        }
    }

    private static String page(String name) throws IOException {
        try (InputStream stream = DocumentationTest.class.getClassLoader()
                 .getResourceAsStream(DocumentationMenu.DOCUMENTATION_BASE + name)) {
            // Passing the name as the message shows which page was absent.
            assertNotNull(stream, name);
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
