package br.zenrotec.orcamento.entidade;

/**
 * Uma consulta para a TelaConsulta: o título, o SQL com um único parâmetro (o texto procurado,
 * usado em LIKE) e os nomes das colunas que ele devolve, na ordem.
 */
public class ParametrosConsulta extends Entidade {

    private static final long serialVersionUID = 1L;
    private final String titulo;
    private final String sql;
    private final String[] colunas;

    public ParametrosConsulta(String titulo, String sql, String... colunas) {
        this.titulo = titulo;
        this.sql = sql;
        this.colunas = colunas;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getSql() {
        return sql;
    }

    public String[] getColunas() {
        return colunas;
    }
}
