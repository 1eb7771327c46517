package br.zenrotec.orcamento.client.apresentacao;
import br.zenrotec.core.util.ListasEstaticas;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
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
import java.text.DecimalFormat;
import java.text.ParseException;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;
import javax.swing.text.NumberFormatter;

/**
 * Modal dialog for registering prescriptions. It holds a filter for existing prescriptions, the
 * product table, prescription and doctor data, buyer and patient tabs, the action buttons and a
 * status bar.
 */
public class TelaReceitas extends WindowModal {
   
    /**
     * Flag que define se o botão imprimir fica habilitado no formulário.
     */
    private boolean showPrintButton = false;
    
    
    /**
     * Every component field stays null until initComponents assigns it. Nothing may use these
     * fields before that call.
     */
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
     * Builds every component, registers the listeners that forward to the handler methods, and
     * lays out the panels. Sizes given inside the groups take precedence over setPreferredSize for
     * layout.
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

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Cadastro de Receitas");
        setIconImage(null);
        // While the dialog is modal, setVisible(true) blocks the caller until the dialog is hidden
        // or disposed.
        setModal(true);
        setResizable(false);
        // This size holds only until pack() at the end of this method recomputes it from the
        // layout.
        setSize(new Dimension(860, 890));
        // Listeners are notified before DISPOSE_ON_CLOSE runs, so exitForm still sees the dialog
        // and its components before disposal.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                exitForm(evt);
            }
        });

        jPnlFiltro.setBorder(BorderFactory.createTitledBorder("Filtro"));
        jPnlFiltro.setToolTipText("Filtro de receita");
        jPnlFiltro.setPreferredSize(new Dimension(789, 67));

        jLblFiltrarReceita.setText("Filtrar Receita:");

        // "Sem Receita" is the only entry at start, and the tooltip treats it as "new
        // prescription". Only focus and mouse listeners are registered in this method, so none of
        // them reacts to a change of selection.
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
        // Edit starts disabled; with only "Sem Receita" in the filter, no existing prescription is
        // selected.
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

        // The label, combo and button share one height, so the CENTER alignment lines them up
        // exactly.
        jPnlFiltroLayout.linkSize(SwingConstants.VERTICAL, new Component[] {jBtnEditar, jCBoxFiltrarReceita, jLblFiltrarReceita});

        jCBoxFiltrarReceita.getAccessibleContext().setAccessibleName("Filtro de Receita");
        jCBoxFiltrarReceita.getAccessibleContext().setAccessibleDescription("Clique para selecionar uma receita.");

        jPnlProdutos.setBorder(BorderFactory.createTitledBorder("Produtos"));
        jPnlProdutos.setToolTipText("Selecione os produtos que fazem parte da receita.");
        jPnlProdutos.setName("jPnlProdutos");
        jPnlProdutos.setPreferredSize(new Dimension(789, 162));

        // With the scroll pane's own border removed, the only visible frame is the grey line
        // around the viewport.
        jSPProdutos.setBorder(null);
        jSPProdutos.setToolTipText("Selecione e altere a quantidade de produtos da receita.");
        jSPProdutos.setViewportBorder(BorderFactory.createLineBorder(new Color(187, 187, 187)));
        jSPProdutos.setMinimumSize(new Dimension(453, 403));

        // In model order the columns are: a selection checkbox, the product, the quantity in the
        // prescription, the balance, and an unnamed last column. The table starts with no rows.
        jTblProdutos.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "", "Produto", "Qtde. Receita", "Saldo", ""
            }
        ) {
            // Boolean.class makes the default renderer and editor draw column 0 as a checkbox, and
            // Integer.class right-aligns column 2. Both arrays need one entry per header, because
            // getColumnClass and isCellEditable index them directly. A sixth header without a
            // sixth entry would throw ArrayIndexOutOfBoundsException.
            Class[] types = new Class [] {
                Boolean.class, String.class, Integer.class, String.class, Object.class
            };
            // Only column 0 is editable. The user can tick products but cannot type quantities or
            // balances; those cells change only through the model.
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
        // Column reordering is off, so view order stays equal to model order. The width lock on
        // column 0 below, and any access by column index, assume the checkbox column stays first
        // on screen.
        jTblProdutos.getTableHeader().setReorderingAllowed(false);
        jTblProdutos.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jTblProdutosMouseEntered(evt);
            }
        });
        jSPProdutos.setViewportView(jTblProdutos);
        // The model declares five headers, so this check is always true here. It only guards
        // against a model with no columns.
        if (jTblProdutos.getColumnModel().getColumnCount() > 0) {
            // Setting min, preferred and max all to 25 pins the checkbox column at 25 pixels.
            // Neither the user nor auto-resize can widen or narrow it.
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
        // A preferred height of 95, with PREFERRED_SIZE as min and max, fixes the scroll pane at
        // 95 pixels. The 453x403 minimum size set on it is not used by this group. With 22-pixel
        // rows, only about four rows show before scrolling.
        jPnlProdutosLayout.setVerticalGroup(jPnlProdutosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jSPProdutos, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
        );

        jSPProdutos.getAccessibleContext().setAccessibleName("Tabela de produtos");
        jSPProdutos.getAccessibleContext().setAccessibleDescription("Selecione os produtos que deseja inserir na receita.");

        jPnlDadosReceita.setBorder(BorderFactory.createTitledBorder("Dados da receita"));
        jPnlDadosReceita.setToolTipText("Edite aqui dados da receita.");
        jPnlDadosReceita.setPreferredSize(new Dimension(789, 180));

        jLblTipoReceita.setText("Tipo de Receita:");

        // The number before each dash equals the item's index; index 3, for example, is "3 -
        // NOTIFICAÇÃO DE RECEITA A (AMARELA)". Inserting or reordering entries breaks that match.
        // The model is set before any listener, so the initial selection of index 0 raises no
        // event.
        jCbTipoReceita.setModel(new DefaultComboBoxModel<String>(new String[] { "0 - RECEITA DE CONTROLE ESPECIAL (BRANCA)", "1 - NOTIFICAÇÃO DE RECEITA B (AZUL)", "2 - NOTIFICAÇÃO DE RECEITA ESPECIAL (RETINÓIDES)", "3 - NOTIFICAÇÃO DE RECEITA A (AMARELA)", "4 - RECEITA ANTIMICROBIANO EM 2 VIAS (BRANCA)" }));
        jCbTipoReceita.setToolTipText("Selecione o tipo de receita.");
        jCbTipoReceita.setMinimumSize(new Dimension(331, 30));
        jCbTipoReceita.setPreferredSize(new Dimension(331, 30));
        // A JComboBox fires two item events per change, DESELECTED for the old item and SELECTED
        // for the new one. A handler that acts once must check getStateChange.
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
        // The checkbox starts disabled. Calling setSelected still fires its item listener while it
        // is disabled, so jCheckBoxUsoContinuoItemStateChanged can run before the user ever clicks
        // it.
        jCheckBoxUsoContinuo.setEnabled(false);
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
            // Each # accepts only a digit, so the field holds eight digits with slashes fixed at
            // the third and sixth positions. The mask checks character classes only, so 99/99/9999
            // passes.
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

        // "#0" shows at least one digit, no fraction and no grouping separator: 12345 displays as
        // "12345", and 0 as "0". Text that does not parse is reverted when focus leaves.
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

        jCBUFReceita.setModel(new DefaultComboBoxModel<String>(ListasEstaticas.estados()
        ));
        // A non-editable JComboBox only selects an item that is in its list. If
        // ListasEstaticas.estados() has no "MG", the selection stays on the first state.
        jCBUFReceita.setSelectedItem("MG");
        jCBUFReceita.setToolTipText("Unidade Federativa do Médico.");
        // This listener is registered after the default selection above, so choosing "MG" at
        // construction never reaches jCBUFReceitaItemStateChanged. Moving the listener above
        // setSelectedItem would make it run during construction.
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

        // A DefaultComboBoxModel built from a non-empty array selects its first entry, so the
        // first council starts selected. Unlike the UF boxes, no default item is forced.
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

        // Same whole-number format as the prescription number: no grouping, so a registration like
        // 54321 displays as "54321".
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

        // The field is not editable and is disabled, so the user cannot type a name. Its text
        // changes only through setText and is drawn greyed.
        jTFMedico.setEditable(false);
        jTFMedico.setToolTipText("Nome do médico responsável.");
        jTFMedico.setEnabled(false);

        // No listener is attached here, so toggling this box runs no handler in this form; its
        // state has to be read.
        jCheckBoxAceitaGenerico.setBackground(new Color(153, 255, 255));
        jCheckBoxAceitaGenerico.setText("TROCA DE MEDICAMENTO ÉTICO PARA GENÉRICO / SIMILAR");
        jCheckBoxAceitaGenerico.setHorizontalAlignment(SwingConstants.LEFT);

        GroupLayout jPnlDadosReceitaLayout = new GroupLayout(jPnlDadosReceita);
        jPnlDadosReceita.setLayout(jPnlDadosReceitaLayout);
        // There are three rows: type, continuous use, date and number; then UF, council,
        // registration, search and doctor; then the generic-substitution checkbox. The doctor
        // field takes the remaining width, preferring 265.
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

        // Linking makes both as wide as the wider of the two, so the number field follows the
        // width of the "Nº da receita:" label text.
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

        // Every control on the doctor row, including the search button, takes the tallest
        // preferred height among them, so their edges line up.
        jPnlDadosReceitaLayout.linkSize(SwingConstants.VERTICAL, new Component[] {jBtnSearch, jCBConselho, jCBUFReceita, jFTFNumeroRegistro, jTFMedico});

        // The first-row inputs (type, number and date) share the tallest preferred height among
        // them.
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

        // No model is set, so the box starts with an empty model and getSelectedItem returns null
        // until entries are added.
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
            // Each of the thirteen * positions accepts any character, so the value is always
            // thirteen characters long. Positions left unfilled hold the formatter's placeholder,
            // a space by default.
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

        // Starts with an empty model, like the document type box, so the selection is null until
        // the list is filled.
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
        // Same rule as the prescription UF: "MG" must be in the list, and the item listener is
        // added after this call, so the default raises no event.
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
        // A JTextField fires actionPerformed only when Enter is pressed in it, not on each edit.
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

        jCBUFComprador1.setModel(new DefaultComboBoxModel<String>(ListasEstaticas.estados()));
        // Same default and ordering as the other UF boxes. This box has its own model, so its
        // selection is independent of the document UF box.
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
        // CEP reacts both when focus leaves and when Enter is pressed. The action listener fires
        // only on Enter.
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
        // The buyer name field has preferred width 0 and minimum size 0, so it takes only the
        // width left beside its label. The 696 set on it is not used. The CEP, neighbourhood and
        // complement fields stretch, while street, city, UF and phone keep fixed widths.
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
        // Heights given here override setPreferredSize. JFTFComprador's preferred height of 30
        // becomes 22, and the 30-pixel address fields become 21.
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

        // The four document controls share one height, so their baseline row lines up.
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

        // The buyer tab is added first, at index 0, and the patient tab second, at index 1. Any
        // selection by tab index depends on this order.
        jTabbedDadosComprador.addTab("Dados do comprador", jPnlDadosComprador);

        jPnlDadosComprador.getAccessibleContext().setAccessibleDescription("Dados do comprador dos produtos");

        jPnlDadosPaciente.setPreferredSize(new Dimension(789, 143));

        jLblPaciente.setText("Paciente:");
        // Min, preferred and max are all 67x16, so the label's size is fixed and the name field
        // always starts at the same x.
        jLblPaciente.setMaximumSize(new Dimension(67, 16));
        jLblPaciente.setMinimumSize(new Dimension(67, 16));
        jLblPaciente.setPreferredSize(new Dimension(67, 16));

        jFTFPaciente.setToolTipText("Entre com o nome do paciente.");
        // All patient controls start disabled: name, age, age unit, sex and CID. They accept input
        // only after code enables them.
        jFTFPaciente.setEnabled(false);
        // The 696 minimum and preferred widths are not used by the layout. The horizontal group
        // fixes this field at 572 pixels.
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

        // Same whole-number format as the other numeric fields. The age unit, months or years, is
        // kept apart in jCBUnidadeIdade.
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

        // "Selecione" at index 0 is a prompt, not a unit. The choices are at index 1 ("Anos") and
        // index 2 ("Meses"), and the box starts on the prompt.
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

        // Index 0 is the "Selecione" prompt; the sexes are at indices 1 and 2. Like the other
        // patient controls, the box starts disabled.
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
        // On a selection change the combo notifies item listeners first and action listeners
        // after, so jCBSexoItemStateChanged runs before jCBSexoActionPerformed.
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
        // PERSIST keeps the typed text when focus leaves, even if it does not commit to a value.
        // The other formatted fields use the default COMMIT_OR_REVERT, which puts back the last
        // valid value.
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
        // keyTyped is delivered before the character is inserted, so the handler can consume the
        // event to block it.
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

        // Links the sex box to its label's width so the header row stays aligned with the controls
        // below.
        jPnlDadosPacienteLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jCBSexo, jLblSexo});

        // Same width link for the age unit box and its label.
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

        // The four second-row inputs share the tallest preferred height among them.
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
        // The look and feel binds a mnemonic with its modifier, usually Alt, so the button answers
        // to Alt+F2. The text shows the key to the user.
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
        // The flag is read only here, while the components are built. Changing showPrintButton
        // later leaves the button as it is until setEnabled is called on it again. With the
        // default false, the button starts disabled.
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
        // The fixed 187-pixel gap pushes the buttons to the right. jBtnFechar takes any width left
        // over, because its max is Short.MAX_VALUE.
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

        // Imprimir is not in the link; its height comes only from the 32 pixels given in the
        // vertical group.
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
        // The minimum width works out as 43 + 30 + 581 + 21 = 675 pixels. The bar is placed at 679
        // wide, and the extra 4 pixels go to the gap, whose max is unbounded.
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
        // The non-resizable parallel group gives the filter, products, prescription and tabbed
        // panels one common width, at least 680. Each panel stretches to fill it. The actions
        // panel and status bar sit outside that group.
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
        // These heights override the panels' preferred sizes. The filter panel gets 49 instead of
        // 67, products 118 instead of 162, prescription data 154 instead of 180, and the tabbed
        // pane 225 instead of 181.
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

        // pack() sizes the dialog from the layout's preferred sizes and replaces the 860x890 set
        // at the start. Because the dialog is not resizable, the packed size is the final size.
        pack();
    }//GEN-END:initComponents
    
}
