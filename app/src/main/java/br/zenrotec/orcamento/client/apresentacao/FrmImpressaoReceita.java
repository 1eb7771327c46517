/*
 * Shows a modal dialog where the user picks how to print a list of receipt templates: the thermal
 * 40-column text option, the Rabbit text variant, or an A4 PDF laid out in up to eight positions.
 * On OK the dialog hides and jOKButtonActionPerformed uses the type combo's index to call
 * imprimirRecibo, imprimirReciboRabbit or imprimirA4, each working on the template list given to
 * the constructor. The two text paths find the configured printer through getImpressora and send
 * one raw job per template, each followed by a job from acionarGuilhotina. The A4 path merges the
 * PDFs produced by each template into one file under a pdf folder and opens it in
 * ExibirImageFilipeta. A separate public path renders a PDF's pages to PNG files and prints them
 * one by one.
 */
package br.zenrotec.orcamento.client.apresentacao;

import br.zenrotec.orcamento.client.tablesmodel.InformacoesPosicao;
import br.zenrotec.orcamento.client.util.ImpressoraTermicaGeraTemplate;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.WindowConstants;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Apart from the constructor's template list, the dialog keeps no print state between calls; every
 * print path reads the current combo selections at the moment OK is pressed.
 */
public class FrmImpressaoReceita extends WindowModal {

    /**
     * Templates supplied by the caller; every OK path prints this list, and the A4 path also hands
     * it to the preview window. main passes null here.
     */
    private List<ImpressoraTermicaGeraTemplate> template;

    /**
     * Image string of the current company, read from RegistryOrcamento once at construction.
     */
    private String logoImagem;

    private PdfWriter writer;

    /**
     * Position combo holding the strings 1 to 8; imprimirA4 parses its selection as the number of
     * layout slots to fill.
     */
    private JComboBox<String> jCBPosicao;
    /**
     * Type combo whose indices 0, 1 and 2 select the thermal, Rabbit and A4 paths in
     * jOKButtonActionPerformed, so its item order and that switch must change together.
     */
    private JComboBox<String> jCBTipoImpressao;
    private JButton jCancelButton;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JButton jOKButton;
    private JPanel jPanel1;
    private JPanel jPanel2;

