/*
 * One budget line: the product, the quantity and the lots taken from it, filled by OrcamentoSRV
 * from ORCAMENTO_ITENS joined with PRODUTO.
 */
package br.zenrotec.orcamento.entidade;

import java.util.ArrayList;
import java.util.List;

public class OrcamentoItens extends Entidade {

    private static final long serialVersionUID = 1L;
    private int nrItem;
    private Produto produto;
    private int qt;
    /**
     * Gathers the lots of every receita that contains this item, because
     * getOrcamentoMultiplasReceitas adds each lot both here and to the receita row.
     */
    private List<Lote> lotes = new ArrayList<>();

    public int getNrItem() {
        return nrItem;
    }

    public void setNrItem(int nrItem) {
        this.nrItem = nrItem;
    }

    public Produto getProduto() {
        return produto;
    }

    public void setProduto(Produto produto) {
        this.produto = produto;
    }

    public int getQt() {
        return qt;
    }

    public void setQt(int qt) {
        this.qt = qt;
    }

    public List<Lote> getLotes() {
        return lotes;
    }

    public void setLotes(List<Lote> lotes) {
        this.lotes = lotes;
    }
}
