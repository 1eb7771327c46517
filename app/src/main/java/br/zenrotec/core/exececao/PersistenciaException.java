package br.zenrotec.core.exececao;

/**
 * Erro de acesso ao banco: a mensagem diz a ação, a causa e o erro.
 */
public class PersistenciaException extends AplicacaoException {

    private static final long serialVersionUID = 1L;

    public PersistenciaException(Throwable erro, String acao, String causa, String detalhes) {
        super("Não foi possível " + acao + ". " + causa + ": " + erro.getMessage(), erro);
    }
}
