/*
 * One issuing-body option for a combo box, read by OrcamentoSRV.getComboOrgExpedidor from
 * EST_SNGPC_ORG_EXP_DOC in code order.
 */
package br.zenrotec.orcamento.entidade;

public class OrcamentoReceitaDocExp extends Entidade {

    private static final long serialVersionUID = 1L;
    private int cdOrgExp;
    private String dsOrcExp;

    public int getCdOrgExp() {
        return cdOrgExp;
    }

    public void setCdOrgExp(int cdOrgExp) {
        this.cdOrgExp = cdOrgExp;
    }

    public String getDsOrcExp() {
        return dsOrcExp;
    }

    public void setDsOrcExp(String dsOrcExp) {
        this.dsOrcExp = dsOrcExp;
    }
}
