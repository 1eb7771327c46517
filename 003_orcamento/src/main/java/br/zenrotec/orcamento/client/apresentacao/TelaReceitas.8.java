package br.zenrotec.orcamento.client.apresentacao;

import br.zenrotec.core.exececao.AplicacaoException;
import br.zenrotec.core.util.panel.WaitTask;
import br.zenrotec.orcamento.client.util.BuscaCEP;
import br.zenrotec.orcamento.client.util.ImpressoraTermicaGeraTemplate;
import br.zenrotec.orcamento.entidade.EnderecoCEP;
import br.zenrotec.orcamento.entidade.Orcamento;
import br.zenrotec.orcamento.entidade.ReceitasControlados;

import com.fasterxml.jackson.databind.ObjectMapper;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.PrintException;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

/**
 * Tela de inserção de Receitas para produtos Controlados.
 */
public class TelaReceitas extends WindowModal {

    /**
     * Boxed and starts as null. The handlers here only ever set it to true.
     */
    private Boolean hasChanged;

    private ReceitasControlados receitasControlados = null;
    private Orcamento orcamento;
    /**
     * Lets the anonymous WaitTask code reach this window, because inside it "this" refers to the
     * task.
     */
    private Window self = this;
    /**
     * The CID text the field is compared against on focus loss to decide whether it changed.
     */
    private String oldCid;
    private boolean isEditMode = false;
    private boolean isLoteEnabled = true;
    /**
     * When true, the filter combo has one leading entry that does not map to a receita, and list
     * lookups subtract one.
     */
    private boolean precisaDeReceita = false;

    private JButton jBtnEditar;
    private JButton jBtnLimpar;
    private JButton jBtnSalvar;
    private JTextField jCBBairro;
    /**
     * Expects an 8-character CEP. Focus loss triggers the address lookup that fills the fields
     * below.
     */
    private JTextField jCBCEP;
    private JTextField jCBCidade;
    private JTextField jCBComplemento;
    private JTextField jCBEndereco;
    private JComboBox<String> jCBOrgaoExpedidor;
    private JComboBox<String> jCBSexo;
    private JTextField jCBTelefone;
    /**
     * UF of the buyer's document. Changing it marks the screen as changed.
     */
    private JComboBox<String> jCBUFComprador;
    /**
     * UF of the buyer's address. It is filled by the CEP lookup and reset to "MG" when the CEP is
     * rejected.
     */
    private JComboBox<String> jCBUFComprador1;
    private JComboBox<String> jCBoxFiltrarReceita;
    private JComboBox<String> jCbTipoReceita;
    private JCheckBox jCheckBoxAceitaGenerico;
    private JCheckBox jCheckBoxUsoContinuo;
    private JFormattedTextField jFTFCID;

    /**
     * Status levels follow one pattern across these handlers: 1 prompts the user to act, 2 notes a
     * value is already set, and 0 with empty text clears the bar.
     */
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

    private void jFTFCIDFocusLost(FocusEvent evt) {//GEN-FIRST:event_jFTFCIDFocusLost
        String jFTFCIDText = this.jFTFCID.getText();

        // If oldCid is null, equals returns false, so any focus loss counts as a change.
        if (!jFTFCIDText.equals(this.oldCid)) {
            this.hasChanged = true;
        }

        // An empty CID gets the persisting behavior so it can stay blank.
        if (isCidEmpty()) {
            // PERSIST keeps whatever text is in the field on focus loss instead of the default
            // commit-or-revert. A blank or partial CID therefore is not replaced by the last valid
            // value.
            this.jFTFCID.setFocusLostBehavior(JFormattedTextField.PERSIST);
        }

        setStatusMessage(0, "");
    }//GEN-LAST:event_jFTFCIDFocusLost

