/*
 * One document-type option for a combo box, read by OrcamentoSRV.getComboTipoDoc from
 * EST_SNGPC_TIPO_DOC in code order.
 */
package br.zenrotec.orcamento.entidade;

public class OrcamentoReceitaTpDoc extends Entidade {

    private static final long serialVersionUID = 1L;
    private int cdTpDoc;
    private String dsTpDocumento;

    public int getCdTpDoc() {
        return cdTpDoc;
    }

    public void setCdTpDoc(int cdTpDoc) {
        this.cdTpDoc = cdTpDoc;
    }

    public String getDsTpDocumento() {
        return dsTpDocumento;
    }

    public void setDsTpDocumento(String dsTpDocumento) {
        this.dsTpDocumento = dsTpDocumento;
    }
}
