package weblogic.jdbc.wrapper;

/**
 * Plain stand-in for WebLogic's JDBC wrapper weblogic.jdbc.wrapper.Clob (no WebLogic server runs
 * here): only the call the project makes, getVendorObj(), which gives the driver's own LOB. The
 * project reaches it only when r01ft's database/useWeblogicLOBS is true.
 */
public interface Clob {

    Object getVendorObj();
}
