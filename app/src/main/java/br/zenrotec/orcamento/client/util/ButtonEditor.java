/*
 * Table cell editor that returns one shared button for every edited cell.
 * getTableCellEditorComponent records the table and view row each time editing starts. The
 * button's listener reads them, converts the row to the model and then ends editing, so the cell
 * goes back to its renderer.
 */
package br.zenrotec.orcamento.client.util;

import br.zenrotec.orcamento.client.apresentacao.TelaReceitas;
import java.awt.Component;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;

/**
 * Botão na célula: o clique passa a linha do modelo para TelaReceitas.executeButtonClick.
 */
public class ButtonEditor extends DefaultCellEditor {

    private final JButton button = new JButton();
    private JTable table;
    private int row;

    public ButtonEditor(final TelaReceitas parent, JCheckBox checkBox, String label) {
        super(checkBox);
        setClickCountToStart(1);
        button.setText(label);
        button.setOpaque(true);
        button.addActionListener(e -> {
            // Without this conversion a sorted or filtered table would report the wrong item.
            parent.executeButtonClick(table.convertRowIndexToModel(row));
            fireEditingStopped();
        });
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        this.table = table;
        this.row = row;
        return button;
    }

    @Override
    public Object getCellEditorValue() {
        return button.getText();
    }
}
