/*
 * Checks ArrayUtils.addAll under JUnit 3. Two nulls must give null, one null side must return the
 * other array's contents, mixed element types must throw, and two arrays must be joined with the
 * first array's elements first.
 */
package com.solmevo.r01f.util;

import junit.framework.TestCase;

public class ArrayUtilsTest
  extends TestCase {

public ArrayUtilsTest(String name) {
    super(name);
  }
  @Override
  protected void setUp() throws java.lang.Exception {
    super.setUp();
  }

  @Override
  protected void tearDown() throws java.lang.Exception {
    super.tearDown();
  }

  public final void testAddAll() {
      // Dos arrays nulos
      assertNull(ArrayUtils.addAll(null,null));

      // Uno vale null
      String result[] = (String[]) ArrayUtils.addAll(null,(Object[]) new String[] {"aa"});
      // The length is checked first, so result[0] is never read from an empty array.
      if (result.length != 1)
        assertFalse(true);
      else if (!result[0].equals("aa"))
        assertFalse(true);

      // El otro vale null
      result = (String[]) ArrayUtils.addAll((Object[]) new String[] {"aa"},null);
      if (result.length != 1)
        assertFalse(true);
      else if (!result[0].equals("aa"))
        assertFalse(true);

      // Tipos de datos diferentes
      try {
        // If this call returns without throwing, the next assertion fails the test; the catch
        // accepts any Exception type.
        ArrayUtils.addAll(new Boolean[] {(Boolean.valueOf("true"))}, new String[] {"bb"});
        assertFalse("excepcion no controlada",true);
      } catch (Exception e) {
        assertTrue("excepcion controlada",true);
      }

      // Misma longitud y comprobamos posición
      result = (String[]) ArrayUtils.addAll(
                    new String[] {"bb", "cc"},
                    new String[] {"aa"});
      if (result.length != 3)
        assertFalse(true);
      else {
        // The expected order is the first array's elements, then the second's: bb, cc, aa.
        if ((!result[0].equals("bb")) ||
            (!result[1].equals("cc")) ||
            (!result[2].equals("aa")))
            assertFalse(true);
      }
  }
}
