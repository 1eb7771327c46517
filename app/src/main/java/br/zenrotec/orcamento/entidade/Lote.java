package br.zenrotec.orcamento.entidade;

/**
 * Lote de um item controlado e a quantidade tirada dele.
 */
public class Lote extends Entidade {

    private static final long serialVersionUID = 1L;
    private String nrLote;
    private int qt;

    public String getNrLote() {
        return nrLote;
    }

    public void setNrLote(String nrLote) {
        this.nrLote = nrLote;
    }

    public int getQt() {
        return qt;
    }

    public void setQt(int qt) {
        this.qt = qt;
    }
}
