/*
 * Stand-in for the AIML 2.0 interpreter that AldeRio imports; no registry serves it. A Chat is one
 * conversation with a Bot: it keeps its own variables and the bot's last reply for <that>.
 */
package org.alicebot.ab;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class Chat {

    private final Bot bot;
    private final Map<String, String> predicates = new HashMap<>();
    private String that = "";

    public Chat(Bot bot) {
        this.bot = bot;
    }

    /** Answers each sentence of the input in turn and joins the replies with one space. */
    public String multisentenceRespond(String input) {
        List<String> replies = new ArrayList<>();
        for (String sentence : input.split("[.!?]")) {
            if (!sentence.isBlank()) {
                that = respond(sentence);
                replies.add(that);
            }
        }
        return String.join(" ", replies);
    }

    /** The template of the first category, in AIML's order, that matches; empty if none does. */
    private String respond(String sentence) {
        String[] input = Bot.words(sentence);
        String[] previous = Bot.words(that);
        for (Bot.Category category : bot.categories) {
            List<String> stars = new ArrayList<>();
            if (match(category.pattern(), 0, input, 0, stars) && match(category.that(), 0, previous, 0, new ArrayList<>())) {
                System.out.println("Matched " + String.join(" ", input) + " to " + String.join(" ", category.pattern()));
                return content(category.template(), stars).trim().replaceAll("\\s+", " ");
            }
        }
        return "";
    }

    /** Matches the words from index i on; each wildcard adds the words it takes to stars, fewest first. */
    private static boolean match(String[] pattern, int p, String[] input, int i, List<String> stars) {
        if (p == pattern.length) {
            return i == input.length;
        }
        int rank = Bot.rank(pattern[p]);
        if (rank == 2) {
            return i < input.length && pattern[p].equalsIgnoreCase(input[i]) && match(pattern, p + 1, input, i + 1, stars);
        }
        for (int end = rank == 0 || rank == 3 ? i : i + 1; end <= input.length; end++) {
            stars.add(String.join(" ", Arrays.copyOfRange(input, i, end)));
            if (match(pattern, p + 1, input, end, stars)) {
                return true;
            }
            stars.remove(stars.size() - 1);
        }
        return false;
    }

    private String content(Node parent, List<String> stars) {
        StringBuilder text = new StringBuilder();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            text.append(evaluate(node, stars));
        }
        return text.toString();
    }

    private String evaluate(Node node, List<String> stars) {
        if (node instanceof Text) {
            return node.getTextContent();
        }
        if (!(node instanceof Element element)) {
            return "";
        }
        String name = element.getAttribute("name");
        switch (element.getTagName()) {
            case "star":
                int index = element.hasAttribute("index") ? Integer.parseInt(element.getAttribute("index")) : 1;
                return index <= stars.size() ? stars.get(index - 1) : "";
            case "sr":
                return respond(stars.isEmpty() ? "" : stars.get(0));
            case "srai":
                return respond(content(element, stars));
            case "think":
                content(element, stars);
                return "";
            case "set":
                predicates.put(name, content(element, stars));
                return predicates.get(name);
            case "get":
                // An unset variable reads as empty here, whereas the AIML interpreter gives
                // "unknown".
                return predicates.getOrDefault(name, "");
            case "condition":
                if (element.hasAttribute("value")) {
                    return holds(name, element.getAttribute("value")) ? content(element, stars) : "";
                }
                for (Node li = element.getFirstChild(); li != null; li = li.getNextSibling()) {
                    if (li instanceof Element item && item.getTagName().equals("li") && (!item.hasAttribute("value")
                            || holds(item.hasAttribute("name") ? item.getAttribute("name") : name, item.getAttribute("value")))) {
                        return content(item, stars);
                    }
                }
                return "";
            default:
                return content(element, stars);
        }
    }

    /** Whether the variable's value matches the value given as a pattern. */
    private boolean holds(String name, String value) {
        return match(Bot.words(value), 0, Bot.words(predicates.getOrDefault(name, "")), 0, new ArrayList<>());
    }
}
