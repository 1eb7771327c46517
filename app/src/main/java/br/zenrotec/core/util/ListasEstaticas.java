package br.zenrotec.core.util;

public class ListasEstaticas {

    /**
     * As unidades federativas, depois de uma opção vazia.
     */
    public static String[] estados() {
        return new String[]{"", "AC", "AL", "AM", "AP", "BA", "CE", "DF", "ES", "GO", "MA", "MG", "MS", "MT", "PA",
            "PB", "PE", "PI", "PR", "RJ", "RN", "RO", "RR", "RS", "SC", "SE", "SP", "TO"};
    }

    /**
     * Os conselhos dos prescritores; a posição + 1 é o tipo do conselho (Medico.getCdTpDoc()).
     */
    public static String[] conselhosRegionais() {
        return new String[]{"CRM", "CRMV", "CRO", "CRF", "COREN"};
    }
}