    /**
     * Creates new form FrmImpressaoReceita
     *
     * @param owner
     * @param modal
     * @param template
     */
    public FrmImpressaoReceita(Window owner, boolean modal, List<ImpressoraTermicaGeraTemplate> template) {
        super(owner, "Selecione o layout de impressão");
        setIcon();
        this.logoImagem = RegistryOrcamento.getEmpresaAtual().getImagemB64();

        this.template = template;

        // initComponents must run before the listener below is attached, because it is what
        // creates jCBTipoImpressao; swapping the two steps would dereference a null field.
        initComponents();

        jCBTipoImpressao.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // A change of selection fires a DESELECTED event for the old item and a SELECTED
                // event for the new one; only the SELECTED event toggles the position combo, which
                // is meant to be enabled only for the A4 choice.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    String actived = jCBTipoImpressao.getSelectedItem().toString();

                    if (actived == "Impressão A4") {
                        jCBPosicao.setEnabled(true);
                    } else {
                        jCBPosicao.setEnabled(false);
                    }
                }
            }

        });

    }

    /**
     * Sets the window icon from a PNG among the classpath resources.
     */
    private void setIcon() {
        this.setIconImage(Toolkit.getDefaultToolkit()
                .getImage(this.getClass()
                        .getResource("/br/zenrotec/orcamento/client/resources/icones/itec.png")));
    }

    /**
     * Finds the print service whose name contains the configured printer name, showing a dialog
     * and returning null when no name is configured or no service matches; callers must check for
     * null before creating jobs.
     */
    private PrintService getImpressora() {
        String printerName = RegistryOrcamento.getArquivoOutrasConfiguracoes().getPrinterNameSelected();

        if (printerName == null) {
            JOptionPane.showMessageDialog(this, "Nenhuma impressora configurada. "
                    + "\nVerificar configuração");
            return null;
        }

        PrintService impressora = null;

        // Only services that accept the service-formatted PRINTABLE flavor are searched, with no
        // attribute filter.
        DocFlavor df = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
        PrintService ps[] = PrintServiceLookup.lookupPrintServices(df, null);

        for (PrintService p : ps) {

            // The match is a substring test and the loop does not stop at the first hit, so when
            // several names contain the configured text the last one in lookup order wins;
            // configured 'Caixa' against 'Caixa 1' and 'Caixa 2' yields 'Caixa 2'.
            if ((p.getName() != null) && p.getName().contains(printerName)) {
                impressora = p;
            }

        }

        if (impressora == null) {
            System.out.println("Impressora não encontrada");
            JOptionPane.showMessageDialog(this,
                    "Impressora não encontrada. "
                    + "\nVerificar configuração");
        }

        return impressora;
    }

    /**
     * Sends each template as plain text to the configured printer and cuts after each one. Returns
     * false when no printer is found or when closing a stream fails.
     */
    public boolean imprimirRecibo(List<ImpressoraTermicaGeraTemplate> listaImpressao) throws PrinterException, PrintException {
        // A missing printer ends the call before any job is created; getImpressora has already
        // told the user.
        PrintService ps = getImpressora();
        if (ps == null) {
            return false;
        }

        for (ImpressoraTermicaGeraTemplate geraTemplate : listaImpressao) {

            // getBytes uses the platform default charset, so the bytes the printer receives for
            // accented text depend on the machine running the client; the stream is closed per
            // template by try-with-resources.
            try (InputStream stream = new ByteArrayInputStream(geraTemplate.getTemplate().getBytes())) {
                DocFlavor flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
                Doc doc = new SimpleDoc(stream, flavor, null);
                DocPrintJob dpj = ps.createPrintJob();

                // Each template is its own job followed by a separate job from acionarGuilhotina,
                // so three templates produce six jobs in turn: text, command, text, command, text,
                // command. A PrintException is not caught here and leaves the loop, skipping the
                // remaining templates.
                dpj.print(doc, null);
                acionarGuilhotina(ps);

            } catch (IOException e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(this, "Erro ao fechar o stream de impressão.");
                // Returning on the first IOException leaves any later templates unprinted.
                return false;
            }
        }

        return true;
    }

    /**
     * Same flow as imprimirRecibo but with getTemplateRabbit as content; a PrintException for one
     * template is reported and the loop moves on to the next, and no result is returned to the
     * caller.
     */
    private void imprimirReciboRabbit(List<ImpressoraTermicaGeraTemplate> listaImpressao) {
        PrintService ps = getImpressora();
        if (ps == null) {
            return;
        }
        PrinterJob.lookupPrintServices();

        for (ImpressoraTermicaGeraTemplate geraTemplate : listaImpressao) {
            try {

                DocFlavor flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
                DocPrintJob dpj = ps.createPrintJob();
                // The Rabbit text is also encoded with the platform default charset.
                byte devuelta[] = geraTemplate.getTemplateRabbit().getBytes();
                ByteArrayInputStream bais = new ByteArrayInputStream(devuelta);
                Doc doc = new SimpleDoc(bais, flavor, null);

                dpj.print(doc, null);
                acionarGuilhotina(ps);
            } catch (PrintException e) {

                e.printStackTrace();
                JOptionPane.showMessageDialog(this, "Erro ao fechar o stream de impressão.");
            }

        }
    }

    /**
     * Builds one PDF from all templates, each template rendering itself into the slots chosen by
     * the position combo, then opens the result in ExibirImageFilipeta. Failures while writing the
     * file are printed and end the method without opening the preview.
     */
    public void imprimirA4(List<ImpressoraTermicaGeraTemplate> listaImpressao) throws URISyntaxException, FileNotFoundException, IOException, DocumentException {
        System.out.println("Tamanho da lista: " + listaImpressao.size());

        // The combo only holds 1 to 8, so the parse succeeds and the slot switch below stays
        // within its cases; selecting 3 fills slots 1, 2 and 3.
        int posicao = Integer.parseInt(jCBPosicao.getSelectedItem().toString());

        URL orcamentoUrl = getClass().getResource("/br/zenrotec/orcamento/");

        try {
            // Paths.get(URI) needs a file: URI, so the package resources are used only when they
            // are a directory on disk; inside a jar the pdf folder goes to the temporary directory.
            String orcamentoPath = "file".equals(orcamentoUrl.getProtocol())
                    ? Paths.get(orcamentoUrl.toURI()).toString() : System.getProperty("java.io.tmpdir");
            // The output folder is created only if missing; a failure to create it is printed and
            // the method returns without writing anything.
            Path pdfDirectoryPath = Paths.get(orcamentoPath, "pdf");

            if (!Files.exists(pdfDirectoryPath)) {
                try {
                    Files.createDirectories(pdfDirectoryPath);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }

            // The file name is fixed, so each A4 print overwrites the previous PDF in the same
            // folder.
            String nomeArquivoPDF = "PDFArquivo.pdf";
            Path destinoPDF = Paths.get(pdfDirectoryPath.toString(), nomeArquivoPDF);
            try (FileOutputStream fos = new FileOutputStream(destinoPDF.toFile())) {

                Document document = new Document();
                // PdfCopy appends pages imported from other PDFs into this document, so each
                // template's PDF is copied page by page rather than redrawn.
                PdfCopy copy = new PdfCopy(document, fos);
                document.open();

                for (int i = 0; i < listaImpressao.size(); i++) {

                    ImpressoraTermicaGeraTemplate geraTemplate = listaImpressao.get(i);
                    // The slot list is rebuilt for every template, so each template receives the
                    // same slots 1 to posicao.
                    ArrayList<InformacoesPosicao> posicaoInf = new ArrayList<>();
                    float x = 0;
                    float x1 = 0;

                    float y = 0;
                    // Slots fill a two-column grid from the top of an A4 page: odd numbers at x 0
                    // and even ones at x 300, each with x1 = x + 280, and rows lowered from height
                    // - 10 by 0, 270, 550 and 850 points. For slot 4, with the A4 height of 842,
                    // this gives x 300, x1 580 and y 842 - 10 - 270 = 562.
                    for (int j = 1; j <= posicao; j++) {
                        // x, x1 and y are reset at the start of each slot so a previous slot's
                        // offset never carries into the next.
                        x = 0;
                        x1 = 0;
                        y = PageSize.A4.getHeight() - 10;

                        switch (j) {
                            case 1:
                                x1 = x + 280;
                                posicaoInf.add(new InformacoesPosicao(j, x, x1, y));
                                break;

                            case 2:
                                x = 300;
                                x1 = x + 280;

                                posicaoInf.add(new InformacoesPosicao(j, x, x1, y));
                                break;

                            case 3:
                                x = 0;
                                x1 = x + 280;
                                y -= 270;
                                posicaoInf.add(new InformacoesPosicao(j, x, x1, y));
                                break;

                            case 4:
                                x = 300;
                                x1 = x + 280;
                                y -= 270;

                                posicaoInf.add(new InformacoesPosicao(j, x, x1, y));
                                break;

                            case 5:
                                x = 0;
                                x1 = x + 280;
                                y -= 550;
                                posicaoInf.add(new InformacoesPosicao(j, x, x1, y));
                                break;

                            case 6:
                                x = 300;
                                x1 = x + 280;
                                y -= 550;

                                posicaoInf.add(new InformacoesPosicao(j, x, x1, y));
                                break;
                            case 7:
                                x = 0;
                                x1 = x + 280;
                                y -= 850;

                                posicaoInf.add(new InformacoesPosicao(j, x, x1, y));
                                break;

                            case 8:
                                x = 300;
                                x1 = x + 280;
                                y -= 850;
                                posicaoInf.add(new InformacoesPosicao(j, x, x1, y));
                                break;
                            // Unreachable for the combo's values 1 to 8; any larger count would
                            // throw here.
                            default:
                                throw new AssertionError();
                        }

                    }

                    // The template receives this item's slot list.
                    InputStream pdfStream = geraTemplate.getTemplateA4(posicaoInf);
                    // getTemplateA4 returns a PDF as a stream; PdfReader reads it, and its page
                    // count decides how many pages this template adds.
                    PdfReader reader = new PdfReader(pdfStream);
                    int numPages = reader.getNumberOfPages();

                    // iText page numbers start at 1, so the loop runs from 1 to numPages
                    // inclusive; a template that renders two pages contributes two pages, in list
                    // order.
                    for (int currentPage = 1; currentPage <= numPages; currentPage++) {
                        document.newPage();
                        copy.addPage(copy.getImportedPage(reader, currentPage));
                    }

                    // The template's stream is closed once its pages have been imported.
                    pdfStream.close();
                }

                // Closing the document finishes the PDF before its path is handed to the preview
                // window; the file stream is then closed by try-with-resources.
                document.close();
            } catch (Exception e) {
                // Any failure while building the PDF, such as a template returning an unreadable
                // stream, is printed and ends the method before the preview opens.
                e.printStackTrace();
                return;
            }

            // The preview gets the dialog's owner rather than this dialog, which is hidden at this
            // point, plus the file path and the constructor's template list.
            ExibirImageFilipeta frame = new ExibirImageFilipeta(this.getOwner(),
                    destinoPDF.toString(), template);
            frame.setVisible(true);

        } catch (URISyntaxException e) {
            // Reached only when the resource URL cannot be turned into a URI; the error is printed
            // and no preview opens.
            e.printStackTrace();
        }

    }

    /**
     * Sends a fixed three-byte command as a separate raw byte job to the given service; a failure
     * shows a dialog but does not stop the caller's loop.
     */
    private void acionarGuilhotina(PrintService ps) {
        try {
            byte[] comandoGuilhotina = new byte[]{0x1D, 0x56, 0x01};

            DocFlavor flavor = DocFlavor.BYTE_ARRAY.AUTOSENSE;
            Doc doc = new SimpleDoc(comandoGuilhotina, flavor, null);
            DocPrintJob dpj = ps.createPrintJob();
            dpj.print(doc, null);
        } catch (PrintException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Erro ao acionar a guilhotina.");
        }
    }

    /**
     * Método para imprimir o conteúdo de um arquivo PDF como imagens.
     *
     * @param caminhoArquivoPDF O caminho do arquivo PDF a ser impresso.
     */
    public void imprimirPDFComoImagens(String caminhoArquivoPDF) {
        try (InputStream pdfStream = new FileInputStream(caminhoArquivoPDF)) {
            // Loads the PDF with PDFBox and turns each page into its own temporary PNG, printing
            // it before the next page is rendered, so an N-page file produces N image jobs.
            PDDocument document = PDDocument.load(pdfStream);
            for (int i = 0; i < document.getNumberOfPages(); i++) {
                PDFRenderer pdfRenderer = new PDFRenderer(document);
                // renderImage with only a page index renders at scale 1, that is 72 dots per inch.
                BufferedImage image = pdfRenderer.renderImage(i);
                // createTempFile gives each page a distinct file name, so pages do not overwrite
                // one another.
                File imageFile = File.createTempFile("tempImage", ".png");
                ImageIO.write(image, "png", imageFile);
                imprimirImagem(imageFile.getAbsolutePath());
            }
            document.close();
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("Erro ao imprimir o arquivo PDF como imagens: " + caminhoArquivoPDF);
        }
    }

    /**
     * Método auxiliar para imprimir uma imagem.
     *
     * @param caminhoImagem O caminho da imagem a ser impressa.
     */
    private void imprimirImagem(String caminhoImagem) {
        try {
            // The whole image is read into memory because the PNG byte-array flavor takes the data
            // as a single array.
            byte[] imageBytes = Files.readAllBytes(Paths.get(caminhoImagem));
            DocFlavor flavor = DocFlavor.BYTE_ARRAY.PNG;
            HashPrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
            attributes.add(new Copies(1));

            Doc imageDoc = new SimpleDoc(imageBytes, flavor, null);
            // The printer is looked up again for every image, so when it is missing each page
            // shows the dialog from getImpressora and then the one below.
            PrintService impressora = getImpressora();

            if (impressora != null) {
                DocPrintJob printJob = impressora.createPrintJob();

                // The one-second pause runs on the calling thread before each job is submitted.
                Thread.sleep(1000);

                printJob.print(imageDoc, attributes);
                System.out.println("Documento enviado para impressão.");
            } else {
                System.out.println("Impressora não encontrada. Verificar configuração.");
                JOptionPane.showMessageDialog(this,
                        "Impressora não encontrada. "
                        + "\nVerificar configuração");
            }

        } catch (PrintException | IOException | InterruptedException e) {
            e.printStackTrace();
            System.err.println("Erro ao imprimir a imagem: " + caminhoImagem);
        }
    }

    /**
     * Builds the controls and their GroupLayout, wires each listener to its handler method, and
     * sizes the window with pack.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jCBTipoImpressao = new JComboBox<>();
        jPanel2 = new JPanel();
        jLabel2 = new JLabel();
        jCBPosicao = new JComboBox<>();
        jCancelButton = new JButton();
        jOKButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        jLabel1.setText("Tipo de impressão");

        // Item order defines the indices 0, 1 and 2 read by the OK handler.
        jCBTipoImpressao.setModel(new DefaultComboBoxModel<>(new String[]{"Impressão Térmica 40 colunas", "Impressão Rabbit 214", "Impressão A4"}));
        jCBTipoImpressao.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jCBTipoImpressaoActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(jLabel1)
                                                .addGap(0, 0, Short.MAX_VALUE))
                                        .addComponent(jCBTipoImpressao, 0, 258, Short.MAX_VALUE))
                                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jLabel1)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(jCBTipoImpressao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jLabel2.setText("Posição");

        jCBPosicao.setModel(new DefaultComboBoxModel<>(new String[]{"1", "2", "3", "4", "5", "6", "7", "8"}));
        // Disabled at start to match the initially selected thermal item; the listener in the
        // constructor is what enables it for A4.
        jCBPosicao.setEnabled(false);
        jCBPosicao.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jCBPosicaoActionPerformed(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel2Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
                                        .addComponent(jLabel2)
                                        .addComponent(jCBPosicao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(22, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel2Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jLabel2)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(jCBPosicao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jCancelButton.setText("Cancelar");
        jCancelButton.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jCancelButtonActionPerformed(evt);
            }
        });

        jOKButton.setText("OK");
        // OK has both a mouse listener and an action listener; only the action handler prints, and
        // it also runs when the button is activated from the keyboard.
        jOKButton.addMouseListener(new MouseAdapter() {
            @Override
			public void mouseClicked(MouseEvent evt) {
                jOKButtonMouseClicked(evt);
            }
        });
        jOKButton.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jOKButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(jOKButton)
                                                .addPreferredGap(ComponentPlacement.RELATED))
                                        .addGroup(layout.createSequentialGroup()
                                                .addContainerGap()
                                                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(ComponentPlacement.RELATED, 37, Short.MAX_VALUE)))
                                .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                                                .addComponent(jCancelButton)
                                                .addContainerGap())))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addGap(22, 22, 22)
                                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                        .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(ComponentPlacement.RELATED, 22, Short.MAX_VALUE)
                                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(jCancelButton)
                                        .addComponent(jOKButton))
                                .addContainerGap())
        );

        // pack sizes the window to the layout's preferred sizes, so no explicit size is set.
        pack();
    }

    private void jOKButtonMouseClicked(MouseEvent evt) {

    }

    private void jCBTipoImpressaoActionPerformed(ActionEvent evt) {

    }

    /**
     * Hides the dialog first, then dispatches on the type index; unlike Cancel, this path does not
     * dispose the dialog.
     */
    private void jOKButtonActionPerformed(ActionEvent evt) {
        try {
            this.setVisible(false);

            switch (jCBTipoImpressao.getSelectedIndex()) {
                case 0:
                    System.out.println("Impressão Térmica 40 colunas");

                    // The boolean from imprimirRecibo is not read here; its failure cases have
                    // already shown a dialog.
                    imprimirRecibo(template);
                    break;

                case 1:

                    imprimirReciboRabbit(template);

                    break;

                case 2:

                    try {
                        imprimirA4(template);
                    } catch (URISyntaxException ex) {
                        Logger.getLogger(FrmImpressaoReceita.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (IOException ex) {
                        Logger.getLogger(FrmImpressaoReceita.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (DocumentException ex) {
                        Logger.getLogger(FrmImpressaoReceita.class.getName()).log(Level.SEVERE, null, ex);
                    }

                    break;
                default:
                    // Unreachable while the type combo holds exactly three items.
                    throw new AssertionError();
            }

        } catch (PrinterException ex) {
            // PrinterException and PrintException from imprimirRecibo are only logged, so the user
            // sees no message for them here.
            Logger.getLogger(FrmImpressaoReceita.class.getName()).log(Level.SEVERE, null, ex);
        } catch (PrintException ex) {
            Logger.getLogger(FrmImpressaoReceita.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void jCBPosicaoActionPerformed(ActionEvent evt) {

    }

    /**
     * Cancel disposes the dialog without printing.
     */
    private void jCancelButtonActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Standalone launcher: selects Nimbus when it is installed and otherwise keeps the default
        // look and feel; each lookup failure is logged and startup continues.
        try {
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(FrmImpressaoReceita.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(FrmImpressaoReceita.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(FrmImpressaoReceita.class.getName()).log(Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            Logger.getLogger(FrmImpressaoReceita.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        // The dialog is created on the event dispatch thread with a new, never-shown owner frame
        // and a null template list.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                FrmImpressaoReceita dialog = new FrmImpressaoReceita(new javax.swing.JFrame(), true, null);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    @Override
					public void windowClosing(java.awt.event.WindowEvent e) {
                        // Closing the window ends the whole JVM, since the launcher has no other
                        // visible window.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

}
