/*
 * Serializable holder for the client on a quote, where every field is a String behind a plain
 * getter and setter, codes included. Nothing is validated or defaulted, so any field stays null
 * until it is set.
 */
package br.zenrotec.orcamento.entidade;

/**
 * Cliente de um orçamento, com os dados de endereço em texto.
 */
public class ClienteOrcamento extends Entidade {

    private static final long serialVersionUID = 1L;
    /**
     * The client code is text here, while ClienteReceitas keeps its cdCli as an int, so moving a
     * code between the two needs a conversion.
     */
    private String cdCli;
    private String rzCli;
    private String rg;
    private String endCli;
    private String complemento;
    /**
     * Address parts stay separate; nothing in this class joins them into one line.
     */
    private String bairro;
    private String dsCid;
    private String uf;
    /**
     * The CEP is kept exactly as set, with no format or digit check.
     */
    private String cep;
    private String tel;

    public String getCdCli() {
        return cdCli;
    }

    public void setCdCli(String cdCli) {
        this.cdCli = cdCli;
    }

    public String getRzCli() {
        return rzCli;
    }

    public void setRzCli(String rzCli) {
        this.rzCli = rzCli;
    }

    public String getRg() {
        return rg;
    }

    public void setRg(String rg) {
        this.rg = rg;
    }

    public String getEndCli() {
        return endCli;
    }

    public void setEndCli(String endCli) {
        this.endCli = endCli;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getDsCid() {
        return dsCid;
    }

    public void setDsCid(String dsCid) {
        this.dsCid = dsCid;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
