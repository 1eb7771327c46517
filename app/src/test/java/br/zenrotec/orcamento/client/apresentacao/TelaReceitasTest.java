/*
 * Drives the client's real Swing screens from JUnit: each test starts the application with
 * Principal.main on a freshly loaded database, waits for windows by polling Window.getWindows, and
 * reads private fields of TelaReceitas by reflection. Actions are posted to the event thread
 * through executa while the test thread keeps polling for the dialogs they open, answering option
 * panes itself and handing other dialogs, in order, to consumers the test supplies. Results are
 * checked in the widgets, in the RegistryOrcamento globals, with database queries, and in the
 * print job files and PDF the printing writes.
 */
package br.zenrotec.orcamento.client.apresentacao;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.zenrotec.core.persistencia.BancoTeste;
import br.zenrotec.core.persistencia.Conexao;
import br.zenrotec.orcamento.client.Principal;
import br.zenrotec.orcamento.client.tablesmodel.TableOrcamentoItemControlado;
import br.zenrotec.orcamento.entidade.Lote;
import br.zenrotec.orcamento.entidade.Orcamento;
import br.zenrotec.orcamento.entidade.OrcamentoItensControlados;
import br.zenrotec.orcamento.entidade.ReceitasControlados;
import com.sun.net.httpserver.HttpServer;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import javax.print.PrintServiceLookup;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripperByArea;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.cep.ServidorCep;

/**
 * O1-O7 through the real screens: the client's start opens the quote list, "Visualizar" opens
 * TelaReceitas, and the tests click, type and answer its dialogs (each JOptionPane is recorded in
 * mensagens and answered "Sim"/OK, or "Não" when sim is false).
 */
class TelaReceitasTest {

    /**
     * Both the test thread in executa and event-thread callbacks in leiaute write here, hence the
     * synchronized wrapper; several tests end by asserting it is empty, so an unexpected pane or
     * callback error fails them.
     */
    private final List<String> mensagens = Collections.synchronizedList(new ArrayList<>());
    /**
     * Chooses the answer for panes with their own options: index 0 when true, index 1 when false;
     * panes without options always get OK_OPTION.
     */
    private boolean sim = true;
    private Conexao conexao;
    private TelaReceitas tela;
    /** The stand-in printer's folder (impressora.pasta). */
    @TempDir
    Path pasta;

    /**
     * The order matters: the database must be loaded and impressora.pasta set before
     * Principal.main opens the screens, and both receita globals are cleared so receitas saved or
     * stamped in an earlier test cannot show through.
     */
    @BeforeEach
    void inicia() throws Exception {
        conexao = BancoTeste.carregar();
        System.setProperty("impressora.pasta", pasta.toString());
        RegistryOrcamento.setReceitasControladosGlobal(null);
        RegistryOrcamento.setReceitasControladosCarimboGlobal(null);
        Principal.main(new String[0]);
    }

    /**
     * Disposes every window on the event thread, so the next test's espera cannot pick up a screen
     * left from this one.
     */
    @AfterEach
    void fecha() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    // ---- helpers ----

