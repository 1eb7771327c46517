package br.zenrotec.orcamento.entidade;

/**
 * Cliente da receita no SNGPC: S, o cliente padrão da filial; G, outro cliente.
 */
public enum ClienteSNGPC {
    S, G
}
