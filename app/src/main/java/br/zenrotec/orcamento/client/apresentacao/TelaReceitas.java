/*
 * Runs the modal window where prescriptions (receitas) are recorded for the controlled items of a
 * quote and kept in a receipt list held by RegistryOrcamento, either the regular list or the
 * carimbo list, as limparReceitasGlobal chooses. The constructor builds the Swing components and
 * loads the combos. The filter combo's listener then either shows a stored receipt read-only
 * through carregaReceita or prepares a new one through ativaCamposEReseta and
 * getControladoDoOrcamento, which works out how much of each item is still free. Saving, by button
 * or F2, goes through doObrigaDados: it checks the fields, the lot data, duplicates and the date,
 * and then setClienteReceita creates a receipt or updates the one being edited and links it to the
 * products of the selected items. Shared flags tie these steps together: precisaDeReceita decides
 * whether filter position 0 is the "Sem Receita" entry, isEditMode switches several methods to
 * their edit rules, and hasChanged makes sairAplicacao ask before closing.
 */
package br.zenrotec.orcamento.client.apresentacao;

import br.zenrotec.core.exececao.AplicacaoException;
import br.zenrotec.core.util.ListasEstaticas;
import br.zenrotec.core.util.MensagemUtil;
import br.zenrotec.core.util.panel.WaitTask;
import br.zenrotec.orcamento.client.offline.services.ServicoAdapter;
import br.zenrotec.orcamento.client.scannercaptura.FrmDocumento;
import br.zenrotec.orcamento.client.tablesmodel.TableOrcamentoItemControlado;
import br.zenrotec.orcamento.client.util.BuscaCEP;
import br.zenrotec.orcamento.client.util.ButtonEditor;
import br.zenrotec.orcamento.client.util.ButtonRenderer;
import br.zenrotec.orcamento.client.util.ImpressoraTermicaGeraTemplate;
import br.zenrotec.orcamento.entidade.ArrayCombo;
import br.zenrotec.orcamento.entidade.ClienteOrcamento;
import br.zenrotec.orcamento.entidade.ClienteReceitas;
import br.zenrotec.orcamento.entidade.ClienteSNGPC;
import br.zenrotec.orcamento.entidade.Documento;
import br.zenrotec.orcamento.entidade.EnderecoCEP;
import br.zenrotec.orcamento.entidade.Medico;
import br.zenrotec.orcamento.entidade.Orcamento;
import br.zenrotec.orcamento.entidade.OrcamentoItens;
import br.zenrotec.orcamento.entidade.OrcamentoItensControlados;
import br.zenrotec.orcamento.entidade.OrcamentoReceitaDocExp;
import br.zenrotec.orcamento.entidade.OrcamentoReceitaTpDoc;
import br.zenrotec.orcamento.entidade.ParAplicacao;
import br.zenrotec.orcamento.entidade.ReceitasControlados;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.print.PrintException;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;
import javax.swing.text.NumberFormatter;

/**
 * Modal window holding prescription data for the controlled items of a quote.
 *
 * Prescription entry screen for the controlled items of a budget.
 *
 * Modal form that checks the buyer, prescriber, patient and prescription fields and the lot data
 * of the selected products before storing the prescription. It closes only when that check passes.
 *
 * Modal dialog for registering prescriptions. It holds a filter for existing prescriptions, the
 * product table, prescription and doctor data, buyer and patient tabs, the action buttons and a
 * status bar.
 *
 * Tela de inserção de Receitas para produtos Controlados.
 */
public class TelaReceitas extends WindowModal {

    /**
     * Service used for the database date, the next number of the receipt sequence for types 0 and
     * 4, the document-type and issuing-body lists, the doctor lookup and the doctor search
     * parameters. It is taken once from RegistryOrcamento when the window is built.
     */
    private final ServicoAdapter servico = RegistryOrcamento.getServico();
    // combos
    private List<ArrayCombo> aTipoDoc;
    /**
     * Issuing bodies as built by comboOrgExpedidor. Each entry's indice equals its position in
     * jCBOrgaoExpedidor, so setClienteReceita turns the selected index into a code with
     * get(index), and carregaReceita and setCliente turn a stored code back into an index.
     * aTipoDoc above follows the same rule for jCBTipoDocumento. Both stay null if their load
     * fails.
     */
    private List<ArrayCombo> aOrgExpedidor;
    /**
     * Entries of the filter combo as built by comboFiltroReceita: an optional "Sem Receita" entry
     * at position 0, followed by one entry per stored receipt. The list is rebuilt after each save
     * so new receipts appear in the combo.
     */
    private List<ArrayCombo> aFiltroReceita;
    /**
     * Parent window. When it is a TelaListaDeOrcamentos, a save in edit mode also calls its
     * atualizaOrcamento, and the save stops there when that call returns false.
     */
    private Window owner;
    /**
     * Prescriber found by buscaMedicoCRM. It goes back to null when the receipt type changes, in
     * limpaCampos and limparMedico, and after a UF change made by mouse. setClienteReceita copies
     * its cdCtr into the receipt, and the duplicate check in doObrigaDados compares that code.
     */
    private Medico medico;
    /**
     * Client of the quote. When it is null, or when its code equals the branch's default client
     * code, setCliente takes the buyer data from the last stored receipt instead, and
     * setClienteReceita writes the default client code into the receipt.
     */
    private ClienteOrcamento infCliente;
    /**
     * Branch parameters read here: the default client code, isCrmPorProduto (a receipt joins the
     * shared list only when it is false) and whether the user is asked to attach a receipt image
     * after a save.
     */
    private final ParAplicacao parFilial = RegistryOrcamento.getParAplicacao();
    /**
     * All items of the quote, controlled or not. hasItemControlado casts this list to ArrayList,
     * so any other List implementation makes that method throw ClassCastException.
     */
    private List<OrcamentoItens> itens;
    /**
     * Rows shown in the product table. getControladoDoOrcamento rebuilds or replaces this list and
     * then copies it into the table model, so the model and this list match after each call.
     */
    private List<OrcamentoItensControlados> itensControlados;
    /**
     * Model that the constructor installs into jTblProdutos in place of the design-time
     * DefaultTableModel. The other methods reach it again through jTblProdutos.getModel() with a
     * cast.
     */
    private TableOrcamentoItemControlado tableOrcamentoItemControlado;
    /**
     * User code written into cdUsu of every receipt that is created or updated here.
     */
    private int cdVend;
    /**
     * Button labels for the exit dialog. showOptionDialog returns the position of the chosen
     * label, so "Sim" gives 0 (YES_OPTION) and "Não" gives 1 (NO_OPTION), which is the value
     * sairAplicacao tests.
     */
    private final Object[] options = {"Sim", "Não"};
    /**
     * Documents of the quote. They are handed to FrmDocumento when the branch asks for a receipt
     * image after a save.
     */
    private Collection<Documento> documentosRelacionados;
    private ArrayList<ClienteReceitas> clienteReceitas;
    // indentificadores
    /**
     * Unboxed in sairAplicacao, so it must hold a value before the window can be closed.
     *
     * Boxed and starts as null. The handlers here only ever set it to true.
     */
    private Boolean hasChanged;
    // Mantém a receita(Classe Criada) selecionada no momento
    private ReceitasControlados receitasControlados = null;
    /**
     * Quote handed to the print templates and to atualizaOrcamento. When it is not null and its
     * cdOrc is above zero, ativaCampos(false) enables the print button while a stored receipt is
     * shown. The shorter constructor passes null.
     */
    private Orcamento orcamento;
    /**
     * Kept so the anonymous WaitTask below can pass this window as the dialog parent, since "this"
     * inside the task refers to the task.
     *
     * Lets the anonymous WaitTask code reach this window, because inside it "this" refers to the
     * task.
     */
    private Window self = this;
    //Salva valores para comparar se teve mudança.
    private String oldDate;
    /**
     * Each old* field keeps the text its field had when it gained focus. The matching focus-lost
     * handler compares the current text with it and sets hasChanged when they differ. oldDate
     * above does the same for the date field through setOldDate and getOldDate.
     */
    private String oldNumeroReceita;
    private String oldNumeroRegistro;
    private String oldComprador;
    private String oldNumeroDocumento;
    private String oldPaciente;
    private String oldIdade;
    private String oldCid;
    /**
     * True from the Editar action until the next successful save. While it is true,
     * getControladoDoOrcamento does not clear itensControlados and adds unselected rows for
     * unallocated items. setClienteReceita also updates the selected stored receipt in place
     * instead of creating one, and doObrigaDados skips its duplicate check.
     */
    private boolean isEditMode = false;
    /**
     * Passed as the last argument of TelaCadLoteMultiplasReceitas by executeButtonClick. The
     * filter listener sets it false when a stored receipt is shown and true for a new one. Editar
     * and a successful save set it true again.
     */
    private boolean isLoteEnabled = true;
    /**
     * Flag que define se o botão imprimir fica habilitado no formulário.
     */
    private boolean showPrintButton = false;
    /**
     * True when at least one item has FlagRequerReceit or ControleSngpc equal to 1. It adds the
     * "Sem Receita" entry at position 0 of the filter combo, so every place that maps a filter
     * index to a position in the stored list subtracts 1 while it is true.
     * getControladoDoOrcamento recomputes it from the items it visits.
     */
    private boolean precisaDeReceita = false;
    /**
     * Makes every read and write here use the carimbo list in RegistryOrcamento instead of the
     * regular one. While it is set, closing the window with no pending changes also clears that
     * list.
     */
    private boolean limparReceitasGlobal = false;
    /**
     * Set by a mouse click on the receipt UF combo and cleared by setMedico.
     * jCBUFReceitaItemStateChanged clears the doctor only while it is true, so a UF chosen by a
     * lookup keeps the doctor that was just found.
     */
    private boolean mudancaManual;
    private JFormattedTextField JFTFComprador;
    private JButton jBtnEditar;
    private JButton jBtnFechar;
    private JButton jBtnImprimir;
    private JButton jBtnLimpar;
    private JButton jBtnSalvar;
    private JButton jBtnSearch;
    private JTextField jCBBairro;
    private JTextField jCBCEP;
    private JTextField jCBCidade;
    private JTextField jCBComplemento;
    private JComboBox<String> jCBConselho;
    private JTextField jCBEndereco;
    private JComboBox<String> jCBOrgaoExpedidor;
    private JComboBox<String> jCBSexo;
    private JTextField jCBTelefone;
    private JComboBox<String> jCBTipoDocumento;
    /**
     * UF of the buyer's identity document, stored as ufDoc. jCBUFComprador1 on the next line is
     * the UF of the buyer's address, stored as ufComprador and filled by the CEP lookup.
     */
    private JComboBox<String> jCBUFComprador;
    private JComboBox<String> jCBUFComprador1;
    private JComboBox<String> jCBUFReceita;
    private JComboBox<String> jCBUnidadeIdade;
    /**
     * Chooses between starting a new receipt and viewing a stored one. Its item listener, added in
     * carregaFiltroReceita, drives most changes of the form's state. setClienteReceita, Editar and
     * imprimirReceita turn its index into a list position.
     */
    private JComboBox<String> jCBoxFiltrarReceita;
    /**
     * Receipt type. The selected index itself is stored as cdTpReceita. It decides the age limit
     * of the date, which number rules apply and whether patient data is required.
     */
    private JComboBox<String> jCbTipoReceita;
    private JCheckBox jCheckBoxAceitaGenerico;
    private JCheckBox jCheckBoxUsoContinuo;
    /**
     * Patient CID. Its mask changes as the user types (see jFTFCIDKeyTyped), and it is removed
     * when the field is blank at focus or when a stored CID is shown.
     */
    private JFormattedTextField jFTFCID;
    private JFormattedTextField jFTFIdade;
    private JFormattedTextField jFTFNumDocumento;
    /**
     * Receipt number. For types 0 and 4 the field is disabled and filled from the service sequence
     * when saving; for types 1 to 3 the user must type it.
     */
    private JFormattedTextField jFTFNumReceita;
    /**
     * Prescriber's registration number in the chosen council. Leaving the field triggers the
     * doctor lookup.
     */
    private JFormattedTextField jFTFNumeroRegistro;
    private JFormattedTextField jFTFPaciente;
    private JLabel jLBLIdade;
    private JLabel jLabel1;
    private JLabel jLabelBairro;
    private JLabel jLabelCep;
    private JLabel jLabelCidade;
    private JLabel jLabelEndereco;
    private JLabel jLabelTelefone;
    private JLabel jLblCID;
    private JLabel jLblComprador;
    private JLabel jLblConselho;
    private JLabel jLblData;
    private JLabel jLblFiltrarReceita;
    private JLabel jLblIconeInformacao;
    private JLabel jLblInformacao;
    private JLabel jLblMedico;
    private JLabel jLblNumDocumento;
    private JLabel jLblNumReceita;
    private JLabel jLblNumeroRegistro;
    private JLabel jLblOrgaoExpedidor;
    private JLabel jLblPaciente;
    private JLabel jLblSexo;
    private JLabel jLblTipoDocumento;
    private JLabel jLblTipoReceita;
    private JLabel jLblUFComprador;
    private JLabel jLblUFComprador1;
    private JLabel jLblUFReceita;
    private JLabel jLblUnidadeIdade;
    private JPanel jPnlAcoes;
    private JPanel jPnlDadosComprador;
    private JPanel jPnlDadosPaciente;
    private JPanel jPnlDadosReceita;
    private JPanel jPnlFiltro;
    private JPanel jPnlProdutos;
    private JPanel jPnlStatusBar;
    private JScrollPane jSPProdutos;
    private JTextField jTFMedico;
    private JFormattedTextField jTFTData;
    /**
     * Tab 0 holds buyer data and tab 1 holds patient data. alterarFocoParaOPrimeiroCampoComErro
     * switches tabs by these positions.
     */
    private JTabbedPane jTabbedDadosComprador;
    /**
     * Product table with one row per controlled item: a selection checkbox, the product label, the
     * quantity for this receipt, the balance and a Lote button.
     */
    private JTable jTblProdutos;

    /**
     * Construtor padrão, carrega os dados para enviar entre os
     * comobobox's e os demais componentes.
     *
     * @param owner Janela pai.
     * @param clienteOrcamento Cliente do orçamento.
     * @param itens Itens do orçamento.
     */
    public TelaReceitas(Window owner, ClienteOrcamento clienteOrcamento, final List<OrcamentoItens> itens,
            final Collection<Documento> documentosRelacionados, final int cdVend, final boolean showPrintButton, final Orcamento orcamento, final boolean limparReceitasGlobal, final boolean novoOrcamento) {
        // initComponents sets the real title later with setTitle.
        super(owner, "");
        // Creates the Swing components. The rest of the constructor reads them, so this runs
        // before anything else.
        final WaitTask<Boolean> waitTask = new WaitTask<Boolean>(this, "Aguarde", "Iniciando os componentes da tela.") {
            @Override
            protected Boolean processarTarefa() throws Exception {
                try {
                    // Any exception while building the components becomes an error message and a
                    // false result of the task.
                    initComponents();
                } catch (Exception ex) {
                    doExibeErro("Não foi possível inicializar os componentes da Tela de Receitas.");
                    return false;
                }
                return true;
            }
        };
        waitTask.execute();
        super.setModal(true);
        super.limparCampos();
        super.ativarSelecaoValor();
        super.ativarEnter();
        // After this, closing from the title bar only reaches windowClosing, which exitForm passes
        // to sairAplicacao; that method decides whether to ask, save or dispose. It replaces the
        // DISPOSE_ON_CLOSE set inside initComponents because it runs later.
        this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        this.owner = owner;
        this.itens = itens;
        this.documentosRelacionados = documentosRelacionados;
        this.infCliente = clienteOrcamento;
        this.limparReceitasGlobal = limparReceitasGlobal;
        this.orcamento = orcamento;
        // The model replaces the design-time DefaultTableModel set in initComponents.
        // configuraTabela runs later, so its column widths, renderers and the Lote button column
        // apply to this model's columns.
        tableOrcamentoItemControlado = new TableOrcamentoItemControlado();
        jTblProdutos.setModel(tableOrcamentoItemControlado);
        this.cdVend = cdVend;
        this.showPrintButton = showPrintButton;
        // initComponents read showPrintButton before this constructor assigned it, when the field
        // still held false, so the button state is set again here.
        jBtnImprimir.setEnabled(showPrintButton);
        // Every item is scanned, controlled or not, so precisaDeReceita is known before
        // comboFiltroReceita decides whether to add the "Sem Receita" entry. Example: one item
        // with ControleSngpc 1 makes it true even when no item has FlagRequerReceit 1.
        for (OrcamentoItens oi : this.itens) {
            if (oi.getProduto().getFlagRequerReceit() == 1 || oi.getProduto().getControleSngpc() == 1) {
                precisaDeReceita = true;
            }
        }
        final WaitTask<Boolean> waitTaskDadosPaciente = new WaitTask<Boolean>(this, "Aguarde", "Iniciando os componentes da tela.") {
            @Override
            protected Boolean processarTarefa() throws Exception {
                try {
                    // Enables the five patient fields that initComponents created disabled.
                    enablePaciente(true);
                } catch (Exception ex) {
                    doExibeErro("Erro ao recuperar as informações do paciente.");
                    return false;
                }
                return true;
            }
        };
        final WaitTask<Void> waitTaskFiltroReceita = new WaitTask<Void>(this, "Aguarde", "Carregando os filtros de receita.") {
            @Override
            protected Void processarTarefa() throws Exception {
                try {
                    // Registers the filter listener and fills the filter combo; filling it already
                    // selects an entry and so fires the listener once.
                    carregaFiltroReceita();
                } catch (Exception ex) {
                    doExibeErro("Erro ao carregar os filtros de receitas.");
                }
                return null;
            }
        };
        final WaitTask<Void> waitTaskTipoDocumento = new WaitTask<Void>(this, "Aguarde", "Carregando os tipos de documentos.") {
            @Override
            protected Void processarTarefa() throws Exception {
                try {
                    // Loads the document types. The filter listener reaches setCliente or
                    // carregaReceita, which map codes to positions through aTipoDoc, so this list
                    // must exist first.
                    setCarregaTipoDocumento();
                } catch (Exception ex) {
                    doExibeErro("Erro ao carregar os tipos de documentos.");
                }
                return null;
            }
        };
        final WaitTask<Void> waitTaskResetDataReceita = new WaitTask<Void>(this, "Aguarde", "Reconfigurando data da receita.") {
            @Override
            protected Void processarTarefa() throws Exception {
                try {
                    // Puts today's date into the date field; the constructor runs it only for a
                    // new quote.
                    resetDataReceita();
                } catch (Exception ex) {
                    doExibeErro("Erro ao reconfigurar a data base da receita.");
                }
                return null;
            }
        };
        final WaitTask<Void> waitTaskCargaOrgaoExpedidor = new WaitTask<Void>(this, "Aguarde", "Carregando lista de órgãos expedidores.") {
            @Override
            protected Void processarTarefa() throws Exception {
                try {
                    // Loads the issuing bodies, which setCliente and carregaReceita also map
                    // through aOrgExpedidor.
                    setCarregaOrgExpedidor();
                } catch (Exception ex) {
                    doExibeErro("Erro ao carregar lista de órgãos expedidores.");
                }
                return null;
            }
        };
        final WaitTask<Void> waitTaskConfiguracaoTabela = new WaitTask<Void>(this, "Aguarde", "Configurando exibição da tabela.") {
            @Override
            protected Void processarTarefa() throws Exception {
                try {
                    // Applies the renderers, the integer editor, the column widths and the Lote
                    // button column to the product table.
                    configuraTabela();
                } catch (Exception ex) {
                    doExibeErro("Erro ao configurar exibição de produtos na tabela.");
                }
                return null;
            }
        };
        // The order matters: document types and issuing bodies load before the filter combo,
        // because selecting a filter entry reaches setCliente or carregaReceita, which read
        // aTipoDoc and aOrgExpedidor. The table is configured last.
        waitTaskDadosPaciente.execute();
        waitTaskTipoDocumento.execute();
        waitTaskCargaOrgaoExpedidor.execute();
        waitTaskFiltroReceita.execute();
        waitTaskConfiguracaoTabela.execute();
        // carregarCombo leaves index 1 selected when the filter has two or more entries, so moving
        // to index 0 fires the listener again. With precisaDeReceita true the form then opens on
        // the new-receipt entry. With a single entry index 0 is already selected and no event
        // fires.
        jCBoxFiltrarReceita.setSelectedIndex(0);
        // Only a new quote gets today's date; otherwise the date written by the listener stays.
        if (novoOrcamento) {
            waitTaskResetDataReceita.execute();
        }
        // Handlers fired during the setup above may have set hasChanged. Clearing it here means
        // that closing at once does not ask to save, and the field holds a value before
        // sairAplicacao unboxes it.
        hasChanged = false;
        setIcon();
    }

    /**
     * Construtor sem botão de impressão e sem orçamento associado.
     *
     * @param owner Janela pai.
     * @param itens Itens do orçamento.
     */
    public TelaReceitas(Window owner, ClienteOrcamento clienteOrcamento, List<OrcamentoItens> itens, Collection<Documento> documentosRelacionados, int cdVend, boolean novoOrcamento) {
        // Passes showPrintButton false, no quote and limparReceitasGlobal false, so this window
        // reads and writes the regular receipt list and starts with printing off.
        this(owner, clienteOrcamento, itens, documentosRelacionados, cdVend, false, null, false, novoOrcamento);
    }

    /**
     * Called at the end of the constructor, after initComponents has set the icon to null.
     */
    private void setIcon() {
        setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/br/zenrotec/orcamento/client/resources/icones/itec.png")));

    }

    /**
     * Preenche os dados do comprador com o cliente do orçamento ou, se for o
     * cliente padrão, com a última receita global.
     */
    private void setCliente() {
        // The client codes are compared as strings, so the branch's numeric default code is turned
        // into text first. Example: a default code 1 and a quote client whose code is "1" take the
        // stored-receipt branch below, as if there were no client.
        if (infCliente != null && !infCliente.getCdCli().equals(String.valueOf(parFilial.getCdCliPadrao()))) {
            JFTFComprador.setText(infCliente.getRzCli());
            // The patient name copies the buyer's only while the patient fields are enabled, which
            // ativaCamposEReseta allows for type 4.
            if (jFTFPaciente.isEnabled()) {
                jFTFPaciente.setText(infCliente.getRzCli());
            }
            // Each optional client field falls back to an empty text when it is null or empty, so
            // nothing from a previous receipt stays in the field.
            if (infCliente.getRg() == null || infCliente.getRg().isEmpty()) {
                jFTFNumDocumento.setText("");
            } else {
                jFTFNumDocumento.setText(infCliente.getRg());
            }
            if (infCliente.getComplemento() == null || infCliente.getComplemento().isEmpty()) {
                jCBComplemento.setText("");
            } else {
                jCBComplemento.setText(infCliente.getComplemento());
            }
            if (infCliente.getEndCli() == null || infCliente.getEndCli().isEmpty()) {
                jCBEndereco.setText("");
            } else {
                jCBEndereco.setText(infCliente.getEndCli());
            }
            if (infCliente.getDsCid() == null || infCliente.getDsCid().isEmpty()) {
                jCBCidade.setText("");
            } else {
                jCBCidade.setText(infCliente.getDsCid());
            }
            if (infCliente.getCep() == null || infCliente.getCep().isEmpty()) {
                jCBCEP.setText("");
            } else {
                jCBCEP.setText(infCliente.getCep());
            }
            if (infCliente.getTel() == null || infCliente.getTel().isEmpty()) {
                jCBTelefone.setText("");
            } else {
                jCBTelefone.setText(infCliente.getTel());
            }
            if (infCliente.getBairro() == null || infCliente.getBairro().isEmpty()) {
                jCBBairro.setText("");
            } else {
                jCBBairro.setText(infCliente.getBairro());
            }
            if (infCliente.getUf() == null || infCliente.getUf().isEmpty()) {
                jCBUFComprador1.setSelectedItem("");
            } else {
                jCBUFComprador1.setSelectedItem(infCliente.getUf());
            }
        } else if (getReceitasControladosGlobal() != null && !(getReceitasControladosGlobal().isEmpty())) {
            ReceitasControlados receita = getReceitasControladosGlobal().get(getReceitasControladosGlobal().size() - 1);
            JFTFComprador.setText(receita.getClienteReceitas().getNmComprador());
            jCBEndereco.setText(receita.getClienteReceitas().getEndComprador());
            jCBBairro.setText(receita.getClienteReceitas().getBairroComprador());
            jCBCidade.setText(receita.getClienteReceitas().getDescCidComprador());
            jCBCEP.setText(receita.getClienteReceitas().getCepComprador());
            jCBTelefone.setText(receita.getClienteReceitas().getTelComprador());
            jCBComplemento.setText(receita.getClienteReceitas().getComplementoComprador());
            if (jFTFPaciente.isEnabled()) {
                jFTFPaciente.setText(receita.getClienteReceitas().getNmPaciente());
            }
            System.out.println("Documento: " + receita.getClienteReceitas().getNrDocCli());
            // The document number, its UF and the two coded combos are copied only when the stored
            // receipt has a document number.
            if (!receita.getClienteReceitas().getNrDocCli().isEmpty()) {
                jFTFNumDocumento.setText(receita.getClienteReceitas().getNrDocCli());
                jCBUFComprador.setSelectedItem(receita.getClienteReceitas().getUfDoc());
                // The codes are mapped to their combo positions, as in carregaReceita.
                for (ArrayCombo ac : aOrgExpedidor) {
                    if (ac.getCodigo() == receita.getClienteReceitas().getCdOrgExp()) {
                        jCBOrgaoExpedidor.setSelectedIndex(ac.getIndice());
                    }
                }
                for (ArrayCombo ac : aTipoDoc) {
                    if (ac.getCodigo() == receita.getClienteReceitas().getCdTpDoc()) {
                        jCBTipoDocumento.setSelectedIndex(ac.getIndice());
                    }
                }
            }
        }
    }

