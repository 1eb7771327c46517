/*
 * Lets the user pick an image file and attach its bytes, as a new Documento, to a collection the
 * caller passes in. Procurar fills the path field from a file chooser. Anexar reads whatever path
 * the field holds, checks that the bytes decode as an image, adds the document and closes the
 * window. A path or read error keeps the window open and shows the exception message.
 */
package br.zenrotec.orcamento.client.scannercaptura;

import br.zenrotec.orcamento.client.apresentacao.WindowModal;
import br.zenrotec.orcamento.entidade.Documento;
import java.awt.FlowLayout;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.Collection;
import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Stand-in for the scanner capture screen: no scanner here, so the prescription image is an image
 * file chosen on disk; "Anexar" adds it to the quote's documents.
 */
public class FrmDocumento extends WindowModal {

    /**
     * The caller's collection, changed in place; anexa's add is the only way the attachment
     * reaches the caller, since the window returns nothing.
     */
    private final Collection<Documento> documentos;
    private final JTextField jTFArquivo = new JTextField(30);

    public FrmDocumento(Window owner, Collection<Documento> documentos) {
        super(owner, "Imagem da receita");
        this.documentos = documentos;
        jTFArquivo.setName("arquivo");
        JButton jBtnProcurar = new JButton("Procurar...");
        JButton jBtnAnexar = new JButton("Anexar");
        jBtnAnexar.setName("anexar");
        JButton jBtnCancelar = new JButton("Cancelar");
        jBtnProcurar.addActionListener(e -> {
            JFileChooser escolha = new JFileChooser();
            // The filter only narrows the chooser's list; the path can also be typed by hand, so
            // anexa checks the content again.
            escolha.setFileFilter(new FileNameExtensionFilter("Imagens", "png", "jpg", "jpeg", "gif", "bmp"));
            if (escolha.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                jTFArquivo.setText(escolha.getSelectedFile().getPath());
            }
        });
        jBtnAnexar.addActionListener(e -> anexa());
        jBtnCancelar.addActionListener(e -> dispose());
        getContentPane().setLayout(new FlowLayout());
        getContentPane().add(new JLabel("Arquivo:"));
        getContentPane().add(jTFArquivo);
        getContentPane().add(jBtnProcurar);
        getContentPane().add(jBtnAnexar);
        getContentPane().add(jBtnCancelar);
        pack();
        setLocationRelativeTo(owner);
    }

    private void anexa() {
        try {
            // A malformed path throws InvalidPathException and a missing or unreadable file throws
            // IOException; the catch below handles both.
            byte[] imagem = Files.readAllBytes(Paths.get(jTFArquivo.getText().trim()));
            // ImageIO.read returns null when no installed reader knows the format, so a file with
            // an image extension but other content is rejected through the same message.
            if (ImageIO.read(new ByteArrayInputStream(imagem)) == null) {
                throw new IOException("o arquivo não é uma imagem");
            }
            Documento documento = new Documento();
            documento.setImagem(imagem);
            documentos.add(documento);
            // Disposing only after the add means a failed attempt leaves the dialog up for another
            // try.
            dispose();
        } catch (IOException | InvalidPathException ex) {
            JOptionPane.showMessageDialog(this, "Não foi possível anexar o arquivo: " + ex.getMessage());
        }
    }
}
