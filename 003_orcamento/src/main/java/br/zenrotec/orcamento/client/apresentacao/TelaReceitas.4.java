package br.zenrotec.orcamento.client.apresentacao;

import br.zenrotec.core.exececao.AplicacaoException;
import br.zenrotec.core.util.panel.WaitTask;
import br.zenrotec.orcamento.client.tablesmodel.TableOrcamentoItemControlado;
import br.zenrotec.orcamento.client.util.ButtonEditor;
import br.zenrotec.orcamento.client.util.ButtonRenderer;
import br.zenrotec.orcamento.entidade.Medico;
import br.zenrotec.orcamento.entidade.OrcamentoItensControlados;
import br.zenrotec.orcamento.entidade.ReceitasControlados;

import java.awt.Color;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Window;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.text.NumberFormatter;

/**
 * Modal form that checks the buyer, prescriber, patient and prescription fields and the lot data
 * of the selected products before storing the prescription. It closes only when that check passes.
 */
public class TelaReceitas extends WindowModal {

    private Medico medico;
    private Boolean hasChanged;
    /**
     * Kept so the anonymous WaitTask below can pass this window as the dialog parent, since "this"
     * inside the task refers to the task.
     */
    private Window self = this;
    private String oldDate;
    /**
     * When true, the check against existing prescriptions with the same number, date, type and
     * prescriber is skipped.
     */
    private boolean isEditMode = false;

    private JFormattedTextField JFTFComprador;
    private JComboBox<String> jCBConselho;
    private JComboBox<String> jCBSexo;
    private JComboBox<String> jCBUFComprador;
    private JComboBox<String> jCBUnidadeIdade;
    private JComboBox<String> jCbTipoReceita;
    private JFormattedTextField jFTFCID;
    private JFormattedTextField jFTFIdade;
    private JFormattedTextField jFTFNumDocumento;
    private JFormattedTextField jFTFNumReceita;
    private JFormattedTextField jFTFNumeroRegistro;
    private JFormattedTextField jFTFPaciente;
    private JScrollPane jSPProdutos;
    private JFormattedTextField jTFTData;
    private JTabbedPane jTabbedDadosComprador;
    private JTable jTblProdutos;

