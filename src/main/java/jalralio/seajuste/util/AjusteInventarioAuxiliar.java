package jalralio.seajuste.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.persistence.EntityManagerFactory;

import jalralio.smodulos.ArticuloAjuste;
import jalralio.smodulos.controller.ArticuloController;
import jalralio.smodulos.jpa.Articulo;

/**
 * Lee el archivo que descarga la terminal TPC7030: un renglón CLAVE,CANTIDAD por lectura.
 */
public class AjusteInventarioAuxiliar {

    /** La nueva existencia es la suma de las lecturas. */
    public static final int ACUMULAR = 1;
    /** La suma de las lecturas se agrega a la existencia guardada del artículo. */
    public static final int AGREGAREXISTENCIA = 2;

    private final ArticuloController articuloController = new ArticuloController();

    public AjusteInventarioAuxiliar(EntityManagerFactory emf) {
        articuloController.setEntityManagerFactory(emf);
    }

    /**
     * Un ArticuloAjuste por clave, en el orden en que aparece por primera vez, con las lecturas de
     * la clave sumadas. Se ignoran los renglones vacíos y los que no tienen una cantidad válida.
     */
    public List<ArticuloAjuste> getListaDeArticulos(int modo, BufferedReader br) throws IOException {
        Map<String, BigDecimal> sumas = new LinkedHashMap<>();
        String linea;
        while ((linea = br.readLine()) != null) {
            int coma = linea.indexOf(',');
            if (linea.trim().isEmpty() || coma < 0) {
                continue;
            }
            BigDecimal cantidad;
            try {
                cantidad = new BigDecimal(linea.substring(coma + 1).trim());
            } catch (NumberFormatException e) {
                continue;
            }
            sumas.merge(linea.substring(0, coma).trim(), cantidad, BigDecimal::add);
        }
        List<ArticuloAjuste> lista = new ArrayList<>();
        for (Map.Entry<String, BigDecimal> e : sumas.entrySet()) {
            BigDecimal cantidad = e.getValue();
            if (modo == AGREGAREXISTENCIA) {
                Articulo a = articuloController.buscarArticulo(e.getKey(), 1);
                if (a != null && a.getExistencia() != null) {
                    cantidad = cantidad.add(a.getExistencia());
                }
            }
            lista.add(new ArticuloAjuste(e.getKey(), cantidad.setScale(ArticuloAjuste.DECIMALES, RoundingMode.HALF_UP)));
        }
        return lista;
    }
}
