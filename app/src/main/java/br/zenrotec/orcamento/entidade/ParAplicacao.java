/*
 * Carries one PAR_APLICACAO row per company and branch, as OrcamentoSRV.getParAplicacao reads it.
 * The two boolean flags are true only when their column holds 1. ImpressaoFilipeta copies the
 * propz fields into the PropzApi client it builds for the promotion flyer.
 */
package br.zenrotec.orcamento.entidade;

/**
 * Parâmetros da filial.
 */
public class ParAplicacao extends Entidade {

    private static final long serialVersionUID = 1L;
    /**
     * Read from CD_CLI_PADRAO; a SQL NULL arrives as 0 through ResultSet.getInt.
     */
    private int cdCliPadrao;
    /**
     * True when CRM_POR_PRODUTO is 1; any other value, including a NULL read as 0, gives false.
     */
    private boolean crmPorProduto;
    private boolean exigirImagemReceitaControlado;
    private String propzNomePrograma;
    /**
     * Passed to PropzApi as the v1 base URL; propzUrlV2 goes in the same way as the v2 base URL.
     */
    private String propzUrlV1;
    private String propzUrlV2;
    private String propzUsuario;
    /**
     * Passed unchanged to PropzApi.setPassword, together with propzUsuario as the username.
     */
    private String propzSenha;
    /**
     * These three SMS settings go to the matching PropzApi setters with no check.
     */
    private String propzSmsSenderProfile;
    private String propzSmsCampaignUuid;
    private String propzSmsTemplateUuid;
    /**
     * Passed as the item count of promotionShowcase, so a value of 8 requests 8 promotions for the
     * flyer. Entries with neither price are dropped after that.
     */
    private int propzLimiteItensFilipeta;

    public int getCdCliPadrao() {
        return cdCliPadrao;
    }

    public void setCdCliPadrao(int cdCliPadrao) {
        this.cdCliPadrao = cdCliPadrao;
    }

    public boolean isCrmPorProduto() {
        return crmPorProduto;
    }

    public void setCrmPorProduto(boolean crmPorProduto) {
        this.crmPorProduto = crmPorProduto;
    }

    public boolean isExigirImagemReceitaControlado() {
        return exigirImagemReceitaControlado;
    }

    public void setExigirImagemReceitaControlado(boolean exigirImagemReceitaControlado) {
        this.exigirImagemReceitaControlado = exigirImagemReceitaControlado;
    }

    public String getPropzNomePrograma() {
        return propzNomePrograma;
    }

    public void setPropzNomePrograma(String propzNomePrograma) {
        this.propzNomePrograma = propzNomePrograma;
    }

    public String getPropzUrlV1() {
        return propzUrlV1;
    }

    public void setPropzUrlV1(String propzUrlV1) {
        this.propzUrlV1 = propzUrlV1;
    }

    public String getPropzUrlV2() {
        return propzUrlV2;
    }

    public void setPropzUrlV2(String propzUrlV2) {
        this.propzUrlV2 = propzUrlV2;
    }

    public String getPropzUsuario() {
        return propzUsuario;
    }

    public void setPropzUsuario(String propzUsuario) {
        this.propzUsuario = propzUsuario;
    }

    public String getPropzSenha() {
        return propzSenha;
    }

    public void setPropzSenha(String propzSenha) {
        this.propzSenha = propzSenha;
    }

    public String getPropzSmsSenderProfile() {
        return propzSmsSenderProfile;
    }

    public void setPropzSmsSenderProfile(String propzSmsSenderProfile) {
        this.propzSmsSenderProfile = propzSmsSenderProfile;
    }

    public String getPropzSmsCampaignUuid() {
        return propzSmsCampaignUuid;
    }

    public void setPropzSmsCampaignUuid(String propzSmsCampaignUuid) {
        this.propzSmsCampaignUuid = propzSmsCampaignUuid;
    }

    public String getPropzSmsTemplateUuid() {
        return propzSmsTemplateUuid;
    }

    public void setPropzSmsTemplateUuid(String propzSmsTemplateUuid) {
        this.propzSmsTemplateUuid = propzSmsTemplateUuid;
    }

    public int getPropzLimiteItensFilipeta() {
        return propzLimiteItensFilipeta;
    }

    public void setPropzLimiteItensFilipeta(int propzLimiteItensFilipeta) {
        this.propzLimiteItensFilipeta = propzLimiteItensFilipeta;
    }
}