    private static <T extends Window> T espera(Class<T> tipo) throws InterruptedException {
        // Polls up to 400 times, 50 ms apart (about 20 seconds), and returns the first showing
        // window of the type; hidden or disposed ones are skipped.
        for (int i = 0; i < 400; i++) {
            for (Window w : Window.getWindows()) {
                if (tipo.isInstance(w) && w.isShowing()) {
                    return tipo.cast(w);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("janela não abriu: " + tipo.getSimpleName());
    }

    /**
     * Searches depth-first, parent before children, and the first match wins; a null nome accepts
     * any component of the type, and null comes back when nothing in the tree matches.
     */
    private static <T extends Component> T componente(Component raiz, Class<T> tipo, String nome) {
        if (tipo.isInstance(raiz) && (nome == null || nome.equals(raiz.getName()))) {
            return tipo.cast(raiz);
        }
        if (raiz instanceof Container) {
            for (Component filho : ((Container) raiz).getComponents()) {
                T achado = componente(filho, tipo, nome);
                if (achado != null) {
                    return achado;
                }
            }
        }
        return null;
    }

    private <T> T campo(String nome) throws ReflectiveOperationException {
        return campo(tela, nome);
    }

    @SuppressWarnings("unchecked")
    private static <T> T campo(Object dono, String nome) throws ReflectiveOperationException {
        // getDeclaredField looks only at the runtime class itself, not its superclasses; because
        // of the unchecked cast, a wrong expected type shows up as ClassCastException where the
        // caller assigns the result.
        Field f = dono.getClass().getDeclaredField(nome);
        f.setAccessible(true);
        return (T) f.get(dono);
    }

    private static void na(Runnable acao) throws Exception {
        // invokeAndWait blocks until the action has run and throws if called on the event thread,
        // so na is only used from the test thread, including inside the consumers that executa
        // runs.
        SwingUtilities.invokeAndWait(acao);
    }

    /**
     * Runs acao on the event thread; JOptionPanes it opens are recorded and answered, other dialogs
     * go to telas in order.
     */
    @SafeVarargs
    private void executa(Runnable acao, Consumer<Window>... telas) throws Exception {
        // The action is posted with invokeLater because it may open a modal dialog and keep the
        // event thread inside it; the test thread meanwhile polls every 50 ms, at most 600 rounds
        // (about 30 seconds).
        Deque<Consumer<Window>> fila = new ArrayDeque<>(List.of(telas));
        AtomicBoolean fim = new AtomicBoolean();
        AtomicReference<Throwable> erro = new AtomicReference<>();
        SwingUtilities.invokeLater(() -> {
            try {
                acao.run();
            } catch (Throwable t) {
                erro.set(t);
            } finally {
                fim.set(true);
            }
        });
        // An identity set ensures each dialog is handled once, even while it stays showing across
        // later polls.
        Set<Window> vistas = Collections.newSetFromMap(new IdentityHashMap<>());
        for (int i = 0; !fim.get(); i++) {
            assertTrue(i < 600, "tempo esgotado; mensagens: " + mensagens);
            for (Window w : Window.getWindows()) {
                // The two main screens are themselves dialogs and are left alone.
                if (w instanceof JDialog && w.isShowing() && !(w instanceof TelaReceitas)
                        && !(w instanceof TelaListaDeOrcamentos) && vistas.add(w)) {
                    JOptionPane painel = componente(w, JOptionPane.class, null);
                    if (painel == null) {
                        // A dialog without an option pane takes the next consumer; if more such
                        // dialogs open than consumers were given, remove throws
                        // NoSuchElementException.
                        fila.remove().accept(w);
                    } else {
                        mensagens.add(String.valueOf(painel.getMessage()));
                        Object[] opcoes = painel.getOptions();
                        // Setting the value closes the pane's dialog and is what the opening code
                        // reads back; this works while the action is still waiting because a modal
                        // dialog keeps pumping events.
                        na(() -> painel.setValue(opcoes == null ? (Object) JOptionPane.OK_OPTION : opcoes[sim ? 0 : 1]));
                    }
                }
            }
            Thread.sleep(50);
        }
        // A Throwable from the action is held until the loop ends and then rethrown as
        // AssertionError, so it fails the test on the test thread.
        if (erro.get() != null) {
            throw new AssertionError(erro.get());
        }
    }

    /**
     * Arguments alternate lot number and quantity: lote("L1", 1, "L2", 1) fills and includes two
     * lots and then presses "confirmar"; with no arguments nothing is entered and "fechar" is
     * pressed instead.
     */
    private static Consumer<Window> lote(Object... lotes) {
        return w -> {
            try {
                for (int i = 0; i < lotes.length; i += 2) {
                    String nr = (String) lotes[i];
                    String qt = String.valueOf(lotes[i + 1]);
                    na(() -> {
                        componente(w, JTextComponent.class, "lote").setText(nr);
                        componente(w, JTextComponent.class, "quantidade").setText(qt);
                        componente(w, JButton.class, "incluir").doClick();
                    });
                }
                na(() -> componente(w, JButton.class, lotes.length > 0 ? "confirmar" : "fechar").doClick());
            } catch (Exception ex) {
                throw new AssertionError(ex);
            }
        };
    }

    /** Opens the quote of the list's row through its "Visualizar" button. */
    private void abre(int linha) throws Exception {
        // Column 5 of the quote list holds a button editor; the click is posted with invokeLater
        // because it opens TelaReceitas modally, which would hang invokeAndWait.
        TelaListaDeOrcamentos lista = espera(TelaListaDeOrcamentos.class);
        SwingUtilities.invokeLater(() -> {
            JTable tabela = componente(lista, JTable.class, null);
            tabela.editCellAt(linha, 5);
            ((JButton) tabela.getEditorComponent()).doClick();
        });
        // The one-argument campo reads from tela, so every field helper needs abre to have run
        // first.
        tela = espera(TelaReceitas.class);
    }

    private void perdeFoco(String nome) throws Exception {
        // Each focus listener is called directly with a made-up FOCUS_LOST event rather than
        // moving real focus, and inside executa so any pane the field's check raises is recorded
        // and answered.
        Component c = campo(nome);
        executa(() -> {
            for (FocusListener l : c.getFocusListeners()) {
                l.focusLost(new FocusEvent(c, FocusEvent.FOCUS_LOST));
            }
        });
    }

    private void digita(String nome, String texto) throws Exception {
        JTextComponent c = campo(nome);
        // The text is set on the event thread first, so the focus-lost handling then sees the new
        // value.
        na(() -> c.setText(texto));
        perdeFoco(nome);
    }

    private void clica(String nome, Consumer<Window>... telas) throws Exception {
        AbstractButton b = campo(nome);
        executa(b::doClick, telas);
    }

    /** The key pressed in a field of TelaReceitas (its KeyListener, as WindowModal.ativarEnter adds it). */
    @SafeVarargs
    private void tecla(int codigo, Consumer<Window>... telas) throws Exception {
        // Keys always go to the key listeners of jFTFNumeroRegistro, with no modifiers and an
        // undefined key char.
        Component c = campo("jFTFNumeroRegistro");
        executa(() -> {
            for (KeyListener l : c.getKeyListeners()) {
                l.keyPressed(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, codigo, KeyEvent.CHAR_UNDEFINED));
            }
        }, telas);
    }

    private void seleciona(String nome, Object item) throws Exception {
        JComboBox<?> c = campo(nome);
        executa(() -> {
            // An Integer selects by position and anything else by item, so
            // seleciona("jCbTipoReceita", 2) picks the third entry while seleciona("jCBConselho",
            // "CRMV") picks by value.
            if (item instanceof Integer) {
                c.setSelectedIndex((Integer) item);
            } else {
                c.setSelectedItem(item);
            }
        });
    }

    private String texto(String nome) throws Exception {
        return ((JTextComponent) campo(nome)).getText();
    }

    private Object item(String nome) throws Exception {
        return ((JComboBox<?>) campo(nome)).getSelectedItem();
    }

    private String ultima() {
        // Throws IndexOutOfBoundsException when no message has been recorded.
        return mensagens.get(mensagens.size() - 1);
    }

    private List<OrcamentoItensControlados> linhas() throws Exception {
        return ((TableOrcamentoItemControlado) ((JTable) campo("jTblProdutos")).getModel()).getAll();
    }

    /**
     * Negative values give future dates, so data(-1) is tomorrow; the dd/MM/yyyy form matches what
     * jTFTData shows for today in o7.
     */
    private static String data(int diasAtras) {
        return LocalDate.now().minusDays(diasAtras).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    private String banco(String sql) throws Exception {
        try (Statement st = conexao.getConexaoPrincipal().createStatement(); ResultSet rs = st.executeQuery(sql)) {
            List<String> linhas = new ArrayList<>();
            while (rs.next()) {
                // Only the first two columns are read, joined by a space, with rows joined by ",
                // ", for example "L100 2".
                linhas.add(rs.getString(1) + (rs.getMetaData().getColumnCount() > 1 ? " " + rs.getString(2) : ""));
            }
            return String.join(", ", linhas);
        }
    }

    // ---- jobs ----

    @Test
    void o1InicioListaOrcamentosEVisualizarAbreReceitas() throws Exception {
        // The seed has two quotes; column 4 of row 1 holds the client named as buyer once that
        // quote opens.
        TelaListaDeOrcamentos tela = espera(TelaListaDeOrcamentos.class);
        AtomicReference<JTable> tabela = new AtomicReference<>();
        na(() -> tabela.set(componente(tela, JTable.class, null)));
        JTable lista = tabela.get();
        assertEquals(2, lista.getRowCount());
        assertEquals("JOSE DE SOUZA", lista.getValueAt(1, 4));

        abre(1);
        // Opening a quote that already has a receita puts it in the stamp global, while the filter
        // starts on "Sem Receita" and shows only product 11.
        ArrayList<ReceitasControlados> carimbo = RegistryOrcamento.getReceitasControladosCarimboGlobal();
        assertEquals(3000000000L, carimbo.get(0).getClienteReceitas().getNrReceita());
        JComboBox<?> filtro = campo("jCBoxFiltrarReceita");
        assertEquals(List.of("Sem Receita", "1"), List.of(filtro.getItemAt(0), filtro.getItemAt(1)));
        assertEquals(0, filtro.getSelectedIndex());
        assertEquals(List.of("11 - AMOXICILINA 500MG 21 CAPS"), linhas().stream().map(OrcamentoItensControlados::getProduto).collect(Collectors.toList()));
        assertEquals("JOSE DE SOUZA", texto("JFTFComprador"));
        assertEquals("MG7654321", texto("jFTFNumDocumento").trim());
    }

    @Test
    void o2SalvaNovaReceitaComLotesEImagem() throws Exception {
        // With an image required, saving opens a third dialog after the two lot dialogs; consumers
        // match them in order: L1 with 2, L2 with 1, then the image path.
        RegistryOrcamento.getParAplicacao().setExigirImagemReceitaControlado(true);
        abre(0);
        digita("jFTFNumeroRegistro", "12345");
        File imagem = File.createTempFile("receita", ".png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", imagem);
        clica("jBtnSalvar", lote("L1", 2), lote("L2", 1), w -> {
            try {
                na(() -> {
                    componente(w, JTextComponent.class, "arquivo").setText(imagem.getPath());
                    componente(w, JButton.class, "anexar").doClick();
                });
            } catch (Exception ex) {
                throw new AssertionError(ex);
            }
        });

        // Success gives receita number 1, type index 0 and prescriber code 1 from registro 12345,
        // linked back into its product's receita list; the image becomes the quote's single
        // related document and the screen hides.
        assertEquals("Receita adicionada com sucesso.", ultima());
        ReceitasControlados receita = RegistryOrcamento.getReceitasControladosGlobal().get(0);
        assertEquals(1L, receita.getClienteReceitas().getNrReceita());
        assertEquals(0, receita.getClienteReceitas().getCdTpReceita());
        assertEquals(1, receita.getMedicoReceita().getCdCtr());
        assertEquals(2, receita.getOrcamentoItensControlados().size());
        OrcamentoItensControlados item = receita.getOrcamentoItensControlados().get(0);
        assertEquals("L1", item.getLotes().get(0).getNrLote());
        assertTrue(item.getOi().getProduto().getReceitasControlados().contains(receita));
        Orcamento orcamento = campo("orcamento");
        assertEquals(1, orcamento.getDocumentosRelacionados().size());
        assertFalse(tela.isVisible());
    }

    @Test
    void o3VeEEditaReceitaGravandoOOrcamento() throws Exception {
        abre(1);
        // Index 1 shows the existing receita read-only, with its type combo disabled until Editar
        // is pressed.
        seleciona("jCBoxFiltrarReceita", 1);
        assertFalse(((Component) campo("jCbTipoReceita")).isEnabled());
        assertEquals("3000000000", texto("jFTFNumReceita"));
        assertEquals("ANA COSTA", texto("jTFMedico"));
        assertEquals("CRMV", item("jCBConselho"));

        clica("jBtnEditar");
        assertTrue(((Component) campo("JFTFComprador")).isEnabled());
        JTextComponent comprador = campo("JFTFComprador");
        na(() -> comprador.setText("JOSE DE SOUZA FILHO"));
        clica("jBtnSalvar");

        assertEquals("Receita Atualizada com sucesso.", ultima());
        // The edit is written straight to ORCAMENTO_RECEITA for quote 2, and its lot row stays
        // L100 with 2.
        assertEquals("JOSE DE SOUZA FILHO 3000000000", banco("SELECT NM_COMPRADOR, NR_RECEITA FROM ORCAMENTO_RECEITA WHERE CD_ORC = 2"));
        assertEquals("L100 2", banco("SELECT NR_LOTE, QT FROM ORCAMENTO_RECEITA_LOTE WHERE CD_ORC = 2"));

        // The other quote has no receita, so its filter holds only "Sem Receita".
        abre(0);
        JComboBox<?> filtro = campo("jCBoxFiltrarReceita");
        assertEquals(List.of(1, "Sem Receita"), List.of(filtro.getItemCount(), filtro.getItemAt(0)));
    }

    @Test
    void editarReceitaTipo0MantemONumeroEDesvinculaOItemDesmarcado() throws Exception {
        try (Statement st = conexao.getConexaoPrincipal().createStatement()) {
            // The type is changed in the database before opening, so editing starts from a type 0
            // receita.
            st.executeUpdate("UPDATE ORCAMENTO_RECEITA SET CD_TP_RECEITA = 0 WHERE CD_ORC = 2");
        }
        abre(1);
        seleciona("jCBoxFiltrarReceita", 1);
        clica("jBtnEditar");
        JTable produtos = campo("jTblProdutos");
        // Unticks row 0 and ticks row 1 in column 0; after saving, the receita keeps number
        // 3000000000 and links only item 2, and the one lot dialog gets L9.
        executa(() -> {
            produtos.setValueAt(false, 0, 0);
            produtos.setValueAt(true, 1, 0);
        });
        clica("jBtnSalvar", lote("L9", 1));

        assertEquals("Receita Atualizada com sucesso.", ultima());
        assertEquals("3000000000 2", banco("SELECT NR_RECEITA, NR_ITEM FROM ORCAMENTO_RECEITA_ITENS I JOIN ORCAMENTO_RECEITA R"
                + " USING (CD_EMP, CD_FILIAL, CD_ORC, ID_RECEITA) WHERE CD_ORC = 2"));
        ReceitasControlados receita = RegistryOrcamento.getReceitasControladosCarimboGlobal().get(0);
        assertEquals(List.of("11 - AMOXICILINA 500MG 21 CAPS"),
                receita.getOrcamentoItensControlados().stream().map(OrcamentoItensControlados::getProduto).collect(Collectors.toList()));
    }

    @Test
    void registroInvalidoNaEdicaoNaoDaSucessoEMantemATela() throws Exception {
        abre(1);
        seleciona("jCBoxFiltrarReceita", 1);
        clica("jBtnEditar");
        seleciona("jCbTipoReceita", 2);
        JTextComponent registro = campo("jFTFNumeroRegistro");
        na(() -> registro.setText("6789x"));
        clica("jBtnSalvar");

        // The non-numeric registro makes the save fail with the parse error in the message; the
        // screen stays open and the database still holds type 1.
        assertEquals("Receita inválida motivo: For input string: \"6789x\"", ultima());
        assertTrue(tela.isVisible());
        assertEquals("1", banco("SELECT CD_TP_RECEITA FROM ORCAMENTO_RECEITA WHERE CD_ORC = 2"));
    }

    @Test
    void semProdutoQueExijaReceitaOFiltroComecaNaPrimeiraReceita() throws Exception {
        try (Statement st = conexao.getConexaoPrincipal().createStatement()) {
            // When no product requires a receita, "Sem Receita" is not offered: the filter holds
            // only the first receita, shown with Editar enabled.
            st.executeUpdate("UPDATE PRODUTO SET FLAG_REQUER_RECEIT = 0, CONTROLE_SNGPC = 0");
        }
        abre(1);
        JComboBox<?> filtro = campo("jCBoxFiltrarReceita");
        assertEquals(List.of(1, "1"), List.of(filtro.getItemCount(), filtro.getSelectedItem()));
        assertEquals("3000000000", texto("jFTFNumReceita"));
        assertTrue(((Component) campo("jBtnEditar")).isEnabled());
    }

    @Test
    void clientePadraoTomaOCompradorDaUltimaReceita() throws Exception {
        try (Statement st = conexao.getConexaoPrincipal().createStatement()) {
            // Moving quote 2 to client 1 makes the buyer fields come from the last receita, and
            // document codes 2 and 1 show as their combo items.
            st.executeUpdate("UPDATE ORCAMENTO SET CD_CLI = 1 WHERE CD_ORC = 2");
            st.executeUpdate("UPDATE ORCAMENTO_RECEITA SET CD_TP_DOC = 2, CD_ORG_EXP = 1 WHERE CD_ORC = 2");
        }
        abre(1);
        assertEquals(List.of("JOSE DE SOUZA", "PASSAPORTE", "DETRAN"),
                List.of(texto("JFTFComprador"), item("jCBTipoDocumento"), item("jCBOrgaoExpedidor")));
    }

    @Test
    void o4LotesPelaColunaLote() throws Exception {
        abre(0);
        JTable produtos = campo("jTblProdutos");
        executa(() -> {
            // Column 4 of the products table holds the lot button; both lots go in through one
            // dialog, totalizaLotes sums them to 2, and the item and its order item end up with
            // equal lot lists.
            produtos.editCellAt(0, 4);
            ((JButton) produtos.getEditorComponent()).doClick();
        }, lote("L1", 1, "L2", 1));

        OrcamentoItensControlados item = linhas().get(0);
        assertEquals(List.of("L1", "L2"), item.getLotes().stream().map(Lote::getNrLote).collect(Collectors.toList()));
        assertEquals(2, TelaCadLoteMultiplasReceitas.totalizaLotes(item));
        assertEquals(item.getLotes(), item.getOi().getLotes());
    }

    @Test
    void o5MedicoPeloNumeroEPelaPesquisa() throws Exception {
        abre(0);
        // Losing focus on the registro field looks up the prescriber and fills the name and
        // council.
        digita("jFTFNumeroRegistro", "12345");
        assertEquals("JOAO PEREIRA", texto("jTFMedico"));
        assertEquals("CRM", item("jCBConselho"));

        // An unknown registro raises a pane and clears the name; the search dialog then fills
        // registro, name and council from the row chosen.
        digita("jFTFNumeroRegistro", "55555");
        assertTrue(ultima().startsWith("Médico não cadastrado, bloqueado ou inativo."));
        assertEquals("", texto("jTFMedico"));

        clica("jBtnSearch", w -> {
            try {
                na(() -> {
                    componente(w, JTextComponent.class, "filtro").setText("ANA");
                    componente(w, JButton.class, "pesquisar").doClick();
                    componente(w, JButton.class, "selecionar").doClick();
                });
            } catch (Exception ex) {
                throw new AssertionError(ex);
            }
        });
        assertEquals("6789", texto("jFTFNumeroRegistro"));
        assertEquals("ANA COSTA", texto("jTFMedico"));
        assertEquals("CRMV", item("jCBConselho"));
    }

    @Test
    void o6EnderecoDoCompradorPeloCep() throws Exception {
        // Port 0 lets the system pick a free port; cep.url carries it, with %s where the CEP goes,
        // and the finally block stops the server and clears the property so later tests don't
        // reach it.
        HttpServer servidor = ServidorCep.iniciar(0);
        System.setProperty("cep.url", "http://127.0.0.1:" + servidor.getAddress().getPort() + "/ws/%s/json/");
        try {
            abre(0);
            digita("jCBCEP", "01310100");
            assertEquals(List.of("Avenida Paulista", "Bela Vista", "São Paulo", "SP"),
                    List.of(texto("jCBEndereco"), texto("jCBBairro"), texto("jCBCidade"), item("jCBUFComprador1")));

            // A rejected CEP clears the CEP and address fields and sets the state back to MG.
            digita("jCBCEP", "99999999");
            assertTrue(ultima().contains("CEP inválido"));
            assertEquals(List.of("", "", "MG"), List.of(texto("jCBCEP"), texto("jCBEndereco"), item("jCBUFComprador1")));

            // A short CEP is rejected too; the total of two messages shows the valid lookup raised
            // none.
            digita("jCBCEP", "3013");
            assertTrue(ultima().contains("CEP inválido"));
            assertEquals(2, mensagens.size());
        } finally {
            servidor.stop(0);
            System.clearProperty("cep.url");
        }
    }

    @Test
    void o7LimpaComF3EFechaComEscSemSalvar() throws Exception {
        abre(1);
        digita("jFTFNumeroRegistro", "12345");
        // F3 clears the form, resets the date to today and sets the document, issuer and state
        // combos back to index 0.
        tecla(KeyEvent.VK_F3);
        assertEquals(List.of("", "", "", "MG", "CRM", data(0)), List.of(texto("jFTFNumeroRegistro"), texto("jTFMedico"),
                texto("JFTFComprador"), item("jCBUFReceita"), item("jCBConselho"), texto("jTFTData")));
        assertEquals(List.of(0, 0, 0), List.of(((JComboBox<?>) campo("jCBTipoDocumento")).getSelectedIndex(),
                ((JComboBox<?>) campo("jCBOrgaoExpedidor")).getSelectedIndex(), ((JComboBox<?>) campo("jCBUFComprador1")).getSelectedIndex()));

        // With sim false the unsaved-data prompt gets its second option, so the screen is disposed
        // without saving and the stamp global ends up null.
        sim = false;
        tecla(KeyEvent.VK_ESCAPE);
        assertEquals("Há informações não salvas. Deseja salvar antes de sair?", ultima());
        assertFalse(tela.isDisplayable());
        assertNull(RegistryOrcamento.getReceitasControladosCarimboGlobal());
    }

    // ---- O8: printing through the stand-in printer (standin.impressora.ImpressoraSubstituta) ----

    private List<String> trabalhos() {
        // Names are sorted so the list follows the job numbering.
        String[] nomes = pasta.toFile().list();
        Arrays.sort(nomes);
        return List.of(nomes);
    }

    private byte[] trabalho(String nome) throws IOException {
        return Files.readAllBytes(pasta.resolve(nome));
    }

    /** Answers the print dialog: layout (0 thermal, 1 Rabbit, 2 A4), A4 position, OK (posted: A4 then opens the modal preview). */
    private Consumer<Window> leiaute(int tipo, int posicao) {
        // Clicks are posted with invokeLater because OK for A4 opens a modal preview that would
        // block; posicao counts from 1, and errors go to mensagens so the tests' empty-messages
        // checks catch them.
        return w -> SwingUtilities.invokeLater(() -> {
            try {
                ((JComboBox<?>) campo(w, "jCBTipoImpressao")).setSelectedIndex(tipo);
                ((JComboBox<?>) campo(w, "jCBPosicao")).setSelectedIndex(posicao - 1);
                ((JButton) campo(w, "jOKButton")).doClick();
            } catch (Throwable t) {
                mensagens.add(t.toString());
            }
        });
    }

    @Test
    void o8TermicaERabbitPeloDialogoDeImpressao() throws Exception {
        abre(1);
        seleciona("jCBoxFiltrarReceita", 1);
        // Thermal, then Rabbit, then cancel: four jobs result, since each accepted layout writes a
        // content job followed by the same three-byte job, and cancelling writes none.
        clica("jBtnImprimir", leiaute(0, 1));
        clica("jBtnImprimir", leiaute(1, 1));
        clica("jBtnImprimir", w -> SwingUtilities.invokeLater(() -> {
            try {
                ((JButton) campo(w, "jCancelButton")).doClick();
            } catch (Throwable t) {
                mensagens.add(t.toString());
            }
        }));

        assertEquals(List.of("job-0001.prn", "job-0002.prn", "job-0003.prn", "job-0004.prn"), trabalhos());
        String termica = new String(trabalho("job-0001.prn"));
        for (String campo : List.of("Nome: JOSE DE SOUZA", "Documento: MG7654321 MG", "Receita: 3000000000", "Prescritor: ANA COSTA",
                "CRMV-MG 6789", "10 - CLONAZEPAM 2MG 30 COMP", "Lote L100: 2", "Orcamento: 2")) {
            assertTrue(termica.contains(campo), campo + " em\n" + termica);
        }
        // No line of the thermal job is longer than 40 characters.
        assertTrue(termica.lines().allMatch(l -> l.length() <= 40), termica);
        assertTrue(new String(trabalho("job-0003.prn")).contains("\nBairro: FUNCIONARIOS  Cidade: BELO HORIZONTE/MG\n"));
        assertArrayEquals(new byte[]{0x1D, 0x56, 0x01}, trabalho("job-0002.prn"));
        assertArrayEquals(trabalho("job-0002.prn"), trabalho("job-0004.prn"));
        assertEquals(List.of(), mensagens);
    }

    @Test
    void o8A4PeloF1UmaPaginaPorReceitaNaPosicaoEImpressaComoImagens() throws Exception {
        try (Statement st = conexao.getConexaoPrincipal().createStatement()) {
            // Copies quote 2's receita into a second one with ID_RECEITA 2 and number 3000000001
            // and links an item to it, so the A4 print covers two receitas.
            st.executeUpdate("CREATE TEMPORARY TABLE R SELECT * FROM ORCAMENTO_RECEITA WHERE CD_ORC = 2");
            st.executeUpdate("UPDATE R SET ID_RECEITA = 2, NR_RECEITA = 3000000001");
            st.executeUpdate("INSERT INTO ORCAMENTO_RECEITA SELECT * FROM R");
            st.executeUpdate("INSERT INTO ORCAMENTO_RECEITA_ITENS VALUES (1, 1, 2, 2, 2, 1)");
        }
        abre(1);
        seleciona("jCBoxFiltrarReceita", 1);
        // F1 opens the print dialog; A4 at position 4 then opens the preview window, whose print
        // and close buttons are pressed.
        tecla(KeyEvent.VK_F1, leiaute(2, 4), w -> {
            assertTrue(w instanceof ExibirImageFilipeta, w.toString());
            try {
                na(() -> componente(w, JButton.class, "imprimir").doClick());
                na(() -> componente(w, JButton.class, "fechar").doClick());
            } catch (Exception ex) {
                throw new AssertionError(ex);
            }
        });

        Path pdf = Paths.get(FrmImpressaoReceita.class.getResource("/br/zenrotec/orcamento/").toURI()).resolve("pdf/PDFArquivo.pdf");
        try (PDDocument documento = PDDocument.load(pdf.toFile())) {
            assertEquals(2, documento.getNumberOfPages());
            PDFTextStripperByArea areas = new PDFTextStripperByArea();
            // Regions are measured from the page's top-left in points, 842 being the A4 height:
            // position 4 is x 300–580, y 280–540, and position 1 is the top-left 300 by 280 block;
            // page i must show receita 300000000i in position 4 and nothing in position 1.
            areas.addRegion("posicao4", new Rectangle2D.Float(300, 842 - 562, 280, 260));
            areas.addRegion("posicao1", new Rectangle2D.Float(0, 0, 300, 280));
            for (int i = 0; i < 2; i++) {
                areas.extractRegions(documento.getPage(i));
                assertTrue(areas.getTextForRegion("posicao4").contains("Receita: 300000000" + i), areas.getTextForRegion("posicao4"));
                assertEquals("", areas.getTextForRegion("posicao1").trim());
            }
        }
        // Printing from the preview sends each page as a PNG of 595 by 842, the A4 size in points.
        assertEquals(List.of("job-0001.png", "job-0002.png"), trabalhos());
        BufferedImage pagina = ImageIO.read(pasta.resolve("job-0002.png").toFile());
        assertEquals(List.of(595, 842), List.of(pagina.getWidth(), pagina.getHeight()));
        assertEquals(List.of(), mensagens);
    }

    @Test
    void o8ComEtiquetaPadraoImprimeDiretoNaTermica() throws Exception {
        // With the company's default-label flag set, Imprimir skips the layout dialog and prints
        // thermal directly, so no consumer is passed.
        RegistryOrcamento.getEmpresaAtual().setFlagEtiquetaPadrao(true);
        abre(1);
        seleciona("jCBoxFiltrarReceita", 1);
        clica("jBtnImprimir");
        assertEquals(List.of("job-0001.prn", "job-0002.prn"), trabalhos());
        assertTrue(new String(trabalho("job-0001.prn")).contains("Receita: 3000000000"));
        assertArrayEquals(new byte[]{0x1D, 0x56, 0x01}, trabalho("job-0002.prn"));
    }

    @Test
    void semImpressoraDoNomeConfiguradoAvisaENaoImprime() throws Exception {
        PrintServiceLookup.lookupPrintServices(null, null); // the stand-in printer is installed under impressora.nome
        // No installed printer is called "OUTRA", so both layouts show the warning and no job file
        // is written; the finally block clears the property for later tests.
        System.setProperty("impressora.nome", "OUTRA");
        try {
            abre(1);
            seleciona("jCBoxFiltrarReceita", 1);
            clica("jBtnImprimir", leiaute(0, 1));
            clica("jBtnImprimir", leiaute(1, 1));
        } finally {
            System.clearProperty("impressora.nome");
        }
        String aviso = "Impressora não encontrada. \nVerificar configuração";
        assertEquals(List.of(aviso, aviso), mensagens);
        assertEquals(List.of(), trabalhos());
    }

    // ---- rules the jobs rest on ----

    @Test
    void camposObrigatoriosPorTipoDeReceita() throws Exception {
        abre(0);
        // Type index 1 with buyer and document emptied: all five missing-field messages come back
        // in one pane, joined by "\n ".
        seleciona("jCbTipoReceita", 1);
        na(() -> {
            try {
                ((JTextComponent) campo("JFTFComprador")).setText("");
                ((JTextComponent) campo("jFTFNumDocumento")).setText("");
            } catch (ReflectiveOperationException ex) {
                throw new AssertionError(ex);
            }
        });
        clica("jBtnSalvar");
        assertEquals("Informe o número da receita!\n Comprador não informado!\n Informe o número do documento apresentado pelo"
                + " comprador!\n Informe o médico da receita!\n O campo tipo receita não pode ser vazio para esse tipo de receita.", ultima());

        // Type index 4 adds the patient fields; switching the council to CRMV then drops the
        // patient-name demand but keeps the sex one, and the null global shows nothing was saved.
        seleciona("jCbTipoReceita", 4);
        digita("jFTFNumeroRegistro", "12345");
        clica("jBtnSalvar");
        assertTrue(ultima().startsWith("Informe o número do documento apresentado pelo comprador!\n Informe o nome do paciente!\n"
                + " Informe a idade do paciente!\n O sexo do paciente é obrigatório.\n O tipo de idade"), ultima());

        seleciona("jCBConselho", "CRMV");
        clica("jBtnSalvar");
        assertFalse(ultima().contains("Informe o nome do paciente!"));
        assertTrue(ultima().contains("O sexo do paciente é obrigatório."));
        assertNull(RegistryOrcamento.getReceitasControladosGlobal());
    }

    @Test
    void lotesQueNaoSomamAQuantidadeNaoSalvam() throws Exception {
        abre(0);
        digita("jFTFNumeroRegistro", "12345");
        // The first lot dialog gets only L1 with 1 and the second is closed empty; both products
        // are then reported as lacking lots and the screen stays open.
        clica("jBtnSalvar", lote("L1", 1), lote());
        assertEquals("Falta informações de lote para 10 - CLONAZEPAM 2MG 30 COMP.\n Falta informações de lote para 11 -"
                + " AMOXICILINA 500MG 21 CAPS.", ultima());
        assertNull(RegistryOrcamento.getReceitasControladosGlobal());
        assertTrue(tela.isVisible());
    }

    @Test
    void receitaComMesmoNumeroDataTipoEPrescritorNaoEntra() throws Exception {
        // Same type, prescriber and receita number as the receita already on quote 2, so the save
        // is refused as a duplicate.
        abre(1);
        seleciona("jCbTipoReceita", 1);
        seleciona("jCBConselho", "CRMV");
        digita("jFTFNumeroRegistro", "6789");
        digita("jFTFNumReceita", "3000000000");
        clica("jBtnSalvar", lote("L9", 1));
        assertEquals("Não foi possível cadastrar receita. Já existe receita desse prescritor com a mesma data e numeração"
                + " informada.", ultima());
        assertNull(RegistryOrcamento.getReceitasControladosGlobal());
    }

    @Test
    void dataPosteriorADoBancoNaoSalva() throws Exception {
        abre(0);
        digita("jFTFNumeroRegistro", "12345");
        JTextComponent data = campo("jTFTData");
        // Tomorrow's date is refused when saving, even with complete lots.
        na(() -> data.setText(data(-1)));
        clica("jBtnSalvar", lote("L1", 2), lote("L2", 1));
        assertEquals("Data da receita maior que data atual.", ultima());
        assertNull(RegistryOrcamento.getReceitasControladosGlobal());
        assertTrue(tela.isVisible());
    }

    @Test
    void limiteDeDiasDaDataPorTipoDeReceita() throws Exception {
        abre(0);
        String recusa = "Data informada é inválida, pois tem mais de %d dias de emissão!";
        // Each case is type index, continuous-use tick, days back, and the limit expected in the
        // refusal, or null for none: type 0 allows 30 days, type 4 allows 10, or 90 with
        // continuous use, and one more day is refused.
        Object[][] casos = {{0, false, 30, null}, {0, false, 31, 30}, {4, false, 10, null}, {4, false, 11, 10},
            {4, true, 90, null}, {4, true, 91, 90}};
        for (Object[] caso : casos) {
            seleciona("jCbTipoReceita", caso[0]);
            JCheckBox usoContinuo = campo("jCheckBoxUsoContinuo");
            na(() -> usoContinuo.setSelected((Boolean) caso[1]));
            // Cleared for each case; distinct then folds the refusal when it is recorded more than
            // once.
            mensagens.clear();
            digita("jTFTData", data((Integer) caso[2]));
            assertEquals(caso[3] == null ? List.of() : List.of(String.format(recusa, caso[3])),
                    mensagens.stream().distinct().collect(Collectors.toList()), "caso " + Arrays.toString(caso));
        }
    }
}
