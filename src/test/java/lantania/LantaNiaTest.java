/*
 * Tests LantaNia.main against real CUPS queues whose output goes to PostScript files in target/,
 * so each test counts printed pages by reading the file a queue wrote. Each printing test first
 * rebuilds the queues, then calls main with a directory path ending in a slash plus a PDF name, or
 * with no arguments to print test/receipt.pdf.
 */
package lantania;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.BeforeClass;
import org.junit.Test;

public class LantaNiaTest {
    @BeforeClass
    public static void noPrinterCache() {
        System.setProperty("sun.java2d.print.polling", "false");
    }

    // Drops the queue named receipt in any case, then adds the default queue other and the named one.
    private static void queues(String name) throws Exception {
        String add = " -E -m drv:///sample.drv/generic.ppd -v file:" + new File("target").getAbsolutePath() + "/";
        // Failures of the removal and cleanup steps before "lpadmin -p" are ignored, since they
        // are joined with ';'; every add is chained with &&, so any failed add makes the exit code
        // nonzero.
        assertEquals(0, new ProcessBuilder("sh", "-c", "lpadmin -x receipt; rm -f target/*.prn; lpadmin -p other"
                + add + "other.prn && lpadmin -p " + name + add + name + ".prn && lpadmin -d other")
                .inheritIO().start().waitFor());
    }

    // CUPS writes the queue's PostScript a moment after main returns.
    private static int pages(String name) throws Exception {
        File prn = new File("target", name + ".prn");
        String ps = "";
        // Polls every 100 ms, up to 300 times (about 30 seconds), until the PostScript end marker
        // appears.
        for (int i = 0; i < 300 && !ps.contains("%%EOF"); i++) {
            Thread.sleep(100);
            ps = prn.exists() ? new String(Files.readAllBytes(prn.toPath()), ISO_8859_1) : "";
        }
        // With two page markers the split yields three pieces, giving 2; a missing or empty file
        // gives 0.
        return ps.split("\n%%Page:").length - 1;
    }

    private static String twoPages() throws IOException {
        File dir = Files.createTempDirectory("pdf").toFile();
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            document.addPage(new PDPage());
            document.save(new File(dir, "two.pdf"));
        }
        return dir + "/";
    }

    @Test
    public void fallsBackOnTheDefaultPrinter() throws Exception {
        // The queue name differs from "receipt" only in case, and the job is expected on the
        // default queue.
        queues("Receipt");
        LantaNia.main(new String[] {twoPages(), "two.pdf"});
        assertEquals(2, pages("other"));
    }

    @Test
    public void printsTheShippedReceiptOnTheReceiptPrinter() throws Exception {
        queues("receipt");
        LantaNia.main(new String[0]);
        assertEquals(1, pages("receipt"));
        // Scans this JVM's open file descriptors, which is Linux-only, to check that main left the
        // receipt PDF closed.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(new File("test/receipt.pdf").getCanonicalPath(), fd.getCanonicalPath());
        }
    }

    @Test(expected = IOException.class)
    public void missingPdfFails() throws Exception {
        LantaNia.main(new String[] {"./test/", "missing.pdf"});
    }
}
