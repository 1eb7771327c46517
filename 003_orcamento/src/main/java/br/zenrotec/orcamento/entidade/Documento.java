package br.zenrotec.orcamento.entidade;

/**
 * Documento anexado ao orçamento (imagem da receita).
 */
public class Documento extends Entidade {

    private static final long serialVersionUID = 1L;
}
