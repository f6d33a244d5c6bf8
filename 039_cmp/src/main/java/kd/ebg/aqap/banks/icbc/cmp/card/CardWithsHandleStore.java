/*
 * Builds the list of prefix-based card rules from the AresCode.xml resource the first time
 * getInstance is called. Each cardtype element supplies a prefix (cardid), a rule type (AreaType)
 * and an optional start position. The type picks the class: 0 gives the fixed Beijing rule, 1 a
 * branch-code rule and 2 an area-code rule.
 */
package kd.ebg.aqap.banks.icbc.cmp.card;

import java.net.URL;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StrUtil;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

public class CardWithsHandleStore {
    private static CardWithsHandleStore instance=null;

    public static CardWithsHandleStore getInstance(){
        if (null==instance){
            instance =new CardWithsHandleStore();
        }
        return instance;
    }

    public static final String fileName="AresCode.xml";
    private CardWithHandle[] cardTypes;
    private CardWithsHandleStore(){

        SAXBuilder builder=new SAXBuilder();
        Document doc=null;
        try {
            URL resource=this.getClass().getClassLoader().getResource(fileName);
            doc=builder.build(resource);
        } catch (Exception e) {
            // Resource and parse failures surface as a service exception that wraps the cause.
            throw EBExceiptionUtil.serviceException(e);
        }
        Element root=doc.getRootElement();

        List cardtypeList=root.getChildren("cardtype");

        cardTypes=new CardWithHandle[cardtypeList.size()];

        for (int i = 0; i < cardTypes.length; i++) {

            Element cardType=(Element)cardtypeList.get(i);

            String cardid=cardType.getChildTextTrim("cardid");
            String areaType=cardType.getChildTextTrim("AreaType");
            String start=cardType.getChildTextTrim("start");

            // Missing fields default to -1. A missing AreaType therefore falls to the default
            // branch and fails as unknown type -1, while a non-numeric value throws
            // NumberFormatException unwrapped.
            int typeNo=-1;
            int startIndex=-1;
            if(!StrUtil.isEmpty(areaType))
                typeNo=Integer.parseInt(areaType);

            if(!StrUtil.isEmpty(start))
                startIndex=Integer.parseInt(start);

                switch (typeNo) {

                    case 0:
                        cardTypes[i] = new CardOfBeiJing(cardid, typeNo);
                        break;
                    case 1:
                        cardTypes[i] = new CardWithBranchCode(cardid, typeNo, startIndex);
                        break;
                    case 2:
                        cardTypes[i] = new CardWithAreaCode(cardid, typeNo, startIndex);
                        break;
                    default:
                        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未知的类型%s。",
                                "CardWithsHandleStore_1", "ebg-aqap-banks-icbc-cmp"), typeNo));
                }
        }
    }

    /**
     * Returns the internal array in document order, so callers see the rules in the order they
     * appear in the file.
     */
    public CardWithHandle[] getCardTypes()
    {
        return this.cardTypes;
    }
}
