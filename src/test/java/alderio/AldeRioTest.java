/*
 * Checks that AldeRio marks each .aiml file in a folder and writes a score log for each student.
 * Each test fills a fresh temporary folder, runs the marker with standard output captured, then
 * reads the log named after the file's base name. The last test calls createLog directly with
 * preset category counts, so scoring is checked without loading any bot.
 */
package alderio;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AldeRioTest {

    @TempDir
    Path folder;

    /** Marks the folder as main does and returns what was printed. */
    private String mark() throws IOException {
        AldeRio marker = new AldeRio();
        marker.path = folder.toString();
        // System.out is swapped only around the marking calls and restored in finally, so a
        // failing run never leaves later output captured.
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            marker.loadTestData();
            marker.testAIML();
        } finally {
            System.setOut(console);
        }
        return printed.toString();
    }

    private String log(String studentID) throws IOException {
        return Files.readString(folder.resolve(studentID + ".txt"));
    }

    @Test
    void marksTheExampleBot() throws IOException {
        // The example bot is read relative to the working directory, so these tests must run from
        // the project root.
        Files.copy(Path.of("example/chatbot.aiml"), folder.resolve("chatbot.aiml"));
        String printed = mark();
        String log = log("chatbot");
        assertTrue(log.contains("Number of Exactly correct answers: 50"), log);
        assertTrue(log.contains("Number of categories used:15") && log.endsWith("Total score = 85"), log);
        // Marking must not leave behind a folder named after the student.
        assertFalse(Files.exists(folder.resolve("chatbot")));
        assertFalse(printed.contains("SAM_FEEDBACK: HINT"), printed);
    }

    @Test
    void marksEachFileOnItsOwn() throws IOException {
        for (String studentID : new String[] {"first", "second"}) {
            Files.copy(Path.of("example/chatbot.aiml"), folder.resolve(studentID + ".aiml"));
        }
        mark();
        for (String studentID : new String[] {"first", "second"}) {
            String log = log(studentID);
            assertTrue(log.contains("Number of Exactly correct answers: 50") && log.endsWith("Total score = 85"), log);
            assertFalse(Files.exists(folder.resolve(studentID)));
        }
    }

    @Test
    void marksAFolderWithoutBots() throws IOException {
        // A folder with no bots must still print a final score of 0.
        assertTrue(mark().contains("SAM_FEEDBACK: Final Score: 0"));
    }

    @Test
    void scoresByAnswersAndCategories() throws IOException {
        AldeRio marker = new AldeRio();
        marker.path = folder.toString();
        marker.loadTestData();
        // Cloned so that editing response[3] below leaves expAns unchanged, giving one wrong
        // answer against 49 correct ones.
        String[] response = marker.expAns.clone();
        marker.setNumOfCategories(20);
        marker.createLog("twenty", marker.question, response, marker.expAns);
        // With every answer correct, 20 categories give a total of 80 and 14 categories give 100.
        assertTrue(log("twenty").endsWith("Total score = 80"));
        marker.setNumOfCategories(14);
        marker.createLog("fourteen", marker.question, response, marker.expAns);
        assertTrue(log("fourteen").endsWith("Total score = 100"));
        response[3] = "In Bristol";
        marker.createLog("wrong", marker.question, response, marker.expAns);
        String log = log("wrong");
        assertTrue(log.contains("Test Message: Where is UWE\nBot Response: In Bristol\nExp Response: In north Bristol\n"
                + "***** Question answered incorrectly.*******"), log);
        assertTrue(log.contains("Number of Exactly correct answers: 49") && log.endsWith("Total score = 49"), log);
    }
}
