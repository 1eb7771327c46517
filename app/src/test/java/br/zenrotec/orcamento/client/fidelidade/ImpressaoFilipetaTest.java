/*
 * Checks the slip PDF and the personalised discount list against a local HTTP promotions server.
 * The server starts once for the class, and the shared client points at it, so every test reads
 * the same fixed data. Each PDF is turned back into text and searched for names and prices. Prices
 * are formatted by the same pattern and locale as the report, so a check does not depend on the
 * machine's separators.
 */
package br.zenrotec.orcamento.client.fidelidade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.linx.propz.api.PropzApi;
import br.com.linx.propz.api.model.UserPromotion;
import br.zenrotec.orcamento.entidade.LayoutFilipeta;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.propz.PropzServidor;

/** O9: a customer's promotions from the stand-in Propz server as a slip PDF; the personalised discounts. */
public class ImpressaoFilipetaTest {

    private static HttpServer propz;
    private static PropzApi api;

    @BeforeAll
    static void iniciarPropz() throws Exception {
        // Port 0 makes the OS pick a free port, and getAddress().getPort() then reads the port
        // that was really bound.
        propz = PropzServidor.iniciar(0, null);
        api = new PropzApi();
        // The URL is built from that bound port, so the client can only reach this server.
        api.setBaseUrlV2("http://127.0.0.1:" + propz.getAddress().getPort() + "/v2");
    }

    @AfterAll
    static void pararPropz() {
        // A delay of 0 stops the server at once without waiting for open exchanges.
        propz.stop(0);
    }

    /** The text of a PDF, and a price as the report's pattern writes it in this JVM's locale. */
    public static String texto(byte[] pdf) throws Exception {
        // The try-with-resources closes the loaded document even when text extraction throws.
        try (PDDocument documento = PDDocument.load(pdf)) {
            return new PDFTextStripper().getText(documento);
        }
    }

    public static String preco(double valor) {
        // This uses the default locale, so 42 prints as "42.00" in an English JVM and as "42,00"
        // in a Brazilian one, matching the report.
        return new DecimalFormat("#,##0.00").format(valor);
    }

    /** The files that this JVM holds open whose path contains parte. */
    private static List<String> abertos(String parte) throws IOException {
        List<String> abertos = new ArrayList<>();
        // This reads Linux's /proc/self/fd, where each entry is a symbolic link to a file this
        // process has open.
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    String arquivo = Files.readSymbolicLink(fd).toString();
                    if (arquivo.contains(parte)) {
                        abertos.add(arquivo);
                    }
                } catch (IOException fechado) {
                    // the listing's own descriptor
                }
            }
        }
        return abertos;
    }

    @Test
    void filipetaComOsPrecosDerivadosDaMecanica() throws Exception {
        LayoutFilipeta lf = new LayoutFilipeta();
        lf.setNomeEmpresa("FARMACIA EXEMPLO");
        lf.setRodape("VOLTE SEMPRE");

        String texto = texto(ImpressaoFilipeta.getPdfFilipetaPropz(api, "52998224725", 1, "MARIA DA SILVA", lf, 2));

        assertTrue(texto.contains("Cliente: MARIA DA SILVA") && texto.contains("FARMACIA EXEMPLO")
                && texto.contains("VOLTE SEMPRE"), texto);
        // money_off 50.00 - 8.00; percent_off 50.00 - 10 %
        assertTrue(texto.contains("DIPIRONA 500MG 10 COMP") && texto.contains(preco(42)), texto);
        assertTrue(texto.contains("PROTETOR SOLAR FPS 50") && texto.contains(preco(45)), texto);
        assertFalse(texto.contains("FRALDA") || texto.contains("VITAMINA"), texto);
        // After the PDF is generated, no file whose path contains "output." may still be held
        // open.
        assertEquals(List.of(), abertos("output."));
    }

    @Test
    void semRespostaNuloEVitrineVaziaSemBytes() throws Exception {
        LayoutFilipeta lf = new LayoutFilipeta();
        // With no server response the method returns null, but an empty showcase gives a
        // zero-length array, so callers must tell the two apart.
        assertNull(ImpressaoFilipeta.getPdfFilipetaPropz(api, "00000000191", 1, "X", lf, 5));
        assertEquals(0, ImpressaoFilipeta.getPdfFilipetaPropz(api, "11144477735", 1, "X", lf, 5).length);
    }

    @Test
    void descontosPersonalizadosDoCanalApp() throws Exception {
        List<UserPromotion> descontos = ImpressaoFilipeta.getDescontosPersonalizados(api, "52998224725", 1);
        // The original prices are checked as an ordered list, so the result must keep the order in
        // which the server sent them.
        assertEquals(List.of(50.0, 30.0, 80.0),
                descontos.stream().map(p -> p.getPromotion().getOriginalPrice()).collect(Collectors.toList()));
        // Here an empty id, an empty showcase and a missing response all give null, unlike the PDF
        // method, which gives an empty array for the empty case.
        assertNull(ImpressaoFilipeta.getDescontosPersonalizados(api, "", 1));
        assertNull(ImpressaoFilipeta.getDescontosPersonalizados(api, "11144477735", 1));
        assertNull(ImpressaoFilipeta.getDescontosPersonalizados(api, "00000000191", 1));
    }
}
