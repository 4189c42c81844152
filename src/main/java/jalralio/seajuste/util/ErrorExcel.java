/*
 * Builds the HTML warning text for an Excel import failure from an error code and a detail
 * supplied by the caller.
 */
package jalralio.seajuste.util;

/**
 * Mensajes de error de la importación de archivos de Excel.
 */
public class ErrorExcel {

    /**
     * int
     */
    public static final int CELL_NUM = 1;

    /**
     * int
     */
    public static final int HEADER_INCONGRUENCY = 2;

    /**
     * int
     */
    public static final int EMPTY_FILE = 3;

    /**
     * int
     */
    public static final int MAX_NUMBER_ROWS = 4;

    /**
     * For the two format errors, info names what is being imported; for MAX_NUMBER_ROWS it is the
     * row limit, so mensajeError("500", MAX_NUMBER_ROWS) asks for blocks of 500 articles or fewer;
     * EMPTY_FILE ignores it. An unknown code returns just the empty html wrapper.
     */
    public static String mensajeError(String info, int typeError) {
        // The html wrapper makes Swing components render the br and li tags as line breaks and
        // bullet items.
        String mensaje = "<html>";
        switch (typeError) {
            case CELL_NUM:
                mensaje += "No se puede llevar a cabo la importación de " + info + " ya que el archivo que " + "<br>intentas importar no está en el formato esperado.<br><br> " + "<li>El número de celdas no coincide con el formato de JALRALIO.</li><br><br>" + "Revisa el formato e inténtalo nuevamente.";
                break;
            case HEADER_INCONGRUENCY:
                mensaje += "No se puede llevar a cabo la importación de " + info + " ya que el archivo que " + "<br>intentas importar no está en el formato esperado.<br><br>" + "<li> El nombre de las celdas de encabezado no coinciden con el formato de JALRALIO.</li><br><br>" + "Revisa el formato e inténtalo nuevamente.";
                break;
            case EMPTY_FILE:
                mensaje += "El documento que desea importar es un archivo vacío.<br>Revisa el formato e inténtalo nuevamente. ";
                break;
            case MAX_NUMBER_ROWS:
                mensaje += "Para disminuir el tiempo de importación,<br>es necesario que se importe en bloques de " + info + " artículos o menos.";
                break;
        }
        mensaje += "</html>";
        return mensaje;
    }
}
