/*
 * An empty Serializable type with a fixed serialVersionUID and no state.
 */
package br.zenrotec.orcamento.entidade.televendas;

import java.io.Serializable;

public class FilialPK implements Serializable {

    private static final long serialVersionUID = 1L;
}
