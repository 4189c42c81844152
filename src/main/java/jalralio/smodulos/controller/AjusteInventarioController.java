/*
 * Lists the inventory adjustments dated from the start of fechaIni up to the end of fechaFin, each
 * paired with its Historial row, and pages them through Paginado. actualizarResultados runs the
 * query, wraps each row in AjusteInventarioHistorial and goes back to page 1. actionPerformed
 * turns the page commands into anterior or siguiente. The date setters only notify listeners, so
 * the query runs again only when actualizarResultados is called.
 */
package jalralio.smodulos.controller;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.stream.Collectors;

import jalralio.smodulos.AjusteInventarioHistorial;
import jalralio.smodulos.jpa.AjusteInventario;
import jalralio.smodulos.jpa.Historial;
import jalralio.smodulos.util.Paginado;

/**
 * Los ajustes de inventario guardados entre fechaIni y fechaFin (días completos), con su
 * Historial, por páginas; atiende los comandos "PGUP" y "PGDN".
 */
public class AjusteInventarioController extends Paginado<AjusteInventario, AjusteInventarioHistorial> implements ActionListener {

    /**
     * Both bounds start at midnight today, so by default the range covers only the current day.
     */
    private Date fechaIni = inicioDelDia(new Date(), 0);
    private Date fechaFin = inicioDelDia(new Date(), 0);

    public AjusteInventarioController() {
        super(AjusteInventario.class);
    }

    /**
     * Drops the time of day in the default time zone, then adds whole days. For example, 15 March
     * at 14:30 with diasDespues 1 gives 16 March at 00:00.
     */
    private static Date inicioDelDia(Date fecha, int diasDespues) {
        Calendar c = Calendar.getInstance();
        c.setTime(fecha);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, diasDespues);
        return c.getTime();
    }

    @Override
    public void actualizarResultados() {
        // The upper bound is midnight after fechaFin and is exclusive, so an adjustment at 23:59
        // on fechaFin is included, and equal dates give one full day. The inner join to Historial
        // drops any adjustment that has no Historial row, and sorting by id breaks ties between
        // equal dates.
        setResultados(consultar("SELECT a, h FROM AjusteInventario a, Historial h WHERE h.entidad = 'AjusteInventario'"
                + " AND h.entidadId = a.ainId AND a.fecha >= ?1 AND a.fecha < ?2 ORDER BY a.fecha, a.ainId", Object[].class,
                inicioDelDia(fechaIni, 0), inicioDelDia(fechaFin, 1)).stream()
                .map(r -> new AjusteInventarioHistorial((AjusteInventario) r[0], (Historial) r[1])).collect(Collectors.toList()), 1);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Any other action command is ignored.
        if ("PGUP".equals(e.getActionCommand())) {
            anterior();
        } else if ("PGDN".equals(e.getActionCommand())) {
            siguiente();
        }
    }

    public Date getFechaIni() {
        return fechaIni;
    }

    public void setFechaIni(Date fechaIni) {
        Date old = this.fechaIni;
        this.fechaIni = fechaIni;
        propertyChangeSupport.firePropertyChange("fechaIni", old, fechaIni);
    }

    public Date getFechaFin() {
        return fechaFin;
    }

    public void setFechaFin(Date fechaFin) {
        Date old = this.fechaFin;
        this.fechaFin = fechaFin;
        propertyChangeSupport.firePropertyChange("fechaFin", old, fechaFin);
    }
}