    /**
     * Scans the whole list and returns true when any item has ProdutoControlado equal to 1; an
     * empty list gives false.
     */
    public boolean hasItemControlado() {
        boolean response = false;
        ArrayList<OrcamentoItens> itens = (ArrayList<OrcamentoItens>) this.itens;
        for (OrcamentoItens oi : itens) {
            if (oi.getProduto().getProdutoControlado() == 1) {
                response = true;
            }
        }
        return response;
    }

    /**
     * Rebuilds the table rows and precisaDeReceita. With no receipt given, it lists in new rows
     * the quantities not yet taken by stored receipts. With a receipt, it shows that receipt's
     * rows, relinks them to the quote items and trims their quantities to what other receipts
     * leave. It ends by switching Limpar and Salvar on or off and refilling the table model.
     */
    private void getControladoDoOrcamento(ReceitasControlados receitasControlados) {
        // In edit mode the existing rows are kept; otherwise the list is emptied before rows are
        // added.
        if (itensControlados == null) {
            this.itensControlados = new ArrayList<>();
        } else if (!isEditMode) {
            this.itensControlados.clear();
        }
        ArrayList<ReceitasControlados> receitasGlobal = getReceitasControladosGlobal();
        // Reset before the branches, which set it again from the items they visit. The first two
        // branches look only at items with ProdutoControlado 1, while the third looks at every
        // item, so the filter offset can change after this call.
        this.precisaDeReceita = false;

        // First receipt of the quote: each controlled item becomes a selected row whose receipt
        // quantity and balance both equal the item quantity.
        if (receitasControlados == null && (getReceitasControladosGlobal() == null || getReceitasControladosGlobal().isEmpty())) {
            for (OrcamentoItens oi : itens) {
                if (oi.getProduto().getProdutoControlado() == 1) {
                    OrcamentoItensControlados oic = new OrcamentoItensControlados(true, oi.getProduto().getCdProd() + " - " + oi.getProduto().getDsProd(), oi.getQt(), oi.getQt(), oi);
                    itensControlados.add(oic);
                    if (oi.getProduto().getFlagRequerReceit() == 1 || oi.getProduto().getControleSngpc() == 1) {
                        this.precisaDeReceita = true;
                    }
                }
            }
            // Receita nova com outras receitas já registradas: lista apenas a quantidade ainda não alocada.
        } else if (receitasControlados == null && !receitasGlobal.isEmpty()) {
            for (OrcamentoItens oi : itens) {
                // Adds up what stored receipts already take from this item, matching their rows by
                // product label. Example: an item quantity of 5 with stored rows of 2 and 1 for
                // the same label gives 3 taken, so a row with quantity and balance 2 is added;
                // with 5 or more taken no row is added.
                int quantidadeAlocada = 0;
                if (oi.getProduto().getProdutoControlado() == 1) {
                    OrcamentoItensControlados oic = new OrcamentoItensControlados(true, oi.getProduto().getCdProd() + " - " + oi.getProduto().getDsProd(), oi.getQt(), oi.getQt(), oi);
                    for (ReceitasControlados rc : receitasGlobal) {
                        for (OrcamentoItensControlados oicRc : rc.getOrcamentoItensControlados()) {
                            if (oicRc.getProduto().equals(oic.getProduto())) {
                                quantidadeAlocada += oicRc.getQtdeReceita();
                            }
                            // Stored rows with a zero balance get their receipt quantity as
                            // balance. This writes into rows that belong to the stored receipts
                            // themselves.
                            if (oicRc.getSaldo() == 0) {
                                oicRc.setSaldo(oicRc.getQtdeReceita());
                            }
                        }
                    }
                    if (oi.getQt() > quantidadeAlocada) {
                        oic.setSaldo(oi.getQt() - quantidadeAlocada);
                        oic.setQtdeReceita(oi.getQt() - quantidadeAlocada);
                        itensControlados.add(oic);
                    }
                    if (oi.getProduto().getFlagRequerReceit() == 1 || oi.getProduto().getControleSngpc() == 1) {
                        this.precisaDeReceita = true;
                    }
                }
            }
        } else if (receitasControlados != null) {
            // Shows a new list holding the chosen receipt's row objects. The rows are the same
            // objects the stored receipt holds, so balance and quantity changes below reach that
            // receipt.
            itensControlados = new ArrayList<>(receitasControlados.getOrcamentoItensControlados());
            for (OrcamentoItens oi : itens) {
                int quantidadeAlocada = 0;
                boolean existe = false;
                if (oi.getProduto().getFlagRequerReceit() == 1 || oi.getProduto().getControleSngpc() == 1) {
                    this.precisaDeReceita = true;
                }
                // For every other receipt, adds up its rows that point at this quote item. Rows
                // are matched by quote item here, not by product label as in the branch above.
                for (ReceitasControlados rc : receitasGlobal) {
                    if (rc.getClienteReceitas().getIdReceita() != receitasControlados.getClienteReceitas().getIdReceita()) {
                        for (OrcamentoItensControlados oicReceita : rc.getOrcamentoItensControlados()) {
                            if (oicReceita.getOi().equals(oi)) {
                                quantidadeAlocada += oicReceita.getQtdeReceita();
                            }
                            if (oicReceita.getSaldo() == 0) {
                                oicReceita.setSaldo(oicReceita.getQtdeReceita());
                            }
                        }
                    } else {
                        // Mesma receita: vincula o item do orçamento aos itens já existentes nela.
                        if (oi.getProduto().getReceitasControlados() != null) {
                            // A product that already lists receipts counts as linked to this one
                            // without further checks.
                            existe = true;
                        } else if (oi.getProduto().getReceitasControlados() == null) {
                            // Otherwise the receipt's rows are matched by product code. Each match
                            // is pointed at this quote item and the receipt is added to the
                            // product, so later getOi comparisons work with the current items.
                            for (OrcamentoItensControlados oicReceita : rc.getOrcamentoItensControlados()) {
                                if (oi.getProduto().getCdProd() == oicReceita.getOi().getProduto().getCdProd()) {
                                    existe = true;
                                    oicReceita.setOi(oi);
                                    oi.getProduto().addReceitasControlados(rc);
                                }
                            }
                        }

                    }
                }
                // An item with nothing allocated elsewhere and no link to this receipt appears
                // only in edit mode. Its product must also have a non-empty Sngpc text and
                // CdReceitaControlado 1. The row then shows the full item quantity, unselected.
                if (quantidadeAlocada == 0 && !existe) {
                    if (isEditMode == true && !"".equals(oi.getProduto().getSngpc())) {
                        OrcamentoItensControlados oic = new OrcamentoItensControlados(true, oi.getProduto().getCdProd() + " - " + oi.getProduto().getDsProd(), oi.getQt(), oi.getQt(), oi);
                        oic.setSaldo(oi.getQt() - quantidadeAlocada);
                        oic.setQtdeReceita(oi.getQt() - quantidadeAlocada);

                        // Deixa o item desmarcado para ser marcado novamente.
                        oic.setSelected(false);
                        if (oi.getProduto().getCdReceitaControlado() == 1) {
                            itensControlados.add(oic);
                        }
                    }
                } else if (isEditMode == false) {
                    // Outside edit mode, rows of the item get the balance other receipts leave,
                    // and their receipt quantity is lowered to fit it. Example: item quantity 4,
                    // other receipts take 3 and this row had 2. The balance is 1, the loop runs
                    // once, clears the lots and leaves quantity 1.
                    for (OrcamentoItensControlados oicAlterar : itensControlados) {
                        if (oicAlterar.getOi().equals(oi)) {
                            oicAlterar.setSaldo(oi.getQt() - quantidadeAlocada);
                            if (oicAlterar.getSaldo() < oicAlterar.getQtdeReceita()) {
                                // Reduz a quantidade da receita até não exceder o saldo.
                                while (oicAlterar.getQtdeReceita() > oicAlterar.getSaldo()) {
                                    // Ao alterar a quantidade, apaga os lotes vinculados anteriormente.
                                    oicAlterar.getLotes().clear();
                                    oi.getLotes().clear();
                                    oicAlterar.setQtdeReceita(oicAlterar.getQtdeReceita() - 1);
                                }
                            }
                        }
                    }
                }
            }
        }
        if (itensControlados == null) {
            itensControlados = new ArrayList<>();
        }
        // With no rows there is nothing to save or clear, so both buttons are switched off and
        // focus moves to Fechar.
        if (itensControlados.isEmpty()) {
            jBtnLimpar.setEnabled(false);
            jBtnSalvar.setEnabled(false);
            jBtnFechar.requestFocus();
        } else {
            jBtnLimpar.setEnabled(true);
            jBtnSalvar.setEnabled(true);
        }
        System.out.println("PRECISA DE RECEITA:");
        System.out.println(precisaDeReceita);

        // The model is cleared and refilled from the list, so the table mirrors itensControlados
        // after every call.
        TableOrcamentoItemControlado model = (TableOrcamentoItemControlado) jTblProdutos.getModel();
        model.clear();
        model.addList(itensControlados);
    }

    /**
     * Writes the local machine's current date, formatted with
     * RegistryOrcamento.formatoDataSimples, into the date field. The server date is consulted only
     * later, in validaDataReceita.
     */
    private void resetDataReceita() {
        GregorianCalendar gc = new GregorianCalendar();
        setjTFTData(gc);
    }

    @Override
    public void keyPressed(java.awt.event.KeyEvent ek) {
        super.keyPressed(ek);
        if (ek.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
            java.awt.Component c = ek.getComponent();
            c.transferFocus();
        }
        if (ek.getKeyCode() == java.awt.event.KeyEvent.VK_ESCAPE) {
            sairAplicacao();
        }
        if (ek.getKeyCode() == KeyEvent.VK_F1 && jBtnImprimir.isEnabled()) {
            ArrayList<ReceitasControlados> receitasControlados = getReceitasControladosGlobal();
            handleImprimir(receitasControlados);
        }
        if (ek.getKeyCode() == KeyEvent.VK_F2 && jBtnSalvar.isEnabled()) {
            doObrigaDados();
        }
        if (ek.getKeyCode() == KeyEvent.VK_F3 && jBtnLimpar.isEnabled()) {
            limpaCampos();
        }
    }

    /**
     * Resets the receipt, doctor, buyer and patient fields to their defaults; the table rows and
     * hasChanged are left as they are. When the type changes, selecting index 0 fires
     * jCbTipoReceitaItemStateChanged, which also clears the doctor and sets the number and patient
     * fields for type 0.
     */
    private void limpaCampos() {
        resetDataReceita();
        jCbTipoReceita.setSelectedIndex(0);
        // medico is cleared together with the registration number and doctor name cleared below,
        // so a later save cannot use a doctor that no longer shows.
        medico = null;
        jCBUFReceita.setSelectedItem(RegistryOrcamento.getEmpresaAtual().getFilial().getUfFilial());
        jFTFIdade.setText("");
        jCBUnidadeIdade.setSelectedIndex(0);
        jFTFNumReceita.setText("");
        // This runs after the branch UF above, so "MG" is the UF that stays selected. The code below
        // does the same for the buyer UF.
        jCBUFReceita.setSelectedItem("MG");
        jCBConselho.setSelectedItem("CRM");
        jFTFNumeroRegistro.setText("");
        jTFMedico.setText("");

        // Buyer fields are cleared only when the buyer name has text or there is no quote client.
        // When a client exists and the name is already blank, the other buyer fields keep their
        // values.
        if (!JFTFComprador.getText().isEmpty() || infCliente == null) {
            JFTFComprador.setText("");
            jCBTipoDocumento.setSelectedIndex(0);
            jFTFNumDocumento.setText("");
            jCBOrgaoExpedidor.setSelectedIndex(0);
            jCBUFComprador.setSelectedItem(RegistryOrcamento.getEmpresaAtual().getFilial().getUfFilial());
            jCBEndereco.setText("");
            jCBBairro.setText("");
            jCBCEP.setText("");
            jCBTelefone.setText("");
            jCBCidade.setText("");
            jCBUFComprador1.setSelectedIndex(0);
            jCBComplemento.setText("");
        }
        jCBUFComprador.setSelectedItem("MG");
        jFTFPaciente.setText("");
        jFTFIdade.setText("");
        jCBUnidadeIdade.setSelectedItem(0);
        jCBSexo.setSelectedItem(0);
        jFTFCID.setText("");
        jCheckBoxUsoContinuo.setSelected(false);
        // The continuous-use box stays disabled until type 4 is chosen again in the type combo.
        jCheckBoxUsoContinuo.setEnabled(false);
        jCBSexo.setSelectedIndex(0);
        jFTFCID.setText("");

    }

