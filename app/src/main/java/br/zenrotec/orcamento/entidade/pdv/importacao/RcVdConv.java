/*
 * Carries one sale-installment record as a plain bean: each setter stores its argument as given
 * and each getter returns it. There are no checks, defaults or derived values beyond Java's own
 * zero and null.
 */
package br.zenrotec.orcamento.entidade.pdv.importacao;

import br.zenrotec.orcamento.entidade.Entidade;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Parcela de venda de convênio vinda do PDV (tabela RC_VD_CONV); dtVd é a data da venda em
 * dd/MM/yyyy.
 */
public class RcVdConv extends Entidade {

    private static final long serialVersionUID = 1L;
    /**
     * The int codes read as 0 until set, so an unset code cannot be told apart from a stored zero.
     */
    private int cdEmp;
    private int cdCtr;
    private int cdFilial;
    private int cdCx;
    private int nrEcf;
    private int cdCli;
    /**
     * Kept as a String, so nothing here checks the format, and comparing two values compares text,
     * not dates.
     */
    private String dtVd;
    /**
     * The three Date fields keep the caller's object: the setters store the reference, so changing
     * that Date afterwards changes this record too.
     */
    private Date dtFecha;
    /**
     * BigDecimal holds the amount exactly, so a value such as 10.10 keeps its two decimal places;
     * it is null until set.
     */
    private BigDecimal vlrConv;
    private int stFechvdConv;
    private int cdUsu;
    private Date dtCad;
    private Date dtAtual;
    private int tpLanc;
    /**
     * Held as a String, so leading zeros in the number are kept as given.
     */
    private String nrAutorizacao;
    private int parc;
    private int cdConv;
    /**
     * An int flag with no mapping to boolean here, unlike the == 1 checks OrcamentoSRV applies to
     * its own flags.
     */
    private int flagConvAfastado;
    private int qtProrrog;

    public int getCdEmp() {
        return cdEmp;
    }

    public void setCdEmp(int cdEmp) {
        this.cdEmp = cdEmp;
    }

    public int getCdCtr() {
        return cdCtr;
    }

    public void setCdCtr(int cdCtr) {
        this.cdCtr = cdCtr;
    }

    public int getCdFilial() {
        return cdFilial;
    }

    public void setCdFilial(int cdFilial) {
        this.cdFilial = cdFilial;
    }

    public int getCdCx() {
        return cdCx;
    }

    public void setCdCx(int cdCx) {
        this.cdCx = cdCx;
    }

    public int getNrEcf() {
        return nrEcf;
    }

    public void setNrEcf(int nrEcf) {
        this.nrEcf = nrEcf;
    }

    public int getCdCli() {
        return cdCli;
    }

    public void setCdCli(int cdCli) {
        this.cdCli = cdCli;
    }

    public String getDtVd() {
        return dtVd;
    }

    public void setDtVd(String dtVd) {
        this.dtVd = dtVd;
    }

    public Date getDtFecha() {
        return dtFecha;
    }

    public void setDtFecha(Date dtFecha) {
        this.dtFecha = dtFecha;
    }

    public BigDecimal getVlrConv() {
        return vlrConv;
    }

    public void setVlrConv(BigDecimal vlrConv) {
        this.vlrConv = vlrConv;
    }

    public int getStFechvdConv() {
        return stFechvdConv;
    }

    public void setStFechvdConv(int stFechvdConv) {
        this.stFechvdConv = stFechvdConv;
    }

    public int getCdUsu() {
        return cdUsu;
    }

    public void setCdUsu(int cdUsu) {
        this.cdUsu = cdUsu;
    }

    public Date getDtCad() {
        return dtCad;
    }

    public void setDtCad(Date dtCad) {
        this.dtCad = dtCad;
    }

    public Date getDtAtual() {
        return dtAtual;
    }

    public void setDtAtual(Date dtAtual) {
        this.dtAtual = dtAtual;
    }

    public int getTpLanc() {
        return tpLanc;
    }

    public void setTpLanc(int tpLanc) {
        this.tpLanc = tpLanc;
    }

    public String getNrAutorizacao() {
        return nrAutorizacao;
    }

    public void setNrAutorizacao(String nrAutorizacao) {
        this.nrAutorizacao = nrAutorizacao;
    }

    public int getParc() {
        return parc;
    }

    public void setParc(int parc) {
        this.parc = parc;
    }

    public int getCdConv() {
        return cdConv;
    }

    public void setCdConv(int cdConv) {
        this.cdConv = cdConv;
    }

    public int getFlagConvAfastado() {
        return flagConvAfastado;
    }

    public void setFlagConvAfastado(int flagConvAfastado) {
        this.flagConvAfastado = flagConvAfastado;
    }

    public int getQtProrrog() {
        return qtProrrog;
    }

    public void setQtProrrog(int qtProrrog) {
        this.qtProrrog = qtProrrog;
    }
}
