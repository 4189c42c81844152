/*
 * Reads inventory adjustments from the first sheet of an .xls workbook and turns each data row
 * into an ArticuloAjuste, filled in from the article catalog through ArticuloController. Both
 * import methods share the same header checks and the same per-row parsing. The header must hold
 * exactly two cells, "CLAVE" and "CANTIDAD", and must be followed by at least one more row.
 * importarTradicional walks the rows one by one, while importarStream removes the header and maps
 * the rows through a stream built by ParallelStreamer. A failed header check shows a warning
 * dialog on frame and returns an empty list. The constructor must hand the factory to the
 * controller before any catalog lookup runs.
 */
package jalralio.seajuste.util;

import java.awt.Frame;
import java.awt.HeadlessException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.persistence.EntityManagerFactory;
import javax.swing.JOptionPane;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;

import jalralio.seajuste.PAjuste;
import jalralio.smodulos.ArticuloAjuste;
import jalralio.smodulos.controller.ArticuloController;
import jalralio.smodulos.jpa.Articulo;

public class ImportadorAjustesInventario {
    
    Frame frame;
    EntityManagerFactory emf;
    /**
     * Shared by both import methods; it only works once the constructor has passed it the
     * EntityManagerFactory.
     */
    ArticuloController articuloController = new ArticuloController();
    
    public ImportadorAjustesInventario(Frame frame,EntityManagerFactory emf){
        this.frame = frame;
        this.emf = emf;
        setEntityManagerFactory();
    }
    
    private void setEntityManagerFactory(){
        articuloController.setEntityManagerFactory(emf);
    }
    
