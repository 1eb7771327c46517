package br.zenrotec.orcamento.client.apresentacao;

import br.zenrotec.core.exececao.AplicacaoException;
import br.zenrotec.core.util.MensagemUtil;
import br.zenrotec.core.util.panel.WaitTask;
import br.zenrotec.orcamento.client.offline.services.ServicoAdapter;
import br.zenrotec.orcamento.client.scannercaptura.FrmDocumento;
import br.zenrotec.orcamento.client.tablesmodel.TableOrcamentoItemControlado;
import br.zenrotec.orcamento.entidade.ArrayCombo;
import br.zenrotec.orcamento.entidade.ClienteOrcamento;
import br.zenrotec.orcamento.entidade.ClienteReceitas;
import br.zenrotec.orcamento.entidade.ClienteSNGPC;
import br.zenrotec.orcamento.entidade.Documento;
import br.zenrotec.orcamento.entidade.Medico;
import br.zenrotec.orcamento.entidade.Orcamento;
import br.zenrotec.orcamento.entidade.OrcamentoItensControlados;
import br.zenrotec.orcamento.entidade.ParAplicacao;
import br.zenrotec.orcamento.entidade.ReceitasControlados;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.List;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Prescription entry screen for the controlled items of a budget.
 */
public class TelaReceitas extends WindowModal {

    /**
     * The service and the branch parameters are taken once from the registry when the screen is
     * created.
     */
    private final ServicoAdapter servico = RegistryOrcamento.getServico();
    private List<ArrayCombo> aTipoDoc;
    private List<ArrayCombo> aOrgExpedidor;
    private List<ArrayCombo> aFiltroReceita;
    private java.awt.Window owner;
    private Medico medico;
    private ClienteOrcamento infCliente;
    private final ParAplicacao parFilial = RegistryOrcamento.getParAplicacao();

    private List<OrcamentoItensControlados> itensControlados;
    private int cdVend;
    private Collection<Documento> documentosRelacionados;
    private ArrayList<ClienteReceitas> clienteReceitas;
    private Boolean hasChanged;
    private ReceitasControlados receitasControlados = null;

    private Orcamento orcamento;
    private Window self = this;
    private boolean isEditMode = false;
    private boolean isLoteEnabled = true;
    private boolean precisaDeReceita = false;

    /**
     * Sets the prescription date to the local current date and time.
     */
    private void resetDataReceita() {
        GregorianCalendar gc = new GregorianCalendar();
        setjTFTData(gc);
    }

