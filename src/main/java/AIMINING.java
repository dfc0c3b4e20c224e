/*
 * Runs a command-line proof-of-work loop that double-hashes a fixed prefix plus a counting nonce
 * with SHA-1 and reports every nonce whose double hash starts with four 0x11 bytes. All the work
 * happens in main: it checks the arguments, picks a random 64-bit starting nonce, then counts the
 * nonce upward. Each hit is printed with timing figures and appended as an HTML table to a file
 * named after the token. Mining does not stop at a hit, so the loop keeps appending until the
 * nonce passes 2^160 or the process is killed.
 */
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

public class AIMINING {

    public static void main(String[] args) throws Exception {
        String TokenName = "AIMINING";
        // Any other argument count prints the usage text and exits before any mining starts.
        if (args.length != 3)
        {
            System.out.println("\nWrong Command Line Arguments has been passed...");
            System.out.println("\nExample Usage: Java -jar AIMINING.jar g n TokenName");
            System.out.println("\ng: is used to generate blocks");
            System.out.println("n: is Difficultly, Currently it must be [1].");
            System.out.println("TokenName: is the name of Token [AIMINING]");
            System.out.println("\nUsage in Command Prompt: Java -jar AIMINING.jar g 1 AIMINING");
            return;
        }
        else
        {
            String command = args[0];
            String diff = args[1];

            // Matching is by substring, so for example "gen", "10" and "xAIMINING" also pass.
            // Three arguments that fail this test skip the loop silently and reach the final
            // return.
            if(command.indexOf("g")!=-1 && diff.indexOf("1")!=-1 && args[2].indexOf(TokenName) !=-1)
            {

                Random rand = new Random();

                // starting nonce is 64 bits long
                BigInteger init_nonce = new BigInteger(64, rand);

                System.out.println("\nMiner started...");
                Thread.sleep(2500);
                System.out.println("------------------------------------------------------------");
                System.out.println("Wait until miner finds a block Hash...");
                System.out.println("To Stop Mining: Press Ctrl+C to stop or get exit from Miner.");
                System.out.println("Miner Version: 0.0.1a");
                System.out.println("------------------------------------------------------------");
                // With the earlier pause, about 17.5 seconds pass before the first hash is
                // computed.
                Thread.sleep(15000);

                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

                BigInteger nonce = init_nonce;
                long startTime = System.currentTimeMillis();
                String[] algoName = {"MD2", "MD5", "SHA", "SHA-1", "SHA-256", "SHA-384", "SHA-512"};
                // Index 3 selects SHA-1, which is the only algorithm the loop uses.
                MessageDigest md = MessageDigest.getInstance(algoName[3]);


                //Difficulty
                String diffString = "01";
                String diffString4 = "0000";
                String diffString8 = "0000";
                String diffString12 = "0000";
                String diffString16 = "0000";

                double success = 0, powerOf = 1000000;
                double divided = 250;
                // The prefix is "01" followed by sixteen zeros, 18 hex digits or 9 bytes. It is
                // built from these constants alone, so the difficulty argument does not change it.
                String prefixString = diffString+diffString4+diffString8+diffString12+diffString16;

                // try every nonce up to 2^160
                while (nonce.compareTo(new BigInteger("1461501637330902918203684832716283019655932542976")) < 0) {
                    String nonce_string = nonce.toString(16);
                    String input = prefixString + nonce_string;
                    // check number of digits for input, much have even number of digits
                    if(input.length() % 2 == 1){
                        input = prefixString + 0 + nonce_string;
                    }
                    byte[] hexInput = DatatypeConverter.parseHexBinary(input);
                    // generate hash
                    md.reset();
                    byte[] hash = md.digest(hexInput);
                    // hash again the hash
                    md.reset();
                    byte[] doubleHash = md.digest(hash);
                    // if the first four bytes are all 0x11, then solved! write to file
                    if (doubleHash[0] == 0x11 && doubleHash[1] == 0x11 && doubleHash[2] == 0x11 && doubleHash[3] == 0x11) {

                        System.out.println("SHA-1 Hash:  " + DatatypeConverter.printHexBinary(hash));
                        System.out.println("Double-Hash:   " + DatatypeConverter.printHexBinary(doubleHash) );

                        long endTime = System.currentTimeMillis();
                        // This is whole seconds since the epoch; it is shown in hex here but sent
                        // in decimal in the Submit link.
                        long time = endTime / 1000;
                        double twoPower32 = new BigInteger("4294967296",10).floatValue();
                        // This counts the nonces tried since the random start, so it is the number
                        // of hashes done in this run.
                        success = nonce.subtract(init_nonce).floatValue();
                        double successDouble = success / twoPower32;
                        // For indivisual Nonce Successrate
                        double nonceSuccess = nonce.floatValue()/ twoPower32;

                        System.out.println("Time:          " + Long.toHexString(time));
                        System.out.println("Nonce:         " + nonce);
                        System.out.println("Success Rate:  " + successDouble*100 + " %");
                        float runningTime = (System.currentTimeMillis() - startTime)/1000f;
                        System.out.println("Running Time:  " + runningTime + " seconds");
                        // Hashes per second divided by a million; for example, 50,000,000 tries in
                        // 25 seconds gives 2 MH/s.
                        System.out.println("Hash Power:    " + success/runningTime/powerOf + " MH/s ");

                        // write data to file
                        try {
                            // Append mode means each hit adds another table to the same file
                            // instead of replacing earlier results.
                            FileWriter fw = new FileWriter("./" + TokenName + ".html",true); //true tells to append data.
                            BufferedWriter bw = new BufferedWriter(fw);
                            fw.write("<meta http-equiv=\"refresh\" content= 3>");
                            fw.write("<body style=\"background-color:#FFFFFF;\"></body>");
                            fw.write("<p><table border = \"1\"><tr><th>Description</th><th>Value</th></tr>");
                            String firstLine = DatatypeConverter.printHexBinary(hash);
                            String secondLine = DatatypeConverter.printHexBinary(doubleHash);
                            String thirdLine = Long.toHexString(time);

                            String fourLine = nonce.toString();
                            bw.write ("\n<tr><td>Mining Started from Nonce:</td><td>" + init_nonce +"</td></tr>");
                            bw.write ("\n<tr><td>Hash:          </td><td>" + firstLine +"</td></tr>");
                            bw.write ("\n<tr><td>Double-Hash:   </td><td>" + secondLine +"</td></tr>");
                            bw.write ("\n<tr><td>Time:          </td><td>" + thirdLine + "</td></tr>");
                            bw.write ("\n<tr><td>Nonce:         </td><td>" + fourLine + "</td></tr>");
                            bw.write ("</table></p>");
                            // The link's attachment carries the single-hash hex, the decimal time
                            // and the nonce in that order.
                            bw.write("<button onclick=\"location.href='https://client.wavesplatform.com/#send/WAVES?recipient=3PExampleRecipientAddress00000000&amount=1.00&attachment=[" + firstLine +" ," + time +" ," + nonce +"]&referrer=I-Hash&strict'\" type=\"button\">Submit</button>");
                            // Closing the buffered writer flushes the buffered rows into fw and
                            // closes fw as well.
                            bw.close();
                            System.out.println("\nCongratulations! IHash Block has been mined and stored in " + TokenName + ".html. Open " + TokenName + ".html and Click Submit button to claim it.");
                        } catch(Exception e) {
                            System.out.println("I/O Exception Error...");
                        }

                    }
                    // increase nonce
                    nonce = nonce.add(BigInteger.ONE);
                }
            }
        }
        return;
    }
}