    /**
     * Later rows with the same key replace earlier ones, so the last occurrence wins and moves to
     * the end of the list. On IOException or HeadlessException, the rows parsed so far are
     * returned.
     */
    public List<ArticuloAjuste> importarTradicional(File f) {
        List<ArticuloAjuste> lExcel = new ArrayList<ArticuloAjuste>();
        try {
            HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(f));
            HSSFSheet sheet = wb.getSheetAt(0);
            Iterator<Row> rows = sheet.rowIterator();
            // The first row the iterator yields is taken as the header. Because rowIterator skips
            // rows that do not exist, this is the first existing row, not necessarily index 0.
            boolean primero = true;
            while (rows.hasNext()) {
                if (primero) {
                    HSSFRow row = (HSSFRow) rows.next();
                    // getLastCellNum is one past the last cell index, so 2 means cells only at
                    // indices 0 and 1. A header filling A1:C1 gives 3 and is rejected.
                    if (row.getLastCellNum() != 2) {
                        System.err.println("CELL NUM");
                        JOptionPane.showMessageDialog(frame, ErrorExcel.mensajeError("Ajustes de inventario", ErrorExcel.CELL_NUM), "Importación Fallida", JOptionPane.WARNING_MESSAGE);
                        return lExcel;
                    } else {
                        // A null header cell throws here, outside the IOException catch, so the
                        // exception reaches the caller.
                        if (!row.getCell(0).toString().equals("CLAVE") || !row.getCell(1).toString().equals("CANTIDAD")) {
                            System.err.println("INCONGRUENCIA CABECERA");
                            JOptionPane.showMessageDialog(frame, ErrorExcel.mensajeError("Ajustes de inventario", ErrorExcel.HEADER_INCONGRUENCY), "Importación Fallida", JOptionPane.WARNING_MESSAGE);
                            return lExcel;
                        } else {
                            // getLastRowNum of 0 means index 0 is the only possible row, so a
                            // sheet with only a header is reported as empty.
                            if (sheet.getLastRowNum() == 0) {
                                System.err.println("EMPTY FILE");
                                JOptionPane.showMessageDialog(frame, ErrorExcel.mensajeError("Ajustes de inventario", ErrorExcel.EMPTY_FILE), "Documento Vacío", JOptionPane.WARNING_MESSAGE);
                                return lExcel;
                            }
                        }
                    }
                    primero = false;
                } else {
                    HSSFRow row = (HSSFRow) rows.next();
                    String clave = "";
                    // Stays zero at scale DECIMALES when the quantity cell is missing or fails to
                    // parse, because the catch below only logs.
                    BigDecimal cantidad = BigDecimal.ZERO.setScale(ArticuloAjuste.DECIMALES);
                    try {
                        // A missing key cell throws a NullPointerException that is caught, so
                        // clave stays empty and the row is skipped further down. A non-string key
                        // cell is forced to string type so that a numeric key is read as text.
                        if (row.getCell(0).getCellType() == HSSFCell.CELL_TYPE_STRING) {
                            clave = row.getCell(0).getRichStringCellValue().getString().trim();
                        } else {
                            row.getCell(0).setCellType(HSSFCell.CELL_TYPE_STRING);
                            clave = row.getCell(0).toString().trim();
                        }
                    } catch (Exception e) {
                        Logger.getLogger(PAjuste.class.getName()).log(Level.SEVERE, null, e);
                    }

                    try {
                        // Formula cells are read through getNumericCellValue, so a formula with a
                        // text result throws and the quantity stays zero.
                        if (row.getCell(1).getCellType() == HSSFCell.CELL_TYPE_NUMERIC || row.getCell(1).getCellType() == HSSFCell.CELL_TYPE_FORMULA) {
                            cantidad = BigDecimal.valueOf(row.getCell(1).getNumericCellValue()).setScale(ArticuloAjuste.DECIMALES, RoundingMode.HALF_UP);
                        } else {
                            // Every character except digits and dots is stripped before parsing.
                            // For example, "1,250.5 kg" becomes "1250.5", and "abc" becomes empty
                            // and so 0. "1.2.3" makes parseDouble throw, which leaves the quantity
                            // at zero.
                            String existmp = row.getCell(1).getRichStringCellValue().toString().replaceAll("[^0-9.]", "");
                            cantidad = BigDecimal.valueOf(Double.parseDouble(existmp.isEmpty() ? "0" : existmp)).setScale(ArticuloAjuste.DECIMALES, RoundingMode.HALF_UP);
                        }
                    } catch (Exception e) {
                        Logger.getLogger(PAjuste.class.getName()).log(Level.SEVERE, null, e);
                    }
                    
                    // existe compares the key with both clave and claveAlterna of the entries
                    // already kept. A row that gives an item's alternate key therefore replaces an
                    // earlier row that gave its main key.
                    int index = clave.isEmpty() ? -1 : existe(clave, lExcel);
                    if (index != -1) {
                        lExcel.remove(index);
                    }
                    
                    if (!clave.equals("")) {
                        // A non-null result for argument 2 drops the row, and only "isPaquete" is
                        // printed. Otherwise the argument-1 lookup decides whether the item is
                        // new.
                        if(articuloController.buscarArticulo(clave, 2) == null){
                            ArticuloAjuste aa = new ArticuloAjuste(clave,cantidad);
                            Articulo art = null;
                            // When no article is found, the entry is marked new and keeps the
                            // sheet's key. When one is found, its description, previous stock,
                            // keys and alternate key are copied into the entry.
                            if ((art = articuloController.buscarArticulo(aa.getClave(), 1)) == null) {
                                aa.setIsNuevo(true);
                            } else {
                                aa.setIsNuevo(false);
                                aa.setDescripcion(art.getDescripcion());
                                aa.setAntExist(art.getExistencia());
                                // The sheet key is replaced by the catalog's main key, which is
                                // what existe later compares against.
                                aa.setClave(art.getClave());
                                aa.setClaveAlterna(art.getClaveAlterna());
                            }
                            lExcel.add(aa);
                        }else{
                            System.out.println("isPaquete");
                        }
                    }else{
                        System.out.println("Clave es Vacia");
                    }
                }
            }
        } catch (IOException | HeadlessException e) {
            Logger.getLogger(PAjuste.class.getName()).log(Level.SEVERE, null, e);
        }
        return lExcel;
    }
    
    /**
     * Same parsing rules as importarTradicional, but the header must be row index 0. Rows missing
     * either cell are dropped before parsing, skipped rows become null entries, and duplicates are
     * removed afterwards by equality instead of by key. IOException and HeadlessException are
     * logged, as in importarTradicional.
     */
    public List<ArticuloAjuste> importarStream(File f) {
        List<ArticuloAjuste> lExcel = new ArrayList<ArticuloAjuste>();
        try {
            HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(f));
            HSSFSheet sheet = wb.getSheetAt(0);
            HSSFRow r = sheet.getRow(0);
            if (r.getLastCellNum() != 2) {
                System.err.println("CELL NUM");
                JOptionPane.showMessageDialog(frame, ErrorExcel.mensajeError("Ajustes de inventario", ErrorExcel.CELL_NUM), "Importación Fallida", JOptionPane.WARNING_MESSAGE);
                return lExcel;
            } else {
                if (!r.getCell(0).toString().equals("CLAVE") || !r.getCell(1).toString().equals("CANTIDAD")) {
                    System.err.println("INCONGRUENCIA CABECERA");
                    JOptionPane.showMessageDialog(frame, ErrorExcel.mensajeError("Ajustes de inventario", ErrorExcel.HEADER_INCONGRUENCY), "Importación Fallida", JOptionPane.WARNING_MESSAGE);
                    return lExcel;
                } else {
                    if (sheet.getLastRowNum() == 0) {
                        System.err.println("EMPTY FILE");
                        JOptionPane.showMessageDialog(frame, ErrorExcel.mensajeError("Ajustes de inventario", ErrorExcel.EMPTY_FILE), "Documento Vacío", JOptionPane.WARNING_MESSAGE);
                        return lExcel;
                    }
                }
            }
            // Removing the header from the in-memory sheet means the spliterator yields only data
            // rows.
            sheet.removeRow(sheet.getRow(0));
            ParallelStreamer<Row> streamer = new ParallelStreamer<>();
            Stream<Row> streamRows = streamer.getSpliteratorStream(sheet.spliterator());
            // Rows missing either cell are filtered out before mapping, whereas the sequential
            // path sends them through the catching parse blocks.
            lExcel = streamRows.filter(ro -> (ro.getCell(0) != null && ro.getCell(1) != null)).map((Row row) -> {
                ArticuloAjuste aa = null;
                String clave = "";
                BigDecimal cantidad = BigDecimal.ZERO.setScale(ArticuloAjuste.DECIMALES);
                try {
                    if (row.getCell(0).getCellType() == HSSFCell.CELL_TYPE_STRING) {
                        clave = row.getCell(0).getRichStringCellValue().getString().trim();
                    } else {
                        row.getCell(0).setCellType(HSSFCell.CELL_TYPE_STRING);
                        clave = row.getCell(0).toString().trim();
                    }
                } catch (Exception e1) {
                    Logger.getLogger(PAjuste.class.getName()).log(Level.SEVERE, null, e1);
                }

                try {
                    if (row.getCell(1).getCellType() == HSSFCell.CELL_TYPE_NUMERIC || row.getCell(1).getCellType() == HSSFCell.CELL_TYPE_FORMULA) {
                        cantidad = BigDecimal.valueOf(row.getCell(1).getNumericCellValue()).setScale(ArticuloAjuste.DECIMALES, RoundingMode.HALF_UP);
                    } else {
                        String existmp = row.getCell(1).getRichStringCellValue().toString().replaceAll("[^0-9.]", "");
                        cantidad = BigDecimal.valueOf(Double.parseDouble(existmp.isEmpty() ? "0" : existmp)).setScale(ArticuloAjuste.DECIMALES, RoundingMode.HALF_UP);
                    }
                } catch (Exception e1) {
                    Logger.getLogger(PAjuste.class.getName()).log(Level.SEVERE, null, e1);
                }
                System.out.println("CLAVE:"+clave);
                if (!clave.equals("")) {
                    // Same package and catalog rules as the sequential path, except that a dropped
                    // row yields null instead of being left out.
                    if (articuloController.buscarArticulo(clave, 2) == null) {
                        aa = new ArticuloAjuste(clave,cantidad);
                        Articulo art = null;
                        if ((art = articuloController.buscarArticulo(aa.getClave(), 1)) == null) {
                            aa.setIsNuevo(true);
                        } else {
                            aa.setIsNuevo(false);
                            aa.setDescripcion(art.getDescripcion());
                            aa.setAntExist(art.getExistencia());
                            aa.setClave(art.getClave());
                            aa.setClaveAlterna(art.getClaveAlterna());
                        }
                    } else {
                        System.out.println("isPaquete");
                    }
                } else {
                    System.out.println("Clave es Vacia");
                }
                // Skipped rows yield null; eliminarRepetidos drops them.
                return aa;
            }).collect(Collectors.toList());
            
            // Deduplication relies on ArticuloAjuste equals and hashCode. HashSet order replaces
            // sheet order, and the null entries of skipped rows are dropped.
            eliminarRepetidos(lExcel);
        } catch (IOException | HeadlessException e) {
            Logger.getLogger(PAjuste.class.getName()).log(Level.SEVERE, null, e);
        }
        return lExcel;
    }
    
    /**
     * Works in place: the list is cleared and refilled, so it must be mutable. For example, [a, b,
     * a, null] becomes a and b in HashSet iteration order.
     */
    private void eliminarRepetidos(List<ArticuloAjuste> listaAjuste){
        HashSet<ArticuloAjuste> hs = new HashSet<ArticuloAjuste>();
        hs.addAll(listaAjuste);
        hs.remove(null);
        listaAjuste.clear();
        listaAjuste.addAll(hs);
    }
    
    /**
     * Linear scan that returns the index of the first entry whose clave or non-null claveAlterna
     * equals the given key, with both sides trimmed, or -1 if there is none. For example, with
     * entries [{clave "A1", claveAlterna "X9"}], " X9 " returns 0. Each entry's clave is
     * dereferenced without a null check.
     */
    private int existe(String clave, List<ArticuloAjuste> lArt) {
        int index = -1;
        for (int k = 0; k < lArt.size(); k++) {
            if (lArt.get(k).getClave().trim().equals(clave.trim())) {
                index = k;
                break;
            } else if (lArt.get(k).getClaveAlterna() != null && lArt.get(k).getClaveAlterna().trim().equals(clave.trim())) {
                index = k;
                break;
            }
        }
        return index;
    }
}
