package br.zenrotec.orcamento.client.apresentacao;

import br.zenrotec.core.util.Configuracoes;

/**
 * As outras configurações do cliente: a impressora de receitas (impressora.nome).
 */
public class OutrasConfiguracoes {

    public String getPrinterNameSelected() {
        return Configuracoes.get("impressora.nome");
    }
}
