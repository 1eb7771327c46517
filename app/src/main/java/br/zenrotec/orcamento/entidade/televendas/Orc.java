/*
 * An Entidade subtype that adds no fields or methods of its own.
 */
package br.zenrotec.orcamento.entidade.televendas;

import br.zenrotec.orcamento.entidade.Entidade;

public class Orc extends Entidade {

    private static final long serialVersionUID = 1L;
}
