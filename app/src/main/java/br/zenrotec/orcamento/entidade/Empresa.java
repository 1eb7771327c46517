/*
 * Serializable holder for the current company: its code, its Filial, a label flag and an imagemB64
 * string, all with plain accessors.
 */
package br.zenrotec.orcamento.entidade;

/**
 * Empresa atual e a sua filial.
 */
public class Empresa extends Entidade {

    private static final long serialVersionUID = 1L;
    private int cdEmp;
    /**
     * Null until set. The print template dereferences getFilial() without a check, so the current
     * company needs its Filial before printing.
     */
    private Filial filial;
    private boolean flagEtiquetaPadrao;
    private String imagemB64;

    public int getCdEmp() {
        return cdEmp;
    }

    public void setCdEmp(int cdEmp) {
        this.cdEmp = cdEmp;
    }

    public Filial getFilial() {
        return filial;
    }

    public void setFilial(Filial filial) {
        this.filial = filial;
    }

    public boolean isFlagEtiquetaPadrao() {
        return flagEtiquetaPadrao;
    }

    public void setFlagEtiquetaPadrao(boolean flagEtiquetaPadrao) {
        this.flagEtiquetaPadrao = flagEtiquetaPadrao;
    }

    public String getImagemB64() {
        return imagemB64;
    }

    public void setImagemB64(String imagemB64) {
        this.imagemB64 = imagemB64;
    }
}
