package kd.ebg.aqap.banks.dbs.dc.services;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * SWIFT BICs of the Singapore banks that take FAST payments; an SGD payment to one of them goes
 * through the FAST interface (local PayImpl). bicListsForTest holds the BICs of the bank's test
 * environment.
 */
public class DBS_DC_Constants {

    private DBS_DC_Constants() {
    }

    public static final List<String> bicLists = Collections.unmodifiableList(Arrays.asList(
            "DBSSSGSG", "OCBCSGSG", "UOVBSGSG", "SCBLSGSG", "HSBCSGSG", "CITISGSG", "MBBESGSG", "RHBBSGSG",
            "BKCHSGSG", "ICBKSGSG", "SBINSGSG", "BNPASGSG", "DEUTSGSG", "HLBBSGSG", "CIBBSGSG", "POSBSGSG"));

    public static final List<String> bicListsForTest = Collections.unmodifiableList(Arrays.asList(
            "DBSSSGS0", "OCBCSGS0", "UOVBSGS0"));
}
