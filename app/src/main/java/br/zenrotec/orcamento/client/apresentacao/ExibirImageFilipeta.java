/*
 * Builds the preview once in the constructor: PDFBox renders each pdf page into an image label,
 * and the labels are stacked in a scrolling column. Printing does not reuse these images; it
 * passes the file path and the templates to FrmImpressaoReceita. The window is sized and centered
 * but not shown, so the caller makes it visible.
 */
package br.zenrotec.orcamento.client.apresentacao;

import br.zenrotec.orcamento.client.util.ImpressoraTermicaGeraTemplate;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.List;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Pré-visualização da impressão A4: as páginas do PDF como imagens; Imprimir manda o PDF à
 * impressora, página a página, como imagens.
 */
public class ExibirImageFilipeta extends WindowModal {

    public ExibirImageFilipeta(Window owner, final String pdfPath, final List<ImpressoraTermicaGeraTemplate> templates) {
        super(owner, "Visualizar impressão");
        JPanel paginas = new JPanel();
        paginas.setLayout(new BoxLayout(paginas, BoxLayout.Y_AXIS));
        // try-with-resources closes the pdf right after rendering; the page images stay in the
        // labels.
        try (PDDocument documento = PDDocument.load(new File(pdfPath))) {
            PDFRenderer renderer = new PDFRenderer(documento);
            for (int i = 0; i < documento.getNumberOfPages(); i++) {
                // renderImage(i) renders at scale 1, that is 72 dpi, so an A4 page comes out at
                // about 595 by 842 pixels, and the 660 by 760 window scrolls to show it.
                paginas.add(new JLabel(new ImageIcon(renderer.renderImage(i))));
            }
        } catch (IOException ex) {
            // A failed load still opens the window, with the error text in place of pages, and
            // Imprimir stays enabled.
            paginas.add(new JLabel("Não foi possível abrir " + pdfPath + ": " + ex.getMessage()));
        }
        JButton jBtnImprimir = new JButton("Imprimir");
        jBtnImprimir.setName("imprimir");
        // Each click builds a new FrmImpressaoReceita owned by this window, which reads the pdf
        // again from pdfPath.
        jBtnImprimir.addActionListener(e -> new FrmImpressaoReceita(this, true, templates).imprimirPDFComoImagens(pdfPath));
        JButton jBtnFechar = new JButton("Fechar");
        jBtnFechar.setName("fechar");
        jBtnFechar.addActionListener(e -> dispose());
        JPanel acoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        acoes.add(jBtnImprimir);
        acoes.add(jBtnFechar);
        getContentPane().add(new JScrollPane(paginas), BorderLayout.CENTER);
        getContentPane().add(acoes, BorderLayout.SOUTH);
        setSize(660, 760);
        setLocationRelativeTo(owner);
    }
}
