/*
 * Supplies the "Visualizar" cell of a JTable as both renderer and editor, using one shared button.
 * Clicking it looks up the quote for the row being edited in the list last passed to
 * onDataUpdated. It reloads that quote through the service together with its controlled
 * prescriptions, then opens TelaReceitas for it. So onDataUpdated must run before any click, and
 * its list must follow the same order as the table's rows. Editing ends after each click whatever
 * the outcome.
 */
package br.zenrotec.orcamento.client.geral;

import br.zenrotec.core.exececao.AplicacaoException;
import br.zenrotec.orcamento.client.apresentacao.RegistryOrcamento;
import br.zenrotec.orcamento.client.apresentacao.TelaReceitas;
import br.zenrotec.orcamento.client.offline.services.ServicoAdapter;
import br.zenrotec.orcamento.client.util.OrcamentoDataObserver;
import br.zenrotec.orcamento.entidade.Orcamento;
import br.zenrotec.orcamento.entidade.ReceitasControlados;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class OrcamentoAcoesTableButton extends AbstractCellEditor implements TableCellRenderer, TableCellEditor, OrcamentoDataObserver {

    /**
     * One button serves as both renderer and editor, so every row draws the same component with
     * the same label.
     */
    private JButton button;
    private JDialog owner;
    private boolean isPushed;
    private String infCliente;
    private List<Orcamento> orcamentos;
    /**
     * Taken from the registry once, when the editor is built.
     */
    private ServicoAdapter servico = RegistryOrcamento.getServico();

    public OrcamentoAcoesTableButton(JDialog owner) {
        this.owner = owner;
        button = new JButton("Visualizar");
        button.setOpaque(true);

        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // While the cell is being edited the button sits inside the table, so walking up
                // its ancestors finds it.
                JTable table = (JTable) SwingUtilities.getAncestorOfClass(JTable.class, button);
                if (table != null) {
                    // The edited row index is used directly as the index into the list.
                    int row = table.getEditingRow();
                    Orcamento orcamento = orcamentos.get(row);
                    try {
                        ArrayList<Object> response = servico.getOrcamentoMultiplasReceitas(RegistryOrcamento.getEmpresaAtual().getCdEmp(), RegistryOrcamento.getCdFilial(), orcamento.getCdOrc());
                        // Index 0 holds the reloaded Orcamento. Index 1, when not null, holds the
                        // controlled prescriptions, which are stored globally before the dialog
                        // opens; a quote without them clears the global.
                        orcamento = (Orcamento) response.get(0);

                        if (response.get(1) != null) {
                            // The raw list is copied into a new list before it is stored.
                            List<ReceitasControlados> receitasControladosGlobal = new ArrayList<ReceitasControlados>((ArrayList) response.get(1));
                            RegistryOrcamento.setReceitasControladosCarimboGlobal((ArrayList<ReceitasControlados>) receitasControladosGlobal);
                        } else {
                            RegistryOrcamento.setReceitasControladosCarimboGlobal(null);
                        }
                        // cdVendLib must be numeric. The NumberFormatException of Integer.parseInt
                        // is logged like a failed load.
                        TelaReceitas modal = new TelaReceitas(owner, orcamento.getCliente(), orcamento.getItens(), orcamento.getDocumentosRelacionados(), Integer.parseInt(orcamento.getCdVendLib()), true, orcamento, true, false);
                        modal.pack();
                        modal.setLocationRelativeTo(null);
                        modal.setVisible(true);
                    } catch (AplicacaoException | NumberFormatException ex) {
                        Logger.getLogger(OrcamentoAcoesTableButton.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                // Runs after setVisible returns, whether loading succeeded or was logged as
                // failed. The table therefore leaves editing mode and asks getCellEditorValue for
                // the value.
                fireEditingStopped();
            }
        });
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // Reads column 4 of the edited row as a String; a non-String value there throws
        // ClassCastException.
        infCliente = (String) table.getValueAt(row, 4);
        return button;
    }

    @Override
    public Object getCellEditorValue() {
        if (isPushed) {
        }
        // The returned label is fixed, so editing never changes the cell's value.
        isPushed = false;
        return "Visualizar"; // Label do botão.
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        return button;
    }

    @Override
    public void onDataUpdated(List<Orcamento> updatedData) {
        // Keeps the given list reference as is; later row lookups index into it.
        this.orcamentos = updatedData;
    }
}
