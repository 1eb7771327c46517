package br.zenrotec.orcamento.client.offline.services;

import br.zenrotec.orcamento.server.web.OrcamentoSRV;

/**
 * O acesso do cliente aos dados: as chamadas do serviço do orçamento, feitas na própria máquina
 * sobre a conexão das configurações.
 */
public class ServicoAdapter extends OrcamentoSRV {
}
