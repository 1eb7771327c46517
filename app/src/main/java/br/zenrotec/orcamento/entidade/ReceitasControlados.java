/*
 * Groups one stored receita: its header row from ORCAMENTO_RECEITA, the doctor joined by CD_CTR,
 * and the budget items it covers, which atualizaOrcamento writes under the receita's position
 * number.
 */
package br.zenrotec.orcamento.entidade;

import java.util.ArrayList;
import java.util.List;

/**
 * Uma receita do orçamento: o cliente, o médico e os itens.
 */
public class ReceitasControlados extends Entidade {

    private static final long serialVersionUID = 1L;
    private ClienteReceitas clienteReceitas;
    private Medico medicoReceita;
    /**
     * Has no setter; rows are appended through addOrcamentoItensControlados or the live list, and
     * arrive in NR_ITEM order when loaded.
     */
    private List<OrcamentoItensControlados> orcamentoItensControlados = new ArrayList<>();

    public ClienteReceitas getClienteReceitas() {
        return clienteReceitas;
    }

    public void setClienteReceitas(ClienteReceitas clienteReceitas) {
        this.clienteReceitas = clienteReceitas;
    }

    public Medico getMedicoReceita() {
        return medicoReceita;
    }

    public void setMedicoReceita(Medico medicoReceita) {
        this.medicoReceita = medicoReceita;
    }

    public List<OrcamentoItensControlados> getOrcamentoItensControlados() {
        return orcamentoItensControlados;
    }

    public void addOrcamentoItensControlados(OrcamentoItensControlados item) {
        orcamentoItensControlados.add(item);
    }

}
