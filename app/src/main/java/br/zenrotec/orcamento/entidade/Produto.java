/*
 * Describes a product as read from PRODUTO in OrcamentoSRV.getOrcamento, keeping its prescription
 * and control markers as ints. It also collects the receitas that include it when
 * getOrcamentoMultiplasReceitas links them.
 */
package br.zenrotec.orcamento.entidade;

import java.util.ArrayList;
import java.util.List;

/**
 * Produto; as marcas de receita e controle valem 1 quando ligadas.
 */
public class Produto extends Entidade {

    private static final long serialVersionUID = 1L;
    private int cdProd;
    private String dsProd;
    private int flagRequerReceit;
    private int controleSngpc;
    private int produtoControlado;
    /**
     * Read with getString from the SNGPC column, unlike the int markers next to it.
     */
    private String sngpc;
    private int cdReceitaControlado;
    /**
     * Starts null and stays null until a receita is added or a list is set, so callers must check
     * for null; getOrcamento does neither.
     */
    private List<ReceitasControlados> receitasControlados;

    public int getCdProd() {
        return cdProd;
    }

    public void setCdProd(int cdProd) {
        this.cdProd = cdProd;
    }

    public String getDsProd() {
        return dsProd;
    }

    public void setDsProd(String dsProd) {
        this.dsProd = dsProd;
    }

    public int getFlagRequerReceit() {
        return flagRequerReceit;
    }

    public void setFlagRequerReceit(int flagRequerReceit) {
        this.flagRequerReceit = flagRequerReceit;
    }

    public int getControleSngpc() {
        return controleSngpc;
    }

    public void setControleSngpc(int controleSngpc) {
        this.controleSngpc = controleSngpc;
    }

    public int getProdutoControlado() {
        return produtoControlado;
    }

    public void setProdutoControlado(int produtoControlado) {
        this.produtoControlado = produtoControlado;
    }

    public String getSngpc() {
        return sngpc;
    }

    public void setSngpc(String sngpc) {
        this.sngpc = sngpc;
    }

    public int getCdReceitaControlado() {
        return cdReceitaControlado;
    }

    public void setCdReceitaControlado(int cdReceitaControlado) {
        this.cdReceitaControlado = cdReceitaControlado;
    }

    public List<ReceitasControlados> getReceitasControlados() {
        return receitasControlados;
    }

    public void setReceitasControlados(List<ReceitasControlados> receitasControlados) {
        this.receitasControlados = receitasControlados;
    }

    /**
     * Creates the list on first use, so the first call turns null into a one-element list;
     * duplicates are not checked.
     */
    public void addReceitasControlados(ReceitasControlados receita) {
        if (receitasControlados == null) {
            receitasControlados = new ArrayList<>();
        }
        receitasControlados.add(receita);
    }

}
