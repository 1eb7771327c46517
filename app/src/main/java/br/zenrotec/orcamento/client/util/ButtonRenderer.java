/*
 * Returns this same button for every cell, ignoring the value, selection and focus, so each cell
 * in the column shows the fixed label given to the constructor.
 */
package br.zenrotec.orcamento.client.util;

import java.awt.Component;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Desenha a célula como um botão com o texto dado.
 */
public class ButtonRenderer extends JButton implements TableCellRenderer {

    public ButtonRenderer(String label) {
        setText(label);
        setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        return this;
    }
}
