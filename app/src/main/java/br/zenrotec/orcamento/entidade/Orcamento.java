/*
 * Holds one budget as OrcamentoSRV.getOrcamento loads it: its code, the linked client, the items
 * in NR_ITEM order and the attached document images.
 */
package br.zenrotec.orcamento.entidade;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Orcamento extends Entidade {

    private static final long serialVersionUID = 1L;
    private int cdOrc;
    private ClienteOrcamento cliente;
    /**
     * There is no setter, so every reader and writer works on this same list. getOrcamento fills
     * it, and atualizaOrcamento uses contains against it to decide which receita rows to keep.
     */
    private List<OrcamentoItens> itens = new ArrayList<>();
    /**
     * Written back in iteration order, numbered 1, 2, … as CD_DOC.
     */
    private Collection<Documento> documentosRelacionados = new ArrayList<>();
    private String cdVendLib;

    public int getCdOrc() {
        return cdOrc;
    }

    public void setCdOrc(int cdOrc) {
        this.cdOrc = cdOrc;
    }

    public ClienteOrcamento getCliente() {
        return cliente;
    }

    public void setCliente(ClienteOrcamento cliente) {
        this.cliente = cliente;
    }

    public List<OrcamentoItens> getItens() {
        return itens;
    }

    public Collection<Documento> getDocumentosRelacionados() {
        return documentosRelacionados;
    }

    public String getCdVendLib() {
        return cdVendLib;
    }

    public void setCdVendLib(String cdVendLib) {
        this.cdVendLib = cdVendLib;
    }
}
