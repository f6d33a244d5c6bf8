package kd.ebg.aqap.banks.icbc.cmp.card;

import kd.ebg.aqap.banks.icbc.cmp.area.ICBCArea;

/**
 * Finds the region of one ICBC account number: the first prefix card type of AresCode.xml that
 * matches it decides, else the account is read without a card handle (first four digits are the
 * area code).
 */
public class Card2AreaContext {

    private final String accNo;

    public Card2AreaContext(String accNo) {
        this.accNo = accNo;
    }

    public Card getCard() {
        for (CardWithHandle card : CardWithsHandleStore.getInstance().getCardTypes()) {
            if (card.match(accNo)) {
                return card;
            }
        }
        return CardWithOutHandle.getInstance();
    }

    public ICBCArea getICBCArea() {
        return getCard().getICBCArea(accNo);
    }
}
