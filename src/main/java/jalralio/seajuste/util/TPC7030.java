/*
 * Declares one static native method that takes a path string and returns an int.
 */
package jalralio.seajuste.util;

public class TPC7030 {
    public static native int obtenerArchivo(String ruta);
}
