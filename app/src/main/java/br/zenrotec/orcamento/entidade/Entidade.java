/*
 * Common Serializable base for the entities, adding no fields or behavior.
 */
package br.zenrotec.orcamento.entidade;

import java.io.Serializable;

/**
 * Base das entidades.
 */
public class Entidade implements Serializable {

    private static final long serialVersionUID = 1L;
}
