package br.zenrotec.orcamento.entidade;

/**
 * Documento anexado ao orçamento (imagem da receita).
 */
public class Documento extends Entidade {

    private static final long serialVersionUID = 1L;
    private byte[] imagem;

    public byte[] getImagem() {
        return imagem;
    }

    public void setImagem(byte[] imagem) {
        this.imagem = imagem;
    }
}
