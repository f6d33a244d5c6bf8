/*
 * Loads the bank's region table from an XML resource and answers lookups by branch code or by area
 * code for the card rules. The constructor parses every CardList entry into the static areas
 * array. Both lookup methods scan that array in order and return the first entry whose code
 * matches, ignoring case; if none matches, they throw a service exception naming the account.
 * getInstance builds one instance through its holder class on first use.
 */
package kd.ebg.aqap.banks.icbc.cmp.area;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.account.atomic.ISyncAccount;
import kd.ebg.egf.common.constant.PropertiesConstants;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

public class ICBCAreaStore  implements ISyncAccount {

    public static final String fileName = "ebtool_sys.xml";
    /**
     * Shared by all instances and replaced each time the constructor runs; both lookups read it
     * directly.
     */
    private static ICBCArea[] areas;

    public Map<String, String> getAreaCodeAndCnap(String bankCity) {
        Map<String, String> result = new HashMap(16);
        result.put("AREACODE", "");
        result.put("CNAP", "");
        return result;
    }

    public EBBankResponse doBiz(BankRequest request) {
        return null;
    }

    public String getDeveloper() {
        return "";
    }

    public String getBizCode() {
        return "";
    }

    public String getBizDesc() {
        return "";
    }

    private static class ICBCAreaStoreHolder {
        static ICBCAreaStore instance = new ICBCAreaStore();
    }

    public static ICBCAreaStore getInstance() {
        return ICBCAreaStore.ICBCAreaStoreHolder.instance;
    }

    public ICBCAreaStore() {
        SAXBuilder sb = new SAXBuilder();
        Document doc = null;
        try {
            // Any failure to find or parse the resource is wrapped in a service exception, so
            // callers see a single error type for a bad file.
            doc = sb.build(this.getClass().getClassLoader().getResource(fileName));
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("XML文件解析异常。",
                    "ICBCAreaStore_0", "ebg-aqap-banks-icbc-cmp"), e);
        }
        Element root = doc.getRootElement();               //获取根节点

        Element areaCodeTable = root.getChild(PropertiesConstants.getValue("ICBCAreaStore"));
        List<Element> cardList = areaCodeTable.getChildren("CardList");
        areas = new ICBCArea[cardList.size()];

        for (int i = 0; i < areas.length; i++) {
            Element e = cardList.get(i);
            String code = e.getAttributeValue("code");
            // Each code attribute is split by position: characters 0–3 are the branch code, 5–8
            // the area code, and everything from index 10 on is the name, so the characters at 4
            // and 9 are skipped. A code shorter than 10 characters throws
            // StringIndexOutOfBoundsException here.
            areas[i] = new ICBCArea(code.substring(0, 4), code.substring(5, 9), code.substring(10));
        }
    }

    /**
     * Linear scan; when branch codes are duplicated, the earliest entry in the XML wins.
     */
    public ICBCArea getAreaByBranchCode(String branchCode, String accNo) {
        for (int i = 0; i < areas.length; i++) {
            if (areas[i].getBrachCode().equalsIgnoreCase(branchCode))
                return areas[i];
        }
        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("收款账号%s是非法的工行账号。",
                "ICBCAreaStore_4", "ebg-aqap-banks-icbc-cmp"), accNo));
    }

    public ICBCArea getAreaByAreaCode(String areaCode, String accNo) {
        for (int i = 0; i < areas.length; i++) {
            if (areas[i].getAreaCode().equalsIgnoreCase(areaCode))
                return areas[i];
        }
        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("收款账号%s是非法的工行账号。",
                "ICBCAreaStore_4", "ebg-aqap-banks-icbc-cmp"), accNo));
    }

    @Override
    public boolean match(BankRequest bankRequest) {
        return true;
    }
}
