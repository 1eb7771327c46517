/*
 * Serializable holder for the texts of a promotional slip: company and program names, attendant,
 * branch, access URL, header, footer and msgMk, each a String behind a plain getter and setter
 * with no default.
 */
package br.zenrotec.orcamento.entidade;

/**
 * Textos da filipeta de promoções.
 */
public class LayoutFilipeta extends Entidade {

    private static final long serialVersionUID = 1L;
    private String nomeEmpresa;
    private String nomePrograma;
    private String nomeAtendente;
    private String filialLoja;
    /**
     * Kept as plain text; nothing in this class parses or checks the URL.
     */
    private String urlAcesso;
    /**
     * Header and footer keep whatever was set, including null; nothing here trims or wraps them or
     * limits their length.
     */
    private String cabecalho;
    private String rodape;
    /**
     * Free text like the other fields, null until set.
     */
    private String msgMk;

    public String getNomeEmpresa() {
        return nomeEmpresa;
    }

    public void setNomeEmpresa(String nomeEmpresa) {
        this.nomeEmpresa = nomeEmpresa;
    }

    public String getNomePrograma() {
        return nomePrograma;
    }

    public void setNomePrograma(String nomePrograma) {
        this.nomePrograma = nomePrograma;
    }

    public String getNomeAtendente() {
        return nomeAtendente;
    }

    public void setNomeAtendente(String nomeAtendente) {
        this.nomeAtendente = nomeAtendente;
    }

    public String getFilialLoja() {
        return filialLoja;
    }

    public void setFilialLoja(String filialLoja) {
        this.filialLoja = filialLoja;
    }

    public String getUrlAcesso() {
        return urlAcesso;
    }

    public void setUrlAcesso(String urlAcesso) {
        this.urlAcesso = urlAcesso;
    }

    public String getCabecalho() {
        return cabecalho;
    }

    public void setCabecalho(String cabecalho) {
        this.cabecalho = cabecalho;
    }

    public String getRodape() {
        return rodape;
    }

    public void setRodape(String rodape) {
        this.rodape = rodape;
    }

    public String getMsgMk() {
        return msgMk;
    }

    public void setMsgMk(String msgMk) {
        this.msgMk = msgMk;
    }
}
