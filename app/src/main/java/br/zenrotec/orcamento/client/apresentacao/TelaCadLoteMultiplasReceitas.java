/*
 * Edits an item's lots in a table model that stays separate from the item until Confirmar. inclui
 * and remove change only the table and refresh the total label through atualizaTotal; confirma
 * replaces the item's lots and the matching entries in the order item's lot list, then closes.
 * Cancelar or Fechar discards the table changes. Because the constructor ends with setVisible, a
 * modal instance returns from new only after the window closes.
 */
package br.zenrotec.orcamento.client.apresentacao;

import br.zenrotec.orcamento.entidade.Lote;
import br.zenrotec.orcamento.entidade.OrcamentoItensControlados;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Lotes de um item controlado da receita (número e quantidade). Confirmar grava os lotes no item
 * da receita e no item do orçamento; só leitura quando não editável. A janela se mostra ao ser
 * criada.
 */
public class TelaCadLoteMultiplasReceitas extends WindowModal {

    private final OrcamentoItensControlados item;
    /**
     * Cells are read-only, so rows change only through inclui and remove; column 1 is cast to
     * Integer in atualizaTotal and confirma, so every row must hold one there.
     */
    private final DefaultTableModel modelo = new DefaultTableModel(new String[]{"Lote", "Quantidade"}, 0) {
        @Override
        public boolean isCellEditable(int linha, int coluna) {
            return false;
        }
    };
    private final JTable jTblLotes = new JTable(modelo);
    private final JTextField jTFLote = new JTextField(12);
    private final JTextField jTFQuantidade = new JTextField(5);
    private final JLabel jLblTotal = new JLabel();

    public TelaCadLoteMultiplasReceitas(Window owner, OrcamentoItensControlados item, boolean modal, boolean editavel) {
        super(owner, "Lotes: " + item.getProduto());
        setModal(modal);
        this.item = item;
        for (Lote lote : item.getLotes()) {
            modelo.addRow(new Object[]{lote.getNrLote(), lote.getQt()});
        }
        jTFLote.setName("lote");
        jTFQuantidade.setName("quantidade");
        JButton jBtnIncluir = new JButton("Incluir");
        jBtnIncluir.setName("incluir");
        JButton jBtnRemover = new JButton("Remover");
        JButton jBtnConfirmar = new JButton("Confirmar");
        jBtnConfirmar.setName("confirmar");
        // The same button closes the window in both modes; only its label differs.
        JButton jBtnFechar = new JButton(editavel ? "Cancelar" : "Fechar");
        jBtnFechar.setName("fechar");
        jBtnIncluir.addActionListener(e -> inclui());
        jBtnRemover.addActionListener(e -> remove());
        jBtnConfirmar.addActionListener(e -> confirma());
        jBtnFechar.addActionListener(e -> dispose());
        // In read-only mode, closing is the only enabled action.
        jTFLote.setEnabled(editavel);
        jTFQuantidade.setEnabled(editavel);
        jBtnIncluir.setEnabled(editavel);
        jBtnRemover.setEnabled(editavel);
        jBtnConfirmar.setEnabled(editavel);

        JPanel entrada = new JPanel(new FlowLayout(FlowLayout.LEFT));
        entrada.add(new JLabel("Lote:"));
        entrada.add(jTFLote);
        entrada.add(new JLabel("Quantidade:"));
        entrada.add(jTFQuantidade);
        entrada.add(jBtnIncluir);
        entrada.add(jBtnRemover);
        JPanel acoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        acoes.add(jLblTotal);
        acoes.add(jBtnConfirmar);
        acoes.add(jBtnFechar);
        getContentPane().add(entrada, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(jTblLotes), BorderLayout.CENTER);
        getContentPane().add(acoes, BorderLayout.SOUTH);
        atualizaTotal();
        setSize(560, 300);
        setLocationRelativeTo(owner);
        // Shown last, after the table and the total are set up; with modal true this call blocks
        // until dispose.
        setVisible(true);
    }

    private void inclui() {
        int quantidade;
        try {
            // Non-numeric text falls back to 0, which the check below rejects just like zero or a
            // negative number, so "3x" and "-2" both bring up the message.
            quantidade = Integer.parseInt(jTFQuantidade.getText().trim());
        } catch (NumberFormatException ex) {
            quantidade = 0;
        }
        if (jTFLote.getText().trim().isEmpty() || quantidade <= 0) {
            JOptionPane.showMessageDialog(this, "Informe o lote e a quantidade.");
            return;
        }
        // The trimmed lot number is added as typed; a lot already in the table gets another row,
        // not a summed quantity.
        modelo.addRow(new Object[]{jTFLote.getText().trim(), quantidade});
        jTFLote.setText("");
        jTFQuantidade.setText("");
        atualizaTotal();
    }

    private void remove() {
        // No row sorter is set, so the selected view row is also the model row; with no selection
        // nothing happens.
        if (jTblLotes.getSelectedRow() >= 0) {
            modelo.removeRow(jTblLotes.getSelectedRow());
            atualizaTotal();
        }
    }

    private void confirma() {
        // Removal must come before clear, because it uses the item's old lots, matched by equals,
        // to take them out of the order item's list; after clear nothing would be removed.
        // Example: order item [A, B], this item [A] and table row X give order item [B, X] and
        // item [X].
        item.getOi().getLotes().removeAll(item.getLotes());
        item.getLotes().clear();
        for (int i = 0; i < modelo.getRowCount(); i++) {
            Lote lote = new Lote();
            lote.setNrLote((String) modelo.getValueAt(i, 0));
            lote.setQt((Integer) modelo.getValueAt(i, 1));
            item.getLotes().add(lote);
        }
        item.getOi().getLotes().addAll(item.getLotes());
        dispose();
    }

    /**
     * Sums column 1 of the table, not the item's stored lots: rows of 3 and 2 with a prescription
     * quantity of 10 show Total: 5 de 10. The total is only displayed; confirma does not compare
     * it.
     */
    private void atualizaTotal() {
        int total = 0;
        for (int i = 0; i < modelo.getRowCount(); i++) {
            total += (Integer) modelo.getValueAt(i, 1);
        }
        jLblTotal.setText("Total: " + total + " de " + item.getQtdeReceita());
    }

    /**
     * A soma das quantidades dos lotes do item.
     */
    public static int totalizaLotes(OrcamentoItensControlados item) {
        // Reads the item's stored lots, so edits that an open window has not yet confirmed are not
        // counted; an item with no lots gives 0.
        int total = 0;
        for (Lote lote : item.getLotes()) {
            total += lote.getQt();
        }
        return total;
    }
}
