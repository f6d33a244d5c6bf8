/*
 * Version ID and short name, matching the literals the metadata sets.
 */
package kd.ebg.aqap.banks.dbs.hkn;

public interface Constant {
    String BankVersionID = "DBS_HKN";
    String BankShortName = "DBC";
}
