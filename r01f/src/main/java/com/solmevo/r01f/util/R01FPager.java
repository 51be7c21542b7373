package com.solmevo.r01f.util;

import com.solmevo.r01f.log.R01FLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages are numbered from 1. The list keeps only the first element of each page, so its size is
 * the page count, ceil(elements / pageSize).
 */
public class R01FPager implements Serializable {

    private static final long serialVersionUID = 1L;

    private List pages = null;
    private int pageSize = 3;
    private int blockSize = 5;
    private int paginaActual;
    private int numElementos;




    /**
     * Constructor, asigna valores por defectos a los datos de bloque
     * y pagina actual.
     */
    public R01FPager() throws IllegalArgumentException {

        // These values replace the field initializers, so a pager built without arguments uses
        // pages of 10 and blocks of 5.
        pageSize = 10;
        blockSize = 5;
        paginaActual = 1;
        pages = new ArrayList();
    }

    /**
     * Cuando se crea el objeto, se fija el tamaño de cada pagina.
     * @param inPageSize El numero de elementos en la página, debe ser mayor que cero.
     * @exception IllegalArgumentException Si inPageSize es menor o igual que cero.
     */
    public R01FPager(final int inPageSize) throws IllegalArgumentException {

        // This runs first so the list and current page exist before pageSize is overridden.
        this();

        if (inPageSize <= 0) {
            throw new IllegalArgumentException("El numero de elementos en la pagina no puede ser menor que cero");
        }
        pageSize = inPageSize;
    }

    /**
     * Devuelve el valor del tamaño de la pagina.
     * @return El numero elementos en una página.
     */
    public int getPageSize() {

        return pageSize;
    }

    /**
     * Fija el tamaño del bloque
     * @param newBlockSize El numero de elementos, no puede ser menor que cero.
     * @exception IllegalArgumentException Si newBlockSize es menor que cero
     */

    public void setBlockSize(int newBlockSize) {

        if (newBlockSize < 0) {
            throw new IllegalArgumentException("El tamaño del bloque no puede ser menor que cero");
        }

        blockSize = newBlockSize;
    }

    /**
     * Obtiene información acerca del bloque que contiene la página actual. Esto devuelve
     * el array con tantos elementos como páginas tiene el bloque, con los números de las
     * páginas. Si la página actual fuese en tercer bloque, con 5 elemntos cada bloques
     * la página 12 está contenida en ello.
     * <pre>
     * Page:       7 8 9 10 11 12 13 14 15 16 17 18 19 20 21 22 23 24 25
     *                              -- --
     * </pre>
     * @return Un array con los números de página que comprenden el bloque actual.
     */
    public int[] getCurrentBlockPageNumbers() {

        // Example: 587 pages in blocks of 5 give 118 blocks; page 12 falls in block 3, which lists
        // pages 11 to 15.
        double dblPaginas = pages.size();
        int numeroBloques = new Double(Math.ceil(dblPaginas / blockSize)).intValue();
        // The integer division happens before the Double wrap, so pages 1 to 5 are block 1 and
        // page 6 starts block 2.
        int bloqueActual = new Double((paginaActual - 1) / blockSize + 1).intValue();
        int currentBlockSize = blockSize;

        // The last block holds only the remainder, e.g. 587 - 117 * 5 = 2 pages.
        if (bloqueActual >= numeroBloques) {
            currentBlockSize = Math.max(0, pages.size() - (bloqueActual - 1) * blockSize);
        }

        int[] blockPages = new int[currentBlockSize];

        int j=0;

        for (int i = 1; i <= blockPages.length; i++) {
            blockPages[i - 1] = i;
        }

        // This overwrites the provisional 1..n values with the absolute page numbers of the
        // current block.
        for (int i=(bloqueActual - 1) * blockSize + 1; i <= bloqueActual * blockSize && i <= pages.size() ; i++) {
            blockPages[j++] = i;
        }

        return blockPages;
    }

    /**
     * Devuelve el objeto especificado para la página acutal.

     * @return object el Objecto para la página actual
     */
    public Object getCurrentPageElement() {

        // Throws IndexOutOfBoundsException while no element has been added.
        return pages.get(paginaActual - 1);
    }

    /**
     * Returns an object for the next page.
     * @return object for the next page, or null if current page is the last.
     */
    public Object getNextPageElement() {

        if (paginaActual < pages.size()) {
            // paginaActual is 1-based, so as a list index it already points at the next page.
            return pages.get(paginaActual);
        } else {
            return null;
        }
    }

    /**
     * Returns an object for the previous page.
     * @return object for the previous page, or null if current page is the first
     */
    public Object getPrevPageElement() {

        if (paginaActual > 1) {
            // This is the index of the previous page, two below the 1-based current page.
            return pages.get(paginaActual - 1 - 1);
        } else {
            return null;
        }
    }

