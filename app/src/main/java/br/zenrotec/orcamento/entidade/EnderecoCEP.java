/*
 * Serializable target for the CEP lookup's JSON response; Jackson fills the four fields through
 * the setters by matching the property names logradouro, bairro, localidade and uf.
 */
package br.zenrotec.orcamento.entidade;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Endereço devolvido pela consulta de CEP; os outros campos da resposta são ignorados.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EnderecoCEP extends Entidade {

    private static final long serialVersionUID = 1L;
    private String logradouro;
    private String bairro;
    /**
     * Holds the city name; renaming this property's accessors would stop Jackson from filling it
     * from the localidade key.
     */
    private String localidade;
    private String uf;

    public String getLogradouro() {
        return logradouro;
    }

    public void setLogradouro(String logradouro) {
        this.logradouro = logradouro;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getLocalidade() {
        return localidade;
    }

    public void setLocalidade(String localidade) {
        this.localidade = localidade;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }
}
