/*
 * Registry setup runs on the main thread and finishes before the window is queued, because screens
 * such as TelaConsulta read the service from the registry when they are built.
 */
package br.zenrotec.orcamento.client;

import br.zenrotec.core.exececao.AplicacaoException;
import br.zenrotec.core.util.Configuracoes;
import br.zenrotec.orcamento.client.apresentacao.RegistryOrcamento;
import br.zenrotec.orcamento.client.apresentacao.TelaListaDeOrcamentos;
import br.zenrotec.orcamento.client.offline.services.ServicoAdapter;
import javax.swing.SwingUtilities;

/**
 * Partida do cliente: lê as configurações (empresa, filial, banco), conecta, preenche o
 * RegistryOrcamento e abre a lista de orçamentos.
 */
public class Principal {

    public static void main(String[] args) throws AplicacaoException {
        // A missing or non-numeric setting makes Integer.parseInt throw NumberFormatException, so
        // startup stops before any window opens.
        int cdEmp = Integer.parseInt(Configuracoes.get("empresa"));
        int cdFilial = Integer.parseInt(Configuracoes.get("filial"));
        ServicoAdapter servico = new ServicoAdapter();
        RegistryOrcamento.setServico(servico);
        RegistryOrcamento.setCdFilial(cdFilial);
        RegistryOrcamento.setEmpresaAtual(servico.getEmpresa(cdEmp, cdFilial));
        RegistryOrcamento.setParAplicacao(servico.getParAplicacao(cdEmp, cdFilial));
        // Swing components are built and shown on the event dispatch thread; main returns right
        // after queuing this.
        SwingUtilities.invokeLater(() -> {
            TelaListaDeOrcamentos tela = new TelaListaDeOrcamentos(null);
            tela.setLocationRelativeTo(null);
            tela.setVisible(true);
        });
    }
}
