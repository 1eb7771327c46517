/*
 * Serializable entity with a single rzCli string behind a plain getter and setter.
 */
package br.zenrotec.orcamento.entidade;

public class Cliente extends Entidade {

    private static final long serialVersionUID = 1L;
    private String rzCli;

    public String getRzCli() {
        return rzCli;
    }

    public void setRzCli(String rzCli) {
        this.rzCli = rzCli;
    }
}
