/*
 * Shows a modal Yes/No dialog over pai; closing the dialog returns -1, so only choosing the first
 * option, Sim, gives true.
 */
package br.zenrotec.core.util;

import java.awt.Component;
import javax.swing.JOptionPane;

public class MensagemUtil {

    /**
     * Pergunta Sim/Não; true quando a resposta é "Sim".
     */
    public static boolean questiona(Component pai, String mensagem) {
        Object[] opcoes = {"Sim", "Não"};
        return JOptionPane.showOptionDialog(pai, mensagem, "Atenção", JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[0]) == 0;
    }
}
