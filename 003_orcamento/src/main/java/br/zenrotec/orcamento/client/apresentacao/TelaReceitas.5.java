package br.zenrotec.orcamento.client.apresentacao;

import br.zenrotec.core.exececao.AplicacaoException;
import br.zenrotec.orcamento.client.offline.services.ServicoAdapter;
import br.zenrotec.orcamento.client.tablesmodel.TableOrcamentoItemControlado;
import br.zenrotec.orcamento.entidade.ArrayCombo;
import br.zenrotec.orcamento.entidade.OrcamentoItensControlados;
import br.zenrotec.orcamento.entidade.OrcamentoReceitaTpDoc;
import br.zenrotec.orcamento.entidade.ReceitasControlados;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;

public class TelaReceitas extends WindowModal {
    private final ServicoAdapter servico = RegistryOrcamento.getServico();
    // combos
    private List<ArrayCombo> aTipoDoc;
    private List<ArrayCombo> aFiltroReceita;
    // indentificadores
    private Boolean hasChanged;
    // Mantém a receita(Classe Criada) selecionada no momento
    private ReceitasControlados receitasControlados = null;
    private boolean isLoteEnabled = true;
    private boolean precisaDeReceita = false;
    private JButton jBtnEditar;
    private JComboBox<String> jCBTipoDocumento;
    private JComboBox<String> jCBoxFiltrarReceita;
    private JLabel jLblIconeInformacao;
    private JLabel jLblInformacao;
    private JFormattedTextField jTFTData;
    private JTable jTblProdutos;

    /**
     * The position indexes the table model, not the view, and the table's model must be a
     * TableOrcamentoItemControlado or the cast fails. isLoteEnabled is false while an existing
     * receipt is shown in the filter.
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
            aTipoDoc = comboTpDoc(servico.getComboTipoDoc());
            if (aTipoDoc != null && !aTipoDoc.isEmpty()) {
                carregarCombo(jCBTipoDocumento, aTipoDoc);
                // Seleciona o tipo de documento de código 50 por padrão
                for (ArrayCombo item : aTipoDoc) {
                    if (item.getCodigo() == 50) {
                        this.jCBTipoDocumento.setSelectedIndex(
                            item.getIndice());
                    }
                }
            } else {
                // With no document types, the combo keeps its previous model.
                JOptionPane.showMessageDialog(this,
                        "Nenhum item cadastrado como tipo de documento!\n" +
                                "Tabela: EST_SNGPC_TIPO_DOC");
            }
        } catch (AplicacaoException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage());
        }
    }

    private void setHasChanged(boolean altera) {
        hasChanged = altera;
    }

    private void carregaFiltroReceita() {
        // The listener is added before the combo is filled so that the default selection made in
        // carregarCombo fires it and loads that receipt at once.
        jCBoxFiltrarReceita.addItemListener(new ItemListener() {


            @Override
            public void itemStateChanged(ItemEvent e) {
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
                    // Index 0 is the "clear for a new receipt" choice. Other indices map to list
                    // position index minus one. For example, index 2 selects the receipt at
                    // position 1.
                    if(jCBoxFiltrarReceita.getSelectedIndex() != 0){
                       // Bloquiar clicks
                        isLoteEnabled = false;
                        // Mostra os dados correspondentes da receita selecionada
                        ReceitasControlados receitas  = receitasControlados.get(jCBoxFiltrarReceita.getSelectedIndex() - 1 );
                        carregaReceita(receitas);
                    }else{
                       // Limpa os campos para pode "Add" uma nova receita
                        ativaCamposEReseta();
                        jBtnEditar.setEnabled(false);
                        getControladoDoOrcamento(null);
                         // Liberar clicks
                        isLoteEnabled = true;
                        // Dados nao alterados
                        setHasChanged(false);
                    }
                }
            }
        });
        try {
            aFiltroReceita = comboFiltroReceita();
            carregarCombo(jCBoxFiltrarReceita, aFiltroReceita);

        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage());
        }
    }

    /**
     * Each entry is inserted at its own getIndice, so indices must run 0, 1, 2… with no gaps. A
     * gap makes insertElementAt throw. With more than one entry, index 1 is selected by default,
     * which is the first real receipt when slot 0 holds "Sem Receita".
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
     * Indices follow the service's order from 0. An empty input gives an empty list.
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
            // Numbering starts after the "Sem Receita" slot when present, keeping indices
            // contiguous for carregarCombo. For example, with precisaDeReceita true and two
            // receipts, the indices are 0, 1 and 2.
            int index = precisaDeReceita ? 1 : 0;
            for (ReceitasControlados rc : getReceitasControladosGlobal()) {
                ArrayCombo arrayCombo = new ArrayCombo();
                arrayCombo.setCodigo(rc.getClienteReceitas().getIdReceita());
                // The receipt id is shown as its own label.
                arrayCombo.setDescricao(""+rc.getClienteReceitas().getIdReceita());
                arrayCombo.setVlrExtra("");
                arrayCombo.setIndice(index);
                combo.add(arrayCombo);
                ++index;
            }
        }
        return combo;
    }

    private void setjTFTData(GregorianCalendar gc) {
        jTFTData.setText(RegistryOrcamento.formatoDataSimples.format(gc.getTime()));
    }

    private void setStatusMessage(int tipo, String mensagem) {
        // 0 nenhum icone
        // 1 info
        // 2 warning
        // 3 danger
        // 4 success
        // 5 close
        ImageIcon icon = null;
        // Type 0 clears the icon. A type outside 0–5 leaves the previous icon in place while the
        // text is still replaced.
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
}