    /**
     * Accepts a receipt date up to and including the database date. Both dates are formatted as
     * yyyyMMdd and read as numbers, so the comparison goes by calendar day only, and a receipt
     * dated today passes whatever the time. A later date, or a failing database call, shows a
     * message and gives false.
     */
    private boolean validaDataReceita(java.util.Date dateReceita) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            long dataReceitaIn = Long.parseLong(sdf.format(dateReceita));
            long dataReceitaDB = Long.parseLong(sdf.format(servico.getDateDB()));
            if (dataReceitaIn <= dataReceitaDB) {
                return true;
            }
            JOptionPane.showMessageDialog(this, "Data da receita maior que data atual.");
        } catch (AplicacaoException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage());
        }
        return false;
    }

    /**
     * Returns false when the receipt could not be stored, after its message was shown.
     */
    private boolean setClienteReceita() {
        System.out.println("Entrei no setClienteReceita");
        // Either builds a new ClienteReceitas and ReceitasControlados from the form or, in edit
        // mode, rewrites the receipt selected in the filter. In both cases it links the selected
        // table rows to the receipt and then resets the form for the next receipt inside a
        // WaitTask. Its rows come straight from the table model, so edits made in the table are
        // what gets stored.
        TableOrcamentoItemControlado model = (TableOrcamentoItemControlado) jTblProdutos.getModel();
        List<OrcamentoItensControlados> listaItensControlados = model.getAll();
        System.out.println(listaItensControlados.size());
        // The new receipt's id is one more than the number of stored receipts. Example: two stored
        // receipts give id 3, and no list at all gives 1.
        int idReceita = getReceitasControladosGlobal() != null ? getReceitasControladosGlobal().size() + 1 : 1;
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        if (!isEditMode) {
            try {
                ClienteReceitas clienteReceitas = new ClienteReceitas();
                // The client code is parsed from the quote client's text code. A non-numeric code
                // ends in the NumberFormatException catch below and nothing is stored.
                clienteReceitas.setCdCli(infCliente != null
                        ? Integer.parseInt(infCliente.getCdCli()) : parFilial.getCdCliPadrao());
                clienteReceitas.setCdEmp(RegistryOrcamento.getEmpresaAtual().getCdEmp());
                clienteReceitas.setCdFilial(RegistryOrcamento.getCdFilial());
                clienteReceitas.setCdCtr(medico.getCdCtr());
                // The type is the combo index, 0 to 4, which matches the number at the start of
                // each label.
                clienteReceitas.setCdTpReceita(jCbTipoReceita.getSelectedIndex());
                clienteReceitas.setCdUsu(cdVend);
                clienteReceitas.setDtReceita(sdf.parse(jTFTData.getText()));
                clienteReceitas.setNrReceita(0L);
                clienteReceitas.setIdReceita(idReceita);
                clienteReceitas.setIsUsoContinuo(jCheckBoxUsoContinuo.isSelected());
                clienteReceitas.setCheckboxTrocaMedicamento(jCheckBoxAceitaGenerico.isSelected());

                // Types 0 and 4 take the next number from the service sequence and show it in the
                // number field. If the service fails, the number stays 0.
                if (jCbTipoReceita.getSelectedIndex() == 0 || jCbTipoReceita.getSelectedIndex() == 4) {

                    try {
                        clienteReceitas.setNrReceita(servico.getNextReceitaBranca());
                        jFTFNumReceita.setText(String.valueOf(clienteReceitas.getNrReceita()));
                    } catch (AplicacaoException e) {

                    }
                } else {
                    // Other types use the typed number. Text that is not a number leaves the 0 set
                    // above.
                    try {
                        clienteReceitas.setNrReceita(Long.parseLong(jFTFNumReceita.getText()));
                    } catch (NumberFormatException e) {

                    }
                }

                clienteReceitas.setNmPaciente(jFTFPaciente.getText() == null ? "" : jFTFPaciente.getText());
                try {
                    // An age that does not parse leaves whatever value the new ClienteReceitas
                    // already holds.
                    clienteReceitas.setIdade(Integer.parseInt(jFTFIdade.getText()));
                } catch (NumberFormatException e) {

                }
                // The CID starts empty, and only a non-blank field text, trimmed, replaces it.
                clienteReceitas.setCid("");
                try {
                    clienteReceitas.setCid(isCidEmpty() ? "" : jFTFCID.getText().trim());
                } catch (NumberFormatException e) {

                }
                clienteReceitas.setUnidadeIdade(jCBUnidadeIdade.getSelectedIndex());
                clienteReceitas.setSexo(jCBSexo.getSelectedIndex());
                clienteReceitas.setNmComprador(JFTFComprador.getText());
                clienteReceitas.setEndComprador(jCBEndereco.getText());
                clienteReceitas.setBairroComprador(jCBBairro.getText());
                clienteReceitas.setDescCidComprador(jCBCidade.getText());
                clienteReceitas.setCepComprador(jCBCEP.getText());
                clienteReceitas.setTelComprador(jCBTelefone.getText());
                clienteReceitas.setNrDocCli(jFTFNumDocumento.getText());
                clienteReceitas.setUfDoc(jCBUFComprador.getSelectedItem().toString());
                // The selected positions are turned into codes through the lists built alongside
                // the combos. Positions and list indices line up because carregarCombo inserts
                // each entry at its own indice.
                clienteReceitas.setCdOrgExp(aOrgExpedidor.get(jCBOrgaoExpedidor.getSelectedIndex()).getCodigo());
                clienteReceitas.setCdTpDoc(aTipoDoc.get(jCBTipoDocumento.getSelectedIndex()).getCodigo());
                clienteReceitas.setUfComprador(jCBUFComprador1.getSelectedItem().toString());
                clienteReceitas.setComplementoComprador(jCBComplemento.getText());

                // The default client marks the receipt with ClienteSNGPC.S and any other client
                // with G.
                if (clienteReceitas.getCdCli() == parFilial.getCdCliPadrao()) {
                    clienteReceitas.setClienteSNGPC(ClienteSNGPC.S);
                } else {
                    clienteReceitas.setClienteSNGPC(ClienteSNGPC.G);
                }

                ReceitasControlados r = new ReceitasControlados();
                r.setMedicoReceita(medico);
                r.setClienteReceitas(clienteReceitas);

                // Only selected rows with a non-zero quantity join the receipt. Each one also adds
                // the receipt to its product's list, the link that getControladoDoOrcamento later
                // follows.
                for (OrcamentoItensControlados ois : listaItensControlados) {
                    if (ois.isSelected() && ois.getQtdeReceita() != 0) {
                        r.addOrcamentoItensControlados(ois);
                        ois.getOi().getProduto().addReceitasControlados(r);
                    }
                }

                // The receipt joins the shared list only when isCrmPorProduto is false; otherwise
                // it is reachable only through the product links made above.
                if (!parFilial.isCrmPorProduto()) {
                    RegistryOrcamento.addReceitaControladosGlobal(r);
                }

                // When the branch asks for receipt images, the user may attach a file through
                // FrmDocumento before the form resets.
                if (parFilial.isExigirImagemReceitaControlado()) {
                    boolean resposta = MensagemUtil.questiona(this, "Deseja incluir arquivo de receita ao orçamento?");
                    if (resposta) {
                        new FrmDocumento(this, documentosRelacionados).setVisible(true);
                    }
                }

            } catch (NumberFormatException | ParseException ex) {
                // A bad client code or an unparsable date shows the reason and returns false, so
                // doObrigaDados keeps the window open and nothing is added.
                JOptionPane.showMessageDialog(this, "Receita inválida motivo: " + ex.getMessage());
                return false;
            }
        } else {
            try {
                // Edit path. The filter index is turned into a list position by removing the "Sem
                // Receita" entry when it is present. Example: with precisaDeReceita true, index 2
                // selects the receipt at position 1.
                int selecao = jCBoxFiltrarReceita.getSelectedIndex() - (precisaDeReceita ? 1 : 0);
                ReceitasControlados receita = getReceitasControladosGlobal().get(selecao);
                System.out.println("Id receita: " + receita.getClienteReceitas().getIdReceita());
                receita.getClienteReceitas().setCdCli(infCliente != null
                        ? Integer.parseInt(infCliente.getCdCli()) : parFilial.getCdCliPadrao());
                receita.getClienteReceitas().setCdEmp(RegistryOrcamento.getEmpresaAtual().getCdEmp());
                receita.getClienteReceitas().setCdFilial(RegistryOrcamento.getCdFilial());
                // Without a looked-up doctor, the registration number typed in the form is parsed
                // and used as cdCtr; text that is not a number ends in the catch below.
                receita.getClienteReceitas()
                        .setCdCtr(medico != null ? medico.getCdCtr()
                                : Integer.parseInt(jFTFNumeroRegistro.getText()));
                // A receipt that already is of type 0 or 4 keeps the number the sequence gave it.
                long nrReceitaBranca = receita.getClienteReceitas().getCdTpReceita() == 0
                        || receita.getClienteReceitas().getCdTpReceita() == 4 ? receita.getClienteReceitas().getNrReceita() : 0L;
                receita.getClienteReceitas().setCdTpReceita(jCbTipoReceita.getSelectedIndex());
                receita.getClienteReceitas().setCdUsu(cdVend);
                receita.getClienteReceitas().setDtReceita(sdf.parse(jTFTData.getText()));
                // The number is reset to 0 and set again below, from the kept sequence number, a
                // new sequence number or the typed text.
                receita.getClienteReceitas().setNrReceita(0L);
                receita.getClienteReceitas().setIdReceita(receita.getClienteReceitas().getIdReceita());
                receita.getClienteReceitas().setIsUsoContinuo(jCheckBoxUsoContinuo.isSelected());
                receita.getClienteReceitas().setCheckboxTrocaMedicamento(jCheckBoxAceitaGenerico.isSelected());

                if (jCbTipoReceita.getSelectedIndex() == 0 || jCbTipoReceita.getSelectedIndex() == 4) {

                    try {
                        // A receipt that already had a sequence number keeps it. One that changes
                        // to type 0 or 4 from another type gets a new number from the service.
                        receita.getClienteReceitas().setNrReceita(nrReceitaBranca != 0 ? nrReceitaBranca : servico.getNextReceitaBranca());
                        jFTFNumReceita.setText(String.valueOf(receita.getClienteReceitas().getNrReceita()));
                    } catch (AplicacaoException e) {

                    }
                } else {
                    try {
                        receita.getClienteReceitas().setNrReceita(Long.parseLong(jFTFNumReceita.getText()));
                    } catch (NumberFormatException e) {

                    }
                }

                receita.getClienteReceitas().setNmPaciente(jFTFPaciente.getText() == null ? ""
                        : jFTFPaciente.getText());
                try {
                    receita.getClienteReceitas().setIdade(Integer.parseInt(jFTFIdade.getText()));
                } catch (NumberFormatException e) {

                }
                receita.getClienteReceitas().setCid("");
                try {
                    receita.getClienteReceitas().setCid(isCidEmpty() ? "" : jFTFCID.getText().trim());
                } catch (NumberFormatException e) {

                }
                receita.getClienteReceitas().setUnidadeIdade(jCBUnidadeIdade.getSelectedIndex());
                receita.getClienteReceitas().setSexo(jCBSexo.getSelectedIndex());
                receita.getClienteReceitas().setNmComprador(JFTFComprador.getText());
                receita.getClienteReceitas().setEndComprador(jCBEndereco.getText());
                receita.getClienteReceitas().setBairroComprador(jCBBairro.getText());
                receita.getClienteReceitas().setDescCidComprador(jCBCidade.getText());
                receita.getClienteReceitas().setCepComprador(jCBCEP.getText());
                receita.getClienteReceitas().setTelComprador(jCBTelefone.getText());
                receita.getClienteReceitas().setNrDocCli(jFTFNumDocumento.getText());
                receita.getClienteReceitas().setUfDoc(jCBUFComprador.getSelectedItem().toString());
                receita.getClienteReceitas()
                        .setCdOrgExp(aOrgExpedidor.get(jCBOrgaoExpedidor.getSelectedIndex()).getCodigo());
                receita.getClienteReceitas().setCdTpDoc(aTipoDoc.get(jCBTipoDocumento.getSelectedIndex()).getCodigo());
                receita.getClienteReceitas().setUfComprador(jCBUFComprador1.getSelectedItem().toString());
                receita.getClienteReceitas().setComplementoComprador(jCBComplemento.getText());
                if (receita.getClienteReceitas().getCdCli() == parFilial.getCdCliPadrao()) {
                    receita.getClienteReceitas().setClienteSNGPC(ClienteSNGPC.S);
                } else {
                    receita.getClienteReceitas().setClienteSNGPC(ClienteSNGPC.G);
                }
                // The doctor stored with the receipt is replaced by the current medico of the
                // form.
                receita.setMedicoReceita(medico);
                // Keeps both sides of the link in step with the current selection. Unselected
                // items leave this receipt and drop it from their product. Selected items gain it
                // on both sides without duplicates, and a product with no list yet gets one through
                // addReceitasControlados.
                for (OrcamentoItensControlados ois : listaItensControlados) {
                    if (!ois.isSelected()) {
                        receita.getOrcamentoItensControlados().remove(ois);
                        if (ois.getOi().getProduto().getReceitasControlados() != null
                                && ois.getOi().getProduto().getReceitasControlados().contains(receita)) {
                            ois.getOi().getProduto().getReceitasControlados().remove(receita);
                        }
                        continue;
                    }
                    if (!receita.getOrcamentoItensControlados().contains(ois)) {
                        receita.addOrcamentoItensControlados(ois);
                    }
                    if (ois.getOi().getProduto().getReceitasControlados() != null) {
                        if (!ois.getOi().getProduto().getReceitasControlados().contains(receita)) {
                            ois.getOi().getProduto().getReceitasControlados().add(receita);
                        }
                    } else {
                        ois.getOi().getProduto().addReceitasControlados(receita);
                    }

                }

                if (parFilial.isExigirImagemReceitaControlado()) {
                    boolean resposta = MensagemUtil.questiona(this, "Deseja incluir arquivo de receita ao orçamento?");
                    if (resposta) {
                        new FrmDocumento(this, documentosRelacionados).setVisible(true);
                    }
                }

            } catch (NumberFormatException | ParseException ex) {
                // A bad client code, registration number or date shows the reason and returns
                // false; fields written before the failure stay written in the stored receipt.
                JOptionPane.showMessageDialog(this, "Receita inválida motivo: " + ex.getMessage());
                return false;
            }

        }

        // Texts for a new receipt. Edit mode under a quote list swaps them once the quote has been
        // updated.
        String msgRetorno = "Receita adicionada com sucesso.";
        String tituloRetorno = "Receita adicionada";
        // In edit mode under a TelaListaDeOrcamentos the quote is updated through the owner first.
        // A false result returns false without a success message, which keeps the window open.
        if (isEditMode && owner instanceof TelaListaDeOrcamentos) {
            Boolean atualizadoComSucesso = ((TelaListaDeOrcamentos) owner).atualizaOrcamento(orcamento, this);
            if (!atualizadoComSucesso) {
                return false;
            }
            tituloRetorno = "Receita Atualizada";
            msgRetorno = "Receita Atualizada com sucesso.";
        }
        // The success icon is loaded from the resources and scaled to 32 by 32 pixels before it is
        // shown.
        ImageIcon icon = new ImageIcon(getClass().getResource(
                "/br/zenrotec/orcamento/client/resources/icones/success.png"));
        Image image = icon.getImage();
        Image newimg = image.getScaledInstance(32, 32, java.awt.Image.SCALE_SMOOTH);
        icon = new ImageIcon(newimg);
        // The custom icon is shown in place of the message type's
        // default icon.
        JOptionPane.showMessageDialog(self, msgRetorno, tituloRetorno, JOptionPane.WARNING_MESSAGE, icon);

        // Resets the form for another receipt: fresh fields, rows rebuilt from what is still
        // unallocated, the flags back to the new-receipt state, and a rebuilt filter combo that
        // lists the receipt just stored.
        WaitTask<Boolean> waitTask = new WaitTask<Boolean>(this, "Aguarde",
                "Recuperando informações de produtos controlados.") {

            @Override
            protected Boolean processarTarefa() throws Exception {

                ativaCamposEReseta();
                jBtnEditar.setEnabled(false);
                jCBoxFiltrarReceita.setEnabled(true);
                getControladoDoOrcamento(null);
                isLoteEnabled = true;
                hasChanged = false;
                isEditMode = false;
                try {
                    // Rebuilding the filter selects index 1 whenever it has two or more entries,
                    // and that selection fires the filter listener. With precisaDeReceita true and
                    // at least one stored receipt, the form therefore ends up showing the first
                    // stored receipt read-only.
                    aFiltroReceita = comboFiltroReceita();
                    carregarCombo(jCBoxFiltrarReceita, aFiltroReceita);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(self, ex.getMessage());
                }
                // Focus goes to the filter while rows remain, and to Fechar when every quantity
                // has been allocated.
                if (itensControlados != null && !itensControlados.isEmpty()) {
                    jCBoxFiltrarReceita.requestFocus();
                } else {
                    jBtnFechar.requestFocus();
                }
                return true;
            }

        };

        waitTask.execute();
        // True once the receipt was stored; it does not wait on the result of the reset task.
        return true;
    }

    /**
     * True for null, empty or blank text, and for a lone dot. Example: a masked CID such as "   .
     * ", whose letter and digit places are all blank, trims to "." and counts as empty.
     */
    private boolean isCidEmpty() {
        return jFTFCID.getText() == null
                || jFTFCID.getText().isEmpty()
                || jFTFCID.getText().trim().equals(".")
                || jFTFCID.getText().trim().equals("");
    }

	/**
	 * Switches on or off every editable field, the search, clear and save buttons and cell editing
	 * in the table. The print button works the other way round: it is on only while the fields are
	 * off and the quote has a cdOrc above zero, which is the state of a stored receipt being
	 * viewed. The doctor name and the continuous-use box are not touched here.
	 */
	private  void ativaCampos(boolean ativo) {
		if (orcamento != null && orcamento.getCdOrc() > 0) {
			jBtnImprimir.setEnabled(!ativo);
		} else {
			jBtnImprimir.setEnabled(false);
		}
		jCbTipoReceita.setEnabled(ativo);
		jTFTData.setEnabled(ativo);
		jCBUFReceita.setEnabled(ativo);
		jCBConselho.setEnabled(ativo);
		jFTFNumeroRegistro.setEnabled(ativo);
		jBtnSearch.setEnabled(ativo);
		JFTFComprador.setEnabled(ativo);
		jCheckBoxAceitaGenerico.setEnabled(ativo);
		jCBTipoDocumento.setEnabled(ativo);
		jFTFNumDocumento.setEnabled(ativo);
		jCBOrgaoExpedidor.setEnabled(ativo);
		jCBUFComprador.setEnabled(ativo);
		jBtnLimpar.setEnabled(ativo);
		jBtnSalvar.setEnabled(ativo);
		jFTFPaciente.setEnabled(ativo);
		jFTFIdade.setEnabled(ativo);
		jCBUnidadeIdade.setEnabled(ativo);
		jCBSexo.setEnabled(ativo);
		jFTFCID.setEnabled(ativo);
		jCBEndereco.setEnabled(ativo);
		jCBBairro.setEnabled(ativo);
		jCBCidade.setEnabled(ativo);
		jCBUFComprador1.setEnabled(ativo);
		jCBCEP.setEnabled(ativo);
		jCBTelefone.setEnabled(ativo);
		jFTFNumReceita.setEnabled(ativo);
		jCBComplemento.setEnabled(ativo);
		
		TableOrcamentoItemControlado model = (TableOrcamentoItemControlado) jTblProdutos.getModel();
		model.setCellEditable(ativo);

	}

	/**
	 * Switches the five patient fields on or off together; setEditPaciente does the same for the
	 * type handler.
	 */
	private void enablePaciente(boolean ativo) {
		jFTFPaciente.setEnabled(ativo);
		jFTFIdade.setEnabled(ativo);
		jCBUnidadeIdade.setEnabled(ativo);
		jCBSexo.setEnabled(ativo);
		jFTFCID.setEnabled(ativo);

	}

	/**
	 * Prepares the form for a new receipt. limpaCampos runs first, then the fields are enabled and
	 * default choices are picked by their text. setCliente runs last, so the client's data
	 * overwrites the cleared buyer fields. Patient fields stay on only for type 4, and setCliente
	 * copies the buyer name into the patient only in that case.
	 */
	private void ativaCamposEReseta() {
		limpaCampos();
		ativaCampos(true);
		resetDataReceita();
		jCBUFReceita.setSelectedItem("MG");
		jCBConselho.setSelectedItem("CRM");
		// These pick combo entries by their text. A non-editable JComboBox ignores a text that is
		// not in its list and keeps its current choice.
		jCBOrgaoExpedidor.setSelectedItem("SSP");
        jCBUnidadeIdade.setSelectedItem("Selecione");
        jCBSexo.setSelectedItem("Selecione");
        jCBTipoDocumento.setSelectedItem("CARTEIRA DE IDENTIDADE");
		if (jCbTipoReceita != null && jCbTipoReceita.getSelectedIndex() == 4) {
			enablePaciente(true);
		} else {
			enablePaciente(false);
		}
		setCliente();
	}

	/**
	 * Read-only state used after a stored receipt has been loaded.
	 */
	private  void desativaCampos() {
		ativaCampos(false);
	}

	/**
	 * Shows a stored receipt in the form, read-only, with Editar enabled. Its rows are rebuilt
	 * first from this receipt, with the edit rules when isEditMode is true.
	 */
	private void carregaReceita(ReceitasControlados receitasControlados) {

		getControladoDoOrcamento(receitasControlados);

		// The type is set first on purpose: when the index changes, jCbTipoReceitaItemStateChanged
		// clears the registration number, the doctor name and medico, so the doctor fields must be
		// filled after it.
		jCbTipoReceita.setSelectedIndex(receitasControlados.getClienteReceitas().getCdTpReceita());
		jTFTData.setText(RegistryOrcamento.formatoDataSimples.format(receitasControlados.getClienteReceitas().getDtReceita()));
		jFTFNumReceita.setText("" + receitasControlados.getClienteReceitas().getNrReceita());
		// The UF handler may clear the doctor, and the council handler clears a non-empty
		// registration number. For that reason the registration number and the name are written
		// only after both combos.
		jCBUFReceita.setSelectedItem(receitasControlados.getMedicoReceita().getUfDoc().toUpperCase());
		// The council position is cdTpDoc minus one. Example: cdTpDoc 1 selects the first council
		// in the list.
		jCBConselho.setSelectedIndex(receitasControlados.getMedicoReceita().getCdTpDoc() - 1);
		jFTFNumeroRegistro.setText(receitasControlados.getMedicoReceita().getNrDoc());
		jTFMedico.setText(receitasControlados.getMedicoReceita().getNmMedico());
		jCheckBoxAceitaGenerico.setSelected(receitasControlados.getClienteReceitas().isCheckboxTrocaMedicamento());
		JFTFComprador.setText(receitasControlados.getClienteReceitas().getNmComprador());
		jCBEndereco.setText(receitasControlados.getClienteReceitas().getEndComprador());
		jCBBairro.setText(receitasControlados.getClienteReceitas().getBairroComprador());
		jCBCidade.setText(receitasControlados.getClienteReceitas().getDescCidComprador());
		jCBCEP.setText(receitasControlados.getClienteReceitas().getCepComprador());
		jCBTelefone.setText(receitasControlados.getClienteReceitas().getTelComprador());
		jCBComplemento.setText(receitasControlados.getClienteReceitas().getComplementoComprador());

		// Stored codes are turned back into positions by counting through the lists; when no code
		// matches, the current choice stays.
		int index = 0;

		for (ArrayCombo ac : aTipoDoc) {
			if (ac.getCodigo() == receitasControlados.getClienteReceitas().getCdTpDoc()) {
				jCBTipoDocumento.setSelectedIndex(index);
			}
			index++;
		}

		System.out.println("Documento: " + receitasControlados.getClienteReceitas().getNrDocCli());

		jFTFNumDocumento.setText(receitasControlados.getClienteReceitas().getNrDocCli());

		index = 0;
		for (ArrayCombo ac : aOrgExpedidor) {
			if (ac.getCodigo() == receitasControlados.getClienteReceitas().getCdOrgExp()) {
				jCBOrgaoExpedidor.setSelectedIndex(index);
			}
			index++;
		}

		jCBUFComprador.setSelectedItem(receitasControlados.getClienteReceitas().getUfDoc());
		jCBUFComprador1.setSelectedItem(receitasControlados.getClienteReceitas().getUfComprador());

		jFTFPaciente.setText(receitasControlados.getClienteReceitas().getNmPaciente());
		jFTFIdade.setText("" + receitasControlados.getClienteReceitas().getIdade());
		jCBUnidadeIdade.setSelectedIndex(receitasControlados.getClienteReceitas().getUnidadeIdade());
		jCBSexo.setSelectedIndex(receitasControlados.getClienteReceitas().getSexo());
		// Removing the formatter shows the stored CID as plain text, without a mask that could
		// reject or pad it.
		jFTFCID.setFormatterFactory(null);
		jFTFCID.setText(receitasControlados.getClienteReceitas().getCid() != null ? receitasControlados.getClienteReceitas().getCid() : "");

		jCheckBoxUsoContinuo.setSelected(receitasControlados.getClienteReceitas().isIsUsoContinuo());

		desativaCampos();

		jBtnEditar.setEnabled(true);
		setStatusMessage(2, "Clique em Editar para editar essa receita.");
		// Setting the combos above fires handlers that set hasChanged; the loaded receipt must
		// count as unchanged.
		hasChanged = false;

		TableOrcamentoItemControlado model = (TableOrcamentoItemControlado) jTblProdutos.getModel();
		model.setCellEditable(false);
	}

	/**
	 * Returns the parsed receipt date and adds a message when the date is older than the type
	 * allows: 30 days for types 0 to 3, and for type 4 either 90 days with continuous use or 10
	 * days without. The limit is today minus those days, formatted and parsed back with the same
	 * format that fills the ##/##/#### date field, so it keeps only the day. A text that does not
	 * parse adds a message and returns null.
	 */
	private Date doValidaData(List<String> msg) {
		Date parse = null;
		String dia = "";

		try {
			SimpleDateFormat f = RegistryOrcamento.formatoDataSimples;
			Calendar c = Calendar.getInstance();

			switch (jCbTipoReceita.getSelectedIndex()) {
			case 0: {
				c.add(Calendar.DAY_OF_YEAR, -30);
				c.setTime(f.parse(f.format(c.getTime())));
				dia = "30";
				break;
			}
			case 1: {
				c.add(Calendar.DAY_OF_YEAR, -30);
				c.setTime(f.parse(f.format(c.getTime())));
				dia = "30";
				break;
			}
			case 2: {
				c.add(Calendar.DAY_OF_YEAR, -30);
				c.setTime(f.parse(f.format(c.getTime())));
				dia = "30";
				break;
			}
			case 3: {
				c.add(Calendar.DAY_OF_YEAR, -30);
				c.setTime(f.parse(f.format(c.getTime())));
				dia = "30";
				break;
			}
			case 4: {

				// Only type 4 depends on the continuous-use box. Example: without it, a date 11
				// days back fails and one 10 days back passes.
				if (jCheckBoxUsoContinuo.isSelected()) {
					c.add(Calendar.DAY_OF_YEAR, -90);
					dia = "90";
				} else {
					c.add(Calendar.DAY_OF_YEAR, -10);
					dia = "10";
				}
				c.setTime(f.parse(f.format(c.getTime())));
				break;
			}
			}

			parse = RegistryOrcamento.formatoDataSimples.parse(jTFTData.getText());
			// A date equal to the limit passes; only an earlier one gets the message. The parsed
			// date is returned in both cases.
			if (c.getTime().compareTo(parse) > 0) {
				msg.add("Data informada é inválida, pois tem mais de " + dia + " dias de emissão!");
			}

		} catch (ParseException ex) {
			msg.add("Data informada é inválida! " + ex.getMessage());
			return null;
		}

		return parse;
	}

	/**
	 * True when some row is selected with a receipt quantity other than zero; such a row is what
	 * setClienteReceita attaches.
	 */
	private boolean hasProdutoSelected() {
		TableOrcamentoItemControlado model = (TableOrcamentoItemControlado) jTblProdutos.getModel();
		List<OrcamentoItensControlados> listaItensControlados = model.getAll();
		boolean someSelected = false;
		for (OrcamentoItensControlados ois : listaItensControlados) {
			if (ois.isSelected() && ois.getQtdeReceita() != 0) {
				someSelected = true;
			}
		}
		return someSelected;
	}

	/**
	 * True when the table has no rows; its callers use the negation to mean that rows exist.
	 */
	private boolean hasProdutos() {
		TableOrcamentoItemControlado model = (TableOrcamentoItemControlado) jTblProdutos.getModel();
		List<OrcamentoItensControlados> listaItensControlados = model.getAll();
		return listaItensControlados.isEmpty();
	}

    /**
     * Validates the form and saves through setClienteReceita inside a WaitTask, then hides the
     * window when the task returns true. The checks run in stages and each stage stops on its own
     * messages: field rules first, then the lot data of selected rows, then duplicates, and
     * finally the date against the database date.
     */
    private void doObrigaDados() {

        WaitTask<Boolean> waitTask = new WaitTask<Boolean>(this, "Aguarde", "Salvando dados de receita.") {

            // The messages also serve as keys: alterarFocoParaOPrimeiroCampoComErro matches these
            // exact strings to pick the field that gets focus.
            private static final String O_TIPO_DE_IDADE_DO_PACIENTE_E_OBRIGATORIO = "O tipo de idade do paciente é obrigatório.";
            private static final String O_SEXO_DO_PACIENTE_E_OBRIGATORIO = "O sexo do paciente é obrigatório.";
            private static final String O_NUMERO_DA_RECEITA_NAO_PODE_SER_ZERO = "O número da receita não pode ser zero para esse tipo de receita.";
            private static final String O_CAMPO_TIPO_RECEITA_NAO_PODE_SER_VAZIO = "O campo tipo receita não pode ser vazio para esse tipo de receita.";
            private static final String INFORME_A_IDADE_DO_PACIENTE = "Informe a idade do paciente!";
            private static final String INFORME_O_NOME_DO_PACIENTE = "Informe o nome do paciente!";
            private static final String CAMPO_CID_INFORMADO_E_INVALIDO = "Campo CID informado é inválido!";
            private static final String INFORME_O_MEDICO_DA_RECEITA = "Informe o médico da receita!";
            private static final String INFORME_A_UF_DO_DOCUMENTO_APRESENTADO = "Informe a UF do documento apresentado!";
            private static final String INFORME_O_NUMERO_DO_DOCUMENTO_APRESENTADO = "Informe o número do documento apresentado pelo comprador!";
            private static final String COMPRADOR_NAO_INFORMADO = "Comprador não informado!";
            private static final String INFORME_O_NUMERO_DA_RECEITA = "Informe o número da receita!";

            @Override
            protected Boolean processarTarefa() throws Exception {

                // Saving needs at least one selected row with a non-zero quantity in a table that
                // has rows. Otherwise the else branch explains which of the two cases applies.
                if (hasProdutoSelected() && !hasProdutos()) {

                    try {

                        List<String> msg = new ArrayList<>();

                        // The date is parsed and its age checked first; any message it adds is
                        // listed with the field messages.
                        Date parse = doValidaData(msg);

                        // Types 0 and 4 get their number from the sequence, so only types 1 to 3
                        // need a typed number.
                        if (jCbTipoReceita.getSelectedIndex() != 0
                                && jCbTipoReceita.getSelectedIndex() != 4) {

                            if (jFTFNumReceita.getText().equals("")) {

                                msg.add(INFORME_O_NUMERO_DA_RECEITA);
                            }
                        }

                        // The buyer name may be blank only for type 4.
                        if (JFTFComprador.getText().equals("") 
                                && jCbTipoReceita.getSelectedIndex() != 4) {

                            msg.add(COMPRADOR_NAO_INFORMADO);
                        }

                        // The text is trimmed, so a document number made only of blanks counts as
                        // missing.
                        if (jFTFNumDocumento.getText().trim().equals("")) {

                            msg.add(INFORME_O_NUMERO_DO_DOCUMENTO_APRESENTADO);
                        }

                        if (jCBUFComprador.getSelectedItem().toString().equals("")) {

                            msg.add(INFORME_A_UF_DO_DOCUMENTO_APRESENTADO);
                        }

                        // A blank registration or "0" counts as no doctor.
                        if (jFTFNumeroRegistro.getText().equals("")
                                || jFTFNumeroRegistro.getText().equals("0")) {

                            msg.add(INFORME_O_MEDICO_DA_RECEITA);
                        }

                        // A CID, when given, must be a letter, two digits and, optionally, a dot
                        // followed by up to three digits or only blanks. Examples: "F32" and
                        // "F32.1" pass, "F32." passes with nothing after the dot, and "f32" or
                        // "F3" fail.
                        if (!isCidEmpty()) {

                            if (!jFTFCID.getText().trim().matches("[A-Z]\\d{2}(\\.(\\d{0,3}|\\s*))?")) {

                                msg.add(CAMPO_CID_INFORMADO_E_INVALIDO);
                            }
                        }

                        // For type 4 the patient's name and age are required, unless the council
                        // is CRMV.
                        if (!jCBConselho.getSelectedItem().toString().equalsIgnoreCase("CRMV")
                                && jCbTipoReceita.getSelectedIndex() == 4) {

                            if (jFTFPaciente.getText().equals("")
                                    && jCbTipoReceita.getSelectedIndex() == 4) {

                                msg.add(INFORME_O_NOME_DO_PACIENTE);
                            }

                            if (jFTFIdade.getText().equals("")
                                    && jCbTipoReceita.getSelectedIndex() == 4) {
                                msg.add(INFORME_A_IDADE_DO_PACIENTE);
                            }
                        }

                        // Types 1 to 3 need a number that is neither empty nor "0". An empty
                        // number also produced INFORME_O_NUMERO_DA_RECEITA above, so it is listed
                        // twice.
                        if (jCbTipoReceita.getSelectedIndex() == 1
                                || jCbTipoReceita.getSelectedIndex() == 2
                                || jCbTipoReceita.getSelectedIndex() == 3) {

                            if (jFTFNumReceita.getText() == ""
                                    || jFTFNumReceita.getText().isEmpty()) {

                                msg.add(O_CAMPO_TIPO_RECEITA_NAO_PODE_SER_VAZIO);

                            } else if ("0".equals(jFTFNumReceita.getText())) {

                                msg.add(O_NUMERO_DA_RECEITA_NAO_PODE_SER_ZERO);
                            }
                        }

                        // Index 0 of both combos is "Selecione", meaning no choice was made.
                        if (jCbTipoReceita.getSelectedIndex() == 4) {

                            if (jCBSexo.getSelectedIndex() == 0) {

                                msg.add(O_SEXO_DO_PACIENTE_E_OBRIGATORIO);
                            }

                            if (jCBUnidadeIdade.getSelectedIndex() == 0) {

                                msg.add(O_TIPO_DE_IDADE_DO_PACIENTE_E_OBRIGATORIO);
                            }
                        }

                        if (!msg.isEmpty()) {

                            // List.toString gives "[a, b]". The brackets are removed and each
                            // comma becomes a line break, so a comma inside a message also splits
                            // it across lines.
                            String message = msg.toString();
                            message = message.replaceAll("(\\[)|(\\])", "")
                                    .replaceAll(",", "\n");

                            ImageIcon icon = new ImageIcon(getClass().getResource("/br/zenrotec/orcamento/client/resources/icones/warning.png"));
                            Image image = icon.getImage();
                            Image newimg = image.getScaledInstance(32, 32, java.awt.Image.SCALE_SMOOTH);
                            icon = new ImageIcon(newimg);

                            JOptionPane.showMessageDialog(self, message, "Erro durante a validação", JOptionPane.WARNING_MESSAGE, icon);

                            // The first message decides which field, and which tab, receive focus.
                            alterarFocoParaOPrimeiroCampoComErro(msg.get(0));

                            return false;
                        }

                        msg = new ArrayList<>();

                        TableOrcamentoItemControlado model = (TableOrcamentoItemControlado) jTblProdutos.getModel();

                        List<OrcamentoItensControlados> listaItensControlados = model.getAll();

                        /* Verifica se todos os itens selecionados têm os dados de lote completos;
                         * caso contrário, abre a tela de cadastro de lotes para o item.
                         * */
                        boolean finalizeiBusca = false;
                        // Every selected row needs lots whose total, as given by totalizaLotes,
                        // equals its receipt quantity. For an incomplete row a warning is shown
                        // and the lot window opens. If the row is still incomplete after that
                        // window closes, a message is collected.
                        for (OrcamentoItensControlados oic : listaItensControlados) {

                            if (finalizeiBusca) {
                                break;
                            }

                            if (oic.isSelected()) {
                                if (oic.getLotes() == null
                                        || oic.getLotes().isEmpty()
                                        || oic.getQtdeReceita() != TelaCadLoteMultiplasReceitas.totalizaLotes(oic)) {

                                    String mensagemLote = "Falta informações de lote para " + oic.getProduto() + ".";

                                    ImageIcon icon = new ImageIcon(getClass()
                                            .getResource("/br/zenrotec/orcamento/client/resources/icones/warning.png"));

                                    Image image = icon.getImage();
                                    Image newimg = image.getScaledInstance(32, 32, java.awt.Image.SCALE_SMOOTH);
                                    icon = new ImageIcon(newimg);

                                    // This flag limits the loop to one pass per row; continue then
                                    // ends the loop when the lots now add up.
                                    boolean entreiUmaVez = false;
                                    while ((oic.getLotes() == null
                                            || oic.getLotes().isEmpty()
                                            || oic.getQtdeReceita() != TelaCadLoteMultiplasReceitas.totalizaLotes(oic)) && !entreiUmaVez) {

                                        JOptionPane.showMessageDialog(self,
                                                mensagemLote,
                                                "Erro durante a validação de Lote",
                                                JOptionPane.WARNING_MESSAGE,
                                                icon);

                                        new TelaCadLoteMultiplasReceitas(self, oic, true, true);

                                        entreiUmaVez = true;

                                        if (oic.getLotes() != null
                                                && !oic.getLotes().isEmpty()
                                                && oic.getQtdeReceita() == TelaCadLoteMultiplasReceitas.totalizaLotes(oic)) {
                                            continue;
                                        }

                                        msg.add("Falta informações de lote para " + oic.getProduto() + ".");
                                    }

                                }
                            }
                        }

                        // Any lot message stops the save, and all of them are shown together.
                        if (!msg.isEmpty() || finalizeiBusca) {

                            String message = msg.toString();
                            message = message.replaceAll("(\\[)|(\\])", "")
                                    .replaceAll(",", "\n");

                            ImageIcon icon = new ImageIcon(getClass().getResource("/br/zenrotec/orcamento/client/resources/icones/warning.png"));

                            Image image = icon.getImage();
                            Image newimg = image.getScaledInstance(32, 32, java.awt.Image.SCALE_SMOOTH);
                            icon = new ImageIcon(newimg);

                            JOptionPane.showMessageDialog(self, message, "Erro durante a validação", JOptionPane.WARNING_MESSAGE, icon);

                            return false;
                        }

                        //Não permite cadastrar uma receita com o mesmo número, data, tipo e prescritor de uma receita já existente.
                        msg = new ArrayList<>();
                        // A new receipt is refused when a stored one has the same number, date,
                        // type and prescriber code. Edit mode skips the match. Only stored
                        // receipts whose number equals the typed one are compared further.
                        ArrayList<ReceitasControlados> rc = getReceitasControladosGlobal();

                        if (rc != null) {

                            for (ReceitasControlados receita : rc) {

                                // Long.parseLong throws NumberFormatException on text that is
                                // not a number. The catch below shows that as a warning and
                                // returns false. A ParseException from sdf.parse is not caught
                                // here and leaves processarTarefa.
                                if (!jFTFNumReceita.getText().isEmpty()
                                        && receita.getClienteReceitas().getNrReceita() == Long.parseLong(jFTFNumReceita.getText())) {

                                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                                    Date dataReceita = receita.getClienteReceitas().getDtReceita();
                                    // Both dates come from the same dd/MM/yyyy parse, so comparing
                                    // their millisecond values compares days.
                                    Date dataNovaReceita = sdf.parse((jTFTData.getText()));

                                    if (dataReceita.getTime() == dataNovaReceita.getTime()
                                            && receita.getClienteReceitas().getCdTpReceita() == jCbTipoReceita.getSelectedIndex()
                                            && receita.getMedicoReceita().getCdCtr() == medico.getCdCtr()
                                            && !isEditMode) {

                                        msg.add("Não foi possível cadastrar receita. Já existe receita desse prescritor com a mesma data e numeração informada.");
                                    }
                                }
                            }
                        }

                        if (!msg.isEmpty()) {

                            String message = msg.toString();
                            message = message.replaceAll("(\\[)|(\\])", "");

                            ImageIcon icon = new ImageIcon(getClass().getResource("/br/zenrotec/orcamento/client/resources/icones/warning.png"));
                            Image image = icon.getImage();
                            Image newimg = image.getScaledInstance(32, 32, java.awt.Image.SCALE_SMOOTH);
                            icon = new ImageIcon(newimg);

                            JOptionPane.showMessageDialog(self, message, "Erro durante a validação", JOptionPane.WARNING_MESSAGE, icon);

                            return false;
                        }

                        // The prescription is stored only if validaDataReceita accepts the date
                        // parsed at the start; if not, or if storing it fails, the window stays open.
                        if (!validaDataReceita(parse) || !setClienteReceita()) {

                            return false;
                        }

                    } catch (HeadlessException | NumberFormatException e) {

                        // A headless environment or a number that does not parse, for example the
                        // typed receipt number in the duplicate check, is shown as a validation
                        // warning and returns false.
                        ImageIcon icon = new ImageIcon(getClass().getResource("/br/zenrotec/orcamento/client/resources/icones/warning.png"));
                        Image image = icon.getImage();
                        Image newimg = image.getScaledInstance(32, 32, java.awt.Image.SCALE_SMOOTH);
                        icon = new ImageIcon(newimg);

                        JOptionPane.showMessageDialog(self, e.getMessage(), "Erro durante a validação", JOptionPane.WARNING_MESSAGE, icon);

                        return false;
                    }

                    // True makes the code after the task hide the window.
                    return true;

                } else {

                    try {

                        // An empty table means every quantity already has a receipt; otherwise
                        // rows exist but none is selected with a quantity.
                        if (hasProdutos()) {

                            throw new AplicacaoException("Todos os produtos foram vinculados a receitas. "
                                    + "Clique no botão fechar na tela de Cadastro de receitas para prosseguir com a venda.");
                        } else {

                            throw new AplicacaoException("Não há nenhum item selecionado na Receita para ser salvo.");
                        }

                    } catch (AplicacaoException ae) {

                        ImageIcon icon = new ImageIcon(getClass()
                                .getResource("/br/zenrotec/orcamento/client/resources/icones/warning.png"));
                        Image image = icon.getImage();

                        Image newimg = image.getScaledInstance(32, 32, java.awt.Image.SCALE_SMOOTH);

                        icon = new ImageIcon(newimg);

                        JOptionPane.showMessageDialog(self, ae.getMessage(), "Sem itens selecionados", JOptionPane.WARNING_MESSAGE, icon);

                        return false;
                    }
                }
            }

            // Tab 0 is the buyer tab and tab 1 is the patient tab. Fields in the receipt panel
            // need no tab switch.
            private void alterarFocoParaOPrimeiroCampoComErro(String msg) {
                switch (msg) {
                    case O_TIPO_DE_IDADE_DO_PACIENTE_E_OBRIGATORIO:
                        jTabbedDadosComprador.setSelectedIndex(1);
                        jCBUnidadeIdade.grabFocus();
                        break;
                    case O_SEXO_DO_PACIENTE_E_OBRIGATORIO:
                        jTabbedDadosComprador.setSelectedIndex(1);
                        jCBSexo.grabFocus();
                        break;
                    case O_NUMERO_DA_RECEITA_NAO_PODE_SER_ZERO:
                    case O_CAMPO_TIPO_RECEITA_NAO_PODE_SER_VAZIO:
                        jFTFNumReceita.grabFocus();
                        break;
                    case INFORME_A_IDADE_DO_PACIENTE:
                        jTabbedDadosComprador.setSelectedIndex(1);
                        jFTFIdade.grabFocus();
                        break;
                    case INFORME_O_NOME_DO_PACIENTE:
                        jTabbedDadosComprador.setSelectedIndex(1);
                        jFTFPaciente.grabFocus();
                        break;
                    case CAMPO_CID_INFORMADO_E_INVALIDO:
                        jTabbedDadosComprador.setSelectedIndex(1);
                        jFTFCID.grabFocus();
                        break;
                    case INFORME_O_MEDICO_DA_RECEITA:
                        jFTFNumeroRegistro.grabFocus();
                        break;
                    case INFORME_A_UF_DO_DOCUMENTO_APRESENTADO:
                        jTabbedDadosComprador.setSelectedIndex(0);
                        jCBUFComprador.grabFocus();
                        break;
                    case INFORME_O_NUMERO_DO_DOCUMENTO_APRESENTADO:
                        jTabbedDadosComprador.setSelectedIndex(0);
                        jFTFNumDocumento.grabFocus();
                        break;
                    case COMPRADOR_NAO_INFORMADO:
                        jTabbedDadosComprador.setSelectedIndex(0);
                        JFTFComprador.grabFocus();
                        break;
                    case INFORME_O_NUMERO_DA_RECEITA:
                        jFTFNumReceita.grabFocus();
                        break;
                    default:
                        throw new AssertionError();
                }
            }

        };

        // Runs the task, clears hasChanged and hides the window only when get returns true for the
        // task's result.
        waitTask.execute();

        hasChanged = false;

        if (waitTask.get()) {
            setVisible(false);
        }

    }

    private boolean algumCampoPacientePreenchido() {
        return !jFTFPaciente.getText().isEmpty()
                || !jFTFIdade.getText().isEmpty()
                && !jFTFIdade.getText().equals("0")
                || !isCidEmpty() || jCBSexo.getSelectedIndex() != 0
                || jCBUnidadeIdade.getSelectedIndex() != 0;
    }

    private boolean algumCampoPacienteObrigatorioPendente() {
        return jFTFPaciente.getText().isEmpty()
                || jFTFIdade.getText().isEmpty()
                || jFTFIdade.getText().equals("0")
                || jCBSexo.getSelectedIndex() == 0
                || jCBUnidadeIdade.getSelectedIndex() == 0;
    }

    private void setOldDate(String oldDate) {
        this.oldDate = oldDate;
    }

    /**
     * Date text taken when the date field gained focus, read by jTFTDataFocusLost to detect a
     * change.
     */
    public String getOldDate() {
        return oldDate;
    }

    private void configuraTabela() {
        jTblProdutos.getTableHeader().setOpaque(false);

        // Cells typed as Object are centered and transparent, so the table background shows
        // through.
        jTblProdutos.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            {
                setOpaque(false);
                setHorizontalAlignment(SwingConstants.CENTER);
            }
        });

        // Cells typed as Integer are centered and get a black line border.
        jTblProdutos.setDefaultRenderer(Integer.class, new DefaultTableCellRenderer() {
            {
                setHorizontalAlignment(SwingConstants.CENTER);
                setBorder(BorderFactory.createLineBorder(Color.black));

            }
        });

        // The integer editor uses the default locale's NumberFormat.
        NumberFormat format = NumberFormat.getInstance();

        // Empty text maps to null instead of a parse error, so a cell can be emptied while it is
        // being edited.
        NumberFormatter formatter = new NumberFormatter(format) {

            @Override
            public Object stringToValue(String text) throws ParseException {
                if (text.length() == 0) {
                    return null;
                }
                return super.stringToValue(text);
            }
        };

        // Only Integer values from 0 to Integer.MAX_VALUE are accepted. setAllowsInvalid(false)
        // rejects keystrokes that would make the text invalid, and setCommitsOnValidEdit(true)
        // commits each valid edit at once.
        formatter.setValueClass(Integer.class);
        formatter.setMinimum(0);
        formatter.setMaximum(Integer.MAX_VALUE);
        formatter.setAllowsInvalid(false);
        formatter.setCommitsOnValidEdit(true);

        jTblProdutos.setDefaultEditor(Integer.class, new DefaultCellEditor(new JFormattedTextField(formatter)) {

            {
                // One click starts editing instead of the default two.
                setClickCountToStart(1);
            }
        });

        jTblProdutos.setDefaultRenderer(String.class, new DefaultTableCellRenderer() {
            {
                setOpaque(false);
                setHorizontalAlignment(SwingConstants.LEFT);
            }
        });

        jTblProdutos.getTableHeader().setResizingAllowed(false);
        jTblProdutos.getTableHeader().setBorder(null);
        jTblProdutos.setRowSelectionAllowed(false);
        jTblProdutos.setCellSelectionEnabled(false);

        // Column 0 is the selection checkbox, fixed at 25 pixels; column 1, the product, takes
        // most of the width.
        jTblProdutos.getColumnModel().getColumn(0).setMaxWidth(25);
        jTblProdutos.getColumnModel().getColumn(0).setPreferredWidth(25);
        jTblProdutos.getColumnModel().getColumn(1).setPreferredWidth(350);
        jTblProdutos.getColumnModel().getColumn(2).setPreferredWidth(80);
        jTblProdutos.getColumnModel().getColumn(3).setPreferredWidth(20);
        jTblProdutos.getColumnModel().getColumn(4).setPreferredWidth(80);

        // Column 4 is drawn and edited as a "Lote" button bound to this window.
        jTblProdutos.getColumnModel().getColumn(4).setCellRenderer(new ButtonRenderer("Lote"));
        jTblProdutos.getColumnModel().getColumn(4).setCellEditor(new ButtonEditor(this, new JCheckBox(), "Lote"));

        jTblProdutos.setRowHeight(24);
        jTblProdutos.setBorder(BorderFactory.createEmptyBorder());
        jSPProdutos.setBorder(BorderFactory.createEmptyBorder());

        // The cast requires the header's default renderer to be a DefaultTableCellRenderer; any
        // other type throws ClassCastException here.
        DefaultTableCellRenderer tcr = (DefaultTableCellRenderer) jTblProdutos.getTableHeader().getDefaultRenderer();

        tcr.setHorizontalAlignment(SwingConstants.CENTER);
    }

    /**
     * Opens the lot window for the row at the given model position. isLoteEnabled is passed last,
     * and it is false while a stored receipt is shown read-only.
     */
    public void executeButtonClick(int position) {
        TableOrcamentoItemControlado model =
                (TableOrcamentoItemControlado) jTblProdutos.getModel();

        OrcamentoItensControlados orcamentoItemControlado = model.get(
                position);
        new TelaCadLoteMultiplasReceitas(this,
                orcamentoItemControlado, true, isLoteEnabled);
    }

    private void setCarregaTipoDocumento() {
        try {
            // Positions come from comboTpDoc, so carregarCombo inserts each description at the
            // same index as its list entry.
            aTipoDoc = comboTpDoc(servico.getComboTipoDoc());
            if (aTipoDoc != null && !aTipoDoc.isEmpty()) {
                carregarCombo(jCBTipoDocumento, aTipoDoc);
                // Seleciona o tipo de documento de código 50 por padrão
                for (ArrayCombo item : aTipoDoc) {
                    // This runs after carregarCombo's own default choice; when several entries
                    // share the code, the last one wins.
                    if (item.getCodigo() == 50) {
                        this.jCBTipoDocumento.setSelectedIndex(
                            item.getIndice());
                    }
                }
            } else {
                // An empty list leaves the combo empty and names the source table in the message.
                JOptionPane.showMessageDialog(this,
                        "Nenhum item cadastrado como tipo de documento!\n" +
                                "Tabela: EST_SNGPC_TIPO_DOC");
            }
        } catch (AplicacaoException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage());
        }
    }

    /**
     * Used by the filter listener to mark a freshly reset form as unchanged.
     */
    private void setHasChanged(boolean altera) {
        hasChanged = altera;
    }

    /**
     * Adds the listener that switches between viewing a stored receipt and starting a new one,
     * then fills the combo. Filling the combo already fires the listener once.
     */
    private void carregaFiltroReceita() {
        jCBoxFiltrarReceita.addItemListener(new ItemListener() {


            @Override
            public void itemStateChanged(ItemEvent e) {
                // Each change fires a DESELECTED event and a SELECTED event; only the SELECTED one
                // is handled.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    List<ReceitasControlados> receitasControlados = null;
                        try {
                            receitasControlados = getReceitasControladosGlobal();
                        } catch (Exception ex) {
                            try {
                                throw new AplicacaoException("Não foi possível recuperar as receitas controladas.");
                            } catch (AplicacaoException e1) {
                            }
                        }
                    // With precisaDeReceita, index 0 is the "Sem Receita" choice and the other
                    // indices map to list position index minus one, as in the edit and print
                    // actions; without it, index k is the receipt at position k.
                    if(!precisaDeReceita || jCBoxFiltrarReceita.getSelectedIndex() != 0){
                       // Bloquiar clicks
                        isLoteEnabled = false;
                        // Mostra os dados correspondentes da receita selecionada
                        ReceitasControlados receita  = receitasControlados.get(jCBoxFiltrarReceita.getSelectedIndex() - (precisaDeReceita ? 1 : 0));
                        carregaReceita(receita);
                    }else{
                       // Limpa os campos para pode "Add" uma nova receita
                        ativaCamposEReseta();
                        // A new receipt has nothing to edit, so Editar stays off.
                        jBtnEditar.setEnabled(false);
                        // Rows are rebuilt from the quantities that stored receipts have not
                        // taken.
                        getControladoDoOrcamento(null);
                         // Liberar clicks
                        isLoteEnabled = true;
                        // Dados nao alterados
                        setHasChanged(false);
                    }
                }
            }
        });
        // Filling the combo selects an entry and fires the listener added above.
        try {
            aFiltroReceita = comboFiltroReceita();
            carregarCombo(jCBoxFiltrarReceita, aFiltroReceita);

        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage());
        }
    }

    /**
     * Replaces the combo model with one description per entry, inserted at the entry's indice.
     * Indices must therefore run from 0 to n-1, as the combo builders produce them;
     * insertElementAt throws on an index past the end. Index 1 is then selected when there are two
     * or more entries, otherwise index 0. Example: "Sem Receita" plus two receipts selects index
     * 1, the first receipt.
     */
    private void carregarCombo(JComboBox jCb, List<ArrayCombo> aCombo) {
        DefaultComboBoxModel combo = new DefaultComboBoxModel();
        for (ArrayCombo arrayCombo : aCombo) {
            combo.insertElementAt(arrayCombo.getDescricao(), arrayCombo.getIndice());
        }
        jCb.setModel(combo);
        if (jCb.getItemCount() > 1) {
            jCb.setSelectedIndex(1);
        } else if (jCb.getSelectedIndex() != 0) {
            jCb.setSelectedIndex(0);
        }
    }

    /**
     * Turns each document type into a combo entry with its code, its description and its position
     * as indice.
     */
    private List<ArrayCombo> comboTpDoc(List<OrcamentoReceitaTpDoc> tpDocReceita) {
        List<ArrayCombo> combo = new ArrayList<>();

        int index = 0;
        for (OrcamentoReceitaTpDoc orcRecTpDoc : tpDocReceita) {
            ArrayCombo arrayCombo = new ArrayCombo();
            arrayCombo.setCodigo(orcRecTpDoc.getCdTpDoc());
            arrayCombo.setDescricao(orcRecTpDoc.getDsTpDocumento());
            arrayCombo.setVlrExtra("");
            arrayCombo.setIndice(index);
            combo.add(arrayCombo);
            ++index;
        }
        return combo;
    }

    /**
     * Builds the filter entries: "Sem Receita" at position 0 when precisaDeReceita is true, then
     * one entry per stored receipt, labeled with its id. Example: precisaDeReceita true and
     * receipts with ids 1 and 2 give "Sem Receita", "1" and "2" at positions 0, 1 and 2.
     */
    private List<ArrayCombo> comboFiltroReceita() {
        List<ArrayCombo> combo = new ArrayList<ArrayCombo>();
        System.out.println("PRECISA DE RECEITA(comboFiltroReceita):");
        System.out.println(precisaDeReceita);
        if (precisaDeReceita) {
                ArrayCombo arrayCombo = new ArrayCombo();
                arrayCombo.setCodigo(0);
                arrayCombo.setDescricao("Sem Receita");
                arrayCombo.setVlrExtra("");
                // Primeira posição reservada para a opção sem receita
                arrayCombo.setIndice(0);
                combo.add(arrayCombo);
            }                
        if (getReceitasControladosGlobal() != null) {
            // Receipt entries start at position 1 when the "Sem Receita" entry is present.
            int index = precisaDeReceita ? 1 : 0;
            for (ReceitasControlados rc : getReceitasControladosGlobal()) {
                ArrayCombo arrayCombo = new ArrayCombo();
                arrayCombo.setCodigo(rc.getClienteReceitas().getIdReceita());
                arrayCombo.setDescricao(""+rc.getClienteReceitas().getIdReceita());
                arrayCombo.setVlrExtra("");
                arrayCombo.setIndice(index);
                combo.add(arrayCombo);
                ++index;
            }
        }
        return combo;
    }

    /**
     * Uses formatoDataSimples, the same format doValidaData and carregaReceita use for this field.
     */
    private void setjTFTData(GregorianCalendar gc) {
        jTFTData.setText(RegistryOrcamento.formatoDataSimples.format(gc.getTime()));
    }

    /**
     * Shows a message in the status bar with an icon chosen by tipo. Tipo 0 removes the icon, and
     * a tipo outside 0 to 5 keeps whatever icon was shown before. The text is always replaced.
     */
    private void setStatusMessage(int tipo, String mensagem) {
        // 0 nenhum icone
        // 1 info
        // 2 warning
        // 3 danger
        // 4 success
        // 5 close
        ImageIcon icon = null;
        if (tipo == 0) {
            jLblIconeInformacao.setIcon(null);
        } else if (tipo == 1) {
            icon = new ImageIcon(getClass().getResource(
                "/br/zenrotec/orcamento/client/resources/icones/info.png"));
        } else if (tipo == 2) {
            icon = new ImageIcon(getClass().getResource(
                "/br/zenrotec/orcamento/client/resources/icones/warning.png"));
        } else if (tipo == 3) {
            icon = new ImageIcon(getClass().getResource(
                "/br/zenrotec/orcamento/client/resources/icones/danger.png"));
        } else if (tipo == 4) {
            icon = new ImageIcon(getClass().getResource(
                "/br/zenrotec/orcamento/client/resources/icones/success.png"));
        } else if (tipo == 5) {
            icon = new ImageIcon(getClass().getResource(
                "/br/zenrotec/orcamento/client/resources/icones/close.png"));
        }
        if (icon != null) {
            jLblIconeInformacao.setIcon(icon);
        }
        jLblInformacao.setText(mensagem);
    }

    /**
     * Creates, configures and lays out every component and wires each listener to a handler method
     * further down. It only builds the interface; data loading happens in the constructor's tasks.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jPnlFiltro = new JPanel();
        jLblFiltrarReceita = new JLabel();
        jCBoxFiltrarReceita = new JComboBox<>();
        jBtnEditar = new JButton();
        jPnlProdutos = new JPanel();
        jSPProdutos = new JScrollPane();
        jTblProdutos = new JTable();
        jPnlDadosReceita = new JPanel();
        jLblTipoReceita = new JLabel();
        jCbTipoReceita = new JComboBox<>();
        jCheckBoxUsoContinuo = new JCheckBox();
        jLblData = new JLabel();
        jTFTData = new JFormattedTextField();
        jLblNumReceita = new JLabel();
        jFTFNumReceita = new JFormattedTextField();
        jLblUFReceita = new JLabel();
        jCBUFReceita = new JComboBox<>();
        jLblConselho = new JLabel();
        jCBConselho = new JComboBox<>();
        jLblNumeroRegistro = new JLabel();
        jFTFNumeroRegistro = new JFormattedTextField();
        jBtnSearch = new JButton();
        jLblMedico = new JLabel();
        jTFMedico = new JTextField();
        jCheckBoxAceitaGenerico = new JCheckBox();
        jTabbedDadosComprador = new JTabbedPane();
        jPnlDadosComprador = new JPanel();
        jLblComprador = new JLabel();
        JFTFComprador = new JFormattedTextField();
        jLblTipoDocumento = new JLabel();
        jCBTipoDocumento = new JComboBox<>();
        jLblNumDocumento = new JLabel();
        jFTFNumDocumento = new JFormattedTextField();
        jLblOrgaoExpedidor = new JLabel();
        jCBOrgaoExpedidor = new JComboBox<>();
        jLblUFComprador = new JLabel();
        jCBUFComprador = new JComboBox<>();
        jLabelEndereco = new JLabel();
        jCBEndereco = new JTextField();
        jLabelBairro = new JLabel();
        jCBBairro = new JTextField();
        jLabelCidade = new JLabel();
        jCBCidade = new JTextField();
        jCBUFComprador1 = new JComboBox<>();
        jLblUFComprador1 = new JLabel();
        jLabelCep = new JLabel();
        jCBCEP = new JTextField();
        jCBTelefone = new JTextField();
        jLabelTelefone = new JLabel();
        jCBComplemento = new JTextField();
        jLabel1 = new JLabel();
        jPnlDadosPaciente = new JPanel();
        jLblPaciente = new JLabel();
        jFTFPaciente = new JFormattedTextField();
        jLBLIdade = new JLabel();
        jFTFIdade = new JFormattedTextField();
        jLblUnidadeIdade = new JLabel();
        jCBUnidadeIdade = new JComboBox<>();
        jLblSexo = new JLabel();
        jCBSexo = new JComboBox<>();
        jLblCID = new JLabel();
        jFTFCID = new JFormattedTextField();
        jPnlAcoes = new JPanel();
        jBtnSalvar = new JButton();
        jBtnLimpar = new JButton();
        jBtnFechar = new JButton();
        jBtnImprimir = new JButton();
        jPnlStatusBar = new JPanel();
        jLblIconeInformacao = new JLabel();
        jLblInformacao = new JLabel();

        // The constructor replaces this with DO_NOTHING_ON_CLOSE, because it runs after this
        // method.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Cadastro de Receitas");
        // The real icon is set by setIcon at the end of the constructor.
        setIconImage(null);
        setModal(true);
        setResizable(false);
        // pack at the end of this method sizes the window from the layout and replaces this size.
        setSize(new Dimension(860, 890));
        // Closing from the title bar goes through exitForm to sairAplicacao.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                exitForm(evt);
            }
        });

        jPnlFiltro.setBorder(BorderFactory.createTitledBorder("Filtro"));
        jPnlFiltro.setToolTipText("Filtro de receita");
        jPnlFiltro.setPreferredSize(new Dimension(789, 67));

        jLblFiltrarReceita.setText("Filtrar Receita:");

        // Placeholder model; carregaFiltroReceita replaces it through carregarCombo.
        jCBoxFiltrarReceita.setModel(new DefaultComboBoxModel<String>(new String[] { "Sem Receita" }));
        jCBoxFiltrarReceita.setToolTipText("Escolha a receita ou deixe em \"Sem Receita\" para uma nova.");
        jCBoxFiltrarReceita.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jCBoxFiltrarReceitaFocusGained(evt);
            }

            public void focusLost(FocusEvent evt) {
                jCBoxFiltrarReceitaFocusLost(evt);
            }
        });
        jCBoxFiltrarReceita.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jCBoxFiltrarReceitaMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                jCBoxFiltrarReceitaMouseExited(evt);
            }
        });

        jBtnEditar.setIcon(new ImageIcon(getClass().getResource("/br/zenrotec/orcamento/client/resources/icones/editar.png"))); // NOI18N
        jBtnEditar.setText("Editar");
        jBtnEditar.setToolTipText("Clique aqui para editar a receita escolhida.");
        jBtnEditar.setEnabled(false);
        jBtnEditar.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jBtnEditarMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                jBtnEditarMouseExited(evt);
            }
        });
        jBtnEditar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jBtnEditarActionPerformed(evt);
            }
        });

        GroupLayout jPnlFiltroLayout = new GroupLayout(jPnlFiltro);
        jPnlFiltro.setLayout(jPnlFiltroLayout);
        jPnlFiltroLayout.setHorizontalGroup(jPnlFiltroLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPnlFiltroLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLblFiltrarReceita)
                .addGap(18, 18, 18)
                .addComponent(jCBoxFiltrarReceita, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jBtnEditar)
                .addContainerGap())
        );
        jPnlFiltroLayout.setVerticalGroup(jPnlFiltroLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPnlFiltroLayout.createSequentialGroup()
                .addGap(1, 1, 1)
                .addGroup(jPnlFiltroLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jLblFiltrarReceita)
                    .addComponent(jCBoxFiltrarReceita, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jBtnEditar))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPnlFiltroLayout.linkSize(SwingConstants.VERTICAL, new Component[] {jBtnEditar, jCBoxFiltrarReceita, jLblFiltrarReceita});

        jCBoxFiltrarReceita.getAccessibleContext().setAccessibleName("Filtro de Receita");
        jCBoxFiltrarReceita.getAccessibleContext().setAccessibleDescription("Clique para selecionar uma receita.");

        jPnlProdutos.setBorder(BorderFactory.createTitledBorder("Produtos"));
        jPnlProdutos.setToolTipText("Selecione os produtos que fazem parte da receita.");
        jPnlProdutos.setName("jPnlProdutos");
        jPnlProdutos.setPreferredSize(new Dimension(789, 162));

        jSPProdutos.setBorder(null);
        jSPProdutos.setToolTipText("Selecione e altere a quantidade de produtos da receita.");
        jSPProdutos.setViewportBorder(BorderFactory.createLineBorder(new Color(187, 187, 187)));
        jSPProdutos.setMinimumSize(new Dimension(453, 403));

        // Design-time model with five columns; the constructor replaces it with a
        // TableOrcamentoItemControlado.
        jTblProdutos.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "", "Produto", "Qtde. Receita", "Saldo", ""
            }
        ) {
            Class[] types = new Class [] {
                Boolean.class, String.class, Integer.class, String.class, Object.class
            };
            boolean[] canEdit = new boolean [] {
                true, false, false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jTblProdutos.setOpaque(false);
        jTblProdutos.setRowHeight(22);
        jTblProdutos.getTableHeader().setReorderingAllowed(false);
        jTblProdutos.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jTblProdutosMouseEntered(evt);
            }
        });
        jSPProdutos.setViewportView(jTblProdutos);
        if (jTblProdutos.getColumnModel().getColumnCount() > 0) {
            jTblProdutos.getColumnModel().getColumn(0).setMinWidth(25);
            jTblProdutos.getColumnModel().getColumn(0).setPreferredWidth(25);
            jTblProdutos.getColumnModel().getColumn(0).setMaxWidth(25);
        }

        jTblProdutos.getAccessibleContext().setAccessibleName("Tabela de Produtos");
        jTblProdutos.getAccessibleContext().setAccessibleDescription("Selecione os produtos que deseja inserir na receita.");

        GroupLayout jPnlProdutosLayout = new GroupLayout(jPnlProdutos);
        jPnlProdutos.setLayout(jPnlProdutosLayout);
        jPnlProdutosLayout.setHorizontalGroup(jPnlProdutosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPnlProdutosLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jSPProdutos, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPnlProdutosLayout.setVerticalGroup(jPnlProdutosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jSPProdutos, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
        );

        jSPProdutos.getAccessibleContext().setAccessibleName("Tabela de produtos");
        jSPProdutos.getAccessibleContext().setAccessibleDescription("Selecione os produtos que deseja inserir na receita.");

        jPnlDadosReceita.setBorder(BorderFactory.createTitledBorder("Dados da receita"));
        jPnlDadosReceita.setToolTipText("Edite aqui dados da receita.");
        jPnlDadosReceita.setPreferredSize(new Dimension(789, 180));

        jLblTipoReceita.setText("Tipo de Receita:");

        // The index of each entry equals the leading number of its label, and that index is stored
        // as the receipt type. Indices 0 and 4 take their number from the sequence.
        jCbTipoReceita.setModel(new DefaultComboBoxModel<String>(new String[] { "0 - RECEITA DE CONTROLE ESPECIAL (BRANCA)", "1 - NOTIFICAÇÃO DE RECEITA B (AZUL)", "2 - NOTIFICAÇÃO DE RECEITA ESPECIAL (RETINÓIDES)", "3 - NOTIFICAÇÃO DE RECEITA A (AMARELA)", "4 - RECEITA ANTIMICROBIANO EM 2 VIAS (BRANCA)" }));
        jCbTipoReceita.setToolTipText("Selecione o tipo de receita.");
        jCbTipoReceita.setMinimumSize(new Dimension(331, 30));
        jCbTipoReceita.setPreferredSize(new Dimension(331, 30));
        jCbTipoReceita.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jCbTipoReceitaItemStateChanged(evt);
            }
        });
        jCbTipoReceita.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jCbTipoReceitaFocusGained(evt);
            }

            public void focusLost(FocusEvent evt) {
                jCbTipoReceitaFocusLost(evt);
            }
        });
        jCbTipoReceita.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jCbTipoReceitaMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                jCbTipoReceitaMouseExited(evt);
            }
        });

        jCheckBoxUsoContinuo.setBackground(new Color(255, 102, 102));
        jCheckBoxUsoContinuo.setText("USO CONTÍNUO?");
        jCheckBoxUsoContinuo.setToolTipText("Clique para declar uso contínuo dos produtos sendo comprados pelo paciente.");
        jCheckBoxUsoContinuo.setEnabled(false);
        // The continuous-use box only marks the form as changed; its state is read when validating
        // the date and when saving.
        jCheckBoxUsoContinuo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jCheckBoxUsoContinuoItemStateChanged(evt);
            }
        });
        jCheckBoxUsoContinuo.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jCheckBoxUsoContinuoFocusGained(evt);
            }

            public void focusLost(FocusEvent evt) {
                jCheckBoxUsoContinuoFocusLost(evt);
            }
        });
        jCheckBoxUsoContinuo.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jCheckBoxUsoContinuoMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                jCheckBoxUsoContinuoMouseExited(evt);
            }
        });

        jLblData.setText("Data:");

        try {
            // Date mask of two, two and four digits, matching the dd/MM/yyyy text parsed in
            // setClienteReceita and in the duplicate check.
            jTFTData.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter("##/##/####")));
        }
        catch (ParseException ex) {
            ex.printStackTrace();
        }
        jTFTData.setToolTipText("Data da emissão da receita.");
        jTFTData.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jTFTDataFocusGained(evt);
            }

            public void focusLost(FocusEvent evt) {
                jTFTDataFocusLost(evt);
            }
        });
        jTFTData.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jTFTDataMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                jTFTDataMouseExited(evt);
            }
        });

        jLblNumReceita.setText("Nº da receita:");

        // The receipt number takes integer values formatted without grouping or decimals.
        jFTFNumReceita.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
        jFTFNumReceita.setToolTipText("Informe o número da receita caso seja impressa.");
        jFTFNumReceita.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jFTFNumReceitaFocusGained(evt);
            }

            public void focusLost(FocusEvent evt) {
                jFTFNumReceitaFocusLost(evt);
            }
        });
        jFTFNumReceita.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jFTFNumReceitaMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                jFTFNumReceitaMouseExited(evt);
            }
        });

        jLblUFReceita.setText("UF:");

        // UF list from ListasEstaticas. "MG" is preselected, the same default that limpaCampos and
        // limparMedico restore.
        jCBUFReceita.setModel(new DefaultComboBoxModel<String>(ListasEstaticas.estados()
        ));
        jCBUFReceita.setSelectedItem("MG");
        jCBUFReceita.setToolTipText("Unidade Federativa do Médico.");
        jCBUFReceita.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jCBUFReceitaItemStateChanged(evt);
            }
        });
        jCBUFReceita.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jCBUFReceitaFocusGained(evt);
            }

            public void focusLost(FocusEvent evt) {
                jCBUFReceitaFocusLost(evt);
            }
        });
        // A click on this combo marks the next UF change as manual, which allows the UF handler to
        // clear the doctor.
        jCBUFReceita.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jCBUFReceitaMouseClicked(evt);
            }

            public void mouseEntered(MouseEvent evt) {
                jCBUFReceitaMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                jCBUFReceitaMouseExited(evt);
            }
        });

        jLblConselho.setText("Conselho:");

        // The order of this list matters, because setMedico and carregaReceita select a council by
        // position, as cdTpDoc minus one.
        jCBConselho.setModel(new DefaultComboBoxModel<String>(ListasEstaticas.conselhosRegionais()));
        jCBConselho.setToolTipText("Lista de Conselhos.");
        jCBConselho.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jCBConselhoItemStateChanged(evt);
            }
        });
        jCBConselho.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jCBConselhoMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                jCBConselhoMouseExited(evt);
            }
        });

        jLblNumeroRegistro.setText("Nº Registro:");

        // The registration number uses the same integer formatting as the receipt number.
        jFTFNumeroRegistro.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
        jFTFNumeroRegistro.setToolTipText("Numero do registro do médico no conselho.");
        jFTFNumeroRegistro.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jFTFNumeroRegistroFocusGained(evt);
            }

            public void focusLost(FocusEvent evt) {
                jFTFNumeroRegistroFocusLost(evt);
            }
        });
        jFTFNumeroRegistro.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jFTFNumeroRegistroMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                jFTFNumeroRegistroMouseExited(evt);
            }
        });

        jBtnSearch.setIcon(new ImageIcon(getClass().getResource("/br/zenrotec/orcamento/client/resources/icones/search.png"))); // NOI18N
        jBtnSearch.setToolTipText("Clique para pesquisar médico por nome.");
        jBtnSearch.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jBtnSearchMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                jBtnSearchMouseExited(evt);
            }
        });
        jBtnSearch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jBtnSearchActionPerformed(evt);
            }
        });

        jLblMedico.setText("Médico:");

        // The doctor's name is display only; setMedico and carregaReceita fill it.
        jTFMedico.setEditable(false);
        jTFMedico.setToolTipText("Nome do médico responsável.");
        jTFMedico.setEnabled(false);

        jCheckBoxAceitaGenerico.setBackground(new Color(153, 255, 255));
        jCheckBoxAceitaGenerico.setText("TROCA DE MEDICAMENTO ÉTICO PARA GENÉRICO / SIMILAR");
        jCheckBoxAceitaGenerico.setHorizontalAlignment(SwingConstants.LEFT);

        GroupLayout jPnlDadosReceitaLayout = new GroupLayout(jPnlDadosReceita);
        jPnlDadosReceita.setLayout(jPnlDadosReceitaLayout);
        jPnlDadosReceitaLayout.setHorizontalGroup(jPnlDadosReceitaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPnlDadosReceitaLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPnlDadosReceitaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPnlDadosReceitaLayout.createSequentialGroup()
                        .addGroup(jPnlDadosReceitaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLblUFReceita)
                            .addComponent(jCBUFReceita, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPnlDadosReceitaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jCBConselho, GroupLayout.PREFERRED_SIZE, 124, GroupLayout.PREFERRED_SIZE)
                            .addGroup(jPnlDadosReceitaLayout.createSequentialGroup()
                                .addGap(1, 1, 1)
                                .addComponent(jLblConselho)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPnlDadosReceitaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLblNumeroRegistro, GroupLayout.PREFERRED_SIZE, 133, GroupLayout.PREFERRED_SIZE)
                            .addGroup(jPnlDadosReceitaLayout.createSequentialGroup()
                                .addComponent(jFTFNumeroRegistro, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jBtnSearch, GroupLayout.PREFERRED_SIZE, 33, GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPnlDadosReceitaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPnlDadosReceitaLayout.createSequentialGroup()
                                .addComponent(jLblMedico)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addComponent(jTFMedico, GroupLayout.DEFAULT_SIZE, 265, Short.MAX_VALUE)))
                    .addGroup(jPnlDadosReceitaLayout.createSequentialGroup()
                        .addGroup(jPnlDadosReceitaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPnlDadosReceitaLayout.createSequentialGroup()
                                .addComponent(jLblTipoReceita)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addComponent(jCbTipoReceita, 0, 0, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jCheckBoxUsoContinuo, GroupLayout.PREFERRED_SIZE, 164, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPnlDadosReceitaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLblData)
                            .addComponent(jTFTData, GroupLayout.PREFERRED_SIZE, 103, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPnlDadosReceitaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLblNumReceita)
                            .addComponent(jFTFNumReceita, GroupLayout.Alignment.TRAILING)))
                    .addGroup(jPnlDadosReceitaLayout.createSequentialGroup()
                        .addComponent(jCheckBoxAceitaGenerico)
                        .addGap(0, 84, Short.MAX_VALUE)))
                .addContainerGap())
        );

        jPnlDadosReceitaLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jFTFNumReceita, jLblNumReceita});

        jPnlDadosReceitaLayout.setVerticalGroup(jPnlDadosReceitaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPnlDadosReceitaLayout.createSequentialGroup()
                .addGap(3, 3, 3)
                .addGroup(jPnlDadosReceitaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPnlDadosReceitaLayout.createSequentialGroup()
                        .addGroup(jPnlDadosReceitaLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLblTipoReceita)
                            .addComponent(jLblNumReceita))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPnlDadosReceitaLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                            .addComponent(jCbTipoReceita, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jFTFNumReceita, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jPnlDadosReceitaLayout.createSequentialGroup()
                        .addComponent(jLblData)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPnlDadosReceitaLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jTFTData, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jCheckBoxUsoContinuo))))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPnlDadosReceitaLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLblUFReceita)
                    .addComponent(jLblConselho)
                    .addComponent(jLblNumeroRegistro)
                    .addComponent(jLblMedico))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPnlDadosReceitaLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jFTFNumeroRegistro, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCBConselho, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCBUFReceita, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jBtnSearch)
                    .addComponent(jTFMedico, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxAceitaGenerico))
        );

        jPnlDadosReceitaLayout.linkSize(SwingConstants.VERTICAL, new Component[] {jBtnSearch, jCBConselho, jCBUFReceita, jFTFNumeroRegistro, jTFMedico});

        jPnlDadosReceitaLayout.linkSize(SwingConstants.VERTICAL, new Component[] {jCbTipoReceita, jFTFNumReceita, jTFTData});

        jCbTipoReceita.getAccessibleContext().setAccessibleName("Tipo de receita");
        jCheckBoxUsoContinuo.getAccessibleContext().setAccessibleName("Uso continuo?");
        jCheckBoxUsoContinuo.getAccessibleContext().setAccessibleDescription("Marque se o paciente faz uso contínuos dessa medicacao.");
        jTFTData.getAccessibleContext().setAccessibleName("Data da receita");
        jFTFNumReceita.getAccessibleContext().setAccessibleName("Numero receita");
        jCBUFReceita.getAccessibleContext().setAccessibleName("UF da Receita.");
        jCBUFReceita.getAccessibleContext().setAccessibleDescription("Unidade Federativa do Conselho do Médico.");
        jCBConselho.getAccessibleContext().setAccessibleName("Conselho do Médico");
        jCBConselho.getAccessibleContext().setAccessibleDescription("Selecione o Conselho em que o médico atua.");
        jFTFNumeroRegistro.getAccessibleContext().setAccessibleName("Numero registro");
        jFTFNumeroRegistro.getAccessibleContext().setAccessibleDescription("Numero do registro");
        jBtnSearch.getAccessibleContext().setAccessibleName("Pesquisa medico por nome");
        jTFMedico.getAccessibleContext().setAccessibleName("Medico retornado.");
        jTFMedico.getAccessibleContext().setAccessibleDescription("Nome do medico");

        jTabbedDadosComprador.setPreferredSize(new Dimension(700, 181));

        jPnlDadosComprador.setToolTipText("Edite aqui as informações do comprador.");
        jPnlDadosComprador.setPreferredSize(new Dimension(700, 148));

        jLblComprador.setText("Comprador:");

        JFTFComprador.setToolTipText("Nome do comprador responsável");
        JFTFComprador.setMinimumSize(new Dimension(0, 0));
        JFTFComprador.setPreferredSize(new Dimension(696, 30));
        JFTFComprador.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                JFTFCompradorFocusGained(evt);
            }

            public void focusLost(FocusEvent evt) {
                JFTFCompradorFocusLost(evt);
            }
        });
        JFTFComprador.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                JFTFCompradorMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                JFTFCompradorMouseExited(evt);
            }
        });

        jLblTipoDocumento.setText("Tipo de Documento:");

        jCBTipoDocumento.setToolTipText("Tipo do documento do comprador responsável.");
        jCBTipoDocumento.setMinimumSize(new Dimension(270, 30));
        jCBTipoDocumento.setPreferredSize(new Dimension(270, 30));
        jCBTipoDocumento.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jCBTipoDocumentoItemStateChanged(evt);
            }
        });
        jCBTipoDocumento.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jCBTipoDocumentoFocusGained(evt);
            }

            public void focusLost(FocusEvent evt) {
                jCBTipoDocumentoFocusLost(evt);
            }
        });
        jCBTipoDocumento.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jCBTipoDocumentoMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                jCBTipoDocumentoMouseExited(evt);
            }
        });

        jLblNumDocumento.setText("Nº Documento:");

        try {
            // Document number mask of 13 positions, each accepting any character.
            jFTFNumDocumento.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter("*************")));
        }
        catch (ParseException ex) {
            ex.printStackTrace();
        }
        jFTFNumDocumento.setToolTipText("Número do documento do comprador.");
        jFTFNumDocumento.setPreferredSize(new Dimension(33, 26));
        jFTFNumDocumento.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jFTFNumDocumentoFocusGained(evt);
            }

            public void focusLost(FocusEvent evt) {
                jFTFNumDocumentoFocusLost(evt);
            }
        });
        jFTFNumDocumento.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jFTFNumDocumentoMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                jFTFNumDocumentoMouseExited(evt);
            }
        });

        jLblOrgaoExpedidor.setText("Órgão expedidor:");

        jCBOrgaoExpedidor.setToolTipText("Selecione o Órgão expedidor do documento do comproador.");
        jCBOrgaoExpedidor.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jCBOrgaoExpedidorItemStateChanged(evt);
            }
        });
        jCBOrgaoExpedidor.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jCBOrgaoExpedidorFocusGained(evt);
            }

            public void focusLost(FocusEvent evt) {
                jCBOrgaoExpedidorFocusLost(evt);
            }
        });
        jCBOrgaoExpedidor.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jCBOrgaoExpedidorMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                jCBOrgaoExpedidorMouseExited(evt);
            }
        });

        jLblUFComprador.setText("UF:");

        jCBUFComprador.setModel(new DefaultComboBoxModel<String>(ListasEstaticas.estados()
        ));
        jCBUFComprador.setSelectedItem("MG");
        jCBUFComprador.setToolTipText("Selecione a Unidade Federativa do documento do comprador.");
        jCBUFComprador.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jCBUFCompradorItemStateChanged(evt);
            }
        });
        jCBUFComprador.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jCBUFCompradorFocusGained(evt);
            }

            public void focusLost(FocusEvent evt) {
                jCBUFCompradorFocusLost(evt);
            }
        });
        jCBUFComprador.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jCBUFCompradorMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                jCBUFCompradorMouseExited(evt);
            }
        });

        jLabelEndereco.setText("Endereço:");

        jCBEndereco.setToolTipText("Endereço do comprador responsável");
        jCBEndereco.setPreferredSize(new Dimension(80, 30));
        jCBEndereco.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jCBEnderecoMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                jCBEnderecoMouseExited(evt);
            }
        });
        jCBEndereco.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCBEnderecoActionPerformed(evt);
            }
        });

        jLabelBairro.setText("Bairro:");

        jCBBairro.setToolTipText("Bairro do comprador responsável");
        jCBBairro.setPreferredSize(new Dimension(80, 30));
        jCBBairro.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jCBBairroMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                jCBBairroMouseExited(evt);
            }
        });
        jCBBairro.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCBBairroActionPerformed(evt);
            }
        });

        jLabelCidade.setText("Cidade:");

        jCBCidade.setToolTipText("Cidade do comprador responsável");
        jCBCidade.setPreferredSize(new Dimension(80, 30));
        jCBCidade.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jCBCidadeMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                jCBCidadeMouseExited(evt);
            }
        });
        jCBCidade.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCBCidadeActionPerformed(evt);
            }
        });

        // UF of the buyer's address; the CEP lookup selects it from the response.
        jCBUFComprador1.setModel(new DefaultComboBoxModel<String>(ListasEstaticas.estados()));
        jCBUFComprador1.setSelectedItem("MG");
        jCBUFComprador1.setToolTipText("Selecione a Unidade Federativa do documento do comprador.");
        jCBUFComprador1.setPreferredSize(new Dimension(90, 30));
        jCBUFComprador1.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jCBUFComprador1ItemStateChanged(evt);
            }
        });
        jCBUFComprador1.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jCBUFComprador1FocusGained(evt);
            }

            public void focusLost(FocusEvent evt) {
                jCBUFComprador1FocusLost(evt);
            }
        });
        jCBUFComprador1.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jCBUFComprador1MouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                jCBUFComprador1MouseExited(evt);
            }
        });

        jLblUFComprador1.setText("UF:");

        jLabelCep.setText("CEP:");

        jCBCEP.setToolTipText("CEP do comprador responsável");
        jCBCEP.setPreferredSize(new Dimension(80, 30));
        // Leaving the CEP field starts the address lookup.
        jCBCEP.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jCBCEPFocusLost(evt);
            }
        });
        jCBCEP.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jCBCEPMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                jCBCEPMouseExited(evt);
            }
        });
        jCBCEP.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCBCEPActionPerformed(evt);
            }
        });

        jCBTelefone.setToolTipText("Telefone do comprador responsável");
        jCBTelefone.setPreferredSize(new Dimension(80, 30));
        jCBTelefone.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jCBTelefoneMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                jCBTelefoneMouseExited(evt);
            }
        });
        jCBTelefone.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCBTelefoneActionPerformed(evt);
            }
        });

        jLabelTelefone.setText("Telefone:");

        jCBComplemento.setToolTipText("Endereço do comprador responsável");
        jCBComplemento.setPreferredSize(new Dimension(80, 30));
        jCBComplemento.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jCBComplementoMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                jCBComplementoMouseExited(evt);
            }
        });
        jCBComplemento.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCBComplementoActionPerformed(evt);
            }
        });

        jLabel1.setText("Complemento");

        GroupLayout jPnlDadosCompradorLayout = new GroupLayout(jPnlDadosComprador);
        jPnlDadosComprador.setLayout(jPnlDadosCompradorLayout);
        jPnlDadosCompradorLayout.setHorizontalGroup(jPnlDadosCompradorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPnlDadosCompradorLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPnlDadosCompradorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPnlDadosCompradorLayout.createSequentialGroup()
                        .addGroup(jPnlDadosCompradorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPnlDadosCompradorLayout.createSequentialGroup()
                                .addComponent(jLabelCep)
                                .addGap(207, 207, 207))
                            .addGroup(jPnlDadosCompradorLayout.createSequentialGroup()
                                .addComponent(jCBCEP, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)))
                        .addGroup(jPnlDadosCompradorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelEndereco)
                            .addComponent(jCBEndereco, GroupLayout.PREFERRED_SIZE, 265, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPnlDadosCompradorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPnlDadosCompradorLayout.createSequentialGroup()
                                .addComponent(jLabelBairro)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addComponent(jCBBairro, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addGroup(jPnlDadosCompradorLayout.createSequentialGroup()
                        .addComponent(jLblComprador)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(JFTFComprador, GroupLayout.DEFAULT_SIZE, 0, Short.MAX_VALUE))
                    .addGroup(jPnlDadosCompradorLayout.createSequentialGroup()
                        .addGroup(jPnlDadosCompradorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLblTipoDocumento)
                            .addComponent(jCBTipoDocumento, GroupLayout.PREFERRED_SIZE, 288, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPnlDadosCompradorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPnlDadosCompradorLayout.createSequentialGroup()
                                .addComponent(jLblNumDocumento)
                                .addGap(70, 70, 70))
                            .addGroup(GroupLayout.Alignment.TRAILING, jPnlDadosCompradorLayout.createSequentialGroup()
                                .addComponent(jFTFNumDocumento, GroupLayout.PREFERRED_SIZE, 147, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)))
                        .addGroup(jPnlDadosCompradorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPnlDadosCompradorLayout.createSequentialGroup()
                                .addComponent(jLblOrgaoExpedidor)
                                .addGap(29, 29, 29)
                                .addComponent(jLblUFComprador)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addGroup(jPnlDadosCompradorLayout.createSequentialGroup()
                                .addComponent(jCBOrgaoExpedidor, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jCBUFComprador, 0, 99, Short.MAX_VALUE))))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPnlDadosCompradorLayout.createSequentialGroup()
                        .addGroup(jPnlDadosCompradorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jCBComplemento, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(jPnlDadosCompradorLayout.createSequentialGroup()
                                .addComponent(jLabel1)
                                .addGap(0, 0, Short.MAX_VALUE)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPnlDadosCompradorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jCBCidade, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelCidade))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPnlDadosCompradorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jCBUFComprador1, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLblUFComprador1))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPnlDadosCompradorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelTelefone)
                            .addComponent(jCBTelefone, GroupLayout.PREFERRED_SIZE, 192, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );
        jPnlDadosCompradorLayout.setVerticalGroup(jPnlDadosCompradorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPnlDadosCompradorLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPnlDadosCompradorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLblComprador)
                    .addComponent(JFTFComprador, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPnlDadosCompradorLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLblTipoDocumento)
                    .addComponent(jLblUFComprador)
                    .addComponent(jLblOrgaoExpedidor)
                    .addComponent(jLblNumDocumento))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPnlDadosCompradorLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jCBTipoDocumento, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jFTFNumDocumento, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCBUFComprador, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCBOrgaoExpedidor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(12, 12, 12)
                .addGroup(jPnlDadosCompradorLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelBairro)
                    .addComponent(jLabelEndereco)
                    .addComponent(jLabelCep))
                .addGap(3, 3, 3)
                .addGroup(jPnlDadosCompradorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPnlDadosCompradorLayout.createSequentialGroup()
                        .addComponent(jCBCEP, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                        .addGap(6, 6, 6)
                        .addGroup(jPnlDadosCompradorLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabelTelefone)
                            .addComponent(jLblUFComprador1)
                            .addComponent(jLabelCidade)
                            .addComponent(jLabel1))
                        .addGap(2, 2, 2)
                        .addGroup(jPnlDadosCompradorLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jCBTelefone, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jCBUFComprador1, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jCBCidade, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jCBComplemento, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jPnlDadosCompradorLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jCBEndereco, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jCBBairro, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );

        jPnlDadosCompradorLayout.linkSize(SwingConstants.VERTICAL, new Component[] {jCBOrgaoExpedidor, jCBTipoDocumento, jCBUFComprador, jFTFNumDocumento});

        JFTFComprador.getAccessibleContext().setAccessibleName("Nome do comprador");
        JFTFComprador.getAccessibleContext().setAccessibleDescription("Nome do comprador dos medicamentos controlados");
        jCBTipoDocumento.getAccessibleContext().setAccessibleName("Tipo do documento");
        jCBTipoDocumento.getAccessibleContext().setAccessibleDescription("Tipo de documento do comprador.");
        jFTFNumDocumento.getAccessibleContext().setAccessibleName("Numero do Documento.");
        jFTFNumDocumento.getAccessibleContext().setAccessibleDescription("Numero do documento do comprador.");
        jCBOrgaoExpedidor.getAccessibleContext().setAccessibleName("Orgao expedidor.");
        jCBOrgaoExpedidor.getAccessibleContext().setAccessibleDescription("Entre com o orgao expedidor do documento.");
        jCBUFComprador.getAccessibleContext().setAccessibleName("Unidade Federativa");
        jCBUFComprador.getAccessibleContext().setAccessibleDescription("Entre com a uniadde federativa do docuemento.");

        jTabbedDadosComprador.addTab("Dados do comprador", jPnlDadosComprador);

        jPnlDadosComprador.getAccessibleContext().setAccessibleDescription("Dados do comprador dos produtos");

        jPnlDadosPaciente.setPreferredSize(new Dimension(789, 143));

        jLblPaciente.setText("Paciente:");
        jLblPaciente.setMaximumSize(new Dimension(67, 16));
        jLblPaciente.setMinimumSize(new Dimension(67, 16));
        jLblPaciente.setPreferredSize(new Dimension(67, 16));

        jFTFPaciente.setToolTipText("Entre com o nome do paciente.");
        jFTFPaciente.setEnabled(false);
        jFTFPaciente.setMinimumSize(new Dimension(696, 30));
        jFTFPaciente.setPreferredSize(new Dimension(696, 30));
        jFTFPaciente.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jFTFPacienteFocusGained(evt);
            }

            public void focusLost(FocusEvent evt) {
                jFTFPacienteFocusLost(evt);
            }
        });
        jFTFPaciente.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jFTFPacienteMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                jFTFPacienteMouseExited(evt);
            }
        });

        jLBLIdade.setText("Idade:");

        jFTFIdade.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
        jFTFIdade.setToolTipText("Entre com o valor da idade do paciente.");
        jFTFIdade.setEnabled(false);
        jFTFIdade.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jFTFIdadeFocusGained(evt);
            }

            public void focusLost(FocusEvent evt) {
                jFTFIdadeFocusLost(evt);
            }
        });
        jFTFIdade.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jFTFIdadeMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                jFTFIdadeMouseExited(evt);
            }
        });

        jLblUnidadeIdade.setText("Unidade da Idade:");

        // Index 0, "Selecione", means no unit was chosen; the index is stored as unidadeIdade.
        jCBUnidadeIdade.setModel(new DefaultComboBoxModel<String>(new String[] { "Selecione", "Anos", "Meses" }));
        jCBUnidadeIdade.setToolTipText("Selecione a unidade de medida de idade do paciente. Se meses ou anos.");
        jCBUnidadeIdade.setEnabled(false);
        jCBUnidadeIdade.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jCBUnidadeIdadeItemStateChanged(evt);
            }
        });
        jCBUnidadeIdade.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jCBUnidadeIdadeFocusGained(evt);
            }

            public void focusLost(FocusEvent evt) {
                jCBUnidadeIdadeFocusLost(evt);
            }
        });
        jCBUnidadeIdade.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jCBUnidadeIdadeMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                jCBUnidadeIdadeMouseExited(evt);
            }
        });

        jLblSexo.setText("Sexo:");

        // Index 0 means no choice; the index is stored as sexo.
        jCBSexo.setModel(new DefaultComboBoxModel<String>(new String[] { "Selecione", "Masculino", "Feminino" }));
        jCBSexo.setToolTipText("Sexo biológico do paciente.");
        jCBSexo.setEnabled(false);
        jCBSexo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jCBSexoItemStateChanged(evt);
            }
        });
        jCBSexo.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jCBSexoFocusGained(evt);
            }

            public void focusLost(FocusEvent evt) {
                jCBSexoFocusLost(evt);
            }
        });
        jCBSexo.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jCBSexoMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                jCBSexoMouseExited(evt);
            }
        });
        jCBSexo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCBSexoActionPerformed(evt);
            }
        });

        jLblCID.setText("CID:");

        try {
            jFTFCID.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter("")));
        }
        catch (ParseException ex) {
            ex.printStackTrace();
        }
        jFTFCID.setToolTipText("CID do paciente.");
        jFTFCID.setEnabled(false);
        // PERSIST keeps whatever text the field holds when it loses focus, instead of reverting it
        // to the last valid value.
        jFTFCID.setFocusLostBehavior(JFormattedTextField.PERSIST);
        jFTFCID.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jFTFCIDFocusGained(evt);
            }

            public void focusLost(FocusEvent evt) {
                jFTFCIDFocusLost(evt);
            }
        });
        jFTFCID.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jFTFCIDMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                jFTFCIDMouseExited(evt);
            }
        });
        // Each typed key adjusts the CID mask to the length of what was typed.
        jFTFCID.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jFTFCIDKeyTyped(evt);
            }
        });

        GroupLayout jPnlDadosPacienteLayout = new GroupLayout(jPnlDadosPaciente);
        jPnlDadosPaciente.setLayout(jPnlDadosPacienteLayout);
        jPnlDadosPacienteLayout.setHorizontalGroup(jPnlDadosPacienteLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPnlDadosPacienteLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPnlDadosPacienteLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPnlDadosPacienteLayout.createSequentialGroup()
                        .addComponent(jLblPaciente, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jFTFPaciente, GroupLayout.PREFERRED_SIZE, 572, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPnlDadosPacienteLayout.createSequentialGroup()
                        .addGroup(jPnlDadosPacienteLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLBLIdade, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jFTFIdade, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPnlDadosPacienteLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPnlDadosPacienteLayout.createSequentialGroup()
                                .addComponent(jLblUnidadeIdade)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLblSexo)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLblCID, GroupLayout.PREFERRED_SIZE, 121, GroupLayout.PREFERRED_SIZE))
                            .addGroup(jPnlDadosPacienteLayout.createSequentialGroup()
                                .addComponent(jCBUnidadeIdade, GroupLayout.PREFERRED_SIZE, 159, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jCBSexo, GroupLayout.PREFERRED_SIZE, 123, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jFTFCID, GroupLayout.PREFERRED_SIZE, 121, GroupLayout.PREFERRED_SIZE)))))
                .addContainerGap(28, Short.MAX_VALUE))
        );

        jPnlDadosPacienteLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jCBSexo, jLblSexo});

        jPnlDadosPacienteLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jCBUnidadeIdade, jLblUnidadeIdade});

        jPnlDadosPacienteLayout.setVerticalGroup(jPnlDadosPacienteLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPnlDadosPacienteLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPnlDadosPacienteLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLblPaciente, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jFTFPaciente, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPnlDadosPacienteLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPnlDadosPacienteLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jFTFIdade, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jCBUnidadeIdade, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jCBSexo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jFTFCID, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPnlDadosPacienteLayout.createSequentialGroup()
                        .addGroup(jPnlDadosPacienteLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLBLIdade, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLblUnidadeIdade)
                            .addComponent(jLblSexo)
                            .addComponent(jLblCID))
                        .addGap(32, 32, 32)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPnlDadosPacienteLayout.linkSize(SwingConstants.VERTICAL, new Component[] {jCBSexo, jCBUnidadeIdade, jFTFCID, jFTFIdade});

        jPnlDadosPacienteLayout.linkSize(SwingConstants.VERTICAL, new Component[] {jFTFPaciente, jLblPaciente});

        jFTFPaciente.getAccessibleContext().setAccessibleName("Nome do paciente");
        jFTFPaciente.getAccessibleContext().setAccessibleDescription("Insira o nome do paciente.");
        jFTFIdade.getAccessibleContext().setAccessibleName("Idade do paciente.");
        jFTFIdade.getAccessibleContext().setAccessibleDescription("Insira a idade do paciente.");
        jCBUnidadeIdade.getAccessibleContext().setAccessibleName("Unidade de Idade");
        jCBUnidadeIdade.getAccessibleContext().setAccessibleDescription("Selecione a unidade de idade do paciente.");
        jCBSexo.getAccessibleContext().setAccessibleName("Sexo do paciente");
        jCBSexo.getAccessibleContext().setAccessibleDescription("Selecione o sexo deste paciente.");
        jFTFCID.getAccessibleContext().setAccessibleName("Carteira de Identifdade do Paciente");
        jFTFCID.getAccessibleContext().setAccessibleDescription("Insira o numero da carteira de identidade deste paciente.");

        jTabbedDadosComprador.addTab("Dados do paciente", jPnlDadosPaciente);

        jPnlDadosPaciente.getAccessibleContext().setAccessibleDescription("Edite os dados do paciente");

        jPnlAcoes.setBorder(BorderFactory.createTitledBorder("Ações"));

        jBtnSalvar.setIcon(new ImageIcon(getClass().getResource("/br/zenrotec/orcamento/client/resources/icones/save.png"))); // NOI18N
        jBtnSalvar.setMnemonic(KeyEvent.VK_F2);
        jBtnSalvar.setText("Salvar (F2)");
        jBtnSalvar.setToolTipText("Clique para salvar esta receita.");
        jBtnSalvar.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jBtnSalvarFocusGained(evt);
            }

            public void focusLost(FocusEvent evt) {
                jBtnSalvarFocusLost(evt);
            }
        });
        jBtnSalvar.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jBtnSalvarMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                jBtnSalvarMouseExited(evt);
            }
        });
        jBtnSalvar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jBtnSalvarActionPerformed(evt);
            }
        });

        jBtnLimpar.setIcon(new ImageIcon(getClass().getResource("/br/zenrotec/orcamento/client/resources/icones/clear.png"))); // NOI18N
        jBtnLimpar.setMnemonic(KeyEvent.VK_F3);
        jBtnLimpar.setText("Limpar (F3)");
        jBtnLimpar.setToolTipText("Clique para limpar todo o formulário.");
        jBtnLimpar.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jBtnLimparFocusGained(evt);
            }

            public void focusLost(FocusEvent evt) {
                jBtnLimparFocusLost(evt);
            }
        });
        jBtnLimpar.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jBtnLimparMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                jBtnLimparMouseExited(evt);
            }
        });
        jBtnLimpar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jBtnLimparActionPerformed(evt);
            }
        });

        jBtnFechar.setIcon(new ImageIcon(getClass().getResource("/br/zenrotec/orcamento/client/resources/icones/close.png"))); // NOI18N
        jBtnFechar.setMnemonic('\u001b');
        jBtnFechar.setText("Fechar (ESC)");
        jBtnFechar.setToolTipText("Clique para fechar essa tela.");
        jBtnFechar.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jBtnFecharFocusGained(evt);
            }

            public void focusLost(FocusEvent evt) {
                jBtnFecharFocusLost(evt);
            }
        });
        jBtnFechar.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jBtnFecharMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                jBtnFecharMouseExited(evt);
            }
        });
        jBtnFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jBtnFecharActionPerformed(evt);
            }
        });

        jBtnImprimir.setIcon(new ImageIcon(getClass().getResource("/br/zenrotec/orcamento/client/resources/icones/impressora.png"))); // NOI18N
        jBtnImprimir.setMnemonic(KeyEvent.VK_F1);
        jBtnImprimir.setText("Imprimir (F1)");
        jBtnImprimir.setToolTipText("Clique para imprimir esta receita.");
        // At this point showPrintButton still holds its initial false; the constructor sets the
        // button again after assigning the field.
        jBtnImprimir.setEnabled(showPrintButton);
        jBtnImprimir.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jBtnImprimirFocusGained(evt);
            }

            public void focusLost(FocusEvent evt) {
                jBtnImprimirFocusLost(evt);
            }
        });
        jBtnImprimir.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jBtnImprimirMouseClicked(evt);
            }

            public void mouseEntered(MouseEvent evt) {
                jBtnImprimirMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                jBtnImprimirMouseExited(evt);
            }
        });
        jBtnImprimir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jBtnImprimirActionPerformed(evt);
            }
        });
        jBtnImprimir.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jBtnImprimirKeyPressed(evt);
            }
        });

        GroupLayout jPnlAcoesLayout = new GroupLayout(jPnlAcoes);
        jPnlAcoes.setLayout(jPnlAcoesLayout);
        jPnlAcoesLayout.setHorizontalGroup(jPnlAcoesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPnlAcoesLayout.createSequentialGroup()
                .addGap(187, 187, 187)
                .addComponent(jBtnImprimir)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jBtnSalvar)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jBtnLimpar)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jBtnFechar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPnlAcoesLayout.setVerticalGroup(jPnlAcoesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPnlAcoesLayout.createSequentialGroup()
                .addGroup(jPnlAcoesLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jBtnFechar, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jBtnSalvar)
                    .addComponent(jBtnLimpar)
                    .addComponent(jBtnImprimir, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        jPnlAcoesLayout.linkSize(SwingConstants.VERTICAL, new Component[] {jBtnFechar, jBtnLimpar, jBtnSalvar});

        jBtnSalvar.getAccessibleContext().setAccessibleDescription("Salva a receita.");
        jBtnLimpar.getAccessibleContext().setAccessibleDescription("Limpa todos os campos.");
        jBtnFechar.getAccessibleContext().setAccessibleDescription("Fecha esta tela.");

        jPnlStatusBar.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        jPnlStatusBar.setPreferredSize(new Dimension(801, 25));

        jLblIconeInformacao.setHorizontalAlignment(SwingConstants.CENTER);
        jLblIconeInformacao.setToolTipText("");

        jLblInformacao.setFont(new Font("Dialog", Font.PLAIN, 12));

        GroupLayout jPnlStatusBarLayout = new GroupLayout(jPnlStatusBar);
        jPnlStatusBar.setLayout(jPnlStatusBarLayout);
        jPnlStatusBarLayout.setHorizontalGroup(jPnlStatusBarLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPnlStatusBarLayout.createSequentialGroup()
                .addComponent(jLblIconeInformacao, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 30, Short.MAX_VALUE)
                .addComponent(jLblInformacao, GroupLayout.PREFERRED_SIZE, 581, GroupLayout.PREFERRED_SIZE)
                .addGap(21, 21, 21))
        );
        jPnlStatusBarLayout.setVerticalGroup(jPnlStatusBarLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPnlStatusBarLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLblIconeInformacao, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLblInformacao, GroupLayout.DEFAULT_SIZE, 24, Short.MAX_VALUE))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(jPnlFiltro, GroupLayout.DEFAULT_SIZE, 680, Short.MAX_VALUE)
                            .addComponent(jPnlProdutos, GroupLayout.DEFAULT_SIZE, 680, Short.MAX_VALUE)
                            .addComponent(jPnlDadosReceita, GroupLayout.DEFAULT_SIZE, 680, Short.MAX_VALUE)
                            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addComponent(jTabbedDadosComprador, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                                .addGap(1, 1, 1)))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(jPnlAcoes, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jPnlStatusBar, GroupLayout.PREFERRED_SIZE, 679, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jPnlFiltro, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPnlProdutos, GroupLayout.PREFERRED_SIZE, 118, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPnlDadosReceita, GroupLayout.PREFERRED_SIZE, 154, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTabbedDadosComprador, GroupLayout.PREFERRED_SIZE, 225, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPnlAcoes, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPnlStatusBar, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        jPnlProdutos.getAccessibleContext().setAccessibleDescription("Selecione os produtos que deseja inserir na receita.");
        jPnlDadosReceita.getAccessibleContext().setAccessibleDescription("Edite aqui os dados da receita.");
        jPnlAcoes.getAccessibleContext().setAccessibleDescription("Exibe botões com ações a serem tomdas.");
        jPnlStatusBar.getAccessibleContext().setAccessibleName("Barra de Status");
        jPnlStatusBar.getAccessibleContext().setAccessibleDescription("Exibe status do programa.");

        // Sizes the window to the preferred sizes of the layout.
        pack();
    }//GEN-END:initComponents

    /**
     * Grava a lista de receitas na global do RegistryOrcamento; quando
     * limparReceitasGlobal está ativo, grava na global de receitas carimbo.
     *
     * @param receitasControlados - lista de receitas montada na tela de
     * cadastro de receitas.
     *
     */
    private void setReceitasControladosGlobal(
            ArrayList<ReceitasControlados> receitasControlados) {
        // Passing null empties the chosen list, as sairAplicacao does when changes are dropped or
        // when the carimbo list is closed.
        if (limparReceitasGlobal) {
            RegistryOrcamento.setReceitasControladosCarimboGlobal(
                    receitasControlados);
        } else {
            RegistryOrcamento.setReceitasControladosGlobal(receitasControlados);
        }
    }

    /**
     * Recupera a lista de receitas controladas gravada na global do
     * RegistryOrcamento (a de carimbo quando limparReceitasGlobal está ativo).
     *
     * @return lista de ReceitasControlados.
     */
    private ArrayList<ReceitasControlados> getReceitasControladosGlobal() {
        if (limparReceitasGlobal) {
            return RegistryOrcamento.getReceitasControladosCarimboGlobal();
        } else {
            return RegistryOrcamento.getReceitasControladosGlobal();
        }

    }

    /**
     * Método que controla a saída da aplicação. Quando há alteração em tela e
     * produtos na lista, pergunta ao usuário se deseja salvar antes de sair;
     * se ele recusar, a global de receitas é limpa e a janela fechada.
     */
    private void sairAplicacao() {
        TableOrcamentoItemControlado model = (TableOrcamentoItemControlado) jTblProdutos.getModel();
        List<OrcamentoItensControlados> orcamentoItens = model.getAll();

        // The user is asked only when something changed and the table has rows.
        if (hasChanged && !orcamentoItens.isEmpty()) {
            ImageIcon icon = new ImageIcon(getClass()
                    .getResource(
                            "/br/zenrotec/orcamento/client/resources/icones/warning.png"));
            Image image = icon.getImage();
            Image newimg = image.getScaledInstance(32, 32, Image.SCALE_SMOOTH);
            icon = new ImageIcon(newimg);

            // Yes/No dialog with the labels from options and "Sim" preselected.
            int response = JOptionPane.showOptionDialog(this,
                    "Há informações não salvas. Deseja salvar antes de sair?",
                    "Salvar antes de sair?", JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE, icon, options, JOptionPane.YES_OPTION);

            // "Não" drops the whole stored receipt list, not just the current form, and closes the
            // window.
            if (response == JOptionPane.NO_OPTION) {
                setReceitasControladosGlobal(null);
                dispose();
                setVisible(false);
            } else {
                // "Sim", or closing the dialog itself, tries to save; the window closes only if
                // that save succeeds.
                doObrigaDados();
            }

        } else {

            // With no pending changes the carimbo list is cleared on close, while the regular list
            // is kept.
            if (limparReceitasGlobal) {
                setReceitasControladosGlobal(null);
            }
            dispose();
            setVisible(false);
        }
    }

    /**
     * Title-bar close; sairAplicacao decides what happens.
     */
    private void exitForm(WindowEvent evt) {
        sairAplicacao();
    }

    /**
     * Marks a change when the text differs from the value at focus gain. validaNumeroReceita
     * returns false for an empty field too, so leaving the field empty also selects its text. A
     * non-numeric or negative value additionally opens an error window.
     */
    private void jFTFNumReceitaFocusLost(FocusEvent evt) {
        if (!jFTFNumReceita.getText().equals(oldNumeroReceita)) {
            hasChanged = true;
        }
        if (!validaNumeroReceita()) {
            jFTFNumReceita.selectAll();
        }
        setStatusMessage(0, "");
    }

    /**
     * Keeps the text for change detection and warns in the status bar when the number is "0".
     */
    private void jFTFNumReceitaFocusGained(FocusEvent evt) {
        jFTFNumReceita.selectAll();
        if (jFTFNumReceita.getText().equals("0")) {
            setStatusMessage(3, "O número da receita não pode ser 0");
        } else {
            setStatusMessage(1, "Informe o número da receita.");
        }
        oldNumeroReceita = jFTFNumReceita.getText();
    }

    /**
     * Opens the doctor search by name.
     */
    private void jBtnSearchActionPerformed(ActionEvent evt) {
        pesquisaMedico();
    }

    /**
     * The field content is tested after removing every non-digit, so a field holding only blanks
     * or separators does not start a lookup.
     */
    private void jFTFNumeroRegistroFocusLost(FocusEvent evt) {

        if (jFTFNumeroRegistro.getText().replaceAll("\\D", "").equals("")) {
            return;
        }

        WaitTask<Boolean> waitTask = new WaitTask<Boolean>(this,
                "Aguarde", "Procurando médico.") {

            @Override
            protected Boolean processarTarefa() throws Exception {
                // Lookup type 1, the same one Editar uses; pesquisaMedico uses 2.
                TelaReceitas.this.buscaMedicoCRM(1);
                if (TelaReceitas.this.medico != null) {
                    TelaReceitas.this.setStatusMessage(4,
                            "Parabéns. Médico recuprado com sucesso.");
                    // After a successful lookup, focus moves on to the buyer name.
                    TelaReceitas.this.JFTFComprador.requestFocus();
                }
                if (!TelaReceitas.this.jFTFNumeroRegistro.getText().equals(TelaReceitas.this.oldNumeroRegistro)) {
                    TelaReceitas.this.hasChanged = true;
                }
                return true;
            }
        };
        waitTask.execute();
    }

    /**
     * Each type change clears the doctor and sets which fields apply. Type 0 keeps the patient
     * fields on and turns off the number and continuous use. Type 4 turns on continuous use and
     * the patient fields, and clears and disables the number. Types 1 to 3 keep the number
     * editable and turn off the patient fields. The handler runs for both the deselect and the
     * select event.
     */
    private void jCbTipoReceitaItemStateChanged(ItemEvent evt) {
        jFTFNumeroRegistro.setText("");
        medico = null;
        jTFMedico.setText("");
        setEditPaciente(true);
        jFTFNumReceita.setEnabled(true);
        if (jCbTipoReceita.getSelectedIndex() == 0) {
            jCheckBoxUsoContinuo.setSelected(false);
            jCheckBoxUsoContinuo.setEnabled(false);
            jFTFNumReceita.setEnabled(false);
        } else if (jCbTipoReceita.getSelectedIndex() == 4) {
            jCheckBoxUsoContinuo.setEnabled(true);
            jFTFNumReceita.setEnabled(false);
            jFTFNumReceita.setText("");
        } else {
            jCheckBoxUsoContinuo.setSelected(false);
            jCheckBoxUsoContinuo.setEnabled(false);
            setEditPaciente(false);
        }
        hasChanged = true;
    }

    /**
     * Same effect as enablePaciente, used by the type handler.
     */
    private void setEditPaciente(boolean isEnabled) {
        jFTFPaciente.setEnabled(isEnabled);
        jFTFIdade.setEnabled(isEnabled);
        jCBUnidadeIdade.setEnabled(isEnabled);
        jCBSexo.setEnabled(isEnabled);
        jFTFCID.setEnabled(isEnabled);
    }

    /**
     * Clears the fields only; the rows and hasChanged stay as they are.
     */
    private void jBtnLimparActionPerformed(ActionEvent evt) {
        limpaCampos();
    }

    /**
     * The same save path as F2.
     */
    private void jBtnSalvarActionPerformed(ActionEvent evt) {
        doObrigaDados();
    }

    /**
     * The same exit path as Esc and the title-bar close.
     */
    private void jBtnFecharActionPerformed(ActionEvent evt) {
        sairAplicacao();
    }

    /**
     * Status-bar hints follow one pattern: the focus-gained and mouse-entered handlers show a
     * hint, and the focus-lost and mouse-exited handlers clear it with tipo 0.
     */
    private void jCBoxFiltrarReceitaFocusGained(FocusEvent evt) {
        setStatusMessage(1,
                "Clique para escolher uma receita já cadastrada ou trabalhar sobre uma nova.");
    }

    private void jCBoxFiltrarReceitaMouseEntered(MouseEvent evt) {
        setStatusMessage(1,
                "Clique para escolher uma receita já cadastrada ou trabalhar sobre uma nova.");
    }

    /**
     * A disabled Editar gets a warning-type hint that explains how to enable it.
     */
    private void jBtnEditarMouseEntered(MouseEvent evt) {
        if (jBtnEditar.isEnabled()) {
            setStatusMessage(1, "Clique para editar a receita selecionada.");
        } else {
            setStatusMessage(2,
                    "Escolha uma receita para habilitar o botão de edição.");
        }
    }

    private void jTFTDataMouseEntered(MouseEvent evt) {
        if (jTFTData.getText().trim().isEmpty() && jFTFIdade.isEnabled()) {
            setStatusMessage(1,
                    "Clique para alterar a data de emissão da receita.");
        } else if (jTFTData.isEnabled()) {
            setStatusMessage(2,
                    "Data já inserida. Clique para alterar a data de emissão da receita.");
        } else {
            setStatusMessage(2, "Data já inserida.");
        }
    }

    private void jCBoxFiltrarReceitaMouseExited(MouseEvent evt) {
        setStatusMessage(0, "");
    }

    private void jCBoxFiltrarReceitaFocusLost(FocusEvent evt) {
        setStatusMessage(0, "");
    }

    private void jTFTDataMouseExited(MouseEvent evt) {
        setStatusMessage(0, "");
    }

    /**
     * Keeps the date text so that leaving the field can tell whether it changed.
     */
    private void jTFTDataFocusGained(FocusEvent evt) {
        setStatusMessage(1, "Altere a data de emissão da receita.");
        setOldDate(jTFTData.getText());
    }

    /**
     * Runs only when the date text changed. An unparsable or too old date shows the collected
     * message, or a generic one, and any rejected date, including one after the database date, is
     * replaced by today and selected again. Example: type 0 with a date 31 days back gets the
     * 30-day message and today's date.
     */
    private void jTFTDataFocusLost(FocusEvent evt) {
        setStatusMessage(0, "");
        List<String> msg = new ArrayList<>();

        if (!jTFTData.getText().equals(getOldDate())) {
            hasChanged = true;
            Date data = doValidaData(msg);

            // Only a parsed date with no age message is compared with the database date.
            if (null != data && msg.isEmpty()) {
                if (!validaDataReceita(data)) {
                    jTFTData.requestFocus();
                    resetDataReceita();
                    jTFTData.selectAll();
                    setStatusMessage(3,
                            "Data informada é inválida. Troque-a.");
                }
            } else {
                // The AplicacaoException is created only to carry the fallback message.
                try {
                    throw new AplicacaoException("Esta data é inválida.");
                } catch (AplicacaoException ex) {
                    if (!msg.isEmpty()) {
                        String message = msg.toString();
                        message = message.replaceAll("(\\[)|(\\])", "");

                        ImageIcon icon = new ImageIcon(getClass().getResource(
                                "/br/zenrotec/orcamento/client/resources/icones/info.png"));
                        Image image = icon.getImage();
                        Image newimg = image.getScaledInstance(32, 32,
                                Image.SCALE_SMOOTH);
                        icon = new ImageIcon(newimg);

                        JOptionPane.showMessageDialog(this, message,
                                "Erro ao configurar a data.",
                                JOptionPane.WARNING_MESSAGE, icon);
                    } else {

                        ImageIcon icon = new ImageIcon(getClass().getResource(
                                "/br/zenrotec/orcamento/client/resources/icones/info.png"));
                        // The generic message is shown when doValidaData returned null without
                        // adding a message.
                        JOptionPane.showMessageDialog(this, ex.getMensagem(),
                                "Erro ao configurar a data.",
                                JOptionPane.WARNING_MESSAGE, icon);
                    }
                    // Whatever the reason, a rejected date is replaced by today before focus
                    // returns to the field.
                    resetDataReceita();
                    jTFTData.requestFocus();
                    jTFTData.selectAll();

                    setStatusMessage(3,
                            "Data informada é inválida. Troque-a.");
                }
            }
        }
    }

    private void jBtnEditarMouseExited(MouseEvent evt) {
        setStatusMessage(0, "");
    }

    /**
     * Hint for the product table.
     */
    private void jTblProdutosMouseEntered(MouseEvent evt) {
        setStatusMessage(
                1,
                "Clique na caixa de seleção para selecionar um produto. Duplo clique em Qtde. Receita para editar.");
    }

    /**
     * Three hints: empty and editable, filled and editable, or read-only.
     */
    private void jCbTipoReceitaMouseEntered(MouseEvent evt) {
        if (jCbTipoReceita.getSelectedItem().toString().trim().isEmpty() && jCbTipoReceita.isEnabled()) {
            setStatusMessage(1,
                    "Clique para aletarar o tipo de receita.");
        } else if (jCbTipoReceita.isEnabled()) {
            setStatusMessage(2,
                    "Tipo de receita já inserida. Clique para aletarar o tipo de receita.");
        } else {
            setStatusMessage(2, "Tipo de receita já inserida.");
        }
    }

    private void jCbTipoReceitaMouseExited(MouseEvent evt) {
        setStatusMessage(0, "");
    }

    private void jCbTipoReceitaFocusGained(FocusEvent evt) {
        setStatusMessage(1, "Aletare o tipo de receita.");
    }

    private void jCbTipoReceitaFocusLost(FocusEvent evt) {
        setStatusMessage(0, "");
    }

    private void jFTFNumReceitaMouseEntered(MouseEvent evt) {
        if (jFTFNumReceita.getText().trim().isEmpty() && jFTFNumReceita.isEnabled()) {
            setStatusMessage(1,
                    "Clique para alterar o número da receita.");
        } else if (jFTFNumReceita.isEnabled()) {
            setStatusMessage(2,
                    "Número de receita já inserida. Clique para aletarar o número de receita.");
        } else {
            setStatusMessage(2,
                    "Número de receita já inserida.");
        }
    }

    private void jFTFNumReceitaMouseExited(MouseEvent evt) {
        setStatusMessage(0, "");
    }

    private void jCBUFReceitaMouseEntered(MouseEvent evt) {
        if (jFTFNumeroRegistro.getText().isEmpty()) {
            setStatusMessage(1,
                    "Clique para selecionar a Unidade Federativa da Conselho do médico responsável.");
        } else {
            setStatusMessage(2,
                    "Médico já escolhido. Clique para selecionar a Unidade Federativa da Conselho do médico responsável.");
        }
    }

    private void jCBUFReceitaMouseExited(MouseEvent evt) {
        setStatusMessage(0, "");
    }

    private void jCBUFReceitaFocusGained(FocusEvent evt) {

        if (jFTFNumeroRegistro.getText().isEmpty()) {
            setStatusMessage(1,
                    "Clique para selecionar a Unidade Federativa da Conselho do médico responsável.");
        } else {
            setStatusMessage(2,
                    "Médico já escolhido. Clique para selecionar a Unidade Federativa da Conselho do médico responsável.");
        }
    }

    private void jCBUFReceitaFocusLost(FocusEvent evt) {
        setStatusMessage(0, "");
    }

    private void jFTFNumeroRegistroFocusGained(FocusEvent evt) {
        oldNumeroRegistro = jFTFNumeroRegistro.getText();
        if (jFTFNumeroRegistro.getText().isEmpty()) {
            setStatusMessage(
                    1,
                    "Clique para entrar com o Nº do registro do médico no conselho.");
        } else {
            setStatusMessage(
                    2,
                    "Médico já escolhido. Clique para entrar com o Nº do registro do médico no conselho.");
        }
    }

    /**
     * Marks a change. The doctor is cleared only after a mouse click on this combo, and setMedico
     * resets mudancaManual before its own UF change, so a UF set by a lookup keeps the doctor.
     */
    private void jCBUFReceitaItemStateChanged(ItemEvent evt) {
        hasChanged = true;
        if (!jFTFNumeroRegistro.getText().isEmpty() && mudancaManual) {
            jFTFNumeroRegistro.setText("");
            jTFMedico.setText("");
            medico = null;
        }
    }

    private void jBtnSearchMouseEntered(MouseEvent evt) {
        if (jFTFNumeroRegistro.getText().isEmpty()) {
            setStatusMessage(1,
                    "Clique para pesquisar um médico pelo nome.");
        } else {
            setStatusMessage(2,
                    "Médico já escolhido. Clique para pesquisar um médico pelo nome.");
        }

    }

    private void jBtnSearchMouseExited(MouseEvent evt) {
        setStatusMessage(0, "");
    }

    private void jCBConselhoMouseEntered(MouseEvent evt) {
        if (jFTFNumeroRegistro.getText().isEmpty()) {
            setStatusMessage(1,
                    "Clique para selecionar o conselho do médico.");
        } else {
            setStatusMessage(2, "Médico selcionado. Clique para alterar o conselho.");
        }
    }

    private void jCBConselhoMouseExited(MouseEvent evt) {
        setStatusMessage(0, "");

    }

    private void jFTFNumeroRegistroMouseEntered(MouseEvent evt) {
        if (jFTFNumeroRegistro.getText().isEmpty()) {
            setStatusMessage(1,
                    "Clique para inserir o registro do médico no conselho.");
        } else {
            setStatusMessage(2,
                    "Médico selecionado. Clique para editar o registro do médico no conselho.");

        }
    }

    private void jFTFNumeroRegistroMouseExited(MouseEvent evt) {
        setStatusMessage(0, "");
    }

    /**
     * Marks a change and, when a registration number is present, clears it together with the
     * doctor name; setMedico and carregaReceita therefore write the number after choosing the
     * council.
     */
    private void jCBConselhoItemStateChanged(ItemEvent evt) {
        hasChanged = true;
        if (!jFTFNumeroRegistro.getText().isEmpty()) {
            jFTFNumeroRegistro.setText("");
            jTFMedico.setText("");
        }
    }

    /**
     * Keeps the patient name for change detection.
     */
    private void jFTFPacienteFocusGained(FocusEvent evt) {
        setStatusMessage(1, "Clique para inserir o paciente.");
        oldPaciente = jFTFPaciente.getText();
    }

    private void jCBTipoDocumentoMouseEntered(MouseEvent evt) {
        if (jCBTipoDocumento.getSelectedItem().toString().trim().isEmpty()) {
            setStatusMessage(1, "Clique para alterar o tipo do documento");
        } else if (jCBTipoDocumento.isEnabled()) {
            setStatusMessage(2,
                    "Tipo do documento já inserido. Clique para alterar o tipo do documento");
        } else {
            setStatusMessage(2,
                    "Tipo do documento já inserido.");
        }
    }

    /**
     * Keeps the CID and, when it is blank, removes the formatter so the field starts as plain
     * empty text; jFTFCIDKeyTyped installs a mask again on the next key.
     */
    private void jFTFCIDFocusGained(FocusEvent evt) {
        setStatusMessage(1,
                "Clique para inserir o Nº do Doc. de Identidade do paciente.");
        oldCid = jFTFCID.getText();
        if (oldCid.trim().isEmpty()) {

            jFTFCID.setFormatterFactory(null);
            jFTFCID.setText("");
        }
    }

    private void jFTFPacienteMouseEntered(MouseEvent evt) {
        if (jFTFPaciente.getText().trim().isEmpty() && jFTFPaciente.isEnabled()) {
            setStatusMessage(1, "Clique para inserir o paciente.");
        } else if (jFTFPaciente.isEnabled()) {
            setStatusMessage(2,
                    "Paciente já inserido. Clique para editar o paciente.");
        } else {
            setStatusMessage(2,
                    "Paciente já inserido.");
        }
    }

    /**
     * Marks a change when the name differs from the one at focus gain.
     */
    private void jFTFPacienteFocusLost(FocusEvent evt) {
        setStatusMessage(0, "");
        if (!jFTFPaciente.getText().equals(oldPaciente)) {
            hasChanged = true;
        }
    }

    private void jFTFPacienteMouseExited(MouseEvent evt) {
        setStatusMessage(0, "");
    }

    private void jFTFIdadeFocusGained(FocusEvent evt) {
        setStatusMessage(1,
                "Clique para inserir o valor de idade do paciente.");
        oldIdade = jFTFIdade.getText();
    }

    /**
     * Marks a change when the age differs from the value at focus gain.
     */
    private void jFTFIdadeFocusLost(FocusEvent evt) {
        if (!jFTFIdade.getText().equals(oldIdade)) {
            hasChanged = true;
        }

        // An empty age keeps its empty text on focus loss instead of reverting to the last valid
        // number.
        if (jFTFIdade.getText().isEmpty()) {
            jFTFIdade.setFocusLostBehavior(JFormattedTextField.PERSIST);

        }
        setStatusMessage(0, "");
    }

    private void jFTFIdadeMouseEntered(MouseEvent evt) {
        if (jFTFIdade.getText().trim().isEmpty() && jFTFIdade.isEnabled()) {
            setStatusMessage(1,
                    "Clique para inserir o valor de idade do paciente.");
        } else if (jFTFIdade.isEnabled()) {
            setStatusMessage(2,
                    "Idade do paciente já inserida. Clique para editar o valor de idade do paciente.");
        } else {
            setStatusMessage(2,
                    "Idade do paciente já inserida.");
        }
    }

    private void jFTFIdadeMouseExited(MouseEvent evt) {
        setStatusMessage(0, "");
    }

    private void jCBUnidadeIdadeFocusGained(FocusEvent evt) {
        setStatusMessage(1,
                "Clique para selecionar a unidade de idade do paciente.");
    }

    private void jCBUnidadeIdadeMouseEntered(MouseEvent evt) {
        if (jCBUnidadeIdade.getSelectedItem().toString().trim().isEmpty() && jCBUnidadeIdade.isEnabled()) {
            setStatusMessage(1,
                    "Clique para selecionar a unidade de idade do paciente.");
        } else if (jCBUnidadeIdade.isEnabled()) {
            setStatusMessage(2,
                    "Unidade da idade do paciente já inserida. Clique para editar a unidade de idade do paciente.");
        } else {
            setStatusMessage(2,
                    "Unidade da idade do paciente já inserida.");
        }
    }

    private void jCBUnidadeIdadeFocusLost(FocusEvent evt) {
        setStatusMessage(0, "");
    }

    private void jCBUnidadeIdadeMouseExited(MouseEvent evt) {
        setStatusMessage(0, "");
    }

    private void jCBSexoFocusGained(FocusEvent evt) {
        setStatusMessage(1, "Clique para selecionar o sexo biológico do paciente.");
    }

    private void jCBSexoMouseEntered(MouseEvent evt) {//GEN-FIRST:event_jCBSexoMouseEntered
        if (jCBSexo.getSelectedItem().toString().trim().isEmpty() && jCBSexo.isEnabled()) {
            setStatusMessage(1, "Clique para selecionar o sexo biológico do paciente.");
        } else if (jCBSexo.isEnabled()) {
            setStatusMessage(2, "Sexo biológico já selecionado. Clique para editar o sexo biológico do paciente.");
        } else {
            setStatusMessage(2, "Sexo biológico já selecionado.");
        }
    }//GEN-LAST:event_jCBSexoMouseEntered

    private void jCBSexoFocusLost(FocusEvent evt) {//GEN-FIRST:event_jCBSexoFocusLost
        setStatusMessage(0, "");
    }//GEN-LAST:event_jCBSexoFocusLost

    private void jCBSexoMouseExited(MouseEvent evt) {//GEN-FIRST:event_jCBSexoMouseExited
        setStatusMessage(0, "");
    }//GEN-LAST:event_jCBSexoMouseExited

    /**
     * Marks a change, and keeps an empty CID as typed on focus loss.
     */
    private void jFTFCIDFocusLost(FocusEvent evt) {//GEN-FIRST:event_jFTFCIDFocusLost
        String jFTFCIDText = this.jFTFCID.getText();

        if (!jFTFCIDText.equals(this.oldCid)) {
            this.hasChanged = true;
        }

        if (isCidEmpty()) {
            this.jFTFCID.setFocusLostBehavior(JFormattedTextField.PERSIST);
        }

        setStatusMessage(0, "");
    }//GEN-LAST:event_jFTFCIDFocusLost

    /**
     * Installs a MaskFormatter built from mascara and then writes Text into the field. A bad mask
     * is logged, and the field is left unchanged.
     */
    private void alterarFormatoDoCampoCid(final String mascara, String Text) {
        try {
            this.jFTFCID.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter(mascara)));
            this.jFTFCID.setText(Text);
        } catch (ParseException ex) {
            Logger.getLogger(TelaReceitas.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void jFTFCIDMouseEntered(MouseEvent evt) {//GEN-FIRST:event_jFTFCIDMouseEntered
        if (jFTFCID.getText().trim().isEmpty() && jFTFCID.isEnabled()) {
            setStatusMessage(1, "Clique para inserir o CID do paciente.");
        } else if (jFTFCID.isEnabled()) {
            setStatusMessage(2, "CID já inserido. Clique para editar o CID do paciente.");
        } else {
            setStatusMessage(2, "CID já inserido.");
        }
    }//GEN-LAST:event_jFTFCIDMouseEntered

    private void jFTFCIDMouseExited(MouseEvent evt) {//GEN-FIRST:event_jFTFCIDMouseExited
        setStatusMessage(0, "");
    }//GEN-LAST:event_jFTFCIDMouseExited


    private void jCheckBoxUsoContinuoMouseEntered(MouseEvent evt) {//GEN-FIRST:event_jCheckBoxUsoContinuoMouseEntered
        if (jCheckBoxUsoContinuo.isEnabled()) {
            setStatusMessage(1, "Clique para informar o medicamento nesta receita é de uso contínuo.");
        }
    }//GEN-LAST:event_jCheckBoxUsoContinuoMouseEntered

    private void jCheckBoxUsoContinuoFocusGained(FocusEvent evt) {//GEN-FIRST:event_jCheckBoxUsoContinuoFocusGained
        setStatusMessage(1, "Clique para informar o medicamento nesta receita é de uso contínuo.");
    }//GEN-LAST:event_jCheckBoxUsoContinuoFocusGained

    private void jCheckBoxUsoContinuoFocusLost(FocusEvent evt) {//GEN-FIRST:event_jCheckBoxUsoContinuoFocusLost
        setStatusMessage(0, "");
    }//GEN-LAST:event_jCheckBoxUsoContinuoFocusLost

    private void jCheckBoxUsoContinuoMouseExited(MouseEvent evt) {//GEN-FIRST:event_jCheckBoxUsoContinuoMouseExited
        setStatusMessage(0, "");
    }//GEN-LAST:event_jCheckBoxUsoContinuoMouseExited

    private void jBtnLimparMouseEntered(MouseEvent evt) {//GEN-FIRST:event_jBtnLimparMouseEntered
        if (jBtnLimpar.isEnabled()) {
            setStatusMessage(1, "Clique para limpar a tela.");
        }
    }//GEN-LAST:event_jBtnLimparMouseEntered

    private void jBtnLimparFocusGained(FocusEvent evt) {//GEN-FIRST:event_jBtnLimparFocusGained
        setStatusMessage(1, "Clique para limpar a tela.");
    }//GEN-LAST:event_jBtnLimparFocusGained

    private void jBtnLimparFocusLost(FocusEvent evt) {//GEN-FIRST:event_jBtnLimparFocusLost
        setStatusMessage(0, "");
    }//GEN-LAST:event_jBtnLimparFocusLost

    private void jBtnLimparMouseExited(MouseEvent evt) {//GEN-FIRST:event_jBtnLimparMouseExited
        setStatusMessage(0, "");
    }//GEN-LAST:event_jBtnLimparMouseExited

    private void jBtnSalvarFocusGained(FocusEvent evt) {//GEN-FIRST:event_jBtnSalvarFocusGained
        setStatusMessage(1, "Clique aqui para salvar as informações inseridas.");
    }//GEN-LAST:event_jBtnSalvarFocusGained

    private void jBtnSalvarMouseEntered(MouseEvent evt) {//GEN-FIRST:event_jBtnSalvarMouseEntered
        if (jBtnSalvar.isEnabled()) {
            setStatusMessage(1, "Clique aqui para salvar as informações inseridas.");
        }
    }//GEN-LAST:event_jBtnSalvarMouseEntered

    private void jBtnSalvarFocusLost(FocusEvent evt) {//GEN-FIRST:event_jBtnSalvarFocusLost
        setStatusMessage(0, "");
    }//GEN-LAST:event_jBtnSalvarFocusLost

    private void jBtnSalvarMouseExited(MouseEvent evt) {//GEN-FIRST:event_jBtnSalvarMouseExited
        setStatusMessage(0, "");
    }//GEN-LAST:event_jBtnSalvarMouseExited

    private void jBtnFecharFocusGained(FocusEvent evt) {//GEN-FIRST:event_jBtnFecharFocusGained
        setStatusMessage(1, "Clique aqui para fechar a tela.");
    }//GEN-LAST:event_jBtnFecharFocusGained

    private void jBtnFecharMouseEntered(MouseEvent evt) {//GEN-FIRST:event_jBtnFecharMouseEntered
        setStatusMessage(1, "Clique aqui para fechar a tela.");
    }//GEN-LAST:event_jBtnFecharMouseEntered

    private void jBtnFecharFocusLost(FocusEvent evt) {//GEN-FIRST:event_jBtnFecharFocusLost
        setStatusMessage(0, "");
    }//GEN-LAST:event_jBtnFecharFocusLost

    private void jBtnFecharMouseExited(MouseEvent evt) {//GEN-FIRST:event_jBtnFecharMouseExited
        setStatusMessage(0, "");
    }//GEN-LAST:event_jBtnFecharMouseExited

    /**
     * Switches the shown receipt into edit mode: the flags for editing and lots are set, the
     * doctor of the shown registration is looked up, and the receipt is reloaded so
     * getControladoDoOrcamento applies the edit rules. The fields are then enabled and the filter
     * is locked until a save resets the form.
     */
    private void jBtnEditarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBtnEditarActionPerformed
        WaitTask<Boolean> waitTask = new WaitTask<Boolean>(this, "Aguarde", "Recuperando informações de produtos controlados.") {
            @Override
            protected Boolean processarTarefa() throws Exception {
                hasChanged = true;
                isEditMode = true;
                isLoteEnabled = true;
                // Loads medico from the registration shown, so that a save in edit mode has the
                // doctor's cdCtr.
                buscaMedicoCRM(1);

                List<ReceitasControlados> receitasControlados = null;
                try {
                    receitasControlados = getReceitasControladosGlobal();
                } catch (Exception ex) {
                    try {
                        throw new AplicacaoException("Não foi possível recuperar as receitas controladas.");
                    } catch (AplicacaoException e) {
                    }
                }

                // The filter index becomes a list position by removing the "Sem Receita" entry
                // when it is present.
                carregaReceita(receitasControlados.get(jCBoxFiltrarReceita.getSelectedIndex() - (precisaDeReceita ? 1 : 0)));
                ativaCampos(true);

                // The patient fields stay editable only for type 4.
                if (jCbTipoReceita.getSelectedIndex() != 4) {
                    enablePaciente(false);
                }

                jBtnEditar.setEnabled(false);
                // Locking the filter keeps the selected index, which setClienteReceita uses to
                // find the receipt, from changing during the edit.
                jCBoxFiltrarReceita.setEnabled(false);
                return true;
            }

        };
        waitTask.execute();

    }//GEN-LAST:event_jBtnEditarActionPerformed

    /**
     * The item listeners of the age unit, sex and continuous-use controls only mark the form as
     * changed.
     */
    private void jCBUnidadeIdadeItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jCBUnidadeIdadeItemStateChanged
        this.hasChanged = true;
    }//GEN-LAST:event_jCBUnidadeIdadeItemStateChanged

    private void jCBSexoItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jCBSexoItemStateChanged
        this.hasChanged = true;
    }//GEN-LAST:event_jCBSexoItemStateChanged

    private void jCheckBoxUsoContinuoItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jCheckBoxUsoContinuoItemStateChanged
        this.hasChanged = true;
    }//GEN-LAST:event_jCheckBoxUsoContinuoItemStateChanged

    private void jCBSexoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCBSexoActionPerformed
    }//GEN-LAST:event_jCBSexoActionPerformed

    /**
     * Chooses the CID mask from the length of the current text without its first dot: two
     * characters or fewer get "U##", more get "U##.###". In a MaskFormatter, U takes a letter and
     * shows it in upper case, and # takes a digit. Example: "F32.1" becomes "F321", length 4, so
     * the long mask is installed with that text.
     */
    private void jFTFCIDKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jFTFCIDKeyTyped
        String jFTFCIDText = this.jFTFCID.getText();
        String valorCIDSemMascara = jFTFCIDText.replaceAll("(.+?)\\.(.+)", "$1$2").trim();

        // Ajusta a máscara conforme o tamanho do CID digitado
        if (valorCIDSemMascara.length() <= 2) {
            alterarFormatoDoCampoCid("U##", valorCIDSemMascara.replaceAll("(.+?)\\.", "$1").trim());
        } else {
            alterarFormatoDoCampoCid("U##.###", valorCIDSemMascara);
        }

    }//GEN-LAST:event_jFTFCIDKeyTyped

    private void jBtnImprimirFocusGained(FocusEvent evt) {//GEN-FIRST:event_jBtnImprimirFocusGained
        
    }//GEN-LAST:event_jBtnImprimirFocusGained

    private void jBtnImprimirFocusLost(FocusEvent evt) {//GEN-FIRST:event_jBtnImprimirFocusLost
        
    }//GEN-LAST:event_jBtnImprimirFocusLost

    private void jBtnImprimirMouseEntered(MouseEvent evt) {//GEN-FIRST:event_jBtnImprimirMouseEntered
        setStatusMessage(1, "Clique aqui para imprimir");
    }//GEN-LAST:event_jBtnImprimirMouseEntered

    private void jBtnImprimirMouseExited(MouseEvent evt) {//GEN-FIRST:event_jBtnImprimirMouseExited
        setStatusMessage(0, "");
    }//GEN-LAST:event_jBtnImprimirMouseExited

    /**
     * The print button prints only the receipt selected in the filter.
     */
    private void jBtnImprimirActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jBtnImprimirActionPerformed
        imprimirReceita();
    }

    /**
     * Prints the receipt selected in the filter, mapping the filter index to a list position as
     * Editar does. With the company's isFlagEtiquetaPadrao set, it prints at once through
     * FrmImpressaoReceita; otherwise it shows that window next to this one. Printer errors are
     * logged, not shown.
     */
    private void imprimirReceita() {
        List<ReceitasControlados> receitasControlados = getReceitasControladosGlobal();
        ReceitasControlados receita = receitasControlados.get(jCBoxFiltrarReceita.getSelectedIndex() - (this.precisaDeReceita ? 1 : 0));

        List<ImpressoraTermicaGeraTemplate> impressoraConfig = new ArrayList<>();
        // The generic-swap flag is read from the checkbox on the form, not from the stored
        // receipt.
        ImpressoraTermicaGeraTemplate impressora = new ImpressoraTermicaGeraTemplate(receita, this.jCheckBoxAceitaGenerico.isSelected(), this.orcamento);
        impressoraConfig.add(impressora);
        FrmImpressaoReceita modal = new FrmImpressaoReceita(this, true, impressoraConfig);

        if (RegistryOrcamento.getEmpresaAtual().isFlagEtiquetaPadrao()) {
            try {
                modal.imprimirRecibo(impressoraConfig);
            } catch (PrinterException | PrintException ex) {
                Logger.getLogger(TelaListaDeOrcamentos.class.getName()).log(Level.SEVERE, null, ex);
            }

        } else {
            modal.setLocationRelativeTo(this);
            modal.setVisible(true);
        }

    }

    private void jBtnImprimirMouseClicked(MouseEvent evt) {//GEN-FIRST:event_jBtnImprimirMouseClicked

    }//GEN-LAST:event_jBtnImprimirMouseClicked

    private void jCheckBoxAceitaGenericoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxAceitaGenericoActionPerformed

    }//GEN-LAST:event_jCheckBoxAceitaGenericoActionPerformed

    private void jCBTelefoneActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCBTelefoneActionPerformed

    }//GEN-LAST:event_jCBTelefoneActionPerformed

    private void jCBTelefoneMouseExited(MouseEvent evt) {//GEN-FIRST:event_jCBTelefoneMouseExited
        setStatusMessage(0, "");
    }//GEN-LAST:event_jCBTelefoneMouseExited

    /**
     * The first hint depends only on the text being blank, whether or not the field is enabled.
     */
    private void jCBCEPMouseEntered(MouseEvent evt) {//GEN-FIRST:event_jCBCEPMouseEntered
        if (jCBCEP.getText().trim().isEmpty()) {
            setStatusMessage(1, "Clique para inserir o CEP");
        } else if (jCBCEP.isEnabled()) {
            setStatusMessage(2, "CEP já definido. Clique para editar o CEP.");
        } else {
            setStatusMessage(2, "CEP já definido.");
        }
    }//GEN-LAST:event_jCBCEPMouseEntered

    private void jCBTelefoneMouseEntered(MouseEvent evt) {//GEN-FIRST:event_jCBTelefoneMouseEntered
        if (jCBTelefone.getText().trim().isEmpty()) {
            setStatusMessage(1, "Clique para inserir o telefone");
        } else if (jCBTelefone.isEnabled()) {
            setStatusMessage(2, "Telefone já definido. Clique para editar o telefone.");
        } else {
            setStatusMessage(2, "Telefone já definido.");
        }
    }//GEN-LAST:event_jCBTelefoneMouseEntered

    private void jCBCEPActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCBCEPActionPerformed

    }//GEN-LAST:event_jCBCEPActionPerformed

    private void jCBCEPMouseExited(MouseEvent evt) {//GEN-FIRST:event_jCBCEPMouseExited
        setStatusMessage(0, "");
    }//GEN-LAST:event_jCBCEPMouseExited

    /**
     * Looks up the address for the CEP when the field loses focus; an empty field does nothing.
     */
    private void jCBCEPFocusLost(FocusEvent evt) {//GEN-FIRST:event_jCBCEPFocusLost

        try {

            if (this.jCBCEP.getText().equals("") || this.jCBCEP.getText().equals(null)) {

                return;

            }

            WaitTask<Boolean> waitTask = new WaitTask<Boolean>(this, "Aguarde", "Buscando CEP") {
                @Override
                protected Boolean processarTarefa() throws Exception {

                    List<String> msg = new ArrayList<>();
                    // Messages from the receipt date check go into the same list, so a failing
                    // date also stops the lookup and appears in this dialog.
                    doValidaData(msg);

                    // Only an 8-character CEP is looked up, for example eight digits typed without
                    // a hyphen. Any other length clears the address fields and resets the address
                    // UF to "MG".
                    if (jCBCEP.getText().length() != 8) {
                        msg.add("CEP inválido");
                        jCBCEP.setText("");
                        jCBEndereco.setText("");
                        jCBBairro.setText("");
                        jCBCidade.setText("");
                        jCBUFComprador1.setSelectedItem("MG");
                        jCBComplemento.setText("");
                    }
                    if (!msg.isEmpty()) {

                        String message = msg.toString();
                        message = message.replaceAll("(\\[)|(\\])", " ");

                        ImageIcon icon = new ImageIcon(getClass().getResource("/br/zenrotec/orcamento/client/resources/icones/warning.png"));
                        Image image = icon.getImage();
                        Image newimg = image.getScaledInstance(32, 32, java.awt.Image.SCALE_SMOOTH);
                        icon = new ImageIcon(newimg);
                        JOptionPane.showMessageDialog(self, message, "Erro durante a validação", JOptionPane.WARNING_MESSAGE, icon);

                        return false;
                    }

                    // BuscaCEP returns the response as text. A response that contains the exact
                    // text "erro": true, with one space after the colon, counts as an unknown CEP
                    // and clears the address fields as above.
                    String retorno = BuscaCEP.sendRequest(jCBCEP.getText());
                    
                        if (retorno.contains("\"erro\": true")) {
                            msg.add("CEP inválido ");
                            jCBCEP.setText("");
                            jCBEndereco.setText("");
                            jCBBairro.setText("");
                            jCBCidade.setText("");
                            jCBUFComprador1.setSelectedItem("MG");
                            jCBComplemento.setText("");
                        }
                        if (!msg.isEmpty()) {

                            String message = msg.toString();
                            message = message.replaceAll("(\\[)|(\\])", " ");

                            ImageIcon icon = new ImageIcon(getClass().getResource("/br/zenrotec/orcamento/client/resources/icones/warning.png"));
                            Image image = icon.getImage();
                            Image newimg = image.getScaledInstance(32, 32, java.awt.Image.SCALE_SMOOTH);
                            icon = new ImageIcon(newimg);
                            JOptionPane.showMessageDialog(self, message, "Erro durante a validação", JOptionPane.WARNING_MESSAGE, icon);
                            

                            return false;
                        }

                
                        
                    
                    // Jackson maps the response onto EnderecoCEP. Street, district, city and UF
                    // are copied into the form, and the complement is left as typed.
                    ObjectMapper mapper = new ObjectMapper();
                    EnderecoCEP resposta = mapper.readValue(retorno, EnderecoCEP.class);

                    jCBEndereco.setText(resposta.getLogradouro());
                    jCBBairro.setText(resposta.getBairro());
                    jCBCidade.setText(resposta.getLocalidade());
                    jCBUFComprador1.setSelectedItem(resposta.getUf());

                    return true;
                }

            };
            waitTask.execute();
        } catch (Exception ex) {
            // Exceptions thrown while building or starting the task are logged.
            Logger.getLogger(TelaReceitas.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_jCBCEPFocusLost

    private void jCBUFComprador1MouseExited(MouseEvent evt) {//GEN-FIRST:event_jCBUFComprador1MouseExited
        setStatusMessage(0, "");
    }//GEN-LAST:event_jCBUFComprador1MouseExited

    /**
     * Same hint pattern as the other buyer fields, for the address UF.
     */
    private void jCBUFComprador1MouseEntered(MouseEvent evt) {//GEN-FIRST:event_jCBUFComprador1MouseEntered
        if (jCBUFComprador1.getSelectedItem().toString().trim().isEmpty()) {
            setStatusMessage(1, "Clique para selecionar a UF do endereço do comprador");
        } else if (jCBUFComprador1.isEnabled()) {
            setStatusMessage(2, "UF já definida. Clique para editar a UF do endereço do comprador.");
        } else {
            setStatusMessage(2, "UF já definida.");
        }
    }//GEN-LAST:event_jCBUFComprador1MouseEntered

    private void jCBUFComprador1FocusLost(FocusEvent evt) {//GEN-FIRST:event_jCBUFComprador1FocusLost
    }//GEN-LAST:event_jCBUFComprador1FocusLost

    private void jCBUFComprador1FocusGained(FocusEvent evt) {//GEN-FIRST:event_jCBUFComprador1FocusGained
    }//GEN-LAST:event_jCBUFComprador1FocusGained

    private void jCBUFComprador1ItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_jCBUFComprador1ItemStateChanged
    }//GEN-LAST:event_jCBUFComprador1ItemStateChanged

    private void jCBCidadeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCBCidadeActionPerformed

    }//GEN-LAST:event_jCBCidadeActionPerformed

    private void jCBCidadeMouseExited(MouseEvent evt) {//GEN-FIRST:event_jCBCidadeMouseExited
        setStatusMessage(0, "");
    }//GEN-LAST:event_jCBCidadeMouseExited

    private void jCBCidadeMouseEntered(MouseEvent evt) {//GEN-FIRST:event_jCBCidadeMouseEntered
        if (jCBCidade.getText().trim().isEmpty()) {
            setStatusMessage(1, "Clique para inserir a cidade");
        } else if (jCBCidade.isEnabled()) {
            setStatusMessage(2, "Cidade já definida. Clique para editar a cidade.");
        } else {
            setStatusMessage(2, "Cidade já definida.");
        }
    }//GEN-LAST:event_jCBCidadeMouseEntered

    private void jCBBairroActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCBBairroActionPerformed

    }//GEN-LAST:event_jCBBairroActionPerformed

    private void jCBBairroMouseExited(MouseEvent evt) {//GEN-FIRST:event_jCBBairroMouseExited
        setStatusMessage(0, "");
    }//GEN-LAST:event_jCBBairroMouseExited

    private void jCBBairroMouseEntered(MouseEvent evt) {//GEN-FIRST:event_jCBBairroMouseEntered
        if (jCBBairro.getText().trim().isEmpty()) {
            setStatusMessage(1, "Clique para inserir o bairro");
        } else if (jCBBairro.isEnabled()) {
            setStatusMessage(2, "Bairro já definido. Clique para editar o bairro.");
        } else {
            setStatusMessage(2, "Bairro já definido.");
        }
    }//GEN-LAST:event_jCBBairroMouseEntered

    private void jCBEnderecoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCBEnderecoActionPerformed

    }//GEN-LAST:event_jCBEnderecoActionPerformed

    private void jCBEnderecoMouseExited(MouseEvent evt) {//GEN-FIRST:event_jCBEnderecoMouseExited
        setStatusMessage(0, "");
    }//GEN-LAST:event_jCBEnderecoMouseExited

    private void jCBEnderecoMouseEntered(MouseEvent evt) {//GEN-FIRST:event_jCBEnderecoMouseEntered
        if (jCBEndereco.getText().trim().isEmpty()) {
            setStatusMessage(1, "Clique para inserir o endereço");
        } else if (jCBEndereco.isEnabled()) {
            setStatusMessage(2, "Endereço já definido. Clique para editar o endereço.");
        } else {
            setStatusMessage(2, "Endereço já definido.");
        }
    }//GEN-LAST:event_jCBEnderecoMouseEntered

    private void jCBUFCompradorMouseExited(MouseEvent evt) {//GEN-FIRST:event_jCBUFCompradorMouseExited
        setStatusMessage(0, "");
    }//GEN-LAST:event_jCBUFCompradorMouseExited

    private void jCBUFCompradorMouseEntered(MouseEvent evt) {//GEN-FIRST:event_jCBUFCompradorMouseEntered
        if (jCBUFComprador.getSelectedItem().toString().trim().isEmpty()) {
            setStatusMessage(1, "Clique para selecionar a UF do endereço do comprador");
        } else if (jCBUFComprador.isEnabled()) {
            setStatusMessage(2, "UF já definida. Clique para editar a UF do endereço do comprador.");
        } else {
            setStatusMessage(2, "UF já definida.");
        }
    }//GEN-LAST:event_jCBUFCompradorMouseEntered

    private void jCBUFCompradorFocusLost(FocusEvent evt) {//GEN-FIRST:event_jCBUFCompradorFocusLost
        setStatusMessage(0, "");
    }//GEN-LAST:event_jCBUFCompradorFocusLost

    private void jCBUFCompradorFocusGained(FocusEvent evt) {//GEN-FIRST:event_jCBUFCompradorFocusGained
        setStatusMessage(1, "Clique para selecionar a UF do documento do comprador.");
    }//GEN-LAST:event_jCBUFCompradorFocusGained

    /**
     * A change of the document UF only marks the form as changed.
     */
    private void jCBUFCompradorItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_jCBUFCompradorItemStateChanged
        this.hasChanged = true;
    }//GEN-LAST:event_jCBUFCompradorItemStateChanged

    private void jCBOrgaoExpedidorMouseExited(MouseEvent evt) {//GEN-FIRST:event_jCBOrgaoExpedidorMouseExited
        setStatusMessage(0, "");
    }//GEN-LAST:event_jCBOrgaoExpedidorMouseExited

    private void jCBOrgaoExpedidorMouseEntered(MouseEvent evt) {//GEN-FIRST:event_jCBOrgaoExpedidorMouseEntered
        if (jCBOrgaoExpedidor.getSelectedItem().toString().trim().isEmpty()) {
            setStatusMessage(1, "Clique para alterar o órgão expedidor do documento do comprador.");
        } else if (jCBOrgaoExpedidor.isEnabled()) {
            setStatusMessage(2, "Órgão expedidor já definido. Clique para editar o órgão expedidor do documento do comprador.");
        } else {
            setStatusMessage(2, "Órgão expedidor já definido.");
        }
    }//GEN-LAST:event_jCBOrgaoExpedidorMouseEntered

    private void jCBOrgaoExpedidorFocusLost(FocusEvent evt) {//GEN-FIRST:event_jCBOrgaoExpedidorFocusLost
        setStatusMessage(0, "");
    }//GEN-LAST:event_jCBOrgaoExpedidorFocusLost

    private void jCBOrgaoExpedidorFocusGained(FocusEvent evt) {//GEN-FIRST:event_jCBOrgaoExpedidorFocusGained
        setStatusMessage(1, "Clique para alterar o órgão expedidor do documento do comprador.");
    }//GEN-LAST:event_jCBOrgaoExpedidorFocusGained

    /**
     * A change of the issuing body only marks the form as changed.
     */
    private void jCBOrgaoExpedidorItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_jCBOrgaoExpedidorItemStateChanged
        this.hasChanged = true;
    }//GEN-LAST:event_jCBOrgaoExpedidorItemStateChanged

    private void jFTFNumDocumentoMouseExited(MouseEvent evt) {
        setStatusMessage(0, "");
    }

    private void jFTFNumDocumentoMouseEntered(MouseEvent evt) {
        if (jFTFNumDocumento.getText().trim().isEmpty()) {
            setStatusMessage(1, "Clique para inserir o número do documento do comprador.");
        } else if (jFTFNumDocumento.isEnabled()) {
            setStatusMessage(2, "Documento já inserido. Clique para editar o número do documento do comprador.");
        } else {
            setStatusMessage(2, "Documento já inserido.");
        }
    }

    /**
     * Marks a change when the document number differs from the one at focus gain.
     */
    private void jFTFNumDocumentoFocusLost(FocusEvent evt) {
        setStatusMessage(0, "");
        if (!jFTFNumDocumento.getText().equals(oldNumeroDocumento)) {
            hasChanged = true;
        }
    }

    /**
     * Keeps the number for change detection and selects an existing number so typing replaces it.
     */
    private void jFTFNumDocumentoFocusGained(FocusEvent evt) {
        if (jFTFNumDocumento.getText().isEmpty()) {
            setStatusMessage(1, "Clique para inserir o número do documento do comprador.");
        } else {
            setStatusMessage(2, "Documento já inserido. Clique para editar o número do documento do comprador.");
            jFTFNumDocumento.selectAll();
        }
        this.oldNumeroDocumento = jFTFNumDocumento.getText();
    }

    private void jCBTipoDocumentoMouseExited(MouseEvent evt) {
        setStatusMessage(0, "");
    }

    private void jCBTipoDocumentoFocusLost(FocusEvent evt) {
        setStatusMessage(0, "");
    }

    private void jCBTipoDocumentoFocusGained(FocusEvent evt) {
        setStatusMessage(1, "Clique para alterar o tipo do documento");
    }

    /**
     * A change of the document type only marks the form as changed.
     */
    private void jCBTipoDocumentoItemStateChanged(ItemEvent evt) {
        this.hasChanged = true;
    }

    private void JFTFCompradorMouseExited(MouseEvent evt) {
        setStatusMessage(0, "");
    }

    private void JFTFCompradorMouseEntered(MouseEvent evt) {
        if (JFTFComprador.getText().isEmpty()) {
            setStatusMessage(1, "Clique para inserir o responsável por esta compra.");
        } else {
            setStatusMessage(2, "Comprador já definido. Clique para editar o responsável por esta compra.");
        }
    }

    /**
     * Marks a change when the buyer name differs from the one at focus gain.
     */
    private void JFTFCompradorFocusLost(FocusEvent evt) {
        if (!JFTFComprador.getText().equals(this.oldComprador)) {
            this.hasChanged = true;
        }
        setStatusMessage(0, "");
    }

    /**
     * Keeps the buyer name for change detection.
     */
    private void JFTFCompradorFocusGained(FocusEvent evt) {
        if (JFTFComprador.getText().isEmpty()) {
            setStatusMessage(1, "Clique para inserir o responsável por esta compra.");
        } else {
            setStatusMessage(2, "Comprador já definido. Clique para editar o responsável por esta compra.");
        }
        this.oldComprador = JFTFComprador.getText();
    }

    private void jCBComplementoMouseEntered(MouseEvent evt) {
    }

    private void jCBComplementoMouseExited(MouseEvent evt) {
    }

    private void jCBComplementoActionPerformed(ActionEvent evt) {
    }

    /**
     * F1 pressed on the print button prints the selected receipt.
     */
    private void jBtnImprimirKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_F1) {
            imprimirReceita();
        }
    }

    /**
     * Marks the next UF change as made by the user.
     */
    private void jCBUFReceitaMouseClicked(MouseEvent evt) {
        mudancaManual = true;
    }

    /**
     * Builds one print template per stored receipt and prints them together, either directly or
     * through the print window, as isFlagEtiquetaPadrao decides. All the templates use the current
     * state of the generic-swap checkbox.
     */
    private void handleImprimir(ArrayList<ReceitasControlados> rc) {
        List<ReceitasControlados> receitasControlados = getReceitasControladosGlobal();
        List<ImpressoraTermicaGeraTemplate> templates = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        for (ReceitasControlados item : receitasControlados) {
            ImpressoraTermicaGeraTemplate impressora = new ImpressoraTermicaGeraTemplate(item, jCheckBoxAceitaGenerico.isSelected(), orcamento);
            templates.add(impressora);
        }
        System.out.println(text);
        FrmImpressaoReceita modal = new FrmImpressaoReceita(this, true, templates);
        if (RegistryOrcamento.getEmpresaAtual().isFlagEtiquetaPadrao()) {
            try {
                modal.imprimirRecibo(templates);
            } catch (PrinterException | PrintException ex) {
                Logger.getLogger(TelaListaDeOrcamentos.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            modal.setLocationRelativeTo(this);
            modal.setVisible(true);
        }
    }

    /**
     * Returns false without a message for an empty field. Text that is not a long, or a negative
     * number, raises an AplicacaoException that TelaError shows, and also returns false. Any other
     * value, zero included, gives true.
     */
    private boolean validaNumeroReceita() {
        if (jFTFNumReceita.getText().isEmpty()) {
            return false;
        } else {
            try {
                long numeroReceita;
                try {
                    numeroReceita = Long.parseLong(jFTFNumReceita.getText());
                } catch (Exception ex) {
                    throw new AplicacaoException("Não foi possível converter o Número da Receita para um número.");
                }
                if (numeroReceita < 0) {
                    throw new AplicacaoException("O Número da Receita não pode ser negativo.");
                } else if (numeroReceita != 0 && numeroReceita > Long.MAX_VALUE) {
                    throw new AplicacaoException("O Número de Receita é maior do que o esperado.");
                } else {
                    return true;
                }
            } catch (Exception ex) {
                TelaError.exibirMensagem(this, ex);
            }
        }
        return false;
    }

    /**
     * Opens the doctor search with the service's parameters and asks for the "codigo" column of
     * the chosen row. The result goes into the registration field and lookup type 2 runs. If the
     * search parameters cannot be loaded, a message is shown and nothing changes.
     */
    private void pesquisaMedico() {
        TelaConsulta telaConsulta;
        try {
            telaConsulta = new TelaConsulta(this, servico.getParametrosMedico());
            telaConsulta.setObtemResultadoPeloNomeDaColuna(true);
            telaConsulta.setNomeDaColunaDoResultado("codigo");
        } catch (AplicacaoException e) {
            JOptionPane.showMessageDialog(this, e.getMessage());
            return;
        }
        telaConsulta.setVisible(true);
        jFTFNumeroRegistro.setText(telaConsulta.getResultado().trim());
        buscaMedicoCRM(2);
    }

    /**
     * Loads medico for the registration number, the receipt UF and the council shown. A blank
     * registration clears the doctor, and a number equal to the loaded doctor's NrDoc skips the
     * call. A service error shows its message and keeps the previous medico. Any other miss clears
     * the doctor fields and shows a not-found message.
     */
    private void buscaMedicoCRM(int tipo) {
        if (jFTFNumeroRegistro.getText().trim().isEmpty()) {
            limparMedico();
            return;
        }
        if (medico != null && jFTFNumeroRegistro.getText().equals(medico.getNrDoc())) {
            return;
        }
        try {
            // A number beyond the int range does not parse. Example: "99999999999" shows the
            // conversion message, and the empty result then also brings the not-found message.
            int crm = Integer.parseInt(jFTFNumeroRegistro.getText());
            try {
                medico = servico.getMedico(1, crm, tipo, jCBUFReceita.getSelectedItem().toString(), jCBConselho.getSelectedItem().toString());
            } catch (AplicacaoException e) {
                JOptionPane.showMessageDialog(this, e.getMessage());
                return;
            }
        } catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(this,
                    String.format("Erro tentando converter %s em inteiro. Método: buscarMedicoCRM.", jFTFNumeroRegistro.getText()));
            medico = null;
        }
        // A found doctor fills the council, UF, registration and name through setMedico.
        if (medico != null) {
            setMedico();
            jFTFNumeroRegistro.getText();
        } else {
            limparMedico();
            setStatusMessage(5, "Erro. Médico pode ser recuperado.");
            JOptionPane.showMessageDialog(this,
                    "Médico não cadastrado, bloqueado ou inativo. \n"
                    + "Verificar cadastro: \n"
                    + "Gestão Configuração -> Cadastros básicos -> Médicos -> Cadastro");
        }
    }

    /**
     * Clears the doctor and restores the default UF "MG" and council "CRM".
     */
    private void limparMedico() {
        medico = null;
        jFTFNumeroRegistro.setText("");
        jTFMedico.setText("");
        jCBUFReceita.setSelectedItem("MG");
        jCBConselho.setSelectedItem("CRM");
    }

    /**
     * mudancaManual is cleared first so the UF change below does not clear the doctor. The council
     * goes before the registration number because the council handler clears a non-empty number.
     * The council position is cdTpDoc minus one.
     */
    private void setMedico() {
        this.mudancaManual = false;
        jCBConselho.setSelectedIndex(medico.getCdTpDoc() - 1);
        jCBUFReceita.setSelectedItem(medico.getUfDoc().toUpperCase());
        jFTFNumeroRegistro.setText("" + medico.getNrDoc().trim());
        jTFMedico.setText(medico.getNmMedico());
        setStatusMessage(4, "Parabéns. Médico recuprado com sucesso.");
    }

    /**
     * Turns each issuing body into a combo entry with its code, its description and its position
     * as indice, like comboTpDoc.
     */
    private List<ArrayCombo> comboOrgExpedidor(List<OrcamentoReceitaDocExp> orgExpedidor) {
        List<ArrayCombo> combo = new ArrayList<>();
        int index = 0;
        for (OrcamentoReceitaDocExp orgExpedidorDoc : orgExpedidor) {
            ArrayCombo arrayCombo = new ArrayCombo();
            arrayCombo.setCodigo(orgExpedidorDoc.getCdOrgExp());
            arrayCombo.setDescricao(orgExpedidorDoc.getDsOrcExp());
            arrayCombo.setVlrExtra("");
            arrayCombo.setIndice(index);
            combo.add(arrayCombo);
            index++;
        }
        return combo;
    }

    /**
     * Loads the issuing bodies into the combo and preselects one by code, as
     * setCarregaTipoDocumento does for document types.
     */
    private void setCarregaOrgExpedidor() {
        try {
            aOrgExpedidor = comboOrgExpedidor(servico.getComboOrgExpedidor());
            if (aOrgExpedidor != null && !aOrgExpedidor.isEmpty()) {
                carregarCombo(jCBOrgaoExpedidor, aOrgExpedidor);
                // Pre-selects the issuing body with code 50
                for (ArrayCombo item : aOrgExpedidor) {
                    if (item.getCodigo() == 50) {
                        jCBOrgaoExpedidor.setSelectedIndex(item.getIndice());
                    }
                }
            } else {
                JOptionPane.showMessageDialog(this, "Nenhum item cadastrado como órgão expedidor!\n" + "Tabela:  EST_SNGPC_ORG_EXP_DOC");
            }
        } catch (AplicacaoException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage());
        }
    }

    /**
     * TelaError.exibirMensagem takes an exception, so the text is wrapped in an AplicacaoException
     * first.
     */
    private void doExibeErro(String mensagem) {
        try {
            throw new AplicacaoException(mensagem);
        } catch (AplicacaoException ae) {
            TelaError.exibirMensagem(this, ae);
            return;
        }
    }

}
