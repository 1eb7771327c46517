package br.zenrotec.core.exececao;

/**
 * Erro de acesso ao banco: guarda a ação, a causa e os detalhes (o comando SQL).
 */
public class PersistenciaException extends AplicacaoException {

    private static final long serialVersionUID = 1L;
    private final String acao;
    private final String causa;
    private final String detalhes;

    public PersistenciaException(Throwable erro, String acao, String causa, String detalhes) {
        super("Não foi possível " + acao + ". " + causa + ": " + erro.getMessage(), erro);
        this.acao = acao;
        this.causa = causa;
        this.detalhes = detalhes;
    }

    public String getAcao() {
        return acao;
    }

    public String getCausa() {
        return causa;
    }

    public String getDetalhes() {
        return detalhes;
    }
}
