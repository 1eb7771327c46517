package br.zenrotec.orcamento.client.apresentacao;

import br.zenrotec.core.exececao.AplicacaoException;
import br.zenrotec.orcamento.client.offline.services.ServicoAdapter;
import br.zenrotec.orcamento.client.util.ImpressoraTermicaGeraTemplate;
import br.zenrotec.orcamento.entidade.ArrayCombo;
import br.zenrotec.orcamento.entidade.Medico;
import br.zenrotec.orcamento.entidade.Orcamento;
import br.zenrotec.orcamento.entidade.OrcamentoReceitaDocExp;
import br.zenrotec.orcamento.entidade.ReceitasControlados;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.PrintException;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class TelaReceitas extends WindowModal {

    private final ServicoAdapter servico = RegistryOrcamento.getServico();
    private List<ArrayCombo> aOrgExpedidor;
    private Medico medico;
    private Boolean hasChanged;
    private ReceitasControlados receitasControlados = null;
    private Orcamento orcamento;
    private String oldComprador;
    private String oldNumeroDocumento;
    private boolean mudancaManual;
    private JFormattedTextField JFTFComprador;
    private JComboBox<String> jCBConselho;
    private JComboBox<String> jCBOrgaoExpedidor;
    private JComboBox<String> jCBUFReceita;
    private JCheckBox jCheckBoxAceitaGenerico;
    private JFormattedTextField jFTFNumDocumento;
    private JFormattedTextField jFTFNumReceita;
    private JFormattedTextField jFTFNumeroRegistro;
    private JTextField jTFMedico;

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

    private void jFTFNumDocumentoFocusLost(FocusEvent evt) {
        setStatusMessage(0, "");
        if (!jFTFNumDocumento.getText().equals(oldNumeroDocumento)) {
            hasChanged = true;
        }
    }

    private void jFTFNumDocumentoFocusGained(FocusEvent evt) {
        if (jFTFNumDocumento.getText().isEmpty()) {
            setStatusMessage(1, "Clique para inserir o número do documento do comprador.");
        } else {
            setStatusMessage(2, "Documento já inserido. Clique para editar o número do documento do comprador.");
            // Selecting everything lets new typing replace the stored number.
            jFTFNumDocumento.selectAll();
        }
        // Captured on focus gain so that focus loss can compare against the value at entry.
        // hasChanged is only ever set to true in these handlers.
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

    private void JFTFCompradorFocusLost(FocusEvent evt) {
        if (!JFTFComprador.getText().equals(this.oldComprador)) {
            this.hasChanged = true;
        }
        setStatusMessage(0, "");
    }

    private void JFTFCompradorFocusGained(FocusEvent evt) {
        if (JFTFComprador.getText().isEmpty()) {
            setStatusMessage(1, "Clique para inserir o responsável por esta compra.");
        } else {
            setStatusMessage(2, "Comprador já definido. Clique para editar o responsável por esta compra.");
        }
        // Same entry snapshot as for the document number. Focus loss compares against it.
        this.oldComprador = JFTFComprador.getText();
    }

    private void jCBComplementoMouseEntered(MouseEvent evt) {
    }

    private void jCBComplementoMouseExited(MouseEvent evt) {
    }

    private void jCBComplementoActionPerformed(ActionEvent evt) {
    }

    private void jBtnImprimirKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_F1) {
            imprimirReceita();
        }
    }

    private void jCBUFReceitaMouseClicked(MouseEvent evt) {
        mudancaManual = true;
    }

    private void handleImprimir(ArrayList<ReceitasControlados> rc) {
        List<ReceitasControlados> receitasControlados = getReceitasControladosGlobal();
        List<ImpressoraTermicaGeraTemplate> imprimirReceita = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        // One template is built per prescription in the global list, all sharing the same
        // generic-acceptance flag and budget. An empty list gives the dialog an empty list.
        for (ReceitasControlados item : receitasControlados) {
            ImpressoraTermicaGeraTemplate impressora = new ImpressoraTermicaGeraTemplate(item, jCheckBoxAceitaGenerico.isSelected(), orcamento);
            imprimirReceita.add(impressora);
        }
        System.out.println(text);
        FrmImpressaoReceita modal = new FrmImpressaoReceita(this, true, imprimirReceita);
        // With the company's default-label flag set, printing starts directly and the dialog is
        // never shown.
        if (RegistryOrcamento.getEmpresaAtual().isFlagEtiquetaPadrao()) {
            try {
                modal.imprimirRecibo(imprimirReceita);
            } catch (PrinterException | PrintException ex) {
                Logger.getLogger(TelaListaDeOrcamentos.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            modal.setLocationRelativeTo(this);
            modal.setVisible(true);
        }
    }

    /**
     * An empty field returns false with no message. A non-numeric or negative value returns false
     * after an error dialog. Zero is accepted. A value too big for a long, such as
     * 9223372036854775808, fails in parseLong and gets the conversion message.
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

    private void buscaMedicoCRM(int tipo) {
        // A blank registration clears the doctor and restores the UF and council defaults.
        if (jFTFNumeroRegistro.getText().trim().isEmpty()) {
            limparMedico();
            return;
        }
        // Skips the lookup when the field already holds the loaded doctor's number, so repeated
        // calls make no service request. The comparison uses the raw, untrimmed text.
        if (medico != null && jFTFNumeroRegistro.getText().equals(medico.getNrDoc())) {
            return;
        }
        try {
            // A non-numeric value, or one above Integer.MAX_VALUE such as 3000000000, goes to the
            // catch below. That path sets medico to null, so it also reaches the else branch: the
            // fields are cleared and the not-registered dialog shows after the conversion message.
            int crm = Integer.parseInt(jFTFNumeroRegistro.getText());
            try {
                medico = servico.getMedico(1, crm, tipo, jCBUFReceita.getSelectedItem().toString(), jCBConselho.getSelectedItem().toString());
            } catch (AplicacaoException e) {
                JOptionPane.showMessageDialog(this, e.getMessage());
                // On a service error the previous doctor and the screen fields are left as they
                // were.
                return;
            }
        } catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(this,
                    String.format("Erro tentando converter %s em inteiro. Método: buscarMedicoCRM.", jFTFNumeroRegistro.getText()));
            medico = null;
        }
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

    private void limparMedico() {
        medico = null;
        jFTFNumeroRegistro.setText("");
        jTFMedico.setText("");
        jCBUFReceita.setSelectedItem("MG");
        jCBConselho.setSelectedItem("CRM");
    }

    private void setMedico() {
        // Reset because the combo changes below are programmatic. Only a mouse click on the UF
        // combo sets this flag to true.
        this.mudancaManual = false;
        // The council code is one-based and the combo index zero-based: code 1 selects the first
        // item. Code 0 gives -1, which clears the selection. A code past the item count makes
        // setSelectedIndex throw.
        jCBConselho.setSelectedIndex(medico.getCdTpDoc() - 1);
        // Upper-cased so a lowercase UF matches the combo items. A UF not in the list leaves the
        // current selection unchanged.
        jCBUFReceita.setSelectedItem(medico.getUfDoc().toUpperCase());
        jFTFNumeroRegistro.setText("" + medico.getNrDoc().trim());
        jTFMedico.setText(medico.getNmMedico());
        setStatusMessage(4, "Parabéns. Médico recuprado com sucesso.");
    }

    private List<ArrayCombo> comboOrgExpedidor(List<OrcamentoReceitaDocExp> orgExpedidor) {
        List<ArrayCombo> combo = new ArrayList<>();
        int index = 0;
        for (OrcamentoReceitaDocExp orgExpedidorDoc : orgExpedidor) {
            ArrayCombo arrayCombo = new ArrayCombo();
            arrayCombo.setCodigo(orgExpedidorDoc.getCdOrgExp());
            arrayCombo.setDescricao(orgExpedidorDoc.getDsOrcExp());
            arrayCombo.setVlrExtra("");
            // The index is the position in this list. The pre-selection in setCarregaOrgExpedidor
            // passes it to setSelectedIndex, so the combo must hold the items in this same order.
            arrayCombo.setIndice(index);
            combo.add(arrayCombo);
            index++;
        }
        return combo;
    }

    private void setCarregaOrgExpedidor() {
        try {
            aOrgExpedidor = comboOrgExpedidor(servico.getComboOrgExpedidor());
            if (aOrgExpedidor != null && !aOrgExpedidor.isEmpty()) {
                carregarCombo(jCBOrgaoExpedidor, aOrgExpedidor);
                // Pre-selects the issuing body with code 50
                for (ArrayCombo item : aOrgExpedidor) {
                    // There is no break, so if several entries carry code 50 the last one is
                    // selected. If none does, the combo keeps its default selection.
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
     * Wraps the text in an AplicacaoException so it is shown through TelaError like the other
     * errors.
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
