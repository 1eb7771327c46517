package br.zenrotec.orcamento.client.apresentacao;

import br.zenrotec.core.exececao.AplicacaoException;
import br.zenrotec.core.util.panel.WaitTask;
import br.zenrotec.orcamento.client.tablesmodel.TableOrcamentoItemControlado;
import br.zenrotec.orcamento.entidade.Medico;
import br.zenrotec.orcamento.entidade.OrcamentoItensControlados;
import br.zenrotec.orcamento.entidade.ReceitasControlados;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class TelaReceitas extends WindowModal {

    private Medico medico;
    private final Object[] options = {"Sim", "Não"};

    /**
     * Unboxed in sairAplicacao, so it must hold a value before the window can be closed.
     */
    private Boolean hasChanged;

    private ReceitasControlados receitasControlados = null;

    /**
     * Snapshots taken on focus gained and compared on focus lost. Only a real change of text sets
     * hasChanged.
     */
    private String oldNumeroReceita;
    private String oldNumeroRegistro;
    private String oldPaciente;
    private String oldIdade;
    private String oldCid;

    /**
     * Selects which RegistryOrcamento global this window reads and writes. It also makes every
     * close clear that global unless the user saves.
     */
    private boolean limparReceitasGlobal = false;
    /**
     * Only when this is true does a UF change discard the chosen doctor. Changes made with it
     * false keep the doctor.
     */
    private boolean mudancaManual;

    private JFormattedTextField JFTFComprador;
    private JButton jBtnEditar;
    private JComboBox<String> jCBSexo;
    private JComboBox<String> jCBTipoDocumento;
    private JComboBox<String> jCBUnidadeIdade;
    private JComboBox<String> jCbTipoReceita;
    private JCheckBox jCheckBoxUsoContinuo;
    private JFormattedTextField jFTFCID;
    private JFormattedTextField jFTFIdade;
    private JFormattedTextField jFTFNumReceita;
    private JFormattedTextField jFTFNumeroRegistro;

    private JFormattedTextField jFTFPaciente;
    private JTextField jTFMedico;
    private JFormattedTextField jTFTData;
    private JTable jTblProdutos;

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
        // Must test the same flag as getReceitasControladosGlobal, so reads and writes hit the
        // same global.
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

        // The save prompt appears only when something was edited and the table has at least one
        // item. An empty table closes without asking, even after edits.
        if (hasChanged && !orcamentoItens.isEmpty()) {
            ImageIcon icon = new ImageIcon(getClass()
                    .getResource(
                            "/br/zenrotec/orcamento/client/resources/icones/warning.png"));
            Image image = icon.getImage();
            // The resource icon is scaled to 32x32 before being shown in the dialog.
            Image newimg = image.getScaledInstance(32, 32, Image.SCALE_SMOOTH);
            icon = new ImageIcon(newimg);

            int response = JOptionPane.showOptionDialog(this,
                    "Há informações não salvas. Deseja salvar antes de sair?",
                    "Salvar antes de sair?", JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE, icon, options, JOptionPane.YES_OPTION);

            // Only an explicit "Não" discards the list and closes. "Sim" and dismissing the dialog
            // (CLOSED_OPTION) both go to doObrigaDados, so the window is not closed from here on
            // those paths.
            if (response == JOptionPane.NO_OPTION) {
                // Writing null to the global drops the list built in this window.
                setReceitasControladosGlobal(null);
                dispose();
                setVisible(false);
            } else {
                doObrigaDados();
            }

        } else {

            // In carimbo mode, leaving without pending changes still clears the carimbo global. In
            // the regular mode, the global list is left as it was.
            if (limparReceitasGlobal) {
                setReceitasControladosGlobal(null);
            }
            dispose();
            setVisible(false);
        }
    }

    /**
     * Closing the window goes through the same unsaved-changes check as the Fechar button.
     */
    private void exitForm(WindowEvent evt) {
        sairAplicacao();
    }

    private void jFTFNumReceitaFocusLost(FocusEvent evt) {
        // hasChanged is set before validation, so even a rejected number counts as an edit.
        if (!jFTFNumReceita.getText().equals(oldNumeroReceita)) {
            hasChanged = true;
        }
        boolean validaNumeroReceita = validaNumeroReceita();
        if (!validaNumeroReceita) {
            jFTFNumReceita.selectAll();
        }
        setStatusMessage(0, "");
    }

    private void jFTFNumReceitaFocusGained(FocusEvent evt) {
        jFTFNumReceita.selectAll();
        if (jFTFNumReceita.getText().equals("0")) {
            setStatusMessage(3, "O número da receita não pode ser 0");
        } else {
            setStatusMessage(1, "Informe o número da receita.");
        }
        // Snapshot taken on focus gained and compared in jFTFNumReceitaFocusLost.
        oldNumeroReceita = jFTFNumReceita.getText();
    }

    private void jBtnSearchActionPerformed(ActionEvent evt) {
        pesquisaMedico();
    }

    private void jFTFNumeroRegistroFocusLost(FocusEvent evt) {

        // Strips mask characters and anything else that is not a digit, so "12.345" becomes
        // "12345". A field holding only mask characters skips the doctor search.
        if (jFTFNumeroRegistro.getText().replaceAll("\\D", "").equals("")) {
            return;
        }

        WaitTask<Boolean> waitTask = new WaitTask<Boolean>(this,
                "Aguarde", "Procurando médico.") {

            @Override
            protected Boolean processarTarefa() throws Exception {
                // The search is expected to leave medico null when no doctor is found. In that
                // case focus stays on the registration field.
                TelaReceitas.this.buscaMedicoCRM(1);
                if (TelaReceitas.this.medico != null) {
                    TelaReceitas.this.setStatusMessage(4,
                            "Parabéns. Médico recuprado com sucesso.");
                    TelaReceitas.this.JFTFComprador.requestFocus();
                }
                // Compared with the snapshot from jFTFNumeroRegistroFocusGained. Typing the same
                // number again does not mark the form as changed.
                if (!TelaReceitas.this.jFTFNumeroRegistro.getText().equals(TelaReceitas.this.oldNumeroRegistro)) {
                    TelaReceitas.this.hasChanged = true;
                }
                return true;
            }
        };
        waitTask.execute();
    }

    /**
     * JComboBox fires one event for the deselected item and one for the selected item, so this
     * runs twice per change. Every step is a plain reset, so the second run leaves the same state.
     * Index 0 disables the number and continuous use, index 4 enables continuous use and clears
     * the number, and any other index locks the patient fields.
     */
    private void jCbTipoReceitaItemStateChanged(ItemEvent evt) {
        jFTFNumeroRegistro.setText("");
        medico = null;
        jTFMedico.setText("");
        // Patient fields are re-enabled first so each branch below only has to disable what it
        // locks.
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
        // Set unconditionally, so even choosing the same kind again counts as an edit.
        hasChanged = true;
    }

    /**
     * Toggles every patient field together, so they are always all enabled or all disabled.
     */
    private void setEditPaciente(boolean isEnabled) {
        jFTFPaciente.setEnabled(isEnabled);
        jFTFIdade.setEnabled(isEnabled);
        jCBUnidadeIdade.setEnabled(isEnabled);
        jCBSexo.setEnabled(isEnabled);
        jFTFCID.setEnabled(isEnabled);
    }

    private void jBtnLimparActionPerformed(ActionEvent evt) {
        limpaCampos();
    }

    private void jBtnSalvarActionPerformed(ActionEvent evt) {
        // Saving and the "Sim" answer in sairAplicacao share doObrigaDados.
        doObrigaDados();
    }

    private void jBtnFecharActionPerformed(ActionEvent evt) {
        sairAplicacao();
    }

    private void jCBoxFiltrarReceitaFocusGained(FocusEvent evt) {
        setStatusMessage(1,
                "Clique para escolher uma receita já cadastrada ou trabalhar sobre uma nova.");
    }

    private void jCBoxFiltrarReceitaMouseEntered(MouseEvent evt) {
        setStatusMessage(1,
                "Clique para escolher uma receita já cadastrada ou trabalhar sobre uma nova.");
    }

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

    private void jTFTDataFocusGained(FocusEvent evt) {
        setStatusMessage(1, "Altere a data de emissão da receita.");
        setOldDate(jTFTData.getText());
    }

    private void jTFTDataFocusLost(FocusEvent evt) {
        setStatusMessage(0, "");
        List<String> msg = new ArrayList<>();

        // An unchanged date is left without validation and without setting hasChanged.
        if (!jTFTData.getText().equals(getOldDate())) {
            hasChanged = true;
            Date data = doValidaData(msg);

            // The date counts as valid only when it parsed to a non-null value and doValidaData
            // added no messages. Only then is validaDataReceita applied to it.
            if (null != data && msg.isEmpty()) {
                if (!validaDataReceita(data)) {
                    jTFTData.requestFocus();
                    resetDataReceita();
                    jTFTData.selectAll();
                    setStatusMessage(3,
                            "Data informada é inválida. Troque-a.");
                }
            } else {
                // The exception is thrown and caught right here. It only supplies the default text
                // when doValidaData reported nothing.
                try {
                    throw new AplicacaoException("Esta data é inválida.");
                } catch (AplicacaoException ex) {
                    if (!msg.isEmpty()) {
                        // List.toString gives "[a, b]". Removing the brackets shows "a, b" in the
                        // dialog.
                        String message = msg.toString();
                        message = message.replaceAll("(\\[)|(\\])", "");

                        ImageIcon icon = new ImageIcon(getClass().getResource(
                                "/br/zenrotec/orcamento/client/resources/icones/info.png"));
                        Image image = icon.getImage();
                        Image newimg = image.getScaledInstance(12, 32,
                                Image.SCALE_SMOOTH);
                        icon = new ImageIcon(newimg);

                        JOptionPane.showMessageDialog(this, message,
                                "Erro ao configurar a data.",
                                JOptionPane.WARNING_MESSAGE, icon);
                    } else {

                        ImageIcon icon = new ImageIcon(getClass().getResource(
                                "/br/zenrotec/orcamento/client/resources/icones/info.png"));
                        JOptionPane.showMessageDialog(this, ex.getMensagem(),
                                "Erro ao configurar a data.",
                                JOptionPane.WARNING_MESSAGE, icon);
                    }
                    // The date is reset and focus returned with the text selected, so the next
                    // keystroke replaces the rejected value.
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

    private void jTblProdutosMouseEntered(MouseEvent evt) {
        setStatusMessage(
                1,
                "Clique na caixa de seleção para selecionar um produto. Duplo clique em Qtde. Receita para editar.");
    }

    private void jCbTipoReceitaMouseEntered(MouseEvent evt) {
        // getSelectedItem must not be null here, so the combo is expected to always have a
        // selection.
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
        // Taken before the status message so jFTFNumeroRegistroFocusLost can detect an edit.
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

    private void jCBUFReceitaItemStateChanged(ItemEvent evt) {
        hasChanged = true;
        // Clearing the registration and name here also drops the doctor reference, so a doctor
        // from another UF is not kept.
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

    private void jCBConselhoItemStateChanged(ItemEvent evt) {
        hasChanged = true;
        // Registration and name are cleared only when a registration was entered. An empty form
        // just records the change.
        if (!jFTFNumeroRegistro.getText().isEmpty()) {
            jFTFNumeroRegistro.setText("");
            jTFMedico.setText("");
        }
    }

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

    private void jFTFCIDFocusGained(FocusEvent evt) {
        setStatusMessage(1,
                "Clique para inserir o Nº do Doc. de Identidade do paciente.");
        oldCid = jFTFCID.getText();
        // With no document number yet, the formatter is removed and the text cleared. An empty
        // field then holds no mask placeholder.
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

    private void jFTFIdadeFocusLost(FocusEvent evt) {
        if (!jFTFIdade.getText().equals(oldIdade)) {
            hasChanged = true;
        }

        // PERSIST keeps an empty field empty on focus loss, instead of the default behaviour that
        // reverts to the last valid value.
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

}
