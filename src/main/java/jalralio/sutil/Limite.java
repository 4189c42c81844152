/*
 * Installs a DocumentFilter on the field's document the first time a key event arrives, and
 * afterwards truncates every insert or replace so the text never exceeds the field's column count.
 */
package jalralio.sutil;

import java.awt.event.KeyEvent;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Impide que un JTextField tenga más caracteres que sus columnas. Se llama al oprimir una tecla,
 * antes de que el carácter se escriba.
 */
public class Limite {

    public static void limitar(KeyEvent evt) {
        final JTextField tf = (JTextField) evt.getComponent();
        AbstractDocument doc = (AbstractDocument) tf.getDocument();
        // Installed only once per document, so repeated key presses do not stack filters.
        if (doc.getDocumentFilter() == null) {
            doc.setDocumentFilter(new DocumentFilter() {
                @Override
                public void insertString(FilterBypass fb, int offset, String texto, AttributeSet attr) throws BadLocationException {
                    // Inserts go through replace with length 0, so both paths obey the same limit.
                    replace(fb, offset, 0, texto, attr);
                }

                @Override
                public void replace(FilterBypass fb, int offset, int length, String texto, AttributeSet attrs) throws BadLocationException {
                    // Room left equals the columns minus the text that stays after the replaced
                    // range is removed. With 10 columns, 8 characters and 2 being replaced, cabe
                    // is 4.
                    int cabe = tf.getColumns() - (fb.getDocument().getLength() - length);
                    if (texto != null && texto.length() > cabe) {
                        // cabe can be negative if the text is already longer than the columns;
                        // max(0, …) then inserts nothing instead of throwing.
                        texto = texto.substring(0, Math.max(0, cabe));
                    }
                    fb.replace(offset, length, texto, attrs);
                }
            });
        }
    }
}
