/*
 * Focus handlers for text components: gaining focus paints a pale yellow background and selects
 * all text, and losing focus restores white.
 */
package jalralio.sutil;

import java.awt.Color;
import java.awt.event.FocusEvent;
import javax.swing.text.JTextComponent;

/**
 * Resalta el campo de texto que tiene el foco y selecciona su contenido.
 */
public class Focus {

    private static final Color CON_FOCO = new Color(255, 255, 204);

    public static void gainFocus(FocusEvent evt) {
        if (evt.getComponent() instanceof JTextComponent) {
            JTextComponent tc = (JTextComponent) evt.getComponent();
            tc.setBackground(CON_FOCO);
            // Selecting everything means the next keystroke replaces the whole content.
            tc.selectAll();
        }
    }

    public static void looseFocus(FocusEvent evt) {
        if (evt.getComponent() instanceof JTextComponent) {
            // Resets to plain white, not to whatever background the field had before.
            evt.getComponent().setBackground(Color.WHITE);
        }
    }
}
