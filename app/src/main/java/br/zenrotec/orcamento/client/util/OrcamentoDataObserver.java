package br.zenrotec.orcamento.client.util;

import br.zenrotec.orcamento.entidade.Orcamento;
import java.util.List;

/**
 * Recebe a lista de orçamentos sempre que ela é carregada, na ordem das linhas da tabela.
 */
public interface OrcamentoDataObserver {

    void onDataUpdated(List<Orcamento> updatedData);
}
