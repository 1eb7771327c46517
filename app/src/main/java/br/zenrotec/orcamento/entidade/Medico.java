/*
 * Serializable prescriber record with plain accessors: cdCtr, the council document number and its
 * state, the council type code and the name.
 */
package br.zenrotec.orcamento.entidade;

/**
 * Prescritor; cdTpDoc é o tipo do conselho, a partir de 1 (ListasEstaticas.conselhosRegionais()).
 */
public class Medico extends Entidade {

    private static final long serialVersionUID = 1L;
    private int cdCtr;
    private String nrDoc;
    private String ufDoc;
    /**
     * The print template reads conselhosRegionais()[cdTpDoc - 1], so 1 picks the first entry,
     * while the unset value 0 indexes -1 and throws ArrayIndexOutOfBoundsException.
     */
    private int cdTpDoc;
    private String nmMedico;

    public int getCdCtr() {
        return cdCtr;
    }

    public void setCdCtr(int cdCtr) {
        this.cdCtr = cdCtr;
    }

    public String getNrDoc() {
        return nrDoc;
    }

    public void setNrDoc(String nrDoc) {
        this.nrDoc = nrDoc;
    }

    public String getUfDoc() {
        return ufDoc;
    }

    public void setUfDoc(String ufDoc) {
        this.ufDoc = ufDoc;
    }

    public int getCdTpDoc() {
        return cdTpDoc;
    }

    public void setCdTpDoc(int cdTpDoc) {
        this.cdTpDoc = cdTpDoc;
    }

    public String getNmMedico() {
        return nmMedico;
    }

    public void setNmMedico(String nmMedico) {
        this.nmMedico = nmMedico;
    }
}
