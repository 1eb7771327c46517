/*
 * Serializable entry for a combo box: an int code, the description shown, an extra string value
 * and the entry's index in the combo, with plain accessors, no checks, and zero or null until set.
 */
package br.zenrotec.orcamento.entidade;

/**
 * Entrada de um combo: código, descrição e a posição (índice) no combo.
 */
public class ArrayCombo extends Entidade {

    private static final long serialVersionUID = 1L;
    private int codigo;
    private String descricao;
    private String vlrExtra;
    private int indice;

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setVlrExtra(String vlrExtra) {
        this.vlrExtra = vlrExtra;
    }

    public int getIndice() {
        return indice;
    }

    public void setIndice(int indice) {
        this.indice = indice;
    }
}
