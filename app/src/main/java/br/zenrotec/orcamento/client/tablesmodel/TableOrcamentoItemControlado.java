/*
 * Table model over a list of OrcamentoItensControlados, one row per item, with five columns:
 * selection flag, product, prescription quantity, balance and a fixed "Lote" label. addList
 * appends to the list and clear empties it, and each fires a full data-changed event. Cell edits
 * are written straight into the item objects, which getAll and get hand back as they are.
 */
package br.zenrotec.orcamento.client.tablesmodel;

import br.zenrotec.orcamento.entidade.OrcamentoItensControlados;
import java.util.ArrayList;
import java.util.List;
import javax.swing.table.AbstractTableModel;

/**
 * Os itens controlados de uma receita: marcado, produto, quantidade da receita, saldo e o botão
 * "Lote". Marcado, quantidade e lote só são editáveis com setCellEditable(true).
 */
public class TableOrcamentoItemControlado extends AbstractTableModel {

    private static final String[] COLUNAS = {"", "Produto", "Qtde. Receita", "Saldo", ""};
    /**
     * Boolean for column 0 makes JTable draw and edit a checkbox; Integer for columns 2 and 3
     * gives numeric rendering and parsing.
     */
    private static final Class<?>[] TIPOS = {Boolean.class, String.class, Integer.class, Integer.class, String.class};
    private final List<OrcamentoItensControlados> itens = new ArrayList<>();
    /**
     * Starts editable; setCellEditable(false) locks every column, because isCellEditable tests
     * this flag first.
     */
    private boolean cellEditable = true;

    public void clear() {
        itens.clear();
        fireTableDataChanged();
    }

    public void addList(List<OrcamentoItensControlados> lista) {
        itens.addAll(lista);
        fireTableDataChanged();
    }

    /**
     * Returns the internal list itself, so changes made through it fire no table events.
     */
    public List<OrcamentoItensControlados> getAll() {
        return itens;
    }

    public OrcamentoItensControlados get(int linha) {
        return itens.get(linha);
    }

    public void setCellEditable(boolean cellEditable) {
        this.cellEditable = cellEditable;
    }

    @Override
    public int getRowCount() {
        return itens.size();
    }

    @Override
    public int getColumnCount() {
        return COLUNAS.length;
    }

    @Override
    public String getColumnName(int coluna) {
        return COLUNAS[coluna];
    }

    @Override
    public Class<?> getColumnClass(int coluna) {
        return TIPOS[coluna];
    }

    @Override
    public boolean isCellEditable(int linha, int coluna) {
        return cellEditable && coluna != 1 && coluna != 3;
    }

    @Override
    public Object getValueAt(int linha, int coluna) {
        OrcamentoItensControlados item = itens.get(linha);
        switch (coluna) {
            case 0:
                return item.isSelected();
            case 1:
                return item.getProduto();
            case 2:
                return item.getQtdeReceita();
            case 3:
                return item.getSaldo();
            default:
                return "Lote";
        }
    }

    @Override
    public void setValueAt(Object valor, int linha, int coluna) {
        OrcamentoItensControlados item = itens.get(linha);
        if (coluna == 0) {
            item.setSelected((Boolean) valor);
        } else if (coluna == 2) {
            // A null value is stored as 0, and the print template leaves items with quantity 0 off
            // the stamp.
            item.setQtdeReceita(valor == null ? 0 : (Integer) valor);
        }
        fireTableRowsUpdated(linha, linha);
    }
}