    @Override
    public void keyPressed(java.awt.event.KeyEvent ek) {
        super.keyPressed(ek);
        // Enter moves focus to the next field instead of triggering an action.
        if (ek.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
            java.awt.Component c = ek.getComponent();
            c.transferFocus();
        }
        if (ek.getKeyCode() == java.awt.event.KeyEvent.VK_ESCAPE) {
            sairAplicacao();
        }
        // The F1, F2 and F3 shortcuts act only while the matching button is enabled, so they
        // follow the same state as the buttons.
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

    private void limpaCampos() {
        resetDataReceita();
        jCbTipoReceita.setSelectedIndex(0);
        medico = null;
        jCBUFReceita.setSelectedItem(RegistryOrcamento.getEmpresaAtual().getFilial().getUfFilial());
        jFTFIdade.setText("");
        jCBUnidadeIdade.setSelectedIndex(0);
        jFTFNumReceita.setText("");
        // This runs after the branch UF above, so "MG" is the UF that stays selected. Line 113
        // does the same for the buyer UF.
        jCBUFReceita.setSelectedItem("MG");
        jCBConselho.setSelectedItem("CRM");
        jFTFNumeroRegistro.setText("");
        jTFMedico.setText("");

        // Buyer data is cleared unless a client is attached and the buyer name is empty. In that
        // case, the fields loaded for the client are kept.
        if (!JFTFComprador.getText().isEmpty() || infCliente == null) {
            JFTFComprador.setText("");
            jCBTipoDocumento.setSelectedItem(0);
            jFTFNumDocumento.setText("");
            jCBOrgaoExpedidor.setSelectedItem(0);
            jCBUFComprador.setSelectedItem(RegistryOrcamento.getEmpresaAtual().getFilial().getUfFilial());
            jCBEndereco.setText("");
            jCBBairro.setText("");
            jCBCEP.setText("");
            jCBTelefone.setText("");
            jCBCidade.setText("");
            jCBUFComprador1.setSelectedItem(0);
            jCBComplemento.setText("");
        }
        jCBUFComprador.setSelectedItem("MG");
        jFTFPaciente.setText("");
        jFTFIdade.setText("");
        jCBUnidadeIdade.setSelectedItem(0);
        jCBSexo.setSelectedItem(0);
        jFTFCID.setText("");
        jCheckBoxUsoContinuo.setSelected(false);
        // Continuous use is both unchecked and disabled after a clear.
        jCheckBoxUsoContinuo.setEnabled(false);
        jCBSexo.setSelectedIndex(0);
        jFTFCID.setText("");

    }

    /**
     * Compares the prescription date with the database server's date, not the local clock. Both
     * are formatted as yyyyMMdd and read as numbers, so numeric order matches calendar order and
     * the time of day is ignored. A prescription dated the same day as the server therefore
     * passes. If the server date cannot be read, its message is shown and the date is rejected.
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

    private void setClienteReceita() {
        System.out.println("Entrei no setClienteReceita");
        TableOrcamentoItemControlado model = (TableOrcamentoItemControlado) jTblProdutos.getModel();
        List<OrcamentoItensControlados> listaItensControlados = model.getAll();
        System.out.println(listaItensControlados.size());
        // The new receipt's id is one past the current count of global receipts. With two receipts
        // already held, the id is 3; with no list yet, it starts at 1.
        int idReceita = getReceitasControladosGlobal() != null ? getReceitasControladosGlobal().size() + 1 : 1;
        SimpleDateFormat SD2 = new SimpleDateFormat("dd/MM/yyyy");
        if (!isEditMode) {
            try {
                ClienteReceitas clienteReceitas = new ClienteReceitas();
                clienteReceitas.setCdCli(infCliente != null
                        ? Integer.parseInt(infCliente.getCdCli()) : parFilial.getCdCliPadrao());
                clienteReceitas.setCdEmp(RegistryOrcamento.getEmpresaAtual().getCdEmp());
                clienteReceitas.setCdFilial(RegistryOrcamento.getCdFilial());
                // A doctor must already be chosen here, because medico is read without a null
                // check.
                clienteReceitas.setCdCtr(medico.getCdCtr());
                // The combo's selected index is stored as the receipt type code.
                clienteReceitas.setCdTpReceita(jCbTipoReceita.getSelectedIndex());
                clienteReceitas.setCdUsu(cdVend);
                clienteReceitas.setDtReceita(SD2.parse(jTFTData.getText()));
                clienteReceitas.setNrReceita(0L);
                clienteReceitas.setIdReceita(idReceita);
                clienteReceitas.setIsUsoContinuo(jCheckBoxUsoContinuo.isSelected());
                clienteReceitas.setCheckboxTrocaMedicamento(jCheckBoxAceitaGenerico.isSelected());

                // Types 0 and 4 take their number from the service sequence, and the number is
                // echoed back into the field. If the service fails, the number stays at the 0 set
                // just above.
                if (jCbTipoReceita.getSelectedIndex() == 0 || jCbTipoReceita.getSelectedIndex() == 4) {

                    try {
                        clienteReceitas.setNrReceita(servico.getNextReceitaBranca());
                        jFTFNumReceita.setText(String.valueOf(clienteReceitas.getNrReceita()));
                    } catch (AplicacaoException e) {

                    }
                } else {
                    // Other types use the typed number; anything that is not a number also leaves
                    // it at 0.
                    try {
                        clienteReceitas.setNrReceita(Long.parseLong(jFTFNumReceita.getText()));
                    } catch (NumberFormatException e) {

                    }
                }

                clienteReceitas.setNmPaciente(jFTFPaciente.getText() == null ? "" : jFTFPaciente.getText());
                // An age that does not parse leaves the age unset instead of stopping the save.
                try {
                    clienteReceitas.setIdade(Integer.parseInt(jFTFIdade.getText()));
                } catch (NumberFormatException e) {

                }
                // Gives the CID a value before the guarded assignment below.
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
                // The combo index is used straight as a position in aOrgExpedidor, so the combo
                // and the list must keep the same order. The same holds for aTipoDoc on the next
                // line.
                clienteReceitas.setCdOrgExp(aOrgExpedidor.get(jCBOrgaoExpedidor.getSelectedIndex()).getCodigo());
                clienteReceitas.setCdTpDoc(aTipoDoc.get(jCBTipoDocumento.getSelectedIndex()).getCodigo());
                clienteReceitas.setUfComprador(jCBUFComprador1.getSelectedItem().toString());
                clienteReceitas.setComplementoComprador(jCBComplemento.getText());

                // S marks the branch's default client and G marks any other client.
                if (clienteReceitas.getCdCli() == parFilial.getCdCliPadrao()) {
                    clienteReceitas.setClienteSNGPC(ClienteSNGPC.S);
                } else {
                    clienteReceitas.setClienteSNGPC(ClienteSNGPC.G);
                }

                ReceitasControlados r = new ReceitasControlados();
                r.setMedicoReceita(medico);
                r.setClienteReceitas(clienteReceitas);

                // Only selected items with a non-zero prescription quantity are linked. The link
                // runs both ways: the receipt lists the item, and the item's product lists the
                // receipt.
                for (OrcamentoItensControlados ois : listaItensControlados) {
                    if (ois.isSelected() && ois.getQtdeReceita() != 0) {
                        r.addOrcamentoItensControlados(ois);
                        ois.getOi().getProduto().addReceitasControlados(r);
                    }
                }

                // With CRM per product, the receipt is not added to the global list and is
                // reachable only through the linked products.
                if (!parFilial.isCrmPorProduto()) {
                    RegistryOrcamento.addReceitaControladosGlobal(r);
                }

                if (parFilial.isExigirImagemReceitaControlado()) {
                    boolean resposta = MensagemUtil.questiona(this, "Deseja incluir arquivo de receita ao orçamento?");
                    if (resposta) {
                        new FrmDocumento(this, documentosRelacionados).setVisible(true);
                    }
                }

            } catch (NumberFormatException | ParseException ex) {
                JOptionPane.showMessageDialog(this, "Receita inválida motivo: " + ex.getMessage());
            }
        } else {
            try {
                // When precisaDeReceita is set, the filter combo holds one leading entry that has
                // no receipt behind it. Subtracting one maps the combo index back onto the global
                // receipt list, so combo index 3 becomes list index 2.
                int selecao = jCBoxFiltrarReceita.getSelectedIndex() - (precisaDeReceita ? 1 : 0);
                ReceitasControlados receita = getReceitasControladosGlobal().get(selecao);
                System.out.println("Id receita: " + receita.getClienteReceitas().getIdReceita());
                receita.getClienteReceitas().setCdCli(infCliente != null
                        ? Integer.parseInt(infCliente.getCdCli()) : parFilial.getCdCliPadrao());
                receita.getClienteReceitas().setCdEmp(1);
                receita.getClienteReceitas().setCdFilial(RegistryOrcamento.getCdFilial());
                // With no doctor chosen, the council id is read from the registration number
                // field, which must then hold an integer.
                receita.getClienteReceitas()
                        .setCdCtr(medico != null ? medico.getCdCtr()
                                : Integer.parseInt(jFTFNumeroRegistro.getText()));
                receita.getClienteReceitas().setCdTpReceita(jCbTipoReceita.getSelectedIndex());
                receita.getClienteReceitas().setCdUsu(cdVend);
                receita.getClienteReceitas().setDtReceita(SD2.parse(jTFTData.getText()));
                receita.getClienteReceitas().setNrReceita(0L);
                receita.getClienteReceitas().setIdReceita(receita.getClienteReceitas().getIdReceita());
                receita.getClienteReceitas().setIsUsoContinuo(jCheckBoxUsoContinuo.isSelected());
                receita.getClienteReceitas().setCheckboxTrocaMedicamento(jCheckBoxAceitaGenerico.isSelected());

                if (jCbTipoReceita.getSelectedIndex() == 0 || jCbTipoReceita.getSelectedIndex() == 4) {

                    try {
                        receita.getClienteReceitas().setNrReceita(servico.getNextReceitaBranca());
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
                receita.setMedicoReceita(medico);
                // Keeps both sides of the link in step with the current selection. Unselected
                // items drop this receipt from their product. Selected items gain it on both sides
                // without duplicates, and a product with no list yet gets one through
                // addReceitasControlados.
                for (OrcamentoItensControlados ois : listaItensControlados) {
                    if (!ois.isSelected()) {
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
                JOptionPane.showMessageDialog(this, "Receita inválida motivo: " + ex.getMessage());
            }

        }

        String msgRetorno = "Receita adicionada com sucesso.";
        String tituloRetorno = "Receita adicionada";
        // When editing from the budget list, the budget is saved through the owner. If that save
        // fails, the method returns before the success message and before the reset, so the screen
        // stays in edit mode.
        if (isEditMode && owner instanceof TelaListaDeOrcamentos) {
            Boolean atualizadoComSucesso = ((TelaListaDeOrcamentos) owner).atualizaOrcamento(orcamento, this);
            if (!atualizadoComSucesso) {
                return;
            }
            tituloRetorno = "Receita Atualizada";
            msgRetorno = "Receita Atualizada com sucesso.";
        }
        ImageIcon icon = new ImageIcon(getClass().getResource(
                "/br/zenrotec/orcamento/client/resources/icones/success.png"));
        Image image = icon.getImage();
        // Scales the icon to 32x32 so it fits the dialog whatever the size of the resource.
        Image newimg = image.getScaledInstance(32, 32, java.awt.Image.SCALE_SMOOTH);
        icon = new ImageIcon(newimg);
        // 2 is JOptionPane.WARNING_MESSAGE. The custom icon is shown in place of that type's
        // default icon.
        JOptionPane.showMessageDialog(self, msgRetorno, tituloRetorno, 2, icon);

        // Runs behind a wait dialog. It clears the form, reloads the budget's controlled items,
        // returns the flags to new-entry mode and rebuilds the receipt filter combo.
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
                    aFiltroReceita = comboFiltroReceita();
                    carregarCombo(jCBoxFiltrarReceita, aFiltroReceita);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(self, ex.getMessage());
                }
                // Focus goes to the filter combo when there are controlled items to pick from, and
                // to the close button otherwise.
                if (itensControlados != null && !itensControlados.isEmpty()) {
                    jCBoxFiltrarReceita.requestFocus();
                } else {
                    jBtnFechar.requestFocus();
                }
                return true;
            }

        };

        waitTask.execute();
    }

    /**
     * A CID field that is null, empty, blank, or only "." counts as empty.
     */
    private boolean isCidEmpty() {
        return jFTFCID.getText() == null
                || jFTFCID.getText().isEmpty()
                || jFTFCID.getText().trim().equals(".")
                || jFTFCID.getText().trim().equals("");
    }

    // Variables declaration - do not modify
    private javax.swing.JFormattedTextField JFTFComprador;
    private javax.swing.JButton jBtnEditar;
    private javax.swing.JButton jBtnFechar;
    private javax.swing.JButton jBtnImprimir;
    private javax.swing.JButton jBtnLimpar;
    private javax.swing.JButton jBtnSalvar;
    private javax.swing.JTextField jCBBairro;
    private javax.swing.JTextField jCBCEP;
    private javax.swing.JTextField jCBCidade;
    private javax.swing.JTextField jCBComplemento;
    private javax.swing.JComboBox<String> jCBConselho;
    private javax.swing.JTextField jCBEndereco;

    private javax.swing.JComboBox<String> jCBOrgaoExpedidor;
    private javax.swing.JComboBox<String> jCBSexo;
    private javax.swing.JTextField jCBTelefone;
    private javax.swing.JComboBox<String> jCBTipoDocumento;
    private javax.swing.JComboBox<String> jCBUFComprador;
    private javax.swing.JComboBox<String> jCBUFComprador1;
    private javax.swing.JComboBox<String> jCBUFReceita;
    private javax.swing.JComboBox<String> jCBUnidadeIdade;
    private javax.swing.JComboBox<String> jCBoxFiltrarReceita;
    private javax.swing.JComboBox<String> jCbTipoReceita;
    private javax.swing.JCheckBox jCheckBoxAceitaGenerico;
    private javax.swing.JCheckBox jCheckBoxUsoContinuo;
    private javax.swing.JFormattedTextField jFTFCID;
    private javax.swing.JFormattedTextField jFTFIdade;
    private javax.swing.JFormattedTextField jFTFNumDocumento;
    private javax.swing.JFormattedTextField jFTFNumReceita;
    private javax.swing.JFormattedTextField jFTFNumeroRegistro;
    private javax.swing.JFormattedTextField jFTFPaciente;

    private javax.swing.JTextField jTFMedico;
    private javax.swing.JFormattedTextField jTFTData;
    private javax.swing.JTable jTblProdutos;
}
