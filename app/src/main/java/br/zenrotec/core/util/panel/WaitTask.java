/*
 * Runs processarTarefa synchronously inside execute, on the caller's thread, with the wait cursor
 * set on parent when there is one. The previous cursor is restored in finally, even when the task
 * fails. get returns what the last execute stored, or null before any run.
 */
package br.zenrotec.core.util.panel;

import java.awt.Cursor;
import java.awt.Window;
import javax.swing.JOptionPane;

/**
 * Tarefa executada na hora, com o cursor de espera na janela; um erro é mostrado e get() devolve
 * null.
 */
public abstract class WaitTask<T> {

    private final Window parent;
    private final String titulo;
    private final String mensagem;
    private T resultado;

    public WaitTask(Window parent, String titulo, String mensagem) {
        this.parent = parent;
        this.titulo = titulo;
        this.mensagem = mensagem;
    }

    protected abstract T processarTarefa() throws Exception;

    public void execute() {
        Cursor cursor = parent != null ? parent.getCursor() : null;
        if (parent != null) {
            parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        try {
            resultado = processarTarefa();
        } catch (Exception ex) {
            // Clears a result left by an earlier successful run, so a failed run never reads as
            // success.
            resultado = null;
            JOptionPane.showMessageDialog(parent, mensagem + "\n" + ex.getMessage(), titulo, JOptionPane.ERROR_MESSAGE);
        } finally {
            if (parent != null) {
                parent.setCursor(cursor);
            }
        }
    }

    public T get() {
        return resultado;
    }
}
