package kd.ebg.aqap.banks.icbc.cmp.card;

import kd.ebg.aqap.banks.icbc.cmp.area.ICBCArea;

/**
 * A kind of ICBC card or account number: knows how to find the region (branch and area code) of
 * an account number of its kind.
 */
public interface Card {

    ICBCArea getICBCArea(String accNo);
}
