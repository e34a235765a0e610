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

    @Test
    void marksTheExampleBot() throws IOException {
        Files.copy(Path.of("example/chatbot.aiml"), folder.resolve("chatbot.aiml"));
        mark();
        String log = Files.readString(folder.resolve("chatbot.txt"));
        assertTrue(log.contains("Number of Exactly correct answers: 50"), log);
        assertTrue(log.contains("Number of categories used:15") && log.endsWith("Total score = 85"), log);
        assertFalse(Files.exists(folder.resolve("chatbot")));
    }
}
