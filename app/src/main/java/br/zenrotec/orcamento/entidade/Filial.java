/*
 * Holds a branch's data along with its company and its related clients and quotes, with identity
 * decided by id alone. equals and hashCode both read only id, so two instances with the same id
 * are equal whatever their other fields hold. Hash-based collections therefore keep just one of
 * them. toString joins id and trade name for display.
 */
package br.zenrotec.orcamento.entidade;

import br.zenrotec.orcamento.entidade.televendas.FilialPK;
import br.zenrotec.orcamento.entidade.televendas.Orc;

import java.math.BigDecimal;
import java.util.Collection;

public class Filial extends Entidade {

    private static final long serialVersionUID = 1L;
    /**
     * Sole input to equality and hashing. The no-argument constructor leaves it 0, so all such
     * instances equal each other until setId runs.
     */
    private int id;
    private String nomeFantasia;
    private String cnpj;
    private String rzFilial;
    private String endFililal;
    private String cidadeFilial;
    private boolean flagDescVlr;
    /**
     * Both discount values start at zero rather than null, so reading them right after
     * construction needs no null check. The setters accept any value, null included.
     */
    private BigDecimal vlrVendDesc = BigDecimal.ZERO;
    private BigDecimal percDescVenda = BigDecimal.ZERO;
    private int blqDescPgtoPrazo;
    private String senhaUsuPharmaLink;
    /**
     * Kept apart from id: equals and hashCode ignore this composite key entirely.
     */
    private FilialPK filialPK;
    private Empresa empresa;
    /**
     * Both collections start null; the getters return whatever was last set, null included.
     */
    private Collection<Cliente> clienteCollection;
    private Collection<Orc> orcCollection;
    private boolean filialMatriz;
    private String ufFilial;
    private int cdCid;
    private String cep;
    private int cdIbge;
    private int registroAnvisa;
    private int ctrLote;

    public Filial(int id) {
        this.id = id;
    }

    public Filial() {

    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public String getCidadeFilial() {
        return cidadeFilial;
    }

    public void setCidadeFilial(String cidade) {
        this.cidadeFilial = cidade;
    }

    public int getCdCid() {
        return cdCid;
    }

    public void setCdCid(int cdCid) {
        this.cdCid = cdCid;
    }

    public boolean isFilialMatriz() {
        return filialMatriz;
    }

    public void setFilialMatriz(boolean filialMatriz) {
        this.filialMatriz = filialMatriz;
    }

    public int getBlqDescPgtoPrazo() {
        return blqDescPgtoPrazo;
    }

    public void setBlqDescPgtoPrazo(int blqDescPgtoPrazo) {
        this.blqDescPgtoPrazo = blqDescPgtoPrazo;
    }

    public Collection<Cliente> getClienteCollection() {
        return clienteCollection;
    }

    public void setClienteCollection(Collection<Cliente> clienteCollection) {
        this.clienteCollection = clienteCollection;
    }

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public Empresa getEmpresa() {
        return empresa;
    }

    public void setEmpresa(Empresa empresa) {
        this.empresa = empresa;
    }

    public String getEndFililal() {
        return endFililal;
    }

    public void setEndFililal(String endFililal) {
        this.endFililal = endFililal;
    }

    public FilialPK getFilialPK() {
        return filialPK;
    }

    public void setFilialPK(FilialPK filialPK) {
        this.filialPK = filialPK;
    }

    public boolean isFlagDescVlr() {
        return flagDescVlr;
    }

    public void setFlagDescVlr(boolean flagDescVlr) {
        this.flagDescVlr = flagDescVlr;
    }

    public int getId() {
        return id;
    }

    /**
     * Changing id changes the hash code. An instance must not be re-keyed while it sits in a
     * HashSet or serves as a HashMap key, or lookups miss it.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getNomeFantasia() {
        return nomeFantasia;
    }

    public void setNomeFantasia(String nomeFantasia) {
        this.nomeFantasia = nomeFantasia;
    }

    public Collection<Orc> getOrcCollection() {
        return orcCollection;
    }

    public void setOrcCollection(Collection<Orc> orcCollection) {
        this.orcCollection = orcCollection;
    }

    public BigDecimal getPercDescVenda() {
        return percDescVenda;
    }

    public void setPercDescVenda(BigDecimal percDescVenda) {
        this.percDescVenda = percDescVenda;
    }

    public String getRzFilial() {
        return rzFilial;
    }

    public void setRzFilial(String rzFilial) {
        this.rzFilial = rzFilial;
    }

    public String getSenhaUsuPharmaLink() {
        return senhaUsuPharmaLink;
    }

    public void setSenhaUsuPharmaLink(String senhaUsuPharmaLink) {
        this.senhaUsuPharmaLink = senhaUsuPharmaLink;
    }

    public BigDecimal getVlrVendDesc() {
        return vlrVendDesc;
    }

    public void setVlrVendDesc(BigDecimal vlrVendDesc) {
        this.vlrVendDesc = vlrVendDesc;
    }

    public String getUfFilial() {
        return ufFilial;
    }

    public void setUfFilial(String ufFilial) {
        this.ufFilial = ufFilial;
    }

    public int getCdIbge() {
        return cdIbge;
    }

    public void setCdIbge(int cdIbge) {
        this.cdIbge = cdIbge;
    }

    public int getRegistroAnvisa() {
        return registroAnvisa;
    }

    public void setRegistroAnvisa(int registroAnvisa) {
        this.registroAnvisa = registroAnvisa;
    }

    public int getCtrLote() {
        return ctrLote;
    }

    public void setCtrLote(int ctrLote) {
        this.ctrLote = ctrLote;
    }

    @Override
    public String toString() {
        // Example: id 12 with name Centro prints "12-Centro"; an unset name prints "12-null".
        return id + "-" + nomeFantasia;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Example: id 5 gives 37 × 7 + 5 = 264. Equal ids give equal hashes, as equals requires.
        hash = 37 * hash + this.id;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing exact classes means an instance of a subclass never equals a plain Filial,
        // even with the same id.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Filial other = (Filial) obj;
        return this.id == other.id;
    }

}
