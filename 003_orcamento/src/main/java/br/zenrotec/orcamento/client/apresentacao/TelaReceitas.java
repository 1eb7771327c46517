package br.zenrotec.orcamento.client.apresentacao;

import br.zenrotec.core.util.panel.WaitTask;
import br.zenrotec.orcamento.client.offline.services.ServicoAdapter;
import br.zenrotec.orcamento.client.tablesmodel.TableOrcamentoItemControlado;
import br.zenrotec.orcamento.entidade.ArrayCombo;
import br.zenrotec.orcamento.entidade.ClienteOrcamento;
import br.zenrotec.orcamento.entidade.ClienteReceitas;
import br.zenrotec.orcamento.entidade.Documento;
import br.zenrotec.orcamento.entidade.Medico;
import br.zenrotec.orcamento.entidade.Orcamento;
import br.zenrotec.orcamento.entidade.OrcamentoItens;
import br.zenrotec.orcamento.entidade.OrcamentoItensControlados;
import br.zenrotec.orcamento.entidade.ParAplicacao;
import br.zenrotec.orcamento.entidade.ReceitasControlados;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Modal window holding prescription data for the controlled items of a quote.
 */
public class TelaReceitas extends WindowModal {

    private final ServicoAdapter servico = RegistryOrcamento.getServico();
    private List<ArrayCombo> aTipoDoc;
    private List<ArrayCombo> aOrgExpedidor;
    private List<ArrayCombo> aFiltroReceita;
    private Window owner;
    private Medico medico;
    private ClienteOrcamento infCliente;
    private final ParAplicacao parFilial = RegistryOrcamento.getParAplicacao();
    private List<OrcamentoItens> itens;
    private List<OrcamentoItensControlados> itensControlados;
    private TableOrcamentoItemControlado tableOrcamentoItemControlado;
    private int cdVend;
    private final Object[] options = {"Sim", "Não"};
    private Collection<Documento> documentosRelacionados;
    private ArrayList<ClienteReceitas> clienteReceitas;
    private Boolean hasChanged;
    private ReceitasControlados receitasControlados = null;
    private Orcamento orcamento;
    private Window self = this;
    //Salva valores para comparar se teve mudança.
    private String oldDate;
    private String oldNumeroReceita;
    private String oldNumeroRegistro;
    private String oldComprador;
    private String oldNumeroDocumento;
    private String oldPaciente;
    private String oldIdade;
    private String oldCid;
    private boolean isEditMode = false;
    private boolean isLoteEnabled = true;
    private boolean showPrintButton = false;
    private boolean precisaDeReceita = false;
    private boolean limparReceitasGlobal = false;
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
    private JComboBox<String> jCBUFComprador;
    private JComboBox<String> jCBUFComprador1;
    private JComboBox<String> jCBUFReceita;
    private JComboBox<String> jCBUnidadeIdade;
    private JComboBox<String> jCBoxFiltrarReceita;
    private JComboBox<String> jCbTipoReceita;
    private JCheckBox jCheckBoxAceitaGenerico;
    private JCheckBox jCheckBoxUsoContinuo;
    private JFormattedTextField jFTFCID;
    private JFormattedTextField jFTFIdade;
    private JFormattedTextField jFTFNumDocumento;
    private JFormattedTextField jFTFNumReceita;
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
    private JTabbedPane jTabbedDadosComprador;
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
        super(owner, "");
        // Creates the Swing components. The constructor reads them from line 177 on, so this runs
        // before anything else.
        final WaitTask<Boolean> waitTask = new WaitTask<Boolean>(this, "Aguarde", "Iniciando os componentes da tela.") {
            @Override
            protected Boolean processarTarefa() throws Exception {
                try {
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
        // Closing from the title bar does not dispose the window by itself.
        this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        this.owner = owner;
        this.itens = itens;
        this.documentosRelacionados = documentosRelacionados;
        this.infCliente = clienteOrcamento;
        this.limparReceitasGlobal = limparReceitasGlobal;
        this.orcamento = orcamento;
        tableOrcamentoItemControlado = new TableOrcamentoItemControlado();
        jTblProdutos.setModel(tableOrcamentoItemControlado);
        this.cdVend = cdVend;
        this.showPrintButton = showPrintButton;
        jBtnImprimir.setEnabled(showPrintButton);
        // Set when any item needs a prescription or is SNGPC-controlled. It is only ever set to
        // true here.
        for (OrcamentoItens oi : this.itens) {
            if (oi.getProduto().getFlagRequerReceit() == 1 || oi.getProduto().getControleSngpc() == 1) {
                precisaDeReceita = true;
            }
        }
        final WaitTask<Boolean> waitTaskDadosPaciente = new WaitTask<Boolean>(this, "Aguarde", "Iniciando os componentes da tela.") {
            @Override
            protected Boolean processarTarefa() throws Exception {
                try {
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
                    configuraTabela();
                } catch (Exception ex) {
                    doExibeErro("Erro ao configurar exibição de produtos na tabela.");
                }
                return null;
            }
        };
        // Patient data, lists and table setup are loaded before the filter combo is read.
        waitTaskDadosPaciente.execute();
        waitTaskTipoDocumento.execute();
        waitTaskCargaOrgaoExpedidor.execute();
        waitTaskFiltroReceita.execute();
        waitTaskConfiguracaoTabela.execute();
        // Needs the filter list loaded just above to have at least one entry.
        jCBoxFiltrarReceita.setSelectedIndex(0);
        // The prescription date is reset only for a new quote, so an existing quote keeps its
        // date.
        if (novoOrcamento) {
            waitTaskResetDataReceita.execute();
        }
        // Cleared after loading, so the values filled in above do not count as user changes.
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
        // No print button, no quote, and global prescriptions are not cleared.
        this(owner, clienteOrcamento, itens, documentosRelacionados, cdVend, false, null, false, novoOrcamento);
    }

    private void setIcon() {
        setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/br/zenrotec/orcamento/client/resources/icones/itec.png")));

    }

    /**
     * Preenche os dados do comprador com o cliente do orçamento ou, se for o
     * cliente padrão, com a última receita global.
     */
    private void setCliente() {
        // The default client is detected by comparing its code as text. For a null or default
        // client, the buyer is copied from the most recent global prescription instead. getCdCli()
        // must not be null.
        if (infCliente != null && !infCliente.getCdCli().equals(String.valueOf(parFilial.getCdCliPadrao()))) {
            JFTFComprador.setText(infCliente.getRzCli());
            // A disabled patient field keeps its current text.
            if (jFTFPaciente.isEnabled()) {
                jFTFPaciente.setText(infCliente.getRzCli());
            }
            // Null and empty values both leave the field blank.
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
                // On a non-editable combo, selecting a value not in its list leaves the selection
                // unchanged.
                jCBUFComprador1.setSelectedItem("");
            } else {
                jCBUFComprador1.setSelectedItem(infCliente.getUf());
            }
        } else if (getReceitasControladosGlobal() != null && !(getReceitasControladosGlobal().isEmpty())) {
            // The last entry is taken as the most recent prescription.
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
            // getNrDocCli() must not be null. Document fields are only copied when a number
            // exists.
            if (!receita.getClienteReceitas().getNrDocCli().isEmpty()) {
                jFTFNumDocumento.setText(receita.getClienteReceitas().getNrDocCli());
                jCBUFComprador.setSelectedItem(receita.getClienteReceitas().getUfDoc());
                jCBOrgaoExpedidor.setSelectedItem(receita.getClienteReceitas().getCdOrgExp());
                jCBTipoDocumento.setSelectedItem(receita.getClienteReceitas().getCdOrgExp());
            }
        }
    }

    public boolean hasItemControlado() {
        boolean response = false;
        // The cast requires the list given to the constructor to be an ArrayList.
        ArrayList<OrcamentoItens> itens = (ArrayList<OrcamentoItens>) this.itens;
        for (OrcamentoItens oi : itens) {
            // True if at least one item is controlled. An empty list gives false.
            if (oi.getProduto().getProdutoControlado() == 1) {
                response = true;
            }
        }
        return response;
    }

    /**
     * Builds the table rows for one prescription. A null argument means a new prescription;
     * otherwise its rows are edited. Outside edit mode the row list is emptied first, while in
     * edit mode earlier rows are kept.
     */
    private void getControladoDoOrcamento(ReceitasControlados receitasControlados) {
        if (itensControlados == null) {
            this.itensControlados = new ArrayList<>();
        } else if (!isEditMode) {
            this.itensControlados.clear();
        }
        ArrayList<ReceitasControlados> receitasGlobal = getReceitasControladosGlobal();
        // Recomputed from scratch here. The first two branches only look at controlled products,
        // while the third looks at every item.
        this.precisaDeReceita = false;

        // No prescription is registered yet, so every controlled item is listed, with both
        // quantity arguments set to its full quantity.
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
                int quantidadeAlocada = 0;
                if (oi.getProduto().getProdutoControlado() == 1) {
                    OrcamentoItensControlados oic = new OrcamentoItensControlados(true, oi.getProduto().getCdProd() + " - " + oi.getProduto().getDsProd(), oi.getQt(), oi.getQt(), oi);
                    for (ReceitasControlados rc : receitasGlobal) {
                        for (OrcamentoItensControlados oicRc : rc.getOrcamentoItensControlados()) {
                            // Matches by product, not by quote line, so two lines of the same
                            // product share one allocated total. With quantity 10 and 3 plus 4
                            // already prescribed, the row gets saldo and quantity 3. At 10 or more
                            // allocated, the item gets no row.
                            if (oicRc.getProduto().equals(oic.getProduto())) {
                                quantidadeAlocada += oicRc.getQtdeReceita();
                            }
                            // This changes rows inside the global prescriptions: any row with zero
                            // saldo gets its saldo set back to its own prescription quantity.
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
            // A new list, so rows added or removed for the table do not change the prescription's
            // own list.
            itensControlados = new ArrayList<>(receitasControlados.getOrcamentoItensControlados());
            for (OrcamentoItens oi : itens) {
                int quantidadeAlocada = 0;
                boolean existe = false;
                if (oi.getProduto().getFlagRequerReceit() == 1 || oi.getProduto().getControleSngpc() == 1) {
                    this.precisaDeReceita = true;
                }
                // receitasGlobal is iterated here without a null check, so it must not be null
                // when a prescription is passed in.
                for (ReceitasControlados rc : receitasGlobal) {
                    if (rc.getClienteReceitas().getIdReceita() != receitasControlados.getClienteReceitas().getIdReceita()) {
                        for (OrcamentoItensControlados oicReceita : rc.getOrcamentoItensControlados()) {
                            // Unlike the new-prescription branch, this counts other prescriptions
                            // by quote item rather than by product.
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
                            existe = true;
                        } else if (oi.getProduto().getReceitasControlados() == null) {
                            for (OrcamentoItensControlados oicReceita : rc.getOrcamentoItensControlados()) {
                                if (oi.getProduto().getCdProd() == oicReceita.getOi().getProduto().getCdProd()) {
                                    existe = true;
                                    // Points the existing row at the current quote item and
                                    // records the prescription on the product, so later passes
                                    // take the branch above.
                                    oicReceita.setOi(oi);
                                    oi.getProduto().addReceitasControlados(rc);
                                }
                            }
                        }

                    }
                }
                // The item is neither allocated elsewhere nor in this prescription. It is only
                // offered in edit mode, and only when the product's SNGPC value is not the empty
                // string (null passes). Since nothing is allocated, saldo and quantity equal the
                // full item quantity.
                if (quantidadeAlocada == 0 && !existe) {
                    if (isEditMode == true && !"".equals(oi.getProduto().getSngpc())) {
                        OrcamentoItensControlados oic = new OrcamentoItensControlados(true, oi.getProduto().getCdProd() + " - " + oi.getProduto().getDsProd(), oi.getQt(), oi.getQt(), oi);
                        oic.setSaldo(oi.getQt() - quantidadeAlocada);
                        oic.setQtdeReceita(oi.getQt() - quantidadeAlocada);

                        // Deixa o item desmarcado para ser marcado novamente.
                        oic.setSelected(false);
                        // Only products with this flag set to 1 get a row.
                        if (oi.getProduto().getCdReceitaControlado() == 1) {
                            itensControlados.add(oic);
                        }
                    }
                } else if (isEditMode == false) {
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
        // The fields are never left null, so later code can use them without checks.
        if (itensControlados == null) {
            itensControlados = new ArrayList<>();
        }
        // With no rows there is nothing to save or clear, so focus moves to the close button.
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

        // Replaces all rows. The model must still be the TableOrcamentoItemControlado set in the
        // constructor, or the cast fails.
        TableOrcamentoItemControlado model = (TableOrcamentoItemControlado) jTblProdutos.getModel();
        model.clear();
        model.addList(itensControlados);
    }

}
