/*
 * The constructor runs the search once with an empty filter; Enter in the filter field or
 * Pesquisar runs it again. Selecionar, or a double click on a row, stores the chosen value and
 * disposes the window, and the caller reads it afterwards with getResultado. The constructor does
 * not show the window. The column setters must be called before a selection for the named column
 * to apply.
 */
package br.zenrotec.orcamento.client.apresentacao;

import br.zenrotec.core.exececao.AplicacaoException;
import br.zenrotec.orcamento.client.offline.services.ServicoAdapter;
import br.zenrotec.orcamento.entidade.ParametrosConsulta;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Pesquisa pelo texto digitado com a consulta dos parâmetros; o resultado é uma coluna da linha
 * escolhida (a primeira, ou a de nome dado), ou "" quando nada foi escolhido.
 */
public class TelaConsulta extends WindowModal {

    /**
     * Read from the registry when the screen is built, so the service must be set there first; a
     * later setServico does not reach an existing screen.
     */
    private final ServicoAdapter servico = RegistryOrcamento.getServico();
    private final ParametrosConsulta parametros;
    private final JTextField jTFFiltro = new JTextField(30);
    private final DefaultTableModel modelo;
    private final JTable jTblResultado;
    private boolean obtemResultadoPeloNomeDaColuna;
    private String nomeDaColunaDoResultado;
    /**
     * Stays "" when the window closes without a selection, or when Selecionar runs with no row
     * selected.
     */
    private String resultado = "";

    public TelaConsulta(Window owner, ParametrosConsulta parametros) {
        super(owner, parametros.getTitulo());
        this.parametros = parametros;
        modelo = new DefaultTableModel(parametros.getColunas(), 0) {
            @Override
            public boolean isCellEditable(int linha, int coluna) {
                return false;
            }
        };
        jTblResultado = new JTable(modelo);
        jTblResultado.setName("resultado");
        jTFFiltro.setName("filtro");
        JButton jBtnPesquisar = new JButton("Pesquisar");
        jBtnPesquisar.setName("pesquisar");
        JButton jBtnSelecionar = new JButton("Selecionar");
        jBtnSelecionar.setName("selecionar");
        jTFFiltro.addActionListener(e -> pesquisa());
        jBtnPesquisar.addActionListener(e -> pesquisa());
        jBtnSelecionar.addActionListener(e -> seleciona());
        jTblResultado.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    seleciona();
                }
            }
        });
        JPanel filtro = new JPanel(new FlowLayout(FlowLayout.LEFT));
        filtro.add(new JLabel("Nome:"));
        filtro.add(jTFFiltro);
        filtro.add(jBtnPesquisar);
        JPanel acoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        acoes.add(jBtnSelecionar);
        getContentPane().add(filtro, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(jTblResultado), BorderLayout.CENTER);
        getContentPane().add(acoes, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
        // The first search uses the empty filter, so the table is filled before the caller shows
        // the window.
        pesquisa();
    }

    private void pesquisa() {
        // Clears old rows first; when consulta fails, the error is shown and the table stays
        // empty.
        modelo.setRowCount(0);
        try {
            for (Object[] linha : servico.consulta(parametros, jTFFiltro.getText().trim())) {
                modelo.addRow(linha);
            }
        } catch (AplicacaoException ex) {
            TelaError.exibirMensagem(this, ex);
        }
        // Preselects the first row, so Selecionar right after a search picks it.
        if (modelo.getRowCount() > 0) {
            jTblResultado.setRowSelectionInterval(0, 0);
        }
    }

    private void seleciona() {
        int linha = jTblResultado.getSelectedRow();
        if (linha >= 0) {
            // findColumn returns -1 for a name that is not a column, including a null name, and
            // getValueAt then throws; by default column 0 is used.
            int coluna = obtemResultadoPeloNomeDaColuna ? modelo.findColumn(nomeDaColunaDoResultado) : 0;
            // Converts the view row to the model row; a null cell becomes the text "null" through
            // String.valueOf.
            resultado = String.valueOf(modelo.getValueAt(jTblResultado.convertRowIndexToModel(linha), coluna));
        }
        dispose();
    }

    /**
     * Takes effect only together with setNomeDaColunaDoResultado, and only for selections made
     * after the call.
     */
    public void setObtemResultadoPeloNomeDaColuna(boolean obtemResultadoPeloNomeDaColuna) {
        this.obtemResultadoPeloNomeDaColuna = obtemResultadoPeloNomeDaColuna;
    }

    public void setNomeDaColunaDoResultado(String nomeDaColunaDoResultado) {
        this.nomeDaColunaDoResultado = nomeDaColunaDoResultado;
    }

    public String getResultado() {
        return resultado;
    }
}
