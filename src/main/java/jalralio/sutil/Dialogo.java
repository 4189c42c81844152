/*
 * Binds Escape on the dialog's root pane, active while the dialog's window has focus, to hide that
 * dialog.
 */
package jalralio.sutil;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * Cierra (oculta) un diálogo con la tecla Escape.
 */
public class Dialogo {

    public static void addEscapeListener(final JDialog dialog) {
        dialog.getRootPane().registerKeyboardAction(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The dialog is only hidden, not disposed, so the same instance can be shown
                // again.
                dialog.setVisible(false);
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }
}