    /**
     * Returns an object for the given page number.
     * @param inPage -El número de página del cual se necesita el dato
     * @return Object, la inidcada página
     * @exception IllegalArgumentException Si el numero de página es menor que uno
     *  o el número de página es mayor que el número de páginas
     */
    public Object getPageElement(final int inPage) throws IllegalArgumentException {

        if ((inPage < 1) || (inPage > pages.size())) {
            throw new IllegalArgumentException("Página ilegal");
        }
        return pages.get(inPage - 1);
    }

    /**
     * Devuelve el primer elemento de la página.
     * @return El primer número de página
     */
    public int getPageFirstElementNumber() {

        if (paginaActual == 1) {
            return 1;
        } else {
            // Example: page 3 with pages of 10 starts at element 21.
            return (paginaActual * pageSize) - pageSize + 1;
        }
    }

    /**
     * Devuelve el último elemento de la pagina.
     * @return El último número de página
     */
    public int getPageLastElementNumber() {

        // The last page may be partial, so it ends at the element count: 2345 elements in pages of
        // 4 end page 587 at 2345 rather than 2348.
        if (paginaActual == pages.size()) {
            return numElementos;
        } else {
            return paginaActual * pageSize;
        }
    }

    /**
     * Devuelve el número de la página
     * @return el número de la página actual, que debe estar entre 1 y el número de páginas
     */
    public int getCurrentPageNumber() {

        return paginaActual;
    }

    /**
     * Devuelve el número de elementos
     * @return El número de elementos que este objeto paginador se encuentra
     * allí.
     */
    public int getElementCount() {

        return numElementos;
    }

    /**
     * Fija el numero de elemntos en el objeto paginador. Esto crea las páginas internas
     * en el obgeto para ser usadas posteriormente
     * @param elementCount El numero de elementos, que debe ser mayor o igual que cero.
     * @exception IllegalArgumentException Si elementCount es menor que cero.
     */
    public void setElementCount(final int elementCount) throws IllegalArgumentException {

        if (elementCount < 0) {
            throw new IllegalArgumentException("El numero de elementos no puede ser menor que cero");
        }

        // Elements are appended to any already counted. Each stored page element is the Integer
        // number of that page's first element, e.g. 5 for page 2 with pages of 4.
        for (int i = 1; i <= elementCount; i++) {
            addPageElement(new Integer(i));
        }
    }

    /**
     * Devuelve el número de páginas
     * @return El número de páginas en el obgeto paginador
     */
    public int getPageCount() {

        return pages.size();
    }

    /**
     * Incrementa el número de página actual. Si la página actual es la última,
     * entonces se deja tal cual.
     */
    public void goToNextPage() {

        if (paginaActual == pages.size()) {
            return;
        }

            paginaActual++;
    }

    /**
     * Fija una página nueva. En newPage se debe encontrar en un rango entre uno y
     * el número de páginas. Si la página actual es 1 entonces goToPrevPage no
     * tendrá efecto.
     * @param newPage La nueva página a la que se quiere ir
     * @exception IllegalArgumentException Si la página nueva no se encuentra en su rango.
     */
    public void goToPage(final int newPage) throws IllegalArgumentException {

        if ((newPage < 1) || (newPage > pages.size())) {
            throw new IllegalArgumentException("Página ilegal");
        }

        paginaActual = newPage;
    }

    /**
     * Decrementa un punto el númerode página. Si la página actual es 1 entonces
     * no tendrá ningún efecto.
     */
    public void goToPrevPage() {

        if (paginaActual == 1) {
            return;
        }

        paginaActual--;
    }

    /**
     * Añade un elemento al objeto paginador. Crea los bloques adecuadamente
     * @param value El nuevo elemento a añadir
     */
    public void addPageElement(final Object value) {

        if (pages == null) {
            pages = new ArrayList();
        }

        // Only the element that opens a page is stored and logged, and its toString is called, so
        // it must not be null. Every element still increments numElementos.
        if ((numElementos % pageSize) == 0) {
            R01FLog.getLogger("r01f.search")
                   .info("-------> Primer registro de la pagina de busqueda: " +
                         value.toString());
            pages.add(value);
        }

        numElementos++;
    }

    /**
    * Main de testeo
    */
    public static void main(String[] args) {

        // Pages of 4 for 2345 elements give 587 pages; page 1 holds 1 and page 2 holds 5.
        R01FPager pager = new R01FPager(4);

        pager.setBlockSize(5);
        pager.setElementCount(2345);

        R01FLog.to("r01f.test").info(Integer.toString(pager.getPageCount()));
        R01FLog.to("r01f.test").info(pager.getCurrentPageElement().toString());
        pager.goToPage(2);
        R01FLog.to("r01f.test").info(pager.getCurrentPageElement().toString());
        R01FLog.to("r01f.test").info(Integer.toString(pager.numElementos));
    }

   }