    private void doObrigaDados() {

        // All validation runs in processarTarefa. The Boolean it returns decides whether the
        // window is hidden at the end of doObrigaDados.
        WaitTask<Boolean> waitTask = new WaitTask<Boolean>(this, "Aguarde", "Salvando dados de receita.") {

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

                // Saving goes ahead only when at least one product is selected and hasProdutos()
                // is false. The else branch treats hasProdutos() as every product already being
                // linked to a prescription.
                if (hasProdutoSelected() && !hasProdutos()) {

                    try {

                        List<String> msg = new ArrayList<>();

                        Date parse = doValidaData(msg);

                        // Type indexes 0 and 4 do not need a prescription number here.
                        if (jCbTipoReceita.getSelectedIndex() != 0
                                && jCbTipoReceita.getSelectedIndex() != 4) {

                            if (jFTFNumReceita.getText().equals("")) {

                                msg.add(INFORME_O_NUMERO_DA_RECEITA);
                            }
                        }

                        // Index 4 is the only type that does not need a buyer.
                        if (JFTFComprador.getText().equals("") 
                                && jCbTipoReceita.getSelectedIndex() != 4) {

                            msg.add(COMPRADOR_NAO_INFORMADO);
                        }

                        if (jFTFNumDocumento.getText().trim().equals("")) {

                            msg.add(INFORME_O_NUMERO_DO_DOCUMENTO_APRESENTADO);
                        }

                        if (jCBUFComprador.getSelectedItem().toString().equals("")) {

                            msg.add(INFORME_A_UF_DO_DOCUMENTO_APRESENTADO);
                        }

                        // A registration of "0" counts the same as an empty one.
                        if (jFTFNumeroRegistro.getText().equals("")
                                || jFTFNumeroRegistro.getText().equals("0")) {

                            msg.add(INFORME_O_MEDICO_DA_RECEITA);
                        }

                        if (!isCidEmpty()) {

                            // The code is trimmed and must be one uppercase letter and two digits,
                            // optionally followed by a dot and up to three digits or blanks.
                            // "A12", "A12.3" and "A12." pass. "a12" and "A1" fail.
                            if (!jFTFCID.getText().trim().matches("[A-Z]\\d{2}(\\.(\\d{0,3}|\\s*))?")) {

                                msg.add(CAMPO_CID_INFORMADO_E_INVALIDO);
                            }
                        }

                        // Patient name and age are required only for type index 4, and only when
                        // the council is not CRMV (case-insensitive).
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

                        // At indexes 1 to 3, an empty number adds this message as well as the one
                        // from the earlier number check.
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

                        // Sex and age unit are required for type index 4 whatever the council is.
                        // Combo index 0 means nothing was chosen.
                        if (jCbTipoReceita.getSelectedIndex() == 4) {

                            if (jCBSexo.getSelectedIndex() == 0) {

                                msg.add(O_SEXO_DO_PACIENTE_E_OBRIGATORIO);
                            }

                            if (jCBUnidadeIdade.getSelectedIndex() == 0) {

                                msg.add(O_TIPO_DE_IDADE_DO_PACIENTE_E_OBRIGATORIO);
                            }
                        }

                        // All field messages are collected first and shown in one dialog. Focus
                        // then moves to the field of the first message, so the order of the checks
                        // above decides which field gets focus.
                        if (!msg.isEmpty()) {

                            String message = msg.toString();
                            // msg.toString() gives "[A, B]". Removing the brackets and turning
                            // commas into line breaks gives "A", a new line, then " B". A comma
                            // inside a message is split the same way.
                            message = message.replaceAll("(\\[)|(\\])", "")
                                    .replaceAll(",", "\n");

                            ImageIcon icon = new ImageIcon(getClass().getResource("/br/zenrotec/orcamento/client/resources/icones/warning.png"));
                            Image image = icon.getImage();
                            // Scales the warning icon to 32x32 pixels before it is shown in the
                            // dialog.
                            Image newimg = image.getScaledInstance(32, 32, java.awt.Image.SCALE_SMOOTH);
                            icon = new ImageIcon(newimg);

                            JOptionPane.showMessageDialog(self, message, "Erro durante a validação", JOptionPane.WARNING_MESSAGE, icon);

                            alterarFocoParaOPrimeiroCampoComErro(msg.get(0));

                            return false;
                        }

                        msg = new ArrayList<>();

                        TableOrcamentoItemControlado model = (TableOrcamentoItemControlado) jTblProdutos.getModel();

                        List<OrcamentoItensControlados> OrcamentoItens = model.getAll();

                        /* Verifica se todos os itens selecionados têm os dados de lote completos;
                         * caso contrário, abre a tela de cadastro de lotes para o item.
                         * */
                        boolean finalizeiBusca = false;
                        // An item needs lot data only when it is selected.
                        for (OrcamentoItensControlados oic : OrcamentoItens) {

                            if (finalizeiBusca) {
                                break;
                            }

                            if (oic.isSelected()) {
                                // Lots are incomplete when there are none or when their total
                                // differs from the prescribed quantity. For example, a quantity of
                                // 3 with lots totalling 2 is incomplete.
                                if (oic.getLotes() == null
                                        || oic.getLotes().isEmpty()
                                        || oic.getQtdeReceita() != TelaCadLoteMultiplasReceitas.totalizaLotes(oic)) {

                                    String mensagemLote = "Falta informações de lote para " + oic.getProduto() + ".";

                                    ImageIcon icon = new ImageIcon(getClass()
                                            .getResource("/br/zenrotec/orcamento/client/resources/icones/warning.png"));

                                    Image image = icon.getImage();
                                    Image newimg = image.getScaledInstance(32, 32, java.awt.Image.SCALE_SMOOTH);
                                    icon = new ImageIcon(newimg);

                                    boolean entreiUmaVez = false;
                                    // entreiUmaVez limits this loop to one pass. The lot screen
                                    // opens once per incomplete item, and the for loop then moves
                                    // on to the next item.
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
                                            // Jumps back to the loop condition, which now fails,
                                            // so no message is recorded for an item the lot screen
                                            // completed.
                                            continue;
                                        }

                                        // Recorded only when the item is still incomplete after
                                        // its lot screen closes.
                                        msg.add("Falta informações de lote para " + oic.getProduto() + ".");
                                    }

                                }
                            }
                        }

                        // Lot messages are shown together and do not move focus.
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
                        ArrayList<ReceitasControlados> rc = getReceitasControladosGlobal();

                        if (rc != null) {

                            for (ReceitasControlados receita : rc) {

                                // Integer.parseInt throws NumberFormatException on text that is
                                // not a number. The catch below shows that as a warning and
                                // returns false. A ParseException from SD2.parse is not caught
                                // here and leaves processarTarefa.
                                if (!jFTFNumReceita.getText().isEmpty()
                                        && receita.getClienteReceitas().getNrReceita() == Integer.parseInt(jFTFNumReceita.getText())) {

                                    SimpleDateFormat SD2 = new SimpleDateFormat("dd/MM/yyyy");
                                    Date dataReceita = receita.getClienteReceitas().getDtReceita();
                                    Date dataNovaReceita = SD2.parse((jTFTData.getText()));

                                    // Dates are matched by exact millisecond value together with
                                    // type index and prescriber code, and only outside edit mode.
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
                            // Only the brackets are removed here, so several duplicate messages
                            // stay separated by commas.
                            message = message.replaceAll("(\\[)|(\\])", "");

                            ImageIcon icon = new ImageIcon(getClass().getResource("/br/zenrotec/orcamento/client/resources/icones/warning.png"));
                            Image image = icon.getImage();
                            Image newimg = image.getScaledInstance(32, 32, java.awt.Image.SCALE_SMOOTH);
                            icon = new ImageIcon(newimg);

                            JOptionPane.showMessageDialog(self, message, "Erro durante a validação", JOptionPane.WARNING_MESSAGE, icon);

                            return false;
                        }

                        // The prescription is stored only if validaDataReceita accepts the date
                        // parsed at the start.
                        if (validaDataReceita(parse)) {

                            setClienteReceita();
                        }

                    } catch (HeadlessException | NumberFormatException e) {

                        ImageIcon icon = new ImageIcon(getClass().getResource("/br/zenrotec/orcamento/client/resources/icones/warning.png"));
                        Image image = icon.getImage();
                        Image newimg = image.getScaledInstance(32, 32, java.awt.Image.SCALE_SMOOTH);
                        icon = new ImageIcon(newimg);

                        JOptionPane.showMessageDialog(self, e.getMessage(), "Erro durante a validação", JOptionPane.WARNING_MESSAGE, icon);

                        return false;
                    }

                    return true;

                } else {

                    try {

                        // The exception exists only to carry the message to the catch below, which
                        // shows it and returns false.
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

            // Every message that can be the first entry of msg needs a case here, because the
            // default branch throws AssertionError. Tab 0 holds the buyer fields and tab 1 the
            // patient fields.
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

        waitTask.execute();

        // Reset whatever the result of the validation.
        hasChanged = false;

        // The window is hidden only when processarTarefa returned true.
        if (waitTask.get()) {
            setVisible(false);
        }

    }

    /**
     * && binds tighter than ||, so the age counts as filled only when it is neither empty nor "0".
     * An age of "0" alone makes this false.
     */
    private boolean algumCampoPacientePreenchido() {
        return !jFTFPaciente.getText().isEmpty()
                || !jFTFIdade.getText().isEmpty()
                && !jFTFIdade.getText().equals("0")
                || !isCidEmpty() || jCBSexo.getSelectedIndex() != 0
                || jCBUnidadeIdade.getSelectedIndex() != 0;
    }

    /**
     * True as soon as any of name, age (empty or "0"), sex or age unit is missing. The CID field
     * is not required here.
     */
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

    public String getOldDate() {
        return oldDate;
    }

    private void configuraTabela() {
        jTblProdutos.getTableHeader().setOpaque(false);

        jTblProdutos.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            {
                setOpaque(false);
                setHorizontalAlignment(SwingConstants.CENTER);
            }
        });

        jTblProdutos.setDefaultRenderer(Integer.class, new DefaultTableCellRenderer() {
            {
                setHorizontalAlignment(SwingConstants.CENTER);
                setBorder(BorderFactory.createLineBorder(Color.black));

            }
        });

        NumberFormat format = NumberFormat.getInstance();

        NumberFormatter formatter = new NumberFormatter(format) {

            // Empty text maps to null so a cell can be cleared. Without this the number parse
            // fails on "", and because invalid edits are not allowed, the last digit could not be
            // deleted.
            @Override
            public Object stringToValue(String text) throws ParseException {
                if (text.length() == 0) {
                    return null;
                }
                return super.stringToValue(text);
            }
        };

        // Quantities are whole numbers from 0 to Integer.MAX_VALUE. Keystrokes that would make
        // them negative or non-numeric are rejected, and every valid keystroke is committed at
        // once.
        formatter.setValueClass(Integer.class);
        formatter.setMinimum(0);
        formatter.setMaximum(Integer.MAX_VALUE);
        formatter.setAllowsInvalid(false);
        formatter.setCommitsOnValidEdit(true);

        jTblProdutos.setDefaultEditor(Integer.class, new DefaultCellEditor(new JFormattedTextField(formatter)) {

            {
                // Editing starts on a single click instead of the usual double click.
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

        // Column 0 is capped at 25 pixels. The other widths are only preferred sizes.
        jTblProdutos.getColumnModel().getColumn(0).setMaxWidth(25);
        jTblProdutos.getColumnModel().getColumn(0).setPreferredWidth(25);
        jTblProdutos.getColumnModel().getColumn(1).setPreferredWidth(350);
        jTblProdutos.getColumnModel().getColumn(2).setPreferredWidth(80);
        jTblProdutos.getColumnModel().getColumn(3).setPreferredWidth(20);
        jTblProdutos.getColumnModel().getColumn(4).setPreferredWidth(80);

        // Column 4 shows a "Lote" button whose editor receives this window as the parent for what
        // it opens.
        jTblProdutos.getColumnModel().getColumn(4).setCellRenderer(new ButtonRenderer("Lote"));
        jTblProdutos.getColumnModel().getColumn(4).setCellEditor(new ButtonEditor(this, new JCheckBox(), "Lote"));

        jTblProdutos.setRowHeight(24);
        jTblProdutos.setBorder(BorderFactory.createEmptyBorder());
        jSPProdutos.setBorder(BorderFactory.createEmptyBorder());

        // The cast relies on the header's default renderer being a DefaultTableCellRenderer.
        DefaultTableCellRenderer tcr = (DefaultTableCellRenderer) jTblProdutos.getTableHeader().getDefaultRenderer();

        tcr.setHorizontalAlignment(SwingConstants.CENTER);
    }

}
