/*
 * Prints to no device: each job's bytes go to files in a folder, and the printer's name is read
 * only once, when the lookup is made.
 */
package standin.impressora;

import br.zenrotec.core.util.Configuracoes;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.CopiesSupported;
import javax.print.attribute.standard.PrinterName;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

/**
 * Stand-in for the prescription printer (thermal, Rabbit or A4): a PrintServiceLookup, registered in
 * META-INF/services, offering one printer named, when it is first looked up, as the setting impressora.nome.
 * It lists SERVICE_FORMATTED.PRINTABLE (the program looks printers up by it) and prints the documents the
 * program sends, bytes or a stream (AUTOSENSE text and ESC/POS commands, PNG images), each copy of a job as
 * one file in the folder of the setting impressora.pasta: job-0001.prn, job-0002.png and so on.
 */
public class ImpressoraSubstituta extends PrintServiceLookup {

    private static final DocFlavor[] FORMATOS = {DocFlavor.SERVICE_FORMATTED.PRINTABLE,
        DocFlavor.INPUT_STREAM.AUTOSENSE, DocFlavor.BYTE_ARRAY.AUTOSENSE, DocFlavor.BYTE_ARRAY.PNG};

    private final Impressora impressora = new Impressora(Configuracoes.get("impressora.nome"));

    @Override
    public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
        // The attributes argument is ignored, so the one printer comes back whatever attributes
        // are asked for, where the lookup contract also requires support of them.
        return flavor == null || impressora.isDocFlavorSupported(flavor) ? getPrintServices() : new PrintService[0];
    }

    @Override
    public PrintService[] getPrintServices() {
        return new PrintService[]{impressora};
    }

    @Override
    public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
        return new MultiDocPrintService[0];
    }

    @Override
    public PrintService getDefaultPrintService() {
        return impressora;
    }

    private static class Impressora implements PrintService {

        private final String nome;

        Impressora(String nome) {
            this.nome = nome;
        }

        @Override
        public String getName() {
            return nome;
        }

        @Override
        public DocPrintJob createPrintJob() {
            return new Trabalho(this);
        }

        @Override
        public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
        }

        @Override
        public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
        }

        @Override
        public PrintServiceAttributeSet getAttributes() {
            return new HashPrintServiceAttributeSet(new PrinterName(nome, null));
        }

        @Override
        public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
            return category == PrinterName.class ? category.cast(new PrinterName(nome, null)) : null;
        }

        @Override
        public DocFlavor[] getSupportedDocFlavors() {
            return FORMATOS.clone();
        }

        @Override
        public boolean isDocFlavorSupported(DocFlavor flavor) {
            return Arrays.asList(FORMATOS).contains(flavor);
        }

        @Override
        public Class<?>[] getSupportedAttributeCategories() {
            return new Class<?>[]{Copies.class};
        }

        @Override
        public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
            return category == Copies.class;
        }

        @Override
        public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
            return category == Copies.class ? new Copies(1) : null;
        }

        @Override
        public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes) {
            return category == Copies.class ? new CopiesSupported(1, 99) : null;
        }

        @Override
        public boolean isAttributeValueSupported(Attribute attrval, DocFlavor flavor, AttributeSet attributes) {
            return attrval instanceof Copies;
        }

        @Override
        public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
            return null;
        }

        @Override
        public ServiceUIFactory getServiceUIFactory() {
            return null;
        }
    }

    private static class Trabalho implements DocPrintJob {

        private final Impressora impressora;

        Trabalho(Impressora impressora) {
            this.impressora = impressora;
        }

        @Override
        public PrintService getPrintService() {
            return impressora;
        }

        @Override
        public PrintJobAttributeSet getAttributes() {
            return new HashPrintJobAttributeSet();
        }

        /**
         * Job listeners are never called, so no completion or failure event reaches them, as it
         * would from a real print job.
         */
        @Override
        public void addPrintJobListener(PrintJobListener listener) {
        }

        @Override
        public void removePrintJobListener(PrintJobListener listener) {
        }

        @Override
        public void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet attributes) {
        }

        @Override
        public void removePrintJobAttributeListener(PrintJobAttributeListener listener) {
        }

        /**
         * Each copy of the document as the next job file of the folder.
         */
        @Override
        public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException {
            DocFlavor flavor = doc.getDocFlavor();
            Copies copias = attributes == null ? null : (Copies) attributes.get(Copies.class);
            // A Printable document has no byte stream, so it is refused here with PrintException
            // though its flavor is listed; a real printer would render it.
            try (InputStream dados = impressora.isDocFlavorSupported(flavor) ? doc.getStreamForBytes() : null) {
                if (dados == null) {
                    throw new PrintException("Formato não suportado pela impressora " + impressora.nome + ": " + flavor);
                }
                byte[] bytes = dados.readAllBytes();
                Path pasta = Files.createDirectories(Paths.get(Configuracoes.get("impressora.pasta")));
                String extensao = flavor.equals(DocFlavor.BYTE_ARRAY.PNG) ? ".png" : ".prn";
                synchronized (ImpressoraSubstituta.class) {
                    // Copies become that many separate files rather than one job with a copy
                    // count.
                    for (int i = 0; i < (copias == null ? 1 : copias.getValue()); i++) {
                        int numero = pasta.toFile().list().length + 1;
                        Files.write(pasta.resolve(String.format("job-%04d%s", numero, extensao)), bytes);
                    }
                }
            } catch (IOException ex) {
                throw new PrintException(ex);
            }
        }
    }
}
