/*
 * Holds client-wide state in static fields with plain getters and setters. Apart from the
 * configurations object, nothing is filled in here: until Principal sets them, the service,
 * parameters and company are null and the branch is 0. The prescription lists are stored and
 * returned by reference, so a caller that changes a returned list changes the registry's list.
 */
package br.zenrotec.orcamento.client.apresentacao;

import br.zenrotec.orcamento.client.offline.services.ServicoAdapter;
import br.zenrotec.orcamento.entidade.Empresa;
import br.zenrotec.orcamento.entidade.ParAplicacao;
import br.zenrotec.orcamento.entidade.ReceitasControlados;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * O estado do cliente: o serviço, a empresa e filial, os parâmetros da filial e as receitas em
 * edição. Preenchido pela partida do cliente antes de qualquer tela.
 */
public class RegistryOrcamento {

    /**
     * SimpleDateFormat keeps state while formatting, so use it from one thread at a time.
     */
    public static SimpleDateFormat formatoDataSimples = new SimpleDateFormat("dd/MM/yyyy");
    private static ServicoAdapter servico;
    private static ParAplicacao parAplicacao;
    private static Empresa empresaAtual;
    private static int cdFilial;
    /**
     * Null until its setter runs or addReceitaControladosGlobal is first called, so its getter can
     * return null.
     */
    private static ArrayList<ReceitasControlados> receitasControladosGlobal;
    /**
     * Has no add method and changes only through its setter, so it stays null until it is set.
     */
    private static ArrayList<ReceitasControlados> receitasControladosCarimboGlobal;
    /**
     * Created when the class loads and never replaced; each read goes to Configuracoes, so a
     * changed impressora.nome system property shows on the next call.
     */
    private static final OutrasConfiguracoes arquivoOutrasConfiguracoes = new OutrasConfiguracoes();

    public static ServicoAdapter getServico() {
        return servico;
    }

    public static void setServico(ServicoAdapter servico) {
        RegistryOrcamento.servico = servico;
    }

    public static ParAplicacao getParAplicacao() {
        return parAplicacao;
    }

    public static void setParAplicacao(ParAplicacao parAplicacao) {
        RegistryOrcamento.parAplicacao = parAplicacao;
    }

    public static Empresa getEmpresaAtual() {
        return empresaAtual;
    }

    public static void setEmpresaAtual(Empresa empresaAtual) {
        RegistryOrcamento.empresaAtual = empresaAtual;
    }

    public static int getCdFilial() {
        return cdFilial;
    }

    public static void setCdFilial(int cdFilial) {
        RegistryOrcamento.cdFilial = cdFilial;
    }

    public static ArrayList<ReceitasControlados> getReceitasControladosGlobal() {
        return receitasControladosGlobal;
    }

    public static void setReceitasControladosGlobal(ArrayList<ReceitasControlados> receitas) {
        receitasControladosGlobal = receitas;
    }

    /**
     * Creates the list on first use, so adding works without a setter call; a list set earlier is
     * appended to in place.
     */
    public static void addReceitaControladosGlobal(ReceitasControlados receita) {
        if (receitasControladosGlobal == null) {
            receitasControladosGlobal = new ArrayList<>();
        }
        receitasControladosGlobal.add(receita);
    }

    public static ArrayList<ReceitasControlados> getReceitasControladosCarimboGlobal() {
        return receitasControladosCarimboGlobal;
    }

    public static void setReceitasControladosCarimboGlobal(ArrayList<ReceitasControlados> receitas) {
        receitasControladosCarimboGlobal = receitas;
    }

    public static OutrasConfiguracoes getArquivoOutrasConfiguracoes() {
        return arquivoOutrasConfiguracoes;
    }
}
