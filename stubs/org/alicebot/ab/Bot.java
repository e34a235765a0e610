/*
 * Stand-in for the AIML 2.0 interpreter that AldeRio imports; no registry serves it. A Bot loads
 * the categories of the .aiml files in path/name/aiml, in the order in which AIML matches them.
 */
package org.alicebot.ab;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Bot {

    public int categoriesInAIML;
    final List<Category> categories = new ArrayList<>();

    /** A category without a that matches any previous reply, its that then ranking after words. */
    record Category(String[] pattern, String[] that, Element template) {}

    public Bot(String name, String path) {
        File aiml = new File(new File(path, name), "aiml");
        for (File file : aiml.listFiles((folder, file) -> file.endsWith(".aiml"))) {
            try {
                NodeList found = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                        .getElementsByTagName("category");
                for (int i = 0; i < found.getLength(); i++) {
                    Element category = (Element) found.item(i);
                    Element that = child(category, "that");
                    // Categories inside a topic element are loaded like any other and match
                    // whatever the topic is, unlike AIML 2.0, where they match only while that
                    // topic is set.
                    categories.add(new Category(words(child(category, "pattern").getTextContent()),
                            that == null ? new String[] {"^"} : words(that.getTextContent()),
                            child(category, "template")));
                }
            } catch (ParserConfigurationException | SAXException | IOException e) {
                System.err.println("Cannot load " + file + ": " + e.getMessage());
            }
        }
        categoriesInAIML = categories.size();
        categories.sort((a, b) -> {
            int order = compare(a.pattern(), b.pattern());
            return order != 0 ? order : compare(a.that(), b.that());
        });
    }

    /** Splits text into words, dropping punctuation but keeping case and the wildcards. */
    static String[] words(String text) {
        String plain = text.replaceAll("[^\\p{L}\\p{N}\\s*_^#]", "").trim();
        return plain.isEmpty() ? new String[0] : plain.split("\\s+");
    }

    /** AIML's order at one position of a pattern: #, _, a word, ^, *. */
    static int rank(String word) {
        return switch (word) {
            case "#" -> 0;
            case "_" -> 1;
            case "^" -> 3;
            case "*" -> 4;
            default -> 2;
        };
    }

    private static int compare(String[] a, String[] b) {
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            int order = Integer.compare(rank(a[i]), rank(b[i]));
            if (order != 0) {
                return order;
            }
        }
        return Integer.compare(a.length, b.length);
    }

    private static Element child(Element parent, String tag) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element element && element.getTagName().equals(tag)) {
                return element;
            }
        }
        return null;
    }
}