    /**
     * Swaps the CID mask and then reapplies the text. The text must be set after the new formatter
     * factory is installed so the new mask formats it.
     */
    private void alterarFormatoDoCampoCid(final String mascara, String Text) {
        try {
            // MaskFormatter rejects a malformed mask with ParseException. In that case only the
            // log entry is written, and the field keeps its previous formatter and text.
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

    private void jBtnEditarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBtnEditarActionPerformed
        // Loading the selected receita for editing runs inside WaitTask under a wait message.
        WaitTask<Boolean> waitTask = new WaitTask<Boolean>(this, "Aguarde", "Recuperando informações de produtos controlados.") {
            @Override
            protected Boolean processarTarefa() throws Exception {
                // Entering edit mode marks the screen as changed before any field is touched. It
                // also turns lot entry back on.
                hasChanged = true;
                isEditMode = true;
                isLoteEnabled = true;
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

                // The filter combo holds one extra leading entry when precisaDeReceita is true, so
                // the list index is the combo index minus one. For example, combo index 3 maps to
                // receita 2. With that flag set, the selected index must be at least 1.
                carregaReceita(receitasControlados.get(jCBoxFiltrarReceita.getSelectedIndex() - (precisaDeReceita ? 1 : 0)));
                ativaCampos(true);

                // Only the type at index 4 keeps the patient fields editable in edit mode.
                if (jCbTipoReceita.getSelectedIndex() != 4) {
                    enablePaciente(false);
                }

                // Disabling the filter combo keeps the selection that fed carregaReceita fixed
                // while editing.
                jBtnEditar.setEnabled(false);
                jCBoxFiltrarReceita.setEnabled(false);
                return true;
            }

        };
        waitTask.execute();

    }//GEN-LAST:event_jBtnEditarActionPerformed

    private void jCBUnidadeIdadeItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jCBUnidadeIdadeItemStateChanged
        // Item-state handlers like this one only mark the screen as changed and do not validate
        // the value.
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

    private void jFTFCIDKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jFTFCIDKeyTyped
        String jFTFCIDText = this.jFTFCID.getText();
        // Removes the first dot that has characters on both sides, so the length counts only CID
        // characters. For example, "A12.345" becomes "A12345" (6 characters) and gets the
        // "U##.###" mask, while "B2" stays at 2 characters and gets "U##".
        String valorCIDSemMascara = jFTFCIDText.replaceAll("(.+?)\\.(.+)", "$1$2").trim();

        // Ajusta a máscara conforme o tamanho do CID digitado
        if (valorCIDSemMascara.length() <= 2) {
            // For short input the mask has no literal dot, so any dot still left is removed before
            // setText.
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

    private void jBtnImprimirActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jBtnImprimirActionPerformed
        imprimirReceita();
    }

    private void imprimirReceita() {
        List<ReceitasControlados> receitasControlados = getReceitasControladosGlobal();
        // Uses the same index offset as the edit action: one leading combo entry is skipped when
        // precisaDeReceita is true, so combo index 1 maps to receita 0.
        ReceitasControlados receita = receitasControlados.get(jCBoxFiltrarReceita.getSelectedIndex() - (this.precisaDeReceita ? 1 : 0));

        List<ImpressoraTermicaGeraTemplate> impressoraConfig = new ArrayList<>();
        // The generic-acceptance checkbox is read at print time, so its current state goes into
        // the template.
        ImpressoraTermicaGeraTemplate impressora = new ImpressoraTermicaGeraTemplate(receita, this.jCheckBoxAceitaGenerico.isSelected(), this.orcamento);
        impressoraConfig.add(impressora);
        FrmImpressaoReceita modal = new FrmImpressaoReceita(this, true, impressoraConfig);

        // With flagEtiquetaPadrao set, the receipt goes straight to imprimirRecibo and the modal
        // is never shown. Otherwise the modal is shown so the user can print from it. The modal is
        // built in both cases because imprimirRecibo is called on it.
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

    private void jCBCEPFocusLost(FocusEvent evt) {//GEN-FIRST:event_jCBCEPFocusLost

        try {

            // An empty CEP skips the lookup entirely, leaving the address fields as they are.
            if (this.jCBCEP.getText().equals("") || this.jCBCEP.getText().equals(null)) {

                return;

            }

            // The lookup, validation and field updates all run inside WaitTask, which shows the
            // "Buscando CEP" wait message.
            WaitTask<Boolean> waitTask = new WaitTask<Boolean>(this, "Aguarde", "Buscando CEP") {
                @Override
                protected Boolean processarTarefa() throws Exception {

                    List<String> msg = new ArrayList<>();
                    // Other validation messages are collected first. Any message at all stops the
                    // lookup before the request is sent.
                    doValidaData(msg);

                    // The CEP must be exactly 8 characters, with no hyphen. Otherwise the address
                    // fields are cleared and the UF falls back to "MG" before the warning is
                    // shown.
                    if (jCBCEP.getText().length() != 8) {
                        msg.add("CEP inválido");
                        jCBCEP.setText("");
                        jCBEndereco.setText("");
                        jCBBairro.setText("");
                        jCBCidade.setText("");
                        // A rejected CEP resets the address UF to "MG" rather than leaving it
                        // empty.
                        jCBUFComprador1.setSelectedItem("MG");
                        jCBComplemento.setText("");
                    }
                    if (!msg.isEmpty()) {

                        String message = msg.toString();
                        // Replaces the brackets from List.toString with spaces. For example, [CEP
                        // inválido] becomes " CEP inválido ", and several messages stay joined by
                        // ", ".
                        message = message.replaceAll("(\\[)|(\\])", " ");

                        ImageIcon icon = new ImageIcon(getClass().getResource("/br/zenrotec/orcamento/client/resources/icones/warning.png"));
                        Image image = icon.getImage();
                        // The warning icon is scaled to 32x32 so the dialog shows it at a fixed
                        // size whatever the resource size is.
                        Image newimg = image.getScaledInstance(32, 32, java.awt.Image.SCALE_SMOOTH);
                        icon = new ImageIcon(newimg);
                        JOptionPane.showMessageDialog(self, message, "Erro durante a validação", JOptionPane.WARNING_MESSAGE, icon);

                        return false;
                    }

                    String retorno = BuscaCEP.sendRequest(jCBCEP.getText());
                    
                        // The lookup error is detected only by this exact substring, including the
                        // space after the colon. A response spelled differently will not match and
                        // goes on to JSON parsing.
                        if (retorno.contains("\"erro\": true")) {
                            msg.add("CEP inválido ");
                            jCBCEP.setText("");
                            jCBEndereco.setText("");
                            jCBBairro.setText("");
                            jCBCidade.setText("");
                            // Same reset as for a wrong-length CEP: all address fields are cleared
                            // and the UF returns to "MG".
                            jCBUFComprador1.setSelectedItem("MG");
                            jCBComplemento.setText("");
                        }
                        // At this point msg can only be non-empty because of the error marker
                        // above, since earlier messages already returned.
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

                
                        
                    
                    ObjectMapper mapper = new ObjectMapper();
                    // Jackson maps the JSON onto EnderecoCEP. Complement is not filled from the
                    // response, so jCBComplemento keeps its current text.
                    EnderecoCEP resposta = mapper.readValue(retorno, EnderecoCEP.class);

                    jCBEndereco.setText(resposta.getLogradouro());
                    jCBBairro.setText(resposta.getBairro());
                    jCBCidade.setText(resposta.getLocalidade());
                    // On a non-editable JComboBox, a UF that is not in the model leaves the
                    // current selection unchanged.
                    jCBUFComprador1.setSelectedItem(resposta.getUf());

                    return true;
                }

            };
            waitTask.execute();
        } catch (Exception ex) {
            Logger.getLogger(TelaReceitas.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_jCBCEPFocusLost

    private void jCBUFComprador1MouseExited(MouseEvent evt) {//GEN-FIRST:event_jCBUFComprador1MouseExited
        setStatusMessage(0, "");
    }//GEN-LAST:event_jCBUFComprador1MouseExited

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

    private void jCBOrgaoExpedidorItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_jCBOrgaoExpedidorItemStateChanged
        this.hasChanged = true;
    }//GEN-LAST:event_jCBOrgaoExpedidorItemStateChanged
}
