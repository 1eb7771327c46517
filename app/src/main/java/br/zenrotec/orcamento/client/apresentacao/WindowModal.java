/*
 * Base for modal dialogs that walks the content pane's component tree to clear every text
 * component, make text components select their whole text on focus, or register the dialog as key
 * listener on each component. Each walk only reaches components present at call time, so the
 * ativar methods must run after the fields are added; calling one twice adds duplicate listeners.
 */
package br.zenrotec.orcamento.client.apresentacao;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.function.Consumer;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Base das janelas modais: limpa os campos de texto, seleciona o texto ao receber o foco e recebe
 * as teclas de todos os componentes (keyPressed, para as subclasses tratarem Enter, ESC e F1-F3).
 */
public class WindowModal extends JDialog implements KeyListener {

    public WindowModal(Window owner, String title) {
        super(owner, title, ModalityType.APPLICATION_MODAL);
    }

    /**
     * Depth-first and pre-order: the given component itself is visited before its children, so the
     * content pane is included too.
     */
    private static void percorre(Component componente, Consumer<Component> acao) {
        acao.accept(componente);
        if (componente instanceof Container) {
            for (Component filho : ((Container) componente).getComponents()) {
                percorre(filho, acao);
            }
        }
    }

    public void limparCampos() {
        percorre(getContentPane(), c -> {
            if (c instanceof JTextComponent) {
                ((JTextComponent) c).setText("");
            }
        });
    }

    public void ativarSelecaoValor() {
        percorre(getContentPane(), c -> {
            if (c instanceof JTextComponent) {
                final JTextComponent texto = (JTextComponent) c;
                texto.addFocusListener(new FocusAdapter() {
                    @Override
                    public void focusGained(FocusEvent e) {
                        // Deferred so the selection runs after the current focus event finishes
                        // processing.
                        SwingUtilities.invokeLater(texto::selectAll);
                    }
                });
            }
        });
    }

    public void ativarEnter() {
        // Containers get the listener too, so keyPressed fires whichever component holds focus.
        percorre(getContentPane(), c -> c.addKeyListener(this));
    }

    /**
     * Empty here; subclasses override it to react to keys.
     */
    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }
}
