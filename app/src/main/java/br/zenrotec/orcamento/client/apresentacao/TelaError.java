/*
 * Shows an exception's message in a modal error dialog titled "Erro", centred over the given
 * window.
 */
package br.zenrotec.orcamento.client.apresentacao;

import java.awt.Window;
import javax.swing.JOptionPane;

/**
 * Mostra um erro ao usuário.
 */
public class TelaError {

    public static void exibirMensagem(Window parent, Exception ex) {
        JOptionPane.showMessageDialog(parent, ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
    }
}
