/*
 * Checks that ImpressaoFilipeta.getPdfFilipetaPropz turns a customer's Propz offers into a Base64
 * slip PDF, using a local HTTP server started by PropzServidor. One server is shared by the whole
 * class. Before each test a connection is taken from BancoTeste and the branch's PAR_APLICACAO row
 * is pointed at that server's /v2 URL with an item limit of 2. The PDF text is recovered by
 * decoding the Base64 and passing the bytes to the client-side test's texto helper. Temporary
 * files go to the class's @TempDir, so leftovers can be detected there.
 */
package br.zenrotec.orcamento.server.controle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.zenrotec.core.persistencia.BancoTeste;
import br.zenrotec.core.persistencia.Conexao;
import br.zenrotec.orcamento.entidade.LayoutFilipeta;
import com.sun.net.httpserver.HttpServer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.util.Base64;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.propz.PropzServidor;

/** O10: the branch's Propz settings, the customer's name by CPF, the slip PDF as Base64. */
class ImpressaoFilipetaTest {

    private static HttpServer propz;
    private Conexao conexao;

    @TempDir
    static Path temporarios;

    @BeforeAll
    static void iniciarPropz() throws Exception {
        // The temp directory is redirected before the server starts, so every temporary PDF
        // written during the class lands in the @TempDir that the first test scans for
        // output.*.pdf leftovers.
        System.setProperty("java.io.tmpdir", temporarios.toString());
        // Port 0 is passed here, and the port actually used is read back from getAddress() in
        // usarPropz; the null second argument gives no showcase file, unlike
        // precoFinalZeroSemPrecoOriginal, which passes one.
        propz = PropzServidor.iniciar(0, null);
    }

    @AfterAll
    static void pararPropz() {
        propz.stop(0);
    }

    @BeforeEach
    void banco() throws Exception {
        // The Propz URL is set again for every test, so the URL that
        // precoFinalZeroSemPrecoOriginal points at its own server is restored before the next
        // test.
        conexao = BancoTeste.carregar();
        usarPropz(propz);
    }

    private void usarPropz(HttpServer servidor) throws Exception {
        executar("UPDATE PAR_APLICACAO SET PROPZ_URL_V2 = ?, PROPZ_LIMITE_ITENS_FILIPETA = 2 WHERE CD_EMP = 1 AND CD_FILIAL = 1",
                "http://127.0.0.1:" + servidor.getAddress().getPort() + "/v2");
    }

    private void executar(String sql, String valor) throws Exception {
        // Binds the single ? of sql to valor, so each statement passed here must have exactly one
        // placeholder.
        try (PreparedStatement st = conexao.getConexaoPrincipal().prepareStatement(sql)) {
            st.setString(1, valor);
            st.executeUpdate();
        }
    }

    private static String texto(String base64) throws Exception {
        // Decodes the Base64 slip to PDF bytes and reuses the client test's texto(byte[]) to
        // extract the printed text.
        return br.zenrotec.orcamento.client.fidelidade.ImpressaoFilipetaTest.texto(Base64.getDecoder().decode(base64));
    }

    @Test
    void filipetaEmBase64ComONomeDoClientePeloCpf() throws Exception {
        // CPF 52998224725 is found in CLIENTE, so the slip names the customer; two product names
        // must appear, FRALDA must not, and the price formatted by preco(42) must be present.
        String texto = texto(new ImpressaoFilipeta().getPdfFilipetaPropz("52998224725", 1, new LayoutFilipeta()));

        assertTrue(texto.contains("Cliente: MARIA DA SILVA") && texto.contains("CLUBE EXEMPLO"), texto);
        assertTrue(texto.contains("DIPIRONA 500MG 10 COMP") && texto.contains("PROTETOR SOLAR FPS 50"), texto);
        assertTrue(texto.contains(br.zenrotec.orcamento.client.fidelidade.ImpressaoFilipetaTest.preco(42)), texto);
        assertFalse(texto.contains("FRALDA"), texto);

        // Clearing the customer's CPF makes the same request find no customer, so the slip falls
        // back to the generic CARO CLIENTE greeting.
        executar("UPDATE CLIENTE SET CPF = NULL WHERE CPF = ?", "52998224725");
        texto = texto(new ImpressaoFilipeta().getPdfFilipetaPropz("52998224725", 1, new LayoutFilipeta()));
        assertTrue(texto.contains("Cliente: CARO CLIENTE"), texto);
        // getPdfFilipetaPropz must delete its temporary output.*.pdf once the Base64 is built; the
        // glob runs in the redirected temp directory.
        try (var pdfs = Files.newDirectoryStream(temporarios, "output.*.pdf")) {
            assertFalse(pdfs.iterator().hasNext(), "temporary PDF left behind");
        }
    }

    @Test
    void precoFinalZeroSemPrecoOriginal() throws Exception {
        // A one-line showcase for the same CPF whose fields, per the test name, give a zero final
        // price and no original price; the slip must still list the product.
        Path vitrine = Files.writeString(temporarios.resolve("vitrine.txt"), "52998224725;print;ALCOOL GEL 70 500ML;;0;money_off;5.00;\n");
        HttpServer outraVitrine = PropzServidor.iniciar(0, vitrine.toString());
        try {
            // Points the branch at the second server for this test only.
            usarPropz(outraVitrine);
            assertTrue(texto(new ImpressaoFilipeta().getPdfFilipetaPropz("52998224725", 1, new LayoutFilipeta())).contains("ALCOOL GEL 70 500ML"));
        } finally {
            // Stopped in finally so its port is released even when the assertion fails.
            outraVitrine.stop(0);
        }
    }

    @Test
    void vitrineVaziaDaTextoVazio() throws Exception {
        // For CPF 11144477735 the shared server's showcase is empty, and the method returns an
        // empty string instead of Base64.
        assertEquals("", new ImpressaoFilipeta().getPdfFilipetaPropz("11144477735", 1, new LayoutFilipeta()));
    }
}
