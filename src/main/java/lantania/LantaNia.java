/*
 * Loads a PDF whose directory and file name come from the first two arguments, with fixed
 * defaults, and prints all its pages on the print service named "receipt", or on the operating
 * system's default printer when none matches. The try-with-resources closes the document only
 * after printing returns.
 */
package lantania;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.PDFPageable;

/**
 * @description Print a file in a specific printer
 */
public class LantaNia {
    public static void main(String[] args) throws IOException, PrinterException {
        String path;
        try {
            // A missing argument throws ArrayIndexOutOfBoundsException, which is caught below to
            // use the default.
            path = args[0]; //./test/
        } catch (Exception e) {
            path = "./test/";
        }
        String file;
        try {
            file = args[1]; // receipt.pdf
        } catch (Exception e) {
            file = "receipt.pdf";
        }
        // Plain concatenation, so the path needs its trailing separator: "./test" plus
        // "receipt.pdf" gives "./testreceipt.pdf".
        File pdfFile = new File(path + file);
        try (PDDocument document = Loader.loadPDF(pdfFile)) {

            PrintService myPrintService = findPrintService("receipt");
            if (myPrintService != null) {
                PrintReceipt(myPrintService, document);
            } else {
                // Le imprimante di default è quella scelta come predefinita nella sistema operativa
                PrintService defaultService = PrintServiceLookup.lookupDefaultPrintService();
                PrintReceipt(defaultService, document);
            }
        }
    }

    private static PrintService findPrintService(String printerName) {
        PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);
        for (PrintService printService : printServices) {
            // Names are trimmed, then compared exactly and case-sensitively; the first match wins.
            if (printService.getName().trim().equals(printerName)) {
                return printService;
            }
        }

        return null;
    }

    private static void PrintReceipt(PrintService printerservice, PDDocument document) throws PrinterException {

        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPageable(new PDFPageable(document));
        job.setPrintService(printerservice);
        job.print();

    }
}
