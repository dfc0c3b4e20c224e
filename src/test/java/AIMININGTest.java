/*
 * Tests the AIMINING command-line miner by redirecting standard output into a buffer before each
 * test and restoring it afterwards. One test checks that a two-argument call prints a usage
 * message and that three other argument sets print nothing at all. The other test registers a
 * top-priority SHA-1 provider that makes every double hash qualify and then stops the miner by
 * throwing. It then checks each printed hash against a recomputed SHA-1 of its nonce, and checks
 * the refreshing HTML page for both blocks. The provider must be inserted before main runs and
 * removed afterwards.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.MessageDigestSpi;
import java.security.Provider;
import java.security.Security;
import java.util.HexFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class AIMININGTest {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final PrintStream console = System.out;

    @BeforeEach
    void captureOutput() {
        // Autoflush pushes each println into the buffer at once, so the buffer already holds the
        // text when main returns.
        System.setOut(new PrintStream(out, true));
    }

    @AfterEach
    void restoreOutput() {
        System.setOut(console);
    }

    @Test
    @Timeout(value = 5, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void wrongArgumentsPrintUsageAndStartNoMiner() throws Exception {
        AIMINING.main(new String[] {"g", "1"});
        String usage = out.toString();
        assertTrue(usage.contains("Wrong Command Line Arguments has been passed..."));
        assertTrue(usage.contains("Usage in Command Prompt: Java -jar AIMINING.jar g 1 AIMINING"));

        AIMINING.main(new String[] {"x", "1", "AIMINING"});
        AIMINING.main(new String[] {"g", "2", "AIMINING"});
        AIMINING.main(new String[] {"g", "1", "OTHER"});
        // The buffer still equals the earlier snapshot, so none of these three calls printed
        // anything, not even the usage text.
        assertEquals(usage, out.toString());
    }

    /** Real SHA-1, but the hash of a 20-byte hash begins with four 0x11 bytes; ends main after two blocks. */
    public static class FastBlocks extends MessageDigestSpi {
        /**
         * This is static because the security framework creates provider instances itself; the
         * test resets it to zero before mining.
         */
        static int blocks;
        private final MessageDigest sha1 = MessageDigest.getInstance("SHA-1", "SUN");
        private int length;

        public FastBlocks() throws Exception {
        }

        @Override
        protected void engineUpdate(byte input) {
            engineUpdate(new byte[] {input}, 0, 1);
        }

        @Override
        protected void engineUpdate(byte[] input, int offset, int len) {
            sha1.update(input, offset, len);
            length += len;
        }

        @Override
        protected byte[] engineDigest() {
            byte[] hash = sha1.digest();
            // Only 20-byte inputs are altered, meaning the hash of a SHA-1 digest (the second
            // hash); every other input gets plain SHA-1.
            if (length == 20) {
                // The third double hash throws, and main exits only through this exception, which
                // the test asserts.
                if (++blocks > 2) {
                    throw new IllegalStateException("two blocks found");
                }
                hash[0] = hash[1] = hash[2] = hash[3] = 0x11;
            }
            // digest() also resets the wrapped SHA-1, so the byte count restarts to stay in step
            // with it.
            length = 0;
            return hash;
        }

        @Override
        protected void engineReset() {
            sha1.reset();
            length = 0;
        }
    }

    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void minerPrintsEachBlockAndAppendsItToThePage() throws Exception {
        Path page = Path.of("AIMINING.html");
        Files.deleteIfExists(page);
        FastBlocks.blocks = 0;
        Provider provider = new Provider("FastBlocks", "1", "test SHA-1") {
        };
        // The framework builds the engine by reflection from this class name, which needs the
        // public static class and its public no-argument constructor.
        provider.put("MessageDigest.SHA-1", FastBlocks.class.getName());
        // Position 1 makes unqualified SHA-1 lookups choose this provider, while the test's own
        // check asks for "SUN" by name.
        Security.insertProviderAt(provider, 1);
        try {
            assertThrows(IllegalStateException.class, () -> AIMINING.main(new String[] {"g", "1", "AIMINING"}));
        } finally {
            Security.removeProvider("FastBlocks");
        }
        String printed = out.toString();
        assertTrue(printed.contains("Miner started..."));
        assertTrue(printed.contains("Miner Version: 0.0.1a"));

        String html = Files.readString(page);
        Files.delete(page);
        assertTrue(html.contains("<meta http-equiv=\"refresh\" content= 3>"));
        Matcher block = Pattern.compile("SHA-1 Hash:  (\\w+)\\s+Double-Hash:   11111111\\w+[\\s\\S]*?Nonce:         (\\d+)")
                .matcher(printed);
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1", "SUN");
        for (int found = 0; found < 2; found++) {
            assertTrue(block.find());
            String nonce = new BigInteger(block.group(2)).toString(16);
            // The nonce is appended as even-length hex: 10 becomes "a" and is padded to "0a",
            // while 255 stays "ff".
            String input = "010000000000000000" + (nonce.length() % 2 == 1 ? "0" : "") + nonce;
            assertEquals(HexFormat.of().withUpperCase().formatHex(sha1.digest(HexFormat.of().parseHex(input))), block.group(1));
            assertTrue(html.contains("<td>" + block.group(1) + "</td>"));
            assertTrue(html.contains("<td>" + block.group(2) + "</td>"));
        }
        assertFalse(block.find());
        // The -1 limit keeps a trailing empty piece, so the piece count minus one equals the
        // number of Submit buttons: one for each block.
        assertEquals(2, html.split("type=\"button\">Submit</button>", -1).length - 1);
    }
}
