package br.zenrotec.core.exececao;

/**
 * Erro de aplicação com uma mensagem para o usuário.
 */
public class AplicacaoException extends Exception {

    private static final long serialVersionUID = 1L;

    public AplicacaoException(String mensagem) {
        super(mensagem);
    }

    public AplicacaoException(String mensagem, Throwable causa) {
        super(mensagem, causa);
    }

    public String getMensagem() {
        return getMessage();
    }
}
