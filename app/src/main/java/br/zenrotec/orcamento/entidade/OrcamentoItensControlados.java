/*
 * Ties one budget item to one receita, with the quantity written for it.
 * getOrcamentoMultiplasReceitas builds each row with saldo equal to that quantity.
 * atualizaOrcamento stores only rows that are selected, have a non-zero quantity and point to an
 * item still in the budget.
 */
package br.zenrotec.orcamento.entidade;

import java.util.ArrayList;
import java.util.List;

/**
 * Linha da tabela de itens de uma receita: o produto ("código - descrição"), a quantidade da
 * receita, o saldo e o item do orçamento.
 */
public class OrcamentoItensControlados extends Entidade {

    private static final long serialVersionUID = 1L;
    /**
     * Rows read from the database start selected; clearing the flag keeps the row out of the next
     * save.
     */
    private boolean selected;
    private String produto;
    private int qtdeReceita;
    private int saldo;
    private OrcamentoItens oi;
    /**
     * Holds the same Lote objects that are added to the linked item's list, so a change to one lot
     * shows in both.
     */
    private List<Lote> lotes = new ArrayList<>();

    public OrcamentoItensControlados(boolean selected, String produto, int qtdeReceita, int saldo, OrcamentoItens oi) {
        this.selected = selected;
        this.produto = produto;
        this.qtdeReceita = qtdeReceita;
        this.saldo = saldo;
        this.oi = oi;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getProduto() {
        return produto;
    }

    public void setProduto(String produto) {
        this.produto = produto;
    }

    public int getQtdeReceita() {
        return qtdeReceita;
    }

    public void setQtdeReceita(int qtdeReceita) {
        this.qtdeReceita = qtdeReceita;
    }

    public int getSaldo() {
        return saldo;
    }

    public void setSaldo(int saldo) {
        this.saldo = saldo;
    }

    public OrcamentoItens getOi() {
        return oi;
    }

    public void setOi(OrcamentoItens oi) {
        this.oi = oi;
    }

    public List<Lote> getLotes() {
        return lotes;
    }

    public void setLotes(List<Lote> lotes) {
        this.lotes = lotes;
    }
}
