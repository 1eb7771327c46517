/*
 * Modal dialog that lists the branch's budgets in a table and puts an action button in the last
 * column of each row. The constructor asks the service for the budgets of the current company and
 * branch and adds one row per budget. It then passes that same list to OrcamentoAcoesTableButton.
 * atualizaOrcamento collects the prescriptions linked to a budget's products and sends them to the
 * service together with the budget. TelaReceitas calls it when this dialog is its owner, and a
 * false result keeps that screen in edit mode.
 */
package br.zenrotec.orcamento.client.apresentacao;

import br.zenrotec.core.exececao.AplicacaoException;
import br.zenrotec.orcamento.client.geral.OrcamentoAcoesTableButton;
import br.zenrotec.orcamento.client.offline.services.ServicoAdapter;
import br.zenrotec.orcamento.entidade.Orcamento;
import br.zenrotec.orcamento.entidade.OrcamentoItens;
import br.zenrotec.orcamento.entidade.ReceitasControlados;
import java.awt.BorderLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Os orçamentos da filial; "Visualizar" abre as receitas de um orçamento.
 */
public class TelaListaDeOrcamentos extends JDialog {

    private final ServicoAdapter servico = RegistryOrcamento.getServico();
    private final DefaultTableModel modelo = new DefaultTableModel(
            new String[]{"Orçamento", "Vendedor", "Itens", "Cliente", "Nome do cliente", ""}, 0) {
        @Override
        public boolean isCellEditable(int linha, int coluna) {
            // Only the action column is editable, so clicks reach its cell editor while the data
            // columns stay read-only.
            return coluna == 5;
        }
    };
    private final JTable jTblOrcamentos = new JTable(modelo);

    public TelaListaDeOrcamentos(Window owner) {
        super(owner, "Orçamentos", ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        OrcamentoAcoesTableButton acoes = new OrcamentoAcoesTableButton(this);
        // One object serves as both renderer and editor of the action column.
        jTblOrcamentos.getColumnModel().getColumn(5).setCellRenderer(acoes);
        jTblOrcamentos.getColumnModel().getColumn(5).setCellEditor(acoes);
        jTblOrcamentos.getColumnModel().getColumn(4).setPreferredWidth(260);
        jTblOrcamentos.getColumnModel().getColumn(5).setPreferredWidth(120);
        jTblOrcamentos.setRowHeight(26);
        getContentPane().add(new JScrollPane(jTblOrcamentos), BorderLayout.CENTER);
        setSize(760, 400);
        try {
            // If the service fails, the message is shown, the table stays empty and the dialog
            // still opens.
            List<Orcamento> orcamentos = servico.getOrcamentos(RegistryOrcamento.getEmpresaAtual().getCdEmp(), RegistryOrcamento.getCdFilial());
            for (Orcamento o : orcamentos) {
                modelo.addRow(new Object[]{o.getCdOrc(), o.getCdVendLib(), o.getItens().size(), o.getCliente().getCdCli(),
                    o.getCliente().getRzCli(), "Visualizar"});
            }
            // The action button gets the list in the same order as the rows it was built from.
            acoes.onDataUpdated(orcamentos);
        } catch (AplicacaoException ex) {
            TelaError.exibirMensagem(this, ex);
        }
    }

    /**
     * Grava as receitas do orçamento (as ligadas aos produtos dos seus itens) e os seus
     * documentos; false, com o erro mostrado, quando não foi possível.
     */
    public Boolean atualizaOrcamento(Orcamento orcamento, Window parent) {
        List<ReceitasControlados> receitas = new ArrayList<>();
        for (OrcamentoItens oi : orcamento.getItens()) {
            if (oi.getProduto().getReceitasControlados() != null) {
                for (ReceitasControlados rc : oi.getProduto().getReceitasControlados()) {
                    // A prescription shared by several products is listed once; the test relies on
                    // ReceitasControlados.equals.
                    if (!receitas.contains(rc)) {
                        receitas.add(rc);
                    }
                }
            }
        }
        // Sorted by ascending idReceita, so ids 3, 1, 2 are sent as 1, 2, 3.
        receitas.sort((a, b) -> a.getClienteReceitas().getIdReceita() - b.getClienteReceitas().getIdReceita());
        try {
            servico.atualizaOrcamento(RegistryOrcamento.getEmpresaAtual().getCdEmp(), RegistryOrcamento.getCdFilial(), orcamento, receitas);
            return true;
        } catch (AplicacaoException ex) {
            // The error appears over the calling screen rather than over this dialog.
            TelaError.exibirMensagem(parent, ex);
            return false;
        }
    }
}
