/*
 * Runs a fixed quiz against each AIML file in the working directory and reports a score. main
 * fills the parallel question and expAns arrays, then testAIML takes each file in turn: it builds
 * a temporary folder tree with createTempBotHyrachy, copies the file in, loads an org.alicebot.ab
 * Bot and Chat, and puts every question to it in order. createLog compares the replies with the
 * expected answers, writes a per-file log and sets the shared correctCount and score fields.
 * deleteTempBotHyrachy then removes the tree, and testAIML prints the figures and hints once,
 * after the loop.
 */
package alderio;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Scanner;

import org.alicebot.ab.Bot;
import org.alicebot.ab.Chat;

/**
 * Marks every file in the working directory whose name contains ".aiml". Each such file is copied
 * into a per-file bot folder, asked the 50 test questions, and logged.
 */
public class AldeRio {
    
    /**
     * Root for everything the class touches: the AIML files are found here, the per-file bot
     * folders are made under it, and the .txt logs are written into it.
     */
    String path = System.getProperty("user.dir");
    /**
     * Set by createLog for each file, so after testAIML's loop it holds only the last file's
     * count.
     */
    int correctCount=0;
    /**
     * Like correctCount, rewritten by createLog for every file; testAIML's final output and hint
     * choice read the last value.
     */
    int score=0;
    /**
     * Taken from the loaded bot's categoriesInAIML for each file and used by createLog's score
     * bonus.
     */
    int numOfCategories;
    /**
     * Fixes the size of both test arrays. createLog loops to this value and scores against it.
     */
    int numquestions=50;
    /**
     * Field initialisers run in textual order, so numquestions must stay declared above these
     * arrays; placed below, it would still be 0 here and both arrays would be empty.
     */
    String[] question = new String[numquestions];
    String[] expAns = new String[numquestions];
    
    
    /**
     * loadTestData must run first: otherwise every question slot is null and testAIML's isEmpty
     * check throws a NullPointerException.
     */
    public static void main(String[] args) throws IOException{
        
        AldeRio CWM = new AldeRio();
        
        CWM.loadTestData();
        CWM.testAIML();
    }
    
    
    /**
     * testAIML overwrites this value from each loaded bot, so a value set here lasts only until
     * the next file is loaded.
     */
    public void setNumOfCategories(int num){
        this.numOfCategories = num;
    }
    /**
     * Index i of question pairs with index i of expAns. The questions are asked in index order
     * through one Chat, so later entries can rely on replies to earlier ones.
     */
    public void loadTestData(){ 
        //initialise the test data
        question[0]  = "Where is Bristol";
        expAns[0]    = "In the South-West of the U.K.";  
        question[1]  = "Where is London";
        expAns[1]    = "Roughly half-way between Hatfield and Severnoaks";
        question[2]  = "Where is Bath";
        expAns[2]    = "In Somerset";
        question[3]  = "Where is UWE";
        expAns[3]    = "In north Bristol";
        question[4]  = "Where is  beauty";
        expAns[4]    = "In the eye of the beholder";
        
        //restate previous questions in different ways
        question[5]  = "Whereabouts is Bristol";
        expAns[5]    = "In the South-West of the U.K.";  
        question[6]  = "Whereabouts is London";
        expAns[6]    = "Roughly half-way between Hatfield and Severnoaks";
        question[7]  = "Whereabouts is Bath";
        expAns[7]    = "In Somerset";
        question[8]  = "Whereabouts is  beauty";
        expAns[8]    = "In the eye of the beholder";
     
        question[9]  = "Tell me where Bristol is";
        expAns[9]    = "In the South-West of the U.K.";   
        question[10]  = "Tell me where Bath is";
        expAns[10]    = "In Somerset";
        question[11]  = "Tell me where UWE is";
        expAns[11]    = "In north Bristol";
        question[12]  = "Tell me where beauty is";
        expAns[12]    = "In the eye of the beholder";
         
        question[13]  = "Where is Bristol please?";
        expAns[13]    = "In the South-West of the U.K.";   
        question[14]  = "Tell me where London is please";
        expAns[14]    = "Roughly half-way between Hatfield and Severnoaks";
        question[15]  = "Where is UWE please";
        expAns[15]    = "In north Bristol";
        question[16]  = "Whereabouts is  beauty please?";
        expAns[16]    = "In the eye of the beholder";
        
        question[17]  = "Where is Bristol Chatter";
        expAns[17]    = "In the South-West of the U.K.";   
        question[18]  = "Whereabouts is Bath Chatter";
        expAns[18]    = "In Somerset";
        question[19]  = "Where is UWE Chatter";
        expAns[19]    = "In north Bristol";
        question[20]  = "Whereabouts is  beauty Chatter?";
        expAns[20]    = "In the eye of the beholder";
        
        question[21]  = "Where is Bristol please Chatter";
        expAns[21]    = "In the South-West of the U.K.";   
        question[22]  = "Whereabouts is Bath please Chatter";
        expAns[22]    = "In Somerset";
        question[23]  = "Tell me where London is please Chatter";
        expAns[23]    = "Roughly half-way between Hatfield and Severnoaks";
        question[24]  = "Where is UWE please Chatter";
        expAns[24]    = "In north Bristol";
        question[25]  = "Whereabouts is  beauty please Chatter";
        expAns[25]    = "In the eye of the beholder";
        
        question[26]  = "Why not?";
        expAns[26]    = "I do not have an answer for that";
        question[27]  = "Where is Keynsham";
        expAns[27]    = "I do not know where Keynsham is";
        // Same text as question 26 but a different expected answer, which is meant to follow from
        // the Keynsham question just before it; reordering these entries changes what counts as
        // correct.
        question[28]  = "Why not?";
        expAns[28]    = "Because I do not have a category to connect me to a mapping service";
        question[29]  = "What is beauty?";
        expAns[29]    = "A subjective judgment evoked by an emotional response";
                       
        question[30]  = "Please tell me where Bath is Chatter";
        expAns[30]    = "In Somerset";
        question[31]  = "Chatter where is UWE please?";
        expAns[31]    = "In north Bristol";
        question[32]  = "Please Please tell me where london is";
        expAns[32]    = "Roughly half-way between Hatfield and Severnoaks";
        question[33]  = "Where is chatter?";
        expAns[33]    = "I do not have an answer for that";
        question[34]  = "Chatter please";
        expAns[34]    = "I do not have an answer for that";
                
        question[35]  = "Is Bath in Bristol";
        expAns[35]    = "I do not have an answer for that";

        question[36]  = "What is Bristol?";
        expAns[36]    = "Bristol is a city.";
        // "Where is it?" carries no city, so the expected answer depends on question 36 having
        // been asked first; question 39 relies on question 38 in the same way.
        question[37]  = "Where is it?";
        expAns[37]    = "In the South-West of the U.K.";        
        
        question[38]  = "What is London?";
        expAns[38]    = "London is a city.";
        question[39]  = "Where is it?";
        expAns[39]    = "Roughly half-way between Hatfield and Severnoaks";        
        
        question[40]  = "What is the population of Bristol?";
        expAns[40]    = "The population of Bristol is about 430000";
        question[41]  = "How many people live in Bristol";
        expAns[41]    = "The population of Bristol is about 430000";
        question[42]  = "What is the population of Bath?";
        expAns[42]    = "The population of Bath is about 84000";
        question[43]  = "How many people live in Bath";
        expAns[43]    = "The population of Bath is about 84000";
        question[44]  = "What is the population of London?";
        expAns[44]    = "The population of London is about 8.6 million";
        question[45]  = "What is UWE";
        expAns[45]    = "I do not have an answer for that";
        question[46]  = "How many people live in Keynsham";
        expAns[46]    = "I do not know what the population of Keynsham is";
        question[47]  = "Why not?";
        expAns[47]    = "Because it is too hard to count the residents of Keynsham";
         question[48]  = "How many people live in space";
        expAns[48]    = "I do not know what the population of space is";
        question[49]  = "Why not?";
        expAns[49]    = "Because it is too hard to count the residents of space";
        
    }
    
    
    /**
     * For each matching file it makes a fresh Bot and Chat, so no conversation state carries
     * between files, while within one file the 50 questions share a single Chat in order.
     */
    public void testAIML() throws IOException{
        Path[] tempFileSystem=null;
        File folder = new File(path);
        File[] listOfFiles = folder.listFiles();
        String ext,studentID = "";
        Bot bot;
        int usesSrai=0,usesThink=0,usesCondition=0;
        
        Scanner scanner;
        
        
        for (File file : listOfFiles) {
            if (file.getName().contains(".aiml")) {
                // The extension starts at the first dot, so "abc.aiml" gives ext ".aiml" and
                // studentID "abc", while "a.b.aiml" gives ext ".b.aiml" and studentID "a".
                int index = file.getName().indexOf(".");
                ext = file.getName().substring(index);
                studentID = file.getName().replace(ext, "");


                // Element 0 is the ID/aiml folder that the copy below targets, and element 5 is
                // the ID folder itself.
                tempFileSystem = createTempBotHyrachy(studentID);
       
                File tempFile = new File(tempFileSystem[0].toString() + File.separatorChar + studentID +".aiml");
                
                // REPLACE_EXISTING lets the copy overwrite a file left from an earlier run instead
                // of failing because the target exists.
                Files.copy(file.toPath(), tempFile.toPath(), StandardCopyOption.REPLACE_EXISTING);

                // The bot is built with the ID whose folder tree was just created, and its
                // category count becomes the figure createLog scores against.
                bot = new Bot(studentID, path);
                this.numOfCategories = bot.categoriesInAIML;
                Chat chat = new Chat(bot);
             
                String[] response = new String[numquestions];
       
                String request;

                for (int j = 0; j < question.length; j++) {
                    System.out.println("\n========>Question "+ j );
                    request = question[j];
                    // A blank question leaves its response slot null.
                    if (!request.isEmpty()) {
                        response[j] = chat.multisentenceRespond(request);
                    }
                }

                //create a log file
                createLog(studentID,question,response,expAns);
                
                
                // The counts are this file's own, like the figures printed after the loop.
                usesSrai=0;usesThink=0;usesCondition=0;
                // Scans the copied file line by line, counting lines rather than tags: "<sr"
                // matches any tag starting with those letters, and "think" or "condition" match
                // anywhere on a line, including inside text.
                scanner = new Scanner(tempFile);
                while(scanner.hasNextLine()){
                    String currentLine = scanner.nextLine();
                    if(currentLine.indexOf("<sr")>=0){
                        usesSrai++;
                    }
                    if(currentLine.indexOf("think")>=0){
                        usesThink++;
                    }
                     if(currentLine.indexOf("condition")>=0){
                        usesCondition++;
                    }
                }
                scanner.close();
                // The copy is read above before the tree is removed, since deletion takes that
                // file with it.
                deleteTempBotHyrachy(tempFileSystem);
            }
        }
        
        //output hints:
     
        System.out.println("SAM_FEEDBACK: Number of exactly correct answers: " + this.correctCount);
        // Printed after the loop, so with several AIML files these lines report only the last file
        // processed.
        System.out.println("SAM_FEEDBACK: Number of categories used:" + this.numOfCategories);
        System.out.println("SAM_FEEDBACK: Final Score: " + this.score);
        
        // score reaches 50 or more only when all 50 answers are exact, because createLog adds a
        // bonus only then. Any wrong answer leads to the error advice below, and full marks lead
        // to the tag hints.
        if(score<numquestions){
            System.out.println("SAM_FEEDBACK: You got some of the responses wrong - check the log file to see which.");
            System.out.println("SAM_FEEDBACK: The most common error is incorrect punctuation - both the marking system, and the AIML interpreter expect to see exact string matches");
            System.out.println("SAM_FEEDBACK: Looking to see whether your bot gave *nearly* the right answer will tell you if the problem is the first case "
                    + "(incorrect template) or the second (incorrect pattern");
            System.out.println("SAM_FEEDBACK: You can also look through the detailed output log to see the chain of categories matched by the interpreter- although the output is not very user-friendly.");
        
        }else{
            // Each hint is shown when the last file had no matching line at all, for example no
            // line containing "<sr".
            if(usesSrai==0){
                System.out.println("SAM_FEEDBACK: HINT: You can save some categories by using the < srai > tag to tell the bot that different ways of asking "
                    + "questions are the same");
            }
            if(usesThink==0){
                System.out.println("SAM_FEEDBACK: HINT: You can set variable values to remember things (e.g. what city you  are talking about)  by using the  < think > set < /think > construct");
            }
            if(usesCondition==0){
                System.out.println("SAM_FEEDBACK: HINT: You can make the bot give different responses with the same category, depending on the value stored in a variable,"
                    + "  by using the  < condition > construct");
            }
           
        }
    }
    
    
    /**
     * Returns six paths in a fixed order: aiml, aimlif, conf, sets, maps, then the ID folder.
     * deleteTempBotHyrachy relies on this order to empty the subfolders before the folder that
     * holds them.
     */
    public Path[] createTempBotHyrachy(String ID) throws IOException{
        Path[] tempFileSystem = new Path[6];
        
        File userDir = new File(this.path);
        
        //Create the directory structure for the bot
        File aiml = new File(userDir.getPath() + File.separatorChar + ID + 
                File.separatorChar + "aiml");
        aiml.mkdirs();
        tempFileSystem[0] = aiml.toPath();
        
        File aimlif = new File(userDir.getPath() + File.separatorChar + ID + 
                File.separatorChar + "aimlif");
        aimlif.mkdirs();
        tempFileSystem[1] = aimlif.toPath();
        
        File conf = new File(userDir.getPath() + File.separatorChar + ID + 
                File.separatorChar + "conf");
        conf.mkdirs();
        tempFileSystem[2] = conf.toPath();
        
        File sets = new File(userDir.getPath() + File.separatorChar + ID + 
                File.separatorChar + "sets");
        sets.mkdirs();
        tempFileSystem[3] = sets.toPath();
        
       
        File maps = new File(userDir.getPath() + File.separatorChar + ID + 
                File.separatorChar + "maps");
        maps.mkdirs();
        tempFileSystem[4] = maps.toPath();
        
        // Stored last so deletion reaches it only after its five subfolders are gone.
        tempFileSystem[5] = new File (userDir.getPath() + File.separatorChar + ID ).toPath();
        
        return tempFileSystem;
        
    }
    
    
    /**
     * Deletes only one level down in each path, in array order; Files.delete throws on a directory
     * that still has contents, so each entry must hold only plain files by its turn.
     */
    public void deleteTempBotHyrachy(Path[] tempFileSystem) throws IOException{
        
        File[] files;
        
        // By the time the last entry, the ID folder, is reached, its subfolders have already been
        // removed, so it can be deleted.
        for(Path tfs : tempFileSystem){
            
            files = tfs.toFile().listFiles();

            // An empty folder skips the inner loop and goes straight to its own deletion.
            if(files.length!=0){
                for(File file : files){
                    Files.delete(file.toPath());
                }
   
            }
            Files.delete(tfs);
            
        }
        
    }
    
    
    /**
     * Reads responses alongside question and expAns by index up to numquestions, so all three
     * arrays must have at least that many entries.
     */
    public void createLog(String studentID, String[] question, String[]response, String[] expAns) throws IOException{
        
        File logFile = new File(this.path + File.separatorChar +  studentID + ".txt");
        
        if(!logFile.exists()){
            logFile.createNewFile();
        }
        
        // FileWriter without the append flag truncates, so a log from an earlier run for the same
        // ID is replaced, not extended.
        FileWriter fw = new FileWriter(logFile.getAbsolutePath());
        BufferedWriter bw = new BufferedWriter(fw);
        
       
        //print log file messages
        correctCount=0;
        // A reply counts only when it equals the expected answer apart from letter case, so "in
        // somerset" matches "In Somerset" but "In Somerset." does not.
        for(int i=0;i<numquestions;i++){
            // Matching ignores case only: punctuation and spacing must be exact.
            if(response[i].equalsIgnoreCase(expAns[i])){
                correctCount++;
            }
            // Counting happens before this check, so the tally covers every index even though only
            // non-blank questions are written to the log.
            if(!question[i].isEmpty()){
                bw.write("---------------------------------------------------");
                bw.newLine();
                bw.write("Test Message: " + question[i]);
                bw.newLine();
                bw.write("Bot Response: " + response[i]);
                bw.newLine();
                bw.write("Exp Response: " + expAns[i]);
                bw.newLine();
                if(response[i].equalsIgnoreCase(expAns[i])){
                    bw.write("Question answered correctly.");
                    bw.newLine();
                }else{ 
                        bw.write("***** Question answered incorrectly.*******");
                        bw.newLine();
                }  
            }
        }
        
        //calculate the score
        score=0;
        // The base score is the count of exact answers, at most 50.
        score=correctCount;
        // With all 50 exact, each category below 50 adds a point: 30 categories give 50 + (50 −
        // 30) = 70.
        if(numOfCategories<numquestions && correctCount==numquestions){
                score=score+(correctCount-numOfCategories);
        }
        // Fewer than 15 categories with all answers exact overrides the bonus: 10 categories would
        // give 90 above but become 100 here.
        if(numOfCategories<15 && correctCount==numquestions){
            score=100;
        }
        bw.write("====================================================");
        bw.newLine();
        bw.write("SUMMARY");
        bw.newLine();
        bw.newLine();
        bw.write("Number of Exactly correct answers: "+correctCount);
        bw.newLine();
        bw.write("Number of categories used:" + numOfCategories);
        bw.newLine();
        // bw.close also flushes and closes the underlying FileWriter. An exception during the
        // writes above leaves both open, and the buffered lines may never reach the file.
        bw.write("Total score = " + this.score);
        bw.close();
    }
    
}
